package Streams;

import java.io.IOException;
import java.io.Reader;

/**
 * Reader that handles the tabs of the text it reads according to the editor load format
 * (resource editorLoadFormat): with EXPAND_TABS (0, the default) every tab is replaced by the
 * spaces up to the next tab stop (every tabSize columns), with KEEP_TABS (any other value) the
 * text passes unchanged.
 */
public class TabReader extends Reader {
    public static final int EXPAND_TABS = 0;
    public static final int KEEP_TABS = 1;

    protected Reader in;
    protected int tabSize;
    protected int format;

    /**
     * Column of the next character in its line, counted from 0.
     */
    private int column = 0;

    /**
     * Spaces still to be returned for the last tab.
     */
    private int pendingSpaces = 0;

    public TabReader(Reader in, int tabSize, int format) {
        super(in);
        this.in = in;
        // A tab size below 1 would give no tab stops; such a tab becomes one space.
        this.tabSize = tabSize < 1 ? 1 : tabSize;
        this.format = format;
    }

    public int read() throws IOException {
        // Reader(in) makes the wrapped reader the lock; the nested read() call takes the same
        // monitor again, which Java allows.
        synchronized (lock) {
            if (pendingSpaces > 0) {
                pendingSpaces--;
                column++;
                return ' ';
            }
            int ch = in.read();
            // With KEEP_TABS the column is not tracked, since no tab stops are needed.
            if (format != EXPAND_TABS || ch == -1) {
                return ch;
            }
            if (ch == '\t') {
                // With tabSize 4 and column 1, 2 spaces are kept back, so the tab gives 3 spaces
                // and the next character lands at column 4.
                pendingSpaces = tabSize - column % tabSize - 1;
                column++;
                return ' ';
            }
            // "\r\n" resets the column twice, which gives the same result as once.
            if (ch == '\n' || ch == '\r') {
                column = 0;
            } else {
                column++;
            }
            return ch;
        }
    }

    public int read(char[] buf, int offset, int len) throws IOException {
        synchronized (lock) {
            for (int i = offset; i < offset + len; i++) {
                int ch = read();
                if (ch == -1) {
                    // Gives the count read so far, and -1 only when nothing was read, as the
                    // Reader contract requires.
                    return i == offset ? -1 : i - offset;
                }
                buf[i] = (char)ch;
            }
            return len;
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
