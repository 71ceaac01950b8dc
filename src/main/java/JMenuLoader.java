import java.awt.Event;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 *
 * This class handles the loading of menubars and menus from a property text file.
 * It allows individual menu items to be defined and shared several times if necessary.
 * When loading some menu, it will automatically create menu items that are necessary to
 * the description of the menu.
 *
 * The format of the property file is as follows:
 *  - key+"Label"=Label
 *  - key+"Type"=menuitem|menu|checkbox
 *  - key+"Action"=ActionCommand
 *  - key+"Accel"=KeyCode Mask1 Mask2 ...
 *
 * For a menubar:
 *  - key=menulist
 *  - where menulist is composed of a list of keys separated by spaces
 *
 * For a menu:
 *  - key=itemslist
 *  - where itemslist is composed of a list of keys separated by spaces,
 *    or '-' for separators.
 *
 */

public class JMenuLoader {

    /** A property suffix that defines the image key */
    public static final String IMAGE_SUFFIX = "Image";

    /** A property suffix that defines the label key */
    public static final String LABEL_SUFFIX = "Label";

    /** A property suffix that defines the accelerator */
    public static final String ACCEL_SUFFIX = "Accel";

    /** A property suffix that defines the action command */
    public static final String ACTION_SUFFIX = "Action";

    /** A property suffix that defines the type of item */
    public static final String TYPE_SUFFIX  = "Type";

    /** A property value that corresponds to a menu item */
    public static final String TYPE_ITEM     = "menuitem";

    /** A property value that corresponds to a menu */
    public static final String TYPE_MENU     = "menu";

    /** A property value that corresponds to a checkbox menu item */
    public static final String TYPE_CHECKBOX = "checkbox";

    /** The character that must be doubled in a label
     * to produce a non-interpreted character */
    public static final char MNEMONIC_ESCAPE  = '&';

    // PRIVATE VARIABLES

    private static Class eventClass;

    private static Class keyEventClass;

    static {
        try {
            // Loaded by reflection so the accelerator tokens can be resolved as field names; if
            // loading failed, the field stays null and any Accel entry throws
            // NullPointerException.
            keyEventClass = Class.forName( "java.awt.event.KeyEvent" );
        } catch ( ClassNotFoundException cnfe ) {
            cnfe.printStackTrace();
        }

        try {
            eventClass = Class.forName( "java.awt.Event" );
        } catch ( ClassNotFoundException cnfe ) {
            cnfe.printStackTrace();
        }
    }

    /** The actual resources, if a ResourceBundle was used */
    private ResourceBundle resources;

    /** The actual properties, if a Properties was used */
    private Properties properties;

    /** The command-listener table */
    private Hashtable commands;

    /** The default listener, if no listener is found in the table */
    private ActionListener defaultAction;

    /** Creates a new JMenuLoader using Properties */
    public JMenuLoader(Properties properties) {
        this.resources = null;
        this.properties = properties;
        this.commands = null;
        this.defaultAction = null;
    }

    /** Creates a new JMenuLoader using a ResourceBundle */
    public JMenuLoader(ResourceBundle resources) {
        this.resources = resources;
        this.properties = null;
        this.commands = null;
        this.defaultAction = null;
    }

    /**
     * Create a menu description from properties.
     * It is used internally, but can be called by overriding classes.
     * The label can contain the '&' character to make the character
     * following it the mnemonic; if several are given, the last one is used.
     *
     * @param key The key of the menu to load
     * @see JMenuLoader
     */

    protected JMenu createMenu(String key) {
        String label = getResourceString(key + LABEL_SUFFIX);
        String list = getResourceString(key);
        String[] itemList;
        char[] mnemonic = new char[1];

        if ( list == null ) {
            reportError("Menu \"" + key + "\" not found or empty");
            return null;
        }

        // The list is split on whitespace; a list of only blanks gives a menu with no items rather
        // than an error.
        itemList = tokenize(list);

        if (label == null) {
            reportError("Label for menu key \"" + key + "\" not found");
            return null;
        }

        label = filterMnemonic(label, mnemonic);

        if ( list == null ) {
            reportError("Menu \"" + key + "\" not found or empty");
            return null;
        }
        JMenu menu = new JMenu(label);

        if (mnemonic[0] != 0)
            menu.setMnemonic(mnemonic[0]);

        // for all items of the menu, create menu item and add to menu
        for ( int i = 0; i < itemList.length; i++ ) {
            // "-" is reserved as a separator, so no item key can be a single dash.
            if ( itemList[i].equals("-") )
                menu.addSeparator();
            else {

                JMenuItem child = createMenuItem(itemList[i]);
                // Items that fail to load are reported and skipped, so one bad key leaves the rest
                // of the menu intact.
                if (child != null)
                    menu.add( child );
            }
        }

        menu.setBackground( SystemColor.menu );

        return menu;
    }

    /**
     * Create a menubar from properties.
     * It is used internally, but can be called by overriding classes.
     *
     * @param key The key of the menu to load
     * @see JMenuLoader
     */


