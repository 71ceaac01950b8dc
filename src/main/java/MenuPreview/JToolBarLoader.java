package MenuPreview;

import Utils.FileUtil;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionListener;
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
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Same property scheme as JMenuLoader, but with flat buttons, no Type or Accel keys, and a Tooltip
 * key.
 */
class JToolBarLoader {
	// *******************************************************************
	// *** Instance Variables                                          ***
	// *******************************************************************

	/**
	 * This <code>Properties</code> object contains the associations between the
	 * tokens found in the toolbar definitions with the text and label
	 * settings for the toolbar components.
	 */
	private Properties resources;

	/**
	 * A <code>Hashtable</code> to use when looking up an action when
	 * the toolbar definition does not specifiy and action property.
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

	// *******************************************************************
	// *** Constructors                                                ***
	// *******************************************************************

	/**
	 * Constructs a toolbar builder to createToolBar(String) and have JButton
	 * instatiations created for the JToolBar and others. The properties
	 * are read from the given stream.
	 * 
	 * @param input Stream containing the toolbar definitions.
	 */
	JToolBarLoader(InputStream input) throws IOException {
		resources = new Properties();
		resources.load(input);
		commands = null;
		defaultAction = null;
		imagePath = System.getProperty("user.dir");
	}

	JToolBarLoader(Properties bundle) {
		resources = bundle;
		commands = null;
		defaultAction = null;
		imagePath = System.getProperty("user.dir");
	}

	/**
	 * Constructs a toolbar builder to createToolBar(String) and have JButton
	 * instatiations created for the JToolBar and others. A String
	 * is given to specifiy the location of the images.
	 * 
	 * @param bundle Properties containing toolbar definitions.
	 * @param iconRoot Path to where images are located.
	 */
	JToolBarLoader(Properties bundle, String iconRoot) {
		resources = bundle;
         	// Unlike JMenuLoader, a null root does not disable images; getResource still passes it
         	// to fileToURL.
         	imagePath = iconRoot;
         	commands = null;
         	defaultAction = null;
	}

	/**
	 * Creates a component representing a toolbar element. This is a
	 * wrapper to createToolBarButton(String) which creates the button.
	 * 
	 * @param toolKey Key string used to look up definitions: <br>
 	 *          "toolKey"+"Image" <br>
          	 *          "toolKey"+"Label" <br>
          	 *          "toolKey"+"Action" <br>
          	 *          "toolKey"+"Tooltip" <br>
	 * @return Initialied component representing a definition of a toolbar element.
	 */
	protected Component createTool(String toolKey) {
		// Subclasses can override this to return other components; a null result is skipped by
		// createToolBar.
		return createToolBarButton(toolKey);
	}

