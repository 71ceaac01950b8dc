import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * A class to extract the documentation text of menu items from HTML files
 * into plain text files.
 */

class MenuDocExtract {

    public static final String IMAGE_SUFFIX = "Image";
    public static final String TOOLTIP_SUFFIX = "Tooltip";
    public static final String LABEL_SUFFIX = "Label";
    public static final String ACCEL_SUFFIX = "Accel";
    public static final String ACTION_SUFFIX = "Action";
    public static final String TYPE_SUFFIX = "Type";

    public static final String TYPE_ITEM = "menuitem";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_CHECKBOX = "checkbox";

    public static final char MNEMONIC_ESCAPE = '&';
    
    /**
     * Both class handles are looked up by name once when the class loads; a lookup failure is only
     * printed, leaving the field null.
     */
    private static Class eventClass;
    private static Class keyEventClass;
    private static File sourceDir;
    private static File targetDir;

    static {
	try {
	    keyEventClass = Class.forName("java.awt.event.KeyEvent");
	} catch (ClassNotFoundException ex) {
	    ex.printStackTrace();
	}
	try {
	    eventClass = Class.forName("java.awt.Event");
	} catch (ClassNotFoundException ex) {
	    ex.printStackTrace();
	}
    }
    

    private ResourceBundle resources;
    private Hashtable commands;
    private ActionListener defaultAction;
    /**
     * Stack of titles for the menus currently being processed; pushed on entry to a menu and
     * popped on exit, kept in step with backLinkURL.
     */
    private Vector backLinkTitle;
    /**
     * Stack of file names matching backLinkTitle, one entry per open menu level.
     */
    private Vector backLinkURL;

    MenuDocExtract(final ResourceBundle resources) { 
        this.resources = resources; 
        this.commands = null;
        this.defaultAction = null;
        backLinkTitle = new Vector();
        backLinkURL = new Vector();
    }
  
    /**
     * Processes one menu: reads its label and item list, then handles each item under the same
     * file prefix. Returns the label with mnemonic markers removed, or null if the list or label
     * is missing.
     */
    protected String createMenu(String prefix, String key) {
        String menuTitle = getResourceString(key + LABEL_SUFFIX);
        String itemList = getResourceString(key);
        char[] accelChar = new char[1];
        if (itemList == null) {
            reportError("Menu \"" + key + "\" not found or empty");
            return null;
        }
        // Items are split on white space, so a list of only blanks yields no items and no output
        // files.
        String[] items = tokenize(itemList);
        if (menuTitle == null) {
            reportError("Label for menu key \"" + key + "\" not found");
            return null;
        }
        menuTitle = filterMnemonic(menuTitle, accelChar);
        if (itemList == null) {
            reportError("Menu \"" + key + "\" not found or empty");
            return null;
        }

        // Pushed before the items are processed so nested menus see this menu as their parent;
        // both pops below must stay paired with these pushes.
        backLinkTitle.addElement(menuTitle + " Menu");        
        backLinkURL.addElement(prefix + key + ".html");        
        for (int i = 0; i < items.length; i++) {
            // separators ("-") are skipped
            if (!items[i].equals("-")) {
                // if the item is itself a menu then process recursively
                createMenuItem(prefix, items[i]);
            }
        }
        // Popped in reverse order of the pushes; an early return between push and pop would leave
        // the stacks unbalanced.
        backLinkURL.removeElementAt(backLinkURL.size()-1);        
        backLinkTitle.removeElementAt(backLinkTitle.size()-1);
        return menuTitle;
    }
       
   /**
     * Processes a menu bar and prints the title of each of its menus.
     * @param key is the key to a menu bar definition in the resources. The
     * value is a white-space separated list of menu keys.
     */
    protected void createMenuBar(String key) {
        String itemList = getResourceString(key);
        if (itemList == null) {
            reportError("MenuBar \"" + key + "\" not found or empty");
            return;
        }
        // The index entry is the bottom of the back-link stacks for the whole run.
        backLinkTitle.addElement("Index");        
        backLinkURL.addElement("index.html");        
        String[] menuItems = tokenize(itemList);

    	for (int i = 0; i < menuItems.length; i++) {
            // The menu bar key is passed as the prefix, so with bar key "mb" and menu key "file"
            // the menu's items read and write files named "mbitem" style: prefix "mb" plus item
            // key.
            String title = createMenu(key, menuItems[i]);
            // A menu that fails prints "null" here, since createMenu returns null on error.
            System.out.println(title);
        }
        backLinkURL.removeElementAt(backLinkURL.size()-1);        
        backLinkTitle.removeElementAt(backLinkTitle.size()-1);
    }


