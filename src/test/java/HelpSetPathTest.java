/*
 * Runs the SetPath job and the IDE's main entry against a test bundle whose settings are put into
 * a static array before each run. The desktop file for that bundle is placed in a temporary
 * folder. Each program runs on its own thread; the test waits for the help settings dialog,
 * presses OK, and then reads the stored properties back. A security manager turns System.exit into
 * an exception that carries the status, so the status can be checked without the JVM ending.
 * Leftover windows and the help window instance are torn down before and after each test.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SetPath job: help path from the working directory, API index path when the probe finds it,
 * the help settings dialog, the desktop file stored, exit 0.
 */
public class HelpSetPathTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Thrown by the trapping security manager in place of exiting; status holds the code passed to
     * exit.
     */
    static class ExitTrapped extends SecurityException {
	final int status;
	ExitTrapped(int status) { this.status = status; }
    }

    @After
    public void tearDown() {
	// Removes the exit trap so it does not outlive the test.
	System.setSecurityManager(null);
	for (Window w : Window.getWindows()) {
	    // the IDE's window would exit when it goes
	    for (WindowListener l : w.getWindowListeners()) w.removeWindowListener(l);
	    w.dispose();
	}
	AbstractHelpWindow.quit();
    }

    @Test(timeout = 60000)
    public void setsThePathsShowsTheSettingsAndStoresTheDesktopFile() throws Exception {
	tearDown();
	File desktop = new File(tmp.getRoot(), "desktop.properties");
	File index = tmp.newFolder("api", "index-files");
	// Drops the leading separator, so /tmp/x/api/index-files becomes tmp/x/api/index-files; the
	// dialog is expected to show the full canonical path, so the probe resolves this from the
	// root.
	String fromRoot = index.getCanonicalPath().substring(1);
	HelpSetPathBundle.contents = new Object[][] {
	    { "self.fileName", desktop.getPath() },
	    { "setpath.helppath", "help" },
	    { "setpath.checkpath", fromRoot },
	    { "setpath.apihelppath", fromRoot } };

	final int[] status = { -1 };
	System.setSecurityManager(new SecurityManager() {
	    // Permits everything else, so installing the manager blocks nothing but exit.
	    public void checkPermission(Permission perm) { }
	    public void checkExit(int st) { throw new ExitTrapped(st); }
	});
	Thread t = new Thread(() -> {
	    try {
		SetPath.main(new String[] { "HelpSetPathBundle" });
	    }
	    catch (ExitTrapped e) {
		status[0] = e.status;
	    }
	});
	t.start();
	DefaultHelpWindow.SettingsDlg dlg = HelpWindowTest.waitForWindow(DefaultHelpWindow.SettingsDlg.class);
	assertEquals("Help Settings", dlg.getTitle());
	assertEquals(index.getCanonicalPath(), dlg.tfRefPath.getText());
	HelpWindowTest.press(dlg, "OK");
	// The join is bounded, so a hung job shows up as a failed status check instead of a blocked
	// test.
	t.join(20000);
	assertEquals(0, status[0]);

	Properties stored = new Properties();
	FileInputStream in = new FileInputStream(desktop);
	stored.load(in);
	in.close();
	// The help path is stored as a file URL of the canonical help folder under the working
	// directory, ending in a slash.
	assertEquals("file:" + new File("help").getCanonicalPath() + "/", stored.getProperty("help.helpPath"));
	assertEquals(index.getCanonicalPath(), stored.getProperty("help.apiRefPath"));
	assertEquals("true", stored.getProperty("help.apiRefAbsolute"));
    }

    /** The help settings made in the IDE after its first start reach the desktop file on exit. */
    @Test(timeout = 60000)
    public void theIdeKeepsTheHelpSettingsOfItsFirstStart() throws Exception {
	tearDown();
	File desktop = new File(tmp.getRoot(), "desktop.properties");
	HelpSetPathBundle.contents = new Object[][] { { "self.fileName", desktop.getPath() } };
	// Main gets the test bundle, and its first start shows the settings dialog, which has to be
	// confirmed before the thread can end.
	Thread t = new Thread(() -> Main.main(new String[] { "HelpSetPathBundle" }));
	t.start();
	HelpWindowTest.press(HelpWindowTest.waitForWindow(DefaultHelpWindow.SettingsDlg.class), "OK");
	t.join(20000);

	// viewer External in the help settings, then exit
	AbstractHelpWindow.getInstance(null, null).resources.setProperty("exec.viewer", "1");
	// Stores the desktop properties as the IDE does on exit, so the file can be checked for the
	// changed viewer setting.
	ProjectPanel.saveDesktopProperties();
	Properties stored = new Properties();
	FileInputStream in = new FileInputStream(desktop);
	stored.load(in);
	in.close();
	assertEquals("1", stored.getProperty("exec.viewer"));
    }
}
