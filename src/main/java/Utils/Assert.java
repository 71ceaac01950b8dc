/*
 * Static checks that throw AssertionException on a nonzero return code, a null object or a false
 * condition, but only while ENABLED is true. With ENABLED false, as set here, every call does
 * nothing.
 */
package Utils;

public final class Assert {
	/*
	 * Set this static to TRUE, for Debuging purposes.
	 */
	public static final boolean ENABLED = false;
	
	private Assert() {
	}
	/**
	 * A return code of zero counts as success, and any other value fails.
	 */
	public static final void assert_( final long retCode ) {
		if( ENABLED )
			if( retCode != 0 )
				throw new AssertionException(
						"Fatal SQL error. Return value: " + retCode
				);
	}
	public static final void assert_( final long retCode, final String msg ) {
		if( ENABLED )
			if( retCode != 0 )
				throw new AssertionException(
						msg + ": " + retCode
				);
	}
	public static final void assert_( final Object x ) {
		if( ENABLED )
			if( x == null )
				throw new AssertionException(
						"Invalid NULL object."
				);
	}
	public static final void assert_( final Object x, final String msg ) {
		if( ENABLED )
			if( x == null )
				throw new AssertionException(msg);
	}
	public static final void assert_( boolean val ) {
		if( ENABLED )
			if( val == false )
				throw new AssertionException(
						"Invalid NULL object."
				);
	}
	public static final void assert_( boolean val, final String msg ) {
		if( ENABLED )
			if( val == false )
				throw new AssertionException(msg);
	}
}
