package MenuPreview;

import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
    Methods for reading menu and menuitem definitions and constructing
    AWT 1.1 menus with accelerator keys.<p>

    A MenuLoader uses its Properties object to determine what Menus and
    MenuItems to construct.  Using the naming conventions mentioned below,
    menu and menu item definitions can be specified in a Properties file.
    <p>

    Users must specify two types of definitions:
    <ul>

    <li><b>MenuBar Resources</b> -- consists of a String value properties
    associated with a keyword, such as "myMenuBar."  The value is a list of
    Menu (not MenuItem) resource keywords separated by whitespace.  For example,
    myMenuBar=fileMenu helpMenu

    <li><b>Menu Resources</b> -- consists of a String value properties
    associated with a keyword, such as "myMenu."  The value is a list of other
    Menu and MenuItem resource keywords separated by whitespace; a "-"
    entry adds a separator.  For example,
    myMenu=subMenu1 subMenu2 - testMenuItem testCButton newItem

    </ul>

    <p>Using the above conventions, the programmer could load these definitions
    from an InputStream and then construct them.  The menu and any contained
    submenus are created recursively.<p>

<pre>    
    Properties prop = new Properties();
    prop.load(in);

    // Create a menu factory
    MenuLoader loader = new MenuLoader(prop);

    // Make the menubar and set it on the frame
    frame.setMenuBar(loader.createMenuBar("mainMenuBar"));
</pre>

    The <b>Names</b> and <b>Values</b> used in an <b>.prop file</b>:

    <ul>
    <li><b>(menuBar resource name)</b>             -- (String) list of menu resources
    <li><b>(menu resource name)</b>                -- (String) list of menu and menuItem resources
    <li><b>(menu resource name)Label</b>           -- (String) menu label
    <li><b>(menuItem resource name)Action</b>      -- (String) cmd generated when item selected
    <li><b>(menuItem resource name)Label</b>       -- (String) label displayed for the menu item
    <li><b>(menuItem resource name)Type</b>        -- (String) one of: <i>menuitem, checkbox, menu</i>
    <li><b>(menuItem resource name)Accel</b>       -- (String) a java.awt.event.KeyEvent key code
                                                     field name, optionally followed by
                                                     java.awt.Event modifier field names

    </ul>

    An '&amp;' in a label marks the following character as mnemonic and is
    removed from the displayed label; "&amp;&amp;" displays a single '&amp;'.
    <p>

    @see java.awt.Menu
    @see java.awt.MenuBar
    @see java.awt.MenuItem
    @see java.awt.CheckboxMenuItem
*/

class MenuLoader {
    /**
     * Static and shared by every loader: each filterMnemonic call overwrites it, so it holds only
     * the mnemonic of the most recent label, or '\0' if that label had none.
     */
    private static char mnemonicChar; // last mnemonic character found by filterMnemonic

    private static Class eventClass;
    private static Class keyEventClass;

    private Properties resources;
    private ActionListener defaultAction;

