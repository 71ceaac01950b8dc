/*
 * Turns characters from Buffer into tokens for Parser, one at a time. Init must run first: it sets
 * the ignored blanks, the error stream and the source, and reads the first character. Scan then
 * skips tab, form feed and space, picks a start state from the start table by the current
 * character, and runs the state machine until the token ends. NextCh tracks position, line and
 * column, and maps characters above 127 to a blank or to the end marker. All state is static and
 * shared.
 */
package ErrorParser;

import java.io.InputStream;
import java.util.BitSet;

class Scanner {

	private final static char EOF = '\0';

	private final static char CR = '\r';

	private final static char LF = '\n';

	private final static int noSym = 14;
	


	static ErrorStream err;
	private final static int[] start;
	
	static {
		start = _init();
	}

	/**
	 * Only an identifier that is exactly a keyword changes kind. Because identifiers can hold
	 * blanks, "error" becomes kind 7 but "error x" stays an identifier.
	 */
	private static void CheckLiteral(StringBuffer StrBuf) {
		t.val = StrBuf.toString();
		switch (t.val.charAt(0)) {
			case '^': if (t.val.equals("^")) t.kind = 10; break;
			case 'N': if (t.val.equals("Note")) t.kind = 8; break;
			case 'j': if (t.val.equals("java")) t.kind = 9; break;
			case 'e': if (t.val.equals("error")) t.kind = 7;
			else if (t.val.equals("errors")) t.kind = 11; break;
			case 'w': if (t.val.equals("warning")) t.kind = 12;
			else if (t.val.equals("warnings")) t.kind = 13; break;
			default : break;
		}
	}

	private static boolean Comment() {
		int level = 1;
		int line0 = line;
		int lineStart0 = lineStart;
		return false;
	}

	static void Init(InputStream s) {
		Init(s, new ErrorStream());
	}

	/**
	 * Passing a null string makes the two-argument Init read from this stream.
	 */
	static void Init(InputStream is, ErrorStream ers) {
		String str = null;
		inStream = is;
		Init(str, ers);
	}

	static void Init(String bufferStr) {
		Init(bufferStr, new ErrorStream());
	}

	static void Init(String b, ErrorStream e) {
		ignore = new BitSet(128);
		ignore.set(9);
		ignore.set(12);
		ignore.set(32);
		err = e;
		// A non-null string is opened by Buffer.Fill as a file name and read whole.
		if(b == null) {
			Buffer.Fill(inStream);
		} else {
			Buffer.Fill(b);
		}
		// pos starts at -1, so the priming NextCh puts the first character at position 0 and
		// leaves it in ch for Scan.
		pos = -1; line = 1; lineStart = 0; lastCh = 0 ; offset = 0;
		NextCh();
	}
	
	private static void NextCh() {
		lastCh = ch;
		strCh = (char) Buffer.read();
		pos++;
		ch = strCh;
		// Once a CR LF pair has been read, offset stays 1 for the rest of the input, because
		// lineStart is set at the CR. For "ab\r\ncd", the CR at 2 sets lineStart to 3, and c at 4
		// gets column 4 - 3 + 1 - 1 = 1.
		if (ch == LF && lastCh == CR) {
			offset = 1;
		}
		// A CR, or an LF not preceded by a CR, starts a new line, so a CR LF pair counts once.
		if (ch == CR || ch == LF && lastCh != CR) {
			line++; lineStart = pos + 1; 
		}
		// strCh keeps the raw character for the token text. ch, which drives scanning, becomes a
		// blank, and each such character is reported and counted as invalid.
		if (ch > 127) {
			if(Buffer.eof == ch) {
				ch = EOF;
			} else {
				err.SemErr(-1, line, pos + 1 - lineStart - offset);
				ch = ' ';
			}
		}
	}

	static Token Scan () {
		while (ignore.get(ch)) NextCh();
		t = new Token();
		t.pos = pos;
		t.col = pos - lineStart + 1 - offset;
		t.line = line; 
		StringBuffer str = new StringBuffer();
		// t.kind holds the scanner state until the token is complete
		t.kind = start[ch]; 
		for(;;) {
			str.append(strCh);
			NextCh();
			switch(t.kind) {
			case 0: { t.kind = noSym; break;}
			case 1:
				// Ends the identifier at the end of input, LF, CR, comma, point or colon. Digits, blanks
				// and other punctuation extend it.
				if (ch == EOF || ch > 9 && (ch < 11 || ch > 12) && (ch < 14 || ch > 43) && ch != 45 && (ch < 47 || ch > 57) && ch < 59) {
					t.kind = 1; CheckLiteral(str); break;
				} else
				{ continue; }
			case 2:
				if (ch >= 48 && ch <= 57) 
				{ continue; }
				else { t.kind = 2; break; }
			// A CR followed by LFs forms one eol token. A lone LF takes state 4 and is a token by
			// itself.
			case 3:
				if (ch == LF) 
				{ continue; }
				else { t.kind = 3; break; }
			case 4:
				{ t.kind = 3; break; }
			// Point, colon, comma and end of input are one-character tokens of kinds 4, 5, 6 and
			// 0.
			case 5:
				{ t.kind = 4; break; }
			case 6:
				{ t.kind = 5; break; }
			case 7:
				{ t.kind = 6; break; }
			case 8:
				{ t.kind = 0; break; }
			default: continue;
			}
			break;
		}
		t.str = str.toString();
		t.val = t.str;
		return t;
	}

