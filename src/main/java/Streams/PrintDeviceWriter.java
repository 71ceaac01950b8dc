/*
 * Collects written text as a list of lines and prints them on a printer chosen in a print dialog.
 * write splits the character stream at line feeds and keeps the last line open, so text written in
 * pieces joins up. flush hands the stored lines to the printer job, which calls print back for
 * each page, and clears them once printing succeeds. If the dialog is cancelled there is no job,
 * so flush and close print nothing and the lines stay stored.
 */
package Streams;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class PrintDeviceWriter extends Writer implements Printable {
    protected Frame frame = null;
    protected String lineSep = System.getProperty("line.separator");
    protected PrinterJob pj;
    /**
     * Stored lines without their line feeds, in order; print reads them by index.
     */
    protected Vector lineVector = new Vector();
    // Whether the last stored line still waits for its line feed.
    protected boolean lineOpen = true;
    protected Font font;

    public PrintDeviceWriter() {
        this(new Font("Courier", Font.PLAIN, 12));
    }

    /**
     * Opens the print dialog at once; on cancel pj becomes null.
     */
    public PrintDeviceWriter(Font printFont) {

        font = printFont;
        pj = PrinterJob.getPrinterJob();
        if (pj.printDialog()) {
            PageFormat pageFormat = pj.defaultPage();
            pj.setPrintable(this, pageFormat);
        } else {
            pj = null;
        }
    }

    public void close() throws IOException {
        flush();
        System.gc();
    }

    /**
     * PrinterException is wrapped because Writer.flush may only throw IOException; lines are
     * cleared only after print returns normally.
     */
    public void flush() throws IOException {
        if (pj != null) {
            try {
                pj.print();
                lineVector.clear();
            } catch (PrinterException printerException) {
                throw new IOException("" + printerException);
            }
        }
    }

    public int print(Graphics graphics, PageFormat pPageFormat, int pageIndex) throws PrinterException {

        FontMetrics fontmetrics = graphics.getFontMetrics(font);
        double lineHeight = fontmetrics.getHeight();
        double ascent = fontmetrics.getAscent();
        double imageableX = pPageFormat.getImageableX();
        double imageableY = pPageFormat.getImageableY();
        pPageFormat.getImageableWidth();
        int _txMaxLineNum = (int) (pPageFormat.getImageableHeight() / lineHeight);
        int _currentLineNum = pageIndex * _txMaxLineNum;
        if (_currentLineNum < lineVector.size()) {
            int _count = 0;
            graphics.setFont(font);
            graphics.setColor(Color.black);
            // The first baseline lies one ascent below the top of the imageable area.
            double _currentLineY2 = (ascent + imageableY);
            do {
                String line = (String) lineVector.elementAt(_currentLineNum);
                // Empty lines draw nothing but still move down one line.
                if (line.length() > 0) {
                    graphics.drawString(line, (int) imageableX, (int) _currentLineY2);
                }
                _currentLineY2 += lineHeight;
                ++_currentLineNum;
                _count++;
            } while (_currentLineNum < lineVector.size() && (_count < _txMaxLineNum));
            return PAGE_EXISTS;
        }
        return NO_SUCH_PAGE;
    }

    /**
     * Only line feed (10) splits lines; a carriage return stays in the text. Writing "ab\ncd" into
     * an empty writer stores "ab" closed and "cd" open, and a later "e\n" turns the last line into
     * "cde" and closes it.
     */
    public void write(char[] buf, int offset, int len) throws IOException {
        int lineFeed = 10;
        int nextEOL;
        for (; len > 0; len -= nextEOL) {
            for (nextEOL = 0; nextEOL < len && buf[offset + nextEOL] != lineFeed; nextEOL++) {
                ;
            }
            // A chunk is added to the last stored line while that line has no line feed yet, so
            // text written in pieces joins into one line.
            if (lineOpen) {
                if (lineVector.size() == 0) {
                    lineVector.addElement("");
                }
                String lastLine = (String) lineVector.lastElement();
                lineVector.removeElementAt((lineVector.size() - 1));
                String extendedLine = lastLine + new String(buf, offset, nextEOL);
                lineVector.addElement(extendedLine);
            }
            else {
                lineVector.addElement(new String(buf, offset, nextEOL));
            }
            // The line stays open only when the chunk ran to the end of buf without a line feed.
            lineOpen = nextEOL == len;
            if (nextEOL < len) {
                // Steps over the line feed itself so it is not stored.
                ++nextEOL;
            }
            offset += nextEOL;
        }
    }

    /**
     * Stores a whole line as its own entry and closes it, so the next write starts a new line.
     */
    protected void writeLine(char[] anyCharStrg, int offset, int length) throws IOException {

        lineVector.addElement(new String(anyCharStrg, offset, length));
        lineOpen = false;
    }
}
