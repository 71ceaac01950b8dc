/*
 * Builds a left-aligned toolbar panel of buttons from a ResourceBundle. The toolbar key lists
 * button keys separated by whitespace, and "-" adds a blank spacer label. Each button takes its
 * text from the key plus "Label" and its command from the key plus "Action", falling back to the
 * key itself. Buttons get the default listener that was set beforehand, or are disabled if there
 * is none. Missing entries are reported on standard error and left out.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

class ToolBarLoader {
    public static final String LABEL_SUFFIX = "Label";
    public static final String ACTION_SUFFIX = "Action";

    public static final char MNEMONIC_ESCAPE = '&';
    public static final String STRUT_BLANKS = " ";
	
    private ResourceBundle resources;
    private ActionListener defaultAction;
	
    ToolBarLoader(final ResourceBundle bundle) {
	resources = bundle;
	defaultAction = null;
    }
	
    /**
     * Scans a string for menu mnemonic escapes ({@value MNEMONIC_ESCAPE}). 
     * If a mnemonic escape is encountered, the next character is then the 
     * menu mnemonic, and the escape character itself is removed.
     *
     * @param str the String to scan for mnemonics
     * @param mnemonic reference to stored mnemonic value. NOTE: This may be
     *                 a problem if <code>filterMnemonic</code> used
     *                 recursively!
     * @return a copy of <code>str</code> with the mnemonic marks removed
     */
    private static String filterMnemonic(final String str, final char[] mnemonic) {
	// Follows the same rule as in the menu loader: "&Save" gives "Save" and stores 'S' in
	// mnemonic, a doubled escape leaves one literal escape, and a trailing escape is dropped.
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

    public ActionListener getDefaultActionListener() {
	return defaultAction;
    }

    public void setDefaultActionListener(final ActionListener listener) {
	defaultAction = listener;
    }

    protected Button createToolBarButton(String tool) {
	String label = getResourceString(tool + LABEL_SUFFIX);
	String action = getResourceString(tool + ACTION_SUFFIX);
	char[] mnemonic = new char[1];
	
	if (label == null) {
	    reportError("Label property for toolbar button key \"" + tool + 
			    "\" not found");
	    return null;
	}
	
	label = filterMnemonic(label, mnemonic);
	
	Button b = new Button(label) {
		// Keeps toolbar buttons out of keyboard focus traversal, so tabbing passes over them.
		public boolean isFocusTraversable() {
		    return false;
		}
	    };
	// Without an Action entry the button key is the command, so key "save" sends "save".
	if (action == null)
	    action = tool;
		
	b.setActionCommand(action);
		
	ActionListener listener = getAction(action); 
		
	if (listener != null)
	    b.addActionListener(listener);
	else
	    b.setEnabled(false);
		
	return b;
    } 
	
    /**
     * Every command gets the default listener. The method is protected so that a subclass can
     * choose a listener per command.
     */
    protected ActionListener getAction(final String action) {
	return defaultAction;
    }
	
    protected String getResourceString(final String item) {
	String s;
		
	try { s = resources.getString(item); }
	catch (MissingResourceException e) { s = null; }
		
	return s;
    }
	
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

     protected Panel createToolBar(final String id) {
	Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
	String items = getResourceString(id);
		
	if (items == null) {
	    reportError("ToolBar \"" + id + "\" not found or empty");
	    // A missing toolbar key yields null instead of an empty panel.
	    return null;
	}
	String[] tokens = tokenize(items);
		
	for (int i = 0; i < tokens.length; i++) {
	    if (tokens[i].equals("-")) {
		// A label holding a single blank acts as a small gap between groups of buttons.
		buttonPanel.add(new Label(STRUT_BLANKS));
	    }
	    else {
		Component comp = createTool(tokens[i]);
					
		if (comp != null) {
		    buttonPanel.add(comp);
		}
	    }
	}
		
	buttonPanel.setBackground(SystemColor.control);		
	return buttonPanel;
    }
	
    /**
     * Hook that a subclass can override to place components other than buttons in the toolbar.
     * createToolBar skips null results.
     */
    protected Component createTool(String tool)
    {
	return createToolBarButton(tool);
    }
	
    protected void reportError(String message) {
	System.err.println("ToolBarLoader: " + message + ".");
    }
}
