/*
 * Collects error reports from Scanner and Parser. Each syntax or semantic error is counted, turned
 * into text and printed with its line and column, and the count later decides Parser.Successful.
 */
package ErrorParser;

class ErrorStream {
	
	int count = 0;

	/**
	 * Prints the message and exits the process with status 1.
	 */
	void Exception (String errMsg) {
		System.out.println(errMsg);
		System.exit(1);
	}
	
	/**
	 * Codes 0 to 14 come from Expect and name the missing token kind, so a failed Expect(3) prints
	 * "eol expected". Codes 15 to 20 come from rules that matched no alternative.
	 */
	void ParsErr (int n, int line, int col) {
		count++;
		String msg;
		switch (n) {
			case 0: msg = "EOF expected"; break;
			case 1: msg = "ident expected"; break;
			case 2: msg = "integer expected"; break;
			case 3: msg = "eol expected"; break;
			case 4: msg = "point expected"; break;
			case 5: msg = "double expected"; break;
			case 6: msg = "comma expected"; break;
			case 7: msg = "'error' expected"; break;
			case 8: msg = "'Note' expected"; break;
			case 9: msg = "'java' expected"; break;
			case 10: msg = "'^' expected"; break;
			case 11: msg = "'errors' expected"; break;
			case 12: msg = "'warning' expected"; break;
			case 13: msg = "'warnings' expected"; break;
			case 14: msg = "not expected"; break;
			case 15: msg = "invalid AllOne"; break;
			case 16: msg = "invalid WarningRest"; break;
			case 17: msg = "invalid LongMsg"; break;
			case 18: msg = "invalid ShortMsg"; break;
			case 19: msg = "invalid Summary"; break;
			case 20: msg = "invalid Message"; break;
			default: msg = "Syntax error " + (n); break;
		}
		StoreError(n, line, col, msg);
	}

	void SemErr (int n, int line, int col) {
		count++;
		String msg;
		switch (n) {
			case -1: msg = "invalid character"; break;
			default: msg = "Semantic error " + (n); break;
		}
		StoreError(n, line, col, msg);
	}
	
	/**
	 * Prints without counting. tokenToInt calls it directly for a number that does not fit, so
	 * that report leaves Successful unchanged.
	 */
	void StoreError(int num, int line, int col, String msg) {
		System.out.println("-- line " + line + " col " + col + ": " + msg);
	}

	void Summarize (String fileName) {
		switch (count) {
			case 0: System.out.println("No errors detected"); break;
			case 1: System.out.println("1 error detected"); break;
			default: System.out.println(count + " errors detected"); break;
		}
	}

} // ErrorStream
