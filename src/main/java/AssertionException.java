/**
 * This class is used to indicate an assertion check failure.
 */
class AssertionException extends Error {
    /**
     * Create a new AssertionException.
     */
    public AssertionException () {
        // This extends Error rather than Exception, so it is unchecked and methods that throw it
        // need no throws clause.
        super ();
    }
    
    /**
     * Create a new AssertionException with a message.
     *
     * @param s a String describing the assertion failure
     */
    public AssertionException (final String s) {
        // The message reaches getMessage() unchanged; a null message is accepted.
        super (s);
    }
}
