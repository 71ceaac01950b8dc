import BelveRio.BaseDialog;
import BelveRio.ComboTextField;
import BelveRio.SeparatorCanvas;

import BravoLio.OutputRedirector;

import Utils.BundleProperties;
import Utils.StringUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This help window searches for the keyword in a file containing
 * one line for each entry in the index section of the documentation.
 * Each line contains three parts:
 * <OL>
 * <LI>The name of the index entry.
 * <LI>A short description; name and description are shown
 *    joined together in the list box.
 * <LI>The URL to be used to display the selected entry.
 * </OL>
 *
 * The three parts are separated by a ">" character.
 */
public class DefaultHelpWindow extends AbstractHelpWindow
			implements ActionListener, Runnable
{
    /** Path to directory containing API index files and JDK documentation. */
    public static final String REF_PATH     = "help.apiRefPath";
    /** If true, REF_PATH is an absolute path. */
    public static final String REF_ABS      = "help.apiRefAbsolute";
    /** Base URL for help. */
    public static final String HELP_PATH    = "help.helpPath";
    /** Name of file containing help index.
     *  A pound character in this name is replaced with a number. */
    public static final String INDEX_NAME   = "help.helpIndexFile";
    /** Name of file containing fast help index.
     *  A pound character in this name is replaced with a number. */
    public static final String FAST_INDEX   = "help.fastIndexFile";
    /** Extension for fast index by default. */
    public static final String DEF_INDEX_EXT= ".whi";
    /** Maximum hits to report before querying the user. */
    public static final String MAX_HITS     = "help.maxHits";
    /** Title for the help viewer. */
    public static final String TITLE        = "help.title";
    /** The image to display on the title bar of the window. */
    public static final String ICON_IMAGE   = "help.iconImage";
    /** Text on the [OK] button. */
    public static final String BUTTON_OK    = "help.labelOK";
    /** Text on the [Cancel] button. */
    public static final String BUTTON_CANCEL= "help.labelCancel";
    /** List of commands to include in the toolbar. */
    public static final String TOOLBAR      = "help.toolbar";

    // error messages
    /** File not found message text. */
    public static final String FILE_NOT_FOUND   = "help.fileNotFound";
    /** Keyword not found message text. */
    public static final String KEYW_NOT_FOUND   = "help.keywordNotFound";
    /** Continue search after hits reach MAX HITS. */
    public static final String CONTINUE_SEARCH = "help.continueSearch";
    /** Text for IOException messages. */
    public static final String IO_EXCEPTION	= "help.ioException";

    /** Identifies the selected viewer: internal or external, etc. */
    private static final String SELECTED_VIEWER = "exec.viewer";

    // browser profile keywords
    /** Command to invoke HTML page. */
    public static final String BR_COMMAND	= "help.br.command";
    /** Additional URL parameter for HTML page. */
    public static final String BR_ADDPARAM      = "help.br.addParam";

    // settings dialog keywords
    /** Title of the settings dialog. */
    public static final String SETTDLG_TITLE    = "help.settingsDlg.title";
    /** Options on the buttons on bottom of "Settings" dialog. */
    public static final String SETTDLG_BUTTONS  = "help.settingsDlg.buttons";

    /** Label before help viewer choice list. */
    public static final String SETTDLG_VLABEL   = "help.settingsDlg.viewerLabel";
    /** Help viewer choice list. */
    public static final String SETTDLG_VCHOICE  = "help.settingsDlg.viewerChoice";

    /** Title before the section with external browser settings. */
    public static final String SETTDLG_BRTITLE  = "help.settingsDlg.brTitle";
    /** Label for the path to a browser. */
    public static final String SETTDLG_PATH     = "help.settingsDlg.path";
    /** Label for the additional parameter for the browser */
    public static final String SETTDLG_ADDPARA  = "help.settingsDlg.addPara";

    /** Title before the path to help. */
    public static final String SETTDLG_HPTITLE   = "help.settingsDlg.helpPathTitle";
    /** Label for the help path. */
    public static final String SETTDLG_HELPPATH = "help.settingsDlg.helpPath";

    /** Label for the path to JDK API reference. */
    public static final String SETTDLG_REF_PATH = "help.settingsDlg.refPath";
    /** Label for the name of the API reference index. */
    public static final String SETTDLG_REFINDEX = "help.settingsDlg.refIndex";
    /** Predefined choices for the API reference index name. */
    public static final String SETTDLG_RCHOICE  = "help.settingsDlg.refIndexChoice";

    private JFrame frame = null;
    private JPanel panel;
    private CardLayout layout;
    private JPanel htmlPanel;
    private JToolBarLoader toolbarLoader;
    private JToolBar toolbar;
    private HtmlPanel html = null;
    private Hashtable commands;
    private String apiRefRoot;	// root directory of API HTML files
    private String helpRoot;	// root directory of this help
    private	int maxHits;

    // list display
    private Hashtable ht;
    private JPanel listPanel = null;
    private DefaultListModel listModel;
    private final JList list = new JList();
    private MouseListener mouseListener;
    private JScrollPane listScroll;

    private JButton okButton, cancelButton;

    // index search
    private HtmlScanner scan;
    private String keyword;
    private Cursor oldCursor;
    private PrintWriter fastIndexWriter = null;
    private BufferedReader fastIndexReader = null;
    private boolean fastIndexAvailable;	// index exists and is up-to-date
    private int numHits = 0;
    private String prevTok, tok;	// scan state kept between the steps of runSlow()

    /**
     * Creates a Help object and initializes it with a bundle of
     * resource strings.
     *
     * @param properties Settings and messages for the help dialog.
     */
    public DefaultHelpWindow(BundleProperties properties)
    {
	super(properties);
	// When REF_ABS is true the reference root starts empty, so REF_PATH is used as a full path;
	// otherwise it is placed under java.home.
	boolean apiRefAbsolute = Boolean.valueOf(
	    properties.getProperty(REF_ABS)).booleanValue();
	apiRefRoot = apiRefAbsolute
	    ? ""			// no default prepended in front
	    : System.getProperty("java.home");

	// Concatenate default path to the Java home directory.
	String apiRefPath = properties.getProperty(REF_PATH);
	if (apiRefPath == null)
	{
	    apiRefPath = properties.getProperty(REF_PATH);
	    apiRefAbsolute = false;
	}
	if (apiRefPath != null)
	{
	    if (!apiRefAbsolute)
		apiRefRoot += File.separatorChar;
	    apiRefRoot += apiRefPath;
	}
	// Configured paths use '/', and this turns them into platform separators before they are
	// joined with index names.
	apiRefRoot = apiRefRoot.replace('/', File.separatorChar);

	// Concatenate default path to current directory.
	helpRoot = properties.getProperty(HELP_PATH);
	if (helpRoot == null)
	{
	    helpRoot = System.getProperty("user.dir");
	    String userHelpPath = properties.getProperty(HELP_PATH);
	    if (userHelpPath != null)
		helpRoot += File.separatorChar + userHelpPath;
	    // helpRoot is kept as a URL string, and relative help pages are appended to it in
	    // completeURL().
	    helpRoot = Utils.FileUtil.fileToURL(helpRoot);
	    properties.setProperty(HELP_PATH, helpRoot);
	}
	// Relative help URLs are appended, so it must end with a separator.
	if (!helpRoot.endsWith("/"))
	    helpRoot += "/";
	// Ten hits is the default before the user is asked whether to go on.
	maxHits = properties.getInteger(MAX_HITS, 10);

	ht = new Hashtable();
    }

    /**
     * A callback executed when the user selects a item in the list.
     */
    public void actionPerformed(ActionEvent ae)
    {
	String cmd;
	String selected = (String)list.getSelectedValue();

	if (ae.getSource() == cancelButton)
	{
	    if (frame != null)
		frame.setVisible(false);
	    return;
	}

	// The displayed key, name plus description, maps to the path relative to apiRefRoot that was
	// stored in ht.
	cmd = (String)ht.get(selected);
	// A double click on the list also arrives here, since its event source is the list and not
	// cancelButton.
	cmd = Utils.FileUtil.fileToURL(apiRefRoot + File.separator
	    + cmd.replace('/', File.separatorChar));

	try
	{
	    URL url = new URL(cmd);
	    String[] cmdLine = buildCmdLine(url.toString());
	    // A non-null command line means an external viewer is selected, so the internal frame is
	    // not used.
	    if (cmdLine != null)
	    {
		executeBrowser(cmdLine);
		return;
	    }
	    if (html == null)
		makeHtml(url);
	    else
	    {
		frame.toFront();
		frame.requestFocus();
		html.setPage(url);
	    }
	    // The card name "html" must match the name used in makeHtml().
	    layout.show(panel, "html");
	}
	catch (MalformedURLException ex)
	{
	    System.err.println("Malformed URL: " + cmd + " " + ex);
	    Toolkit.getDefaultToolkit().beep();
	}
    }

    /**
     * Builds the command line parameter array for an external HTML viewer.
     * Returns null if the internal viewer is selected.
     * The array consist of words separated by spaces,
     * ending with the complete URL.
     *
     * @param cmd Complete URL.
     * @return The command line parameters as an array or null if
     *    the internal viewer is selected.
     */
    protected String[] buildCmdLine(String cmd)
    {
	// An empty or missing setting counts as viewer 0, the internal HtmlPanel; any other index
	// means an external browser.
	String viewer = getSetting(SELECTED_VIEWER);
	if (viewer.equals(""))
	    viewer = "0";
	if (Integer.parseInt(viewer) == 0)
	    return null;

	// assemble command line
	String cmdLine = getSetting(BR_COMMAND) + ' ';
	cmdLine += getSetting(BR_ADDPARAM);
	// Both settings are split on whitespace and the URL is added as the last element, e.g. command
	// "browser" and parameter "-new" give {"browser", "-new", url}.
	StringTokenizer st = new StringTokenizer(cmdLine, " \n\r\t", false);
	String[] cmdLineArray = new String[st.countTokens() + 1];
	int iParam = 0;
	while (st.hasMoreTokens())
	    cmdLineArray[iParam++] = st.nextToken();
	cmdLineArray[iParam] = cmd;

	return cmdLineArray;
    }

    /*
     * Checks if the keyword lookup was successful and displays a dialog
     * box if not.
     */
    private void checkResult()
    {
	String okStr, msg;

	// This runs once the search ends. With no hits the user gets a message; otherwise the first
	// row is selected.
	if (listModel.isEmpty())
	{
	    try
	    {
		okStr = resources.getProperty(KEYW_NOT_FOUND);
	    }
	    catch (MissingResourceException ex)
	    {
		okStr = KEYW_NOT_FOUND;
	    }
	    msg = okStr + " \"" + keyword + "\".";
	    JOptionPane.showMessageDialog(frame, msg, frame.getTitle(),
		JOptionPane.INFORMATION_MESSAGE);
	}
	else
	{
	    if (list.isSelectionEmpty())
		list.setSelectedIndex(0);
	    okButton.setEnabled(true);
	    // Double clicks are listened for only after a search has finished, because
	    // showHelpOnKeyword() removes the listener when a search starts.
	    list.addMouseListener(mouseListener);
	}

	// This puts back the cursor that showHelpOnKeyword() saved before it switched to the wait
	// cursor.
	list.setCursor(oldCursor);
	oldCursor = null;
    }

    /**
     * Takes a file path that might not be a complete URL
     * and returns a URL that will work with our HTML viewer.
     * If the path starts with "ref:", the reference path is
     * put in front, otherwise the help root.
     */
    protected URL completeURL(String fileStr)
    {
	URL url;
	try
	{
	    // "ref:" entries are resolved against the API reference root on disk. Other entries are
	    // appended unchanged to the helpRoot URL, which always ends in '/'.
	    if (fileStr.startsWith("ref:"))
	    {
		fileStr = apiRefRoot + File.separator
		    + fileStr.substring(4);
		fileStr = Utils.FileUtil.fileToURL(fileStr);
		url = new URL(fileStr);
	    }
	    else
		url = new URL(helpRoot + fileStr);
	}
	catch (MalformedURLException ex)
	{
	    // Callers must handle null, which showContent() does by returning without showing
	    // anything.
	    url = null;
	    Toolkit.getDefaultToolkit().beep();
	}
	return url;
    }

    /**
     * Executes a browser to display the help file.
     *
     * @param cmd Command line as an array, one parameter in each.
     */
    protected void executeBrowser(String cmd[])
    {
	try
	{
	    Process p = Runtime.getRuntime().exec(cmd);
	    new OutputRedirector(p, false);
	    new OutputRedirector(p, true);
	}
	catch (IOException ex)
	{
	    ioExceptionMessage(ex);
	}
    }

    /*
     * Returns the description within an anchor, normally the
     * name of the anchor.  It requires one anchor tag followed
     * be the text and an end anchor tag.
     *
     * @param scan HtmlScanner the parser for the HTML text file.
     */
    private String getAnchorDesc(HtmlScanner scan)
    {
	String desc = "";
	String tok = "";
	// This collects text tokens up to the closing "/a" tag and skips the tags in between, so
	// nested markup does not appear in the name.
	while (!tok.equals("/a") && scan.hasMoreTokens())
	{
	    tok = scan.nextToken();
	    if (!scan.isTag())
		desc += tok;
	}
	return desc;
    }

    /**
     * Given the name of a keyword and the index to check,
     * returns the index file.
     * For example, for help.helpIndexFile and keyword "abcd",
     * the word entry in the properties file might be /a/main?.html,
     * returning a File refering to /a/maina.html.
     *
     * @param keyword The keyword to search for.
     * @param indexName The name of the index file.
     * @return The index file.
     */
    protected File getIndexFile(String keyword, String indexName)
    {
	// An empty keyword has no initial letter, so null is returned.
	if (keyword.length() < 1)
	    return null;

	// The ? and # flag the initial letter of the keyword.
	String index = resources.getProperty(indexName);
	if (index == null)
	    index = resources.getProperty(indexName);
	if (index == null)
	    return null;
	// '?' becomes the lower-case initial and each '#' becomes its number. For keyword "list" and
	// index "idx#.html", 'l' gives ('l'+1)-'a' = 12, so the result is "idx12.html".
	char initial = Character.toLowerCase(keyword.charAt(0));
	index = index.replace('?', initial);
	// Replace all # by the number of the initial: a=1,..,z=26, _=27.
	int hashPos = index.indexOf('#');
	if (hashPos >= 0)
	{
	    int nch;
	    if (initial == '_')
		nch = 27;
	    else
		nch = (initial + 1) - 'a';
	    do
	    {
		// When '#' is the last character there is nothing to append after it, so the name is cut
		// at that point.
		if (hashPos == index.length() - 1)
		    index = index.substring(0, hashPos) + nch;
		else
		    index = index.substring(0, hashPos) + nch
			+ index.substring(hashPos+1);
		hashPos = index.indexOf('#');
	    }
	    while (hashPos >= 0);
	}
	index = index.replace('/', File.separatorChar);
	// The index file is always resolved under apiRefRoot.
	return new File(apiRefRoot, index);
    }

    /**
     * Returns the associated string for a keyword.
     * If the property file has no entry for key, return "".
     *
     * @param key The keyword used to search the property file.
     * @return The associated string or "", but never null.
     */
    private final String getSetting(String key)
    {
	String str;
	str = resources.getProperty(key);
	if (str == null)
	    str = resources.getProperty(key);
	if (str == null)
	    str = "";
	return str;
    }

    /*
     * Displays a dialog box with the IOException message.
     *
     * @param ex The thrown IOException.
     */
    final void ioExceptionMessage(IOException ex)
    {
	String okStr = resources.getProperty(IO_EXCEPTION, IO_EXCEPTION);
	String titleStr = resources.getProperty(TITLE, TITLE);
	String msg = okStr + "\n" + ex;
	JOptionPane.showMessageDialog(frame, msg, titleStr,
	    JOptionPane.ERROR_MESSAGE);
    }

    /*
     * Make the html viewer window.
     *
     * @param url URL of the html file to display.
     */
    private void makeHtml(URL url)
    {
	if (frame == null)
	    makeWindow();

	// I/O errors from the panel are shown as this window's dialog.
	html = new HtmlPanel(url)
	{
	    protected void reportError(IOException ex)
	    {
		ioExceptionMessage(ex);
	    }
	};
	url = completeURL(getContext("help-on-help"));
	html.setDefaultPage(url, 0);
	html.setBackground(SystemColor.control);

	// Make Toolbar with commands.
	commands = new Hashtable();
	Action[] cmdList = html.getActions();
	for (int i = 0; i < cmdList.length; i++)
	{
	    Action a = cmdList[i];
	    commands.put(a.getValue(Action.NAME), a);
	}
	htmlPanel = new JPanel(new BorderLayout());
	htmlPanel.add("Center", html);

	toolbarLoader = new SmartToolBarLoader(resources);
	toolbarLoader.setCommands(commands);
	toolbar = toolbarLoader.createToolBar(TOOLBAR);
	htmlPanel.add("South", toolbar);

	// Adds the "html" card that actionPerformed() and showContent() switch to.
	panel.add("html", htmlPanel);
	frame.setVisible(true);
    }

    /*
     * Make the hit list window.
     */
    private void makeList()
    {
	JPanel p;

	if (frame == null)
	    makeWindow();

	listModel = new DefaultListModel();
	list.setModel(listModel);
	// Single selection, so actionPerformed() sees at most one selected value.
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	mouseListener = new MouseAdapter()
	{
	    public void mouseClicked(MouseEvent e)
	    {
		// Only double clicks open an entry. They are passed to actionPerformed() as if OK had been
		// pressed.
		if (e.getClickCount() == 2)
		    actionPerformed(
			new ActionEvent(e.getSource(),
			    ActionEvent.ACTION_PERFORMED, "", e.getModifiers()));
	    }
	};

	listScroll = new JScrollPane(list);
	listPanel = new JPanel(new BorderLayout());
	listPanel.add("Center", listScroll);

	p = new JPanel();
	p.setBackground(SystemColor.control);

	String okLabel = resources.getProperty(BUTTON_OK, BUTTON_OK);
	okButton = new JButton(okLabel);
	okButton.addActionListener(this);
	p.add(okButton);

	String cancelLabel = resources.getProperty(BUTTON_CANCEL, BUTTON_CANCEL);
	cancelButton = new JButton(cancelLabel);
	cancelButton.addActionListener(this);
	p.add(cancelButton);

	listPanel.add("South", p);
	// Adds the "list" card that showHelpOnKeyword() switches to.
	panel.add("list", listPanel);
	frame.setVisible(true);
    }

    /*
     * Make the window to hold the help.
     */
    private void makeWindow()
    {
	frame = new JFrame();
	try
	{
	    frame.setTitle(resources.getProperty(TITLE));
	}
	catch (MissingResourceException ex)
	{
	    frame.setTitle(TITLE);
	}
	Container contentPane = frame.getContentPane();
	contentPane.setLayout(new BorderLayout());
	layout = new CardLayout();
	panel = new JPanel(layout);
	contentPane.add(panel);
	// Closing the window only hides it. The same frame, list and HtmlPanel are reused by later
	// calls until quitInstance().
	frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
	frame.pack();
	frame.setSize(600, 400);
	Utils.FrameUtil.shuffleLocation(frame);

	// Set the icon in the upper left corner of the frame.
	try
	{
	    String iconFileStr = resources.getProperty(ICON_IMAGE);
	    URL imageURL = getClass().getResource(iconFileStr);
	    if (imageURL != null)
	    {
		ImageIcon image = new ImageIcon(imageURL);
		frame.setIconImage(image.getImage());
	    }
	}
	catch (MissingResourceException ex)
	{
	    // No icon? No problem.
	}
    }

    /*
     * Ask the user if the search for hits may continue after MAX HITS
     * have been found.
     */
    private boolean queryContinue()
    {
	String okStr = resources.getProperty(CONTINUE_SEARCH,
		CONTINUE_SEARCH);
	String msg = numHits + " " + okStr;
	int ans = JOptionPane.showConfirmDialog(frame, msg, frame.getTitle(),
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE);
	// Any answer other than Yes, including closing the dialog, stops the search.
	switch (ans)
	{
	case JOptionPane.YES_OPTION:
	    return true;
	default:
	    return false;
	}
    }

    /**
     * Hides and disposes the help window, if there is one.
     */
    protected void quitInstance()
    {
	if (frame != null)
	{
	    frame.setVisible(false);
	    frame.dispose();
	}
    }

    /**
     * Searches the fast index file if it is available,
     * otherwise the HTML index.
     */
    public void run()
    {
	// A search is driven in steps by SwingUtilities.invokeLater(this). Each call goes on from the
	// reader or scanner left in the fields by the previous call.
	if (fastIndexAvailable)
	    runFast();
	else
	    runSlow();
    }

    /*
     * Searches for the keyword in the fast index file.
     * This is a text file, one line per index entry,
     * of the form: "EntryName>Description>EntryURL".
     */
    private void runFast()
    {
	String line;

	try
	{
	    line = fastIndexReader.readLine();
	    // The fast index is taken to be sorted. If the first line's prefix already sorts after the
	    // keyword, no line can match, and the search ends at once.
	    if (line != null && line.length() >= keyword.length())
	    {
		String compare = line.substring(0, keyword.length())
				    .toLowerCase();
		if (compare.compareTo(keyword.toLowerCase()) > 0)
		    line = null;
	    }
	}
	catch (IOException ex)
	{
	    ex.printStackTrace();
	    line = null;
	}
	while (line != null)
	{
	    // The match is case sensitive, while the early stop check above ignores case.
	    if (line.startsWith(keyword))
	    {
		// name and description form the key, followed by the URL
		int sep = line.indexOf('>');
		String key = line.substring(0, sep);
		sep++;
		String temp = line.substring(sep);
		sep = temp.indexOf('>');
		// "Name>Desc>url" gives the key "NameDesc" and the value "url".
		key += temp.substring(0, sep);
		line = temp.substring(sep+1);
		ht.put(key, line);
		listModel.addElement(key);
		numHits++;
		// With maxHits 10 the user is asked at 10, 20, and so on. Each hit hands control back to
		// the event queue so the list can repaint.
		if (numHits % maxHits != 0 || queryContinue())
		{
		    // Continue asynchronously.
		    SwingUtilities.invokeLater(this);
		    return;
		}
		else
		    break;
	    }
	    try
	    {
		line = fastIndexReader.readLine();
	    }
	    catch (IOException ex)
	    {
		ex.printStackTrace();
		line = null;
	    }
	}
	checkResult();
	try
	{
	    // The reader is closed only at the end or on refusal. A later search then opens a new one.
	    fastIndexReader.close();
	}
	catch (IOException ex)
	{
	    ex.printStackTrace();
	}
	fastIndexReader = null;
    }

    /*
     * Do a slow search in the HTML index.
     * Write a fast index file.
     */
    private void runSlow()
    {
	String anchorDesc;

	// Use the HTML parser to get the relevant entries.
	while (scan.hasMoreTokens())
	{
	    // prevTok holds the last tag that came before the current token, so "dt" followed by an "a
	    // ..." tag marks an index term.
	    if (scan.isTag())
		prevTok = tok;
	    tok = scan.nextToken();
	    if (scan.isTag())
	    {
		// check for term being defined <dt>
		// followed by a anchor begin
		if (prevTok.equals("dt") && tok.startsWith("a "))
		{
		    // get the filename
		    String fileStr = scan.getQuotedString();
		    // save anchor and any other anchors in description
		    anchorDesc = getAnchorDesc(scan);
		    String desc = "";
		    if (scan.hasMoreTokens())
		    {
			// The text after the closing anchor becomes the description. A second anchor straight
			// after it is added to the description too.
			prevTok = "/a";
			tok = scan.nextToken();
			if (scan.isTag())
			    prevTok = tok;
			else
			    desc = tok;
			if (scan.hasMoreTokens())
			{
			    tok = scan.nextToken();
			    if (scan.isTag())
			    {
				prevTok = tok;
				if (tok.startsWith("a "))
				    desc += getAnchorDesc(scan);
			    }
			}
		    }
		    // Every entry is written, not only the hits, so the fast index is complete only once
		    // the scan reaches the end of the file.
		    if (fastIndexWriter != null)
			fastIndexWriter.println(anchorDesc + '>'
			    + desc + '>' + fileStr);
		    // Unlike runFast(), this path never asks queryContinue(). It returns after each hit so
		    // the next step continues the scan.
		    if (anchorDesc.startsWith(keyword))
		    {
			// Duplicate entries are shown twice in the list.
			ht.put(anchorDesc + desc, fileStr);
			listModel.addElement(anchorDesc + desc);
			numHits++;
			// Schedule run() again, asynchronously.
			SwingUtilities.invokeLater(this);
			return;
		    }
		}
	    }
	} // end while tokens
	checkResult();
	// The scanner and writer are cleared so the next search makes new ones.
	scan.close();
	if (fastIndexWriter != null)
	    fastIndexWriter.close();
	scan = null;
	fastIndexWriter = null;
    }

    /**
     * Opens a window to set several configuration settings.
     *
     * @param parent Parent frame.
     */
    public void settings(Frame parent)
    {
	SettingsDlg dlg = new SettingsDlg(this, parent);
	dlg.show();
	// Settings are stored only when the dialog is confirmed.
	if (!dlg.isCanceled())
	    dlg.storeResults();
    }

    /**
     * Displays a URL. The URL is either absolute, if it starts
     * with "ref:", or otherwise relative.
     * Relative URLs are prefixed with the help root.
     *
     * @param url Either absolute or relative.
	 */
    protected void showContent(String url)
    {
	URL cURL = completeURL(url);
	if (cURL == null)
	    return;
	String[] cmdLine = buildCmdLine(cURL.toString());
	if (cmdLine != null)
	{
	    executeBrowser(cmdLine);
	    return;
	}

	if (html == null)
	    makeHtml(cURL);
	else
	{
	    // A hidden frame, closed by the user, is shown again instead of being rebuilt.
	    if (!frame.isVisible())
		frame.setVisible(true);
	    html.setPage(cURL);
	}
	layout.show(panel, "html");
    }

    /**
     * Displays help on a keyword by searching
     * a HTML index file.
     *
     * @param keyword The keyword to search for.
     * @see #getIndexFile(java.lang.String, java.lang.String)
     */
    public void showHelpOnKeyword(String keyword)
    {
	File indexFile = getIndexFile(keyword, INDEX_NAME);
	File fastIndexFile = getIndexFile(keyword, FAST_INDEX);
	// The fast index that a search still under way is writing, named by its keyword.
	File pendingFastIndexFile = (fastIndexWriter == null) ? null : getIndexFile(this.keyword, FAST_INDEX);
	this.keyword = keyword;
	// Nothing is searched unless the HTML index can be read.
	if (indexFile == null || !indexFile.canRead())
	{
	    String okStr;
	    try
	    {
	     okStr = resources.getProperty(FILE_NOT_FOUND);
	    }
	    catch (MissingResourceException ex)
	    {
		okStr = FILE_NOT_FOUND;
	    }
	    String titleStr;
	    try
	    {
		titleStr = resources.getProperty(TITLE);
	    }
	    catch (MissingResourceException ex)
	    {
		titleStr = TITLE;
	    }
	    String msg = "\"" + indexFile + "\" " + okStr;
	    JOptionPane.showMessageDialog(frame, msg, titleStr,
		JOptionPane.ERROR_MESSAGE);
	    return;
	}
	// A search still under way is given up: its files are closed, and the fast index it had begun
	// is removed, as it is incomplete. Its queued step goes on with this search.
	boolean pending = fastIndexReader != null || scan != null;
	try
	{
	    if (fastIndexReader != null)
		fastIndexReader.close();
	}
	catch (IOException ex)
	{
	}
	if (scan != null)
	    scan.close();
	if (fastIndexWriter != null)
	{
	    fastIndexWriter.close();
	    pendingFastIndexFile.delete();
	}
	fastIndexReader = null;
	scan = null;
	fastIndexWriter = null;
	numHits = 0;
	// The fast index is used only when it is at least as new as the HTML index. Otherwise it is
	// rebuilt from the HTML index during the scan.
	fastIndexAvailable = fastIndexFile.canRead()
	    && fastIndexFile.lastModified() >= indexFile.lastModified();
	if (fastIndexAvailable)
	{
	    try
	    {
		fastIndexReader = new BufferedReader(
		    new FileReader(fastIndexFile));
	    }	
	    catch (IOException ex)
	    {
		ex.printStackTrace();
		fastIndexReader = null;
		fastIndexAvailable = false;
	    }
	}
	if (!fastIndexAvailable)
	{
	    scan = new HtmlScanner(indexFile);
	    prevTok = tok = "";
	    try
	    {
		// If the fast index cannot be created, the slow search still runs without writing it.
		fastIndexWriter = new
		    PrintWriter(new FileWriter(fastIndexFile));
	    }	
	    catch (IOException ex)
	    {
		ex.printStackTrace();
		fastIndexWriter = null;
	    }
	}
	// Results from the previous search are cleared before the list is shown again.
	ht.clear();
	if (listPanel == null)
	    makeList();
	else
	{
	    if (!frame.isVisible())
		frame.setVisible(true);
	    frame.toFront();
	    frame.requestFocus();
	}
	// OK and double click stay disabled until checkResult() runs, at the end of the search.
	okButton.setEnabled(false);
	list.removeMouseListener(mouseListener);
	listModel.removeAllElements();
	layout.show(panel, "list");
	oldCursor = frame.getCursor();
	list.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	// The search starts on the event thread after this call returns.
	if (!pending)
	    SwingUtilities.invokeLater(this);
    }

    /**
     * An HTML scanner distinguishes text from HTML tags.
     * And it allows a simple way to extract quoted strings
     * for the URLs.
     */
    protected final class HtmlScanner
    {
	private Reader in;
	private BufferedReader bin;
	private int iChar;
	private char ch = ' ';
	private boolean tag = false;
	private String quotedStr = null;

	/**
	 * Starts the scanner.
	 */
	HtmlScanner(File htmlFile)
	{
	    // A null file gives a scanner that is already at its end.
	    if (htmlFile == null)
		iChar = -1;
	    else
	    {
		try
		{
		    in = new FileReader(htmlFile);
		    bin = new BufferedReader(in);
		    readChar();	    // Initialize iChar.
		}
		catch(FileNotFoundException ex)
		{
		    ex.printStackTrace();
		    iChar = -1;
		}
	    }
	}

	/**
	 * Closes open streams and files.
	 */
	void close()
	{
	    try
	    {
		bin.close();
	    }
	    catch (IOException ex)
        {
	    }
	    try
	    {
		in.close();
	    }
	    catch (IOException ex)
        {
	    }
	    iChar = -1;
	}

	/**
	 * Returns the contents of the next quoted string
	 * not including the quote delimiters.
	 * Normally calls this just after nextToken()
	 * identifies a tag as "a" (=anchors).
	 *
	 * @return The quoted string or null if it wasn't
	 *      in quote marks.
	 */
	String getQuotedString()
	{
	    return quotedStr;
	}

	/**
	 * Returns true if there are more characters to read.
	 */
	boolean hasMoreTokens()
	{
	    return iChar >= 0;
	}

	/**
	 * Returns true if the current token is a tag.
	 */
	boolean isTag()
	{
	    return tag;
	}

	/**
	 * Returns the next string that either starts with a tag
	 * or is text between tags.
	 */
	String nextToken()
	{
	    if (iChar < 0)
		throw new NoSuchElementException();
	    // ch already holds the next unread character, so '<' starts a tag and anything else starts
	    // text.
	    switch (ch)
	    {
		case '<':
		    tag = true;
		    return scanTag();
		default:
		    tag = false;
		    return scanText();
	    }
	}

	/*
	 * Internal function to read and buffer one character.
	 */
	void readChar()
	{
	    try
	    {
		// Line breaks are dropped, so text and tags that span lines come back joined without a
		// break.
		do
		    iChar = bin.read();
		while (iChar == '\n' || iChar == '\r');
		// ch keeps its last value at end of input. Callers check iChar before they use it.
		if (iChar >= 0)
		    ch = (char)iChar;
	    }
	    catch (IOException ex)
	    {
		ex.printStackTrace();
		iChar = -1;
	    }
	}

	/*
	 * This is used by scanTag() to extract
	 * quoted strings within a tag.
	 */
	private String scanString()
	{
	    quotedStr = "";
	    readChar();	    // skip first character
	    if (iChar < 0)
		return "";
	    do
	    {
		// Copies characters up to the closing quote and leaves the quotes out. Characters inside
		// the quotes keep their case.
		quotedStr += ch;
		readChar();
	    }
	    while (iChar >= 0 && ch != '\"');
	    if (iChar >= 0)
		readChar();
	    return quotedStr;
	}

	/*
	 * Internal function to scan through one tag and
	 * return it as a string.
	 *
	 * Note that the quoted string is stored in an internal
	 * variable.  Call getQuotedString() to get the string if any.
	 * The returned tag keeps the delimiting quote marks.
	 * For example, scanning <a href="fname.html"> will return
	 * a href="fname.html"
	 * and leave fname.html accessible via getQuotedString().
	 *
	 */
	private String scanTag()
	{
	    String str = "";
	    quotedStr = null;
	    readChar();	    // skip first character
	    if (iChar < 0)
		return "";
	    do
	    {
		// Quoted parts keep their original case, and the rest of the tag is lower-cased.
		if (ch == '\"')
		{
		    // the first quoted string is the link: later attributes (class, title) keep it
		    String first = quotedStr;
		    str += '\"' + scanString() + '\"';
		    if (first != null)
			quotedStr = first;
		}
		else
		{
		    // all tags are lower case
		    str += Character.toLowerCase(ch);
		    readChar();
		}
	    }
	    while (iChar >= 0 && ch != '>');
	    if (iChar >= 0)
		readChar();
	    return str;
	}

	/*
	 * Internal function to scan through any leading text
	 * and return it as a string.
	 */
	private String scanText()
	{
	    String str = "";
	    do
	    {
		str += ch;
		readChar();
	    }
	    while (iChar >= 0 && ch != '<');
	    return str;
	}

    }

    /**
     * A dialog box asks users which API reference file
     * and external viewer they want to use.
     */
    static class SettingsDlg extends BaseDialog implements ActionListener
    {
	private final DefaultHelpWindow owner;
    	protected Choice choice;
    	protected ComboTextField brPath;
    	protected TextField brParam;
    	protected ComboTextField tfHelpPath;
    	protected ComboTextField tfRefPath;
	protected ComboTextField tfRefIndex;
	private Frame parent;

	public SettingsDlg(DefaultHelpWindow owner, Frame parent)
	{
	    super(parent, true);
	    this.owner = owner;
	    this.parent = parent;
	    Container cp = getContentPanel();
	    setTitle(owner.resources.getProperty(SETTDLG_TITLE, SETTDLG_TITLE));

    	    createButtons(owner.resources.getProperty(SETTDLG_BUTTONS, SETTDLG_BUTTONS));
	    GridBagLayout gbl = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	    cp.setLayout(gbl);

	    // Label before the choice box to select among internal
	    // and external HTML browsers.
	    c.insets = new Insets(10, 6, 10, 6);
	    c.anchor = GridBagConstraints.WEST;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.gridwidth = 1;
	    c.gridheight = 1;
	    Label labelChoice = new Label(owner.getSetting(SETTDLG_VLABEL));
	    gbl.setConstraints(labelChoice, c);
	    cp.add(labelChoice);
	
	    // Choice box to select among internal
	    // and external HTML browsers.
	    c.insets = new Insets(10, 0, 10, 6);
	    // REMAINDER ends the row, so every label and field pair sits on its own line.
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    choice = new Choice();
	    String items = owner.getSetting(SETTDLG_VCHOICE);
	    String[] itemArray = StringUtil.splitToWords(items);
	    for (int i = 0; i < itemArray.length; i++)
		choice.add(itemArray[i]);
	    String iItems = owner.getSetting(SELECTED_VIEWER);
	    if (iItems.equals(""))
		iItems = "0";
	    int index = Integer.parseInt(iItems);
	    // An out-of-range stored index leaves the Choice at its default item.
	    if (index < choice.getItemCount())
		choice.select(index);
	    gbl.setConstraints(choice, c);
	    cp.add(choice);

	    c.insets = new Insets(0, 0, 10, 0);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    SeparatorCanvas sepr = new SeparatorCanvas();
	    gbl.setConstraints(sepr, c);
	    cp.add(sepr);

	    // Data to build the command line for external browsers.
	    c.insets = new Insets(0, 6, 10, 6);
	    c.fill = GridBagConstraints.NONE;
	    Label labelParam = new Label(owner.getSetting(SETTDLG_BRTITLE));
	    gbl.setConstraints(labelParam, c);
	    cp.add(labelParam);
	
	    c.insets = new Insets(0, 12, 10, 6);
	    c.gridwidth = 1;
	    Label label = new Label(owner.getSetting(SETTDLG_PATH));
	    gbl.setConstraints(label, c);
	    cp.add(label);
	
	    c.insets = new Insets(0, 0, 10, 6);
	    String brStr = owner.getSetting(BR_COMMAND);
	    brPath = new ComboTextField(brStr, 12);
	    brPath.addActionListener(this);
	    gbl.setConstraints(brPath, c);
	    cp.add(brPath);
	
	    c.gridwidth = GridBagConstraints.RELATIVE;
	    label = new Label(owner.getSetting(SETTDLG_ADDPARA));
	    gbl.setConstraints(label, c);
	    cp.add(label);
	
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    brParam = new TextField(
		owner.getSetting(BR_ADDPARAM), 15);
	    gbl.setConstraints(brParam, c);
	    cp.add(brParam);

	    c.insets = new Insets(0, 0, 10, 0);
	    c.fill = GridBagConstraints.HORIZONTAL;
	    sepr = new SeparatorCanvas();
	    gbl.setConstraints(sepr, c);
	    cp.add(sepr);

	    // Data to access help.
	    c.insets = new Insets(0, 6, 10, 6);
	    c.fill = GridBagConstraints.NONE;
	    labelParam = new Label(owner.getSetting(SETTDLG_HPTITLE));
	    gbl.setConstraints(labelParam, c);
	    cp.add(labelParam);
	
	    c.insets = new Insets(0, 12, 10, 6);
	    c.gridwidth = 1;
	    label = new Label(owner.getSetting(SETTDLG_HELPPATH));
	    gbl.setConstraints(label, c);
	    cp.add(label);
	
	    c.insets = new Insets(0, 0, 10, 6);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    tfHelpPath = new ComboTextField(
		Utils.FileUtil.urlToFile(owner.helpRoot), 12);
	    tfHelpPath.setActionCommand(HELP_PATH);
	    tfHelpPath.addActionListener(this);
	    gbl.setConstraints(tfHelpPath, c);
	    cp.add(tfHelpPath);

	    // Data to access API reference.
	    c.insets = new Insets(0, 12, 10, 6);
	    c.gridwidth = 1;
	    c.gridheight = GridBagConstraints.RELATIVE;
	    label = new Label(owner.getSetting(SETTDLG_REF_PATH));
	    gbl.setConstraints(label, c);
	    cp.add(label);
	
	    c.insets = new Insets(0, 0, 10, 6);
	    tfRefPath = new ComboTextField(owner.apiRefRoot, 12);
	    tfRefPath.setActionCommand(REF_PATH);
	    tfRefPath.addActionListener(this);
	    gbl.setConstraints(tfRefPath, c);
	    cp.add(tfRefPath);

	    c.insets = new Insets(0, 12, 10, 6);
	    c.gridwidth = GridBagConstraints.RELATIVE;
	    label = new Label(owner.getSetting(SETTDLG_REFINDEX));
	    gbl.setConstraints(label, c);
	    cp.add(label);
	
	    c.insets = new Insets(0, 0, 10, 6);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    tfRefIndex = new ComboTextField(owner.getSetting(INDEX_NAME), 12);
	    tfRefIndex.setLabel("v");
	    String choiceStrings = owner.getSetting(SETTDLG_RCHOICE);
	    String[] itemStrings = StringUtil.splitToWords(choiceStrings);
	    for (int i = 0; i < itemStrings.length; i++)
		tfRefIndex.add(itemStrings[i]);
	    gbl.setConstraints(tfRefIndex, c);
	    cp.add(tfRefIndex);

	    c.insets = new Insets(0, 0, 10, 0);
	    c.gridheight = GridBagConstraints.REMAINDER;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    sepr = new SeparatorCanvas();
	    gbl.setConstraints(sepr, c);
	    cp.add(sepr);

	    pack();
	    center(parent);
	    setResizable(false);
	}

	public	void	actionPerformed(ActionEvent ae)
	{
	    File newPath = null;
	    String actionCommand = ae.getActionCommand();
	    ComboTextField tfTarget;
	    // Each path field sets its own action command. Any other command, including brPath's unset
	    // one, is taken to mean the browser field.
	    if (actionCommand.equals(HELP_PATH))
		tfTarget = tfHelpPath;
	    else if (actionCommand.equals(REF_PATH))
		tfTarget = tfRefPath;
	    else if (actionCommand.equals(INDEX_NAME))
		tfTarget = tfRefIndex;
	    else
		tfTarget = brPath;
	    File oldPathName = new File(tfTarget.getText());
	    FileDialog fi = new FileDialog(parent);
	    if (oldPathName.isDirectory())
		fi.setDirectory(oldPathName.getAbsolutePath());
	    else
	    {
		fi.setDirectory(oldPathName.getParent());
		// A name containing '?' is an index pattern and not a real file, so the dialog lists
		// *.html instead.
		if (oldPathName.getName().indexOf("?") >= 0)
		    fi.setFile("*.html");
		else
		    fi.setFile(oldPathName.getName());
	    }
	    fi.show();
	    String filename = fi.getFile();
	    if (filename != null)
	    {
		String directory = fi.getDirectory();
		if (directory == null)
		    newPath = new File(filename);
		else
		    newPath = new File(directory, filename);
	    }
	    if (newPath == null)
		return;
	    // The browser field and the index field take the chosen file itself. The help and
	    // reference fields take a directory, which is the parent of the file when a file is
	    // chosen.
	    if (tfTarget == brPath)
		tfTarget.setText(newPath.getAbsolutePath());
	    else if (tfTarget == tfRefIndex)
	    {
		if (newPath.isDirectory())
		    getToolkit().beep();
		else
		    tfTarget.setText(newPath.getName());
	    }
	    else if (newPath.isDirectory())
		tfTarget.setText(newPath.getAbsolutePath());
	    else
	    {
		String parent = newPath.getParent();
		if (parent != null)
		    tfTarget.setText(parent);
	    }
	}

	public void storeResults()
	{
	    // store viewer setting and command
	    owner.resources.setProperty(SELECTED_VIEWER, String.valueOf(choice.getSelectedIndex()));
	    owner.resources.setProperty(BR_COMMAND, brPath.getText());
	    owner.resources.setProperty(BR_ADDPARAM, brParam.getText());

	    // set the help root and change to URL
	    owner.helpRoot = Utils.FileUtil.fileToURL(tfHelpPath.getText());
	    owner.resources.setProperty(HELP_PATH, owner.helpRoot);
	    if (!owner.helpRoot.endsWith("/"))
		owner.helpRoot += "/";

	    // store new reference path
	    owner.apiRefRoot = tfRefPath.getText();
	    // A relative reference path is placed under java.home, the same way the constructor does
	    // it.
	    if (!new File(owner.apiRefRoot).isAbsolute())
		owner.apiRefRoot = System.getProperty("java.home")
				    + File.separatorChar
				    + owner.apiRefRoot;
	    // Store either a path relative to the Java home
	    // or an absolute path.
	    boolean apiRefAbsolute = !owner.apiRefRoot
				.startsWith(System.getProperty("java.home"));
	    String shortRef;
	    if (apiRefAbsolute)
		shortRef = owner.apiRefRoot.replace(File.separatorChar, '/');
	    else
	    {
		shortRef = owner.apiRefRoot
				.substring(System.getProperty("java.home").length())
				.replace(File.separatorChar, '/');
		if (shortRef.startsWith("/"))
		    shortRef = shortRef.substring(1);
	    }
	    owner.resources.setProperty(REF_PATH, shortRef);
	    owner.resources.setProperty(REF_ABS,
		String.valueOf(apiRefAbsolute));

	    // store the new index file name
	    if (tfRefIndex.getText().length() > 0)
	    {
		// The fast index suffix is taken relative to the old index name.
		String indexName = owner.resources.getProperty(INDEX_NAME);
		owner.resources.setProperty(INDEX_NAME, tfRefIndex.getText());
		// The fast index suffix is whatever FAST_INDEX has beyond the old index name's length. For
		// example, old "index.html" (10 chars) and fast "index.html.whi" give ".whi", so a new
		// "api.html" becomes "api.html.whi".
		int tlen = indexName == null ? 0 : indexName.length();
		String prop = owner.resources.getProperty(FAST_INDEX);
		if (prop.length() > tlen)
		    indexName = prop.substring(tlen);
		else
		    indexName = DEF_INDEX_EXT;
		owner.resources.setProperty(FAST_INDEX, tfRefIndex.getText()
		    + indexName);
	    }
	}

    }

}
