package WeldeLia;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Finds the first &lt;APPLET&gt; tag of an HTML page and reads its attributes and the
 * &lt;PARAM&gt; tags up to &lt;/APPLET&gt;. Tag and attribute names are read in any case,
 * values quoted with " or ' or unquoted; comments are skipped. The page is read as ISO-8859-1.
 */
public class AppletTagParser {
    /**
     * Wrapped in a BufferedInputStream because read() needs mark and reset to merge "\r\n".
     */
    protected InputStream in;
    /** 1-based line of the parser, or of the malformed tag after an exception */
    protected int lineno = 1;
    /** One character of pushback, -2 if none */
    protected int peekc = -2;

/**
 * Konstruktor
 */
public AppletTagParser(InputStream in) {
    this.in = new BufferedInputStream(in);
}

/**
 * Instanzmethoden
 */

/**
 * Returns the description of the first applet of the page: its attributes (code, codebase,
 * width, height, ...) and the values of its params, all under lower-case names; an attribute
 * wins over a param of the same name. Returns null when the page holds no &lt;APPLET&gt; tag.
 * CODE, WIDTH and HEIGHT are required, WIDTH and HEIGHT as numbers of pixels.
 */
public Hashtable parse() throws AppletTagParsingException, IOException {
    String name;

    while ((name = nextTag()) != null) {
	if (name.equalsIgnoreCase("applet"))
	    return parseApplet();
	skipTag();
    }
    return null;
}
/**
 * The current line; after an AppletTagParsingException the line of the malformed tag.
 */
public int lineno() {
    return lineno;
}

/**
 * Reads the attributes of the applet tag (its '<' and name are read) and its body.
 */
protected Hashtable parseApplet() throws AppletTagParsingException, IOException {
    Hashtable atts = new Hashtable();
    // Saved before the attributes are read, so errors name the line where the tag starts.
    int tagLine = lineno;
    String name;

    readAttributes(atts, "APPLET");
    if (atts.get("code") == null)
	throw error("CODE attribute missing in <APPLET> tag", tagLine);
    checkSize(atts, "width", tagLine);
    checkSize(atts, "height", tagLine);
    while ((name = nextTag()) != null) {
	if (name.equalsIgnoreCase("/applet")) {
	    skipTag();
	    return atts;
	}
	if (name.equalsIgnoreCase("param")) {
	    Hashtable param = new Hashtable();
	    int paramLine = lineno;

	    readAttributes(param, "PARAM");
	    String pname = (String) param.get("name");
	    if (pname == null)
		throw error("NAME attribute missing in <PARAM> tag", paramLine);
	    String value = (String) param.get("value");
	    pname = pname.toLowerCase();
	    // The first value wins: attributes were stored first, and of two params with one name the
	    // first is kept.
	    if (atts.get(pname) == null)
		atts.put(pname, value != null ? value : "");
	} else if (name.equalsIgnoreCase("applet"))
	    throw error("<APPLET> tag inside <APPLET>", lineno);
	else
	    skipTag();
    }
    throw error("</APPLET> missing", tagLine);
}
private void checkSize(Hashtable atts, String name, int tagLine)
  throws AppletTagParsingException {
    String value = (String) atts.get(name);
    if (value == null)
	throw error(name.toUpperCase() + " attribute missing in <APPLET> tag", tagLine);
    try {
	// Surrounding spaces are allowed; a value such as "100%" is refused.
	Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
	throw error(name.toUpperCase() + " of <APPLET> tag is no number: \"" + value + "\"",
		    tagLine);
    }
}
/**
 * Reads name[=value] pairs up to the closing '>' into the table, names in lower case; a name
 * without value gets "". A '/' (as in "&lt;PARAM ... /&gt;") is skipped.
 */
protected void readAttributes(Hashtable table, String tag)
  throws AppletTagParsingException, IOException {
    int tagLine = lineno;
    int c;

    for (;;) {
	c = skipSpace();
	if (c == -1)
	    throw error("End of file in <" + tag + "> tag", tagLine);
	if (c == '>')
	    return;
	// A '/' is skipped anywhere between attributes, not only before '>'.
	if (c == '/')
	    continue;
	if (!isNameChar(c))
	    throw error("Unexpected character '" + (char) c + "' in <" + tag + "> tag", lineno);
	String name = readName(c).toLowerCase();
	String value = "";
	c = skipSpace();
	if (c == '=') {
	    c = skipSpace();
	    if (c == '"' || c == '\'')
		value = readQuoted(c, tag);
	    else if (c == -1 || c == '>')
		throw error("Value of " + name.toUpperCase() + " missing in <" + tag + "> tag",
			    lineno);
	    else
		value = readUnquoted(c);
	} else
	    unread(c);
	table.put(name, value);
    }
}
/**
 * Reads up to the next tag and returns its name (with a leading '/' for an end tag), or null at
 * the end of the page. Comments and declarations are skipped; after the return the attributes
 * of the tag follow.
 */
protected String nextTag() throws IOException {
    int c;

    while ((c = read()) != -1) {
	if (c != '<')
	    continue;
	c = read();
	if (c == '!') {
	    skipComment();
	    continue;
	}
	StringBuffer name = new StringBuffer();
	if (c == '/') {
	    name.append('/');
	    c = read();
	}
	// A '<' not followed by a name character, as in "a < b", starts no tag; a pending '/' is
	// dropped and scanning goes on.
	if (isNameChar(c))
	    return name.append(readName(c)).toString();
	unread(c);
    }
    return null;
}
/**
 * Skips "&lt;!-- ... --&gt;" or a declaration such as &lt;!DOCTYPE ...&gt; (the "&lt;!" is
 * read).
 */
private void skipComment() throws IOException {
    int c = read();

    // Only "<!--" starts a comment; anything else after "<!" is skipped up to the next '>'.
    if (c == '-' && (c = read()) == '-') {
	int dashes = 0;
	while ((c = read()) != -1) {
	    // Dashes are counted only after the opening "<!--", so "<!-->" does not end the comment;
	    // "<!-- a -->" ends at its '>'.
	    if (c == '>' && dashes >= 2)
		return;
	    dashes = (c == '-') ? dashes + 1 : 0;
	}
    } else {
	unread(c);
	skipTag();
    }
}
private void skipTag() throws IOException {
    int c;

    while ((c = read()) != -1 && c != '>')
	;
}
private String readName(int c) throws IOException {
    StringBuffer buf = new StringBuffer();

    while (isNameChar(c)) {
	// A byte from 0 to 255 cast to char is its ISO-8859-1 character.
	buf.append((char) c);
	c = read();
    }
    unread(c);
    return buf.toString();
}
private String readQuoted(int quote, String tag)
  throws AppletTagParsingException, IOException {
    StringBuffer buf = new StringBuffer();
    int quoteLine = lineno;
    int c;

    while ((c = read()) != quote) {
	if (c == -1)
	    throw error("Missing " + (char) quote + " in <" + tag + "> tag", quoteLine);
	// A quoted value may span lines and contain '>' or the other kind of quote.
	buf.append((char) c);
    }
    return buf.toString();
}
private String readUnquoted(int c) throws IOException {
    StringBuffer buf = new StringBuffer();

    // The closing '>' is pushed back so readAttributes sees the end of the tag.
    while (c != -1 && c != '>' && !Character.isWhitespace((char) c)) {
	buf.append((char) c);
	c = read();
    }
    unread(c);
    return buf.toString();
}
private int skipSpace() throws IOException {
    int c;

    while ((c = read()) != -1 && Character.isWhitespace((char) c))
	;
    return c;
}
private static boolean isNameChar(int c) {
    // -1 is no name character, so end of input always ends a name.
    return c != -1 && (Character.isLetterOrDigit((char) c) || c == '-' || c == '_' ||
		       c == '.' || c == ':');
}
/**
 * Sets the line of the exception.
 */
private AppletTagParsingException error(String message, int line) {
    // Overwrites the current line so that lineno() reports the tag's line after the exception.
    lineno = line;
    return new AppletTagParsingException(message);
}
/**
 * Reads one character; "\r\n" and "\r" come as '\n'.
 */
private int read() throws IOException {
    int c;

    // -2 marks an empty pushback, because -1 (end of input) can itself be pushed back.
    if (peekc != -2) {
	c = peekc;
	peekc = -2;
    } else {
	c = in.read();
	if (c == '\r') {
	    // mark(1) allows a look-ahead of one byte; a byte other than '\n' is put back.
	    in.mark(1);
	    if (in.read() != '\n')
		in.reset();
	    c = '\n';
	}
    }
    if (c == '\n')
	lineno++;
    return c;
}
private void unread(int c) {
    peekc = c;
    // Undoes the count made by read(), so a '\n' read again is not counted twice.
    if (c == '\n')
	lineno--;
}

}	// Ende AppletTagParser
