/*
 * Builds AWT menus from a ResourceBundle, where a key maps to a whitespace-separated list of item
 * keys and each item key is looked up again with the Label, Type, Action and Accel suffixes.
 * createMenuBar and createMenuPanel read the list of menu keys, createMenu or createPopupLabel
 * build each menu, and createMenuItem builds each entry, calling createMenu again for submenus.
 * getAction hands each item the default listener, so setDefaultActionListener must be called
 * before building, or the items come out disabled. Missing entries are reported on standard error
 * and left out.
 */
import java.awt.AWTEvent;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Event;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

class MenuLoader {
    public static final String LABEL_SUFFIX = "Label";
    public static final String ACCEL_SUFFIX = "Accel";
    public static final String ACTION_SUFFIX = "Action";
    public static final String TYPE_SUFFIX = "Type";

    public static final String TYPE_ITEM = "menuitem";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_CHECKBOX = "checkbox";
	
    public static final char MNEMONIC_ESCAPE = '&';
	
    /**
     * These classes are looked up by name when the class loads so that Accel entries can name
     * KeyEvent and Event constants. A failed lookup is printed and leaves the field null.
     */
    private static Class keyEventClass, eventClass;

    static {
	try { keyEventClass = Class.forName("java.awt.event.KeyEvent"); }
	catch (ClassNotFoundException e) { e.printStackTrace(); }
	try { eventClass = Class.forName("java.awt.Event"); }
	catch (ClassNotFoundException e) { e.printStackTrace(); }
    }
	
    private ResourceBundle resources;
    private ActionListener defaultAction;

    MenuLoader(final ResourceBundle bundle) {
	resources = bundle;
	defaultAction = null;
    }

    /**
     * The label comes from the menu key plus "Label", with its mnemonic escapes removed. The key
     * itself lists item keys, where "-" makes a separator and items that fail to build are left
     * out. Returns null if either entry is missing.
     */
    protected Menu createMenu(final String menu)
    {
	String label = getResourceString(menu + LABEL_SUFFIX);
	String items = getResourceString(menu);
	char[] mnemonic = new char[1];
		
	if (items == null) {
	    reportError("Menu \"" + menu + "\" not found or empty");
	    return null;
	}
	String[] tokens = tokenize(items);
		
	if (label == null) {
	    reportError("Label for menu key \"" + menu +
			    "\" not found");
	    return null;
	}
		
	label = filterMnemonic(label, mnemonic);
		
	// Create menu
	if (items != null) {
	    Menu m = new Menu(label);
			
	    // Scan string for menu items
	    for (int i = 0; i < tokens.length; i++) {
		if (tokens[i].equals("-")) {
		    m.addSeparator();
		    continue;
		}
				
		MenuItem item = createMenuItem(tokens[i]);
				
		if (item != null) {
		    m.add(item);
		}
	    }
			
	    return m;
	}
	else {
	    reportError("Menu \"" + menu + "\" not found or empty");
	    return null;
	}
    }
	
    public MenuBar createMenuBar(final String menuBar) {
	MenuBar mb = new MenuBar();
	String items = getResourceString(menuBar);
		
	if (items == null) {
	    reportError("MenuBar \"" + menuBar + "\" not found or empty");
	    return null;
	}
	String[] tokens = tokenize(items);
		
	for (int i = 0; i < tokens.length; i++) {
	    Menu m = createMenu(tokens[i]);
			
	    if (m != null) {
		mb.add(m);
	    }
	}
		
	return mb;
    }
	
