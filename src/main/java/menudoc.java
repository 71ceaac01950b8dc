/*
 * Reads a resource bundle that describes a menu bar and writes HTML pages for it into a target
 * directory: an index page for the bar, a page for each menu, and a page for each menu item. main
 * checks its four arguments, sets the static source and target directories, then calls
 * createMenuBar, which calls createMenu for each menu; createMenu calls createMenuItem for each
 * item, and createMenuItem calls createMenu again for items of type menu. The two back-link
 * vectors act as a shared stack of breadcrumb links: the bar and each menu push their own link
 * while their children are written, and pop it afterwards. Each page can have the matching .txt
 * file from the source directory appended, and item images are copied from the classpath into an
 * images subdirectory.
 */
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/*
 * Generates HTML documentation pages for a menu bar, its menus and menu
 * items, as described in a resource bundle.
 */
class menudoc {

	/**
	 * Resource keys for an entry are its key plus one of these suffixes; for an item keyed "exit"
	 * the label is read from "exitLabel".
	 */
	public static final String IMAGE_SUFFIX = "Image";

	public static final String TOOLTIP_SUFFIX = "Tooltip";

	public static final String LABEL_SUFFIX = "Label";

	public static final String ACCEL_SUFFIX = "Accel";

	public static final String ACTION_SUFFIX = "Action";

	public static final String TYPE_SUFFIX = "Type";

	/**
	 * Type values are compared after the Type resource is lowercased, and createMenuItem treats a
	 * missing type the same as TYPE_ITEM.
	 */
	public static final String TYPE_ITEM = "menuitem";

	public static final String TYPE_MENU = "menu";

	public static final String TYPE_CHECKBOX = "checkbox";

	/**
	 * In a label this character marks the next character as the mnemonic, and a doubled escape
	 * stands for one literal escape character (see filterMnemonic).
	 */
	public static final char MNEMONIC_ESCAPE = '&';

	/**
	 * Name of the subdirectory of the target directory that images are copied into; IMG SRC paths
	 * in item pages are relative to it.
	 */
	public static final String IMAGE_DIR = "images";

	static {

		// The classes are looked up so that accelerator tokens can be resolved by reflection to
		// their static int fields. On failure the trace is printed and the field stays null.
		try {
			keyEventClass = Class.forName("java.awt.event.KeyEvent");
		} catch (ClassNotFoundException x) {
			x.printStackTrace();
		}

		try {
			eventClass = Class.forName("java.awt.Event");
		} catch (ClassNotFoundException x) {
			x.printStackTrace();
		}
	}
	

	/**
	 * The back-link stacks start empty, so only createMenuBar's "Index" entry starts them off.
	 */
	menudoc(ResourceBundle resources) {
		this.resources = resources;
		this.commands = null;
		this.defaultAction = null;
		backLinkTitle = new Vector();
		backLinkURL = new Vector();
	}