	/**
	 * Creates a JToolBar with its children defined by the resource
	 * strings as associated with <code>String</code> <code>toolbarKey</code>
	 * as look up mapping in the resources. The definition contains a
	 * string of tokens used to look up toolbar definitions and instatiate
	 * buttons; a "-" token is represented as a horizontal strut, and
         * horizontal glue is added at the end of the JToolBar.
	 * 
	 * @param toolbarKey Key string used to find component definitions.
	 * @return Created JToolBar with its children.
	 */
	protected JToolBar createToolBar(String toolbarKey) {
		JToolBar tb = new JToolBar();
		String info = getResourceString(toolbarKey);
		if (info == null) {
			reportError("ToolBar \"" + toolbarKey + "\" not found or empty");
			return null;
		}
		String[] list = tokenize(info);
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals("-")) {
				// A "-" token gives a fixed gap of STRUT_SIZE pixels rather than a toolbar
				// separator.
				tb.add(Box.createHorizontalStrut(Const.STRUT_SIZE));
			} else {
				Component c = createTool(list[i]);
				if (c != null) {
					tb.add(c);
				}
			}
		}
		// The trailing glue takes up the spare width, so the buttons stay packed to the left.
		tb.add(Box.createHorizontalGlue());
		tb.setBackground(java.awt.SystemColor.control);
		return tb;
	}

	/**
	 * Creates a JButton based on the following look up suffixes:<br> 
	 * <blockquote><pre> 
         * toolbarKey + "Image" toolbarKey + "Label" toolbarKey + "Action" toolbarKey + "Tooltip"
         * </pre></blockquote>
	 * The key used is associated with an action listener and the action key
	 * setting for the button, taken from the "Action" string, if supplied.
	 * The label is only used if no image is found.
     	 * Labels by default do not have mnemonics unless &amp; prefixes a character. 
	 * For the &amp; character to show in a label, the &amp;&amp; sequence has to be used. For
     	 * example, to get "Find Next" where "N" is the mnemonic, you use <code>Find
	 * &amp;Next</code>. For the label to get just "&amp;" you would
     	 * use <code>&amp;&amp;</code>.
	 * 
    	 * @param toolbarKey Key string used to find toolbar button definitions.
	 * @return JButton created.
	 */
	protected JButton createToolBarButton(String toolbarKey) {
		char[] mnemonic = new char[1];
		JButton b;
		URL u = getResource(toolbarKey + Const.IMAGE_SUFFIX);
        	String cmdName = getResourceString(toolbarKey + Const.ACTION_SUFFIX);
         	String tip = getResourceString(toolbarKey + Const.TOOLTIP_SUFFIX);
		// The label is read only when no image resolves; the tooltip and action apply either way.
		if (u == null) {
			String label = getResourceString(toolbarKey + Const.LABEL_SUFFIX);
			if (label == null) {
			reportError("Image and label property for toolbar button key \"" +
					  toolbarKey + "\" not found");
			return null;
			}
			// Clears the slot so that only a marker found in this label can set a mnemonic.
			mnemonic[0] = (char)0x0;
			b = new JButton(filterMnemonic(label, mnemonic)) {
				// Centers buttons vertically, so text and icon buttons line up in the toolbar's
				// box layout.
				public float getAlignmentY() {
					return 0.5f;
				}
			};
			if (mnemonic[0] != (char)0x0) {
				b.setMnemonic(mnemonic[0]);
			}
		} else {
			b = new JButton(loadImageIcon(u)) {
				public float getAlignmentY() {
				return 0.5f;
				}
			};
		}
		// Clicking a button does not take focus away from the component the user is working in.
		b.setRequestFocusEnabled(false);
		b.setMargin(new Insets(1,1,1,1));
		if (tip != null) {
			b.setToolTipText(tip);
		}
		if (cmdName == null) {
			cmdName = toolbarKey;
		}
		b.setActionCommand(cmdName);
		ActionListener al = getAction(cmdName);
		if (al != null) {
			b.addActionListener(al);
			if (al instanceof Action) {
				((Action)al).addPropertyChangeListener(new ActionChangedListener(b));
				b.setEnabled(((Action)al).isEnabled());
			}
			b.setActionCommand(cmdName);
		} else {
			// With neither a mapped nor a default listener the button is shown but disabled.
			b.setEnabled(false);
		}
		return b;
	}

	/**
	 * Same rules as in JMenuLoader: "&x" yields x and sets it as the mnemonic, "&&" yields "&",
	 * and a trailing "&" is dropped.
	 */
	private static String filterMnemonic(String title, char[] mnemonic) {
		int index = title.indexOf(Const.MNEMONIC_ESCAPE);

		if (index < 0) {
			return title;
		}
		if ((index + 1) < title.length()) {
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
	 * @return Hashtable of toolbar commands.
	 */
	public Hashtable getCommands() {
		return commands;
	}

	/**
	 * Retrieves the default action listener that gets used if lookup with
         * getAction(String) fails.
	 * 
         * @return Default <code>ActionListener</code> used in a failed lookup.
	 */
	public ActionListener getDefaultActionListener() {
		return defaultAction;
	}

	/**
	 * Gets the resource (e.g. an image file) specified by the toolbar
         * definition.
	 * 
	 * @param key Key used to find resource.
	 * @return URL of the resource.
	 */
	protected URL getResource(String key) {
		String name = getResourceString(key);
		if (name == null) {
			return null;
		}
		// Image names are always joined to the root with exactly one slash.
		String iconRoot = FileUtil.fileToURL(imagePath);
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
	 * Called by this <code>JToolBarLoader</code> to create an image icon
         * from a given URL.  This method may be overriden by subclasses.
	 * 
	 * @param url URL of the icon to load.
	 * @return An ImageIcon representing the icon loaded.
	 */
	protected ImageIcon loadImageIcon(URL url) {
		return new ImageIcon(url);
	}

	/** Method called to report an error to a printstream. */
	protected void reportError(String errorString) {
        	System.err.println("JToolBarLoader: " + errorString + ".");
	}

	/**
	 * Method that set the internal list of action commands, that get
         * triggered if not specifically triggered by the property resource.
	 * 
	 * @param commands Hashtable of toolbar commands.
	 */ 
	public void setCommands(Hashtable commands) {
		this.commands = commands;
	}

	/**
	 * Method to set the default action listener for buttons created
         * using this JToolBarLoader. This listener will get triggered in
         * the event of a failed lookup using getAction(String).
	 * 
	 * @param actionListener Default ActionListener used in a failed lookup.
	 */
	public void setDefaultActionListener(ActionListener actionListener) {
		defaultAction = actionListener;
	}

	/**
	 * Method to parse a string of tokens used to look up the button
         * definitions.
	 * 
	 * @param keySpec String holding the whitespace-separated tokens.
	 * @return The list of tokens to create as buttons in a toolbar.
	 */
	protected String[] tokenize(String keySpec) {
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(keySpec);
		while (t.hasMoreTokens()) v.addElement(t.nextToken());
		String cmd[] = new String[v.size()];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = (String)v.elementAt(i);
		}
		return cmd;
	}

	/**
	 * A helper class to keep track of when the action bound to this
         * button changes, so the button can change with it.
	 */
	private class ActionChangedListener implements PropertyChangeListener {
        	/**
		 * The actual button associated with this listener.
		 */
                JButton button;

        	/**
         	 * Creates a property change listener to update the text and
         	 * enabled status of the button.
		 * 
		 * @param b Button who's state is monitored by this listener.
		 */
		ActionChangedListener(JButton b) {
			button = b;
		}

		/**
		 * Handles a property change event and updates the button with the
         	 * new values.
		 * 
		 * @param e Property change event describing the change in the action.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			// "Name" matches the value of Action.NAME, so Action renames relabel the button, even
			// an icon-only one.
			if (e.getPropertyName().equals("Name")) {
				String text = (String) e.getNewValue();
				button.setText(text);
			} else if (propertyName.equals("enabled")) {
				// Only name and enabled are mirrored; toolbar buttons ignore "checked".
				Boolean enabledState = (Boolean) e.getNewValue();
				button.setEnabled(enabledState.booleanValue());
			}
		}
	}

}
