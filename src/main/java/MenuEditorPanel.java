import BelveRio.BaseDialog;
import BelveRio.SmartTextField;

import MenuPreview.JMenuTestFrame;
import MenuPreview.MenuTestFrame;

import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.FrameUtil;
import Utils.StringUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.TextAction;

/**
 * Special editor panel for editing menu resources file.
 */
public class MenuEditorPanel extends CodepadPanel {

    /** Resource key of the menubar, used for preview. */
    private static final String MENUBAR = "meMenubar";

    /** Resource key of the toolbar, used for preview. */
    private static final String TOOLBAR = "meToolbar";

    /** Resource key of the status line, used for preview. */
    private static final String STATUS_LINE = "meStatusLine";

    private static final String HELP_TOPIC = "menu-editor";

    // public constants for resource bundle

    /** An action constant to be used for inserting a menu item. */
    public static final String INSITEM_ACTION = "insert-item";
    public static final String INSMENU_ACTION = "insert-menu";
    public static final String INSMENUBAR_ACTION = "insert-menubar";
    public static final String INSTOOLBAR_ACTION = "insert-toolbar";

    public static final String PREVIEW_ACTION = "preview";

    public static final String ITEMDLG_TITLE = "meItemDlg.title";
    public static final String ITEMDLG_BUTTONS = "meItemDlg.buttons";
    public static final String ITEMDLG_KEYLABEL = "meItemDlg.keyLabel";
    public static final String ITEMDLG_TYPELABEL = "meItemDlg.typeLabel";
    public static final String ITEMDLG_CHOICE = "meItemDlg.choice";
    public static final String ITEMDLG_LABELLABEL = "meItemDlg.labelLabel";
    public static final String ITEMDLG_ACTIONLABEL = "meItemDlg.actionLabel";
    public static final String ITEMDLG_ACCELLABEL = "meItemDlg.accelLabel";
    public static final String ITEMDLG_CTRLLABEL = "meItemDlg.ctrlLabel";
    public static final String ITEMDLG_ALTLABEL = "meItemDlg.altLabel";
    public static final String ITEMDLG_SHIFTLABEL = "meItemDlg.shiftLabel";
    public static final String ITEMDLG_IMAGELABEL = "meItemDlg.imageLabel";
    public static final String ITEMDLG_TOOLTIPLABEL = "meItemDlg.tooltipLabel";
    public static final String ITEMDLG_WRONGPATHMSG = "meItemDlg.wrongPathMsg";

    public static final String MENUDLG_TITLE = "meMenuDlg.title";
    public static final String MENUDLG_BUTTONS = "meMenuDlg.buttons";
    public static final String MENUDLG_KEYLABEL = "meMenuDlg.keyLabel";
    public static final String MENUDLG_LABELLABEL = "meMenuDlg.labelLabel";
    public static final String MENUDLG_SEPARBTN = "meMenuDlg.separBtn";

    public static final String MENUBARDLG_TITLE = "meMenubarDlg.title";

    public static final String TOOLBARDLG_TITLE = "meToolbarDlg.title";

    public static final String PREVIEWDLG_TITLE = "mePreviewDlg.title";
    public static final String PREVIEWDLG_BUTTONS = "mePreviewDlg.buttons";
    public static final String PREVIEWDLG_MENULABEL = "mePreviewDlg.menuLabel";
    public static final String PREVIEWDLG_TOOLLABEL = "mePreviewDlg.toolLabel";
    public static final String PREVIEWDLG_SWINGLABEL = "mePreviewDlg.swingLabel";
    public static final String PREVIEWDLG_IMAGELABEL = "mePreviewDlg.imageLabel";

    public static final String SWINGFRAME_TITLE = "meSwingFrame.title";
    public static final String AWTFRAME_TITLE = "meAWTFrame.title";

    /** A resource property name. */
    public static final String COLORING_PROPERTY = "propertiesColoringClass";

    /** A resource property name. */
    public static final String MENU_EXT = "menuExtension";

    /** prefix used for searching about dialog title */
    private static final String ABOUTDLG_PREFIX = "meAboutDlg.";

    // private members

    /** contains resource key to be used for menubar preview. */
    private String menuKey = "";

    /** true if the preview frame may be a swing frame */
    private boolean useSwing = true;

    /** true if images should be used in the preview */
    private boolean useImage = false;

    /** contains resource key to be used for toolbar preview. */
    private String toolbarKey = "";

    /**
     * Array of menu editor actions.
     *
     * @see #getActions
     */
    private Action[] additionalActions;

    /** Array of possible extensions for menu files. */
    private String[] menuExt;

    // methods

    /**
     * Construct a new menu editor panel.
     *
     * @param frame the frame where the panel is embedded.
     * @param resources additional resource bundle (first priority).
     * @param vars default resource values.
     */
    public MenuEditorPanel(Frame frame, BundleProperties resources,
            Properties vars) {
        super(frame, resources, vars);
        init();
    }

    /**
     * Construct a new menu editor panel.
     *
     * @param frame the frame where the panel is embedded.
     * @param resources additional resource bundle (first priority).
     * @param vars default resource values.
     * @param actions additional actions.
     */
    public MenuEditorPanel(Frame frame, BundleProperties resources,
            Properties vars, Action[] actions) {
        super(frame, resources, vars, actions);
        init();
    }