	/**
	 * Writes base+key.html for the menu whose item keys are the value of the resource key, and
	 * returns the label without mnemonic escapes, or null after reporting an error. The back links
	 * are written before this menu pushes its own link, so the page links only to its ancestors.
	 * The item pages created in the loop do see this menu's link.
	 */
	protected String createMenu(String base, String key) {

		String label;
		String keys = null;
		String[] buttons;
		String title;
		char mnemonic[] = new char[1];

		// Both streams are opened before the resource checks, so the early returns below leave the
		// output file created and empty; they close both streams.
		OutputStream os = getOutputStreamForKey(base + key);
		InputStream is = getInputStreamForKey(base + key);
		PrintWriter writer = new PrintWriter(os);

		keys = getResourceString(key);
		if (keys == null) {
			reportError("Menu \"" + key + "\" not found or empty");
			writer.close();
			try { if (is != null) is.close(); } catch (IOException ex) {}
			return null;
		}

		// The value is split on whitespace, so "new open - exit" gives four tokens; the "-" token
		// is a separator and gets no link.
		buttons = tokenize(keys);

		label = getResourceString(key + menudoc.LABEL_SUFFIX);

		if (label == null) {
			reportError("Label for menu key \"" + key + "\" not found");
			writer.close();
			try { if (is != null) is.close(); } catch (IOException ex) {}
			return null;
		}
		title = menudoc.filterMnemonic(label, mnemonic);

		// This repeats the check above, so with the code as it stands it is never true here.
		if (keys == null) {
			reportError("Menu \"" + key + "\" not found or empty");
			return null;
		}

		writer.println("<HTML>\n<HEAD>");
		writer.println("   <TITLE>" + title + " Menu</TITLE>\n</HEAD>\n<BODY>\n<PRE>");

		// The links run from "Index" down to the parent menu, in the order they were pushed.
		for (int i = 0; i < backLinkTitle.size(); i++) {
			writer.print("<A HREF=\"");
			writer.print(backLinkURL.elementAt(i).toString() + "\">");
			writer.print(backLinkTitle.elementAt(i).toString());
			writer.print("</A> ");

		}
		// The push has to come before the item loop, because every item page, and every submenu
		// page created through createMenuItem, is written inside that loop and must link back
		// here.
		backLinkTitle.addElement(title + " Menu");
		backLinkURL.addElement(base + key + ".html");

		writer.println("\n</PRE>\n<HR>\n<H3>");
		writer.println(title + " Menu</H3>\n");

		
		// The list is opened whenever there are tokens, even if every item fails and none is
		// linked.
		if (buttons.length > 0)
			writer.println("\n<UL>");
		for (int i = 0; i < buttons.length; i++) {

			if (!buttons[i].equals("-")) {
				String s = createMenuItem(base, buttons[i]);
				if (s == null)
					continue;
				writer.print("<LI>\n<A HREF=\"");
				writer.print(base + buttons[i]);
				writer.print(".html\">");
				writer.print(s);
				writer.println("</A></LI>\n");
			}

		}
		if (buttons.length > 0)
			writer.println("</UL>\n");

		// write out the contents of the corresponding
		// file, if it exists.
		if (is != null) {
			// The text file's lines are copied verbatim, so they may carry their own HTML markup.
			String line;
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(is));
				line = r.readLine();
				while (line != null) {
					writer.println(line);
					line = r.readLine();
				}
				r.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			try {
				is.close();
			} catch (IOException ex) {
			}
		}
		writer.println("\n</BODY>\n</HTML>");

		// Popping restores the stack the caller passed in, so sibling menus written later by the
		// same loop do not link to this one.
		backLinkURL.removeElementAt(backLinkURL.size() - 1);
		backLinkTitle.removeElementAt(backLinkTitle.size() - 1);
		writer.close();

		try {
			os.close();
		} catch (IOException ex) {
		}

