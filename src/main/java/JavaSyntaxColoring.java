import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainDocument;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.ViewFactory;

/**
 * A plain text document that colors Java sources.
 * <p>
 * The document scans its text line by line; every scan splits one line into
 * tokens and gives each token a type (see the type constants), which the
 * {@link ColoringView} paints in its own color. Subclasses change the typing
 * by overriding {@link #scan()} and {@link #scanToken()}.
 * <p>
 * The settings of a coloring (the words shown as keywords or literals, or
 * the preprocessor escape of {@link TemplateSyntaxColoring}) are read by
 * {@link #getProperty(String)} from the file <code>&lt;class name&gt;.properties</code>
 * next to the class; a key missing there is looked up for the superclass.
 * So a subclass that adds no code still gets its own words.
 */
public class JavaSyntaxColoring extends PlainDocument {

	/** Token type: white space, operators, separators and any other character. */
	public static final int PLAIN= 0;

	/** Token type: an identifier that is no keyword. */
	public static final int IDENTIFIER= 1;

	/** Token type: a word of the property <code>keywords</code>. */
	public static final int KEYWORD= 2;

	/** Token type: a number. */
	public static final int NUMBER= 3;

	/** Token type: a word of the property <code>literals</code>. */
	public static final int LITERAL= 4;

	/** Token type: a preprocessor statement (set by {@link TemplateSyntaxColoring}). */
	public static final int PREPROCESSOR= 5;

	/** Token type: a comment up to the end of the line. */
	public static final int LINE_COMMENT= 6;

	/** Token type: a comment between slash-star and star-slash. */
	public static final int BLOCK_COMMENT= 7;

	/** Token type: a string in double quotes. */
	public static final int STRING= 8;

	/** Token type: a character in single quotes. */
	public static final int CHARACTER= 9;

	/** Returned by {@link #read()} past the end of the scanned line. */
	protected static final int EOF= -1;

	/** The colors of the token types, indexed by type. */
	protected static final Color[] COLORS= {
		Color.black, Color.black, new Color(0, 0, 160), new Color(160, 0, 160),
		new Color(128, 64, 0), new Color(192, 96, 0), new Color(0, 128, 0),
		new Color(0, 128, 0), new Color(192, 0, 0), new Color(192, 0, 0)
	};

	/** The properties of each coloring class, loaded once. */
	private static Hashtable classProperties= new Hashtable();

	/**
	 * The type of the token just scanned by {@link #scanToken()}.
	 */
	protected int prefetchedType;

	/** True while the scan is inside a block comment. */
	protected boolean inComment;

	/** The text of the line being scanned. */
	protected Segment text= new Segment();

	/** Array index of the next character to read, and of the end of the line. */
	protected int pos, end;

	/** Document offset of the first character of the scanned line. */
	private int lineOffset;

	/** The tokens found by the last scan: document offset, length and type. */
	private int[] tokenStart= new int[64], tokenLength= new int[64], tokenType= new int[64];

	/** Number of tokens found by the last scan. */
	private int tokenCount;

	/** The scan state at the start of each line; the first validStates entries are valid. */
	private int[] lineStates= new int[256];

	/**
	 * lineStates[0] is never written, so it keeps its initial PLAIN and the first line always
	 * starts outside a comment. Entries at validStates and above are stale and are rescanned
	 * before use.
	 */
	private int validStates= 1;

	private Hashtable keywords, literals;

	public JavaSyntaxColoring() {

		super();

		// getProperty walks up from getClass(), so a subclass gets its own words even though they
		// are loaded in this constructor.
		keywords= loadWords("keywords");

		literals= loadWords("literals");

	}

	/**
	 * Returns a setting of this coloring.
	 *
	 * @param key the name of the setting
	 * @return the value from the properties file of this class or of its
	 *         nearest superclass that has the key, or <code>null</code>
	 */
	public String getProperty(String key) {

		// Walks up from the runtime class and stops after JavaSyntaxColoring itself, so
		// PlainDocument and its supers are never searched.
		for (Class c= getClass(); JavaSyntaxColoring.class.isAssignableFrom(c); c= c.getSuperclass()) {

			String value= loadProperties(c).getProperty(key);

			if (value != null)
				return value;

		}

		return null;

	}

	private static Properties loadProperties(Class c) {

		// A class without a properties file gets an empty Properties cached too, so its resource
		// is looked up only once.
		Properties props= (Properties) classProperties.get(c);

		if (props == null) {

			props= new Properties();

			// The simple class name is used as a relative resource name, so the file must sit in
			// the class's own package.
			InputStream in= c.getResourceAsStream(c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".properties");

			if (in != null) {

				try {

					props.load(in);

					in.close();

				} catch (IOException e) {

					System.err.println("JavaSyntaxColoring: " + e);

				}

			}

			// The cache entry is stored even after a failed load, so an IOException is reported
			// once and the keys stay missing.
			classProperties.put(c, props);

		}

		return props;

	}

