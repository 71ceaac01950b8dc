package BravoLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Copies the given process's standard output (or error output) to this process's System.out
 * (or System.err) on a new thread started by the constructor, until the stream ends.
 */
public class OutputRedirector implements Runnable {
    private InputStream in;
    private PrintStream out;
    private boolean autoFlush;


    public OutputRedirector(Process process, boolean errStream)
    {
        // Without autoFlush, the copy is flushed only when the stream ends.
        this(process, errStream, false);
    }

    /**
     * @param autoFlush
     *		if true, the copy is flushed after every read, so an interactive program's prompts
     *		appear at once
     */
    public OutputRedirector(Process process, boolean errStream, boolean autoFlush)
    {
	    if (errStream) {
	        in = process.getErrorStream();
	        out = System.err;
	    } else {
	        in = process.getInputStream();
	        out = System.out;
	    }
	    this.autoFlush = autoFlush;
	    // The thread takes the creating thread's daemon status, so a non-daemon creator keeps the
	    // JVM running until the stream ends. Reading all the time also keeps the child from
	    // blocking on a full output pipe.
	    new Thread(this).start();
	}

    public void run() {
        byte[] buf = new byte[1024];

        try {
            int n;
			// read returns as soon as some bytes are there, up to 1024, and -1 once the process
			// closes the stream.
			while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                if (autoFlush)
                    out.flush();
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally {
            // The flush runs after an error too, so no copied output stays buffered.
            out.flush();
            try {
	            // Only the process's stream is closed; System.out and System.err stay open for the
	            // rest of the program.
	            in.close();
            } catch (IOException ioe) {}
        }
    }
}
