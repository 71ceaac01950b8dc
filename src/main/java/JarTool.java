import BelveRio.BaseDialog;
import BelveRio.SeparatorCanvas;

import Messages.ClearProgressMessage;
import Messages.ErrorMessage;
import Messages.Message;
import Messages.ProgressMessage;

import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.StringUtil;
import Utils.ZipUtil;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This tool generates a Zip file. The zip core is realized in the class Utils.ZipUtil.
 Here we only deal with the graphical part.
 *
 */
public class JarTool extends AbstractTool implements Observer, Runnable {
    
    /**
     * Key of a resource (properties) for a property containing the properties-file extensions.
     */
    protected static final String PROPERTY = "propertiesExtension";
    /**
     * Key of a resource (properties) for a property containing the image-file extensions.
     */
    protected static final String IMAGE = "imageExtension";
    /**
     * Key of a resource (properties) for a property containing the HTML-file extensions.
     */
    protected static final String HTML = "htmlExtension";
    /** Key of a resource for a description text which appears on top of the progress bar.<p> */
    protected static final String COMPRESS_LABEL = "compressLabel";
    
    /* Keys for resources */
    private static final String JARDLG_TITLE = "jarToolDlg.title";
    private static final String JARDLG_BUTTONS = "jarToolDlg.buttons";
    private static final String JARDLG_SELBUTTON = "jarToolDlg.selButton";
    private static final String JARDLG_CBCOMPRESS = "jarToolDlg.cbCompress";
    private static final String JARDLG_CBRECURSE = "jarToolDlg.cbRecurse";
    private static final String JARDLG_INCLABEL1 = "jarToolDlg.incLabel1";
    private static final String JARDLG_FCHOICE = "jarToolDlg.fileChoice";
    private static final String JARDLG_INCLABEL2 = "jarToolDlg.incLabel2";
    private static final String JARDLG_CBPROJECT = "jarToolDlg.cbProjectFiles";
    private static final String JARDLG_CBSOURCE = "jarToolDlg.cbSourceFiles";
    private static final String JARDLG_CBEXEC = "jarToolDlg.cbExecutableFiles";
    private static final String JARDLG_CBPROP = "jarToolDlg.cbPropertyFiles";
    private static final String JARDLG_CBIMAGE = "jarToolDlg.cbImageFiles";
    private static final String JARDLG_CBHTML = "jarToolDlg.cbHtmlFiles";
    
    private static final String COMPRESS = "compress";
    private static final String RECURSE = "recurseSubDir";
    private static final String INC_ALL = "includeAll";
    private static final String INC_PROJECT = "includeProjectFiles";
    private static final String INC_SOURCE = "includeSourceFiles";
    private static final String INC_EXEC = "includeExecutableFiles";
    private static final String INC_PROP = "includePropertyFiles";
    private static final String INC_IMAGE = "includeImageFiles";
    private static final String INC_HTML = "includeHTMLFiles";
    
    String[] cmds = {
        "export-to-jar"
    }; // The Action Commands which are available
    
    protected boolean compress;
    protected boolean recurse;
    protected boolean includeAll;
    protected boolean incProjFiles;
    protected boolean incSourceFiles;
    protected boolean incExecFiles;
    protected boolean incPropFiles;
    protected boolean incImgFiles;
    protected boolean incHtmlFiles;
    
    protected ZipUtil zip;
    /* Progresscount */
    protected int nrOfCurFile;
    protected File archiveFile;
    
    /** Creates a new instance of JarTool */
    public JarTool(BundleProperties resources, Properties settings, String prefix) {
        super(resources, settings, prefix);
    }
    
