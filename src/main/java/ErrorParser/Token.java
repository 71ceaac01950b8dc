package ErrorParser;

/**
 * One scanned token. Scan leaves str and val holding the same text.
 */
class Token {
	int kind;	// token kind
	int pos;	// token position in the source text (starting at 0)
	int col;	// visual column number of the token
	int line;	// line number of the token
	String str;	// textual representation of the token
	String val;	// token value
} // Token