    /**
     * Construct a new menu editor panel.
     *
     * @param frame the frame where the panel is embedded.
     * @param resources additional resource bundle (first priority).
     * @param vars default resource values.
     * @param actions additional actions.
     * @param defaultFile the default file.
     */
    public MenuEditorPanel(Frame frame, BundleProperties resources,
            Properties vars, Action[] actions, File defaultFile) {
        super(frame, resources, vars, actions, defaultFile);
        init();
    }

    /**
     * Filter for <code>FileDialog</code>.
     *
     * @param file directory of the file.
     * @param name name of the file.
     *
     * @return true if the file should be shown
     */
    public boolean accept(File file, String name) {
        // With no extension list configured, every file is shown.
        if (menuExt == null) {
            return true;
        }
        for (int i = 0; i < menuExt.length; i++) {
            // The match is a plain suffix test on the name, so an extension listed without a
            // leading dot also matches names that merely end in those characters.
            if (name.endsWith(menuExt[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Create a document using the properties coloring class.
     *
     * @return a new document.
     */
    protected Document createDocument() {
        return createDocument(
                resources.getProperty(COLORING_PROPERTY));
    }

    protected String getAboutDlgKey() {
        return ABOUTDLG_PREFIX;
    }
    /**
     * Return an array of actions.
     *
     * @return a list of actions.
     */
    public Action[] getActions() {
        // The action array is built lazily, once, and reused on later calls; augmentList merges it
        // with the inherited actions, and an entry with the same name replaces the inherited one.
        if (additionalActions == null) {
            // creates an array of local actions for this class
            additionalActions = new Action[5];
            additionalActions[0] = new InsItemAction(this);
            additionalActions[1] = new InsMenuAction(this);
            additionalActions[2] = new InsMenubarAction(this);
            additionalActions[3] = new InsToolbarAction(this);
            additionalActions[4] = new PreviewAction(this);
        }
        return TextAction.augmentList(additionalActions, super.getActions());
    }

    /**
     * Returns the default <code>File</code> to edit.
     *
     * @return the default <code>File</code> to edit.
     */
    public File getDefaultFile() {
        File defaultFile = super.getDefaultFile();
        if (defaultFile != null) {
            // A default file whose name contains '*' acts as a pattern rather than a real file, so
            // a pattern built from the first configured extension is used in its place. For
            // example, with extensions "menu txt" the result is "*menu".
            if (defaultFile.getName().indexOf('*') < 0) {
                return defaultFile;
            }
        }
        if (menuExt != null && menuExt.length >= 1) {
            return new File("*" + menuExt[0]);
        }
        return null;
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
     * Returns key of menu bar for preview.
     *
     * @return resource key of menu bar.
     */
    protected String getMenuKey() {
        return MENUBAR;
    }

    /**
     * Get a resource string, or the key itself if it is missing.
     *
     * @param key resource key.
     *
     * @return the resource as string.
     */
    private final String getSetting(String key) {
        // A missing resource yields the key itself, so a label can never be null and a missing
        // entry shows up as its key.
        return resources.getProperty(key, key);
    }

    /**
     * Returns key of status line for preview.
     *
     * @return resource key of status line.
     */
    protected String getStatuslineKey() {
        return STATUS_LINE;
    }

    /**
     * Returns key of toolbar for preview.
     *
     * @return resource key of toolbar.
     */
    protected String getToolbarKey() {
        return TOOLBAR;
    }

    /**
     * Return a list of resource keys in the current work file.
     *
     * @return an array of resource key strings.
     */
    protected String[] getWorkloadKeys() {
        // Returns the base names of all "...Label" keys in the current editor text, sorted, for
        // the auto-completion of the insert dialogs.
        ByteArrayOutputStream byteString =
            new ByteArrayOutputStream(4096);
        OutputStreamWriter writeFile =
            new OutputStreamWriter(byteString);
        String[] array = null;

        // first write to `byteString'
        try {
            // The editor writes the whole document into an in-memory buffer so it can be reparsed
            // as a properties file; writing may reset the document's "changed" flag, so it is
            // saved first and put back afterwards, keeping a pure read from marking the file as
            // saved.
            Document doc = getEditor().getDocument();
            Object saveChanged = doc.getProperty("changed");
            getEditor().write(writeFile);
            doc.putProperty("changed", saveChanged);
            // The writer is closed before the buffer is read so that any characters still held by
            // the writer reach the byte array; reading first could give a truncated document.
            writeFile.close();
            byteString.close();

            // then parse the resource information
            ByteArrayInputStream readFile =
                new ByteArrayInputStream(
                        byteString.toByteArray());
            Properties properties = null;
            Enumeration keys = null;
            Vector v = null;
            properties = new Properties();
            properties.load(readFile);
            readFile.close();
            keys = properties.keys();
            // A Vector built with capacity zero would have to grow on its first insert, so an
            // empty properties set gets the default capacity instead.
            if (properties.size() == 0) {
                v = new Vector();
            } else {
                v = new Vector(properties.size());
            }
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                int i;
                // Only keys ending in "Label" count as defined entries, and the suffix is removed
                // to get the base key. For example "fileOpenLabel" yields "fileOpen", while
                // "fileOpenAction" is skipped.
                if (key.endsWith("Label")) {
                    String tag = key.substring(0, key.length()
                            - "Label".length());
                    // Insertion sort: each tag goes before the first element that is equal to or
                    // greater than it, so the list stays in ascending order. Duplicate tags cannot
                    // occur because property keys are unique.
                    for (i = 0; i < v.size(); i++) {
                        if (tag.compareTo((String) v.elementAt(i)) <= 0) {
                            break;
                        }
                    }
                    v.insertElementAt(tag, i);
                }
            }
            array = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                array[i] = (String) v.elementAt(i);
            }
        } catch (IOException e) {
            // unexpected
            e.printStackTrace();
        }

        // enforce finalize of writeFile and byteString
        System.gc();
        // On an I/O error the array stays null, and callers get an empty array rather than null,
        // so the completion fields always have a list to work with.
        return (array == null) ? (new String[0]) : array;
    }

    /**
     * Common initialization.
     */
    private final void init() {
        // Without this property menuExt stays null, so accept shows every file and getDefaultFile
        // offers no pattern.
        String s = resources.getProperty(MENU_EXT);
        if (s != null) {
            menuExt = StringUtil.splitToWords(s);
        } else {
            System.err.println("MenuEditorPanel: " + MENU_EXT
                    + " not in resource file");
        }
    }

    /**
     * For testing only.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        BundleProperties resources = null;
        Properties vars = new Properties();

        // define some "default variables"
        vars.put("projectDir", FileUtil.fileToURL(System.getProperty("user.dir")));
        // try to read resources from the `_Main' properties
        try {
            resources = new BundleProperties(ResourceBundle
                    .getBundle("_Main", Locale.getDefault()));
        } catch (MissingResourceException e) {
            System.err.println("MenuEditorPanel: _Main.properties not found");
            System.exit(1);
        }
        // create a frame with a menu editor panel
        JFrame frame = new JFrame();
        Container c = frame.getContentPane();
        MenuEditorPanel menuEditor = new MenuEditorPanel(frame, resources, vars);

        // window handling
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // create the panel for the user to visit the menu resource data
        c.setLayout(new BorderLayout());
        c.add("Center", menuEditor);
        frame.pack();
        frame.setSize(500, 600);
        frame.show();
    }

    // inner classes

    /**
     * An action to insert a menu item into the document.
     */
    static class InsItemAction extends AbstractAction {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        /**
         * Construct a new action, knowing its owner.
         */
        InsItemAction(MenuEditorPanel owner) {
            super(INSITEM_ACTION);
            this.owner = owner;
        }

        /**
         * The user wants to add a menu item.
         */
        public void actionPerformed(ActionEvent e) {
            // The existing keys are collected fresh on every invocation so the completion list
            // reflects the current editor text.
            String[] array = owner.getWorkloadKeys();
            InsItemDlg insItemDlg =
                new InsItemDlg(owner, owner.getFrame(), array);
            insItemDlg.show();
            // The text is inserted only when the dialog was not canceled; it replaces any current
            // selection.
            if (!insItemDlg.isCanceled()) {
                owner.getEditor().replaceSelection(
                        insItemDlg.getItemKeys());
            }
        }
    }

    /**
     * An action to insert a menu into the document.
     */
    static class InsMenuAction extends AbstractAction {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        /**
         * Construct a new action, knowing it's owner.
         */
        InsMenuAction(MenuEditorPanel owner) {
            super(INSMENU_ACTION);
            this.owner = owner;
        }

        /**
         * The user wants to add a menu (which consists of a menu item with a
         * sub menu).
         */
        public void actionPerformed(ActionEvent e) {
            String[] array = owner.getWorkloadKeys();
            // The menu dialog gets a separator button and a label field.
            String title = owner.resources.getProperty(MENUDLG_TITLE, MENUDLG_TITLE);
            InsMenuDlg insMenuDlg = new InsMenuDlg(owner, owner
                    .getFrame(), array, title, true, true);
            insMenuDlg.show();
            if (!insMenuDlg.isCanceled()) {
                owner.getEditor().replaceSelection(
                        insMenuDlg.getMenuKeys());
            }
        }
    }

    /**
     * An action to insert a menu bar into the document.
     */
    static class InsMenubarAction extends AbstractAction {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        /**
         * Construct a new action, knowing it's owner.
         */
        InsMenubarAction(MenuEditorPanel owner) {
            super(INSMENUBAR_ACTION);
            this.owner = owner;
        }

        /**
         * The user wants to add a menu bar (which consists of keys of
         * menu-like items).
         */
        public void actionPerformed(ActionEvent e) {
            String[] array = owner.getWorkloadKeys();
            String title = owner.resources.getProperty(MENUBARDLG_TITLE, MENUBARDLG_TITLE);
            // A menubar takes neither separators nor a label. Because tfLabel is never created in
            // this mode, getMenuKeys must not be called on this dialog.
            InsMenuDlg insMenuDlg = new InsMenuDlg(owner, owner
                    .getFrame(), array, title, false, false);
            insMenuDlg.show();
            if (!insMenuDlg.isCanceled()) {
                owner.getEditor().replaceSelection(
                        insMenuDlg.getMenubarKeys());
            }
        }
    }

    /**
     * An action to insert a tool bar into the document.
     */
    static class InsToolbarAction extends AbstractAction {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        /**
         * Construct a new action, knowing it's owner.
         */
        InsToolbarAction(MenuEditorPanel owner) {
            super(INSTOOLBAR_ACTION);
            this.owner = owner;
        }

        /**
         * The user wants to add a tool bar (which consists of keys of menu
         * items).
         */
        public void actionPerformed(ActionEvent e) {
            String[] array = owner.getWorkloadKeys();
            String title = owner.resources.getProperty(TOOLBARDLG_TITLE, TOOLBARDLG_TITLE);
            // A toolbar allows separators but has no label field.
            InsMenuDlg insMenuDlg = new InsMenuDlg(owner, owner
                    .getFrame(), array, title, true, false);
            insMenuDlg.show();
            if (!insMenuDlg.isCanceled()) {
                owner.getEditor().replaceSelection(
                        insMenuDlg.getToolbarKeys());
            }
        }
    }

    /**
     * An action to preview a menu.
     */
    static class PreviewAction extends AbstractAction {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        /**
         * Construct a new action, knowing its owner.
         */
        PreviewAction(MenuEditorPanel owner) {
            super(PREVIEW_ACTION);
            this.owner = owner;
        }

        /**
         * The user wants to preview the current menu bar.
         */
        public void actionPerformed(ActionEvent e) {
            PreviewDlg previewDlg =
                new PreviewDlg(owner, owner.getFrame());
            previewDlg.show();
            if (!previewDlg.isCanceled()) {
                ByteArrayOutputStream byteString =
                    new ByteArrayOutputStream(4096);
                OutputStreamWriter writeFile =
                    new OutputStreamWriter(byteString);

                // first write to `byteString'
                previewDlg.readResults();
                try {
                    Document doc = 
                            owner.getEditor().getDocument();
                    Object saveChanged = doc.getProperty("changed");
                    owner.getEditor().write(writeFile);
                    doc.putProperty("changed", saveChanged);
                    writeFile.close();
                    byteString.close();
                    ByteArrayInputStream readFile =
                        new ByteArrayInputStream(byteString
                                        .toByteArray());

                    // preview
                    Frame frm = null;
                    // The preview uses the document text as it is in the editor, including unsaved
                    // edits. The image option applies only to the Swing frame.
                    if (owner.useSwing) {
                        frm = new JMenuTestFrame(owner.resources.getProperty(SWINGFRAME_TITLE, SWINGFRAME_TITLE),
                                owner.getFrame().getIconImage(),
                                readFile, owner.menuKey,
                                owner.toolbarKey,
                                owner.useImage,
                                owner.getProjectDirectory());
                        // The preview frame takes the editor frame's size, and its location is
                        // shuffled so it does not sit exactly over the editor.
                        frm.setSize(owner.getFrame().getSize());
                        FrameUtil.shuffleLocation(frm);
                        frm.setVisible(true);
                    } else {
                        frm = new MenuTestFrame(owner.resources.getProperty(AWTFRAME_TITLE, AWTFRAME_TITLE),
                                owner.getFrame().getIconImage(),
                                readFile, owner.menuKey,
                                owner.toolbarKey);
                        frm.setSize(owner.getFrame().getSize());
                        FrameUtil.shuffleLocation(frm);
                        frm.setVisible(true);
                    }
                } catch (IOException ex) {
                    // unexpected
                    ex.printStackTrace();
                }

                // enforce finalize of writeFile and byteString
                System.gc();
            }
        }
    }

    /**
     * A dialog to add a menu item.
     */
    static class InsItemDlg extends BaseDialog implements TextListener,
            ActionListener {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        // identifiers

        /** Resource key. */
        protected SmartTextField tfKey;

        /** Resource type: plain, checkbox or menu. */
        protected Choice choice;

        /** Resource label on button. */
        protected TextField tfLabel;

        /** Actions. */
        protected TextField tfAction;

        /** Alphanumeric accelerator key. */
        protected TextField tfAccel;

        /** Ctrl accelerator flag. */
        protected Checkbox cbCtrl;

        /** Alt accelerator flag. */
        protected Checkbox cbAlt;

        /** Shift accelerator flag. */
        protected Checkbox cbShift;

        /**
         * Resource name of toolbar image, relative to the project directory.
         * Uses key <tt>nameImage</tt>
         */
        protected TextField tfImage;

        /**
         * Resource label for hints on toolbar items.
         * Uses key <tt>nameTooltip</tt>
         */
        protected TextField tfTooltip;

        // methods

        /**
         * The dialog's constructor.
         */
        public InsItemDlg(MenuEditorPanel owner,
                Frame parent, String[] array) {
            super(parent, true);
            this.owner = owner;
            Container inputPanel = getContentPanel();
            //  setup the dialog
            setTitle(owner.resources.getProperty(ITEMDLG_TITLE, ITEMDLG_TITLE));
            createButtons(owner.resources.getProperty(ITEMDLG_BUTTONS, ITEMDLG_BUTTONS));
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            inputPanel.setLayout(layout);
            // label for identifier
            constraints.insets = new Insets(10, 6, 10, 6);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 3.0;
            constraints.weighty = 1.0;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            Label labelKey = new Label(owner.getSetting(ITEMDLG_KEYLABEL));
            layout.setConstraints(labelKey, constraints);
            inputPanel.add(labelKey);
            // identifier
            constraints.insets = new Insets(10, 0, 10, 6);
            // The key field offers completion from the keys already defined, so a new item can
            // reuse an existing base name.
            tfKey = new SmartTextField(array, true, 15);
            tfKey.addTextListener(this);
            layout.setConstraints(tfKey, constraints);
            inputPanel.add(tfKey);
            // label for item type
            Label labelType = new Label(owner.getSetting(ITEMDLG_TYPELABEL));
            layout.setConstraints(labelType, constraints);
            inputPanel.add(labelType);
            // item type
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            choice = new Choice();
            String[] s = StringUtil.splitToWords(owner.getSetting(ITEMDLG_CHOICE));
            for (int i = 0; i < s.length; i++) {
                choice.add(s[i]);
            }
            layout.setConstraints(choice, constraints);
            inputPanel.add(choice);
            // label for resource label
            constraints.insets = new Insets(0, 6, 10, 6);
            constraints.gridwidth = 1;
            Label labelBox = new Label(owner.getSetting(ITEMDLG_LABELLABEL));
            layout.setConstraints(labelBox, constraints);
            inputPanel.add(labelBox);
            // resource label
            constraints.insets = new Insets(0, 0, 10, 6);
            tfLabel = new TextField("", 15);
            layout.setConstraints(tfLabel, constraints);
            inputPanel.add(tfLabel);
            // label for action
            Label labelAction = new Label(owner.getSetting(ITEMDLG_ACTIONLABEL));
            layout.setConstraints(labelAction, constraints);
            inputPanel.add(labelAction);
            // action
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            tfAction = new TextField("", 15);
            layout.setConstraints(tfAction, constraints);
            inputPanel.add(tfAction);
            // label for accelerator key
            constraints.insets = new Insets(0, 6, 10, 6);
            constraints.gridwidth = 1;
            // RELATIVE height marks this row as the one before the last, so the image and tooltip
            // row with REMAINDER height ends up at the bottom.
            constraints.gridheight = GridBagConstraints.RELATIVE;
            Label labelAccel = new Label(owner.getSetting(ITEMDLG_ACCELLABEL));
            layout.setConstraints(labelAccel, constraints);
            inputPanel.add(labelAccel);
            // accelerator key
            constraints.insets = new Insets(0, 0, 10, 6);
            tfAccel = new TextField("", 15);
            layout.setConstraints(tfAccel, constraints);
            inputPanel.add(tfAccel);
            // ctrl flag
            constraints.weightx = 2.0;
            cbCtrl = new Checkbox(owner.getSetting(ITEMDLG_CTRLLABEL), true);
            layout.setConstraints(cbCtrl, constraints);
            inputPanel.add(cbCtrl);
            // alt flag
            cbAlt = new Checkbox(owner.getSetting(ITEMDLG_ALTLABEL), false);
            layout.setConstraints(cbAlt, constraints);
            inputPanel.add(cbAlt);
            // shift flag
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            cbShift = new Checkbox(owner.getSetting(ITEMDLG_SHIFTLABEL), false);
            layout.setConstraints(cbShift, constraints);
            inputPanel.add(cbShift);
            // image name
            constraints.weightx = 3.0;
            constraints.insets = new Insets(0, 6, 10, 6);
            constraints.gridwidth = 1;
            constraints.gridheight = GridBagConstraints.REMAINDER;
            Label labelImage = new Label(owner.getSetting(ITEMDLG_IMAGELABEL));
            layout.setConstraints(labelImage, constraints);
            inputPanel.add(labelImage);
            Panel panel = new Panel(new FlowLayout(FlowLayout.LEFT, 0,
                    0));
            Button btnAddImage = new Button("^");
            constraints.insets = new Insets(0, 0, 10, 6);
            tfImage = new TextField("", 12);
            panel.add(tfImage);
            btnAddImage.addActionListener(this);
            panel.add(btnAddImage);
            layout.setConstraints(panel, constraints);
            inputPanel.add(panel);
            // tooltip
            Label labelTooltip = new Label(owner.getSetting(ITEMDLG_TOOLTIPLABEL));
            layout.setConstraints(labelTooltip, constraints);
            inputPanel.add(labelTooltip);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            tfTooltip = new TextField("", 15);
            layout.setConstraints(tfTooltip, constraints);
            inputPanel.add(tfTooltip);
            // finish the layout
            textValueChanged(null);
            pack();
            center(parent);
            setResizable(false);
        }

        /**
         * A button was pressed. Handle this.
         *
         * @param e the event that triggered this call
         */
        public void actionPerformed(ActionEvent e) {
            File file = null;

            // select IMAGE
            FileDialog dlg = new FileDialog(owner.getFrame());
            // The chooser starts in the project directory with a GIF filter pattern; a canceled
            // dialog returns a null file name and leaves the field unchanged.
            dlg.setDirectory(owner.getProjectDirectory());
            dlg.setFile("*.gif");
            dlg.show();
            String filename = dlg.getFile();
            if (filename != null) {
                String dir = dlg.getDirectory();
                if (dir == null) {
                    file = new File(filename);
                } else {
                    file = new File(dir, filename);
                }
            }
            if (file == null) {
                return;
            }

            // check path
            String path = file.getAbsolutePath();
            // Images must lie inside the project directory because only a path relative to it is
            // stored, with '/' as the separator so the entry reads the same on every platform.
            if (!path.startsWith(owner.getProjectDirectory())) {
                JOptionPane.showMessageDialog(owner.getFrame(),
                        owner.getSetting(ITEMDLG_WRONGPATHMSG), getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            path = StringUtil.relativePath(path, owner.getProjectDirectory());
            path = path.replace(File.separatorChar, '/');
            tfImage.setText(path);
        }

        /**
         * Return the new item.
         *
         * @return the new item.
         */
        public String getItemKeys() {
            String key = tfKey.getText().trim();
            String label = tfLabel.getText().trim();
            // The output is a comment line followed by "key = value" lines, using the key as the
            // base and suffixes such as "Label", "Type" and "Action". An empty label falls back to
            // the key.
            String result = "# " + key + " menu item" + "\n";
            if (label.equals("")) {
                label = key;
            }
            result += key + "Label"
                    + " = " + label + "\n";
            // Index 0 of the type choice writes no Type entry. Index 1 writes "checkbox" and index
            // 2 writes "menu", so the order of the words in the choice resource must match.
            switch (choice.getSelectedIndex()) {
                case 1:
                    result += key + "Type" + " = "
                            + "checkbox" + "\n";
                    break;
                case 2:
                    result += key + "Type"
                            + " = " + "menu" + "\n";
                    break;
            }
            label = tfAction.getText().trim();
            if (!label.equals("")) {
                result += key + "Action" + " = "
                        + label + "\n";
            }
            label = tfAccel.getText().trim();
            if (!label.equals("")) {
                result += key + "Accel"
                        + " = " + label;
                // Ctrl is the checkbox's default state and then writes no mask; CTRL_MASK is
                // written only when Ctrl is unchecked. A maintainer must keep this reversed
                // handling consistent with whatever reads these entries.
                if (!cbCtrl.getState()) {
                    result += " CTRL_MASK";
                }
                if (cbAlt.getState()) {
                    result += " ALT_MASK";
                }
                if (cbShift.getState()) {
                    result += " SHIFT_MASK";
                }
                result += "\n";
            }
            // toolbar options
            label = tfImage.getText().trim().replace(File.separatorChar, '/');
            if (!label.equals("")) {
                result += key + "Image" + " = "
                        + label + "\n";
            }
            label = tfTooltip.getText().trim();
            if (!label.equals("")) {
                result += key + "Tooltip" + " = "
                        + label + "\n";
            }
            return result;
        }

        /**
         * A text field has changed. Handle this.
         *
         * @param t the text event that is responsible for this.
         */
        public void textValueChanged(TextEvent t) {
            // Button 0 can be used only while the key is non-blank, since every generated line is
            // built on the key.
            if (tfKey.getText().trim().equals("")) {
                setButtonEnabled(0, false);
            } else {
                setButtonEnabled(0, true);
            }
        }
    }

    /**
     * A dialog to add a menu.
     */
    static class InsMenuDlg extends BaseDialog implements TextListener, ItemListener,
            ActionListener {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        // identifiers

        /** Resource key. */
        protected SmartTextField tfKey;

        /** Resource label for sub-menu. */
        protected TextField tfLabel;

        /** Resource item key. */
        protected SmartTextField tfItemKey;

        /** Add button. */
        protected Button addBtn;

        /** Delete button. */
        protected Button delBtn;

        /** Separator button. */
        protected Button separBtn;

        /** List of sub menu items. */
        protected List list;

        // methods

        /**
         * The dialog's constructor.
         */
        public InsMenuDlg(MenuEditorPanel owner,
                Frame parent, String[] array, String title, boolean separAllowed,
                boolean labelAllowed) {
            super(parent, true);
            this.owner = owner;
            Container inputPanel = getContentPanel();

            //  setup the dialog
            setTitle(title);
            createButtons(owner.resources.getProperty(MENUDLG_BUTTONS, MENUDLG_BUTTONS));
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            inputPanel.setLayout(layout);

            // label for identifier
            constraints.insets = new Insets(10, 6, 10, 6);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 4.0;
            constraints.weighty = 1.0;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            Label labelKey = new Label(owner.getSetting(MENUDLG_KEYLABEL));
            layout.setConstraints(labelKey, constraints);
            inputPanel.add(labelKey);
            // identifier
            constraints.insets = new Insets(10, 0, 10, 6);
            constraints.weightx = 5.0;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            tfKey = new SmartTextField(array, true, 15);
            layout.setConstraints(tfKey, constraints);
            inputPanel.add(tfKey);
            // label for resource label
            if (labelAllowed) {
                constraints.insets = new Insets(0, 6, 10, 6);
                constraints.weightx = 4.0;
                constraints.gridwidth = 1;
                Label labelBox = new Label(owner.getSetting(MENUDLG_LABELLABEL));
                layout.setConstraints(labelBox, constraints);
                inputPanel.add(labelBox);
                // resource label
                constraints.insets = new Insets(0, 0, 10, 6);
                constraints.weightx = 5.0;
                constraints.gridwidth = GridBagConstraints.REMAINDER;
                tfLabel = new TextField("", 15);
                layout.setConstraints(tfLabel, constraints);
                inputPanel.add(tfLabel);
            }
            // panel for the insert field
            constraints.insets = new Insets(0, 6, 10, 6);
            constraints.weightx = 4.0;
            constraints.weighty = 3.0;
            constraints.gridwidth = 1;
            constraints.gridheight = GridBagConstraints.REMAINDER;
            Panel panel = new Panel(new GridLayout(0, 1, 0, 10));
            // insert field
            tfItemKey = new SmartTextField(array, true, 15);
            tfItemKey.addTextListener(this);
            panel.add(tfItemKey);
            // empty line
            panel.add(new Label(""));
            // button for separator
            if (separAllowed) {
                separBtn = new Button(owner.getSetting(MENUDLG_SEPARBTN));
                separBtn.addActionListener(this);
                panel.add(separBtn);
            } else {
                panel.add(new Label(""));
            }
            layout.setConstraints(panel, constraints);
            inputPanel.add(panel);
            // button panel for insert and delete
            constraints.insets = new Insets(0, 0, 10, 6);
            constraints.weightx = 1.0;
            constraints.gridwidth = GridBagConstraints.RELATIVE;
            panel = new Panel(new GridLayout(0, 1, 0, 10));
            addBtn = new Button(">");
            addBtn.setEnabled(false);
            addBtn.addActionListener(this);
            panel.add(addBtn);
            delBtn = new Button("<");
            delBtn.setEnabled(false);
            delBtn.addActionListener(this);
            panel.add(delBtn);
            panel.add(new Label(""));
            layout.setConstraints(panel, constraints);
            inputPanel.add(panel);
            // list of sub-menu items
            constraints.weightx = 4.0;
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            constraints.fill = GridBagConstraints.BOTH;
            list = new List();
            // The list always ends with an empty entry that acts as the insertion point at the
            // end. New entries are inserted before the selected one, and the blank entry cannot be
            // removed.
            list.add("");
            list.select(0);
            list.addItemListener(this);
            list.addActionListener(this);
            layout.setConstraints(list, constraints);
            inputPanel.add(list);
            // finish the layout
            pack();
            center(parent);
            setResizable(false);
        }

        /**
         * A button was pressed. Handle this.
         *
         * @param e the event that triggered this call
         */
        public void actionPerformed(ActionEvent e) {
            // The add, delete, separator and list double-click events all come here.
            // Double-clicking a list entry deletes it, just like the delete button.
            int index = list.getSelectedIndex();
            if (index < 0) {
                getToolkit().beep();
            } else if (e.getSource() == delBtn
                    || e.getSource() == list) {
                if (list.getItem(index).equals("")) {
                    getToolkit().beep();
                } else {
                    // After removing an entry, the same index is selected again, which is the
                    // entry that followed it. This always exists because the last entry is the
                    // blank one, which is never removed.
                    list.remove(index);
                    list.select(index);
                }
            } else if (e.getSource() == addBtn) {
                list.add(tfItemKey.getText().trim(), index);
                tfItemKey.setText("");
            } else {
                // Any other source is the separator button, which inserts "-" before the
                // selection.
                list.add("-", index);
            }
        }

        /**
         * The result is a comment line plus one line of the form "key = item item ...". The
         * trailing blank entry adds a space before the line break, for example "tb = open save
         * \n".
         */
        protected String getBar(String type) {
            String key = tfKey.getText().trim();
            String result = "# " + key + " " + type + "\n";
            result += key + " =";
            for (int i = 0; i < list.getItemCount(); i++) {
                result += " " + list.getItem(i);
            }
            return result + "\n";
        }

        /**
         * Return the new menu.
         *
         * @return the new menu.
         */
        public String getMenuKeys() {
            // A menu is the item list under the key plus a Label entry that falls back to the key.
            // This requires tfLabel, so it only works on a dialog built with labelAllowed.
            String key = tfKey.getText().trim();
            String result = "# " + key + " menu" + "\n";
            result += key + " =";
            for (int i = 0; i < list.getItemCount(); i++) {
                result += " " + list.getItem(i);
            }
            String label = tfLabel.getText().trim();
            if (label.equals("")) {
                label = key;
            }
            result += "\n" + key + "Label"
                    + " = " + label + "\n";
            return result;
        }

        /**
         * Return the new menubar.
         *
         * @return the new menubar.
         */
        public String getMenubarKeys() {
            return getBar("menubar");
        }

        /**
         * Return the new toolbar.
         *
         * @return the new toolbar.
         */
        public String getToolbarKeys() {
            return getBar("toolbar");
        }

        /**
         * An item event has occured. Handle this.
         *
         * @param i the event that has occured.
         */
        public void itemStateChanged(ItemEvent i) {
            int index = list.getSelectedIndex();
            if (index < 0) {
                getToolkit().beep();
            } else {
                // The blank end entry cannot be deleted, so the delete button is disabled while it
                // is selected.
                delBtn.setEnabled(!list.getItem(index).equals(""));
            }
        }

        /**
         * A text field has changed. Handle this.
         *
         * @param t the text event that is responsible for this.
         */
        public void textValueChanged(TextEvent t) {
            if (t.getSource() == tfItemKey) {
                addBtn.setEnabled(!tfItemKey.getText().trim()
                        .equals(""));
            }
        }
    }

    /**
     * A dialog to preview a menu.
     */
    static class PreviewDlg extends BaseDialog implements TextListener,
            ItemListener {

        /** The owning <code>MenuEditorPanel</code>. */
        private final MenuEditorPanel owner;

        // identifiers

        /** Resource key for menu bar. */
        protected TextField tfMenuKey;

        /** Use Swing components */
        protected Checkbox cbUseSwing;

        /** Use image for toolbar */
        protected Checkbox cbUseImage;

        /** Label for key for tool bar. */
        protected Label lToolBarKey;

        /** Resource key for tool bar. */
        protected TextField tfToolBarKey;

        // methods

        /**
         * The dialog's constructor.
         */
        public PreviewDlg(MenuEditorPanel owner, Frame parent) {
            super(parent, true);
            this.owner = owner;
            Container inputPanel = getContentPanel();
            //  setup the dialog
            setTitle(
                    owner.resources.getProperty(PREVIEWDLG_TITLE, PREVIEWDLG_TITLE));
            createButtons(owner.resources.getProperty(PREVIEWDLG_BUTTONS, PREVIEWDLG_BUTTONS));
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            inputPanel.setLayout(layout);
            // label for menu bar
            constraints.insets = new Insets(10, 6, 10, 6);
            constraints.anchor = GridBagConstraints.WEST;
            constraints.weightx = 1.0;
            constraints.weighty = 1.0;
            constraints.gridwidth = 1;
            constraints.gridheight = 1;
            Label labelMenuKey = new Label(owner.getSetting(PREVIEWDLG_MENULABEL));
            layout.setConstraints(labelMenuKey, constraints);
            inputPanel.add(labelMenuKey);
            // menu bar
            constraints.insets = new Insets(10, 0, 10, 6);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            tfMenuKey = new TextField(owner.menuKey, 15);
            tfMenuKey.addTextListener(this);
            layout.setConstraints(tfMenuKey, constraints);
            inputPanel.add(tfMenuKey);

            // swing flag
            constraints.insets = new Insets(10, 6, 10, 6);
            cbUseSwing = new Checkbox(owner.getSetting(PREVIEWDLG_SWINGLABEL), owner.useSwing);
            cbUseSwing.addItemListener(this);
            layout.setConstraints(cbUseSwing, constraints);
            inputPanel.add(cbUseSwing);
            // image tool bar support
            constraints.gridheight = GridBagConstraints.RELATIVE;
            cbUseImage = new Checkbox(owner.getSetting(PREVIEWDLG_IMAGELABEL), owner.useImage);
            layout.setConstraints(cbUseImage, constraints);
            inputPanel.add(cbUseImage);

            // label for tool bar
            constraints.gridwidth = 1;
            constraints.gridheight = GridBagConstraints.REMAINDER;
            lToolBarKey = new Label(owner.getSetting(PREVIEWDLG_TOOLLABEL));
            layout.setConstraints(lToolBarKey, constraints);
            inputPanel.add(lToolBarKey);
            // tool bar
            constraints.insets = new Insets(10, 0, 10, 6);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            tfToolBarKey = new TextField(owner.toolbarKey, 15);
            tfToolBarKey.addTextListener(this);
            layout.setConstraints(tfToolBarKey, constraints);
            inputPanel.add(tfToolBarKey);

            // finish the layout
            itemStateChanged(null);
            textValueChanged(null);
            pack();
            center(parent);
            setResizable(false);
        }

        /**
         * Listened and active item (combo boxes) have changed. Handle change
         * to disable/enable sub items.
         */
        public void itemStateChanged(ItemEvent i) {
            // Images are supported only by the Swing preview, so the image option follows the
            // Swing checkbox. It is also called with null during construction.
            cbUseImage.setEnabled(cbUseSwing.getState());
        }

        /**
         * Read in the results and store them in the corresponding attributes
         * of the owner.
         */
        void readResults() {
            // The keys are stored untrimmed, while the enable check below trims them.
            owner.menuKey = tfMenuKey.getText();
            owner.useSwing = cbUseSwing.getState();
            owner.useImage = cbUseImage.getState();
            owner.toolbarKey = tfToolBarKey.getText();
        }

        /**
         * A text field has changed. Handle this.
         *
         * @param t the text event that is responsible for this.
         */
        public void textValueChanged(TextEvent t) {
            // The preview can start when at least one of the menubar and toolbar keys is
            // non-blank.
            if (tfMenuKey.getText().trim().equals("")
                    && tfToolBarKey.getText().trim().equals("")) {
                setButtonEnabled(0, false);
            } else {
                setButtonEnabled(0, true);
            }
        }
    }
}