    public void actionPerformed(ActionEvent evt) {
        // Get the command which has to be executed
        String action = evt.getActionCommand();
        
        // Commands carry the tool's key prefix, so with prefix "ext1." this branch reacts only to
        // "ext1.export-to-jar".
        if ( action.equals(keyPrefix + cmds[0]) ) {
            // read values
            compress = getBool(COMPRESS);
            recurse = getBool(RECURSE);
            includeAll = getBool(INC_ALL);
            incProjFiles = getBool(INC_PROJECT);
            incSourceFiles = getBool(INC_SOURCE);
            incExecFiles = getBool(INC_EXEC);
            incPropFiles = getBool(INC_PROP);
            incImgFiles = getBool(INC_IMAGE);
            incHtmlFiles = getBool(INC_HTML);
            
            JarToolDlg dlg = new JarToolDlg(this, parent);
            // The dialog is modal, so show() blocks until it closes; closeDialog has already
            // written the user's choices back into these fields when execution continues.
            dlg.show();
            
            // return if user cancelled dialog
            if (dlg.isCanceled())
                return;
            
            // disable Actioncommand
            setEnabled(cmds[0], false);
            
            // create new ZipUtil-object and register this tool as observer
            zip = new ZipUtil();
            // Registering before the worker starts means no progress notification from dirToZip is
            // missed.
            zip.addObserver(this);
            // The counter is reset here, and update() advances it once for each File notification
            // to show progress.
            nrOfCurFile = 0;
            archiveFile = dlg.getArchiveFile();
            // start file I/O in seperate thread
            // GUI should be responsive also during compression.
            (new Thread(this)).start();
            
            // Save values
            putToolProperty(COMPRESS, String.valueOf(compress));
            putToolProperty(RECURSE, String.valueOf(recurse));
            putToolProperty(INC_ALL, String.valueOf(includeAll));
            putToolProperty(INC_PROJECT, String.valueOf(incProjFiles));
            putToolProperty(INC_SOURCE, String.valueOf(incSourceFiles));
            putToolProperty(INC_EXEC, String.valueOf(incExecFiles));
            putToolProperty(INC_PROP, String.valueOf(incPropFiles));
            putToolProperty(INC_IMAGE, String.valueOf(incImgFiles));
            putToolProperty(INC_HTML, String.valueOf(incHtmlFiles));
        }
    }
    
    /**
     * Get a String[] with all commands.
     * @return All Action Commands which can be called from this tool.<p>
     */
    protected String[] getActionCommands() {
        return cmds;
    }
    
    /**
     * Get Boolean from resources.
     * @param key
     * @return value of this key.<p>
     */
    private boolean getBool(String key) {
        // If the tool has own settings, these settings are used.
        // Getting and setting this settings is a separate Object: toolProperties
        // If the value has not been saved yet, it is taken from the resources.
        String value = getToolProperty(key);
        if (value==null)
            value = resources.getProperty( keyPrefix + key );
        // Boolean.valueOf gives false for null or any text other than "true" (case ignored), so a
        // missing setting and a missing resource both read as unchecked.
        return Boolean.valueOf(value).booleanValue();
    }
    
    private String getSetting(String key) { // Try to get prefixed resource; if this does not exist use the prefixed key itself
        // A missing resource returns the prefixed key itself, so labels always show some text.
        return resources.getProperty( keyPrefix + key, keyPrefix + key );
    }
    
    /**
     * Testwise the tool can be called.
     * @param arg not used...
     */
    public static void main(String arg[]) {
        try {
            BundleProperties resources = new BundleProperties( ResourceBundle.getBundle("_Main", Locale.getDefault()) );
            Properties settings = new Properties();
            settings.load(new FileInputStream("Diplom.prj"));
            
            // Create an instance of our JarTool-Class
            JarTool tool = new JarTool(resources, settings, "ext1.");
            // OpenDialog needs a frame as parent
            Frame parent = new Frame();
            // Create and Show the dialog -> wait for exit.
            new JarToolDlg(tool, parent).show();
            // Remove frame from memory
            parent.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exit the system. This is only a test if the dialog works correctly.
        System.exit(0);
    }
    
    /**
     * Compress the files in seperate thread to keep GUI responsive.
     */
    public void run() {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            
            // An existing archive is overwritten without asking; the dialog has already checked
            // that it can be written.
            fos = new FileOutputStream(archiveFile);
            bos = new BufferedOutputStream(fos);
            File dir = new File(getProjectDirectory());
            FilenameFilter filter = new JarFilter();
            
            zip.dirToZip(bos, dir, filter, recurse, compress);
        } catch (IOException e) {
            e.printStackTrace();
            postMessage( new ErrorMessage( ErrorMessage.ERROR, "Exception on writing jar file: " + e) );
        } finally {
            // The buffered stream is closed first so its buffer is flushed to fos. Closing fos
            // afterward is a second close of the same stream, with any error ignored.
            if (bos != null)
                try {
                bos.close();
                } catch (IOException e){}
                
            if (fos != null)
                try {
                fos.close();
                } catch (IOException e){}
        }
        
        // The command is enabled again even after a failed export.
        zip = null;            // We have finished with the zipping - destroy the instance of the ZipUtil
        archiveFile = null;
        setEnabled(cmds[0], true);               // enable the Actioncommand (so that it can be called again)
    }
    
