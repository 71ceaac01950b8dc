/*
 * Unchecked Error thrown by Assert's checks; visible only within the package.
 */
package Utils;

class AssertionException extends Error {
	public AssertionException() {
		super();
	}
	public AssertionException(String s) {
		super(s);
	}
}
