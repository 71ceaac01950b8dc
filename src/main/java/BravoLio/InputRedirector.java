/*
 * Copies the JVM's standard input to a child process's standard input on a background thread that
 * the constructor starts, flushing after each byte.
 */
package BravoLio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputRedirector implements Runnable {
    private InputStream in;
    private OutputStream out;


    public InputRedirector(Process process)
    {
	    out = process.getOutputStream();
	    in = System.in;
	    // The copy thread starts from inside the constructor.
	    new Thread(this).start();
	}

    public void run() {
        boolean inputClosed = false;

        try {
            int i;
			while ((i = in.read()) != -1) {
                inputClosed = false;
                out.write(i);
                inputClosed = true;
                out.flush();
            }
        }
        catch (IOException ioe) {
          if (!inputClosed)
            ioe.printStackTrace();
        }
        finally {
            try {
                // Closing the process's input stream signals end of input to the child.
                if (out != null)
	                out.close();
            } catch (IOException ioe) {}
        }
    }
}
