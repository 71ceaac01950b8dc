package WeldeLia;

/**
 * Thrown by AppletTagParser for a malformed &lt;APPLET&gt; or &lt;PARAM&gt; tag; the parser's
 * lineno() tells the line.
 */
public class AppletTagParsingException extends Exception {

/**
 * Konstruktor
 */
public AppletTagParsingException(String message) {
    // loadApplet rethrows this with the file name and parser line put before the message.
    super(message);
}

}	// Ende AppletTagParsingException
