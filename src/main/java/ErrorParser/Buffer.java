/*
 * Holds the scanner's character source in static state: either a whole file read into memory or a
 * reader over a stream, whichever Fill ran last. read then returns one character at a time, and
 * eof once the source is used up.
 */
package ErrorParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class Buffer {
	
	/**
	 * Returned by read at the end of input. Scanner casts it to char and turns it into its own end
	 * marker.
	 */
	final static int eof = 65535;
	
	static char[]  buf;
	static int     bufLen;
	static int     pos;
	static boolean operateOnStream = false;
	static Reader   in;
	
	static void Fill(InputStream inputStream) {
		in = new BufferedReader(new InputStreamReader(inputStream));
		operateOnStream = true;
	}

	static void Fill(String fileName) {
		operateOnStream = false;
		try {
			File f = new File(fileName);
			bufLen = (int) f.length();
			FileReader s  = new FileReader(f);
			BufferedReader b = new BufferedReader(s, Math.max(bufLen, 1));
			buf = new char[bufLen];
			b.read(buf);
			b.close();
			pos = 0;
		} catch (IOException ioEx) {
			System.out.println("--- cannot open file " + fileName);
			System.exit(1);
		}
		
	}
	
	static int read() {
		int read = -1;
		if(operateOnStream) {
			if (in == null) {
				return eof;
			}
			try {
				read = in.read();
			} catch (IOException e) {
				e.printStackTrace(); 
			}
			if(read == -1) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				in = null;
				return eof;
			}
			return read;			
		} else {
			return (pos < bufLen) ? buf[pos++] : eof;
		}
	}
}
