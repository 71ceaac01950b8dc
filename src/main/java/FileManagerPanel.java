import Dialogs.RootDlg;

import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.FrameUtil;
import Utils.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;

/**
  * A file manager panel.
  */

class FileManagerPanel
    extends JPanel
    implements FilenameFilter
{

    // Little helper classes:

    static class FileCellRenderer
        extends JLabel
        implements ListCellRenderer
    {
        private final FileManagerPanel panel;

        private boolean focused;
        private Icon dirIcon;
        private Icon docIcon;
        private FilenameFilter filter;

        /**
          * Creates a new FileCellRenderer object.
          * 
          * @param panel FileManagerPanel
          * @param dirIcon Icon
          * @param docIcon Icon
          * @param filter FilenameFilter
          */
        public FileCellRenderer(final FileManagerPanel panel,
                                Icon dirIcon, Icon docIcon,
                                FilenameFilter filter) {
            super();
            this.panel = panel;

            focused = false; 
            this.dirIcon = dirIcon;
            this.docIcon = docIcon;
            this.filter = filter;

            setOpaque(true);
        }

        /**
          * Listener method. Gets component for list cell rendering.
          * 
          * @param list JList
          * @param value Object
          * @param index int
          * @param isSelected boolean
          * @param cellHasFocus boolean
          * @return Component
          */
        public Component getListCellRendererComponent(
            JList list,              // the list
            Object value,            // value to display
            int index,               // cell index
            boolean isSelected,      // is the cell selected
            boolean cellHasFocus) {   // the list and the cell have the focus

            // value may be null; the cast of null is allowed, and the null check comes before f is
            // used.
            File f=(File)value;
            if (value == null) {
                setText("");
                setIcon(null);
            } else {
                setText(f.getName());
                if (f.isDirectory()) {
                    setIcon(dirIcon);
                } else {
                    // Files that pass the panel's extension filter get the document icon; other
                    // files are shown by name only, with no icon.
                    if (filter.accept(new File(f.getParent()), f.getName())) {
                        setIcon(docIcon);
                    } else {
                        setIcon(null);
                    }
                }
            }

            setBackground(isSelected
                ? SystemColor.textHighlight
                : SystemColor.window);

            setForeground(isSelected
                ? SystemColor.textHighlightText
                : SystemColor.windowText);

            return this;
        }

        /**
          * Returns preferred size.
          * 
          * @return Dimension
          */
        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // The extra 15 pixels of width are added to the label's own preferred size.
            d.width += 15;
            return d;
        }
    }      

    /**
      * Moves the panel to the parent directory.
      */
    static class UpdirAction
        extends AbstractAction
    {
        private final FileManagerPanel panel;

        /**
          * Creates a new UpdirAction object.
          * 
          * @param panel FileManagerPanel
          */
        UpdirAction(final FileManagerPanel panel) {
            super(UPDIR_ACTION);
            this.panel = panel;
        }

        /**
          * Listener method. Goes to the parent directory, or asks for a root
          * when there is no parent.
          * 
          * @param event ActionEvent 
          */
        public void actionPerformed(ActionEvent event) {
            // getParent returns null at a filesystem root, so the root dialog is offered instead;
            // cancelling it, or choosing no root, leaves the path unchanged.
            String parent = panel.path.getAbsoluteFile().getParent();
            if (parent == null) {
                RootDlg dlg = new RootDlg(FrameUtil.getParentFrame(panel),
                                          panel.resources, panel.path);
                dlg.show();
                if (dlg.isCanceled() || dlg.getRoot() == null) return;
                panel.path = dlg.getRoot();
            } else {
                panel.path = new File(parent);
            }
            // The list has to be updated before the label is built, because updateList sets
            // notAvail, which decides the suffix.
            panel.updateList();
            panel.label.setText(
                new StringBuffer(String.valueOf(panel.labelText))
                                .append(panel.path)
                                .append(panel.notAvail 
                                            ? panel.notAvailText 
                                            : "").toString());
            panel.label.setToolTipText(
                new StringBuffer(panel.path.toString())
                                .append(panel.notAvail 
                                            ? panel.notAvailText 
                                            : "").toString());
        }
    }

    static class RefreshAction
        extends AbstractAction
    {
        private final FileManagerPanel panel;

        /**
          * Creates a new RefreshAction object.
          * 
          * @param panel FileManagerPanel
          */
        RefreshAction(final FileManagerPanel panel) {
            super(REFRESH_ACTION);
            this.panel = panel;
        }

        /**
          * Listener method. Refreshes the file list and updates the label
          * when the availability of the directory has changed.
          * 
          * @param event ActionEvent 
          */
        public void actionPerformed(ActionEvent event) {
            // The label text depends only on the path and notAvail. The path does not change on
            // refresh, so the label is rebuilt only when availability has flipped.
            boolean wasNotAvail = panel.notAvail;
            panel.updateList();
            if (wasNotAvail != panel.notAvail) {
                panel.label.setText(
                    new StringBuffer(String.valueOf(panel.labelText))
                                    .append(panel.path)
                                    .append(panel.notAvail 
                                                ? panel.notAvailText 
                                                : "").toString());
                panel.label.setToolTipText(
                    new StringBuffer(panel.path.toString())
                                    .append(panel.notAvail 
                                                ? panel.notAvailText 
                                                : "").toString());
            }
        }
    }

    public static final String FILEMAN_LABEL = "fmLabelText";
    public static final String NOACC_LABEL = "fmNotAvailText";
    public static final String UPDIR_ACTION = "up-dir";
    public static final String REFRESH_ACTION = "refresh";

    private BundleProperties resources;
    private Properties project;
    Action dblClkAction;

    //Labels:
    String labelText;
    protected String notAvailText;
    JLabel label;

    private boolean enabled;
    private JScrollPane scroller;
    private DefaultListModel model;
    private DefaultListModel tmpModel;
    JList list;
    File path;
    protected boolean notAvail;

    private String[] sourceExt;
    private boolean sorted;

    UpdirAction updirAction = new UpdirAction(this);
    private RefreshAction refreshAction = new RefreshAction(this);
    private Action[] defaultActions = new Action[] {
        updirAction, //up-dir
        refreshAction  //refresh
    };

    /**
     * Construct a file manager panel.
     *
     * @param resources bundle resources.
     * @param project this project properties.
     *
     */
    FileManagerPanel(BundleProperties resources, Properties project) {
        this(resources, project, null, false);
    }

    /**
     * Construct a file manager panel.
     *
     * @param resources bundle resources.
     * @param project this project properties.
     * @param dblClkAction double click action.
     *
     */
    FileManagerPanel(BundleProperties resources, Properties project, Action dblClkAction) {
        this(resources, project, dblClkAction, false);
    }

    /**
     * Construct a file manager panel.
     *
     * @param resources bundle resources.
     * @param project this project properties.
     * @param sorted true if sorted, false otherwise.
     *
     */
    FileManagerPanel(BundleProperties resources, Properties project, boolean sorted) {
        this(resources, project, null, sorted);
    }

    /**
     * Construct a file manager panel.
     *
     * @param resources bundle resources.
     * @param project this project properties.
     * @param dblClkAction double click action.
     * @param sorted true if sorted, false otherwise.
     *
     */
    FileManagerPanel(BundleProperties resources,
                     Properties project,
                     Action dblClkAction,
                     boolean sorted) {
        enabled = false;
        model = new DefaultListModel();
        tmpModel = new DefaultListModel();

        //Initialize dirs for default values:
        this.resources = resources;
        this.project = project;
        this.dblClkAction = dblClkAction;
        this.sorted = sorted;

        // projectDir must be set; a missing property throws NullPointerException here. Values in
        // file: URL form are converted to a filesystem path.
        String projectDir = this.project.getProperty("projectDir");
        if (projectDir.startsWith("file:/")) {
            projectDir = FileUtil.urlToFile(projectDir);
        }
        path = new File(projectDir);
        sourceExt = StringUtil.splitToWords(
            this.project.getProperty("sourceExtension"));

        //Panel layout manager:
        setLayout(new BorderLayout());

        //Label:
        labelText = resources.getProperty(FILEMAN_LABEL, FILEMAN_LABEL);
        // The leading space separates this suffix from the path it is appended to.
        notAvailText = new StringBuffer(" ")
                .append(resources.getProperty(NOACC_LABEL, NOACC_LABEL)).toString();

        label = new JLabel(new StringBuffer(String.valueOf(labelText)).append(path).toString());
        label.setToolTipText(path.toString());
        add("North",label);

        //File List:
        list = new JList(model);

        scroller = new JScrollPane(list);

        String resource = resources.getProperty("dirIcon");
        // A missing resource key or an image that cannot be found leaves the icon null, and the
        // renderer then draws no icon.
        URL imageUrl = (resource == null) ? null : getClass().getResource(resource);
        ImageIcon dirIcon = (imageUrl == null) ? null : new ImageIcon(imageUrl);
        resource = resources.getProperty("docIcon");
        imageUrl = (resource == null) ? null : getClass().getResource(resource);
        ImageIcon docIcon = (imageUrl == null) ? null : new ImageIcon(imageUrl);
        // The panel itself is the filter, so the renderer's document icon matches the sorting
        // bands built in updateList.
        list.setCellRenderer(new FileCellRenderer(this, dirIcon, docIcon, this));
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        final FileManagerPanel panel = this;

        list.addMouseListener(new MouseAdapter() {
            /**
              * Listener method. Handles double clicks on the list.
              * 
              * @param event MouseEvent
              */
            public void mouseClicked(MouseEvent event) {
                // getSelectedValue returns the lowest selected item, so with a multiple selection
                // a double click acts on that item only.
                if (event.getClickCount() == 2 && !list.isSelectionEmpty()) {
                    File file = (File)list.getSelectedValue();
                    if (file.isDirectory()) { //Go to new path.
                        path = file;
                        updateList();
                        label.setText(
                            new StringBuffer(String.valueOf(labelText))
                                .append(path)
                                .append(notAvail
                                            ? notAvailText
                                            : "").toString());
                        label.setToolTipText(
                            new StringBuffer(path.toString())
                                .append(notAvail
                                            ? notAvailText
                                            : "").toString());
                        // Going into a subdirectory means there is now a parent to return to, so
                        // the up action is turned back on.
                        if (updirAction.isEnabled() == false) { //Enabled now.
                            updirAction.setEnabled(true);
                        }
                    } else { //Execute double click action:
                        if (panel.dblClkAction != null) {
                            ActionEvent event2 =
                                new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "");
                            panel.dblClkAction.actionPerformed(event2);
                        } else {
                            // Double-clicking a file with no action configured only beeps.
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                }
            }
        });

        updateList();
        if (notAvail) {
            label.setText(label.getText() + notAvailText);
            label.setToolTipText(label.getToolTipText() + notAvailText);
        }
        add("Center",scroller);

        enabled = true;
    }

    /**
      * Interface method. Used to determine which files show in file manager list.
      * 
      * @param dir File directory
      * @param name String file name
      * @return boolean 
      */
    public boolean accept(File dir, String name) {
        for (int i = 0; i < sourceExt.length; i++) {
            // The match is a plain suffix test and is case-sensitive. An empty extension list
            // accepts no file.
            if (name.endsWith(sourceExt[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds a list selection listener.
     *
     * @param listener listener to be added.
     *
     */
    public void addListSelectionListener(ListSelectionListener listener) {
        list.addListSelectionListener(listener);
    }

    /**
     * Gets the panel actions.
     *
     * @return up directory and refresh actions. 
     *
     */
    public Action[] getActions() {
        return defaultActions;
    }

    /**
     * Gets current path.
     *
     * @return current path. 
     *
     */
    public File getPath() {
        return path;
    }

    /**
     * Gets all selected values.
     *
     * @return selected values. 
     *
     */
    public Object[] getSelectedValues() {
        return list.getSelectedValues();
    }

    /**
     * Gets enabled status.
     *
     * @return true for enabled, false otherwise. 
     *
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks if list is sorted.
     *
     * @return true if sorted, false otherwise. 
     *
     */
    public boolean isSorted() {
        return sorted;
    }

    /**
     * Removes list selection listener.
     *
     * @param listener listener to be removed.
     *
     */
    public void removeListSelectionListener(ListSelectionListener listener) {
        list.removeListSelectionListener(listener);
    }

    /**
     * Sets a file directory.
     *
     * @param directory directory to be used.
     * @return false if the directory cannot be listed, true otherwise.
     *
     */
    public boolean setDirectory(File directory) {
        // Ensure it is a directory:
        if (directory.list() == null) return false;
        // The absolute form is stored, so the label shows a full path and getParent can walk up
        // the tree.
        path = new File(directory.getAbsolutePath());
        updateList();
        label.setText(
            new StringBuffer(String.valueOf(labelText)).
                append(path).
                    append((notAvail) ? notAvailText : "").toString());
        label.setToolTipText(
            new StringBuffer(path.toString())
                .append(notAvail
                            ? notAvailText
                            : "").toString());
        return true;
    }

    /**
     * Sets enabled status.
     *
     * @param enabled true for enabled, false otherwise.
     *
     */
    public void setEnabled(boolean enabled) {
        // The early return keeps the path and the selection as they are when the state does not
        // change.
        if (enabled == this.enabled) {
            return;
        }
        if (enabled) { //Update:
            String projectDir = project.getProperty("projectDir");
            if (projectDir.startsWith("file:/")) {
                projectDir = FileUtil.urlToFile(projectDir);
            }
            File pathFile = new File(projectDir);
            // Re-enabling goes back to the project directory, and reloads only if the panel had
            // moved away from it.
            if (!pathFile.equals(path)) {
                path = pathFile;
                updateList();
                label.setText(
                    new StringBuffer(String.valueOf(labelText))
                        .append(path)
                        .append(notAvail ? notAvailText : "").toString());
                label.setToolTipText(
                    new StringBuffer(path.toString())
                        .append(notAvail ? notAvailText : "").toString());
            }
        } else if (!list.isSelectionEmpty()) {
            list.clearSelection();
        }

        // The up and refresh actions follow the panel's enabled state. The panel's own flag is set
        // last.
        updirAction.setEnabled(enabled);
        refreshAction.setEnabled(enabled);
        this.enabled = enabled;
    }

    /**
      * Sets model list for file manager.
      * 
      * @param list JList
      * @param model DefaultListModel
      */
    private static void setModel(JList list, DefaultListModel model) {
        int size = model.getSize();
        if (size > 0) {
            //Set the model without its last item, then put the item back:
            Object last = model.lastElement();
            model.removeElementAt(size - 1);
            list.setModel(model);
            model.add(size - 1, last);
        } else {
            list.setModel(model);
        }
    }

    /**
     * Sets sorting status.
     *
     * @param sorted true for sorted, false otherwise.
     *
     */
    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    /**
     * Updates file list.
     *
     */
    public void updateList() {
        //Get a directory listing:

        String[] listing = path.list();
        // The model is kept in three bands: directories at [0, d), accepted source files at [d,
        // d+f), and all other files from d+f to the end.
        int d = 0, f = 0;
        // A null listing means the path is not a directory or cannot be read; the list is then
        // shown empty and the label gets the not-available suffix.
        notAvail = listing == null;
        if (notAvail) {
            listing = new String[0];
        }
        // The extensions are read again on every update, so a change to the project property shows
        // up on the next refresh without building a new panel.
        sourceExt = StringUtil.splitToWords(project.getProperty("sourceExtension"));

        //Put listing into the list, d = index of next directory,
        //f = index of next file:
        setModel(list, tmpModel);
        // tmpModel is installed first so that clearing and refilling model fires no events into
        // the visible list; model goes back on only once the listing is complete.
        model.removeAllElements();
        for (int i = 0; i < listing.length; i++) {
            File file = new File(path, listing[i]);
            if (file.isDirectory()) {
                int index = d;
                if (sorted) {
                    // The sorted insert walks left only inside the directory band. With d=3
                    // holding "a","c","e", a new "b" stops at index 1. The comparison ignores
                    // case, and an equal name stays after the existing entry.
                    while (index > 0 &&
                           file.getName().compareToIgnoreCase(
                           ((File)model.elementAt(index - 1)).getName())<0) {
                        index--;
                    }
                }
                model.insertElementAt(file, index);
                d++;
            } else {
                if (accept(path, listing[i])) {
                    // Accepted files go at the end of their band, after every directory, and each
                    // one shifts the unaccepted files one place to the right.
                    int index = d+f;
                    if (sorted) {
                        // The walk stops at d, so an accepted file is never sorted in among the
                        // directories.
                        while (index > d &&
                               file.getName().compareToIgnoreCase(
                               ((File)model.elementAt(index-1)).getName()) < 0) {
                            index--;
                        }
                    }
                    model.insertElementAt(file, index);
                    f++;
                } else {
                    int fSize = model.size();
                    int index = fSize;
                    if (sorted) {
                        // Unaccepted files sort only among themselves, above d+f; f is not
                        // increased here because this band always runs to the end of the model.
                        while (index > d+f && 
                               file.getName().compareToIgnoreCase(
                               ((File)model.elementAt(index-1)).getName()) < 0) {
                            index--;
                        }
                    }
                    model.insertElementAt(file, index);
                }
            }
        }
        setModel(list, model);
        // This is false only while the constructor runs, before the scroller has been added;
        // otherwise the list and the scroller are refreshed for the new contents.
        if (enabled) {
            list.repaint();
            scroller.validate();
        }
    }

}
