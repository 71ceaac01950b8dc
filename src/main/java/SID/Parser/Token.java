package SID.Parser;

/**
 * One token as the Scanner delivers it: its kind (the token number listed in ErrorStream), its
 * position in the input, its column and 1-based line, and its text.
 */
public class Token {
	public int kind; // token number
	/**
	 * Counted from 0, since the Scanner starts at -1 and advances before each character.
	 */
	public int pos; // position of the first character in the input
	public int col; // column of the first character, counted from 0
	public int line; // line of the first character, counted from 1
	public String val; // token text
}
