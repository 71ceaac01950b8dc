import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.StringUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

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
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.TextAction;

/**
 * Panel that lists the files of a project.
 */
class ProjectFilePanel extends JPanel implements FilenameFilter, ListSelectionListener, Runnable {

	/** Key for RM. It is used to get the "project label". */
	public static final String PROJFILE_LABEL= "pfLabelText";

	/** Name of remove action */
	public static final String REMOVE_ACTION= "remove";

	/** The parent frame of this Panel. */
	private Frame frame;
	/** The resource bundle of the application. */
	private BundleProperties resources;
	/** The project properties. */
	private Properties project;
	/** The action when the mouse is double clicked. */
	private Action action;
	/** An array storing external actions that effect the ProjectFilePanel. */
	private Action[] externalActions;

	/** The label at the top of the panel. */
	private String labelText;
	/**
	 * Shows the localized label text followed by the project home directory; the tooltip repeats
	 * the full path.
	 */
	private JLabel label;
	JScrollPane scroller;

	/** The actual list of file names associated with this project.
	 * It consists of all files of the project.
	 * The documents to be compiled are located first.
	 */
	private DefaultListModel model= new DefaultListModel();
	/** Temporarily used list to enhance performance of add/remove. */
	private DefaultListModel tmpModel= new DefaultListModel();
	/** The JList used to display the files (model). */
	JList list= new JList(model);

	/** "remove" was enabled. */
	private boolean somethingSelected= false;
	/** The home directory of the project. */
	private File path;
	/** All files are acended sorted. */
	private boolean sorted;
	/** The source extension of the project. */
	private String[] sourceExt;
	/** The old cursor */
	private Cursor oldCursor;

	/** The number of files in the project that have to be compiled. */
	private int numDocs= 0;

	/** The action to remove some files from the list of files. */
	private RemoveAction removeAction= new RemoveAction(this);
	/** The possible actions for this pane, that are always performed. */
	private Action[] defaultActions= {
		removeAction
	};

	/**
	 * Creates a new file panel of a project with "normal" order.
	 * @param frame the parent frame of this panel
	 * @param resources the resources of the application
	 * @param project the Properties object of the project
	 * @param action the action started when the mouse is double clicked on a file
	 */
	ProjectFilePanel(Frame frame, BundleProperties resources, Properties project, Action action) {
		this(frame, resources, project, action, null, false);
	}

	/**
	 * Creates a new file panel of a project with either "normal" or aphabetical order.
	 * @param frame the parent frame of this panel
	 * @param resources the resources of the application
	 * @param project the Properties object of the project
	 * @param action the action started when the mouse is double clicked on a file
	 * @param sorted whether the order of the files is alphabetical or "normal"
	 */
	ProjectFilePanel(Frame frame, BundleProperties resources, Properties project, Action action, boolean sorted) {
		this(frame, resources, project, action, null, sorted);
	}

	/**
	 * Creates a new file panel of a project with "normal" order.
	 * @param frame the parent frame of this panel
	 * @param resources the resources of the application
	 * @param project the Properties object of the project
	 * @param action the action started when the mouse is double clicked on a file
	 * @param externalActions a list of actions, that effect the state of this
	 *			 file panel from the "outside", like the main menu.
	 */
	ProjectFilePanel(Frame frame, BundleProperties resources, Properties project, Action action, Action[] externalActions) {
		this(frame, resources, project, action, externalActions, false);
	}

