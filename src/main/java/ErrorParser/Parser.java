/*
 * Recursive-descent parser that turns compiler diagnostics for .java sources into ErrorDesc
 * objects and then reads the closing count line. parse skips leading whitespace, hands the stream
 * to Scanner and runs Parse. The lookahead token is kept in t and the last consumed one in token,
 * and every rule decides by t.kind. Results leave through reportError and reportEnd: they are
 * printed in debug mode and otherwise sent to the observable, so setObservable must be called
 * first. All state, including errDist, is static and shared between calls.
 */
package ErrorParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class Parser {
	private static final int maxT = 14;
	private static final int maxP = 14;

	private static final boolean T = true;
	private static final boolean x = false;
	private static final int minErrDist = 2;
	
	/**
	 * An error is reported only when at least minErrDist tokens have been consumed since the
	 * previous one, which hides cascades of follow-on errors. Starting at that value lets the
	 * first error show.
	 */
	private static int errDist = minErrDist;
	
	static Token t;    // lookahead token
	static Token token;    // last recognized token
	private static boolean debug = false;
	private static ParserObservable observable;
	
	/**
	 * Row 0 holds only EOF. Row 1 holds every kind AllOne accepts, which is all kinds except EOF
	 * (0), eol (3), 'Note' (8) and the invalid symbol (14).
	 */
	private static boolean[][] set = {
		{T,x,x,x, x,x,x,x, x,x,x,x, x,x,x,x},
		{x,T,T,x, T,T,T,T, x,T,T,T, T,T,x,x}
	};

	
	/**
	 * Joins token texts with no separator up to the end of the line. Scan drops blanks between
	 * tokens but keeps them inside identifiers, so "error", ":" and "cannot find symbol" give
	 * "error:cannot find symbol".
	 */
	private static String AllMore() {
		String msg;
		msg = AllOne();
		while (StartOf(1)) {
			String tmpStr = AllOne();
			msg += tmpStr;
		}
		Expect(3);
		return msg;
	}

	/**
	 * Consumes one token from set 1 and returns its text. On any other kind it reports error 15
	 * without consuming and returns the text of the last consumed token.
	 */
	private static String  AllOne() {
		switch (t.kind) {
		case 1: {
			Get();
			break;
		}
		case 2: {
			Get();
			break;
		}
		case 4: {
			Get();
			break;
		}
		case 5: {
			Get();
			break;
		}
		case 6: {
			Get();
			break;
		}
		case 7: {
			Get();
			break;
		}
		case 9: {
			Get();
			break;
		}
		case 10: {
			Get();
			break;
		}
		case 11: {
			Get();
			break;
		}
		case 12: {
			Get();
			break;
		}
		case 13: {
			Get();
			break;
		}
		default:
			Error(15);
			break;
		}
		return token.val;
	}

	static void  Error(int n) {
		if (errDist >= minErrDist) Scanner.err.ParsErr(n, t.line, t.col);
		errDist = 0;
	}

	/**
	 * The first Message call is unconditional. Further messages are read while the lookahead is an
	 * identifier starting a path, 'error' or 'Note'.
	 */
	private static void  ErrorParser() {
		ErrorDesc desc;
		desc = Message();
		reportError(desc);
		while (t.kind == 1 || t.kind == 7 || t.kind == 8) {
			desc = Message();
			reportError(desc);
		}
		Summary();
	}

	private static void  ErrorPoint() {
		Expect(10);
		Expect(3);
	}

	/**
	 * On a mismatch it reports the expected kind as the error code and leaves the token in place,
	 * so parsing goes on from the same lookahead.
	 */
	private static void  Expect(int n) {
		if (t.kind==n) Get(); else { Error(n); }
	}

	private static void  ExpectWeak(int n, int follow) {
		if (t.kind == n) Get();
		else {
			Error(n);
			while (!StartOf(follow)) Get();
		}
	}

	private static void  FilePlusLine(ErrorDesc desc) {
		desc.file = (File)SourceFile();
		Expect(5);
		Expect(2);
		desc.line = tokenToInt(token);
		Expect(5);
	}

	/**
	 * Scanner kinds go up to noSym, which equals maxT, so the loop ends after one scan and each
	 * consumed token adds one to errDist.
	 */
	private static void  Get() {
		for (;;) {
			token = t;
			t = Scanner.Scan();
			if (t.kind <= maxT) { ++errDist; break; }
			t = token;
		}
	}

	static String  LexName() {
		return token.val;
	}

	static String  LexString() {
		return token.str;
	}

	private static void  LongError(ErrorDesc desc) {
		desc.type = ErrorDesc.LONG_ERROR;
		desc.msg = AllMore();
		desc.code = SourceLine();
		ErrorPoint();
	}

	/**
	 * After the location, 'Note' selects a warning. Every other kind in set 1, 'error' and
	 * 'warning' included, selects LongError, whose message then starts with that word.
	 */
	private static void  LongMsg(ErrorDesc desc) {
		FilePlusLine(desc);
		if (StartOf(1)) {
			LongError(desc);
		} else if (t.kind == 8) {
			LongWarning(desc);
		} else Error(17);
	}

	private static void  LongWarning(ErrorDesc desc) {
		desc.type = ErrorDesc.LONG_WARNING;
		Expect(8);
		Expect(5);
		desc.msg = AllMore();
		desc.code = SourceLine();
		ErrorPoint();
	}

	static String  LookAheadName() {
		return t.val;
	}

	static String  LookAheadString() {
		return t.str;
	}

	private static ErrorDesc Message() {
		ErrorDesc desc = new ErrorDesc();
		if (t.kind == 7 || t.kind == 8) {
			ShortMsg(desc);
		} else if (t.kind == 1) {
			LongMsg(desc);
		} else Error(20);
		return desc;
	}

	static void  Parse() {
		t = new Token();
		Get();
		ErrorParser();
	}

	static void  SemError(int n) {
		if (errDist >= minErrDist) Scanner.err.SemErr(n, token.line, token.col);
		errDist = 0;
	}

	private static void  ShortError(ErrorDesc desc) {
		desc.type = ErrorDesc.SHORT_ERROR;
		Expect(7);
		Expect(5);
		desc.msg = AllMore();
	}

	private static void  ShortMsg(ErrorDesc desc) {
		desc.line = -1; desc.code = null;
		if (t.kind == 7) {
			ShortError(desc);
		} else if (t.kind == 8) {
			ShortWarning(desc);
		} else Error(18);
	}

	private static void  ShortWarning(ErrorDesc desc) {
		desc.type = ErrorDesc.SHORT_WARNING;
		Expect(8);
		Expect(5);
		desc.msg = AllMore();
	}

	/**
	 * The optional colon part keeps a prefix. For example, "C" ":" "\src\Foo" "." "java" gives
	 * "C:\src\Foo.java". Parts joined by points, as in "/home/first" "." "last/Foo" "." "java",
	 * make one name.
	 */
	private static Object  SourceFile() {
		String fPart = "";
		Expect(1); fPart += token.val;
		if (t.kind == 5) {
			Get(); fPart += token.val;
			Expect(1); fPart += token.val;
		}
		Expect(4); fPart += token.val;
		while (t.kind == 1) {
			Get(); fPart += token.val;
			Expect(4); fPart += token.val;
		}
		Expect(9); fPart += token.val;
		return new File(fPart);
	}

	private static String  SourceLine() {
		return AllMore();
	}

	private static boolean StartOf(int s) {
		return set[s][t.kind];
	}

	static boolean  Successful() {
		return Scanner.err.count == 0;
	}

	/**
	 * Accepts "N error" or "N errors", either optionally followed by ", M warning(s)", or else "N
	 * warning(s)". For "3 errors, 1 warning", n is 3, 'errors' sets Errors to 3, and SummaryTwo
	 * returns 1.
	 */
	private static void  Summary() {
		int Errors = 0;
		int Warnings = 0; 
		Expect(2);
		int n = tokenToInt(token);
		if (t.kind == 7) {
			Get();
			Errors = n;
			if (t.kind == 6) {
				Warnings = SummaryTwo();
			}
		} else if (t.kind == 11) {
			Get();
			Errors = n;
			if (t.kind == 6) {
				Warnings = SummaryTwo();
			}
		} else if (t.kind == 12 || t.kind == 13) {
			WarningRest();
			Warnings = n;
		} else Error(19);
		reportEnd(Errors, Warnings);
	}

	private static int  SummaryTwo() {
		int Warnings;
		Expect(6);
		Expect(2);
		Warnings = tokenToInt(token);
		WarningRest();
		return Warnings;
	}

	private static void  WarningRest() {
		if (t.kind == 12) {
			Get();
		} else if (t.kind == 13) {
			Get();
		} else Error(16);
	}

	private static boolean  WeakSeparator(int n, int syFol, int repFol) {
		boolean[] s = new boolean[maxT+1];
		if (t.kind == n) {Get(); return true;}
		else if (StartOf(repFol)) {return false;}
		else {
			for (int i=0; i <= maxT; i++) {
				s[i] = set[syFol][i] || set[repFol][i] || set[0][i];
			}
			Error(n);
			while (!s[t.kind]) Get();
			return StartOf(syFol);
		}
	}


	
	/*********************************************************************/
	public static void main(String[] args) {
		debug = true;
		if(args.length != 1) {
			System.out.println("ErrorParser.Parser: Wrong number of parameters.");
			return;
		}
		try {
			File f = new File(args[0]);
			FileInputStream in = new FileInputStream(f);
			parse(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumes leading blanks and line breaks byte by byte. If nothing else follows, it reports 0
	 * errors and 0 warnings without scanning.
	 */
	public static void parse(InputStream input) {
		PushbackInputStream in = new PushbackInputStream(input);
		int read = -1;
		try {
			// skip leading whitespace
			while ((read = in.read()) != -1 && (read == 32 || read == 9 || read == 10 || read == 12 || read == 13));
		} catch (IOException e1) {
			e1.printStackTrace();
			read = -1;
		}
		
		if(read == -1) {
			reportEnd(0, 0);
			return;
		}
		try {
			in.unread(read);
			Scanner.Init(in);
			Parse();
		} catch (IOException e1) {
			e1.printStackTrace();
			reportEnd(0, 0);
		}
	}

	
	private static void reportEnd(int i, int j) {
		if(debug) {
			System.out.println("" + i + " errors, " + j + " warnings");
		} else {
			int[] erAr = new int[2];
			erAr[0] = i;
			erAr[1] = j;
			observable.notify(erAr);
		}
	}

	private static void reportError(ErrorDesc desc) {
		if(debug) {
			System.out.println("" + desc);
		} else {
			observable.notify(desc);
		}		
	}
	
	public static void setObservable (ParserObservable obs) {
		observable = obs;
	}

	/**
	 * A digit run too long for an int throws NumberFormatException. The error is printed uncounted
	 * and the value becomes -1.
	 */
	private static int tokenToInt(Token t) {
		int value = -1;
		try {
			value = Integer.valueOf(t.val);
		} catch (NumberFormatException e) {
			Scanner.err.StoreError(101, t.line, t.col, "number format exception");			
		}
		return value;
	}

} // Parser
