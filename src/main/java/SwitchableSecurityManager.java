import Utils.AllowAllSecurityManager;

/**
 * SwitchableSecurityManager
 *
 * A <code>SecurityManger</code> which can be enabled and disabled.
 * disallowExit: Disallow calls to <code>System.exit</code>.
 */
public class SwitchableSecurityManager extends AllowAllSecurityManager {

	/** Security manager enabled? */
	private boolean enabled;

	/**
	 * Creates a new <code>SecurityManager</code> with all access granted.
	 */
	public SwitchableSecurityManager() {
		super();
		enabled= false;
	}

	/* ***************************************************************************** *
	 * ********************* Overrides / Overwrites from Superclass ****************** *
	 * ***************************************************************************** */

	/**
	 * Disallow calls to <code>System.exit</code>.
	 * @param status Exit status
	 * @exception SecurityException Exit disallowed
	 */
	public void checkExit(int status) throws SecurityException {
		// Blocks System.exit only while enabled; other checks follow the superclass.
		if (enabled)
			throw new SecurityException();
	}

	/**
	 * Denies access to the system properties while enabled.
	 */
	public void checkPropertiesAccess() {
		if (enabled)
			throw new SecurityException();
	}

	/**
	 * Sets or activates the SwitchableSecurityManager.
	 *
	 * @param mode The new mode of security
	 * @see AllowAllSecurityManager
	 */
	public void setEnabled(boolean mode) {
		enabled= mode;
	}
}