    protected JMenuBar createMenuBar(String key) {
        JMenuBar menubar = new JMenuBar();
        String list = getResourceString( key );
        String[] menuList;

        if ( list == null ) {
            reportError("MenuBar \"" + key + "\" not found or empty");
            return null;
        }

        menuList = tokenize( list );

        for ( int i = 0; i < menuList.length; i++ ) {
            JMenu child = createMenu(menuList[i]);
            // Menus that fail to load are skipped; the bar is still returned, possibly empty.
            if (child != null)
                menubar.add( child );
        }

        menubar.setBackground( SystemColor.menu );
        return menubar;
    }

    /**
     * Create a menu item from properties.
     * It is used internally, but can be called by overriding classes.
     * The label can contain the '&' character to make the character
     * following it the mnemonic; if several are given, the last one is used.
     *
     * @param key The key of the menu item to load
     * @see JMenuLoader
     */


    public JMenuItem createMenuItem(String key) {
        String label = getResourceString(key + LABEL_SUFFIX);
        String type = getResourceString(key + TYPE_SUFFIX);
        String action = getResourceString(key + ACTION_SUFFIX);
        String accel = getResourceString(key + ACCEL_SUFFIX);

        char[] mnemonic = new char[1];

        if (label == null) {
            reportError("Label for menu item key \"" + key + "\" not found");
            return null;
        }

        label = filterMnemonic(label, mnemonic);

        // Type matching ignores case, so "Menu" and "CHECKBOX" are accepted.
        if (type != null)
            type = type.toLowerCase();

        if (action == null) {
            // With no Action entry the key itself is the action command, and so the key looked up
            // in the command table.
            action = key;
        }

        boolean group = false;

        JMenuItem item;

        ActionListener listener = null;

        // simple menu item
        if (type == null || type.equals( TYPE_ITEM )) {
            // menu item
            item = new JMenuItem( label );
            item.setActionCommand( action );

            listener = getAction(action);
        }

        // check box menu item
        else if (type.equals( TYPE_CHECKBOX )){
            item = new JCheckBoxMenuItem( label );
            item.setActionCommand( action );

            listener = getAction(action);

            if ((listener instanceof Action) &&
                    (Boolean.valueOf(String.valueOf(((Action)listener).getValue("checked"))).booleanValue()))
                ((JCheckBoxMenuItem)item).setState(true);
        }


        // sub menu
        else if (type.equals( TYPE_MENU )) {
            // A submenu item reuses its own key as a menu key, so the same key must carry both the
            // item list and the Label; the Type, Action and Accel entries then only matter through
            // createMenu.
            item = createMenu( key );
            if (item == null)
                return null;
            // Marks a submenu so it is not disabled below for lacking a listener, since submenus
            // never look one up.
            group = true;
        }

        // unknown
        else  {
            reportError("Unknown menu type: " + type);
            return null;
        }

        // create event listeners

        if (listener != null) {
            item.addActionListener( listener );

            if (listener instanceof Action) {
                Action act = (Action)listener;

                // The listener holds the item for as long as the Action keeps it, so a shared
                // Action updates every item built for it, across all menus that reuse the key.
                act.addPropertyChangeListener( new ActionChangedListener(item));
                // The item starts in the Action's current enabled state; later changes arrive
                // through ActionChangedListener.
                item.setEnabled(act.isEnabled());
            }
        }

        else	// test any item except for group menu
            if (!group)
                item.setEnabled(false);

        // create short cut: the first token is a KeyEvent field, the others toggle Event masks
        if ( accel != null ) {
            try {
                String[] accelarray = tokenize(accel);
                // Tokens name public static int fields looked up by reflection, e.g. "Accel=VK_S
                // SHIFT_MASK" reads KeyEvent.VK_S and Event.SHIFT_MASK. An empty Accel value
                // yields no tokens, so accelarray[0] throws ArrayIndexOutOfBoundsException, which
                // is reported like an unknown key code.
                int keycode = keyEventClass.getField(accelarray[0]).getInt(null);
                // CTRL_MASK is always the starting mask, and each further token is XORed in, so
                // listing CTRL_MASK again removes it: "VK_S CTRL_MASK" gives a shortcut with no
                // modifier, and "VK_S SHIFT_MASK" gives Ctrl+Shift+S.
                int mask = Event.CTRL_MASK;

                for (int i=1; i<accelarray.length; i++) {
                    mask ^= eventClass.getField( accelarray[i] ).getInt(null);
                }
                item.setAccelerator( KeyStroke.getKeyStroke(keycode, mask) );
            } catch ( NoSuchFieldException nsfe ) {
                reportError("Unknown keycode: " + accel);
            } catch ( ArrayIndexOutOfBoundsException aioobe ) {
                reportError("Unknown keycode: " + accel);
            } catch ( SecurityException se ) {
                se.printStackTrace();
            } catch ( IllegalAccessException iae ) {
                iae.printStackTrace();
            }
        }

        // add mnemonic if necessary
        if (mnemonic[0] != 0)
            item.setMnemonic(mnemonic[0]);

        // set the default background color
        item.setBackground( SystemColor.menu );

        return item;
    }