    public void update(Observable o, Object arg) {
        // ZipUtil's notification type decides the message: a File means progress, a String means
        // an error text, and anything else clears the progress display.
        if (arg instanceof File) {
            String path = "";
        // The path is shown relative to the project directory.
        path = StringUtil.relativePath(((File)arg).getAbsolutePath(), getProjectDirectory());
        postMessage( new ProgressMessage(
                getSetting(COMPRESS_LABEL)
        , new File(path)
        , nrOfCurFile++
        , zip.nrOfFiles
        , Message.LOW
        ) );
        } else if (arg instanceof String) {
            postMessage( new ErrorMessage( ErrorMessage.ERROR, (String)arg) );
        } else {
            postMessage( new ClearProgressMessage(Message.LOW) );
        }
    }
    
    /* *************************************************************************
     *    Inner Class:JarToolDlg
     * ************************************************************************* */
    
    /**
     * Dialog for compressing the files - will work as ZIP or JAR file
     *
     */
    static class JarToolDlg extends BaseDialog implements ActionListener, ItemListener {
        
        private final JarTool tool;
        private Frame parent;
        private TextField tfFile;
        private Button btnSelect;
        private Checkbox cbCompress;
        private Checkbox cbRecurse;
        private Choice choice;
        private Checkbox cbProjFiles;
        private Checkbox cbSourceFiles;
        private Checkbox cbExecFiles;
        private Checkbox cbPropFiles;
        private Checkbox cbImgFiles;
        private Checkbox cbHtmlFiles;
        
