/*
 * Feeds HTML pages to AppletTagParser as ISO-8859-1 bytes and checks either the Hashtable it
 * returns or the exception it throws. parse gives the description of the applet tag. error runs a
 * page that must fail and joins the exception message with the parser's line number at that
 * moment, so each malformed case checks both the wording and the line.
 */
import static org.junit.Assert.*;

import WeldeLia.AppletTagParser;
import WeldeLia.AppletTagParsingException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The rules of AppletTagParser: how DefaultLinker tells applet pages and where it locates a bad
 * tag, and what WeldeLiaDlg gets as the applet description.
 */
public class AppletTagParserTest {

    /**
     * ISO-8859-1 maps each character of these test pages to one byte, so the parser sees exactly
     * the text written here.
     */
    private static Hashtable parse(String page) throws Exception {
	return new AppletTagParser(new ByteArrayInputStream(page.getBytes("ISO-8859-1"))).parse();
    }

    /** The line the parser reports for a malformed page, with the message in front. */
    private static String error(String page) throws IOException {
	// The parser is kept in a variable rather than used inline, because lineno is read from it
	// after the exception.
	AppletTagParser parser =
	    new AppletTagParser(new ByteArrayInputStream(page.getBytes("ISO-8859-1")));
	try {
	    parser.parse();
	    // fail throws an AssertionError, so the return after it only satisfies the compiler.
	    fail("no error for " + page);
	    return null;
	} catch (AppletTagParsingException e) {
	    // lineno is read after the throw, so it gives the line where parsing stopped, for example
	    // "@3" for a quote opened on the third line.
	    return e.getMessage() + " @" + parser.lineno();
	}
    }

    @Test
    public void attributesInAnyCaseOrderAndQuoting() throws Exception {
	// Attribute names arrive in mixed case and in any order, and values come double-quoted,
	// single-quoted or bare.
	Hashtable d = parse("<html><body>\n<Applet WIDTH=\"360\" codeBase='classes'\n"
			    + "  HeIgHt=120 CODE=HelloW.class mayscript>\n</APPLET>");
	assertEquals("HelloW.class", d.get("code"));
	assertEquals("classes", d.get("codebase"));
	assertEquals("360", d.get("width"));
	assertEquals("120", d.get("height"));
	// An attribute without "=" maps to the empty string.
	assertEquals("", d.get("mayscript"));
	// Five keys are the four valued attributes plus mayscript, so no other text of the page ends
	// up in the table.
	assertEquals(5, d.size());
    }

    @Test
    public void paramsByLowerCaseNameAndTheTagsAttributesWin() throws Exception {
	Hashtable d = parse("<applet code=A width=1 height=2>\n"
			    + "<PARAM NAME=\"Greeting\" VALUE=\"Hello, world\">\n"
			    + "<param value=red name=\"color\" />\n"
			    + "<param name=empty>\n"
			    + "<param name=Code value=B>\n"
			    + "<p>Alternate <b>text</b>\n"
			    + "</applet>\n<applet code=C width=1 height=1></applet>");
	// PARAM names are lower-cased, so "Greeting" becomes "greeting", while the value keeps its
	// case, comma and space.
	assertEquals("Hello, world", d.get("greeting"));
	assertEquals("red", d.get("color"));
	// A PARAM without VALUE maps to the empty string, and a tag closed with "/>" is accepted.
	assertEquals("", d.get("empty"));
	// code stays A even though a param named Code gives B and a later applet tag gives C.
	assertEquals("A", d.get("code"));
    }

    @Test
    public void noAppletTagGivesNull() throws Exception {
	// An empty page, text that only mentions applet, an <appletx> tag, a commented-out applet and
	// a DOCTYPE all yield null rather than an exception.
	assertNull(parse(""));
	assertNull(parse("<html><body><p>applet code=X</p><appletx></body></html>"));
	assertNull(parse("<!-- <applet code=A width=1 height=1></applet> -->\n<!DOCTYPE html>"));
    }

    @Test
    public void malformedTagIsLocatedOnItsLine() throws IOException {
	// unterminated quote: the line where the value starts; CR LF and CR end lines too
	assertEquals("Missing \" in <PARAM> tag @3",
		     error("<html>\r\n<applet code=A width=1 height=1>\r<param name=\"a value=b>\n\n</applet>"));
	assertEquals("End of file in <APPLET> tag @2", error("<p>\n<applet code=A\nwidth=1"));
	assertEquals("</APPLET> missing @2", error("\n<applet code=A width=1 height=1>\n<param name=a>\n"));
	assertEquals("CODE attribute missing in <APPLET> tag @1",
		     error("<applet width=1\nheight=1></applet>"));
	// A HEIGHT that is no number is quoted in the message.
	assertEquals("HEIGHT of <APPLET> tag is no number: \"50%\" @2",
		     error("\n<applet code=A width=1 height=50%></applet>"));
	assertEquals("WIDTH attribute missing in <APPLET> tag @1", error("<applet code=A height=1>"));
	assertEquals("Value of CODE missing in <APPLET> tag @2", error("<applet\ncode=>"));
	// An "=" with no attribute name before it is reported as an unexpected character.
	assertEquals("Unexpected character '=' in <APPLET> tag @1", error("<applet =A>"));
	assertEquals("NAME attribute missing in <PARAM> tag @2",
		     error("<applet code=A width=1 height=1>\n<param value=1></applet>"));
	// A second APPLET before the closing tag is an error, located on the line of the inner tag.
	assertEquals("<APPLET> tag inside <APPLET> @2",
		     error("<applet code=A width=1 height=1>\n<applet code=B width=1 height=1>"));
    }
}
