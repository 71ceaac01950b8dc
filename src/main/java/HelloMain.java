/*
 * Runs the HelloW applet in its own window: main marks the applet as not in a browser, initializes
 * it, then gives the frame a menu bar and toolbar built from the "Menu" bundle, with a HelloMain
 * instance handling their actions.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class HelloMain implements ActionListener
{
    public void actionPerformed(ActionEvent event) {
	// The "exit" command ends the program. Any other command reaches a failing assertion, which
	// throws AssertionException while Assert.ENABLED is true.
	if (event.getActionCommand().equals("exit"))
	    System.exit(0);
	else
	    Assert.assertTrue(false);
    }

    protected static void loadGUI(Frame frame) {
	try
	{
	    ResourceBundle bundle;
	    MenuLoader mloader;
	    ToolBarLoader tbloader;
	    HelloMain actionHandler;

	    bundle =
		ResourceBundle.getBundle("Menu", Locale.getDefault() );

	    actionHandler = new HelloMain();
	    mloader = new MenuLoader(bundle);
	    tbloader = new ToolBarLoader(bundle);
		
	    mloader.setDefaultActionListener(actionHandler);
	    tbloader.setDefaultActionListener(actionHandler);
	
	    frame.setMenuBar(mloader.createMenuBar("menubar"));
	    frame.setLayout(new BorderLayout());
	    frame.add("North", tbloader.createToolBar("toolbar"));
	}
	catch (MissingResourceException e) {
	    System.err.println("Menu.properties not found");
	    // Without the bundle neither the menu bar nor the toolbar can be built, so the program
	    // stops with status 1.
	    System.exit(1);
	}
    }

    public static void main(String[] args) {
	Frame mainFrame;
	Applet applet;

	applet = new HelloW();
	mainFrame = new Frame("HelloMain");
	((HelloW) applet).inApplet = false;
	applet.init();
	applet.start();
	loadGUI(mainFrame);

	mainFrame.add("Center", applet);
	mainFrame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    System.exit(0); 
		}
	    });
	mainFrame.pack();
	mainFrame.show();
    }
}
