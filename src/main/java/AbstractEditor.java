import Streams.TabReader;

import Utils.BundleProperties;
import Utils.FileUtil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Observable;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * The editor of one file: it keeps the current file of a text component and
 * carries the file commands <em>new</em>, <em>new-window</em>, <em>open</em>,
 * <em>save</em>, <em>save-as</em>, <em>revert</em>, <em>close</em> and
 * <em>auto-save</em>.
 * <p>
 * The document property <code>"changed"</code> (a Boolean) tells whether the
 * text was edited since it was loaded or saved.
 */
public abstract class AbstractEditor extends JPanel
    implements FrameContentManager, FilenameFilter {

    /** The document property that tells whether the text was edited. */
    public static final String CHANGED = "changed";

    /** Resource key of the editor frame's title. */
    private static final String TITLE = "cpTitle";

    /** The frame where the editor is embedded. */
    protected Frame frame;

    /** The desktop resources. */
    protected BundleProperties resources;

    /** The project properties. */
    protected Properties vars;

    /** The frame manager the frame is registered with, or null. */
    protected FrameManager frameManager;

    /** The title of the frame without the file name. */
    protected String originalTitle;

    /** The file commands, made once by {@link #getActions()}. */
    private Action[] fileActions;

    /** The file being edited, null for an unnamed buffer. */
    private File currentFile;

    /** Sets the "changed" property of the edited document. */
    private DocumentListener changeListener = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            // Every insert or removal marks the text as edited; attribute changes in changedUpdate
            // do not.
            e.getDocument().putProperty(CHANGED, Boolean.TRUE);
        }
        public void removeUpdate(DocumentEvent e) {
            e.getDocument().putProperty(CHANGED, Boolean.TRUE);
        }
        public void changedUpdate(DocumentEvent e) {
        }
    };

    /**
     * Construct an editor.
     *
     * @param frame the frame where the editor is embedded.
     * @param resources the desktop resources.
     * @param vars the project properties.
     */
    protected AbstractEditor(Frame frame, BundleProperties resources,
            Properties vars) {
        this.frame = frame;
        this.resources = resources;
        this.vars = vars;
        // Without the resource, the key itself serves as title.
        originalTitle = resources.getProperty(TITLE, TITLE);
        // Without a frame manager the close box of the frame closes the editor itself.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // With a frame manager the manager handles the close box, so closing here would
                // ask twice.
                if (frameManager == null) {
                    close();
                }
            }
        });
    }

    /**
     * Returns the text component of the editor.
     *
     * @return the text component.
     */
    public abstract JTextComponent getEditor();

    /**
     * Create an empty document for the current file.
     *
     * @return a new document.
     */
    protected abstract Document createDocument();

    /**
     * Returns the file the open dialog starts with.
     *
     * @return a file or file pattern, or null.
     */
    public abstract File getDefaultFile();

    /**
     * Open a new frame with an editor on an unnamed buffer.
     */
    protected abstract void newWindow();

    /**
     * Returns the frame of the editor.
     *
     * @return the frame where the editor is embedded.
     */
    public Frame getFrame() {
        return frame;
    }

    /**
     * Returns the file being edited.
     *
     * @return the file, or null for an unnamed buffer.
     */
    public File getCurrentFile() {
        return currentFile;
    }

    /**
     * Tells whether the text was edited since it was loaded or saved.
     *
     * @return true if the text was edited.
     */
    public boolean isChanged() {
        return Boolean.TRUE.equals(getEditor().getDocument().getProperty(CHANGED));
    }

    /**
     * Returns the file commands of the editor.
     *
     * @return an array of actions.
     */
    public Action[] getActions() {
        if (fileActions != null) {
            return fileActions;
        }
        // The actions are made once so every caller shares the same objects and their state.
        return fileActions = new Action[] {
            new FileAction(this, "new"), new FileAction(this, "new-window"),
            new FileAction(this, "open"), new SaveAction(this, "save"),
            new FileAction(this, "save-as"), new FileAction(this, "revert"),
            new FileAction(this, "close"), new AutoSaveAction(this)
        };
    }

    /**
     * Give the editor an empty document made by {@link #createDocument()}.
     *
     * @return the new document.
     */
    protected Document newDocument() {
        Document doc = createDocument();
        String tabSize = vars.getProperty("tabSize");
        if (tabSize != null) {
            try {
                // A tab size that is not a number is ignored and the document keeps its default.
                doc.putProperty(PlainDocument.tabSizeAttribute, Integer.valueOf(tabSize));
            } catch (NumberFormatException e) {
            }
        }
        setFileFormat(doc);
        // The flag is set before the listener is attached, so a fresh document never counts as
        // edited.
        doc.putProperty(CHANGED, Boolean.FALSE);
        doc.addDocumentListener(changeListener);
        getEditor().setDocument(doc);
        return doc;
    }

    /**
     * Set the line ends the document is written with from the project
     * property <code>fileFormat</code> (1 DOS, 2 Unix, 3 Mac, the order of
     * <code>fileFormatDlg.fileFmtChoiceOpt</code>); without it
     * the line ends of the loaded file are kept.
     */
    protected void setFileFormat(Document doc) {
        String format = vars.getProperty("fileFormat");
        // Any other or missing value sets no line end, and the line ends of a loaded file stay in
        // effect.
        if ("1".equals(format)) {
            doc.putProperty(DefaultEditorKit.EndOfLineStringProperty, "\r\n");
        } else if ("2".equals(format)) {
            doc.putProperty(DefaultEditorKit.EndOfLineStringProperty, "\n");
        } else if ("3".equals(format)) {
            doc.putProperty(DefaultEditorKit.EndOfLineStringProperty, "\r");
        }
    }

    /**
     * Set the current file and show its name in the frame's title.
     *
     * @param file the file, or null for an unnamed buffer.
     */
    protected void setCurrentFile(File file) {
        currentFile = file;
        // For example, a title "Editor" and no file give "Editor - untitled".
        String title = originalTitle + " - " + (file == null
                ? resources.getProperty("untitled", "untitled") : file.getPath());
        if (frameManager != null) {
            frameManager.setTitle(frame, title);
        } else {
            frame.setTitle(title);
        }
    }

    /**
     * Start an unnamed buffer, after asking whether to save the edits.
     */
    public void newFile() {
        if (canClose()) {
            setCurrentFile(null);
            newDocument();
        }
    }

    /**
     * Ask for a file and load it, after asking whether to save the edits.
     */
    public void open() {
        if (!canClose()) {
            return;
        }
        File file = askFile(FileDialog.LOAD);
        if (file != null) {
            loadFile(file);
        }
    }

    /**
     * Load a file into a new document; an I/O error is shown and leaves the
     * editor on an unnamed buffer.
     *
     * @param file the file to load.
     * @return true if the file was read.
     */
    public boolean loadFile(File file) {
        // The title shows the file while loading; an I/O error resets it to an unnamed buffer.
        setCurrentFile(file);
        Document doc = newDocument();
        int tabSize = 8;
        try {
            // A tab size that is not a number falls back to 8.
            tabSize = Integer.parseInt(vars.getProperty("tabSize", "8"));
        } catch (NumberFormatException e) {
        }
        try {
            Reader in = new TabReader(new BufferedReader(new FileReader(file)),
                    tabSize, resources.getInteger("editorLoadFormat", 0).intValue());
            try {
                // Reading fires insert events that set CHANGED to true, which is why it is reset
                // after the read.
                getEditor().getUI().getEditorKit(getEditor()).read(in, doc, 0);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            showError(file, e);
            setCurrentFile(null);
            // The editor gets an empty document again, so no partly read text stays.
            newDocument();
            return false;
        } catch (BadLocationException e) {
            // A BadLocationException is only printed, and the text read so far is kept as loaded.
            e.printStackTrace();
        }
        // The editor kit's read records the line ends found in the file, so the project format is
        // applied again to override them.
        setFileFormat(doc);
        doc.putProperty(CHANGED, Boolean.FALSE);
        getEditor().setCaretPosition(0);
        return true;
    }

    /**
     * Save the text into the current file; an unnamed buffer asks for a
     * file name first.
     *
     * @return false if the user canceled or the file could not be written.
     */
    public boolean saveCurrentFile() {
        if (currentFile == null) {
            return saveAs();
        }
        return writeFile(currentFile);
    }

    /**
     * Ask for a file name and save the text into it.
     *
     * @return false if the user canceled or the file could not be written.
     */
    public boolean saveAs() {
        File file = askFile(FileDialog.SAVE);
        // A canceled dialog or a failed write leaves the current file unchanged.
        if (file == null || !writeFile(file)) {
            return false;
        }
        setCurrentFile(file);
        return true;
    }

    /**
     * Write the text into a file.
     *
     * @return true if the file was written.
     */
    protected boolean writeFile(File file) {
        try {
            // FileWriter uses the platform's default encoding. The document's line-end property
            // decides the line ends written.
            Writer out = new BufferedWriter(new FileWriter(file));
            try {
                getEditor().write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            showError(file, e);
            return false;
        }
        // Only a successful write clears the flag, so a failed save still counts as edited.
        getEditor().getDocument().putProperty(CHANGED, Boolean.FALSE);
        return true;
    }

    /**
     * Load the current file again, after the user confirmed that the edits
     * are dropped.
     */
    public void revert() {
        if (currentFile == null) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        if (isChanged()) {
            String text = resources.getProperty("revertConfirmDlg.Text1", "revertConfirmDlg.Text1")
                + " \"" + currentFile.getPath() + "\" "
                + resources.getProperty("revertConfirmDlg.Text2", "revertConfirmDlg.Text2");
            if (JOptionPane.showConfirmDialog(frame, text, originalTitle,
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
        }
        // The reloaded text may be shorter than before. For example, caret 500 and new length 300
        // put the caret at 300.
        int caret = getEditor().getCaretPosition();
        // After a failed load the editor is on an unnamed buffer and the caret stays at 0.
        if (loadFile(currentFile)) {
            getEditor().setCaretPosition(Math.min(caret, getEditor().getDocument().getLength()));
        }
    }

    /**
     * Close the frame of the editor, after asking whether to save the edits.
     */
    public void close() {
        if (frameManager != null) {
            // the frame manager asks canClose and disposes the frame
            frameManager.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } else if (canClose()) {
            frame.dispose();
        }
    }

    /**
     * Ask whether the edits are to be saved.
     *
     * @return false if the user canceled or saving failed.
     */
    public boolean canClose() {
        if (!isChanged()) {
            return true;
        }
        File file = currentFile;
        String text = "\"" + (file == null ? resources.getProperty("untitled", "untitled")
                : file.getPath()) + "\" "
                + resources.getProperty("saveConfirmDlg.Text", "saveConfirmDlg.Text");
        // Closing the dialog without a choice falls to default and counts as cancel.
        switch (JOptionPane.showConfirmDialog(frame, text, originalTitle,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
            case JOptionPane.YES_OPTION:
                // A canceled save-as or a failed write returns false and keeps the editor open.
                return saveCurrentFile();
            case JOptionPane.NO_OPTION:
                return true;
            default:
                return false;
        }
    }

    /**
     * An editor frame is never the main frame.
     */
    public boolean isMainFrame() {
        return false;
    }

    /**
     * The frame manager tells of its frames; the editor remembers it.
     */
    public void update(Observable observed, Object data) {
        if (observed instanceof FrameManager) {
            // Only a frame manager is remembered; other observables are ignored.
            frameManager = (FrameManager) observed;
        }
    }

    /**
     * Show a file dialog at the current or default file.
     *
     * @param mode FileDialog.LOAD or FileDialog.SAVE.
     * @return the chosen file, or null if canceled.
     */
    protected File askFile(int mode) {
        File start = currentFile != null ? currentFile : getDefaultFile();
        FileDialog dlg = new FileDialog(frame, originalTitle, mode);
        dlg.setFilenameFilter(this);
        if (start != null) {
            String dir = start.getParent();
            // A file name without a directory starts the dialog in the project directory.
            dlg.setDirectory(dir != null ? dir : getProjectDirectory());
            dlg.setFile(start.getName());
        } else {
            dlg.setDirectory(getProjectDirectory());
        }
        dlg.setVisible(true);
        // A null file name means the dialog was canceled.
        if (dlg.getFile() == null) {
            return null;
        }
        return new File(dlg.getDirectory(), dlg.getFile());
    }

    /**
     * Returns the directory of the project.
     *
     * @return a path.
     */
    public String getProjectDirectory() {
        String dir = vars.getProperty("projectDir");
        // The value is converted from URL form. Without it, the working directory is used.
        return dir != null ? FileUtil.urlToFile(dir) : System.getProperty("user.dir");
    }

    /**
     * Show a file error.
     */
    protected void showError(File file, IOException e) {
        JOptionPane.showMessageDialog(frame, "\"" + file.getPath() + "\": " + e.getMessage(),
                originalTitle, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * The file commands of the editor (all but save and auto-save).
     */
    static class FileAction extends AbstractAction {

        /** The editor the command works on. */
        private final AbstractEditor editor;

        FileAction(AbstractEditor editor, String name) {
            super(name);
            this.editor = editor;
        }

        public void actionPerformed(ActionEvent e) {
            // The name is the one given to the constructor; a name not listed here does nothing.
            String name = (String) getValue(NAME);
            if (name.equals("new")) {
                editor.newFile();
            } else if (name.equals("new-window")) {
                editor.newWindow();
            } else if (name.equals("open")) {
                editor.open();
            } else if (name.equals("save-as")) {
                editor.saveAs();
            } else if (name.equals("revert")) {
                editor.revert();
            } else if (name.equals("close")) {
                editor.close();
            }
        }
    }
}
