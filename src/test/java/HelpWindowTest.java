import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import Utils.BundleProperties;

/**
 * The help window as the IDE uses it: pages by topic, keyword search in an API index of javadoc's
 * split form, the settings dialog and the external viewer; then the rules these rest on.
 */
public class HelpWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** API reference root of the test: the index-files folder of a small javadoc tree. */
    File refRoot;
    /**
     * The desktop bundle _Main with this test's help and API paths, built afresh in setUp.
     */
    BundleProperties res;

    /**
     * An index for 'L' in javadoc's form; the L entries have no DD, so each DT follows a hit.
     * The List entry has the form of JDK 17's javadoc (class and title after href).
     */
    static final String INDEX_L =
	"<HTML><HEAD><TITLE>L-Index</TITLE></HEAD><BODY>\n<H2><B>L</B></H2>\n<DL>\n"
	+ "<DT><A HREF=\"../java/awt/Label.html\"><B>Label</B></A> - class java.awt.Label.\n"
	+ "<DT><A HREF=\"../java/awt/Label.html#Label()\"><B>Label()</B></A> - Constructor for class java.awt.<A HREF=\"../java/awt/Label.html\">Label</A>\n"
	+ "<DD>Constructs an empty label.\n"
	+ "<DT><A HREF=\"../java/awt/LayoutManager.html\"><B>LayoutManager</B></A> - interface java.awt.LayoutManager.\n"
	+ "<dt><a href=\"../java/util/List.html\" class=\"type-name-link\" title=\"interface in java.util\">List</a> - interface java.util.List.</dt>\n"
	+ "<DT><A HREF=\"../java/lang/Long.html\"><B>Long</B></A> - class java.lang.Long.\n"
	+ "</DL>\n</BODY></HTML>\n";

    @Before
    public void setUp() throws IOException {
	// Clears windows and the help window instance that an earlier test may have left.
	tearDown();
	File api = tmp.newFolder("api");
	refRoot = new File(api, "index-files");
	refRoot.mkdir();
	// L is the 12th letter, so the pattern index-#.html names this file for any keyword starting
	// with L.
	write(new File(refRoot, "index-12.html"), INDEX_L);
	new File(api, "java/util").mkdirs();
	write(new File(api, "java/util/List.html"), "<HTML><BODY><H1>Interface List</H1></BODY></HTML>");

	// The desktop bundle as shipped, with the paths of this test.
	res = new BundleProperties(ResourceBundle.getBundle("_Main"));
	URL index = getClass().getResource("/help/index.html");
	// Cut after the last slash: ".../help/index.html" becomes ".../help/".
	res.setProperty("help.helpPath", index.toString().substring(0, index.toString().lastIndexOf('/') + 1));
	res.setProperty("help.apiRefPath", refRoot.getPath());
	res.setProperty("help.apiRefAbsolute", "true");
    }

    @After
    public void tearDown() {
	for (Window w : Window.getWindows()) w.dispose();
	AbstractHelpWindow.quit();
    }

    // ---- helpers shared by the help tests

    static void write(File f, String text) throws IOException {
	FileWriter w = new FileWriter(f);
	w.write(text);
	w.close();
    }

    /** Waits until a showing window of the given class appears and returns it. */
    static <T extends Window> T waitForWindow(Class<T> type) throws InterruptedException {
	// Polls 200 × 50 ms, about 10 s, then fails.
	for (int i = 0; i < 200; i++) {
	    for (Window w : Window.getWindows())
		if (type.isInstance(w) && w.isShowing()) return type.cast(w);
	    Thread.sleep(50);
	}
	throw new AssertionError("no " + type.getName() + " showing");
    }

    /** Depth-first search for the first component of the given class. */
    static <T> T find(Container c, Class<T> type) {
	for (Component comp : c.getComponents()) {
	    // A component is checked before its children, so the outermost match wins.
	    if (type.isInstance(comp)) return type.cast(comp);
	    if (comp instanceof Container) {
		T t = find((Container) comp, type);
		if (t != null) return t;
	    }
	}
	return null;
    }

    /** Presses the AWT button with the label, as a click would. */
    static void press(Container c, String label) {
	for (Component comp : c.getComponents()) {
	    if (comp instanceof Button && label.equals(((Button) comp).getLabel())) {
		comp.dispatchEvent(new ActionEvent(comp, ActionEvent.ACTION_PERFORMED, ((Button) comp).getActionCommand()));
		return;
	    }
	    if (comp instanceof Container) press((Container) comp, label);
	}
    }

    static JFrame helpFrame() throws InterruptedException {
	return waitForWindow(JFrame.class);
    }

    /** Waits until the pane shows the named file with the text. */
    static void waitForPage(JEditorPane pane, String name, String text) throws Exception {
	final String[] shown = new String[1];
	for (int i = 0; i < 200; i++) {
	    // The page and its text are read on the event thread, since the pane may still be loading.
	    SwingUtilities.invokeAndWait(() -> {
		URL page = pane.getPage();
		try {
		    shown[0] = page + " " + pane.getText();
		} catch (RuntimeException e) {	// the document is still being loaded
		    shown[0] = "";
		}
	    });
	    // The part before the first space (the URL) must end with the name; the text may appear
	    // anywhere.
	    if (shown[0].startsWith("file:") && shown[0].split(" ")[0].endsWith(name) && shown[0].contains(text)) return;
	    Thread.sleep(50);
	}
	throw new AssertionError("page " + name + " with \"" + text + "\" not shown, but " + shown[0]);
    }

    /** Waits until the help window shows the named file with the text. */
    static void waitForPage(String name, String text) throws Exception {
	waitForPage(find(helpFrame(), JEditorPane.class), name, text);
    }

    /** The Swing button with the text. */
    static JButton button(Container c, String text) {
	for (Component comp : c.getComponents()) {
	    if (comp instanceof JButton && text.equals(((JButton) comp).getText())) return (JButton) comp;
	    if (comp instanceof Container) {
		JButton b = button((Container) comp, text);
		if (b != null) return b;
	    }
	}
	return null;
    }

    /** Waits for the end of a keyword search with hits and returns the list shown. */
    static JList waitForHits() throws Exception {
	JFrame frame = helpFrame();
	JList list = find(frame, JList.class);
	JButton ok = button(frame, "OK");
	// OK is enabled only once a search ends with hits; waits up to 10 s.
	for (int i = 0; i < 200 && !ok.isEnabled(); i++) Thread.sleep(50);
	assertTrue("search did not end with hits", ok.isEnabled());
	return list;
    }

    static String[] items(JList list) {
	ListModel m = list.getModel();
	String[] s = new String[m.getSize()];
	for (int i = 0; i < s.length; i++) s[i] = (String) m.getElementAt(i);
	return s;
    }

    /** Closes the message box that is showing and returns its message. */
    static String closeMessage() throws Exception {
	JDialog d = waitForWindow(JDialog.class);
	JOptionPane p = find(d, JOptionPane.class);
	String msg = String.valueOf(p.getMessage());
	// Hiding the modal dialog lets the call that showed it return.
	SwingUtilities.invokeAndWait(() -> d.setVisible(false));
	return msg;
    }

    /** Runs the settings dialog on its own thread and returns it once it shows. */
    static DefaultHelpWindow.SettingsDlg openSettings(AbstractHelpWindow hw, Thread[] t) throws Exception {
	// A throwaway parent for the dialog; tearDown disposes it with the other windows.
	Frame parent = new Frame();
	// settings() runs on its own thread so the test can work the dialog meanwhile; t[0] lets the
	// caller join it.
	t[0] = new Thread(() -> hw.settings(parent));
	t[0].start();
	return waitForWindow(DefaultHelpWindow.SettingsDlg.class);
    }

    // ---- the job

    @Test(timeout = 60000)
    public void pagesByTopicAndKeywordSearch() throws Exception {
	// helpWindowClass in the shipped bundle must select DefaultHelpWindow.
	AbstractHelpWindow hw = AbstractHelpWindow.getInstance(res.getProperty("helpWindowClass"), res);
	assertTrue(hw instanceof DefaultHelpWindow);

	SwingUtilities.invokeAndWait(hw::showIndex);
	waitForPage("/help/index.html", "Help Index");
	assertEquals("Help", helpFrame().getTitle());
	SwingUtilities.invokeAndWait(hw::showHelpOnHelp);
	waitForPage("/help/helponhelp.html", "Help on Help");
	SwingUtilities.invokeAndWait(() -> hw.showContext("menu-editor"));
	waitForPage("/help/menueditor.html", "Menu Editor");

	// Several hits; OK opens the selected one.
	SwingUtilities.invokeAndWait(() -> hw.showHelpOnKeyword("L"));
	JList list = waitForHits();
	assertArrayEquals(new String[] { "Label - class java.awt.Label.",
	    "Label() - Constructor for class java.awt.Label", "LayoutManager - interface java.awt.LayoutManager.",
	    "List - interface java.util.List.", "Long - class java.lang.Long." }, items(list));
	SwingUtilities.invokeAndWait(() -> {
	    // Index 3 is the List entry, whose page exists under api/java/util.
	    list.setSelectedIndex(3);
	    // helpFrame0 is used here because this runs on the event thread, and it does not
	    // sleep-poll the way helpFrame does.
	    button(helpFrame0(), "OK").doClick();
	});
	waitForPage("/java/util/List.html", "Interface List");

	// No hit: a message names the keyword.
	SwingUtilities.invokeLater(() -> hw.showHelpOnKeyword("Lx"));
	assertEquals("No index entry starts with \"Lx\".", closeMessage());
	// No index file for the initial.
	SwingUtilities.invokeLater(() -> hw.showHelpOnKeyword("Zebra"));
	// Z is the 26th letter and no index-26.html exists.
	assertTrue(closeMessage().startsWith("\"" + new File(refRoot, "index-26.html") + "\" cannot be read"));
	// nor for an empty keyword
	SwingUtilities.invokeLater(() -> hw.showHelpOnKeyword(""));
	// An empty keyword has no initial, so there is no index file name to read.
	assertTrue(closeMessage().endsWith("cannot be read: no API index for this keyword."));
    }

    static JFrame helpFrame0() {
	// Returns at once, with null when no help frame is showing.
	for (Window w : Window.getWindows()) if (w instanceof JFrame && w.isShowing()) return (JFrame) w;
	return null;
    }

    @Test(timeout = 60000)
    public void settingsDialogSwitchesToTheExternalBrowser() throws Exception {
	File browser = new File(tmp.getRoot(), "browser.sh");
	Files.copy(new File("stubs/browser.sh").toPath(), browser.toPath());
	browser.setExecutable(true);
	File log = new File(tmp.getRoot(), "browser.log");
	AbstractHelpWindow hw = AbstractHelpWindow.getInstance("DefaultHelpWindow", res);

	Thread[] t = new Thread[1];
	DefaultHelpWindow.SettingsDlg dlg = openSettings(hw, t);
	// Index 0 is the built-in viewer; External is index 1 and is stored as exec.viewer "1".
	assertEquals(0, dlg.choice.getSelectedIndex());
	dlg.choice.select("External");
	dlg.brPath.setText(browser.getPath());
	dlg.brParam.setText("-new");
	press(dlg, "OK");
	t[0].join(10000);
	assertEquals("1", res.getProperty("exec.viewer"));

	hw.showIndex();
	for (int i = 0; i < 100 && !log.exists(); i++) Thread.sleep(50);
	// The log exists before the stub has finished writing it, so wait a little more.
	Thread.sleep(200);
	List<String> lines = Files.readAllLines(log.toPath());
	assertEquals(1, lines.size());
	// The stub gets the parameters first, then the full URL of the index page.
	assertTrue(lines.get(0), lines.get(0).endsWith(" -new " + res.getProperty("help.helpPath") + "index.html"));
	// With the external viewer no help frame is opened.
	assertNull(helpFrame0());
    }

    // ---- the rules

    @Test
    public void contextMapReadsNumberedEntriesUpToTheFirstGap() {
	BundleProperties p = new BundleProperties();
	// Entries read "topic file"; a one-word entry (2) is skipped, extra words (3) are ignored, a
	// later entry wins over an earlier one (4 over 1), and the missing 5 ends the scan, so 6 is
	// never read.
	p.setProperty("help.contextMap1", "index index.html");
	p.setProperty("help.contextMap2", "broken");
	p.setProperty("help.contextMap3", "api ref:java/util/List.html extra words");
	p.setProperty("help.contextMap4", "index start.html");
	p.setProperty("help.contextMap6", "hidden hidden.html");
	DefaultHelpWindow hw = new DefaultHelpWindow(p);
	assertEquals("start.html", hw.getContext("index"));
	assertEquals("ref:java/util/List.html", hw.getContext("api"));
	assertNull(hw.getContext("broken"));
	assertNull(hw.getContext("hidden"));
	// The shipped topics.
	DefaultHelpWindow shipped = new DefaultHelpWindow(res);
	for (String topic : new String[] { "index", "help-on-help", "menu-editor", "project-window", "editor" })
	    assertNotNull(topic, getClass().getResource("/help/" + shipped.getContext(topic)));
	// "ref:" contexts lie under the API reference root, others under the help path.
	assertEquals(new File(refRoot, "x.html").toURI().toString(), shipped.completeURL("ref:x.html").toString());
	assertEquals(res.getProperty("help.helpPath") + "a.html", shipped.completeURL("a.html").toString());
    }

    @Test
    public void indexFileNameTakesTheKeywordsInitialAndItsNumber() {
	DefaultHelpWindow hw = new DefaultHelpWindow(res);
	// '#' becomes the initial's place in the alphabet ('_' counts as 27), '?' the lower-case
	// initial, wherever they appear: "Zip" with "x?#" gives "xz26".
	String[][] cases = {
	    { "index-#.html", "List", "index-12.html" },
	    { "index-#.html", "_Foo", "index-27.html" },
	    { "index-?.html", "List", "index-l.html" },
	    { "#/x#", "a", "1/x1" },
	    { "x?#", "Zip", "xz26" } };
	for (String[] c : cases) {
	    res.setProperty("help.helpIndexFile", c[0]);
	    assertEquals(c[0], new File(refRoot, c[2]), hw.getIndexFile(c[1], "help.helpIndexFile"));
	}
	// No initial, or no pattern under the key, gives null.
	assertNull(hw.getIndexFile("", "help.helpIndexFile"));
	assertNull(hw.getIndexFile("List", "no.such.key"));
    }

    @Test(timeout = 60000)
    public void fastIndexIsWrittenThenUsedWhileNewer() throws Exception {
	File html = new File(refRoot, "index-12.html");
	File fast = new File(refRoot, "index-12.html.whi");
	// The HTML index is made a minute old so the fast index written next is newer.
	html.setLastModified(System.currentTimeMillis() - 60000);
	AbstractHelpWindow hw = AbstractHelpWindow.getInstance("DefaultHelpWindow", res);

	SwingUtilities.invokeAndWait(() -> hw.showHelpOnKeyword("Lab"));
	assertEquals(2, items(waitForHits()).length);
	// The fast index is written after the hits show, so wait until it has content.
	for (int i = 0; i < 100 && fast.length() == 0; i++) Thread.sleep(50);
	List<String> lines = Files.readAllLines(fast.toPath());
	// Every entry, the ones right after a hit included.
	assertEquals(5, lines.size());
	// A fast index line holds name, description and href separated by '>'; a hit shows name and
	// description joined.
	assertEquals("Label> - class java.awt.Label.>../java/awt/Label.html", lines.get(0));
	assertEquals("Label()> - Constructor for class java.awt.Label>../java/awt/Label.html#Label()", lines.get(1));

	// A newer fast index is read instead of the HTML index.
	Files.write(fast.toPath(), List.of("Lab> - only in the fast index>../lab.html"));
	SwingUtilities.invokeAndWait(() -> hw.showHelpOnKeyword("Lab"));
	assertArrayEquals(new String[] { "Lab - only in the fast index" }, items(waitForHits()));

	// An HTML index newer than the fast index is read again and the fast index rewritten.
	html.setLastModified(fast.lastModified() + 60000);
	SwingUtilities.invokeAndWait(() -> hw.showHelpOnKeyword("Lo"));
	assertArrayEquals(new String[] { "Long - class java.lang.Long." }, items(waitForHits()));
	for (int i = 0; i < 100 && Files.readAllLines(fast.toPath()).size() < 5; i++) Thread.sleep(50);
	assertEquals(5, Files.readAllLines(fast.toPath()).size());

	// A search started while one is under way gives that one up, and the fast index it had begun.
	html.setLastModified(System.currentTimeMillis() - 60000);
	// Make the fast index older again so the searches below read the HTML.
	fast.setLastModified(html.lastModified() - 60000);
	// Both searches start in one event task, so the second begins while the first is under way.
	SwingUtilities.invokeAndWait(() -> { hw.showHelpOnKeyword("L"); hw.showHelpOnKeyword("Lo"); });
	assertArrayEquals(new String[] { "Long - class java.lang.Long." }, items(waitForHits()));
	for (int i = 0; i < 100 && Files.readAllLines(fast.toPath()).size() < 5; i++) Thread.sleep(50);
	assertEquals(5, Files.readAllLines(fast.toPath()).size());
    }

    @Test(timeout = 60000)
    public void searchAsksEveryMaxHitsWhetherToGoOn() throws Exception {
	new File(refRoot, "index-12.html").setLastModified(System.currentTimeMillis() - 60000);
	// This fast index is newer than the HTML one, so its three entries are read; "La>1>a" shows as
	// "La1".
	Files.write(new File(refRoot, "index-12.html.whi").toPath(), List.of("La>1>a", "Lb>2>b", "Lc>3>c"));
	// With 2, the search stops to ask after the second hit.
	res.setProperty("help.maxHits", "2");
	AbstractHelpWindow hw = AbstractHelpWindow.getInstance("DefaultHelpWindow", res);

	// invokeLater, since the question dialog is modal.
	SwingUtilities.invokeLater(() -> hw.showHelpOnKeyword("L"));
	JDialog ask = waitForWindow(JDialog.class);
	JOptionPane question = find(ask, JOptionPane.class);
	assertEquals("2 entries found so far. Search on?", question.getMessage());
	// Answers No as a click on No would.
	SwingUtilities.invokeAndWait(() -> question.setValue(JOptionPane.NO_OPTION));
	assertArrayEquals(new String[] { "La1", "Lb2" }, items(waitForHits()));
    }

    @Test(timeout = 60000)
    public void settingsAreStoredOnOkOnly() throws Exception {
	// With these names the fast index has ".idx" beyond the index name, a suffix that must survive
	// a rename.
	res.setProperty("help.helpIndexFile", "index-#.html");
	res.setProperty("help.fastIndexFile", "index-#.html.idx");
	AbstractHelpWindow hw = AbstractHelpWindow.getInstance("DefaultHelpWindow", res);

	Thread[] t = new Thread[1];
	DefaultHelpWindow.SettingsDlg dlg = openSettings(hw, t);
	// Choose External, then Cancel; the viewer must stay "0".
	dlg.choice.select(1);
	press(dlg, "Cancel");
	t[0].join(10000);
	assertEquals("0", res.getProperty("exec.viewer"));

	dlg = openSettings(hw, t);
	File pages = tmp.newFolder("pages");
	dlg.tfHelpPath.setText(pages.getPath());
	// A path under java.home is stored relative to it.
	dlg.tfRefPath.setText(System.getProperty("java.home") + File.separator + "docs");
	dlg.tfRefIndex.setText("all-?.html");
	press(dlg, "OK");
	t[0].join(10000);
	// The help path is stored as "file:" + the path, with no slash added.
	assertEquals("file:" + pages.getPath(), res.getProperty("help.helpPath"));
	assertEquals("docs", res.getProperty("help.apiRefPath"));
	assertEquals("false", res.getProperty("help.apiRefAbsolute"));
	assertEquals("all-?.html", res.getProperty("help.helpIndexFile"));
	// The fast index keeps the suffix it had beyond the old index name.
	assertEquals("all-?.html.idx", res.getProperty("help.fastIndexFile"));

	dlg = openSettings(hw, t);
	// A path outside java.home is stored as given, with apiRefAbsolute true.
	dlg.tfRefPath.setText(refRoot.getPath());
	press(dlg, "OK");
	t[0].join(10000);
	assertEquals(refRoot.getPath(), res.getProperty("help.apiRefPath"));
	assertEquals("true", res.getProperty("help.apiRefAbsolute"));
    }
}
