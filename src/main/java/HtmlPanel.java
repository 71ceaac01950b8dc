import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

/**
 * Displays an HTML document; it uses an HTML <code>{@link javax.swing.JEditorPane}</code> to do this.
 * <p>
 * The <code>HtmlPanel</code> doesn't have any toolbar
 * or menu bar, but provides {@link #getActions} method which allows clients to create them.
 */

public class HtmlPanel extends JPanel implements HyperlinkListener {

    //
    // Actions defined by the HTML viewer
    //
    public static final String URL_BACKWARD_ACTION = "url-backward";
    public static final String URL_FORWARD_ACTION = "url-forward";
    public static final String SCROLL_HOME_ACTION = "scroll-home";
    public static final String DEF_PAGE_ACTION = "def-page";

    /**
     * Default number of bookmark slots; the one- and two-argument constructors pass this on.
     */
    public static final int DEF_URL_LIST_SIZE = 5;

    private JEditorPane html;
    private JScrollPane scroller;
    private URLTracker tracker;
    private URL curPage;
    private URL[] defaultURLs;
    private URLBackwardAction urlBackwardAction = new URLBackwardAction(this);
    private URLForwardAction urlForwardAction = new URLForwardAction(this);
    private Action[] defaultActions = {
        urlBackwardAction, urlForwardAction,
        new ScrollHomeAction(this)
    };

    private Action[] defPageActions;

    /**
     * Holds a failed initial load until the deferred report runs; it is cleared once reported.
     */
    IOException pendingError;



    /**
     * Creates an HTML viewer to display the document at the specified URL.
     *
     * @param      startingURL  Address of initial document to display.
     */
    public HtmlPanel(URL startingURL) {
        // Ten is the default history size.
        this(startingURL, URLTracker.DEF_CAPACITY);
    }



    /**
     * Creates an HTML viewer to display the document at the specified URL.
     *
     * @param      startingURL  Address of initial document to display.
     * @param      historySize  History list size.
     */
    public HtmlPanel(URL startingURL, int historySize) {
        this(startingURL, historySize, DEF_URL_LIST_SIZE);
    }



    /**
     * Creates an HTML viewer to display the document at the specified URL.
     *
     * @param      startingURL     Address of initial document to display.
     * @param      historySize     History list size.
     * @param      defaultURLCount Number of bookmarks.
     */
    public HtmlPanel(URL startingURL, int historySize, int defaultURLCount) {
        tracker = new URLTracker(historySize);
        urlBackwardAction.setEnabled(tracker.canGoBackward());
        urlForwardAction.setEnabled(tracker.canGoForward());

        setLayout(new BorderLayout());

        try {
            html = new JEditorPane(startingURL);
            // Recorded only when the load succeeds, so a failed start leaves the history empty.
            tracker.setURL(startingURL);
        }

        catch(IOException e) {
            // Instantiate blank JEditorPane to set up stuff.
            html = new JEditorPane();
            pendingError = e;

            // Report the error later, from the event dispatch thread.
            javax.swing.SwingUtilities.invokeLater(new java.lang.Thread() {
                public void run() {
                    reportError(pendingError);
                    pendingError = null;
                }
            });
        }

        // Set even when loading failed.
        curPage = startingURL;
        html.setEditable(false);
        html.setBackground(SystemColor.info);
        html.setForeground(SystemColor.infoText);
        html.addHyperlinkListener(this);

        scroller = new JScrollPane();
        JViewport vp = scroller.getViewport();
        vp.add(html);
        vp.setBackingStoreEnabled(true);
        add(scroller, BorderLayout.CENTER);

        // Every slot starts empty; a DefPageAction on an empty slot does nothing until
        // setDefaultPage fills it.
        defaultURLs = new URL[defaultURLCount];
        defPageActions = new Action[defaultURLCount];

        for (int i = 0; i < defaultURLCount; i++) {
            defaultURLs[i] = null;
            defPageActions[i] = new DefPageAction(this, i);
        }
    }


    /**
     * Retrieves the actions supported by this package for use in menus and toolbars.
     *
     * @return     The actions supported by this package.
     */
    public Action[] getActions() {
        // The editor pane's own actions come first, then the history and scroll actions, then one
        // action per bookmark.
        return TextAction.augmentList(html.getActions(),
                TextAction.augmentList(defaultActions, defPageActions));
    }