        public JarToolDlg(JarTool tool, Frame parent) {
            super(parent, true);
            this.tool = tool;
            this.parent = parent;
            
            Container p = getContentPanel();
            setTitle(tool.getSetting(JARDLG_TITLE));
            
            // Creates the dialog's buttons
            createButtons(tool.getSetting(JARDLG_BUTTONS));
            
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            p.setLayout(layout);
            
            gbc.insets = new Insets(10,6,10,0);
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;   // can grow in x-axis if space available
            gbc.weighty = 1.0;   // can grow in y-axis if space available
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            gbc.gridheight = 1;
            
            // field to indicate the destination file
            tfFile = new TextField(15);
            tfFile.setEditable(false);
            layout.setConstraints(tfFile, gbc);
            p.add(tfFile);
            
            // button for file selection
            gbc.insets = new Insets(10,0,10,6);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            btnSelect = new Button(tool.getSetting(JARDLG_SELBUTTON));
            btnSelect.addActionListener(this);
            layout.setConstraints(btnSelect, gbc);
            p.add(btnSelect);
            
            // compress options
            gbc.insets = new Insets(0,6,10,6);
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            cbCompress = new Checkbox(tool.getSetting(JARDLG_CBCOMPRESS), tool.compress);
            layout.setConstraints(cbCompress, gbc);
            p.add(cbCompress);
            
            gbc.insets = new Insets(0,0,10,6);
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            cbRecurse = new Checkbox(tool.getSetting(JARDLG_CBRECURSE), tool.recurse);
            layout.setConstraints(cbRecurse, gbc);
            p.add(cbRecurse);
            
            // Separator
            gbc.insets = new Insets(0,0,10,0);
            gbc.fill = GridBagConstraints.HORIZONTAL;
            SeparatorCanvas sep = new SeparatorCanvas();
            layout.setConstraints(sep, gbc);
            p.add(sep);
            
            // file selection: Label
            gbc.insets = new Insets(0,6,10,6);
            gbc.fill = GridBagConstraints.NONE;
            gbc.gridwidth = 1;
            Label lab = new Label(tool.getSetting(JARDLG_INCLABEL1));
            layout.setConstraints(lab, gbc);
            p.add(lab);
            
            // file selection: Choice
            gbc.insets = new Insets(0,0,10,6);
            gbc.gridwidth = GridBagConstraints.RELATIVE;
            choice = new Choice();
            String[] labels = StringUtil.splitToWords(tool.getSetting(JARDLG_FCHOICE));
            for (int i = 0; i < labels.length; i++)
                choice.add(labels[i]);
            // Index 0 means selected file types only, and index 1 means all files; closeDialog
            // reads any index above 0 as includeAll. With a single label only index 0 exists.
            if (choice.getItemCount() > 1) {
                if (tool.includeAll)
                    choice.select(1);
                else
                    choice.select(0);
            } else {
                choice.select(0);
            }
            choice.addItemListener(this);
            layout.setConstraints(choice, gbc);
            p.add(choice);
            
            // file selection: Label2
            gbc.gridwidth = GridBagConstraints.REMAINDER;
            lab = new Label(tool.getSetting(JARDLG_INCLABEL2));
            layout.setConstraints(lab, gbc);
            p.add(lab);
            
            
            // file selection: Project-files-Checkbox
            gbc.insets = new Insets(0,6,10,6);
            cbProjFiles = new Checkbox(tool.getSetting(JARDLG_CBPROJECT), tool.incProjFiles);
            layout.setConstraints(cbProjFiles, gbc);
            p.add(cbProjFiles);
            
            
            // file selection: Source-files-Checkbox - we get all source-file extensions
            String[] exts = tool.getExtensions("sourceExtension");
            String text = " (" + exts[0];
            // Only the first half of the array is shown, so "sourceExtension" values are assumed
            // to come in pairs. With 4 entries the label lists exts[0] and exts[1]. exts[0] is
            // read first, so an empty array throws here.
            for (int i=1; i<exts.length/2; i++){
                text += ", " + exts[i];
            }
            text += ")";
            cbSourceFiles = new Checkbox(tool.getSetting(JARDLG_CBSOURCE) + text, tool.incSourceFiles);
            layout.setConstraints(cbSourceFiles, gbc);
            p.add(cbSourceFiles);
            
            
            // file selection: Executable-files-Checkbox - we get all executable-file extensions
            exts = tool.getExtensions("execExtension");
            text = " (" + exts[0];
            // The same half-length rule as the source label applies: with 6 entries, exts[0] to
            // exts[2] are listed.
            for (int i=1; i<exts.length/2; i++){
                text += ", " + exts[i];
            }
            text += ")";
            
            cbExecFiles = new Checkbox(tool.getSetting(JARDLG_CBEXEC) + text, tool.incExecFiles);
            layout.setConstraints(cbExecFiles, gbc);
            p.add(cbExecFiles);
            
            
            // file selection: Property-files-Checkbox - we get all Property-file extensions
            exts = StringUtil.splitToWords(tool.getSetting(PROPERTY));
            text = " (" + exts[0];
            // Unlike the source and executable labels, every property extension is listed, and
            // exts[0] is still required to exist.
            for (int i=1; i<exts.length; i++){
                text += ", " + exts[i];
            }
            text += ")";
            cbPropFiles = new Checkbox(tool.getSetting(JARDLG_CBPROP) + text, tool.incPropFiles);
            layout.setConstraints(cbPropFiles, gbc);
            p.add(cbPropFiles);
            
            
            // file selection: Image-files-Checkbox - we get all Image-file extensions
            gbc.gridheight = GridBagConstraints.RELATIVE;
            exts = StringUtil.splitToWords(tool.getSetting(IMAGE));
            text = " (" + exts[0];
            for (int i=1; i<exts.length; i++){
                text += ", " + exts[i];
            }
            text += ")";
            cbImgFiles = new Checkbox(tool.getSetting(JARDLG_CBIMAGE) + text, tool.incImgFiles);
            layout.setConstraints(cbImgFiles, gbc);
            p.add(cbImgFiles);
            
            
            // file selection: HTML-files-Checkbox - we get all HTML-file extensions
            gbc.gridheight = GridBagConstraints.REMAINDER;
            exts = StringUtil.splitToWords(tool.getSetting(HTML));
            text = " (" + exts[0];
            for (int i=1; i<exts.length; i++){
                text += ", " + exts[i];
            }
            text += ")";
            cbHtmlFiles = new Checkbox(tool.getSetting(JARDLG_CBHTML) + text, tool.incHtmlFiles);
            layout.setConstraints(cbHtmlFiles, gbc);
            p.add(cbHtmlFiles);
            
            
            // Disable/Enable Checkboxes
            itemStateChanged(null);
            
            pack();
            center(parent);

            // forbid to change the size of the dialog
            setResizable(false);
            
            // Disable the ok button
            setButtonEnabled(0, false);       
        }
        