    /**
     * Remove all MNEMONIC_ESCAPE characters and store the character following
     * the last one as the mnemonic. A doubled MNEMONIC_ESCAPE produces a
     * literal character and is not used as a mnemonic.
     */
    private static String filterMnemonic(String aLabel, char[] aMnemonic) {

        int i = aLabel.indexOf( MNEMONIC_ESCAPE );
        if (i < 0)
            return aLabel;

        if ((i+1) < aLabel.length()) {
            char mnemonic = aLabel.charAt(i+1);
            if (mnemonic != MNEMONIC_ESCAPE) {
                aMnemonic[0] = mnemonic;

            }
            // Recurses on the text after the escaped character, so the last unescaped '&' wins.
            // For "&&Save &As" the result is "&Save As" with mnemonic 'A'; a doubled '&' keeps one
            // '&' and sets no mnemonic.
            return aLabel.substring(0,i) + mnemonic +
                filterMnemonic( aLabel.substring(i+2), aMnemonic );
        }

        // A trailing '&' with nothing after it is dropped and sets no mnemonic.
        return aLabel.substring(0, i);
    }

    /**
     * Return the listener registered for the action command, or the default listener.
     */
    protected ActionListener getAction( String anActionCommand ) {
        ActionListener listener;

        if (commands == null)
            listener = null;
        else
            listener = (ActionListener)commands.get(anActionCommand);

        // A command with no table entry, or no table at all, falls back to the default listener,
        // which may itself be null.
        if ( listener == null )
            return defaultAction;
        else
            return listener;
    }

    /**
     * Return the command hashtable
     */
    public Hashtable getCommands() {
        return commands;
    }

    /**
     * Return the default ActionListener
     */
    public ActionListener getDefaultActionListener() {
        return defaultAction;
    }

    /**
     * Get a string with the specified key in the list of resources or in the properties.
     */
    protected String getResourceString(String key) {
        String label;

        // get label
        if (resources != null)
            try {
                label = resources.getString(key);
            }
            catch (MissingResourceException mre) {
                // A missing bundle key is treated like a missing property, so callers only need to
                // check for null.
                label = null;
            }
        else
            label = properties.getProperty(key);

        return label;
    }

    /**
     * Report an error
     */
    protected void reportError(String anError) {
        System.err.println( "JMenuLoader: " + anError + "." );
    }

    /**
     * Set the command hashtable
     * @param aCommands the command hashtable
     */
    public void setCommands(Hashtable aCommands) {
        commands = aCommands;
    }

    /**
     * Set the default ActionListener
     * @param anActionListener an ActionListener
     */
    public void setDefaultActionListener(ActionListener anActionListener) {
        defaultAction = anActionListener;
    }

    /**
     * A private class to handle property changes.
     * Keeps a menu item in sync with the name, enabled and checked
     * properties of its Action.
     */
    private class ActionChangedListener implements PropertyChangeListener {

        JMenuItem menuItem;

        ActionChangedListener( JMenuItem aMenuItem ) {
            menuItem = aMenuItem;
        }

        public void propertyChange( PropertyChangeEvent anEvent ) {
            String propertyName = anEvent.getPropertyName();

            // NAME changes replace the whole text, so a new name is shown as given, without
            // mnemonic filtering.
            if (anEvent.getPropertyName().equals(Action.NAME)) {
                String text = (String)anEvent.getNewValue();
                menuItem.setText(text);
            }
            else if (propertyName.equals("enabled")) {
                // Assumes the new value is a non-null Boolean; a null value throws
                // NullPointerException here.
                Boolean enabledState = (Boolean)anEvent.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            }
            else if ( (propertyName.equals("checked")) && (menuItem instanceof JCheckBoxMenuItem) ) {
                boolean checkBoxState = ((Boolean)anEvent.getNewValue()).booleanValue();
                JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem)menuItem;

                // Only sets the state when it differs, so a change the item already shows does not
                // fire further item events.
                if ( checkBox.getState() != checkBoxState )
                    checkBox.setState(checkBoxState);
            }
        }
    }

    /**
     * Create an array of String objects by tokenizing a given List.
     *
     * @param keys  A string which forms a list.
     **/
    protected String[] tokenize( String keys ){
        Vector temp = new Vector();
        // Uses the default delimiters (space, tab, newline, carriage return, form feed), so keys
        // cannot contain whitespace.
        StringTokenizer t = new StringTokenizer( keys );
        while (t.hasMoreTokens()) {
            temp.addElement(t.nextToken());
        }

        String keylist[] = new String[temp.size()];
        for (int i = 0; i < keylist.length; i++) {
            keylist[i] = (String)(temp.elementAt(i));
        }

        return keylist;
    }
}