	private Hashtable loadWords(String key) {

		Hashtable words= new Hashtable();

		String value= getProperty(key);

		if (value != null) {

			for (StringTokenizer st= new StringTokenizer(value); st.hasMoreTokens();) {

				String word= st.nextToken();

				// A word listed twice collapses into one entry.
				words.put(word, word);

			}

		}

		return words;

	}

	/**
	 * Scans the line set up by {@link #scanLine(int)} from its current
	 * position to its end, one {@link #scanToken()} after the other, and
	 * records the tokens.
	 *
	 * @return the state at the end of the line: {@link #BLOCK_COMMENT} when
	 *         a block comment goes on, else {@link #PLAIN}
	 */
	public int scan() {

		int length;

		tokenCount= 0;

		// pos - text.offset is the index within the line, and subtracting length gives the token
		// start. With lineOffset 100, text.offset 0 and pos 7 after a 3-character token, the start
		// is 104.
		while ((length= scanToken()) > 0)
			addToken(lineOffset + pos - text.offset - length, length, prefetchedType);

		return inComment ? BLOCK_COMMENT : PLAIN;

	}

	/**
	 * Scans the next token. White space before the token is skipped; it is
	 * painted plain. Operators and other characters are tokens of one
	 * character.
	 *
	 * @return the length of the token, 0 at the end of the line; its type is
	 *         left in {@link #prefetchedType}
	 */
	protected int scanToken() {

		int c= read();

		while (c != EOF && Character.isWhitespace((char) c))
			c= read();

		if (c == EOF) {

			// read() moved pos past end, so stepping back keeps pos at end and later calls keep
			// returning EOF.
			unRead();

			prefetchedType= PLAIN;

			return 0;

		}

		int start= pos - 1;

		if (inComment) {

			// The first character goes back into the comment scan because it may be the '*' of a
			// closing star-slash.
			unRead();

			scanBlockComment();

		} else if (Character.isJavaIdentifierStart((char) c)) {

			do
				c= read();
			while (c != EOF && Character.isJavaIdentifierPart((char) c));

			unRead();

			String word= new String(text.array, start, pos - start);

			// A word in both properties is a keyword.
			prefetchedType= keywords.containsKey(word) ? KEYWORD : literals.containsKey(word) ? LITERAL : IDENTIFIER;

		} else if (Character.isDigit((char) c) || c == '.' && isDigit(peek())) {

			// digits, letters, dots and the sign of an exponent (1.5e-3, 0x1FL)
			boolean hex= false;

			// prev lets a sign follow only an exponent letter. 1.5e-3 is one token, but in 0x1E-2
			// 'E' is a hex digit, so the token ends before '-'.
			int prev= c;

			while ((c= read()) != EOF) {

				if (c == 'x' || c == 'X')
					hex= true;

				if (! (Character.isLetterOrDigit((char) c) || c == '.' || c == '_'
						|| (c == '+' || c == '-') && ! hex && (prev == 'e' || prev == 'E')))
					break;

				prev= c;

			}

			unRead();

			prefetchedType= NUMBER;

		} else if (c == '/' && peek() == '/') {

			// The rest of the line is the comment.
			pos= end;

			prefetchedType= LINE_COMMENT;

		} else if (c == '/' && peek() == '*') {

			// Consuming the '*' keeps slash-star-slash from closing itself.
			read();

			inComment= true;

			scanBlockComment();

		} else if (c == '"' || c == '\'') {

			// up to the closing quote, or to the end of the line when it is missing
			int quote= c;

			while ((c= read()) != EOF && c != quote) {

				// The escaped character is skipped, so a backslash-quote does not end the string.
				if (c == '\\')
					read();

			}

			// At EOF each read, including one after a trailing backslash, has moved pos past end.
			// It is reset so the token ends at the line end.
			if (c == EOF)
				pos= end;

			prefetchedType= quote == '"' ? STRING : CHARACTER;

		} else {

			prefetchedType= PLAIN;

		}

		// For strings this length includes both quotes.
		return pos - start;

	}

	/** Reads up to and including the end of a block comment, or to the end of the line. */
	private void scanBlockComment() {

		int c;

		while ((c= read()) != EOF) {

			if (c == '*' && peek() == '/') {

				read();

				inComment= false;

				break;

			}

		}

		// Keeps pos at end; the comment goes on into the next line through inComment.
		if (c == EOF)
			unRead();

		prefetchedType= BLOCK_COMMENT;

	}

	private static boolean isDigit(int c) {

		return c != EOF && Character.isDigit((char) c);

	}

	private int peek() {

		int c= read();

		unRead();

		return c;

	}

	/**
	 * Reads the next character of the scanned line.
	 *
	 * @return the character, or {@link #EOF} at the end of the line; the
	 *         position moves on in both cases
	 */
	protected int read() {

		// pos advances even at EOF, so every EOF read must be undone or pos reset, or it drifts
		// past end.
		return pos++ < end ? text.array[pos - 1] : EOF;

	}

