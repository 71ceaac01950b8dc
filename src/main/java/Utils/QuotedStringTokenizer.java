package Utils;

/**
 * A string tokenizer like java.util.StringTokenizer that also keeps quoted strings whole.
 * <p>
 * A token is a run of characters that are no delimiters, a quoted string (quote characters
 * included; inside it a backslash escapes the next character; an unclosed string runs to the end
 * of the text) or, if delimiters are returned, a single delimiter character. The text is scanned
 * lazily, so the delimiters and the quote character may be changed between tokens and apply to
 * the rest of the text. The names follow java.io.StreamTokenizer.
 */
public class QuotedStringTokenizer {
	private String text;
	private int pos = 0;
	private String delimiters;
	private boolean returnDelims;
	/**
	 * Kept as int so that -1 can switch quoting off; no char of the text ever equals -1.
	 */
	private int quoteChar;

	/**
	 * @param text the text to cut
	 * @param delimiters the delimiter characters
	 * @param returnDelims if true, each delimiter is returned as a token of its own
	 * @param quoteChar the character that encloses strings
	 */
	public QuotedStringTokenizer(String text, String delimiters, boolean returnDelims, char quoteChar) {
		this.text = text;
		this.delimiters = delimiters;
		this.returnDelims = returnDelims;
		this.quoteChar = quoteChar;
	}

	/**
	 * Replaces the delimiter set for the rest of the text.
	 */
	public void delimiterChars(String delimiters) {
		this.delimiters = delimiters;
	}

	/**
	 * Sets the quote character for the rest of the text; -1 switches quoting off.
	 */
	public void quoteChar(int quoteChar) {
		this.quoteChar = quoteChar;
	}

	private boolean isDelimiter(char ch) {
		return delimiters.indexOf(ch) >= 0;
	}

	/**
	 * Skips the delimiters at start if they are not returned.
	 */
	private int skipDelimiters(int start) {
		if (!returnDelims) {
			// Skipping stops at the quote character even if it is also a delimiter, so a quoted
			// string is never skipped.
			while (start < text.length() && text.charAt(start) != quoteChar
					&& isDelimiter(text.charAt(start)))
				start++;
		}
		return start;
	}

	/**
	 * Returns the end of the token that begins at start.
	 */
	private int scanToken(int start) {
		int len = text.length();
		char ch = text.charAt(start);
		int end = start + 1;
		// The quote test comes before the delimiter test, so a quote starts a string even when it
		// is listed as a delimiter.
		if (ch == quoteChar) {
			while (end < len) {
				char c = text.charAt(end++);
				// The break comes after end was advanced, so the closing quote is part of the
				// token.
				if (c == quoteChar)
					break;
				// A backslash hides the next character, so in "a\"b" the inner quote does not
				// close the string.
				if (c == '\\' && end < len)
					end++;
			}
		} else if (!isDelimiter(ch)) {
			// A plain token ends before a quote, so ab"c d" gives ab and then "c d".
			while (end < len && text.charAt(end) != quoteChar && !isDelimiter(text.charAt(end)))
				end++;
		}
		return end;
	}

	public boolean hasMoreTokens() {
		// Does not move the position; skipping is repeated by nextToken.
		return skipDelimiters(pos) < text.length();
	}

	/**
	 * Returns the next token.
	 *
	 * @exception java.util.NoSuchElementException if there are no more tokens
	 */
	public String nextToken() {
		int start = skipDelimiters(pos);
		if (start >= text.length())
			throw new java.util.NoSuchElementException();
		pos = scanToken(start);
		return text.substring(start, pos);
	}

	/**
	 * Returns the next token without consuming it, "" if there are no more tokens.
	 */
	public String previewToken() {
		int start = skipDelimiters(pos);
		if (start >= text.length())
			return "";
		// Leaves the position unchanged, so nextToken returns the same token unless delimiters or
		// the quote change in between.
		return text.substring(start, scanToken(start));
	}
}
