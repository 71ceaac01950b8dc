package ErrorParser;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/**
 * The error parser's scanner reading a file by name.
 */
public class ErrorParserTest {

	@Test(timeout = 20000)
	public void anEmptyFileScansAsEndOfInput() throws Exception {
		File f = File.createTempFile("empty", ".txt");
		f.deleteOnExit();
		Scanner.Init(f.getPath());
		// A fresh temporary file has no bytes, so the first scan gives kind 0, the end of input.
		assertEquals(0, Scanner.Scan().kind);
	}
}
