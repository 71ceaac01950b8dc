/*
 * Reads text line by line and turns each raw line into filtered output. Lines whose first
 * significant character is the escape character are collected as command text and passed to
 * processCmdLine. In other source, identifiers are replaced through evalIdentifier and comments
 * are copied as they are. readLine drives the work: it tokenizes the line and calls readUnknown,
 * which hands off to readSource, readMacroprocessor, readComment or readEolComment; all of them
 * share one tokenizer and append to one output buffer. commentLevel carries an open block comment
 * over to later lines, and the output flag lets subclasses suppress text. read, skip and available
 * serve the filtered lines one character at a time, with a line separator added to each line.
 */
package Streams;

import Utils.Assert;
import Utils.QuotedStringTokenizer;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * WARNING: NOT FOR USE WITH MULTITHREADED APPLICATIONS
 *
 */
public abstract class PreprocMainFilter extends LineNumberReader {
    protected static final String DEF_BLOCK_COMMENT = "/**/";
    protected static final String DEF_EOL_COMMENT = "//";
    protected static final char DEF_PREPROC_ESC = '#';
    protected static final char DEF_QUOTECHAR = '"';
    /**
     * Characters accepted in identifiers besides letters and digits, in the first position as
     * well.
     */
    protected static final String DEF_EXTRACHAR = "_";
    protected static final String DEF_DELIMITERS = "+*-/%=()[]{}\"'\\.;:,#<>";

    protected String blockComment = DEF_BLOCK_COMMENT;
    /**
     * The four-character block comment string is split in two: the first half opens a comment and
     * the second closes it, while readComment uses the whole string as its delimiter set.
     */
    protected String blockCommentStart = DEF_BLOCK_COMMENT.substring(0,2);
    protected String blockCommentEnd = DEF_BLOCK_COMMENT.substring(2, 4);
    protected String eolComment = DEF_EOL_COMMENT;
    protected String extraChar = DEF_EXTRACHAR;
    /**
     * Whitespace is added to the delimiters so that blanks and tabs come apart from words and
     * readUnknown can test them one by one.
     */
    protected String delimiters = DEF_DELIMITERS + "\r\n\t ";
    /**
     * The character that readUnknown takes as the start of a directive line.
     */
    protected char preprocEsc = DEF_PREPROC_ESC;
    protected char quoteCh = DEF_QUOTECHAR;

    /**
     * If true, then output is enabled.
     */
    private boolean outputEnbl = true;

    /**
     * Added by read() after each filtered line, because readLine returns lines without their
     * terminators.
     */
    private static String lineSepar = System.getProperty("line.separator");
    
    public PreprocMainFilter(Reader reader) {
        super(reader);
    }

    public PreprocMainFilter(Reader reader, int sz) {
        super(reader, sz);
    }

    /**
     * Characters of the current filtered line plus separator, with offs as the next index; it
     * starts empty so the first read loads a line, and becomes null at end of input so every later
     * read returns -1.
     */
    private char[] cbuf = new char[0];
    private int offs = 0;
    
    /**
     * Buffer used to record text
     */
    private StringBuffer stringBuffer;

    /**
     * String cutter
     */
    private QuotedStringTokenizer tokenizer;

    /**
     * Used in cutting block comments
     */
    private int commentLevel = 0;
    /**
     * While false, readComment never counts an opening marker inside a comment, so the first
     * closing marker ends it.
     */
    protected boolean nestedComEnabled = false;

    /**
     * Counts only the characters left in the current filtered line and reads nothing ahead; it is
     * 0 at end of input.
     */
    public int available() throws IOException {
        if (cbuf == null) {
            return 0;
        }
        return cbuf.length - offs;
    }    
    
    protected void enableOutput(boolean enbl) {
        outputEnbl = enbl;
    }

    protected abstract String evalIdentifier(String ident);

    /**
     * For example "_a1" passes, while "1a" and "" fail.
     */
    protected boolean isIdentifier(String ident) {
        int len = ident.length();
        if (len == 0) {
            return false;
        }
        char ch = (ident.charAt(0));
        if (!Character.isLetter(ch) && extraChar.indexOf(ch) < 0) {
            return false;
        }
        for (int i = 1; i < len; i++) {
            ch = (ident.charAt(i));
            if (!Character.isLetter(ch) && !Character.isDigit(ch) && extraChar.indexOf(ch) < 0) {
                return false;
            }
        }
        return true;
    }

    protected boolean isOutputEnabled() {
        return outputEnbl;
    }