    /**
     * Reads a menu item specification from the property list and creates
     * a MenuItem, CheckboxMenuItem, or Menu.
     *
     * @param item the key of the menu item specification
     */
    public MenuItem createMenuItem(final String item) {
	String label = getResourceString(item + LABEL_SUFFIX);
	String type = getResourceString(item + TYPE_SUFFIX);
	String action = getResourceString(item + ACTION_SUFFIX);
	String accel = getResourceString(item + ACCEL_SUFFIX);
	char[] mnemonic = new char[1];
		
	if (label == null) {
	    reportError("Label for menu item key \"" + item +
			    "\" not found");
	    return null;
	}
		
	label = filterMnemonic(label, mnemonic);
		
	MenuItem itm = null;
	ActionListener listener = null;
	// whether the item is disabled when it has no listener
	boolean enable = true;
	ActionAdapter adapter = null;
		
	// Type is matched case-insensitively, and a missing Type means a plain menu item.
	if (type != null)
	    type = type.toLowerCase();
		
	// With no Action entry the item key becomes the action command, so key "open" gives command
	// "open".
	if (action == null)
	    action = item;
		
	if (type == null || type.equals(TYPE_ITEM)) {
	    itm = new MenuItem(label);
	    itm.setActionCommand(action);
	    listener = getAction(action);
	}
	else if (type.equals(TYPE_CHECKBOX)) {
	    itm = new CheckboxMenuItem(label);
	    itm.setActionCommand(action);
	    listener = getAction(action);
		    
	    // A CheckboxMenuItem reports toggles as item events. The adapter turns each toggle into an
	    // ActionEvent carrying the item's action command.
	    adapter = new ActionAdapter();
	    ((CheckboxMenuItem) itm).addItemListener(adapter);
	}
	else if (type.equals(TYPE_MENU)) {
	    itm = createMenu(item);
	    // A submenu is never disabled for lacking a listener, because its own items carry the
	    // listeners.
	    enable = false;
	}
	else {
	    reportError("Unknown menu type: " + type);
	    return null;
	}
		
	// A checkbox listener is registered on the adapter rather than on the item, so it receives the
	// converted events. A plain item with no listener is greyed out.
	if (listener != null) {
	    if (adapter == null)
		itm.addActionListener(listener);
	    else
		adapter.addActionListener(listener);
	}
	else if (enable)
	    itm.setEnabled(false);
		
	if (accel != null) {
	    try {
		String[] accelActions = tokenize(accel);
		// The first Accel token names a KeyEvent field, which is read as a static int. For "VK_S
		// SHIFT_MASK" this gives the VK_S key code.
		int keyCode = keyEventClass.getField(accelActions[0]).getInt(null);
		// Control starts set, and each further token names an Event mask that is XORed in. "VK_S
		// SHIFT_MASK" therefore gives CTRL|SHIFT, while naming CTRL_MASK clears control again.
		int modifiers = Event.CTRL_MASK;
				
		for (int i = 1; i < accelActions.length; i++)
		    modifiers ^= eventClass.getField(accelActions[i]).getInt(null);
		
		// Only the shift bit is passed to MenuShortcut, so the other bits in modifiers have no
		// effect on the shortcut.
		boolean shift = (modifiers & Event.SHIFT_MASK) != 0;

		itm.setShortcut(new MenuShortcut(keyCode, shift));
	    }
	    catch (NoSuchFieldException e) {
		reportError("Unknown keycode: " + accel);
	    }
	    catch (ArrayIndexOutOfBoundsException e) {
		reportError("Unknown keycode: " + accel);
	    }
	    catch (SecurityException e) { e.printStackTrace(); }
	    catch (IllegalAccessException e) { e.printStackTrace(); }
	}
		
	return itm;
    }
	
    /**
     * Builds a Panel with one label per menu key, and each label opens its PopupMenu when clicked.
     * Returns null if the list key is missing.
     */
    public Panel createMenuPanel(final String menu) {
	Panel mb = new Panel();
	String items = getResourceString(menu);
	// A single flag is shared by every label in the panel, so each label can tell whether a mouse
	// press that began on any of them is still under way.
	boolean[] pressed = new boolean[1];
	pressed[0] = false;
		
	if (items == null) {
	    reportError("MenuBar \"" + menu + "\" not found or empty");
	    return null;
	}
	String[] tokens = tokenize(items);
		
	for (int i = 0; i < tokens.length; i++) {
	    PopupLabel label = createPopupLabel(tokens[i], pressed);
			
	    if (label != null) {
		mb.add(label);
	    }
	}
		
	return mb;
    }
	
