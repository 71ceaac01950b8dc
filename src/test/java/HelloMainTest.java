import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.security.Permission;

import org.junit.Test;

/**
 * The HelloMain job: the frame's menu bar and toolbar come from the shipped "Menu" bundle, and
 * the exit command reaches HelloMain's listener, which ends the program with status 0.
 */
public class HelloMainTest {

    /** Thrown instead of exiting, carrying the status. */
    static class ExitTrapped extends SecurityException {
	final int status;
	ExitTrapped(int status) { this.status = status; }
    }

    /** Lets everything through except System.exit. */
    static class ExitTrap extends SecurityManager {
	/**
	 * Every other permission is granted, so the trap changes nothing but System.exit.
	 */
	public void checkPermission(Permission perm) { }
	public void checkExit(int status) { throw new ExitTrapped(status); }
    }

    /** Dispatches the command of a menu item or button and returns the exit status it asked for. */
    private static int exitStatusOf(Object source) {
	ExitTrap trap = new ExitTrap();
	// The trap is in place only for this dispatch; the finally block removes it so later code can
	// exit normally.
	System.setSecurityManager(trap);
	try {
	    if (source instanceof MenuItem) {
		MenuItem item = (MenuItem) source;
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
	    }
	    else {
		Button b = (Button) source;
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	    }
	    // Reached only when the listener returned without calling System.exit.
	    fail("no exit");
	    return -1;
	}
	catch (ExitTrapped e) {
	    return e.status;
	}
	finally {
	    System.setSecurityManager(null);
	}
    }

    @Test(timeout = 20000)
    public void loadGUIBuildsMenusAndToolbarAndExitEndsTheProgram() {
	Frame frame = new Frame("HelloMain");
	try {
	    HelloMain.loadGUI(frame);

	    MenuBar mb = frame.getMenuBar();
	    assertEquals(2, mb.getMenuCount());
	    Menu file = mb.getMenu(0), view = mb.getMenu(1);
	    assertEquals("File", file.getLabel());
	    assertEquals("View", view.getLabel());
	    MenuItem exit = file.getItem(0);
	    assertEquals("Exit", exit.getLabel());
	    assertEquals(KeyEvent.VK_Q, exit.getShortcut().getKey());

	    Panel toolbar = (Panel) frame.getComponent(0);
	    Component[] tools = toolbar.getComponents();
	    assertEquals(3, tools.length);
	    assertEquals("Exit", ((Button) tools[0]).getLabel());
	    assertEquals("Zoom In", ((Button) tools[2]).getLabel());

	    // The menu item and the toolbar button must both end the program with status 0.
	    assertEquals(0, exitStatusOf(exit));
	    assertEquals(0, exitStatusOf(tools[0]));
	}
	finally {
	    frame.dispose();
	}
    }

    @Test
    public void anyOtherCommandFailsTheAssertion() {
	// Any command other than exit must fail HelloMain's assertion with an AssertionException.
	try {
	    new HelloMain().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "zoomIn"));
	    fail("no assertion failure");
	}
	catch (AssertionException e) {
	    // expected: HelloMain handles "exit" only
	}
    }
}