    /**
     * Compares with the default escape character, not with the per-instance preprocEsc.
     */
    public static boolean isPreprocEsc(char ch) {
        return ch == PreprocMainFilter.DEF_PREPROC_ESC;
    }

    protected abstract void processCmdLine(String cmdLine);

    /**
     * Tokenizes a string with the same delimiters and quote character as source lines, replaces
     * each identifier by evalIdentifier and keeps every other token as it is.
     */
    protected String processTokenSeq(String strg) {
        StringBuffer buf = new StringBuffer();
        QuotedStringTokenizer tok = new QuotedStringTokenizer(strg, delimiters, true, quoteCh);
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            if (isIdentifier(token)) {
                token = evalIdentifier(token);
            }
            buf.append(token);
        }
        return buf.toString();
    }

    /**
     * When the current line is used up, this calls the filtering readLine, not the raw one, so
     * callers see filtered text; a filtered line "ab" yields 'a', 'b' and then the separator
     * characters.
     */
    public int read() throws IOException {
        if (cbuf == null) {
            return -1;
        }
        if (offs >= cbuf.length) {
            String line = readLine();
            offs = 0;
            if (line == null) {
                cbuf = null;
                return -1;
            } else {
                cbuf = new StringBuffer(line).append(lineSepar).toString().toCharArray();
            }
        }
        return cbuf[offs++];
    }
    
   
   
    /**
     * Returns -1 only when nothing was read, a short count when input ends part way, and 0 when
     * len is 0.
     */
    public int read(char[] buf, int offset, int len) throws IOException {
        for (int i = offset; i < offset + len; i++) {
            int read = read();
            if (read == -1) {
                if (i == offset) {
                    return -1;
                }
                return i - offset;
            }
            buf[i] = (char)read;
        }
        return len;
    }
    
    /**
     * Expects commentLevel above zero; otherwise the loop does nothing. It consumes tokens until
     * the level drops to zero or the line runs out, and leaves the comment delimiters and quoting
     * set, which is why every caller restores them afterwards.
     */
    protected void readComment() {
        String delimiter;
        int startOff = 0;
        int endOff = 0;

        tokenizer.delimiterChars(blockComment);
        // -1 is passed here in place of quoteCh, so a quote character inside comment text is not
        // taken as the start of a string.
        tokenizer.quoteChar(-1);
        while (tokenizer.hasMoreTokens() && commentLevel > 0) {
            delimiter = tokenizer.nextToken();
            char delimCh = delimiter.length() == 1 ? delimiter.charAt(0) : 0;
            if (outputEnbl) {
                stringBuffer.append(delimiter);
            }
            if (nestedComEnabled && blockCommentStart.charAt(startOff) == delimCh) {
                ++startOff;
            } else {
                startOff = 0;
            }
            if (blockCommentEnd.charAt(endOff) == delimCh) {
                ++endOff;
            } else {
                // the character may begin the end marker anew, as the last star of "**/"
                endOff = blockCommentEnd.charAt(0) == delimCh ? 1 : 0;
            }
            // The end marker is tested before the start marker, so a token that completes both
            // closes the comment. Nesting deeper than one level only happens if commentLevel is
            // raised here, which the loop does only when nestedComEnabled is set.
            if (endOff == blockCommentEnd.length()) {
                startOff = endOff = 0;
                commentLevel--;
            }
            else if (startOff == blockCommentStart.length()) {
                startOff = endOff = 0;
                commentLevel++;
            }
        }
    }

    /**
     * Consumes tokens, copying them while output is enabled, up to and including a line break;
     * lines from super.readLine carry no terminators, so this normally takes the rest of the line.
     * The "\r\n" delimiters stay set for the caller to restore.
     */
    protected void readEolComment() {
        String delimiter;
        boolean eol = false;

        tokenizer.delimiterChars("\r\n");
        tokenizer.quoteChar(-1);
        while (tokenizer.hasMoreTokens() && !eol) {
            delimiter = tokenizer.nextToken();
            char delimCh = delimiter.length() == 1 ? delimiter.charAt(0) : 0;
            if (outputEnbl) {
                stringBuffer.append(delimiter);
            }
            switch (delimCh) {
            case '\r': // '\r'
                // A "\r\n" pair is taken as one break, so the '\n' is not left over for the
                // caller.
                if (tokenizer.hasMoreTokens() && tokenizer.previewToken().equals("\n")) {
                    if (outputEnbl) {
                        stringBuffer.append(tokenizer.nextToken());
                    } else {
                        tokenizer.nextToken();
                    }
                }
            // fall through
            case '\n': // '\n'
                eol = true;
            default:
                break;
            }
        }
    }

    /**
     * Set by readMacroprocessor; tells readLine that an empty result came from a directive line.
     */
    private boolean isPreprocLine;
    
    /**
     * An empty ordinary line is returned as "" while output is enabled, but empty results from
     * directive lines, or any line while output is disabled, are skipped. With output disabled
     * nothing is appended, so lines are consumed until output is enabled again or input ends and
     * null is returned.
     */
    public String readLine() throws IOException {
        do {
            String line = super.readLine();
            if (line == null) {
                return line;
            }
            tokenizer = new QuotedStringTokenizer(line, delimiters, true, quoteCh);
            stringBuffer = new StringBuffer();
            isPreprocLine = false;

            readUnknown();
        } while (stringBuffer.length() == 0 && (!outputEnbl || isPreprocLine));
        return stringBuffer.toString();
    }

    /**
     * Runs after readUnknown has consumed the escape character. It gathers the rest of the line as
     * command text, with each comment replaced by one space, and passes it to processCmdLine.
     */
    protected void readMacroprocessor() {
        String currToken;
        int blStartOff = 0;
        int eolOff = 0;

        StringBuffer cmdLine = new StringBuffer();
        isPreprocLine = true;

        tokenizer.delimiterChars(delimiters);
        tokenizer.quoteChar(quoteCh);
        while (tokenizer.hasMoreTokens()) {
            currToken = tokenizer.nextToken();
            char delimCh = currToken.length() == 1 ? currToken.charAt(0) : 0;
            if (blockCommentStart.charAt(blStartOff) == delimCh) {
                ++blStartOff;
            } else {
                blStartOff = 0;
            }
            if (eolComment.charAt(eolOff) == delimCh) {
                ++eolOff;
            } else {
                eolOff = 0;
            }
            if (blStartOff == blockCommentStart.length()) {
                blStartOff = eolOff = 0;
                commentLevel++;
                Assert.assert_(false);
                // The '/' before this token was already appended by the last branch, so cutting
                // two characters removes the whole marker and a space stands in for the comment.
                cmdLine.append(currToken);
                cmdLine.setLength(cmdLine.length() - blockCommentStart.length());
                cmdLine.append(" ");
                int outLen = stringBuffer.length();
                if (outputEnbl) {
                    stringBuffer.append(blockCommentStart);
                }
                readComment();
                // A comment closed on this line leaves no trace in the output; one still open
                // keeps its opening marker and text, matching the comment text readComment emits
                // on the following lines.
                if (commentLevel == 0) {
                    stringBuffer.setLength(outLen);
                }

                tokenizer.delimiterChars(delimiters);
                tokenizer.quoteChar(quoteCh);
                continue;
            }
            else if (eolOff == eolComment.length()) {
                blStartOff = eolOff = 0;
                cmdLine.append(currToken);
                // For "define X //c" the command text is "define X //" here, "define X " after the
                // cut and "define X  " after the space.
                cmdLine.setLength(cmdLine.length() - eolComment.length());
                cmdLine.append(" ");
                int outLen = stringBuffer.length();
                readEolComment();
                // End-of-line comment text on a directive line never reaches the output.
                stringBuffer.setLength(outLen);
                tokenizer.delimiterChars(delimiters);
                tokenizer.quoteChar(quoteCh);
                continue;
            }
            else {
                cmdLine.append(currToken);
                continue;
            }
        }
        processCmdLine(cmdLine.toString());
    }

    /**
     * Once readUnknown meets the first source token, this runs to the end of the line. Comment
     * text is copied without evaluation; the first '/' of a marker has already gone out as a plain
     * token, so appending the second keeps the marker whole.
     */
    protected void readSource() {
        int blStartOff = 0;
        int eolOff = 0;

        tokenizer.delimiterChars(delimiters);
        tokenizer.quoteChar(quoteCh);
        while (tokenizer.hasMoreTokens()) {
            String currToken = tokenizer.nextToken();
            char delimCh = currToken.length() == 1 ? currToken.charAt(0) : 0;
            if (blockCommentStart.charAt(blStartOff) == delimCh) {
                ++blStartOff;
            } else {
                blStartOff = 0;
            }
            if (eolComment.charAt(eolOff) == delimCh) {
                ++eolOff;
            } else {
                eolOff = 0;
            }
            // The block test comes first: a '/' sets both counters to 1, then '*' completes the
            // block marker and resets eolOff, while a second '/' resets blStartOff and completes
            // the end-of-line marker.
            if (blStartOff == blockCommentStart.length()) {
                blStartOff = eolOff = 0;
                commentLevel++;
                Assert.assert_(false);
                if (outputEnbl) {
                    stringBuffer.append(currToken);
                }
                readComment();

                tokenizer.delimiterChars(delimiters);
                tokenizer.quoteChar(quoteCh);
                continue;
            }
            else if (eolOff == eolComment.length()) {
                blStartOff = eolOff = 0;
                if (outputEnbl) {
                    stringBuffer.append(currToken);
                }
                readEolComment();

                tokenizer.delimiterChars(delimiters);
                tokenizer.quoteChar(quoteCh);
                continue;
            }
            else {
                if (isIdentifier(currToken)) {
                    currToken = evalIdentifier(currToken);
                }
                if (outputEnbl) {
                        stringBuffer.append(currToken);
                }
            }
        }
    }
    
    /**
     * Continues an open comment, copies leading whitespace, then hands off by the first
     * significant token. Tokens are previewed, not taken, so the chosen method sees that token.
     * readSource and readMacroprocessor consume the whole remaining line, so an escape character
     * starts a directive only when no source token comes before it.
     */
    protected void readUnknown() {
        int outLen;
        char ch;
        int blStartOff = 0;
        int eolOff = 0;
        
        if (!tokenizer.hasMoreTokens()) {
            return;
        }
        if (commentLevel > 0) {
            readComment();
        }
        
        tokenizer.delimiterChars(delimiters);
        tokenizer.quoteChar(quoteCh);
        if (!tokenizer.hasMoreTokens()) {
            return;
        }
        // Marks the output before leading whitespace, so a directive can drop all of it.
        outLen = stringBuffer.length();
        String currToken = tokenizer.previewToken();
        
        
        String nextToken;
        for (ch = currToken.length() == 1 ? currToken.charAt(0) : 0;
            tokenizer.hasMoreTokens() && Character.isWhitespace(ch);
            ch = nextToken.length() == 1 ? nextToken.charAt(0) : 0) {
            if (outputEnbl) {
                stringBuffer.append(tokenizer.nextToken());
            } else {
                tokenizer.nextToken();
            }
            nextToken = tokenizer.previewToken();
        }
            
        while (tokenizer.hasMoreTokens()) {
            currToken = tokenizer.previewToken(); 
            ch = (currToken.length() == 1 ? currToken.charAt(0) : 0);

            if (blockCommentStart.charAt(blStartOff) == ch) {
                ++blStartOff;
            } else {
                blStartOff = 0;
            }
            if (eolComment.charAt(eolOff) == ch) {
                ++eolOff;
            } else {
                eolOff = 0;
            }
            if (blStartOff == blockCommentStart.length()) {
                blStartOff = eolOff = 0;
                commentLevel++;
                Assert.assert_(false);
                if (outputEnbl) {
                    stringBuffer.append(tokenizer.nextToken());
                } else {
                    tokenizer.nextToken();
                }
                readComment();

                tokenizer.delimiterChars(delimiters);
                tokenizer.quoteChar(quoteCh);
                continue;
            }
            else if (eolOff == eolComment.length()) {
                //  eolComment
                blStartOff = eolOff = 0;
                if (outputEnbl) {
                    stringBuffer.append(tokenizer.nextToken());
                } else {
                    tokenizer.nextToken();
                }
                readEolComment();

                Assert.assert_(false);
                continue;
            }
            else if (ch == preprocEsc) {
                // preproc 
                tokenizer.nextToken();
                // Drops leading whitespace and any comment text added since outLen, so a directive
                // line puts nothing of its own into the output.
                stringBuffer.setLength(outLen);
                readMacroprocessor();
                Assert.assert_(false);
                continue;
            }
            else if (!Character.isWhitespace(ch) && blStartOff == 0 && eolOff == 0) {
                // source code
                readSource();
                Assert.assert_(false);
                continue;
            }
            else {
                if (outputEnbl) {
                    stringBuffer.append(tokenizer.nextToken());
                } else {
                    tokenizer.nextToken();
                }
                continue;
            }
        }
    }

    /**
     * Returns how many characters were consumed, fewer than n when input ends.
     */
    public long skip(long n) throws IOException {
        for (int i = 1; i <= n; i++) {
            int c = read();
            if (c == -1) {
                return i - 1;
            }
        }
        return n;
    }
}
