package MenuPreview;

import Utils.FileUtil;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
	A utility class that will build menu bars and menus defined
	by a properties resource for Swing.
  <p>
	<b>Description:</b>
	<blockquote>
	The JMenuLoader class is used to create a menu bar and
	associated JMenu and JMenuItem components. From a string read in
	from a resource file, an instatiation of an appropriate
	JMenuBar, JMenu or JMenuItem is created.
	</blockquote>
  <p>
	<b>Usage:</b>
	<blockquote><pre>
	JMenuLoader builder = new JMenuLoader(
		new FileInputStream("MenuDefs.properties"));
	builder.setDefaultActionListener(this);
	JMenuBar menuBar = builder.createMenuBar("menuBar");
	setJMenuBar(menuBar);
	</pre></blockquote>
  <p>
	Will create a menu bar who's menus are defined by "menuBar"
	in the properties.  For each menu specified by
	"menuBar" a JMenu will be created.  The JMenu is populated with
	JMenuItems by using the tokens associated with the JMenu property
	key, as a property key to another block of information for creating
	that menu item.
  <p>
	<b>Property menu definitions:</b>
	<blockquote><pre>
	menuBar=fileMenu editMenu
	editMenu=editUndo - editCut editCopy editPaste
	editMenuLabel=&amp;Edit
	editUndoLabel=&amp;Undo
	editUndoAction=undo.edit
	editUndoAccel=VK_Z
	editCutLabel=Cu&amp;t
	editCopyLabel=&amp;Copy
	editPasteLabel=&amp;Paste
	</pre></blockquote>
 */
class JMenuLoader {
	// *******************************************************************
	// *** Class Variables                                             ***
	// *******************************************************************

	/**
	 * Reference to java.awt.Event class loaded at runtime.
	 */
	private static Class eventClass;

	/**
	 * Reference to java.awt.event.KeyEvent class loaded at runtime.
	 */
	private static Class keyEventClass;

	// *******************************************************************
	// *** Class Initialization                                        ***
	// *******************************************************************

