package Utils;

import java.io.File;
import java.util.StringTokenizer;

/**
 * String helpers shared by the tools: word splitting, relative paths and the conversion between
 * Java escape sequences and their characters.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * Splits a string at whitespace; an empty or blank string gives an empty array.
	 * A null string throws NullPointerException (callers catch it for a missing resource).
	 */
	public static String[] splitToWords(String s) {
		// StringTokenizer splits at space, tab, newline, carriage return and form feed.
		StringTokenizer tok = new StringTokenizer(s);
		String[] words = new String[tok.countTokens()];
		for (int i = 0; i < words.length; i++)
			words[i] = tok.nextToken();
		return words;
	}

	/**
	 * Returns the path relative to baseDir when absPath lies under it (without a leading
	 * separator), otherwise absPath unchanged.
	 */
	public static String relativePath(String absPath, String baseDir) {
		if (baseDir == null || baseDir.length() == 0)
			return absPath;
		// A trailing separator is dropped, so base "/a/" and "/a" both turn "/a/b/c" into "b/c".
		if (baseDir.endsWith(File.separator))
			baseDir = baseDir.substring(0, baseDir.length() - 1);
		// The separator is part of the test, so base "/a" does not match "/ab/c".
		if (absPath.startsWith(baseDir + File.separator))
			return absPath.substring(baseDir.length() + 1);
		return absPath;
	}

	/**
	 * Turns a Java string literal into its text: the enclosing quotes (if both are there) are
	 * removed and the escape sequences \b \t \n \f \r \" \' \\, octal \ooo and \\uXXXX are replaced
	 * by their characters. An unknown or incomplete escape is kept as written.
	 */
	public static String replaceEscapeSeq(String s) {
		if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
			s = s.substring(1, s.length() - 1);
		StringBuffer buf = new StringBuffer(s.length());
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			// A backslash as the last character has nothing to escape and is kept.
			if (ch != '\\' || i + 1 >= len) {
				buf.append(ch);
				continue;
			}
			char next = s.charAt(++i);
			switch (next) {
			case 'b': buf.append('\b'); break;
			case 't': buf.append('\t'); break;
			case 'n': buf.append('\n'); break;
			case 'f': buf.append('\f'); break;
			case 'r': buf.append('\r'); break;
			case '"': buf.append('"'); break;
			case '\'': buf.append('\''); break;
			case '\\': buf.append('\\'); break;
			case 'u':
				// Four hex digits must follow the 'u' at i, that is up to index i + 4.
				if (i + 4 < len) {
					try {
						buf.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					} catch (NumberFormatException nfe) {
					}
				}
				// Without four valid hex digits the backslash and 'u' are kept and the digits
				// follow as plain text.
				buf.append('\\').append(next);
				break;
			default:
				if (next >= '0' && next <= '7') {
					// up to three octal digits, at most \377
					int end = i + 1, max = next <= '3' ? i + 3 : i + 2;
					while (end < len && end < max && s.charAt(end) >= '0' && s.charAt(end) <= '7')
						end++;
					buf.append((char)Integer.parseInt(s.substring(i, end), 8));
					i = end - 1;
				} else
					buf.append('\\').append(next);
			}
		}
		return buf.toString();
	}

	/**
	 * Turns a text into a Java string literal: enclosed in quotes, with quotes, backslashes and
	 * control characters written as escape sequences. The inverse of replaceEscapeSeq.
	 */
	public static String convertToLiteral(String s) {
		StringBuffer buf = new StringBuffer(s.length() + 2);
		buf.append('"');
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '\b': buf.append("\\b"); break;
			case '\t': buf.append("\\t"); break;
			case '\n': buf.append("\\n"); break;
			case '\f': buf.append("\\f"); break;
			case '\r': buf.append("\\r"); break;
			// A single quote is not escaped; replaceEscapeSeq accepts it either way.
			case '"': buf.append("\\\""); break;
			case '\\': buf.append("\\\\"); break;
			default:
				// Other control characters and DEL become a backslash, 'u' and four hex digits;
				// character 1 gives 0001.
				if (ch < ' ' || ch == 127) {
					String hex = Integer.toHexString(ch);
					buf.append("\\u");
					for (int j = hex.length(); j < 4; j++)
						buf.append('0');
					buf.append(hex);
				} else
					buf.append(ch);
			}
		}
		return buf.append('"').toString();
	}
}