	/**
	 * Steps back over the character read last.
	 */
	protected void unRead() {

		pos--;

	}

	private void addToken(int start, int length, int type) {

		// All three arrays grow together so that the same index stays one token.
		if (tokenCount == tokenStart.length) {

			tokenStart= grow(tokenStart);

			tokenLength= grow(tokenLength);

			tokenType= grow(tokenType);

		}

		tokenStart[tokenCount]= start;

		tokenLength[tokenCount]= length;

		tokenType[tokenCount++]= type;

	}

	private static int[] grow(int[] array) {

		int[] bigger= new int[array.length * 2];

		System.arraycopy(array, 0, bigger, 0, array.length);

		return bigger;

	}

	/**
	 * Scans one line of the document; the tokens are then given by
	 * {@link #getTokenType(int)}.
	 *
	 * @param line index of the line
	 * @return the state at the end of the line (see {@link #scan()})
	 */
	public int scanLine(int line) {

		int state= getLineState(line);

		return scanLine(line, state);

	}

	private int scanLine(int line, int state) {

		Element elem= getDefaultRootElement().getElement(line);

		lineOffset= elem.getStartOffset();

		try {

			getText(lineOffset, elem.getEndOffset() - lineOffset, text);

		} catch (BadLocationException e) {

			// An empty line yields no tokens, and scan() returns the incoming state unchanged.
			text.count= 0;

		}

		// The segment's array may start the line at a nonzero offset, so positions are array
		// indexes.
		pos= text.offset;

		end= text.offset + text.count;

		inComment= state == BLOCK_COMMENT;

		return scan();

	}

	/**
	 * Returns the scan state at the start of a line, scanning the lines before
	 * it as far as their states are not known yet.
	 */
	private int getLineState(int line) {

		while (validStates <= line) {

			int state= scanLine(validStates - 1, lineStates[validStates - 1]);

			if (validStates == lineStates.length)
				lineStates= grow(lineStates);

			lineStates[validStates++]= state;

		}

		return lineStates[line];

	}

	/**
	 * Returns the type of the token that covers a document offset in the line
	 * scanned last.
	 *
	 * @param offset document offset
	 * @return the token type, {@link #PLAIN} between tokens
	 */
	public int getTokenType(int offset) {

		for (int i= 0; i < tokenCount; i++) {

			// Offsets between tokens, such as skipped white space, fall through to PLAIN.
			if (offset >= tokenStart[i] && offset < tokenStart[i] + tokenLength[i])
				return tokenType[i];

		}

		return PLAIN;

	}

	/**
	 * Returns the end of the run of characters from an offset on that have the
	 * same type, in the line scanned last.
	 */
	int getRunEnd(int offset, int limit) {

		int type= getTokenType(offset);

		// The run always covers at least one character, so the drawing loop always advances.
		int p= offset + 1;

		while (p < limit && getTokenType(p) == type)
			p++;

		return p;

	}

	/** The lines after a change have to be scanned again. */
	protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {

		// The state at the start of the changed line depends only on earlier lines, so it stays
		// valid. Only the entries after it are dropped.
		invalidate(chng.getOffset());

		super.insertUpdate(chng, attr);

	}

	protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng) {

		invalidate(chng.getOffset());

		super.removeUpdate(chng);

	}

	private void invalidate(int offset) {

		int line= getDefaultRootElement().getElementIndex(offset);

		if (validStates > line + 1)
			validStates= line + 1;

	}

	/**
	 * Paints the lines of a {@link JavaSyntaxColoring} document with the
	 * colors of their tokens.
	 */
	public static class ColoringView extends PatchedPlainView {

		public ColoringView(Element elem) {

			super(elem);

		}

		protected float drawUnselectedText(Graphics2D g, float x, float y, int p0, int p1) throws BadLocationException {

			JavaSyntaxColoring doc= (JavaSyntaxColoring) getDocument();

			Segment s= getLineBuffer();

			// All of p0 to p1 is taken as one line, the one that holds p0.
			doc.scanLine(doc.getDefaultRootElement().getElementIndex(p0));

			while (p0 < p1) {

				int p= doc.getRunEnd(p0, p1);

				// Types 0 to 9 index the ten entries of COLORS.
				g.setColor(COLORS[doc.getTokenType(p0)]);

				doc.getText(p0, p - p0, s);

				x= Utilities.drawTabbedText(s, x, y, g, this, p0);

				p0= p;

			}

			return x;

		}

		/** A change may open or close a comment, so all lines below it are painted again. */
		public void insertUpdate(DocumentEvent changes, java.awt.Shape a, ViewFactory f) {

			// Opening or closing a block comment recolors lines below the change, which the base
			// view would not repaint.
			super.insertUpdate(changes, a, f);

			if (getContainer() != null)
				getContainer().repaint();

		}

		public void removeUpdate(DocumentEvent changes, java.awt.Shape a, ViewFactory f) {

			super.removeUpdate(changes, a, f);

			if (getContainer() != null)
				getContainer().repaint();

		}

	}

}
