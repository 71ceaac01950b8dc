/*
 * Tests the modal applet-viewer dialog end to end, plus the standalone context's audio clips. Each
 * window test writes an HTML page into a temporary folder, builds the dialog over one shared owner
 * frame, and passes checks to showAndClose. showAndClose opens the dialog, waits on a helper
 * thread for the window-opened event, runs the checks on the event thread, then presses the
 * dialog's button so the blocking show returns. The exit value is asserted afterwards: 0 when the
 * applet loaded, 100 when it could not. The frame is disposed after every test.
 */
import static org.junit.Assert.*;

import WeldeLia.StandaloneContext;
import WeldeLia.WeldeLiaDlg;
import Utils.BundleProperties;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The integrated applet viewer as DefaultExecute uses it (viewer 0): the modal dialog shows the
 * applet of a page, closes on its button and tells the exit value.
 */
public class WeldeLiaDlgTest {
    /**
     * Key prefix handed to the dialog; the load-failure test reads the errorText property under
     * it.
     */
    private static final String PREFIX = "exec.weldeLiaDlg.";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final BundleProperties resources =
	new BundleProperties(ResourceBundle.getBundle("_Main"));
    private final Frame frame = new Frame();
    /**
     * Set on the driver thread in showAndClose and read only after join, so the test thread sees
     * the write.
     */
    private Throwable failure;

    @After
    public void disposeFrame() {
	frame.dispose();
    }

    /**
     * The file name is fixed, so each test can call this at most once; a second newFile with the
     * same name fails.
     */
    private File page(String text) throws IOException {
	File file = tmp.newFile("page.html");
	FileWriter out = new FileWriter(file);
	out.write(text);
	out.close();
	return file;
    }

    private static Applet appletOf(WeldeLiaDlg dlg) {
	// Assumes the content panel's first child is a container holding the applet first; in the
	// load-failure case that container holds labels instead, so this cast would fail there.
	return (Applet) ((Container) dlg.getContentPanel().getComponent(0)).getComponent(0);
    }

    private static Button button(Container c) {
	// Depth-first search in component order: a Button is returned before any later sibling is
	// looked at.
	for (Component comp : c.getComponents()) {
	    if (comp instanceof Button)
		return (Button) comp;
	    if (comp instanceof Container && button((Container) comp) != null)
		return button((Container) comp);
	}
	return null;
    }

    /**
     * Shows the dialog as DefaultExecute does; once it has opened, runs the checks on the event
     * thread and presses the dialog's button.
     */
    private void showAndClose(final WeldeLiaDlg dlg, final Runnable whileShown) throws Throwable {
	// show blocks until the dialog closes, so the checks must wait on another thread until the
	// window is really open.
	final CountDownLatch opened = new CountDownLatch(1);
	dlg.addWindowListener(new WindowAdapter() {
		public void windowOpened(WindowEvent e) {
		    opened.countDown();
		}
	    });
	Thread driver = new Thread() {
		public void run() {
		    try {
			opened.await();
			// invokeAndWait wraps a failed assertion in an InvocationTargetException, which is why
			// the cause is rethrown below.
			EventQueue.invokeAndWait(whileShown);
		    } catch (Throwable e) {
			failure = e;
		    } finally {
			// Runs in finally so the dialog closes even when a check fails; otherwise show never
			// returns and only the test timeout would end it.
			final Button close = button(dlg);
			EventQueue.invokeLater(new Runnable() {
				public void run() {
				    close.dispatchEvent(new ActionEvent(close, ActionEvent.ACTION_PERFORMED,
									close.getActionCommand()));
				}
			    });
		    }
		}
	    };
	driver.start();
	dlg.show();
	// Waiting for the driver guarantees any failure has been recorded before it is checked.
	driver.join();
	if (failure != null)
	    throw failure.getCause() != null ? failure.getCause() : failure;
    }

