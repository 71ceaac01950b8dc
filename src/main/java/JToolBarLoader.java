import java.awt.Component;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Builds a JToolBar object from a resource definition.  This class loads button images
 * (relative to path of current class) and hooks up both icons and tooltips.
 */

public class JToolBarLoader {
    public static final String IMAGE_SUFFIX = "Image";
    public static final String LABEL_SUFFIX = "Label";
    public static final String ACTION_SUFFIX = "Action";
    public static final String TOOLTIP_SUFFIX = "Tooltip";

    public static final char MNEMONIC_ESCAPE = '&';

    public static final int STRUT_SIZE = 5;

    private ResourceBundle resources;       // Resource bundle specifying toolbars.
    private Properties properties;          // Properties specifying toolbars.
    private Hashtable commands;             // Hash table associating commands with action listeners.
    private ActionListener defaultAction;   // Default action for buttons not having valid commands.



    /**
     * Constructs a JToolBarLoader using a Properties.
     *
     * @param      properties  The properties spec containing toolbars.
     */
    public JToolBarLoader(Properties properties) {
        resources = null;
        this.properties = properties;
        commands = null;
        defaultAction = null;
    }



    /**
     * Constructs a JToolBarLoader using a resource bundle.
     *
     * @param      resources  Resource bundle specifying toolbars.
     */
    public JToolBarLoader(ResourceBundle resources) {
        this.resources = resources;
        properties = null;
        commands = null;
        defaultAction = null;
    }



    /**
     * Creates a toolbar tool.  Derived classes may override this method to allow for
     * non-button components on the bar.
     *
     * @param      key  Specifies which command this button is associated with.
     * @return     The tool that was created, or <code>null</code> if an error occurred.
     */
    protected Component createTool(String key) {
        // Create toolbar button.
        return createToolBarButton(key);
    }



    /**
     * Creates a toolbar from a piece of the resource bundle.
     *
     * @param      toolBarID    ID of toolbar to be created.
     *
     * @return     The newly-created toolbar.
     */
    public JToolBar createToolBar(String toolBarID) {
        JToolBar bar = new JToolBar();

        String value = getResourceString(toolBarID);
        if (value == null) {
            reportError("ToolBar \"" + toolBarID +"\" not found or empty");
            return null;
        }

        // Tools are separated by whitespace; "-" inserts a fixed gap of STRUT_SIZE pixels.
        String[] tools = tokenize(value);
        for (int i = 0; i < tools.length; i++) {
            // Fill in separator if present.
            if (tools[i].equals("-")) {
                bar.add(Box.createHorizontalStrut(STRUT_SIZE));
                continue;
            }

            // Create button to be added.
            Component tool = createTool(tools[i]);
            // A tool that fails is skipped and the rest of the bar is still built.
            if (tool == null) continue;

            bar.add(tool);
        }

        // Trailing glue keeps the tools packed against the leading edge.
        bar.add(Box.createHorizontalGlue());
        bar.setBackground(SystemColor.control);

        return bar;
    }



    /**
     * Creates a button for toolbar from a piece of the resource bundle.
     *
     * @param      key  Specifies which toolbar this button creates.
     *
     * @return     The new button, or <code>null</code> if an error occurred.
     */
    protected JButton createToolBarButton(String key) {
        JButton button = null;

        // Create toolbar button with image, if an image if present.
        URL url = getResource(key + IMAGE_SUFFIX);
        String command = getResourceString(key + ACTION_SUFFIX);
        String tooltip = getResourceString(key + TOOLTIP_SUFFIX);

        // An image entry takes precedence; the label is used only when there is no image or the
        // image resource is not found.
        if (url == null) {
            // Create text button if no icon is present.
            String label = getResourceString(key + LABEL_SUFFIX);
            if (label == null) {
                reportError("Image and label property for " +
                        "toolbar button key \"" + key + "\" not found");
                return null;
            }

            // One-element array used as an output parameter; '\0' means no mnemonic was found.
            char[] mnemonic = new char[1];
            mnemonic[0] = '\0';
            // Create button that stays vertically centered.
            button = new JButton(filterMnemonic(label, mnemonic)) {
                // Returns a centred vertical alignment so buttons of mixed sizes line up in the
                // bar.
                public float getAlignmentY() {
                    return Component.CENTER_ALIGNMENT;
                }
            };
            if (mnemonic[0] != '\0') {
                button.setMnemonic(mnemonic[0]);
            }
        }

        else {
            // Create image button.
            ImageIcon image = loadImageIcon(url);

            button = new JButton(image) {
                public float getAlignmentY() {
                    return Component.CENTER_ALIGNMENT;
                }
            };
        }

        // The button does not take keyboard focus when clicked, so focus stays where it was.
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(1, 1, 1, 1));

        if (tooltip != null)
            button.setToolTipText(tooltip);

        // Without an Action entry, the key itself serves as the command name.
        if (command == null) command = key;
        button.setActionCommand(command);
        ActionListener a = getAction(command);

        if (a != null) {
            button.addActionListener(a);

            if (a instanceof Action) {
                // Reflect enabled state in button.
                Action action = (Action) a;

                // The listener keeps the button's text and enabled state in step with later
                // changes to the Action.
                action.addPropertyChangeListener(new ActionChangedListener(button));
                button.setEnabled(action.isEnabled());
            }
        }