    protected PopupLabel createPopupLabel(final String menu, final boolean[] pressed) {
	String label = getResourceString(menu + LABEL_SUFFIX);
	String items = getResourceString(menu);
	char[] mnemonic = new char[1];
		
	if (items == null) {
	    reportError("Menu \"" + menu + "\" not found or empty");
	    return null;
	}
	String[] tokens = tokenize(items);
		
	if (label == null) {
	    reportError("Label for menu key \"" + menu +
			    "\" not found");
	    return null;
	}
		
	label = filterMnemonic(label, mnemonic);
		
	// Create menu
	if (items != null) {
	    PopupMenu m = new PopupMenu(label);
			
	    // Scan string for menu items
	    for (int i = 0; i < tokens.length; i++) {
		if (tokens[i].equals("-")) {
		    m.addSeparator();
		    continue;
		}
				
		MenuItem item = createMenuItem(tokens[i]);
				
		if (item != null) {
		    // Accel shortcuts are removed from items placed in these popup menus.
		    item.deleteShortcut();
		    m.add(item);
		}
	    }
			
	    return new PopupLabel(this, label, m, pressed);
	}
	else {
	    reportError("Menu \"" + menu + "\" not found or empty");
	    return null;
	}
    }
		
    /**
     * Scans a string for menu mnemonic escapes ({@value MNEMONIC_ESCAPE}). If
     * a mnemonic escape is encountered, the next character is then the menu 
     * mnemonic, and the escape character itself is removed.
     *
     * @param str the String to scan for mnemonics
     * @param mnemonic reference to stored mnemonic value. NOTE: This may be
     *                 a problem if <code>filterMnemonic</code> used
     *                 recursively!
     * @return a copy of <code>str</code> with the escape characters removed
     */
    private static String filterMnemonic(final String str, final char[] mnemonic) {
	// Recurses on the text that follows each escape. "&File" yields "File" with mnemonic 'F',
	// "A&&B" yields "A&B" without setting a mnemonic, and "Ab&" drops its trailing escape to give
	// "Ab". When there are several escapes, the last character stored wins.
	int idx = str.indexOf(MNEMONIC_ESCAPE);
	
	if (idx < 0)
	    return str;
	else {
	    if (idx + 1 < str.length()) {
		char mne = str.charAt(idx + 1);
		
		if (mne != MNEMONIC_ESCAPE)
		    mnemonic[0] = mne;
		
		return str.substring(0, idx) + mne +
		    filterMnemonic(str.substring(idx + 2), mnemonic);
	    }
	    else
		return str.substring(0, idx);
	}
    }

    /**
     * Every command resolves to the default listener. Because the method is protected, a subclass
     * can map commands to their own listeners.
     */
    protected ActionListener getAction(final String action) {
	return defaultAction;
    }
	
    public ActionListener getDefaultActionListener() {
	return defaultAction;
    }
	
    /**
     * A missing key yields null instead of an exception, and the create methods treat null as "not
     * found".
     */
    protected String getResourceString(final String item) {
	String s;
		
	try { s = resources.getString(item); }
	catch (MissingResourceException e) { s = null; }
		
	return s;
    }

    protected void reportError(final String message) {
	System.err.println("MenuLoader: " + message + ".");
    }

    public void setDefaultActionListener(final ActionListener listener) {
	defaultAction = listener;
    }
	