    /**
     * Loads a specified hyperlink.
     *
     * @param      ev  Link to be followed.
     */
    public void hyperlinkUpdate(HyperlinkEvent ev) {
        if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            linkActivated(ev.getURL());
        }
    }


    /**
     * This method is called by the <code>{@link #hyperlinkUpdate(HyperlinkEvent)}</code> method.
     * It displays the page pointed to by the specified URL in the HTML
     * pane.  Derived classes can override this.
     *
     * @param      url  Link to be followed.
     */
    protected void linkActivated(URL url) {
        final Cursor c = html.getCursor();
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        html.setCursor(waitCursor);

        SwingUtilities.invokeLater(new PageLoader(url, c));
    }


    /**
     * This method is called to report errors.  The default implementation prints a stack trace.
     *
     * @param       e   Exception to be reported.
     */
    protected void reportError(IOException e) {
        e.printStackTrace();
    }


    /**
     * Sets a default page.
     *
     * @param  url     URL of page.
     * @param  number  Default page number.
     */
    public void setDefaultPage(URL url, int number) {
        // number must be between 0 and defaultURLCount - 1, or an ArrayIndexOutOfBoundsException
        // is thrown.
        defaultURLs[number] = url;
    }


    /**
     * Set the current page. If the URL is the page already shown, then the method simply
     * returns.  Otherwise, it displays the page pointed to by the specified
     * URL.
     *
     * @param    url  The new URL.
     */
    public void setPage(URL url) {
        // A null url throws NullPointerException here.
        if (url.equals(html.getPage())) return;

        Cursor c = html.getCursor();
        Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        html.setCursor(waitCursor);

        // The wait cursor is shown now and the page loads on a later event so the cursor can
        // appear first; the saved cursor is restored after the load.
        SwingUtilities.invokeLater(new PageLoader(url, c));
    }


    /**
     * Loads a specified URL.  If the URL is <code>null</code>, this simply
     * resets the cursor and returns.
     */
    class PageLoader implements Runnable {

        PageLoader(URL url, Cursor cursor) {
            this.url = url;
            this.cursor = cursor;
        }

        /**
         * Runs twice: first with a URL to load the page, then, after clearing url and queueing
         * itself again, with null to restore the cursor once the load has been painted.
         */
        public void run() {
            if (url == null) {
                // restore the original cursor
                Component comp = html.getParent();
                html.setCursor(cursor);

                // Remove this hack when
                // automatic validation is activated.
                comp.repaint();
            }

            else {
                // The current document is kept so the old page can be put back if loading fails.
                Document doc = html.getDocument();

                try {
                    URL ourl = url;
                    // JEditorPane loads an HTML page after the first one in a thread of its own
                    // and drops its IOException, so the page is opened here first.
                    url.openStream().close();
                    html.setPage(url);
                    // History and the back and forward buttons change only after a successful
                    // load.
                    tracker.setURL(ourl);
                    urlBackwardAction.setEnabled(tracker.canGoBackward());
                    urlForwardAction.setEnabled(tracker.canGoForward());
                }

                catch(IOException e) {
                    html.setDocument(doc);
                    getToolkit().beep();
                    reportError(e);
                }

                finally {
                    // Runs on success and failure alike, so the cursor is always restored.
                    url = null;
                    SwingUtilities.invokeLater(this);
                }
            }
        }

        private URL url;
        private Cursor cursor;
    }



    /**
     * Action that loads the <em>previous</em> URL in the history list.
     */
    static class URLBackwardAction extends AbstractAction {
        private final HtmlPanel panel;


        /**
         * Constructs a <code>URLBackwardAction</code>.
         *
         * @param      htmlPanel  HTML panel being operated on.
         */
        URLBackwardAction(HtmlPanel htmlPanel) {
            super(URL_BACKWARD_ACTION);
            panel = htmlPanel;
        }


        /**
         * Loads previous URL in history list.
         *
         * @param      ev  Action event.
         */
        public void actionPerformed(ActionEvent ev) {
            Cursor c = panel.html.getCursor();
            Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

            // The wait cursor is set only after this check, so a refused request leaves the cursor
            // unchanged.
            if (! panel.tracker.canGoBackward()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            panel.html.setCursor(waitCursor);
            // This moves the tracker's position before the page loads; a failed load does not move
            // it back.
            URL ourl = panel.tracker.getPreviousURL();

            SwingUtilities.invokeLater(panel.new PageLoader(ourl, c));
        }
    }



    /**
     * Action that loads the <em>next</em> document in the history list.
     */
    static class URLForwardAction extends AbstractAction {
        private final HtmlPanel panel;


        /**
         * Constructs a <code>URLForwardAction</code>.
         *
         * @param      htmlPanel  HTML panel being operated on.
         */
        URLForwardAction(HtmlPanel htmlPanel) {
            super(URL_FORWARD_ACTION);
            panel = htmlPanel;
        }


        /**
         * Loads next URL in history list.
         *
         * @param      ev  Action event.
         */
        public void actionPerformed(ActionEvent ev) {
            Cursor c = panel.html.getCursor();
            Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

            if (! panel.tracker.canGoForward()) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }

            panel.html.setCursor(waitCursor);
            // The position moves before loading, as in URLBackwardAction.
            URL ourl = panel.tracker.getNextURL();

            SwingUtilities.invokeLater(panel.new PageLoader(ourl, c));
        }
    }



    /**
     * Action to scroll the document back to its top-left position.
     */
    static class ScrollHomeAction extends AbstractAction {
        private final HtmlPanel panel;


        /**
         * Constructs a <code>ScrollHomeAction</code>.
         *
         * @param      htmlPanel  HTML panel being operated on.
         */
        ScrollHomeAction(HtmlPanel htmlPanel) {
            super(SCROLL_HOME_ACTION);
            panel = htmlPanel;
        }


        /**
         * Scrolls document back to its top-left position.
         *
         * @param      ev  Activation event.
         */
        public void actionPerformed(ActionEvent ev) {
            JScrollBar vert = panel.scroller.getVerticalScrollBar();
            JScrollBar horiz = panel.scroller.getHorizontalScrollBar();

            if (vert != null) vert.setValue(vert.getMinimum());
            if (horiz != null) horiz.setValue(horiz.getMinimum());
        }
    }



    /**
     * Action to load the <em>n</em>th default page.
     */
    static class DefPageAction extends AbstractAction {
        private final HtmlPanel panel;
        protected int index;


        /**
         * Constructs a <code>DefPageAction</code> from the panel and the page index.
         *
         * @param      htmlPanel HTML panel being operated on.
         * @param      i         New page index.
         */
        DefPageAction(HtmlPanel htmlPanel, int i) {
            // Slot numbers in the names start at 1, so index 0 becomes "def-page1".
            super(DEF_PAGE_ACTION + (i + 1));
            panel = htmlPanel;
            index = i;
        }


        /**
         * Loads page.
         */
        public void actionPerformed(ActionEvent ev) {
            if (panel.defaultURLs[index] != null) {
                panel.setPage(panel.defaultURLs[index]);
            }
        }
    }

}