        else button.setEnabled(false);

        return button;
    }



    /**
     * Filters a button label, converting '&&' to '&' and removing '&x' and returning
     * the mnemonic x in mnemonic[0].
     *
     * @param      label       Button label.
     * @param      mnemonic    An array with one element, which will contain
     *                         mnemonic on return.  If it contains '\0' on return,
     *                         there is no mnemonic.
     *
     * @return     Filtered button label.
     */
    private static String filterMnemonic(String label, char[] mnemonic) {
        int ndx = label.indexOf(MNEMONIC_ESCAPE);
        if (ndx < 0) return label;

        // A trailing lone '&' is dropped.
        if (ndx + 1 >= label.length()) return label.substring(0, ndx);

        char ch = label.charAt(ndx + 1);
        // "&&" gives a literal '&' and sets no mnemonic. With several "&x" pairs, the last one
        // wins, because the recursion on the rest of the label runs afterwards. Example: "Save
        // &As" gives "Save As" with mnemonic 'A'.
        if (ch != MNEMONIC_ESCAPE) mnemonic[0] = ch;
        return label.substring(0, ndx) + ch +
               filterMnemonic(label.substring(ndx + 2), mnemonic);
    }



    /**
     * Returns the action for the specified command name.  It first attempts to find
     * the action in the command table; if unsuccessful, it returns the default
     * action listener.
     *
     * @param      cmd  Command name whose associated action is to be returned.
     * @return     Requested action or <code>null</code> if unknown.
     */
    protected ActionListener getAction(String cmd) {
        ActionListener a = (commands == null) ? null :
                    (ActionListener) commands.get(cmd);

        // The default listener is used both when there is no table and when the command is not in
        // it.
        return a == null ? defaultAction : a;
    }



    /**
     * Returns the table used to look up actions.
     *
     * @return     Hashtable of actions.
     */
    public Hashtable getCommands() {
        return commands;
    }



    /**
     * Returns the default action listener for this toolbar loader.  An action listener
     * identifies what to do if no specific one is assigned to a button.  Normally,
     * there is no default one, so this method returns <code>null</code>.
     *
     * @return     Default action listener or <code>null</code> if none.
     */
    public ActionListener getDefaultActionListener() {
        return defaultAction;
    }



    /**
     * Returns the resource object for associated image key.
     *
     * @param      key  Identifies resource.
     * @return     Requested resource or <code>null</code>
     *             if did not get matching one.
     */
    protected URL getResource(String key) {
        String name = getResourceString(key);

        if (name == null) return null;
        // The name is resolved against this object's runtime class, so a subclass in another
        // package changes where images are looked for.
        return getClass().getResource(name);
    }



    /**
     * Returns the string resource for the associated string key.
     *
     * @param      key  Identifies resource.
     * @return     Requested string resource or <code>null</code> if did not get one.
     */
    protected String getResourceString(String key) {
        String name;

        if (resources != null) {
            try {
                name = resources.getString(key);
            }

            catch(MissingResourceException e) { name = null; }
        }

        else name = properties.getProperty(key);

        return name;
    }



    /**
     * Loads an ImageIcon using the specified URL.  Derived classes may override
     * this method.
     *
     * @param      url  URL of icon resource.
     * @return     Icon image resource.
     * @see        javax.swing.ImageIcon
     * @see        java.net.URL
     */
    protected ImageIcon loadImageIcon(URL url) {
        return new ImageIcon(url);
    }



    /**
     * Reports an error to <code>System.err</code>
     *
     * @param      message  Message to be reported.
     */
    protected void reportError(String message) {
        System.err.println("JToolBarLoader: " + message + ".");
    }



    /**
     * Sets the table used to look up actions.
     *
     * @param      table  New Hashtable of actions.
     */
    public void setCommands(Hashtable table) {
        commands = table;
    }



    /**
     * Sets the default action listener for this toolbar loader.  An action listener
     * identifies what to do if no specific one is assigned to a button.
     *
     * @param      a  Default action listener.
     */
    public void setDefaultActionListener(ActionListener a) {
        defaultAction = a;
    }



    /**
     * Tokenizes string.
     *
     * @param     value  String to be tokenized.
     *
     * @return    The tokens.
     */
    protected String[] tokenize(String value) {
        Vector vec = new Vector();
        java.util.StringTokenizer st = new StringTokenizer(value);
        while (st.hasMoreTokens())
            vec.addElement(st.nextToken());

        String[] tmp = new String[vec.size()];
        for (int i = 0; i < tmp.length; i++)
            tmp[i] = (String) vec.elementAt(i);

        return tmp;
    }



    /** Class to listen for property changes on actions, and apply them to buttons. */
    private class ActionChangedListener implements PropertyChangeListener {
        JButton button;


        ActionChangedListener(JButton b) {
            button = b;
        }


        public void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();

            // Action.NAME is "Name", so label changes on the Action also change the button text.
            if (evt.getPropertyName().equals(Action.NAME)) {
                String text = (String) evt.getNewValue();
                button.setText(text);
            }

            else if (name.equals("enabled")) {
                Boolean enabledState = (Boolean) evt.getNewValue();
                // The cast assumes the "enabled" property carries a Boolean, as AbstractAction
                // fires it.
                button.setEnabled(enabledState.booleanValue());
            }
        }
    }

}
