/*
 * Tests the help viewer's browsing history at two levels: the URL tracker on its own, fed URLs
 * directly, and a panel that loads temporary HTML files. The panel tests find the editor pane and
 * the back and forward actions by name. They then poll until the pane shows the expected file and
 * text before checking which actions are enabled. The helpers for writing files, finding
 * components and waiting for pages come from the help window test class.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Browser-like history of the help window: URLTracker and HtmlPanel's back/forward actions. */
public class HelpHistoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void trackerStepsToNeighboursAndDropsForwardHistoryOnANewPage() throws Exception {
	URL a = new URL("file:/a"), b = new URL("file:/b"), c = new URL("file:/c"), x = new URL("file:/x");
	// Capacity 2, yet three entries survive once a fourth page arrives, so the tracker keeps
	// capacity plus one.
	URLTracker t = new URLTracker(2);
	assertFalse(t.canGoBackward());
	t.setURL(a); t.setURL(b); t.setURL(c);
	assertEquals(c, t.getCurrentURL());
	t.setURL(b);		// the previous page: a step back
	assertEquals(b, t.getCurrentURL());
	assertTrue(t.canGoForward());
	t.setURL(c);		// the next page: a step forward
	assertEquals(c, t.getCurrentURL());
	assertFalse(t.canGoForward());
	// Stepping back to b leaves c ahead of the current page, so the next call really adds a new
	// page rather than stepping forward.
	t.setURL(b);
	t.setURL(x);		// a new page cuts off c
	assertEquals(x, t.getCurrentURL());
	assertEquals(b, t.getPreviousURL());
	assertFalse(t.canGoForward());
	t.setURL(c);		// full (capacity + 1): the oldest goes
	// Trace: a, b, c, back to b, then x cuts c off to give a, b, x; adding c makes a, b, x, c, and
	// dropping the oldest leaves b, x, c.
	assertEquals(3, t.size());
	assertEquals(b, t.elementAt(0));
    }

    /**
     * Matches on the action's NAME value and returns null when no action has it, so a wrong name
     * fails later with a NullPointerException.
     */
    private static Action action(HtmlPanel p, String name) {
	for (Action a : p.getActions())
	    if (name.equals(a.getValue(Action.NAME))) return a;
	return null;
    }

    @Test(timeout = 30000)
    public void backAndForwardActionsReloadThePages() throws Exception {
	File fa = tmp.newFile("a.html"), fb = tmp.newFile("b.html");
	HelpWindowTest.write(fa, "<HTML><BODY>Page A</BODY></HTML>");
	HelpWindowTest.write(fb, "<HTML><BODY>Page B</BODY></HTML>");
	URL a = fa.toURI().toURL(), b = fb.toURI().toURL();
	HtmlPanel[] made = new HtmlPanel[1];
	// the panel loads its first page, so it is made on the event thread
	SwingUtilities.invokeAndWait(() -> made[0] = new HtmlPanel(a));
	HtmlPanel p = made[0];
	JEditorPane pane = HelpWindowTest.find(p, JEditorPane.class);
	Action back = action(p, "url-backward"), forward = action(p, "url-forward");
	assertFalse(back.isEnabled());

	p.setPage(b);
	HelpWindowTest.waitForPage(pane, "/b.html", "Page B");
	// An empty task queued behind pending event-thread work, so the enablement updates that follow
	// the page load have run before the checks.
	SwingUtilities.invokeAndWait(() -> { });
	assertTrue(back.isEnabled());
	assertFalse(forward.isEnabled());

	// Runs the action on the event thread, as a toolbar press would.
	SwingUtilities.invokeAndWait(() -> back.actionPerformed(new ActionEvent(p, 0, "url-backward")));
	HelpWindowTest.waitForPage(pane, "/a.html", "Page A");
	assertFalse(back.isEnabled());
	assertTrue(forward.isEnabled());

	SwingUtilities.invokeAndWait(() -> forward.actionPerformed(new ActionEvent(p, 0, "url-forward")));
	HelpWindowTest.waitForPage(pane, "/b.html", "Page B");
	assertTrue(back.isEnabled());
	assertFalse(forward.isEnabled());
    }

    @Test(timeout = 30000)
    public void aPageThatCannotBeOpenedIsReportedAndNotRecorded() throws Exception {
	File fa = tmp.newFile("a.html");
	HelpWindowTest.write(fa, "<HTML><BODY>Page A</BODY></HTML>");
	final IOException[] reported = new IOException[1];
	HtmlPanel[] made = new HtmlPanel[1];
	URL a = fa.toURI().toURL();
	// Overrides reportError to capture the exception instead of showing it to the user.
	SwingUtilities.invokeAndWait(() -> made[0] = new HtmlPanel(a) {
	    protected void reportError(IOException e) { reported[0] = e; }
	});
	HtmlPanel p = made[0];
	JEditorPane pane = HelpWindowTest.find(p, JEditorPane.class);
	HelpWindowTest.waitForPage(pane, "/a.html", "Page A");

	p.setPage(new File(tmp.getRoot(), "missing.html").toURI().toURL());
	// Polls up to 100 times at 50 ms, about five seconds, for the error to be reported.
	for (int i = 0; i < 100 && reported[0] == null; i++) Thread.sleep(50);
	assertTrue(String.valueOf(reported[0]), reported[0] instanceof FileNotFoundException);
	// Page A is still shown and back stays disabled, so the URL that failed to open never entered
	// the history.
	HelpWindowTest.waitForPage(pane, "/a.html", "Page A");
	assertFalse(action(p, "url-backward").isEnabled());
    }
}
