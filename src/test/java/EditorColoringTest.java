/*
 * Checks the token types the syntax colorings assign: each test inserts a text into a fresh
 * coloring document, scans one line and reads the type at a chosen offset. The helper type finds
 * that offset as the first occurrence of a fragment at or after the line's start, so fragments are
 * picked to occur first on that line. Edits after the insert show that a block comment's reach is
 * updated for the lines below it. One text is fed to five colorings to compare their word lists.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Token types of the syntax colorings (JavaSyntaxColoring and its subclasses).
 */
public class EditorColoringTest {

	/** Type of the token at the first occurrence of <code>part</code> in line <code>line</code>. */
	private static int type(JavaSyntaxColoring doc, int line, String part) throws Exception {
		// The root element's children are the lines, so element line gives the offset where that
		// line starts.
		int start = doc.getDefaultRootElement().getElement(line).getStartOffset();
		String text = doc.getText(0, doc.getLength());
		// Scanning comes first so the types of that line are current when getTokenType reads them.
		doc.scanLine(line);
		return doc.getTokenType(text.indexOf(part, start));
	}

	/**
	 * Works for every subclass because it inserts at offset 0 and returns the same object.
	 */
	private static JavaSyntaxColoring doc(JavaSyntaxColoring doc, String text) throws Exception {
		doc.insertString(0, text, null);
		return doc;
	}

	@Test
	public void javaTokens() throws Exception {
		JavaSyntaxColoring d = doc(new JavaSyntaxColoring(),
				"int x = 42; char c = '\\''; // note\nString s = \"a\\\"b\" + null + 1.5e-3 + .5;");
		assertEquals(JavaSyntaxColoring.KEYWORD, type(d, 0, "int"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 0, "x "));
		assertEquals(JavaSyntaxColoring.PLAIN, type(d, 0, "="));
		assertEquals(JavaSyntaxColoring.NUMBER, type(d, 0, "42"));
		assertEquals(JavaSyntaxColoring.CHARACTER, type(d, 0, "';"));
		assertEquals(JavaSyntaxColoring.PLAIN, type(d, 0, "; //"));
		assertEquals(JavaSyntaxColoring.LINE_COMMENT, type(d, 0, "note"));
		// the escaped quote does not end the string
		assertEquals(JavaSyntaxColoring.STRING, type(d, 1, "b\""));
		assertEquals(JavaSyntaxColoring.LITERAL, type(d, 1, "null"));
		// the exponent's sign belongs to the number
		assertEquals(JavaSyntaxColoring.NUMBER, type(d, 1, "-3"));
		assertEquals(JavaSyntaxColoring.NUMBER, type(d, 1, ".5"));
	}

	@Test
	public void blockCommentSpansLinesAndFollowsEdits() throws Exception {
		JavaSyntaxColoring d = doc(new JavaSyntaxColoring(), "a /* b\nc\nd */ e \"/*\"\nf");
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 0, "a"));
		assertEquals(JavaSyntaxColoring.BLOCK_COMMENT, type(d, 0, "b"));
		assertEquals(JavaSyntaxColoring.BLOCK_COMMENT, type(d, 1, "c"));
		assertEquals(JavaSyntaxColoring.BLOCK_COMMENT, type(d, 2, "d"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 2, "e"));
		// "/*" inside a string opens no comment
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 3, "f"));
		// removing the opening "/*" uncomments the lines below
		d.remove(2, 2);
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 1, "c"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 2, "d"));
		d.insertString(0, "/*", null);
		assertEquals(JavaSyntaxColoring.BLOCK_COMMENT, type(d, 1, "c"));
	}

	@Test
	public void templatePreprocessorLines() throws Exception {
		JavaSyntaxColoring d = doc(new TemplateSyntaxColoring(),
				"#define X \"s\" // c\n  #ifdef Y\nint z = a # b;\n/* c */ #endif");
		// Each word of the statement, here #, define and X, takes the preprocessor type.
		assertEquals(JavaSyntaxColoring.PREPROCESSOR, type(d, 0, "#"));
		assertEquals(JavaSyntaxColoring.PREPROCESSOR, type(d, 0, "define"));
		assertEquals(JavaSyntaxColoring.PREPROCESSOR, type(d, 0, "X"));
		// strings and comments keep their own type inside a statement
		assertEquals(JavaSyntaxColoring.STRING, type(d, 0, "\"s\""));
		assertEquals(JavaSyntaxColoring.LINE_COMMENT, type(d, 0, "// c"));
		// indentation before the escape is allowed
		assertEquals(JavaSyntaxColoring.PREPROCESSOR, type(d, 1, "ifdef"));
		// the escape must be the first token of the line
		assertEquals(JavaSyntaxColoring.KEYWORD, type(d, 2, "int"));
		// A # that does not start the line is plain, and the words after it keep their normal
		// types.
		assertEquals(JavaSyntaxColoring.PLAIN, type(d, 2, "#"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(d, 2, "b"));
		// a leading comment does not rule the statement out
		assertEquals(JavaSyntaxColoring.PREPROCESSOR, type(d, 3, "endif"));
	}

	@Test
	public void wordsPerLanguage() throws Exception {
		// The same two lines go to all five colorings: a word list for each language, and a
		// #include line that the C coloring treats as preprocessor while the Java one leaves #
		// plain.
		String text = "int MODULE sizeof mov true NULL NIL\n#include";
		JavaSyntaxColoring java = doc(new JavaSyntaxColoring(), text);
		JavaSyntaxColoring c = doc(new AnsiCSyntaxColoring(), text);
		JavaSyntaxColoring oberon = doc(new OberonSyntaxColoring(), text);
		JavaSyntaxColoring asm = doc(new AssemblerSyntaxColoring(), text);
		JavaSyntaxColoring props = doc(new PropertiesSyntaxColoring(), text);

		assertEquals(JavaSyntaxColoring.KEYWORD, type(java, 0, "int"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(java, 0, "MODULE"));
		assertEquals(JavaSyntaxColoring.LITERAL, type(java, 0, "true"));
		assertEquals(JavaSyntaxColoring.PLAIN, type(java, 1, "#"));

		assertEquals(JavaSyntaxColoring.KEYWORD, type(c, 0, "sizeof"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(c, 0, "true"));
		assertEquals(JavaSyntaxColoring.LITERAL, type(c, 0, "NULL"));
		assertEquals(JavaSyntaxColoring.PREPROCESSOR, type(c, 1, "include"));

		assertEquals(JavaSyntaxColoring.KEYWORD, type(oberon, 0, "MODULE"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(oberon, 0, "int"));
		assertEquals(JavaSyntaxColoring.LITERAL, type(oberon, 0, "NIL"));

		assertEquals(JavaSyntaxColoring.KEYWORD, type(asm, 0, "mov"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(asm, 0, "true"));

		// The properties coloring marks neither a Java keyword nor a Java literal.
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(props, 0, "int"));
		assertEquals(JavaSyntaxColoring.IDENTIFIER, type(props, 0, "true"));
	}
}