	/**
	 * Creates a new file panel of a project with either "normal" or aphabetical order.
	 * @param frame the parent frame of this panel
	 * @param resources the resources of the application
	 * @param project the Properties object of the project
	 * @param action the action started when the mouse is double clicked on a file
	 * @param externalActions a list of actions, that effect the state of this
	 *			 file panel from the "outside", like the main menu.
	 * @param sorted whether the order of the files is alphabetical or "normal"
	 */
	ProjectFilePanel(Frame frame, BundleProperties resources, Properties project, Action action, Action[] externalActions, boolean sorted) {
		super();

		// store important data
		this.frame= frame;
		this.resources= resources;
		this.project= project;
		this.action= action;
		this.externalActions= externalActions;
		this.sorted= sorted;

		// The directory may be stored as a file URL or a plain path; only the "file:/" form is
		// converted before a File is built.
		String projectDir= this.project.getProperty("projectDir");
		if (projectDir.startsWith("file:/"))
			projectDir= FileUtil.urlToFile(projectDir);
		path= new File(projectDir);
		// Several extensions may be listed, split into words; accept() matches any one of them as
		// a name suffix.
		sourceExt= StringUtil.splitToWords(this.project.getProperty("sourceExtension", ""));

		setLayout(new BorderLayout());

		// Falls back to the key itself when the bundle has no entry, so the label is never
		// missing.
		labelText= resources.getProperty(PROJFILE_LABEL, PROJFILE_LABEL);
		labelText= labelText + " ";
		label= new JLabel(labelText + path);
		label.setToolTipText(path.toString());
		add("North", label);

		scroller= new JScrollPane(list);

		String iconName= this.resources.getProperty("docIcon");
		// A missing docIcon key or resource leaves the icon null; the renderer then shows source
		// files without an icon.
		URL iconURL= (iconName == null) ? null : getClass().getResource(iconName);
		ImageIcon icon= (iconURL == null) ? null : new ImageIcon(iconURL);
		list.setCellRenderer(new FileCellRenderer(this, icon, this));
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// A double click with nothing selected is ignored; with several selected, only the
				// first selected file is passed on.
				if (event.getClickCount() == 2 && !list.isSelectionEmpty()) {
					File selFile= (File)list.getSelectedValue();
					startAction(selFile);
				}
			}
		});
		list.addListSelectionListener(this);

		// Fills the model before the scroller is added, so the list appears already populated.
		updateList();

		add("Center", scroller);
	}

	/**
	 * Tests whether the file is accepted by this filter (source extension).
	 */
	public boolean accept(File dir, String name) {
		// A plain suffix test: with extension "java", a name like "xjava" also matches, and an
		// empty extension list accepts nothing.
		for (int i= 0; i < sourceExt.length; i++) {
			if (name.endsWith(sourceExt[i]))
				return true;
		}
		return false;
	}

	/**
	 * Adds a given file to the project (file panel).
	 * @param file the file to add
	 * @return whether the file was added (and not inserted twice).
	 */
	public boolean addFile(File file) {
		// Wraps the single file so that addFiles does not take its many-files path with the
		// temporary model.
		File[] files= new File[1];
		files[0]= file;
		return addFiles(files);
	}

	/**
	 * Adds a given array of files to the project (file panel).
	 * @param add the list of files to add
	 * @return whether the files were added (and not inserted twice).
	 */
	public boolean addFiles(File[] add) {
		// return value
		boolean added= true;
		// single file or more
		boolean many= (add.length > 1);
		// old number of files
		int old= Integer.parseInt(project.getProperty("numberOfFiles"));
		// new "next" file number
		int next= old;

		// to optimize add insertion
		if (many)
			setModel(list, tmpModel);

		// Files already in the model are skipped and make the result false, but the other files
		// are still added.
		for (int i= 0; i < add.length; i++) {
			if (model.contains(add[i]))
				added= false;
			else {
				// Source files go at index numDocs so they stay ahead of all other files; other
				// files are appended at the end.
				if (accept(new File(add[i].getParent()), add[i].getName())) {
					model.insertElementAt(add[i], numDocs);
					numDocs++;
				} else
					model.addElement(add[i]);
				// New entries take the next numbers after the stored count, e.g. with 3 files the
				// first new one becomes "file3".
				String fileURL= FileUtil.fileToURL(add[i].getAbsolutePath());
				project.put("file" + next, fileURL);
				next++;
			}
		}

		// to set added values
		if (many)
			setModel(list, model);

		// if anything happened
		if (next != old) {
			// Only marks the project changed and rewrites the count when at least one file was
			// really added.
			project.put("changed", "true");
			project.put("numberOfFiles", String.valueOf(next));
		}

		return added;
	}

	/**
	 * Returns the actions of this panel, together with the external actions.
	 * @see Action
	 */
	public Action[] getActions() {
		if (externalActions == null)
			return defaultActions;
		// With external actions the panel's own remove action is merged with them; augmentList
		// lets a later action override one of the same name.
		return TextAction.augmentList(defaultActions, externalActions);
	}

	/**
	 * Returns the selected files of the list (values).
	 * @return a list of files (File)
	 */
	public Object[] getSelectedValues() {
		return list.getSelectedValues();
	}

	/**
	 * Returns the sort status of this list.
	 * @return whether the list is sorted
	 */
	public boolean isSorted() {
		return sorted;
	}

	/**
	 * Removes the given file from the project.
	 * @return whether the file was found and has been removed.
	 */
	public boolean removeFile(File file) {
		// search for file
		int found= model.indexOf(file);
		// Returns false without touching the selection when the file is not in the list.
		if (found < 0)
			return false;
		// clear selection
		list.clearSelection();
		// select value and remove it
		list.setSelectedIndex(found);
		// Reuses the remove action so the list, numDocs and the project properties are updated in
		// one place.
		removeAction.actionPerformed(null);
		// success
		return true;
	}

	/**
	 * Performs the double click action on the selected file and restores the cursor.
	 */
	public void run() {
		// Runs later on the event thread after startAction showed the wait cursor, so the cursor
		// is visible while the action works.
		File selFile= (File)list.getSelectedValue();
		ActionEvent event= new ActionEvent(this, ActionEvent.ACTION_PERFORMED, selFile.getAbsolutePath());
		action.actionPerformed(event);
		// Restores the cursor saved in startAction; run() must follow startAction or oldCursor is
		// stale.
		frame.setCursor(oldCursor);
		list.setCursor(oldCursor);
		frame.getToolkit().sync();
	}

	/**
	 * Sets the home directory of the project.
	 * @param file the new home directory of the project (file panel)
	 */
	public void setHomeDirectory(File file) {
		// if equal return
		if (file.equals(path))
			return;
		// set new home directory
		path= file;

		// Stores the new directory as a URL, the same form the constructor and updateList convert
		// back.
		project.put("changed", "true");
		project.put("projectDir", FileUtil.fileToURL(path.getAbsolutePath()));

		label.setText(labelText + path);
		label.setToolTipText(path.toString());
		list.repaint();
	}

	/**
	 * Refreshes model that is displayed.
	 * @param list the list to be refreshed
	 * @param model the model to be used
	 */
	private static void setModel(JList list, DefaultListModel model) {
		// Removes and re-adds the last element around setModel, which makes the model fire change
		// events so the JList refreshes its size and view. E.g. with 5 files, index 4 is taken
		// out, the model is set, then index 4 is put back.
		int oldSize= model.getSize();
		if (oldSize > 0) {
			Object last= model.lastElement();
			model.removeElementAt(oldSize-1);
			list.setModel(model);
			model.add(oldSize-1, last);
		} else
			list.setModel(model);
	}

	/**
	 * Sets the sorted flag of the panel.
	 * Remember to call <code>updateList()</code> to see a change.
	 * @param sorted the new sort status of the panel
	 * @see #updateList
	 */
	public void setSorted(boolean sorted) {
		this.sorted= sorted;
	}

	/**
	 * Starts a specified action with the selected file.
	 * @param selFile the file to be compiled
	 */
	protected void startAction(File selFile) {
		// With no action, or a disabled one, a beep is the only feedback.
		if (action == null || !action.isEnabled())
			Toolkit.getDefaultToolkit().beep();
		else {
			oldCursor= frame.getCursor();
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			list.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			frame.getToolkit().sync();
			// Deferred so the wait cursor is painted before the action starts.
			SwingUtilities.invokeLater(this);
		}
	}

	/**
	 * Updates the list of files to display.
	 * In general this method has to be called whenever one of these things change:<BR>
	 * - List of project files<BR>
	 * - The extension of source files<BR>
	 * - Alphabetical setting<BR>
	 */
	public void updateList() {
		// number of files to display
		int numberOfFiles= Integer.parseInt(project.getProperty("numberOfFiles"));

		// reset number of documents to compile
		numDocs= 0;

		// if directory changed
		String projectDir= project.getProperty("projectDir");
		// The directory is read again in case the project properties changed since construction.
		if (projectDir.startsWith("file:/"))
			projectDir= FileUtil.urlToFile(projectDir);
		File compDir= new File(projectDir);
		if (!path.equals(compDir)) {
			path= compDir;
			label.setText(labelText + path);
			label.setToolTipText(path.toString());
		}

		// reload source extension
		String comp= project.getProperty("sourceExtension", "");
		sourceExt= StringUtil.splitToWords(comp);

		// to optimize insertion
		setModel(list, tmpModel);

		// The model is detached first, so clearing and refilling it does not repaint the list once
		// per element.
		model.removeAllElements();

		File filename;
		String filenameURL;
		// Entries must be numbered "file0" to "file(n-1)"; a gap stops loading at that point and
		// reports the count as wrong.
		for(int i= 0; i < numberOfFiles; i++) {
			// get file
			filenameURL= project.getProperty("file" + i);
			if (filenameURL == null) {
				// number of files wrong
				System.err.println("ProjectFilePanel: Project file number wrong.");
				break;
			}
			String filenameURI= FileUtil.urlToFile(filenameURL);
			filename= new File(filenameURI);

			// add it
			if (accept(new File(filename.getParent()), filename.getName())) {
				// if selected position is sorted
				int selected= numDocs;
				// Insertion sort within the source block at indexes 0 to numDocs-1, by absolute
				// path ignoring case.
				if (sorted) {
					while (selected > 0 && filename.getAbsolutePath().compareToIgnoreCase(((File)model.elementAt(selected-1)).getAbsolutePath()) < 0)
						selected--;
				}
				model.insertElementAt(filename, selected);
				numDocs++;
			} else {
				// if selected position is sorted
				int selected= model.size();
				// Non-source files are sorted only inside their own block, starting at index
				// numDocs, so they never move ahead of source files.
				if (sorted) {
					while (selected > numDocs && filename.getAbsolutePath().compareToIgnoreCase(((File)model.elementAt(selected-1)).getAbsolutePath()) < 0)
						selected--;
				}
				model.insertElementAt(filename, selected);
			}
		}

		// set new list and refresh view
		setModel(list, model);
		list.repaint();
		// Revalidates so the scroll bars fit the new list length.
		scroller.validate();
	}

	/* **************************************************************************** *
	 * *********************** Implement ListSelectionListener ******************** *
	 * **************************************************************************** */

	/**
	 * Invoked when list selection state changed.
	 */
	public void valueChanged(ListSelectionEvent event) {
		// if still the same state
		if (somethingSelected != list.isSelectionEmpty())
			return;

		// set new remove action state
		somethingSelected= !list.isSelectionEmpty();
		// Acts only when the selection turns from empty to non-empty or back, not on every change
		// within a selection.
		removeAction.setEnabled(somethingSelected);

		// notify other GUI components about
		if (externalActions == null)
			return;

		// find compile action and set active status
		for (int i= 0; i < externalActions.length; i++) {
			// Compile actions among the external actions follow the same empty/non-empty state as
			// remove.
			if (externalActions[i] instanceof CompileAction)
				((CompileAction)externalActions[i]).setActive(somethingSelected);
		}
	}

	/* ***************************************************************************** *
	 * ************************************************************************ Inner *
	 * ***************************************************************************** */

	/** The cell renderer for displaying files in the list. */
	static class FileCellRenderer extends JLabel implements ListCellRenderer {

		/** The parent file panel. */
		private final ProjectFilePanel owner;
		/** The focused state of this renderer. */
		private boolean focused;

		/** The icon for directories. */
		private Icon dirIcon;
		/** The icon for documents. */
		private Icon docIcon;

		/** The accepting filter. */
		private FilenameFilter filter;

		/**
		 * Creates a new cell renderer.
		 */
		public FileCellRenderer(ProjectFilePanel owner, Icon docIcon, FilenameFilter filter) {
			super();

			this.owner= owner;
			this.focused= false;
			this.docIcon= docIcon;

			this.filter= filter;
			setOpaque(true);
		}
		/**
		 * Return a component that has been configured to display the specified value.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// get "file" value
			File file= (File) value;
			// Handles a null value by showing an empty cell.
			if (value == null) {
				setText("");
				setIcon(null);
			} else {
				String filePath= file.getPath();
				// always display with the relative path
				String homePath= owner.path.getPath() + File.separator;
				// Paths under the project home are shown relative to it; other paths keep their
				// full form.
				if (filePath.startsWith(homePath))
					filePath= filePath.substring(homePath.length());

				// set name of file
				setText(filePath);

				// set icon
				if (filter.accept(new File(file.getParent()), file.getName()))
					setIcon(docIcon);
				else
					setIcon(null);
			}

			// try to adapte to system settings
			setBackground(isSelected ? SystemColor.textHighlight : SystemColor.window);
			// Selected and unselected colors come from the system palette so the list fits the
			// desktop theme.
			setForeground(isSelected ? SystemColor.textHighlightText : SystemColor.windowText);
			return this;
		}
		/**
		 * Return the preferred size with some additional pixels of width.
		 */
		public Dimension getPreferredSize() {
			Dimension d= super.getPreferredSize();
			// Adds 15 pixels of width as extra room beside the text and icon.
			d.width+= 15;
			return d;
		}
	}

	/** Action to remove files from the list of files. */
	static class RemoveAction extends AbstractAction {

		/** The owner of this action. */
		private final ProjectFilePanel owner;

		/**
		 * Creates a new RemoveAction to remove files from the list.
		 *
		 * @param owner the owner of this action
		 */
		RemoveAction(ProjectFilePanel owner) {
			super(ProjectFilePanel.REMOVE_ACTION);
			this.owner= owner;
			// Starts disabled; valueChanged enables it once something is selected.
			setEnabled(false);
		}

		/**
		 * Called when the action needs to be performed.
		 */
		public void actionPerformed(ActionEvent event) {
			// get selected items
			int[] selected= owner.list.getSelectedIndices();
			String[] removed= new String[selected.length];
			// single file or more
			boolean many= (selected.length > 1);

			// if more than one file
			if (many)
				setModel(owner.list, owner.tmpModel);

			// Walks from the highest index down so earlier removals do not shift the indexes still
			// to be removed.
			for (int i= selected.length -1; i >= 0; i--) {
				// save removed file
				removed[i]= ((File) owner.model.getElementAt(selected[i])).getAbsolutePath();
				// remove file
				owner.model.removeElementAt(selected[i]);

				// if this was a doc
				if (selected[i] < owner.numDocs)
					owner.numDocs--;
			}

			// if more than one file
			if (many)
				setModel(owner.list, owner.model);

			// remove file from project if anything was deleted
			if (removed.length > 0) {
				// get project files
				int size= Integer.parseInt(owner.project.getProperty("numberOfFiles"));
				// Rebuilds the numbered file list: stored URLs are turned into paths so they
				// compare with getAbsolutePath.
				Vector filenames= new Vector(size);
				String filename= null;
				for (int i= 0; i < size; i++) {
					filename= owner.project.getProperty("file" + i);
					if (filename == null) {
						// property missing
						System.err.println("ProjectFilePanel: Project file number wrong.");
						break;
					}
					filename= FileUtil.urlToFile(filename);
					// store filename
					filenames.addElement(filename);
				}

				// remove from filelist
				for (int i= 0; i < removed.length; i++) {
					// Matching is on exact path strings, so a stored path that differs only in
					// form from the absolute path is not found and is reported.
					int found= filenames.indexOf(removed[i]);
					if (found >= 0)
						filenames.removeElementAt(found);
					else
						System.err.println("ProjectFilePanel: Wrong element in list.");
				}

				// write fileproperty new
				owner.project.put("changed", "true");
				// Renumbers the remaining entries from 0 with no gaps.
				for (int i= 0; i < filenames.size(); i++) {
					owner.project.put("file" + i, FileUtil.fileToURL(filenames.elementAt(i).toString()));
				}

				// set new size and delete remaining entries
				owner.project.put("numberOfFiles", String.valueOf(filenames.size()));
				// Deletes leftover higher-numbered keys, e.g. going from 5 to 3 files removes
				// "file3" and "file4".
				for (int i= filenames.size(); owner.project.containsKey("file" + i); i++)
					owner.project.remove("file" + i);
			}
		}
	}
}