        public void actionPerformed(ActionEvent evt) {
            
            // get default file or directory and base dir for filechooser
            File selFile = tfFile.getText().equals("")
            ? new File(tool.getProjectDirectory())
            : new File(tfFile.getText());
            
            File outFile = null;
            
            // File Selection Dialog -----------------------------------------------------------------------
            String dir;
            String filename;
            if (selFile.isDirectory()) {
                filename = "*.jar";
                dir = selFile.getAbsolutePath();
            }
            else {
                filename = selFile.getName();
                dir = selFile.getParent();
            }
            // create and show FileDialog
            FileDialog dlg = new FileDialog(parent, tool.getSetting(JARDLG_TITLE), FileDialog.SAVE);
            dlg.setDirectory(dir);
            dlg.setFile(filename);
            dlg.show();
            
            // process FileDialog result
            filename = dlg.getFile();
            if (filename != null) {
                dir = dlg.getDirectory();
                // Some platforms may give a file name with no directory; the file is then resolved
                // against the working directory.
                if (dir == null)
                    outFile = new File(filename);
                else
                    outFile = new File(dir, filename);
            }
            // A cancelled file dialog leaves the earlier path and the OK button state unchanged.
            if ( outFile == null )
                return;
            
            // Set the Path in the destination-field
            filename = outFile.getAbsolutePath();
            tfFile.setText(filename);
            // A new file counts as writable here, and an existing file must be writable; the
            // directory's permissions are not checked.
            boolean canWrite = outFile.canWrite() || outFile.exists() == false;
            setButtonEnabled(0, canWrite);
        }
        
        protected void closeDialog(AWTEvent evt) {
            super.closeDialog(evt);
            // Values are copied only when the dialog is confirmed, so a cancel keeps the tool's
            // earlier settings.
            if (isCanceled()) return;
            
            // Write Values to JarTool
            tool.compress = cbCompress.getState();
            tool.recurse = cbRecurse.getState();
            tool.includeAll = (choice.getSelectedIndex() > 0) ? true : false;
            tool.incProjFiles = cbProjFiles.getState();
            tool.incSourceFiles = cbSourceFiles.getState();
            tool.incExecFiles = cbExecFiles.getState();
            tool.incPropFiles = cbPropFiles.getState();
            tool.incImgFiles = cbImgFiles.getState();
            tool.incHtmlFiles = cbHtmlFiles.getState();
        }
        
        
        /**
         * Get the destination-file to which the stream will be saved.
         * @return The Archive-File.<p>
         */
        public File getArchiveFile(){
            return new File(tfFile.getText());
        }
        
