/*
 * Applet that shows a "Hello World!" label and, when run in a browser, a row of popup menus from
 * the "Menu" bundle. The command of each chosen item replaces the label text.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class HelloW extends Applet implements ActionListener
{
    public boolean inApplet = true;
    Label label;

    public void actionPerformed(ActionEvent event)
    {
	// Shows the chosen item's action command, which is the item's resource key when it has no
	// Action entry.
	label.setText(event.getActionCommand());
    }

    public void destroy() {
    }

    public String getAppletInfo()
    {
	return "Hello World Applet";
    }

    public void init()
    {
	MenuLoader mloader;

	setLayout(new BorderLayout());

	label = new Label("Hello World!");
	add("Center", label);

	// Skipped when HelloMain hosts the applet, because it sets inApplet to false before calling
	// init.
	if (inApplet)
	    try
	    {
		mloader = new MenuLoader(
		    ResourceBundle.getBundle("Menu", Locale.getDefault()));
		mloader.setDefaultActionListener(this);
		add("North", mloader.createMenuPanel("menubar"));
	    }
	    catch (MissingResourceException e) {
		label.setText("Menu.properties not found");
	    }
    }

    public void start() {
    }

    public void stop() {
    }
}