    /**
     * This method copies the documentation text of a menu item from its
     * HTML file in the source directory to a text file in the target
     * directory. The name of the menu item is obtained from
     * the resources using the given <code>key</code> + "Label".
     * Items of type menu are processed as menus.
     * @param prefix is the current files prefix.
     * @param key is the base name of all keys related to this menu item.
     * @return String is the menu item title, or null on error.
     */
    public String createMenuItem(String prefix, String key) {
        String iconName = getResourceString(key + IMAGE_SUFFIX);
        String name = getResourceString(key + LABEL_SUFFIX);
        String type = getResourceString(key + TYPE_SUFFIX);
        String actionKey = getResourceString(key + ACTION_SUFFIX);
        String accelName = getResourceString(key + ACCEL_SUFFIX);
        String desc = getResourceString(key + TOOLTIP_SUFFIX);

        char[] accelChar = new char[1];
        // The source file is opened before the label and type checks, so a missing one ends the
        // program with exit code 2; the target file only after them, so the text of a menu is
        // kept.
        InputStream in = getInputStreamForKey(prefix + key);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

        if (name == null) {
            reportError("Label for menu item key \"" + key + "\" not found");
            try {in.close();} catch (IOException ex) {}
            return null;
        }

        // strip the mnemonic marker from the label
        name = filterMnemonic(name, accelChar);
        if (type != null) {
            type = type.toLowerCase();
        }
        // Without an explicit action key the item key itself serves as the action command.
        String actionCommand = actionKey != null ? actionKey : key;

        // A missing type is treated as a plain item; only "menu" recurses, any other unknown type
        // is an error.
        if (type != null && (!type.equals(TYPE_ITEM)) &&
            (! type.equals(TYPE_CHECKBOX))) {
            try {in.close();} catch (IOException ex) {}
            if (type.equals(TYPE_MENU)) {
                return createMenu(prefix, key);
            }
            else {
                reportError("Unknown menu type: " + type);
                return null;
            }
        }
        OutputStream os = getOutputStreamForKey(prefix + key);
        PrintWriter writer = new PrintWriter(os);
        
        try {
            // skip through first boilerplate
            String line = reader.readLine();
            // Everything up to and including the first line holding "</H3>" is dropped; without
            // such a line nothing is written.
            while (line != null && line.indexOf("</H3>") < 0) {
                line = reader.readLine();
            }
            if (line != null) {
                line = reader.readLine();
                // At most one blank line after the heading is skipped.
                if (line != null && line.trim().equals("")) {
                    line = reader.readLine();
                }
                // An optional "<H4>" heading is dropped, along with the next line only if it
                // closes the heading.
                if (line != null && line.indexOf("<H4>") >= 0) {
                    line = reader.readLine();
                    if (line != null && line.indexOf("</H4>") >= 0) {
                        line = reader.readLine();
                    }
                }
                // Copies lines until the one containing "</BODY>", which is itself not copied.
                while (line != null && line.indexOf("</BODY>") < 0) {
                    writer.println(line);
                    line = reader.readLine();
                }
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

        // The writer is closed first so buffered text is flushed before the streams are closed.
        writer.close();
        try {os.close();} catch (IOException ex) {}
        try {reader.close();} catch (IOException ex) {}
        try {in.close();} catch (IOException ex) {}

        return name;
    }
  
    /**
     * Parse and remove the mnemonic markers from a string. A mnemonic char
     * is preceded by an <code>MNEMONIC_ESCAPE</code> char; a doubled
     * <code>MNEMONIC_ESCAPE</code> stands for the escape char itself.
     * 
     * @param s String on which to search for the mnemonic char.
     * @param accelChar The array at index 0 will be filled with the
     *  mnemonic char (if any) from the string.
     * @return the string with the MNEMONIC_ESCAPE markers removed.
     */
    private static String filterMnemonic(String s, char[] accelChar) {
        String prefix, postfix;
        // Only the first escape is handled here; the rest of the string is handled by recursion
        // after the escaped char.
        int index = s.indexOf(MNEMONIC_ESCAPE);
        
        if (index < 0) {
            // There is no mnemonic
            return s;
        }
        
        if (index + 1 < s.length()) {
            // Get the char after the mnemonic char
            char c = s.charAt(index + 1);

            // A doubled escape yields a literal escape char and sets no mnemonic. For "Save &As"
            // the result is "Save As" with 'A' stored; for "A&&B" the result is "A&B".
            if (c != MNEMONIC_ESCAPE) {
                accelChar[0] = c;
            }
            
            prefix = s.substring(0, index);
            // Skips both the escape and the char after it, which is re-added literally on the next
            // line.
            postfix = s.substring(index + 2);
            // If several mnemonics occur, the last one found wins in accelChar[0].
            return prefix + c + filterMnemonic(postfix, accelChar);
        } else {
            // The mnemonic char was the last char. Just remove it.
            return s.substring(0, index);
        }       
    }

    /**
     * Get action listener for action command. If no listener has been set,
     * the default action listener is returned.
     */
    protected ActionListener getAction(String action) {
        // A missing table, or no entry for the command, falls back to the default listener, which
        // may itself be null.
        ActionListener listener = commands == null ? null : 
            (ActionListener) commands.get(action);
        if (listener == null) {
            return defaultAction;
        }
        return listener;
    }

    public Hashtable getCommands() {
        return commands;
    }

    public ActionListener getDefaultActionListener() {
        return defaultAction;
    }

    protected static InputStream getInputStreamForKey(String key) {
        // The source file is the key plus ".html" inside the source directory given on the command
        // line.
        File in = new File(sourceDir, key + ".html");
        InputStream is;
        try {
            is = new FileInputStream(in);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            System.exit(2);
            return null;
        }
        return is;
    }

    protected static OutputStream getOutputStreamForKey(String key) {
        // An existing target file with the same name is overwritten; failure to create it ends the
        // program with exit code 3.
        File out = new File(targetDir, key + ".txt");
        OutputStream os;
        try {
            os = new FileOutputStream(out);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            System.exit(3);
            return null;
        }
        return os;
    }

    /**
     * Gets the URL of the resource whose name is specified by the key
     * <code>key</code> in the ResourceBundle.
     */
    protected URL getResource(String key) {
        String name = getResourceString(key);
        if (name != null) {
            return this.getClass().getResource(name);
        }
        return null;
    }

    /**
     * Gets the string specified by the key <code>key</code> from the 
     * ResourceBundle. If this is unable to find the key, <code>null</code> 
     * is returned.
     */
    protected String getResourceString(String key) {
        String aString;
        try {
            aString = resources.getString(key);
        }
        catch (MissingResourceException mre) {
            aString = null;
        }
        return aString;
    }

    protected ImageIcon loadImageIcon(URL imageURL) {
        return new ImageIcon(imageURL);
    }


    public static void main(String argv[]) {
        // usage() exits the program, so a bad argument count never reaches the indexing below.
        if (argv.length != 4) {
            System.err.println("Illegal number of parameters");
            usage();
        }
        ResourceBundle resources = null;
        try {
            // The bundle is found by base name for the default locale.
            resources = ResourceBundle.getBundle(argv[0], 
        	    Locale.getDefault());
        }
        catch (MissingResourceException ex) {
            System.err.println("Resource bundle not found");
            usage();
        }
        
        sourceDir = new File(argv[2]);
        if (! sourceDir.isDirectory()) {
            System.err.println(
        	"Source directory parameter doesn't refer a directory");
            usage();
        }
        
        targetDir = new File(argv[3]);
        if (! targetDir.isDirectory()) {
            System.err.println(
        	"Target directory parameter doesn't refer a directory");
            usage();
        }
  
        // Argument order is bundle name, menu bar key, source directory, target directory.
        new MenuDocExtract(resources).createMenuBar(argv[1]);
        System.exit(0);
    }
  
    protected void reportError(String msg) {
        System.err.println("MenuDocExtract: " + msg + ".");
    }
    
    /**
     * This method sets the <code>Hashtable</code> where the action listeners
     * for the menu items are stored.
     */
    public void setCommands(Hashtable commands) {
        this.commands = commands;
    }

    /**
     * This method sets the default action listener that is assigned to
     * menu items that have no explicitly set action.
     */
    public void setDefaultActionListener(ActionListener defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Takes a string with tokens separated by space and gives
     * back all the tokens. Tokens are separated by white space as
     * defined by {@link StringTokenizer}.
     * @param tokens is a string with white-space separated tokens.
     * @return String[] includes all tokens as separate strings.
     */
    protected String[] tokenize(String tokens) {
        Vector vTokens = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(tokens);
        while (tokenizer.hasMoreTokens()) {
            vTokens.addElement(tokenizer.nextToken());
        }
        String[] arrayTokens = new String[vTokens.size()];
        for (int i = 0; i < arrayTokens.length; i++) {
	    arrayTokens[i] = (String) vTokens.elementAt(i);
        }
        return arrayTokens;
    }
    
    /**
     * Always terminates with exit code 1.
     */
    private static void usage() {
        System.err.println("Usage: java MenuDocExtract <resourcebundle> " + 
            "<key> <source directory> <target directory>");
        System.exit(1);
    }


    /**
     * Mirrors "Name", "enabled" and "checked" property changes of an action onto its menu item.
     */
    private class ActionChangedListener implements PropertyChangeListener {
        JMenuItem menuItem;

        ActionChangedListener(JMenuItem mi) {
            super();
            this.menuItem = mi;
        }

        public void propertyChange(PropertyChangeEvent e) {
            String proName = e.getPropertyName();
            // Property names are matched case-sensitively, so "Name" and "enabled" differ in case
            // on purpose.
            if (e.getPropertyName().equals("Name")) {
                String text = (String) e.getNewValue();
                menuItem.setText(text);
            } else if (proName.equals("enabled")) {
                Boolean enabledState = (Boolean) e.getNewValue();
                menuItem.setEnabled(enabledState.booleanValue());
            } else if (proName.equals("checked") && 
                       (menuItem instanceof JCheckBoxMenuItem) ) {
                Boolean selected = (Boolean) e.getNewValue();
                JCheckBoxMenuItem cb = (JCheckBoxMenuItem) menuItem;
                // State is set only when it differs, to avoid firing an extra item event for an
                // unchanged value.
                if (cb.getState() != selected.booleanValue()) {
                    cb.setState(selected.booleanValue());
                }
            }
        }
    }
}