		return title;

	}


	/**
	 * Writes index.html, linking each menu named in the resource key. Each link target
	 * key+token.html matches the file name createMenu builds from base=key. Each title written is
	 * also printed to standard output.
	 */
	protected void createMenuBar(String key) {
		String keys = null;
		OutputStream os = getOutputStreamForKey("index");
		PrintWriter writer = new PrintWriter(os);
		String[] dropdowns;

		keys = getResourceString(key);
		if (keys == null) {
			reportError("MenuBar \"" + key + "\" not found or empty");
			writer.close();
			return;
		}

		// Pushing "Index" first gives every page below a link back to index.html.
		backLinkTitle.addElement("Index");
		backLinkURL.addElement("index.html");

		
		writer.println("<HTML>\n<HEAD>");
		writer.println("   <TITLE>" + "Menubar" +"</TITLE>\n</HEAD>\n<BODY>\n\n<H3>");
		writer.println("Menubar" + "</H3>\n\n<UL>");
		
		
		dropdowns = tokenize(keys);

		for (int i = 0; i < dropdowns.length; i++) {
			String title;

			title = createMenu(key, dropdowns[i]);
			// If createMenu reports an error, title is null and the menu gets no link.
			if (title == null)
				continue;
			writer.print("<LI>\n<A HREF=\"");
			writer.print(key + dropdowns[i]);
			writer.print(".html\">");
			writer.print(title);
			writer.println("</A></LI>");
			System.out.println(title);

		}

		// The stack is popped after all menus are written, leaving it empty again.
		writer.println("</UL>\n</BODY>\n</HTML>");

		backLinkURL.removeElementAt(backLinkURL.size() - 1);
		backLinkTitle.removeElementAt(backLinkTitle.size() - 1);
		writer.close();

		try {
			os.close();
		} catch (IOException ex) {
		}
	}

	/**
	 * Writes the HTML page for a menu item described by a set of attributes
	 * stored in the properties file.
	 * 
	 * @param base
	 *            prefix of the page's file name
	 * @param key
	 *            identifier of the menu item
	 * @return the item's title, or null on error
	 */
	public String createMenuItem(String base, String key) {
		// All six attribute resources are read up front, and any of them may be null except the
		// label, which is checked below. The output file is opened before that check, so a missing
		// label leaves an empty page behind.
		String img, label, action, type, actionKey, tooltip;
		String accel;
		String[] buttons;
		String title;
		char mnemonic[] = new char[1];

		img = getResourceString(key + menudoc.IMAGE_SUFFIX);
		label = getResourceString(key + menudoc.LABEL_SUFFIX);
		type = getResourceString(key + menudoc.TYPE_SUFFIX);
		action = getResourceString(key + menudoc.ACTION_SUFFIX);
		accel = getResourceString(key + menudoc.ACCEL_SUFFIX);
		tooltip = getResourceString(key + menudoc.TOOLTIP_SUFFIX);

		OutputStream os = getOutputStreamForKey(base + key);
		PrintWriter writer = new PrintWriter(os);

		InputStream is = getInputStreamForKey(base + key);

		if (label == null) {
			reportError("Label for menu item key \"" + key + "\" not found");
			writer.close();
			try { if (is != null) is.close(); } catch (IOException ex) {}
			return null;
		}

		title = menudoc.filterMnemonic(label, mnemonic);

		// Lowercasing lets "Menu" or "MENU" match TYPE_MENU.
		if (type != null)
			type = type.toLowerCase();
		actionKey = key;
		if (action != null)
			actionKey = action;

		// Plain items and checkboxes get the same kind of page. Checkbox state is not shown.
		if (type == null || type.equals(menudoc.TYPE_ITEM)
				|| type.equals(menudoc.TYPE_CHECKBOX)) {

			writer.println("<HTML>\n<HEAD>");
			writer.println("   <TITLE>" + title + "</TITLE>\n</HEAD>\n<BODY>\n<PRE>");

			// write back links
			for (int i = 0; i < backLinkTitle.size(); i++) {
				writer.print("<A HREF=\"");
				writer.print(backLinkURL.elementAt(i).toString() + "\">");
				writer.print(backLinkTitle.elementAt(i).toString());
				writer.print("</A> ");
			}

			writer.println("\n</PRE>\n<HR>\n<H3>");

			// The path's separators are converted so that File.getName yields its last component.
			// For example, "icons/open.gif" becomes IMG SRC "images/open.gif", and writeImage
			// copies the file under that same name.
			if (img != null) {
				File f = new File(img.replace('/', File.separatorChar));
				writer.print("<IMG SRC=\"" + IMAGE_DIR + "/" + f.getName());
				writer.print("\" HEIGHT=20 WIDTH=20>");

				writeImage(img);

			}
			writer.println(title + "</H3>");

			// The first token names a KeyEvent field such as VK_Q. Any further tokens name
			// java.awt.Event modifier fields.
			if (accel != null) {
				try {
					buttons = tokenize(accel);
					// Note that there can only be one nonmodifier.
					// Unknown keys will throw an exception here!
					int c = keyEventClass.getField(buttons[0]).getInt(null);
					// Ctrl is the base modifier; each listed modifier toggles its bit
					int modifier = InputEvent.CTRL_MASK;
					// XOR toggles each listed bit, so "VK_S SHIFT_MASK" gives Ctrl+Shift+S, while
					// listing CTRL_MASK clears the base Ctrl bit.
					for (int i = 1; i < buttons.length; i++) {
						modifier ^= eventClass.getField(buttons[i]).getInt(null);
					}
					KeyStroke k = KeyStroke.getKeyStroke(c, modifier);

					// The shortcut is written as the modifier text and the key text, e.g. "Ctrl+Q".
					String txt = KeyEvent.getKeyModifiersText(k.getModifiers());
					// With no modifiers only the key text is written. For example, "VK_Q
					// CTRL_MASK" toggles Ctrl off and shows "Q".
					txt = (txt.length() > 0 ? txt + "+" : "") + KeyEvent.getKeyText(k.getKeyCode());
					
					writer.println("<H4>\nShortcut: <TT>" + txt + "</TT></H4>");
				} catch (NoSuchFieldException x) {
					reportError("Unknown keycode: " + accel);
				} catch (ArrayIndexOutOfBoundsException x) {
					reportError("Unknown keycode: " + accel);
				} catch (SecurityException x) {
					x.printStackTrace();
				} catch (IllegalAccessException x) {
					x.printStackTrace();
				}

			}
			// The body text is the .txt file if one exists, otherwise the tooltip, otherwise the
			// title.
			if (is == null) {
				if (tooltip == null)
					writer.println(title);
				else
					writer.println(tooltip);

			} else {

				String line;
				try {
					BufferedReader r = new BufferedReader(new InputStreamReader(
							is));
					line = r.readLine();
					while (line != null) {
						writer.println(line);
						line = r.readLine();
					}
					r.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

				try {
					is.close();
				} catch (IOException ex) {
				}

			}
			writer.println("</BODY>\n</HTML>");

		} else if (type.equals(menudoc.TYPE_MENU)) {
			// A submenu gets a page of its own written by createMenu, so the streams opened above
			// for the same file name are closed first.
			writer.close();
			try { if (is != null) is.close(); } catch (IOException ex) {}
			// createMenu opens the same file names again, replacing them with a menu page, and its
			// title or null becomes this method's result.
			return createMenu(base, key);
		} else {
			reportError("Unknown menu type: " + type);
			writer.close();
			try { if (is != null) is.close(); } catch (IOException ex) {}
			return null;
		}

		writer.close();
		try {
			os.close();
		} catch (IOException ex) {
		}
		
		return title;
	}


	/**
	 * Returns s with mnemonic escapes removed, writing each marked character into mnemonic[0];
	 * later marks overwrite earlier ones. For example, "E&xit" gives "Exit" with mnemonic 'x',
	 * "A&&B" gives "A&B" with mnemonic unchanged, and a trailing '&' is dropped.
	 */
	private static String filterMnemonic(String s, char[] mnemonic) {
		String retVal;
		int i;

		i = s.indexOf(menudoc.MNEMONIC_ESCAPE);
		if (i < 0)
			return s;

		// i is the index of the first occurence of MNEMONIC_ESCAPE
		// Make sure it's not the last character
		if (i + 1 < s.length()) {
			char subs = s.charAt(i + 1);
			if (subs != menudoc.MNEMONIC_ESCAPE)
				mnemonic[0] = subs;
			// Both the escape and the character after it are consumed here, and the recursion
			// handles the rest of the string.
			retVal = s.substring(0, i) + subs
					+ filterMnemonic(s.substring(i + 2), mnemonic);
		} else
			retVal = s.substring(0, i);

		return retVal;
	}


	/**
	 * Obtain the ActionListener registered for the given key, or the default
	 * ActionListener if there is none.
	 * 
	 * @param key
	 *            Identifier for the menu.
	 * @return the matching listener or the default one
	 */
	protected ActionListener getAction(String key) {
		// Falls back to defaultAction both when no command table is set and when the key has no
		// entry in it.
		ActionListener retValue;

		if (commands == null)
			retValue = null;
		else
			retValue = (ActionListener) commands.get(key);

		if (retValue == null)
			return defaultAction;

		return retValue;
	}

	public java.util.Hashtable getCommands() {
		return commands;
	}

	public ActionListener getDefaultActionListener() {
		return defaultAction;
	}


	/**
	 * Created on first use and reused afterwards. If the directory cannot be created, the program
	 * exits with status 4.
	 */
	protected File getImageDir() {
		if (imageDir == null) {
			imageDir = new File(targetDir, IMAGE_DIR);
			if (! imageDir.isDirectory()) {
				if (! imageDir.mkdir()) {
					System.err.println("Can't create directory \"" + imageDir + "\".");
					System.exit(4);
				}
			}
		}
		return imageDir;

	}


	/**
	 * Requires main to have set sourceDir. A missing .txt file gives null, which callers treat as
	 * "no extra text". FileNotFoundException is caught before its superclass IOException, and any
	 * other I/O error exits with status 2.
	 */
	protected static InputStream getInputStreamForKey(String key) {
		
		File f = new File(sourceDir, key + ".txt"  );
		try {
			return new FileInputStream(f);
		} catch (FileNotFoundException fnf) {
			return null;
		} catch (IOException x) {
			x.printStackTrace();
			System.exit(2);			
			return null;
		} 
	}
	
	/**
	 * Any existing page of the same name is replaced. If the file cannot be opened, the program
	 * exits with status 3.
	 */
	protected static OutputStream getOutputStreamForKey(String key) {
		File f = new File(targetDir, key + ".html"  );
		try {
			return new FileOutputStream(f);
		} catch (IOException x) {
			x.printStackTrace();
			System.exit(3);
			return null;
		} 
	}

	/**
	 * The resource value is resolved as a class-relative resource name, and the result is null
	 * when the key is absent.
	 */
	protected URL getResource(String key) {
		String name;

		name = getResourceString(key);
		if (name == null)
			return null;

		return getClass().getResource(name);
	}

	/**
	 * A missing key becomes null instead of an exception, and every caller uses null to mean
	 * "attribute absent".
	 */
	protected String getResourceString(String nm) {
		String str;

		try {
			str = resources.getString(nm);
		} catch (MissingResourceException mre) {
			str = null;
		}
		return str;
	}

	protected ImageIcon loadImageIcon(URL url) {
		return new ImageIcon(url);
	}

	/**
	 * Expects the bundle base name, the menu bar key, the source directory and the target
	 * directory. usage exits with status 1, so no later step runs after a failed check.
	 */
	public static void main(String[] args) {

		
		if (args.length != 4) {
			System.err.println("Illegal number of parameters");
			usage();
		}
		ResourceBundle resources = null;
		try {
			resources = ResourceBundle.getBundle(args[0], Locale.getDefault());
		} catch (MissingResourceException ex) {
			System.err.println("Resource bundle not found");
			usage();
		}
		sourceDir = new File(args[2]);
		if (sourceDir.isDirectory() == false) {
			System.err.println("Source directory parameter doesn't refer a directory");
			usage();			
		}
		targetDir = new File(args[3]);
		if (targetDir.isDirectory() == false) {
			System.err.println("Target directory parameter doesn't refer a directory");
			usage();			
		}
		menudoc md = new menudoc(resources);
		md.createMenuBar(args[1]);
		System.exit(0);
	}

	/**
	 * Reports an error.
	 * 
	 * @param error
	 *            the error message
	 */
	protected void reportError(String error) {
		System.err.println("menudoc: " + error + ".");
	}

	public void setCommands(java.util.Hashtable to) {
		commands = to;
	}

	public void setDefaultActionListener(ActionListener l) {
		defaultAction = l;
	}

	/**
	 * Uses StringTokenizer's default whitespace delimiters, so an empty or blank input gives a
	 * zero-length array.
	 */
	protected String[] tokenize(String input) {
		Vector v = new Vector();
		StringTokenizer t = new StringTokenizer(input);
		String cmd[];

		while (t.hasMoreTokens()) {
			v.addElement(t.nextToken());
		}
		cmd = new String[v.size()];
		for (int i = 0; i < cmd.length; i++) {
			cmd[i] = (String) v.elementAt(i);
		}

		return cmd;
	}

	private static void usage() {
		System.err.println("Usage: java menudoc <resourcebundle> <key> <source directory> <target directory>");
		System.exit(1);
	}

	/**
	 * Loads img as a resource relative to this class and copies it into the image directory under
	 * its last path component, replacing any existing file. A read error prints the trace and
	 * keeps whatever was already written.
	 */
	protected void writeImage(String img) {
		InputStream is = this.getClass().getResourceAsStream(img);
		
		if (is == null) {
			System.err.println("Can't find image \"" + img + "\".");
			return;
		}
		FileOutputStream os = null;
		File f = new File(img.replace('/', File.separatorChar));
		// Copies the stream in 4096-byte chunks.
		byte imgbuffer[] = new byte[4096];
		int length;
		File e = new File(getImageDir(), f.getName());
		
		try {
			os = new FileOutputStream(e);
			while ((length = is.read(imgbuffer, 0, imgbuffer.length)) != -1) {
				os.write(imgbuffer, 0, length);
			}
		} catch (java.io.IOException e1) {
			e1.printStackTrace();
		}
		if (os != null) {
			try {
				os.close();	
			} catch (IOException ex) {
			}
		}
		try {
			is.close();
		} catch (IOException ex) {
		}
		
	}

	private static Class eventClass;

	private static Class keyEventClass;

	/**
	 * Both directories are set by main before any page is written, and the stream helpers depend
	 * on them.
	 */
	private static File sourceDir;

	private static File targetDir;
	
	private ResourceBundle resources;

	private Hashtable commands;

	private ActionListener defaultAction;
	
	/**
	 * Parallel stacks of breadcrumb entries: the same index holds a link's title and its URL, so
	 * they are always pushed and popped together.
	 */
	private Vector backLinkTitle;
	private Vector backLinkURL;
	protected File imageDir = null;
	
	/**
	 * Mirrors changes of an Action's properties onto one menu item. The name becomes the item
	 * text, "enabled" sets whether the item is enabled, and "checked" sets the state, but only for
	 * checkbox items. The new values are cast to String or Boolean.
	 */
	private class ActionChangedListener implements PropertyChangeListener {

		JMenuItem menuItem;

		ActionChangedListener(JMenuItem mi) {
			super();
			menuItem = mi;
		}

		public void propertyChange(PropertyChangeEvent e) {
			String propertyName = e.getPropertyName();
			if (e.getPropertyName().equals(Action.NAME)) {
				String text = (String) e.getNewValue();
				menuItem.setText(text);
			} else if (propertyName.equals("enabled")) {
				Boolean enabledState = (Boolean) e.getNewValue();
				menuItem.setEnabled(enabledState.booleanValue());
			} else if (propertyName.equals("checked") &&
					   (menuItem instanceof JCheckBoxMenuItem)) {
				JCheckBoxMenuItem cbmi = (JCheckBoxMenuItem) menuItem;
				Boolean selected = (Boolean) e.getNewValue();
				// The state is set only when it differs from the new value.
				if (cbmi.getState() != selected.booleanValue()) {
					cbmi.setState(selected.booleanValue());
				}
			}
		}
	}
}