	static {
		// Load the classes whose constants are looked up by name
		// when parsing accelerators.

		try {
			// A failed load leaves the field null, and any later Accel property then throws
			// NullPointerException in createMenuItem.
			keyEventClass = Class.forName("java.awt.event.KeyEvent");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// Same rule as above: this class supplies the modifier mask constants looked up by name.
		try {
			eventClass = Class.forName("java.awt.Event");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	// *******************************************************************
	// *** Instance Variables                                          ***
	// *******************************************************************

	/**
	 * This <code>Properties</code> object contains the associations between the
	 * tokens found in the menu definitions with the text and label settings
	 * for the menu components.
	 */
	private Properties resources;

	/**
	 * A <code>Hashtable</code> to use when looking up an action when
	 * the menu definition does not specifiy and action property.
	 */
	private Hashtable commands;

	/**
	 * A default action for the items or bindings to trigger.
	 */
	private ActionListener defaultAction;

	/**
	 * The default location for loading images
	 */
	private String imagePath;

	/**
	 * Specifies if images will be loaded by this JMenuLoader.
	 */
	private boolean useImages;

	// *********************************************************************
	// *** Constructors                                                  ***
	// *********************************************************************

	/**
	 * Constructs a menu builder to createMenuBar(String) and have JMenu and
	 * JMenuItem instatiations created for the JMenuBar and others.
	 * The properties are read from the given stream.
	 * 
	 * @param input Stream containing the menu definitions.
	 */
	JMenuLoader(InputStream input) throws IOException {
		// The stream is read but never closed here; the caller keeps ownership of it.
		resources = new Properties();
		resources.load(input);
		commands = null;
		defaultAction = null;
		// Images resolve against the working directory unless the two-argument constructor gives a
		// path.
		imagePath = System.getProperty("user.dir");
		useImages = true;
	}
	/**
	 * Same defaults as the stream constructor, but the given Properties object is shared, not
	 * copied.
	 */
	JMenuLoader(Properties bundle) {
		resources = bundle;
		commands = null;
		defaultAction = null;
		imagePath = System.getProperty("user.dir");
		useImages = true;
	}

	/**
	 * Constructs a menu builder to createMenuBar(String) and have JMenu and
	 * JMenuItem instatiations created for the JMenuBar and others.
	 * A String is given to specifiy the location of the images;
	 * if it is null, no images are loaded.
	 * 
	 * @param bundle Properties containing menu definitions.
	 * @param path Path to where images are located.
	 */
	JMenuLoader(Properties bundle, String path) {
		resources = bundle;
		imagePath = path;
		commands = null;
		defaultAction = null;
		// A null path turns image loading off entirely, so Image properties are ignored rather
		// than resolved.
		useImages = (path == null ? false : true);
	}

	/**
	 * Creates a JMenu with children defined by the resource
	 * strings associated with <code>String</code> <code>menuKey</code>.
	 * Its children are defined a string of tokens that get looked up
	 * to have JMenuItem's (or children JMenu's) created and added
	 * to this JMenu.
	 * 
	 * @param menuKey Key string to find children menu item definitions.
	 * @return Created JMenu with its children.
	 */
	protected JMenu createMenu(String menuKey) {
		// The label and definition are both required; a missing one drops the whole menu and
		// returns null.
		String label = getResourceString(menuKey + Const.LABEL_SUFFIX);
		String definition = getResourceString(menuKey);
		char[] mnemonic = new char[1];
		if (definition == null) {
			reportError("Menu \"" + menuKey + "\" not found or empty");
			return null;
		}
		String[] menuItemKeys = tokenize(definition);
		if (label == null) {
			reportError("Label for menu key \"" + menuKey + "\" not found");
			return null;
		}
		// The mnemonic slot starts at zero, which means "no mnemonic"; filterMnemonic only writes
		// it when it finds a marker.
		label = filterMnemonic(label, mnemonic);
		if (definition == null) {
			reportError("Menu \"" + menuKey + "\" not found or empty");
			return null;
		}
		JMenu menu = new JMenu(label);
		if (mnemonic[0] != (char)0x0) {
			menu.setMnemonic(mnemonic[0]);
		}
		for (int i = 0; i < menuItemKeys.length; i++) { 
			// A lone "-" token becomes a separator instead of being looked up as an item key.
			if (menuItemKeys[i].equals("-")) {
				menu.addSeparator();
			} else {
				// Items that fail to build are skipped, so a bad entry never aborts the rest of
				// the menu.
				JMenuItem item = createMenuItem(menuItemKeys[i]);
				if (item != null) {
					menu.add(item);
				}
			}
		}
		menu.setBackground(java.awt.SystemColor.menu);
		return menu;
	}

	/**
	 * Creates a JMenuBar with its children defined by the resource
	 * strings as associated with <code>String</code> <code>menuKey</code>
	 * as look up mapping in the resources. The definition contains a
	 * string of tokens that get looked up to have JMenu's created
	 * and added to the JMenuBar
	 * 
	 * @param menuBarKey Key string to find children menus.
	 * @return Created JMenuBar with its children.
	 */
	protected JMenuBar createMenuBar(String menuBarKey) {
		// Menus that fail to build are left out; the bar is still returned, and may be empty.
		JMenuBar menuBar = new JMenuBar();
		String definition = getResourceString(menuBarKey);
		if (definition == null) {
			reportError("MenuBar \"" + menuBarKey + "\" not found or empty");
			return null;
		}
		String[] menuKeys = tokenize(definition);
		for (int i = 0; i < menuKeys.length; i++) { 
			JMenu menu = createMenu(menuKeys[i]);
			if (menu != null) {
				menuBar.add(menu);
			}
		}
		menuBar.setBackground(java.awt.SystemColor.menu);
		return menuBar;
	}

        /**
         * Creates a JMenuItem based on the following look up suffixes:<br>
         * <blockquote><pre>
         * menuItemKey + "Image"
         * menuItemKey + "Label"
         * menuItemKey + "Type"
         * menuItemKey + "Action"
         * menuItemKey + "Accel"
         * </pre></blockquote>
         * The key used is associated with an action listener and the action
         * key setting for the menu item, taken from the "Action" string,
         * if supplied.
         * <p>
         * Labels by default do not have mnemonics unless &amp; prefixes a
         * character. For the &amp; character to show in a label, the &amp;&amp;
         * sequence has to be used.  For example, to get "Find Next" where "N" is
         * the mnemonic, you use <code>Find &amp;Next</code>.
         * For the label to get just "&amp;" you would use <code>&amp;&amp;</code>.
         * <p>
         * Accelerators use a parsing that utilizes a <code>StringTokenizer</code>
         * to find individual words to format the accelerator.  You use the
         * word "VK_" followed by a letter corisponding to the keycode, e.g. to
         * specifiy a keystroke with the a key code of <code>java.awt.event.KeyEvent.VK_Z</code>,
         * you would put in <code>VK_Z</code>.  Modifiers are specified by the names of
         * the constants in <code>java.awt.Event</code>, e.g. <code>java.awt.Event.META_MASK</code> is
         * specified as <code>META_MASK</code>.
         * 
         * @param menuItemKey Key string to find menu item definitions.
         * @return Created JMenuItem.
         */
	public JMenuItem createMenuItem(String menuItemKey) {
		// The image is looked up only when images are enabled, which avoids URL building with a
		// null path.
		URL imageURL = (useImages ? getResource(menuItemKey + Const.IMAGE_SUFFIX) : null);
		String label = getResourceString(menuItemKey + Const.LABEL_SUFFIX);
		String type = getResourceString(menuItemKey + Const.TYPE_SUFFIX);
		String cmdName = getResourceString(menuItemKey + Const.ACTION_SUFFIX);
		String accel = getResourceString(menuItemKey + Const.ACCEL_SUFFIX);
		char[] mnemonic = new char[1];
		ActionListener listener;
		JMenuItem item;
		if (label == null) {
			reportError("Label for menu item key \"" + menuItemKey + "\" not found");
			return null;
		}
		// The mnemonic is stripped from the label before any item is built, so nested menus get
		// the cleaned text.
		label = filterMnemonic(label, mnemonic);
		if (type != null) {
			// Type matching ignores case, so "Checkbox" and "CHECKBOX" both select a check box
			// item.
			type = type.toLowerCase();
		}
		// With no Action property the item key itself serves as the command, e.g. "editCut".
		if (cmdName == null) {
			cmdName = menuItemKey;
		}
		if ((type == null) || type.equals(Const.TYPE_ITEM)) {
			item = new JMenuItem(label);
			item.setActionCommand(cmdName);
			listener = getAction(cmdName);
		} else if (type.equals(Const.TYPE_CHECKBOX)) {
			item = new JCheckBoxMenuItem(label);
			item.setActionCommand(cmdName);
			listener = getAction(cmdName);
		} else if (type.equals(Const.TYPE_MENU)) {
			// A "menu" type recurses into createMenu with the same key, which re-reads its label
			// and definition; a menu that names itself loops until the stack overflows.
			item = createMenu(menuItemKey);
			if (item == null) {
				return null;
			}
			listener = null;
		} else {
			reportError("Unknown menu type: " + type);
			return null;
		}
		if (imageURL != null) {
			item.setHorizontalTextPosition(SwingConstants.RIGHT);
			item.setIcon(loadImageIcon(imageURL));
		}
		if (listener != null) {
			item.addActionListener(listener);
			if (listener instanceof Action) {
				((Action)listener).addPropertyChangeListener(new ActionChangedListener(item));
				item.setEnabled(((Action)listener).isEnabled());
			}
		} else if (!(item instanceof JMenu)) {
			item.setEnabled(false);
		}
		if (accel != null) {
			try {
				String[] tokens = tokenize(accel);
				// The first token names a KeyEvent field, e.g. "VK_Z"; an empty Accel value makes
				// tokens empty and is reported like an unknown key code.
				int key = keyEventClass.getField(tokens[0]).getInt(null);
				// Control is the default modifier; each listed modifier toggles its bit.
				int mask = InputEvent.CTRL_MASK;
				for (int i = 1; i < tokens.length; i++) {
					// XOR means naming CTRL_MASK turns Control off, so "VK_Z CTRL_MASK ALT_MASK"
					// yields Alt+Z.
					mask ^= eventClass.getField(tokens[i]).getInt(null);
				}
				item.setAccelerator(KeyStroke.getKeyStroke(key, mask));
			} catch (NoSuchFieldException e1) {
				reportError("Unknown keycode: " + accel);
			} catch (ArrayIndexOutOfBoundsException e4) {
				reportError("Unknown keycode: " + accel);
			} catch (SecurityException e2) {
				e2.printStackTrace();
			} catch (IllegalAccessException e3) {
				e3.printStackTrace();
			}
		}
		// The mnemonic is set last, after the item type is known, so it applies to submenus too.
		if (mnemonic[0] != (char)0x0) {
			item.setMnemonic(mnemonic[0]);
		}
		item.setBackground(java.awt.SystemColor.menu);
		return item;
	}

	/**
	 * Each "&x" yields x and marks it as the mnemonic; "&&" yields one "&" and marks nothing. With
	 * several markers the last one wins: "A&b&c" gives "Abc" with mnemonic 'c'. A trailing lone
	 * "&" is dropped.
	 */
	private static String filterMnemonic(String title, char[] mnemonic) {
		int index = title.indexOf(Const.MNEMONIC_ESCAPE);

		if (index < 0) {
			return title;
		}
		if ((index  + 1) < title.length()) {
			char c = title.charAt(index + 1);
			if (c != Const.MNEMONIC_ESCAPE) {
				mnemonic[0] = c;
			}
			return title.substring(0, index) + c +
				 filterMnemonic(title.substring(index + 2), mnemonic);
		}
		return title.substring(0, index);
	}

	/**
	 * Retrieves an instance of an <code>ActionListener</code>, falling back
	 * to the default listener if lookup by key <code>actionName</code> is unsuccessful.
	 * 
	 * @param actionName Name of the action to be found.
	 * @return <code>ActionListener</code> found in look up; the default listener otherwise.
	 */
	protected ActionListener getAction(String actionName) {
		// A key missing from the table, or a null table, falls back to the default listener, which
		// may itself be null.
		ActionListener action;

		if (commands == null) {
			action = null;
		} else {
			action = (ActionListener)commands.get(actionName);
		}
		if (action == null) {
			action = defaultAction;
		}
		return action;
	}

	/**
	 * Method that presents the internal list of commands.
	 * 
	 * @return Hashtable of menu commands.
	 */
	public Hashtable getCommands() {
		return commands;
	}

	/**
	 * Retrieves the default action listener that gets used
	 * if lookup with getAction(String) fails.
	 * 
	 * @return Default <code>ActionListener</code> used in a failed lookup.
	 */
	public ActionListener getDefaultActionListener() {
		return defaultAction;
	}

	/**
	 * Gets the resource (e.g. an image file) specified by
         * the menu definition.
	 * 
	 * @param key Key used to find resource.
	 * @return URL of the resource.
	 */
	protected URL getResource(String key) {
		String name = getResourceString(key);
		if (name == null) {
			return null;
		}
		// Image names are always taken relative to imagePath, so an absolute URL in a property is
		// still prefixed.
		String iconRoot = FileUtil.fileToURL(imagePath);
		// Avoids a doubled or missing slash between the root and the image name.
		if (iconRoot.endsWith("/")) {
			name = iconRoot + name;
		} else {
			name = iconRoot + "/" + name;
		}
		URL u;
		try {
			u = new URL(name);
		} catch (MalformedURLException e) {
			reportError("Malformed URL: " + name);
			// A malformed URL is reported and treated like a missing image, so the item is built
			// without an icon.
			u = null;
		}
		return u;
	}

	/**
	 * Returns the <code>String</code> associated with lookup through
	 * standard Properties object lookup. If no resource was found,
	 * null is returned.
	 * 
	 * @param key Key to look up the resource string.
	 * @return String representing the resource to be looked up,
	 *         or null if not found.
	 */
	protected String getResourceString(String key) {
		return resources.getProperty(key);
	}

	/**
	 * Called by this <code>JMenuLoader</code> to create an
	 * image icon from a given URL.
	 * This method may be overriden by subclasses.
	 * 
	 * @param url URL of the icon to load.
	 * @return An ImageIcon representing the icon loaded.
	 *
	 */
	protected ImageIcon loadImageIcon(URL url) {
		return new ImageIcon(url);
	}

	/** Method called to report an error to a printstream. */
	protected void reportError(String errorString) {
		System.err.println("JMenuLoader: " + errorString + ".");
	}

	/**
	 * Method that set the internal list of menu action commands,
	 * that get triggered if not specifically triggered by the
	 * property resource.
	 * 
	 * @param commands Hashtable of menu commands.
	 */
	public void setCommands(Hashtable commands) {
		this.commands = commands;
	}

	/**
	 * Method to set the default action listener for menu
	 * items created using this JMenuLoader. This listener
	 * will get triggered in the event of a failed lookup
	 * using getAction(String).
	 * 
	 * @param actionListener Default ActionListener used in a failed lookup.
	 */
	public void setDefaultActionListener(ActionListener actionListener) {
		defaultAction = actionListener;
	}

	/**
	 * A helper class to keep track of when the action bound to
	 * this menu changes, so the menu can change with it.
	 */
	private class ActionChangedListener implements PropertyChangeListener {
		/**
		 * The actual menu item associated with this listener.
		 */
		JMenuItem menuItem;

		/**
		 * Creates a property change listener to update the
		 * state of the menu item.
		 */
		ActionChangedListener(JMenuItem item) {
			menuItem = item;
		}

		/**
		 * Handles a property change event and updates the menu item
		 * with the new values.
		 * 
		 * @param e Property change event describing the change in the action.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			// Name changes from the Action relabel the item; the mnemonic set earlier is kept.
			String propertyName = e.getPropertyName();
			if (e.getPropertyName().equals(Action.NAME)) {
				String text = (String)e.getNewValue();
				menuItem.setText(text);
			} else if (propertyName.equals("enabled")) {
				Boolean enabledState = (Boolean)e.getNewValue();
				menuItem.setEnabled(enabledState.booleanValue());
			} else if (propertyName.equals("checked")) {
				if (menuItem instanceof JCheckBoxMenuItem) {
					boolean isChecked = ((Boolean)e.getNewValue()).booleanValue();
					JCheckBoxMenuItem cmi = (JCheckBoxMenuItem)menuItem;

					if (cmi.getState() != isChecked) {
						cmi.setState(isChecked);
					}
				}
			}
		}
	}

	/**
	 * Helper method that splits a definition string into
	 * whitespace-separated tokens.
	 *
	 * @param keySpec The string to split.
	 * @return The individual tokens of <code>keySpec</code>.
	 */
	protected String[] tokenize(String keySpec) {
		// Splits on default whitespace; an empty or blank string gives an empty array.
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(keySpec);
		while (t.hasMoreTokens()) {
			v.addElement(t.nextToken());
		}
		String cmd[] = new String[v.size()];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = (String)v.elementAt(i);
		}
		return cmd;
	}

}
