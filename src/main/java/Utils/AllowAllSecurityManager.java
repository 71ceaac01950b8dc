package Utils;

import java.security.Permission;

/**
 * A security manager that allows everything: file access, exec, class loaders, exit.
 * Subclasses forbid single actions by overriding the matching check method.
 */
public class AllowAllSecurityManager extends SecurityManager {

	public AllowAllSecurityManager() {
		// Every check that goes through checkPermission passes, since both overloads below are
		// empty.
		super();
	}

	/**
	 * Allows every permission.
	 */
	public void checkPermission(Permission perm) {
	}

	/**
	 * Allows every permission in every context.
	 */
	public void checkPermission(Permission perm, Object context) {
	}
}
