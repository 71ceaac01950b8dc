/**
 * Provides assertion checks.
 *
 */
public final class Assert
{
    /**
     * Controls whether or not assertion checks are being performed.
     */
    public static final boolean ENABLED = true;

    /**
     * Private constructor to prevent instantiation of this utility class.
     */
    private Assert () {
    }

    /**
     * Verify that a value is true. 
     *
     * @param b the value to verify
     */
    public static final void assertTrue (final boolean b) {
        // Because ENABLED is a compile-time constant, setting it to false lets the compiler drop
        // every check below, so callers must not rely on these methods for side effects.
        if (ENABLED) {
            // A failure throws an Error subtype, not an Exception, so ordinary catch (Exception)
            // blocks do not swallow it.
            if (!b)
                throw new AssertionException ();
        } 
    }


    /**
     * Verify that a value is true. 
     *
     * @param b the value to verify
     * @param msg the message to display if the verification fails
     */
    public static final void assertTrue (final boolean b, final String msg) {
        if (ENABLED) {
            if (!b) 
                throw new AssertionException (msg);
        } 
    }

    /**
     * Verify that a value is non-zero.
     *
     * @param b the value
     */
    public static final void assertNotZero (final long b) {
        if (ENABLED) {
            if (b == 0)
                throw new AssertionException ();
        } 
    }


    /**
     * Verify that a value is non-zero.
     *
     * @param b the value to verify
     * @param msg the message to display if the verification fails
     */
    public static final void assertNotZero (final long b, final String msg) {
        if (ENABLED) {
            if (b == 0) 
                throw new AssertionException (msg);
        } 
    }


    /**
     * Same contract as assertNotZero, applied to references; a null argument raises
     * AssertionException when checks are enabled.
     */
    public static final void assertNotNull (final Object val) {
        if (ENABLED) {
            if (val == null) 
                throw new AssertionException ();
        } 
    }

    public static final void assertNotNull (final Object val, final String message) {
        if (ENABLED) {
            if (val == null) 
                throw new AssertionException (message);
        } 
    }
}