	/**************************************************************************/
	/* START INIT */
	/**************************************************************************/

	private final static int[] _init() {
		// Start state by first char: the end of input gives 8, LF (4) and CR (3) give eol, comma
		// gives 7, point 5, colon 6, digits 2, and anything else an identifier.
		int[] start = new int[129];
		
		start[0] = 8;
		start[1] = 1;
		start[2] = 1;
		start[3] = 1;
		start[4] = 1;
		start[5] = 1;
		start[6] = 1;
		start[7] = 1;
		start[8] = 1;
		start[9] = 1;
		start[10] = 4;
		start[11] = 1;
		start[12] = 1;
		start[13] = 3;
		start[14] = 1;
		start[15] = 1;
		start[16] = 1;
		start[17] = 1;
		start[18] = 1;
		start[19] = 1;
		start[20] = 1;
		start[21] = 1;
		start[22] = 1;
		start[23] = 1;
		start[24] = 1;
		start[25] = 1;
		start[26] = 1;
		start[27] = 1;
		start[28] = 1;
		start[29] = 1;
		start[30] = 1;
		start[31] = 1;
		start[32] = 1;
		start[33] = 1;
		start[34] = 1;
		start[35] = 1;
		start[36] = 1;
		start[37] = 1;
		start[38] = 1;
		start[39] = 1;
		start[40] = 1;
		start[41] = 1;
		start[42] = 1;
		start[43] = 1;
		start[44] = 7;
		start[45] = 1;
		start[46] = 5;
		start[47] = 1;
		start[48] = 2;
		start[49] = 2;
		start[50] = 2;
		start[51] = 2;
		start[52] = 2;
		start[53] = 2;
		start[54] = 2;
		start[55] = 2;
		start[56] = 2;
		start[57] = 2;
		start[58] = 6;
		start[59] = 1;
		start[60] = 1;
		start[61] = 1;
		start[62] = 1;
		start[63] = 1;
		start[64] = 1;
		start[65] = 1;
		start[66] = 1;
		start[67] = 1;
		start[68] = 1;
		start[69] = 1;
		start[70] = 1;
		start[71] = 1;
		start[72] = 1;
		start[73] = 1;
		start[74] = 1;
		start[75] = 1;
		start[76] = 1;
		start[77] = 1;
		start[78] = 1;
		start[79] = 1;
		start[80] = 1;
		start[81] = 1;
		start[82] = 1;
		start[83] = 1;
		start[84] = 1;
		start[85] = 1;
		start[86] = 1;
		start[87] = 1;
		start[88] = 1;
		start[89] = 1;
		start[90] = 1;
		start[91] = 1;
		start[92] = 1;
		start[93] = 1;
		start[94] = 1;
		start[95] = 1;
		start[96] = 1;
		start[97] = 1;
		start[98] = 1;
		start[99] = 1;
		start[100] = 1;
		start[101] = 1;
		start[102] = 1;
		start[103] = 1;
		start[104] = 1;
		start[105] = 1;
		start[106] = 1;
		start[107] = 1;
		start[108] = 1;
		start[109] = 1;
		start[110] = 1;
		start[111] = 1;
		start[112] = 1;
		start[113] = 1;
		start[114] = 1;
		start[115] = 1;
		start[116] = 1;
		start[117] = 1;
		start[118] = 1;
		start[119] = 1;
		start[120] = 1;
		start[121] = 1;
		start[122] = 1;
		start[123] = 1;
		start[124] = 1;
		start[125] = 1;
		start[126] = 1;
		start[127] = 1;
		// NextCh keeps ch at 127 or below, so Scan does not reach this entry.
		start[128] = 0;
		
		return start;
	}
	/**************************************************************************/
	/* END INIT */
	/**************************************************************************/
	
	private static char strCh; // current raw input character
	private static char ch; // current input character
	private static char lastCh; // previously read input character
	private static int pos; // current position in source file
	private static int line; // line number
	private static int lineStart; // start position of current line

	private static BitSet ignore; // ignorable characters 	

	private static int offset;
	private static InputStream inStream;
	private static Token t;
	
}
