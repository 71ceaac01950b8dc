package WeldeLia;

import BelveRio.BaseDialog;
import BravoLio.URLClassLoader;
import Utils.BundleProperties;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Integrated applet viewer: a modal dialog that runs the applet of an HTML page in this VM.
 * The applet class is loaded from the codebase of its &lt;APPLET&gt; tag, gets a Stub of this
 * dialog and a StandaloneContext, is sized to WIDTH and HEIGHT and initialized on
 * construction, started when the dialog opens and stopped and destroyed when it closes.
 * Keys under the prefix: title, buttons (button 0 closes), errorText.
 */
public class WeldeLiaDlg extends BaseDialog {
    /**
     * Key suffixes appended to the caller's prefix. The full key is also the fallback text when
     * the bundle lacks it.
     */
    public static final String TITLE = "title";
    public static final String BUTTONS = "buttons";
    public static final String ERROR_TEXT = "errorText";
    /** Exit value when the applet cannot be loaded, initialized or started */
    public static final int CANT_START = 100;

    protected Applet applet;
    /** Holds the applet at appletSize */
    protected Panel appletPanel;
    /** Attributes and params of the applet tag, from AppletTagParser */
    protected Hashtable atts;
    protected URL documentBase;
    protected URL codeBase;
    protected StandaloneContext context;
    protected Dimension appletSize;
    /**
     * Set only after start returns normally. closeDialog calls stop only while it is set.
     */
    protected boolean active;
    protected int exitValue;

/**
 * Konstruktor
 */
public WeldeLiaDlg(Frame parent, BundleProperties resources, String prefix, File htmlFile) {
    super(parent, true);
    setTitle(resources.getProperty(prefix + TITLE, prefix + TITLE));
    createButtons(resources.getProperty(prefix + BUTTONS, prefix + BUTTONS));

    Container cp = getContentPanel();
    cp.setLayout(new BorderLayout());
    try {
	// Any Exception or LinkageError from here on replaces the applet view with the error panel.
	loadApplet(htmlFile);
	// The panel keeps the applet at the size it asks for.
	appletPanel = new Panel(new BorderLayout()) {
	    public Dimension getPreferredSize() {
		return appletSize;
	    }
	};
	appletPanel.add("Center", applet);
	cp.add("Center", appletPanel);
	// init runs before the dialog is shown. start waits for windowOpened.
	applet.init();
    } catch (Exception e) {
	cantStart(cp, resources.getProperty(prefix + ERROR_TEXT, prefix + ERROR_TEXT), e);
    } catch (LinkageError e) {
	cantStart(cp, resources.getProperty(prefix + ERROR_TEXT, prefix + ERROR_TEXT), e);
    }
    addWindowListener(new WindowAdapter() {
	public void windowOpened(WindowEvent e) {
	    startApplet();
	}
    });
    // pack sizes the dialog from appletPanel's preferred size, the WIDTH and HEIGHT of the tag.
    pack();
    center(parent);
}

/**
 * Instanzmethoden
 */

/**
 * Parses the page and creates the applet with this dialog as its stub.
 */
protected void loadApplet(File htmlFile) throws Exception {
    FileInputStream stream = new FileInputStream(htmlFile);
    AppletTagParser parser = new AppletTagParser(stream);
    try {
	// Null means the page has no APPLET tag.
	atts = parser.parse();
    } catch (AppletTagParsingException e) {
	// Gives messages like "page.html: 12: text", where 12 is the parser's line when it failed.
	throw new AppletTagParsingException(htmlFile.getName() + ": " + parser.lineno() + ": " +
					    e.getMessage());
    } finally {
	stream.close();
    }
    if (atts == null)
	throw new AppletTagParsingException("No <APPLET> tag in " + htmlFile.getName());

    documentBase = htmlFile.getAbsoluteFile().toURI().toURL();
    String base = (String) atts.get("codebase");
    // An absent or empty codebase means the page's own directory. The trailing slash makes
    // "classes" resolve as the folder .../classes/ and not as a sibling file.
    if (base == null || base.length() == 0)
	base = ".";
    if (!base.endsWith("/"))
	base += "/";
    codeBase = new URL(documentBase, base);

    String name = (String) atts.get("code");
    // Both "pkg/Foo.class" and "pkg.Foo" become "pkg.Foo". Without a code attribute this throws
    // NullPointerException, which the constructor shows as the error.
    if (name.endsWith(".class"))
	name = name.substring(0, name.length() - 6);
    name = name.replace('/', '.');
    Class appletClass = new URLClassLoader(codeBase).loadClass(name);
    applet = (Applet) appletClass.getDeclaredConstructor().newInstance();

    // WIDTH and HEIGHT are required. A missing or non-numeric value throws and ends in the error
    // panel.
    appletSize = new Dimension(Integer.parseInt(((String) atts.get("width")).trim()),
			       Integer.parseInt(((String) atts.get("height")).trim()));
    applet.setSize(appletSize);
    context = new StandaloneContext(System.out);
    // Set last, once codeBase, documentBase and context exist, since the stub hands these out.
    applet.setStub(new Stub());
}
/**
 * Shows the reason in place of the applet.
 */
private void cantStart(Container cp, String text, Throwable e) {
    // Clearing applet makes startApplet and closeDialog skip it.
    exitValue = CANT_START;
    applet = null;
    cp.removeAll();
    Panel msg = new Panel(new GridLayout(0, 1));
    msg.add(new Label(text));
    msg.add(new Label(e.toString()));
    cp.add("Center", msg);
}
protected void startApplet() {
    if (applet == null)
	return;
    try {
	applet.start();
	active = true;
    } catch (RuntimeException e) {
	e.printStackTrace();
	// active stays false, so closeDialog destroys the applet without calling stop.
	exitValue = CANT_START;
    }
}
/**
 * Stops and destroys the applet before the dialog goes.
 */
protected void closeDialog(AWTEvent event) {
    try {
	if (applet != null) {
	    // applet is cleared first, so a repeated close does nothing more to the applet.
	    Applet a = applet;
	    applet = null;
	    if (active) {
		active = false;
		a.stop();
	    }
	    a.destroy();
	    context.stopAudioClips();
	}
    } finally {
	// The dialog closes even if stop, destroy or stopAudioClips throws.
	super.closeDialog(event);
    }
}
/**
 * 0 when the applet ran, CANT_START when it could not be loaded, initialized or started.
 */
public int getExitValue() {
    return exitValue;
}

/**
 * The applet's view of the dialog (not the dialog itself, whose isActive belongs to Window).
 */
protected class Stub implements AppletStub {
    public void appletResize(int width, int height) {
	// The new size takes effect through appletPanel's preferred size, and pack then refits the
	// dialog.
	appletSize = new Dimension(width, height);
	appletPanel.invalidate();
	pack();
    }
    public AppletContext getAppletContext() {
	return context;
    }
    public URL getCodeBase() {
	return codeBase;
    }
    public URL getDocumentBase() {
	return documentBase;
    }
    /**
     * Names are not case-sensitive; the tag's attributes are parameters too.
     */
    public String getParameter(String name) {
	// The name is lower-cased here, so any key in atts with upper-case letters is never found.
	return (String) atts.get(name.toLowerCase());
    }
    public boolean isActive() {
	// False before start succeeds and from the moment closeDialog stops the applet.
	return active;
    }
}

}	// Ende WeldeLiaDlg