    static {
        // Key codes are looked up in KeyEvent, modifier masks in Event
        try {
            keyEventClass = Class.forName("java.awt.event.KeyEvent");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            eventClass    = Class.forName("java.awt.Event");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }



    /**
        Load a menu factory with the specified Properties file.

        @param in InputStream from which we'll load our Properties
    */
    MenuLoader(InputStream in) throws IOException {
        resources = new Properties();
        resources.load(in);
        defaultAction =  null;
    }

    /**
        Load a menu factory with the specified Properties file.

        @param p Properties from which we'll load our menu information
    */
    MenuLoader(Properties p) {
        resources = p;
        defaultAction = null;
    }

    /**
        Create a menu based on the resource specified by <i>key</i>.

        @param key keyword from the Properties file we'll use to build a menu
        @return instance of java.awt.Menu
    */
    protected Menu createMenu(String key) {
        // Both the item list (key) and the label (key + "Label") must exist, otherwise the menu is
        // reported and null is returned. The caller skips null, so the menu is simply left out.
        String value = getResourceString(key + "Label");
        String menuVal = getResourceString(key);
        String[] vals;
        if (menuVal == null) {
            reportError("Menu \"" + key + "\" not found or empty");
            return null;
        } else {
            vals = tokenize(menuVal);
        }
        if (value == null) {
            reportError("Label for menu key \"" + key + "\" not found");
            return null;
        }

        value = filterMnemonic(value);

        if (menuVal == null) {
            reportError("Menu \"" + key + "\" not found or empty");
            return null;
        }

        Menu menu = new Menu(value);
        for (int i = 0; i < vals.length; i++) {
            // A "-" token becomes a separator. Every other token is built as an item, and items
            // that fail to build are dropped without leaving a gap.
            if (vals[i].equals("-")) {
                menu.addSeparator();
            } else {
                MenuItem tmp = createMenuItem(vals[i]);
                if (tmp != null) {
                    menu.add(tmp);
                }
            }
        }
        return menu;
    }

    /**
        Create a menubar for the top of a frame from the list of menu
        resources specified by <i>key</i>.

        @return instance of java.awt.MenuBar
    */
    protected MenuBar createMenuBar(String key) {
        // When the key has no value this returns null instead of an empty bar, so callers must
        // check for null before setMenuBar.
        MenuBar menuBar = new MenuBar();
        String menuVal;
        String[] vals;
        menuVal = getResourceString(key);
        if (menuVal == null) {
            reportError("MenuBar \"" + key + "\" not found or empty");
            return null;
        } else {
            vals = tokenize(menuVal);
        }
        for (int i = 0; i < vals.length; i++) {
            // For each contained resource, create a menu and add it
            // to the menubar:

            Menu tmp = createMenu(vals[i]);
            if (tmp != null) {
                menuBar.add(tmp);
            }
        }
        return menuBar;
    }

    /**
        Creates a menu item from the resource keyword specified by resourceName.<br>

        The item's action command is taken from the <i>"resourceName"+"Action"</i>
        property, or is the resource name itself if that property is missing.
        The listener returned by getAction() for that command is attached to
        the item; items without a listener are disabled.  Checkbox items
        deliver their state changes as ActionEvents.

        @param resourceName Name of the menu item to be created
        @return instance of java.awt.MenuItem
    */
    public MenuItem createMenuItem(String resourceName) {
        String value;
        String type;
        String action;
        String accel;
        MenuItem mItem;
        ActionAdapter adapter = null;

        value  = getResourceString(resourceName + "Label");
        type   = getResourceString(resourceName + "Type");
        action = getResourceString(resourceName + "Action");
        accel  = getResourceString(resourceName + "Accel");

        // Fail if no label is defined for this menu item.
        if (value == null) {
            reportError("Label for menu item key \"" + resourceName + "\" not found");
            return null;
        }

        // Filter out mnemonics for this menu item.  Otherwise they'll
        // show up in the name of the item.
        value = filterMnemonic(value);

        // Compare the type case-insensitively
        if (type != null) {
            type = type.toLowerCase();
        }

        // For menu items that don't already have a cmd, make their
        // actionCommand the same as the menu key:
        if (action == null) {
            // With no Action property the resource name becomes the command, so getAction always
            // gets a non-null string.
            action = resourceName;
        }

        ActionListener a      = null;
        boolean        isMenu = false;
        // A missing Type means a plain menu item. Type values are compared in lower case, so
        // "CheckBox" also works.
        if (type == null || type.equals("menuitem")) {
            mItem = new MenuItem(value);
            mItem.setActionCommand(action);
            a = getAction(action);  // Look up this action in this application's scope
        }
        else if (type.equals("checkbox")) {
            mItem = new CheckboxMenuItem(value);
            mItem.setActionCommand(action);
            a = getAction(action);
            // CheckboxMenuItem reports clicks as ItemEvents, so the adapter re-sends them as
            // ActionEvents. Listeners from getAction are therefore attached to the adapter, not to
            // the item.
            adapter = new ActionAdapter();  // for checkbox: to convert ItemEvents to ActionEvents
            ((CheckboxMenuItem)mItem).addItemListener(adapter);
        }
        else if (type.equals("menu")) {
            // A "menu" item recurses into createMenu with the same key, so a menu that lists
            // itself, directly or through submenus, recurses without end. The result is null if
            // the submenu's list or label is missing.
            mItem = createMenu(resourceName);
            isMenu = true;
        }
        else {
            reportError("Unknown menu type: " + type);
            return null;
        }

        // Only items with no listener are disabled; a submenu is never disabled, even though no
        // listener is ever looked up for it.
        if (a != null) {
            if (adapter == null) {
                mItem.addActionListener(a);
            }
            else {
                // we registered the adapter in CheckboxMenuItem, but it needs
                // to ferry events along to the object returned by getAction().
                adapter.addActionListener(a);
            }

        }
        else if (isMenu == false) {
            // don't disable the item if it's just a submenu
            mItem.setEnabled(false);
        }

        if (accel != null) {
            try {
                // Add the menu accelerator for this menu item.
                String[]   vals        = tokenize(accel);
                // vals[0] must be the name of a public static KeyEvent field such as VK_S. An
                // unknown name raises NoSuchFieldException, the shortcut is skipped and the item
                // is still returned.
                Field      f           = keyEventClass.getField(vals[0]);
                int        key         = f.getInt(null);

                // The bits start at 2 and each listed modifier is XORed in, so naming a modifier
                // twice cancels it out. Only the SHIFT bit of the result reaches the MenuShortcut;
                // for example "VK_S SHIFT_MASK" gives a shifted shortcut and "VK_S" an unshifted
                // one.
                int        _mod        = Event.CTRL_MASK;   // default modifier bits; each listed modifier toggles its bit
                int        modifiers   = 0;
                // When tokenize returns an empty array, as for an all-whitespace Accel value,
                // vals[0] throws ArrayIndexOutOfBoundsException, which is reported like an unknown
                // key code.
                for (int i=1; i<vals.length; i++) {
                    // Modifier names are looked up in java.awt.Event, not KeyEvent, so the masks
                    // must be names like SHIFT_MASK or CTRL_MASK.
                    f = eventClass.getField(vals[i]);
                    int mod = f.getInt(null);
                    _mod ^= mod;
                }

                modifiers = _mod;
                // MenuShortcut takes only a key and a shift flag; the platform's menu modifier is
                // implied, so no other modifier bit changes the shortcut.
                mItem.setShortcut(new MenuShortcut(key, (modifiers&Event.SHIFT_MASK)!=0) );
            } catch (NoSuchFieldException e) {
                reportError("Unknown keycode: " + accel);
            } catch (ArrayIndexOutOfBoundsException e) {
                reportError("Unknown keycode: " + accel);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return mItem;
    }

    /**
        Filter &amp; in a menu or menu item label to figure out which of its
        characters is used as a mnemonic, and return the label without the
        mnemonic markers.
    <p>
    */
    private static String filterMnemonic(String value) {
        int len = value.length();
        char ch;
        StringBuffer sb = new StringBuffer(len);
        boolean foundIt = false; // add the next char no matter what after finding &
        // Reset before every scan so a label without '&' does not keep the previous label's
        // mnemonic.
        mnemonicChar = '\0';  // reset mnemonicChar to null in case there is no mnemonic

        for (int i = 0; i < len; i++) {
            ch = value.charAt(i);
            if (ch == '&') {
                if (foundIt) {
                    sb.append(ch);
                }
                // Toggling means "&&" emits one literal '&' and clears the pending mnemonic;
                // "a&&b" gives "a&b" with no mnemonic. An '&' at the end of the label is dropped.
                foundIt = !foundIt; // a double ampersand (&&) yields a literal '&'
            } else {
                sb.append(ch);
                if (foundIt) {
                    // If a label has several single '&' markers, the last one wins.
                    mnemonicChar = Character.toLowerCase(ch);
                    foundIt = false;
                }
            }
        }
        return sb.toString();
    }



    /**
        Method to be overridden by subclasses which can search in their
        scopes for ActionListeners.  By default returns the default
        action listener.
        @see java.awt.Menu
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
        Method to be called internally by MenuLoader objects to look up the
        corresponding property resource
    */
    protected String getResourceString(String s) {
        return resources.getProperty(s);
    }

    /**
        Method to be called internally by MenuLoader objects when errors
        occur under loading properties.
    */
    protected void reportError(String message) {
        System.err.println("MenuLoader: " + message + ".");
    }

    /**
        Method for setting the action listener for this object to a default
        value.
    */
    public void setDefaultActionListener(ActionListener anAction) {
        defaultAction = anAction;
    }

    /**
        Method to be called internally by MenuLoader objects to tokenize a
        value returned by a key.

        @param s String whose components are to be tokenized
    */
    protected String[] tokenize(String s) {
        Vector vector = new Vector();
        // StringTokenizer splits on default whitespace, so tabs and newlines separate tokens too
        // and repeated spaces produce no empty tokens.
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

    // Utility class for converting Checkbox ItemEvents to their
    // commensurate ActionEvents and passing them along to an EXISTING
    // listener whose action is specified by getAction(cmd).

    class ActionAdapter implements ItemListener {

        Hashtable listeners;  // All of the action listeners that have registered
                              // with this checkboxmenuitem.

        ActionAdapter() {
            super();
            listeners = new Hashtable(1);
        }

        public synchronized void addActionListener(ActionListener al) {
            // The listener is used as the key, so adding the same listener twice registers it only
            // once. The value is a placeholder.
            listeners.put(al, new Object());
        }

        public void itemStateChanged(ItemEvent e) {
            // Use the action command of a CheckboxMenuItem source, else empty

            Enumeration keys = listeners.keys();
            Object source = e.getSource();
            String actionString;
            if (source instanceof CheckboxMenuItem) {
                actionString = ((CheckboxMenuItem)source).getActionCommand();
            } else {
                actionString = "";
            }
            while (keys.hasMoreElements()) {
                ActionListener al = (ActionListener)keys.nextElement();
                // Every event uses the ACTION_EVENT id and the original source, so the receiver
                // can inspect the checkbox state itself.
                al.actionPerformed(
                    new ActionEvent(source, Event.ACTION_EVENT, actionString));
            }

        }

        public synchronized void removeActionListener(ActionListener al) {
            listeners.remove(al);
        }
    }
}