    @Test(timeout = 30000)
    public void runsHelloWFromItsPageUntilClosed() throws Throwable {
	// The tag asks for 300 by 100, which the check compares with the shown applet's size.
	File file = page("<html><body>\n<applet code=\"HelloW.class\" width=300 height=100>\n"
			 + "</applet></body></html>");
	final WeldeLiaDlg dlg = new WeldeLiaDlg(frame, resources, PREFIX, file);
	final Applet applet = appletOf(dlg);
	showAndClose(dlg, new Runnable() {
		public void run() {
		    assertTrue(applet.isActive());
		    assertEquals(new Dimension(300, 100), applet.getSize());
		    BorderLayout layout = (BorderLayout) applet.getLayout();
		    Panel menus = (Panel) layout.getLayoutComponent(BorderLayout.NORTH);
		    // Takes the first item of the popup behind the first component in the north panel and
		    // fires it; the center label must then read "exit".
		    MenuItem exit = ((MenuLoader.PopupLabel) menus.getComponent(0)).popup.getItem(0);
		    exit.dispatchEvent(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED,
						       exit.getActionCommand()));
		    assertEquals("exit",
				 ((Label) layout.getLayoutComponent(BorderLayout.CENTER)).getText());
		}
	    });
	assertEquals("Applet Viewer", dlg.getTitle());
	// Once the dialog has closed, the applet must no longer be active.
	assertFalse(applet.isActive());
	assertEquals(0, dlg.getExitValue());
    }

    @Test(timeout = 30000)
    public void loadsFromTheCodebaseAndServesParamsAndResize() throws Throwable {
	File cls = tmp.newFolder("cls");
	File src = new File(cls, "Tick.java");
	FileWriter out = new FileWriter(src);
	out.write("public class Tick extends java.applet.Applet {}\n");
	out.close();
	// Compiles Tick into cls so that the page's relative CODEBASE=cls, resolved against the page's
	// folder, finds it; 0 means the compile succeeded.
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-Xlint:none",
								   "-d", cls.getPath(), src.getPath()));
	File file = page("<APPLET CODEBASE=cls CODE=Tick WIDTH=120 HEIGHT=40>"
			 + "<PARAM NAME=Greeting VALUE=hi></APPLET>");
	final WeldeLiaDlg dlg = new WeldeLiaDlg(frame, resources, PREFIX, file);
	final Applet applet = appletOf(dlg);
	assertEquals("BravoLio.URLClassLoader", applet.getClass().getClassLoader().getClass().getName());
	assertEquals(cls.toURI().toURL().toString(), applet.getCodeBase().toString());
	assertEquals(file.toURI().toURL().toString(), applet.getDocumentBase().toString());
	// Parameter lookup ignores case (GREETING finds Greeting), and tag attributes such as HEIGHT
	// are served as parameters too, giving "40".
	assertEquals("hi", applet.getParameter("GREETING"));
	assertEquals("40", applet.getParameter("height"));
	showAndClose(dlg, new Runnable() {
		public void run() {
		    assertEquals(new Dimension(120, 40), applet.getSize());
		    applet.resize(200, 50);
		    // validate lets the requested 200 by 50 take effect before the size is read.
		    dlg.validate();
		    assertEquals(new Dimension(200, 50), applet.getSize());
		}
	    });
	assertEquals(0, dlg.getExitValue());
    }

    @Test(timeout = 30000)
    public void anAppletThatCannotLoadEndsWithExitValue100() throws Throwable {
	// No class of this name is on the codebase, so loading fails and the error labels are shown.
	File file = page("<applet code=NoSuchApplet width=10 height=10></applet>");
	final WeldeLiaDlg dlg = new WeldeLiaDlg(frame, resources, PREFIX, file);
	showAndClose(dlg, new Runnable() {
		public void run() {
		    Container msg = (Container) dlg.getContentPanel().getComponent(0);
		    assertEquals(resources.getProperty(PREFIX + "errorText"),
				 ((Label) msg.getComponent(0)).getText());
		    assertTrue(((Label) msg.getComponent(1)).getText().indexOf("NoSuchApplet") >= 0);
		}
	    });
	assertEquals(100, dlg.getExitValue());
    }

    @Test
    public void audioClipsAreKeptPerUrlAndAnnounced() throws Exception {
	StandaloneContext context = new StandaloneContext();
	final List<Object> loaded = new ArrayList<Object>();
	context.addObserver(new Observer() {
		public void update(Observable o, Object arg) {
		    loaded.add(arg);
		}
	    });
	URL url = tmp.newFile("beep.au").toURI().toURL();
	AudioClip clip = context.getAudioClip(url);
	// A separately built but equal URL must return the same clip, and it must be announced only
	// once.
	assertSame(clip, context.getAudioClip(new URL(url.toString())));
	assertEquals(1, loaded.size());
	// The observer receives the clip's URL as its argument.
	assertEquals(url, loaded.get(0));
	context.stopAudioClips();
    }
}