    /**
     * Splits on StringTokenizer's default whitespace. Runs of blanks add no empty tokens, and an
     * empty string gives a zero-length array.
     */
    protected String[] tokenize(final String string) {
	Vector v = new Vector();
	StringTokenizer st = new StringTokenizer(string);
		
	while (st.hasMoreTokens())
	    v.addElement(st.nextToken());
		
	String[] tokens = new String[v.size()];
		
	for (int i = 0; i < tokens.length; i++)
	    tokens[i] = (String) v.elementAt(i);
		
	return tokens;
    }
    
    
    /**
     * Label that stands in for a menu-bar title. Pressing it highlights it, releasing it shows its
     * popup below, and leaving it during a press restores the normal colors.
     */
    static class PopupLabel extends Label {
	protected PopupMenu popup;
	protected boolean[] pressed;
	protected boolean entered;
	private final MenuLoader menuLoader;
	
	public PopupLabel(final MenuLoader loader, final String name, 
			       final PopupMenu menu, final boolean[] down) {
	    super(name, Label.CENTER);
	    menuLoader = loader;
	    popup       = menu;
	    // Adding the popup makes this label its parent, which PopupMenu.show requires of the
	    // component it is shown over.
	    add(popup);
	    // Lets the process methods receive mouse events even when no mouse listeners are
	    // registered.
	    enableEvents(AWTEvent.MOUSE_EVENT_MASK |
			 AWTEvent.MOUSE_MOTION_EVENT_MASK
			 );
	    pressed = down;
	    entered = false;
	}
	
	public void processMouseEvent(MouseEvent event) {
	    switch (event.getID()) {
		case MouseEvent.MOUSE_PRESSED: 
		{
		    Component comp = event.getComponent();
		    comp.setBackground(SystemColor.textHighlight);
		    comp.setForeground(SystemColor.textHighlightText);
		    pressed[0] = true;
		    break;
		}
		case MouseEvent.MOUSE_RELEASED:
		    if (pressed[0]) {
			Component comp = event.getComponent();
			comp.setBackground(SystemColor.control);
			comp.setForeground(SystemColor.controlText);
			pressed[0] = false;
			// A y of height minus one puts the popup along the label's bottom edge.
			popup.show(comp, 0, comp.getSize().height-1);
		    }
		    break;
		case MouseEvent.MOUSE_ENTERED:
		    // entered is only set while a press is under way, and a later drag over this label
		    // then highlights it.
		    if (pressed[0])
			entered = true;
		    break;
			
		case MouseEvent.MOUSE_EXITED:
		    if (pressed[0]) {
			Component comp = event.getComponent();
			comp.setBackground(SystemColor.control);
			comp.setForeground(SystemColor.controlText);
		    }
		    entered = false;
	    }
	    // Passing the event on keeps any registered mouse listeners informed.
	    super.processMouseEvent(event);
	}
	
	public void processMouseMotionEvent(MouseEvent event) {
	    if (event.getID() == MouseEvent.MOUSE_DRAGGED && entered) {
		Component comp = event.getComponent();
		comp.setBackground(SystemColor.textHighlight);
		comp.setForeground(SystemColor.textHighlightText);
		entered = false;
	    }
	    super.processMouseMotionEvent(event);
	}
    }
	
	
	/**
	 * Keeps listeners as Hashtable keys, so adding the same listener twice registers it only once.
	 * The stored values are placeholders.
	 */
	class ActionAdapter implements ItemListener {
	    Hashtable listeners = new Hashtable(1);
		
	    public synchronized void addActionListener(ActionListener listener) {
		listeners.put(listener, new Object());
	    }
		
	    public void itemStateChanged(ItemEvent event) {
		Enumeration keys = listeners.keys();
		Object object = event.getSource();
		String command = (object instanceof CheckboxMenuItem) ?
		    ((CheckboxMenuItem) object).getActionCommand() : "";
		
		// ACTION_FIRST has the same value as ACTION_PERFORMED, so listeners receive an ordinary
		// action event.
		while (keys.hasMoreElements())
		    ((ActionListener) keys.nextElement()).actionPerformed(
			new ActionEvent(object, ActionEvent.ACTION_FIRST, command));
	    }
		
	    public synchronized void removeActionListener(ActionListener listener) {
		listeners.remove(listener);
	    }
	}
	
}
