import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import Streams.PrintDeviceWriter;
import Streams.TabReader;
import Utils.QuotedStringTokenizer;
import Utils.StringUtil;

/**
 * Rules of the issue 3 helper classes: tokenizer quoting and delimiter switching, relative
 * paths, escape sequences, word splitting and tab expansion.
 */
public class HelpersUtilTest {

	private static List<String> tokens(QuotedStringTokenizer t) {
		List<String> l = new ArrayList<String>();
		while (t.hasMoreTokens())
			l.add(t.nextToken());
		return l;
	}

	@Test
	public void tokenizerKeepsQuotedStringsAndReturnsDelimiters() {
		QuotedStringTokenizer t = new QuotedStringTokenizer("a+\"b+c\" x\"y\\\"z\"", "+ \"", true, '"');
		assertEquals(List.of("a", "+", "\"b+c\"", " ", "x", "\"y\\\"z\""), tokens(t));
		// without returned delimiters they are skipped; an unclosed string runs to the end
		t = new QuotedStringTokenizer("  a  \"b c", " ", false, '"');
		assertEquals(List.of("a", "\"b c"), tokens(t));
	}

	@Test
	public void tokenizerSwitchesDelimitersAndQuotingLazily() {
		QuotedStringTokenizer t = new QuotedStringTokenizer("x \"a b\"/*c*/ d", " ", true, '"');
		assertEquals("x", t.nextToken());
		t.quoteChar(-1);
		assertEquals(" ", t.nextToken());
		assertEquals("\"a", t.nextToken());
		t.delimiterChars("/*");
		assertEquals(" b\"", t.previewToken());
		assertEquals(" b\"", t.nextToken());
		assertEquals("/", t.nextToken());
		assertEquals("*", t.nextToken());
		assertEquals("c", t.nextToken());
		t.delimiterChars("");
		assertEquals("*/ d", t.nextToken());
		assertFalse(t.hasMoreTokens());
		assertEquals("", t.previewToken());
	}

	@Test
	public void relativePathInsideAndOutsideTheBase() {
		String s = File.separator;
		String base = s + "p" + s + "q";
		assertEquals("r" + s + "A.java", StringUtil.relativePath(base + s + "r" + s + "A.java", base));
		assertEquals("A.java", StringUtil.relativePath(base + s + "A.java", base + s));
		// a sibling whose name starts like the base is outside it
		String sibling = s + "p" + s + "qx" + s + "A.java";
		assertEquals(sibling, StringUtil.relativePath(sibling, base));
		assertEquals(s + "o" + s + "A.java", StringUtil.relativePath(s + "o" + s + "A.java", base));
	}

	@Test
	public void escapeSequencesRoundTrip() {
		String text = "tab\there \"q\" back\\slash\nend\u0001";
		String literal = StringUtil.convertToLiteral(text);
		assertEquals("\"tab\\there \\\"q\\\" back\\\\slash\\nend\\u0001\"", literal);
		assertEquals(text, StringUtil.replaceEscapeSeq(literal));
		// octal and unicode escapes; an unknown escape is kept; no quotes, nothing stripped
		assertEquals("AB\\q", StringUtil.replaceEscapeSeq("\\101\\u0042\\q"));
	}

	@Test
	public void splitToWords() {
		assertEquals(0, StringUtil.splitToWords("  ").length);
		assertArrayEquals(new String[] {"a", "b"}, StringUtil.splitToWords(" a\t b\n"));
		// DefaultMacroprocessor catches the exception for a missing sourceExtension
		try {
			StringUtil.splitToWords(null);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	private static String readAll(TabReader r) throws Exception {
		StringBuilder b = new StringBuilder();
		char[] buf = new char[3];
		int n;
		while ((n = r.read(buf, 0, buf.length)) != -1)
			b.append(buf, 0, n);
		r.close();
		return b.toString();
	}

	@Test
	public void tabsExpandToTheNextStop() throws Exception {
		String text = "a\tb\n\tc\nabcd\te";
		assertEquals("a   b\n    c\nabcd    e",
				readAll(new TabReader(new StringReader(text), 4, TabReader.EXPAND_TABS)));
		assertEquals(text, readAll(new TabReader(new StringReader(text), 4, TabReader.KEEP_TABS)));
	}

	@Test(timeout = 20000)
	public void printWriterStartsALineAfterEachLineFeed() throws Exception {
		// no print service here: the message that says so is closed
		EditorDialogs.answer("OK", null);
		List[] lines = new List[1];
		Writer w = new PrintDeviceWriter() {{ lines[0] = lineVector; }};
		w.write("ab\ncd");
		w.write("e\nf\n");
		assertEquals(List.of("ab", "cde", "f"), lines[0]);
	}
}