        public void itemStateChanged(ItemEvent evt) {
            // The individual file type checkboxes only matter when "selected types" (index 0) is
            // chosen, so they are greyed out otherwise.
            boolean b = (choice.getSelectedIndex()==0) ? true : false;
            cbProjFiles.setEnabled(b);
            cbSourceFiles.setEnabled(b);
            cbExecFiles.setEnabled(b);
            cbPropFiles.setEnabled(b);
            cbImgFiles.setEnabled(b);
            cbHtmlFiles.setEnabled(b);
        }
    }
    
    class JarFilter implements FilenameFilter {
        boolean acceptAll;
        String[] extensions; // The file-extensions which should be taken
        String[] projFiles;  // Paths to all files which have to be in the Archive
        
        JarFilter() {
            // The choice of file types is taken from the tool's fields when the filter is built in
            // run(), so checkbox changes after the export started have no effect.
            acceptAll = includeAll;
            if (acceptAll) return;
            
            /* This Hashtable collects the file-extensions of all selected
             * file types; an extension occurring more than once is kept only once.
             */
            Hashtable extTable = new Hashtable();
            
            // get all source-extensions
            if (incSourceFiles){
                String[] source = getExtensions("sourceExtension");
                for (int i=0; i<source.length; i++){
                    extTable.put(source[i], new Object());    // add the Extensions to the Hashtable
                }
            }
            
            if (incExecFiles){
                String[] exec = getExtensions("execExtension");
                for (int i=0; i<exec.length; i++){
                    extTable.put(exec[i], new Object());    // add the Extensions to the Hashtable
                }
            }
            
            if (incPropFiles){
                String[] help = StringUtil.splitToWords(getSetting(PROPERTY));
                for (int i=0; i<help.length; i++)  extTable.put(help[i], new Object());
            }
            
            if (incImgFiles){
                String[] help = StringUtil.splitToWords(getSetting(IMAGE));
                for (int i=0; i<help.length; i++)  extTable.put(help[i], new Object());
            }
            
            if (incHtmlFiles){
                String[] help = StringUtil.splitToWords(getSetting(HTML));
                for (int i=0; i<help.length; i++)  extTable.put(help[i], new Object());
            }
            
            extensions = new String[extTable.size()];
            Enumeration e = extTable.keys();
            // Hashtable key order is unspecified, so the extensions array has no fixed order;
            // accept() only asks whether any suffix matches, so order does not matter.
            int i=0;
            while (e.hasMoreElements()) {
                extensions[i++] = e.nextElement().toString();
            }
            
            if (incProjFiles){
                File[] files = getProjectFiles();
                String projectFilePath = getProjectProperty("projectFilePath");
                if (projectFilePath == null)      // project has not been saved
                    projFiles = new String[files.length];
                else {                 // project file exists
                    // The extra last slot holds the saved project file, so projFiles has
                    // files.length entries when the project is unsaved and files.length+1
                    // otherwise.
                    projFiles = new String[files.length+1]; // one place more for the project file
                    String s = FileUtil.urlToFile(projectFilePath);
                    projFiles[files.length] = s;
                }
                for (int a=0; a<files.length; a++) {
                    projFiles[a] = files[a].getAbsolutePath();
                }
            } else   projFiles = new String[0];
        }
        
        /**
         * A file passes when it is not the archive itself and either acceptAll is set, its name
         * ends with a selected extension, or its absolute path equals one of projFiles.
         */
        public boolean accept(File dir, String name) {
            String str = new File(dir, name).getAbsolutePath();
            // The archiveFile mustn't be taken
            if ( str.equals(archiveFile.getAbsolutePath()) ) return false;
            // Everything should be taken ...
            if (acceptAll) return true;
            
            // The extensions which should be taken
            for (int i=0; i<extensions.length; i++) {
                // This is a plain suffix test, not an extension split: whatever text the resource
                // holds is compared against the end of the name, with or without a leading dot.
                if (name.endsWith( extensions[i]) ) {
                    return true;
                }
            }
            
            // The Files which have to be in the Archive
            for (int i=0; i<projFiles.length; i++)
                if (str.equals(projFiles[i])) return true;
            return false;
        }
    }
    
}
