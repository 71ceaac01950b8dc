package MenuPreview;

import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    Methods for reading toolbar definitions and constructing
    AWT 1.1 toolbars made up of Buttons.<p>

    A ToolBarLoader uses its Properties object to determine what toolbar
    items to construct.  Using naming conventions like those of
    MenuLoader, toolbar buttons for a system with actionCommands "ADD",
    "ADD_WITH_MULTIPLE_SELECTION" and "NEW" might be defined in the
    properties file like:
    <pre>
        ToolBar=tool1 tool2 - tool3
        tool1Label=Plus
        tool1Action=ADD
        tool2Label=Times
        tool2Action=ADD_WITH_MULTIPLE_SELECTION
        tool3Label=&New
        tool3Action=NEW
    </pre>
<p>
    The <b>Names</b> and <b>Values</b> in a resource file:<br>

    <ul>
    <li><b>[toolBarKey]</b>                  -- (String) list of toolbar resources; "-" adds a spacer
    <li><b>[resourceKey]Label</b>            -- (String) label shown on the toolbar button
    <li><b>[resourceKey]Action</b>           -- (String) actionCommand for the button
    </ul>

    <p>Using the above conventions, the programmer could load these definitions
    from an InputStream and then construct them.<p>

<pre>    
    Properties prop = new Properties();
    prop.load(in);
    ToolBarLoader loader = new ToolBarLoader(prop);
    Panel toolBar = loader.createToolBar("dialogToolBar");
    frame.add("North", toolBar);
</pre>

    @see java.awt.Button
    @see java.awt.Panel
    @see java.awt.LayoutManager
    @see MenuPreview.MenuLoader
*/

class ToolBarLoader {
    private Properties resources;
    private ActionListener defaultAction;

    /**
        Load a ToolBar factory with the specified Properties file.

        @param in InputStream from which we'll load our Properties
    */
    ToolBarLoader(InputStream in) throws IOException {
        resources = new Properties();
        resources.load(in);
        defaultAction =  null;
    }


    /**
        Load a ToolBar factory with the specified Properties file.

        @param p Properties from which we'll load our toolbar
    */
    ToolBarLoader(Properties p) {
        resources = p;
        defaultAction = null;
    }



    /**
        createTool creates the component for one toolbar entry; by default
        a toolbar button.  Subclasses may override it to create other tools.

        @param key  keyword for the information we'll use to setup this tool's button
    */
    protected java.awt.Component createTool(String key) {
        return createToolBarButton(key);   // Create a tool for this button key
    }


    /**
        Create a toolbar based on the Tool resource specified by <i>key</i>.

        @param key name of the Tool resource to create
        @return instance of java.awt.Panel
    */
    protected Panel createToolBar(String key) {
        String value;
        String[] vals;

        Panel toolBar = new Panel( new FlowLayout(FlowLayout.LEFT) );

        // Read in the tool's values from its key
        value = getResourceString(key);

        // If there are no tools in the properties file, there are not tools
        if (value == null) {
            reportError("ToolBar \"" + key + "\" not found or empty");
            // Returns null rather than an empty panel; the caller adds the toolbar only when it is
            // non-null.
            return null;
        } else {
            vals = tokenize(value);
        }

        // For each contained resource, create a toolbar button and add it
        // to the Panel:
        for (int i = 0; i < vals.length; i++) {
            // "-" adds a blank Label as a spacer, because a Panel has no separator component.
            if (vals[i].equals("-")) { // The separator must be handled in this scope,
                                       // as a Panel actually can't 'contain' a separator.
                Label separator = new Label(" ");
                toolBar.add(separator);
            } else {  // Allow createTool (and createToolBarButton) to be
                      // overridden by ToolBarLoader subclasses.
                java.awt.Component tmp = createTool(vals[i]);
                // Null results from createTool, such as a key without a Label, are skipped so one
                // bad entry does not stop the rest of the toolbar.
                if (tmp != null) {
                    toolBar.add(tmp);
                }
            }
        }
        toolBar.setBackground(SystemColor.control);   // Use the system color instead of the default
        return toolBar;
    }

    /**
        Create a toolbar button based on the toolbar label specified by <i>resourceName</i>.

        @param resourceName name of the ToolBar resource to create
        @return instance of java.awt.Button
    */
    protected Button createToolBarButton(String resourceName) {
        String value;
        String action;
        Button button;

        value = getResourceString(resourceName + "Label");
        action = getResourceString(resourceName + "Action");


        // Fail if no Label is defined for this toolbar button.
        if (value == null) {
            reportError("Label property for toolbar button key \"" + resourceName + "\" not found");
            return null;
        }

        // Create a button with mnemonics filtered out and do not allow focus
        button = new Button(filterMnemonic(value)) {
            // Keeping toolbar buttons out of focus traversal means clicking them does not move
            // focus away from the main component.
            public boolean isFocusTraversable() {
                return false;
            }
        };

        // For toolbar buttons that don't specify an action, make the
        // action name the same as the tool name:
        if (action == null) {
            action = resourceName;
        }

        // The toolbar's cmd associated with the action handler
        button.setActionCommand(action);

        ActionListener a;
        a = getAction(action);

        // Add an ActionListener to this button, if one is defined, else
        // disable the button
        if (a != null) {
            button.addActionListener(a);
            button.setActionCommand(action);
        } else {
            // A button without a listener stays visible but disabled.
            button.setEnabled(false);
        }

        return button;
    }

    /**
        Filters out &amp; which is used as a mnemonic marker; the character
        following each '&amp;' is kept.
    <p>
    */
    private static String filterMnemonic(String value) {

        int index = value.indexOf('&');
        if (index < 0) {
            return value;
        } else if (index + 1 < value.length()) {
            // Keep the character after '&' and filter the rest
            char ch = value.charAt(index+1);
            // Each '&' is removed and the next character is kept verbatim, so "&&x" gives "&x". No
            // mnemonic is recorded here, unlike MenuLoader, and each '&' adds one recursion level.
            return value.substring(0, index) + ch + filterMnemonic(value.substring(index+2));

        } else {
            // '&' at end of string: drop it
            return value.substring(0, index);
        }
    }



    /**
        Method to be overridden by subclasses which can search in their
        scopes for ActionListeners.  By default returns the default
        action listener.
        @see java.awt.Button
    */
    protected ActionListener getAction(String actionCmd) {
        return defaultAction;
    }

    /**
        Returns the default action listener of this object.
    */
    public ActionListener getDefaultActionListener() {
        return defaultAction;
    }

    /**
        Method to be called internally by ToolBarLoader objects to look up the
        corresponding property resource
    */
    protected String getResourceString(String s) {
        return resources.getProperty(s);
    }

    /**
        Method to be called internally by ToolBarLoader objects when errors
        occur under loading properties.
    */
    protected void reportError(String message) {
        System.err.println("ToolBarLoader: " + message + ".");
    }

    /**
        Method for setting the action listener for this object to a default
        value.
    */
    public void setDefaultActionListener(ActionListener anAction) {
        defaultAction = anAction;
    }

    /**
        Method to be called internally by ToolBarLoader objects to tokenize a
        value returned by a key.
        @param s String whose components are to be tokenized
    */
    protected String[] tokenize(String s) {
        Vector vector = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(s);
        while (tokenizer.hasMoreTokens()) {
            vector.addElement(tokenizer.nextToken());
        }
        String[] tokens = new String[vector.size()];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = (String)vector.elementAt(i);
        }
        return tokens;
    }
}
