import Dialogs.AboutDlg;
import Dialogs.FileFormatDlg;

import Utils.BundleProperties;
import Utils.FrameUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import javax.swing.text.TextAction;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * The editor panel of a frame: a text editor for one file with its own
 * menubar, toolbar and status line, made from the resource keys that
 * {@link #getMenuKey()}, {@link #getToolbarKey()} and
 * {@link #getStatuslineKey()} return. The document colors the syntax of the
 * file; its class is named by the resource
 * <code>&lt;extension&gt;ColoringClass</code> of the file's extension (for
 * example <code>javaColoringClass</code> for <code>A.java</code>).
 */
public class CodepadPanel extends AbstractEditor {

    /** Resource key of the menubar. */
    private static final String MENUBAR = "cpMenubar";

    /** Resource key of the toolbar. */
    private static final String TOOLBAR = "cpToolbar";

    /** Resource key of the status line. */
    private static final String STATUS_LINE = "cpStatusLine";

    /**
     * Passed to the help window's showContext by the "help" command.
     */
    private static final String HELP_TOPIC = "editor";

    /** prefix used for searching about dialog title */
    private static final String ABOUTDLG_PREFIX = "aboutDlg.";

    /** Suffix of the resource keys that name a coloring class. */
    public static final String COLORING_SUFFIX = "ColoringClass";

    /** The actions handed in by the creator of the panel (first priority). */
    private Action[] externalActions;

    /** The actions of the panel itself. */
    private Action[] padActions;

    /** The default file, see {@link #getDefaultFile()}. */
    private File defaultFile;

    /** The text component. */
    private JEditorPane editor;

    /** The status line. */
    protected Statusbar statusbar;

    /**
     * Construct a new editor panel on an unnamed buffer.
     *
     * @param frame the frame where the panel is embedded.
     * @param resources the desktop resources.
     * @param vars the project properties.
     */
    public CodepadPanel(Frame frame, BundleProperties resources,
            Properties vars) {
        // With no default file the document is plain text, because createDocument finds no
        // extension.
        this(frame, resources, vars, null, null);
    }

    /**
     * Construct a new editor panel on an unnamed buffer.
     *
     * @param frame the frame where the panel is embedded.
     * @param resources the desktop resources.
     * @param vars the project properties.
     * @param actions additional actions.
     */
    public CodepadPanel(Frame frame, BundleProperties resources,
            Properties vars, Action[] actions) {
        this(frame, resources, vars, actions, null);
    }

    /**
     * Construct a new editor panel.
     *
     * @param frame the frame where the panel is embedded.
     * @param resources the desktop resources.
     * @param vars the project properties.
     * @param actions additional actions.
     * @param defaultFile the file to edit; a file that does not exist (or a
     *        pattern like <code>*.java</code>) is only offered by the open
     *        dialog.
     */
    public CodepadPanel(Frame frame, BundleProperties resources,
            Properties vars, Action[] actions, File defaultFile) {
        super(frame, resources, vars);
        this.externalActions = actions;
        // Assigned before the first document is made, since createDocument falls back to the
        // default file's extension.
        this.defaultFile = defaultFile;

        editor = new JEditorPane();
        // The kit must be in place before a document is loaded, so its views come from CodepadKit.
        editor.setEditorKit(new CodepadKit());
        editor.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Replaces the stock tab key so the project's useTabs setting is honoured.
        editor.getActionMap().put(DefaultEditorKit.insertTabAction, new TabAction());
        // A missing file or a pattern such as "*.java" fails isFile and opens an unnamed buffer.
        if (defaultFile != null && defaultFile.isFile()) {
            loadFile(defaultFile);
        } else {
            // The current file is cleared first so the coloring follows the default file's
            // extension.
            setCurrentFile(null);
            newDocument();
        }

        // the frame's menubar, the toolbar and the status line
        Action[] all = getActions();
        // Keyed by each action's NAME; if two actions share a name, the later one in the list
        // wins.
        Hashtable commands = new Hashtable();
        for (int i = 0; i < all.length; i++) {
            commands.put(all[i].getValue(Action.NAME), all[i]);
        }
        JMenuLoader menuLoader = new JMenuLoader(resources);
        menuLoader.setCommands(commands);
        JMenuBar menubar = menuLoader.createMenuBar(getMenuKey());
        // A plain AWT Frame gets no menubar.
        if (menubar != null && frame instanceof JFrame) {
            ((JFrame) frame).setJMenuBar(menubar);
        }
        SmartToolBarLoader toolbarLoader = new SmartToolBarLoader(resources);
        toolbarLoader.setCommands(commands);
        JToolBar toolbar = toolbarLoader.createToolBar(getToolbarKey());
        // A missing status line key gives an empty status line.
        statusbar = new Statusbar(resources.getProperty(getStatuslineKey(), ""));

        setLayout(new BorderLayout());
        if (toolbar != null) {
            add("North", toolbar);
        }
        add("Center", new JScrollPane(editor));
        add("South", statusbar);
    }

    /**
     * Filter for <code>FileDialog</code>: every file is shown.
     */
    public boolean accept(File dir, String name) {
        return true;
    }

    /**
     * Create a document with the coloring class that the resources name for
     * the extension of the current (or default) file.
     *
     * @return a new document.
     */
    protected Document createDocument() {
        // The current file wins over the default file.
        File file = getCurrentFile() != null ? getCurrentFile() : getDefaultFile();
        String className = null;
        if (file != null) {
            String name = file.getName();
            // Only the part after the last dot counts: "x.tar.gz" looks up "gzColoringClass"; a
            // name without a dot gets plain text.
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                className = resources.getProperty(name.substring(dot + 1) + COLORING_SUFFIX);
            }
        }
        return createDocument(className);
    }

    /**
     * Create a document of a coloring class.
     *
     * @param coloringClassName the name of a Document class with a public
     *        constructor without arguments, or null for plain text.
     * @return a new document.
     */
    protected Document createDocument(String coloringClassName) {
        if (coloringClassName != null) {
            try {
                // Any failure, including a class that is not a Document, is caught below and falls
                // back to plain text.
                return (Document) Class.forName(coloringClassName).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                System.err.println("CodepadPanel: coloring class " + coloringClassName
                        + " not usable: " + e);
            }
        }
        return new PlainDocument();
    }

    /**
     * Return the actions of the editor: the text actions, the file commands,
     * those of the panel and the additional ones, which replace any of the
     * same name.
     *
     * @return a list of actions.
     */
    public Action[] getActions() {
        // Made once, so repeated calls hand out the same panel action instances.
        if (padActions == null) {
            padActions = new Action[] {
                new PageUpAction("page-up", false),
                new PageUpAction("selection-page-up", true),
                new PadAction(this, "file-format"), new PadAction(this, "font"),
                new PadAction(this, "help"), new PadAction(this, "about"),
                new PadAction(this, "alt-new")
            };
        }
        // augmentList lets a later list replace actions of the same name, so the order of priority
        // is external, panel, inherited, then the editor's own.
        Action[] actions = TextAction.augmentList(editor.getActions(),
                TextAction.augmentList(super.getActions(), padActions));
        return externalActions == null ? actions
                : TextAction.augmentList(actions, externalActions);
    }

    /**
     * Returns the default <code>File</code> to edit.
     *
     * @return the default file given to the constructor, or null.
     */
    public File getDefaultFile() {
        return defaultFile;
    }

    /**
     * Returns the text component.
     *
     * @return the text component.
     */
    public JTextComponent getEditor() {
        return editor;
    }

    /**
     * Tells whether the current file is one of the project's files.
     *
     * @return true if the file is in the project.
     */
    public boolean isProjectMember() {
        File file = getCurrentFile();
        if (file == null) {
            return false;
        }
        int count = 0;
        try {
            // A missing or malformed numberOfFiles counts as zero files, so the file is not a
            // member.
            count = Integer.parseInt(vars.getProperty("numberOfFiles", "0"));
        } catch (NumberFormatException e) {
        }
        for (int i = 0; i < count; i++) {
            // Project files are stored as URLs under file0 to file(n-1) and compared by absolute
            // path.
            String url = vars.getProperty("file" + i);
            if (url != null && new File(Utils.FileUtil.urlToFile(url)).getAbsolutePath()
                    .equals(file.getAbsolutePath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the word (letters, digits, '_' and '$') at the caret.
     *
     * @return the word, or null if the caret is not at a word.
     */
    public String getWordAtCaretPos() {
        Document doc = editor.getDocument();
        int caret = editor.getCaretPosition();
        try {
            // For "ab|cd" with the caret at the bar the word is "abcd"; a caret with no identifier
            // character on either side gives null.
            String text = doc.getText(0, doc.getLength());
            int start = caret;
            int end = caret;
            while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) {
                start--;
            }
            while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
                end++;
            }
            return start < end ? text.substring(start, end) : null;
        } catch (BadLocationException e) {
            return null;
        }
    }

    /**
     * Returns the resource prefix of the About box.
     *
     * @return a resource key prefix.
     */
    protected String getAboutDlgKey() {
        return ABOUTDLG_PREFIX;
    }

    /**
     * Return the help topic for the help screen.
     *
     * @return the help topic.
     */
    protected String getHelpTopic() {
        return HELP_TOPIC;
    }

    /**
     * Returns the resource key of the menubar.
     *
     * @return resource key of menu bar.
     */
    protected String getMenuKey() {
        return MENUBAR;
    }

    /**
     * Returns the resource key of the status line text.
     *
     * @return resource key of status line.
     */
    protected String getStatuslineKey() {
        return STATUS_LINE;
    }

    /**
     * Returns the resource key of the toolbar.
     *
     * @return resource key of toolbar.
     */
    protected String getToolbarKey() {
        return TOOLBAR;
    }

    /**
     * Open a new frame with an editor of the same class on an unnamed
     * buffer, registered with the frame manager of this one.
     */
    protected void newWindow() {
        JFrame newFrame = new JFrame();
        CodepadPanel panel;
        try {
            // Reflection keeps the subclass type; a subclass without a public (Frame,
            // BundleProperties, Properties) constructor only prints a stack trace and opens no
            // window.
            panel = (CodepadPanel) getClass().getConstructor(new Class[] {
                Frame.class, BundleProperties.class, Properties.class
            }).newInstance(new Object[] { newFrame, resources, vars });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The close box alone does not close the new frame.
        newFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        newFrame.getContentPane().add("Center", panel);
        newFrame.setIconImage(frame.getIconImage());
        newFrame.setSize(frame.getSize());
        FrameUtil.shuffleLocation(newFrame);
        if (frameManager != null) {
            frameManager.register(newFrame, panel);
        }
        newFrame.setVisible(true);
    }

    /**
     * Start an unnamed buffer with a template that the project's
     * macroprocessor expands; the macroprocessor asks for the template.
     */
    protected void newFromTemplate() {
        AbstractMacroprocessor preprocessor = ProjectPanel.getPreprocessor();
        if (preprocessor == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        // Asked before the template, so a refused close leaves the buffer as it was.
        if (!canClose()) {
            return;
        }
        Reader template = preprocessor.getTemplate(frame);
        if (template == null) {
            return;
        }
        // Cleared before the document is made so its coloring follows the default file.
        setCurrentFile(null);
        Document doc = newDocument();
        try {
            try {
                // The template fills the fresh document from offset 0; the reader is closed even
                // when reading fails, and a failed read keeps whatever text was read.
                editor.getEditorKit().read(template, doc, 0);
            } finally {
                template.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.setCaretPosition(0);
    }

    /**
     * Show the file format dialog; the chosen tab size, tab use and line ends
     * are stored in the project and used by the editor.
     */
    protected void fileFormat() {
        // Defaults when the project has no values; if tabSize is malformed, fileFormat is not
        // parsed and stays 1.
        int tabSize = 8;
        int format = 1;
        try {
            tabSize = Integer.parseInt(vars.getProperty("tabSize", "8"));
            format = Integer.parseInt(vars.getProperty("fileFormat", "1"));
        } catch (NumberFormatException e) {
        }
        FileFormatDlg dlg = new FileFormatDlg(frame, resources, "fileFormatDlg.",
                tabSize, !"false".equals(vars.getProperty("useTabs")), format);
        dlg.setVisible(true);
        if (dlg.isCanceled()) {
            return;
        }
        vars.put("tabSize", String.valueOf(dlg.getTabSize()));
        vars.put("useTabs", String.valueOf(dlg.getUseTabs()));
        vars.put("fileFormat", String.valueOf(dlg.getFileFormat()));
        // Marks the project as modified.
        vars.put("changed", "true");
        Document doc = editor.getDocument();
        doc.putProperty(PlainDocument.tabSizeAttribute, Integer.valueOf(dlg.getTabSize()));
        setFileFormat(doc);
        // the views take the new tab size when they are made again
        int caret = editor.getCaretPosition();
        // Setting the same document again would not count as a change, so a throwaway document
        // goes in between.
        editor.setDocument(new PlainDocument());
        editor.setDocument(doc);
        // The document and its length are unchanged, so the old caret offset is still valid.
        editor.setCaretPosition(caret);
    }

    /**
     * The editor kit: plain text, painted in colors by a coloring document.
     */
    static class CodepadKit extends DefaultEditorKit implements ViewFactory {

        public ViewFactory getViewFactory() {
            return this;
        }

        public View create(Element elem) {
            // Only JavaSyntaxColoring documents get coloring views; all others are painted as
            // plain text.
            if (elem.getDocument() instanceof JavaSyntaxColoring) {
                return new JavaSyntaxColoring.ColoringView(elem);
            }
            return new PatchedPlainView(elem);
        }
    }

    /**
     * The tab key: a tab character, or the spaces up to the next tab stop
     * when the project says <code>useTabs=false</code>.
     */
    class TabAction extends TextAction {

        TabAction() {
            super(DefaultEditorKit.insertTabAction);
        }

        public void actionPerformed(ActionEvent e) {
            if (!editor.isEditable()) {
                Toolkit.getDefaultToolkit().beep();
            } else if (!"false".equals(vars.getProperty("useTabs"))) {
                editor.replaceSelection("\t");
            } else {
                Document doc = editor.getDocument();
                int caret = editor.getSelectionStart();
                // The line holding the start of the selection; the selection itself is replaced by
                // the spaces.
                Element line = doc.getDefaultRootElement().getElement(
                        doc.getDefaultRootElement().getElementIndex(caret));
                Object size = doc.getProperty(PlainDocument.tabSizeAttribute);
                // Falls back to 8 when the document has no tab size.
                int tabSize = size instanceof Integer ? ((Integer) size).intValue() : 8;
                // Counted in characters, so a tab already in the line counts as one column.
                int column = caret - line.getStartOffset();
                StringBuffer spaces = new StringBuffer();
                // At least one space is always inserted: with tab size 4, column 5 gets 3 spaces
                // and column 8 gets 4.
                do {
                    spaces.append(' ');
                } while (++column % tabSize != 0);
                editor.replaceSelection(spaces.toString());
            }
        }
    }

    /**
     * The commands of the panel: new from a template, file format, font, help
     * and About box.
     */
    static class PadAction extends AbstractAction {

        /** The panel the command works on. */
        private final CodepadPanel owner;

        PadAction(CodepadPanel owner, String name) {
            super(name);
            this.owner = owner;
        }

        public void actionPerformed(ActionEvent e) {
            // An unknown name does nothing.
            String name = (String) getValue(NAME);
            if (name.equals("file-format")) {
                owner.fileFormat();
            } else if (name.equals("font")) {
                FontDlg dlg = new FontDlg(owner.frame, owner.editor.getFont(),
                        owner.resources, "fontDlg.");
                dlg.setVisible(true);
                if (!dlg.isCanceled()) {
                    owner.editor.setFont(dlg.getSelectedFont());
                }
            } else if (name.equals("help")) {
                AbstractHelpWindow help = AbstractHelpWindow.getInstance(
                        owner.resources.getProperty("helpWindowClass"), owner.resources);
                // The help window class comes from the helpWindowClass resource; without a window
                // it just beeps.
                if (help == null) {
                    Toolkit.getDefaultToolkit().beep();
                } else {
                    help.showContext(owner.getHelpTopic());
                }
            } else if (name.equals("alt-new")) {
                owner.newFromTemplate();
            } else if (name.equals("about")) {
                new AboutDlg(owner.frame, owner.resources, owner.getAboutDlgKey()).setVisible(true);
            }
        }
    }
}
