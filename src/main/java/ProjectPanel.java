import Dialogs.AboutDlg;
import Dialogs.ParamDlg;

import Messages.AddFileMessage;
import Messages.ClearErrorMessage;
import Messages.ClearProgressMessage;
import Messages.DeleteFileMessage;
import Messages.ErrorMessage;
import Messages.LockMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;
import Messages.UnlockMessage;

import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.FrameUtil;
import Utils.StringUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * The project window: the content of the main frame of the IDE.
 * It holds the properties of the open project, shared with every panel, action and tool,
 * shows the project list, the file manager, the message list and the status bar, builds the
 * menubar and toolbar from the desktop resources and dispatches the messages of the tools and of
 * the frame manager.
 * A project is stored as a properties file (extension <code>projectExtension</code>).
 */
public class ProjectPanel extends JPanel implements FrameContentManager {

	/** Key of the menubar in the desktop resources. */
	public static final String MENUBAR= "pMenubar";
	/** Key of the toolbar in the desktop resources. */
	public static final String TOOLBAR= "pToolbar";
	/** Key of the menu listing the open windows. */
	public static final String WINDOW_MENU= "pWindow";
	/** Key of the frame title. */
	public static final String FRAME_TITLE= "pTitle";
	/** Key of the title of the tab showing the project list. */
	public static final String FILES_TAB= "pFilesTab";
	/** Prefix of the desktop keys giving the settings of a new project. */
	public static final String NEW_PROJECT_PREFIX= "newProject.";
	/** Key of the header line of a project file. */
	public static final String PROJECT_HEADER= "pFileHeader";
	/** Keys of the file dialog titles. */
	public static final String NEWDLG_TITLE= "pNewDlgTitle";
	public static final String OPENDLG_TITLE= "pOpenDlgTitle";
	public static final String SAVEDLG_TITLE= "pSaveDlgTitle";
	/** Keys of the texts shown in the message list and the status bar. */
	public static final String NOPROJECT_TEXT= "pNotProjectText";
	public static final String IOERROR_TEXT= "pIOErrorText";
	public static final String OPENED_TEXT= "pOpenedText";
	public static final String SAVED_TEXT= "pSavedText";
	/** Key of the class name of the macroprocessor. */
	public static final String MACROPROCESSOR_CLASS= "macroprocessorClass";
	/** Key of the class name of the class browser. */
	public static final String CLASSBROWSER_CLASS= "classBrowserClass";
	/** Key of the title of the class browser's tab. */
	public static final String BROWSER_TAB= "pBrowserTab";
	/** Keys of the class names of the build tools. */
	public static final String COMPILER_CLASS= "compilerClass";
	public static final String LINKER_CLASS= "linkerClass";
	public static final String EXECUTE_CLASS= "executeClass";
	/** Prefix of the keys of the About box. */
	public static final String ABOUTDLG_PREFIX= "aboutDlg.";

	/** Names of the own actions not named in Const. */
	public static final String ADD_ACTION= "add-files";
	public static final String OPENFILE_ACTION= "open-file";
	public static final String GOTO_ACTION= "goto-location";
	public static final String ABOUT_ACTION= "about";
	public static final String HELPINDEX_ACTION= "help-index";
	public static final String HELPONHELP_ACTION= "help-on-help";
	public static final String HELPSETTINGS_ACTION= "help-settings";
	public static final String COMPILERSETTINGS_ACTION= "compiler-settings";
	public static final String EXECUTESETTINGS_ACTION= "execute-settings";
	public static final String PARAMS_ACTION= "program-parameters";

	/** The frame manager of the application. */
	private static FrameManager frameManager;
	/** The desktop resources of the application. */
	private static BundleProperties desktop;
	/** The macroprocessor of the project, may be <code>null</code>. */
	private static AbstractMacroprocessor preprocessor;

	/** The frame of this panel. */
	JFrame frame;
	/** The desktop resources. */
	private BundleProperties resources;
	/** The properties of the open project; the same object for every project opened. */
	final Properties project= new Properties();
	/** The actions given by the application, e.g. exit. */
	private Action[] externalActions;

	/** The list of project files. */
	ProjectFilePanel projectFilePanel;
	/** The file manager. */
	FileManagerPanel fileManagerPanel;
	/** The list of messages from the tools. */
	ErrorMsgPanel errorMsgPanel;
	/** The status bar. */
	Statusbar statusbar;
	/** The views on the project: the project list, and the class browser later. */
	JTabbedPane views;
	/** The external tools named in the desktop resources. */
	ToolLoader toolLoader;
	/** The class browser, <code>null</code> if none is named. */
	AbstractClassBrowser browser;
	/** Whether an update of the class browser is queued on the event thread. */
	private boolean browserUpdateQueued;
	/** The end message of the last tool of the project, which the class browser's scans leave standing. */
	private TerminateMessage toolEnd;
	/** The build tools of the project, each may be <code>null</code>. */
	AbstractCompiler compiler;
	AbstractLinker linker;
	AbstractExecute execute;

	/** The command table: action name to action. */
	Hashtable commands= new Hashtable();
	/** The actions following the selection of the project list, e.g. the compile action. */
	private Action[] fileActions= new Action[0];
	/** The actions disabled while a tool holds the lock. */
	private Vector lockableActions= new Vector();
	/** The enabled states of the lockable actions saved when locked, <code>null</code> if unlocked. */
	private Hashtable lockedStates;

	/** The menu listing the open windows. */
	private JMenu windowMenu;

	/** The own actions. */
	Action newAction= new ProjectAction(Const.NEW_ACTION);
	Action openAction= new ProjectAction(Const.OPEN_ACTION);
	Action saveAction= new ProjectAction(Const.SAVE_ACTION);
	Action saveAsAction= new ProjectAction(Const.SAVEAS_ACTION);
	Action revertAction= new ProjectAction(Const.REVERT_ACTION);
	Action closeAction= new ProjectAction(Const.CLOSE_ACTION);
	Action addAction= new ProjectAction(ADD_ACTION);
	Action openFileAction= new ProjectAction(OPENFILE_ACTION);
	Action gotoAction= new ProjectAction(GOTO_ACTION);
	Action aboutAction= new ProjectAction(ABOUT_ACTION);
	Action helpIndexAction= new ProjectAction(HELPINDEX_ACTION);
	Action helpOnHelpAction= new ProjectAction(HELPONHELP_ACTION);
	Action helpSettingsAction= new ProjectAction(HELPSETTINGS_ACTION);
	Action compilerSettingsAction= new ProjectAction(COMPILERSETTINGS_ACTION);
	Action executeSettingsAction= new ProjectAction(EXECUTESETTINGS_ACTION);
	Action paramsAction= new ProjectAction(PARAMS_ACTION);

	/**
	 * Creates the project window with an empty project in the working directory.
	 *
	 * @param frame the frame holding this panel
	 * @param resources the desktop resources
	 * @param fm the frame manager of the application
	 * @param externalActions actions of the application, e.g. exit
	 */
	public ProjectPanel(JFrame frame, BundleProperties resources, FrameManager fm, Action[] externalActions) {
		// Each panel made overwrites the static frame manager and desktop below, so the statics
		// always refer to the last project window built.
		super(new BorderLayout());

		this.frame= frame;
		this.resources= resources;
		this.externalActions= externalActions;
		frameManager= fm;
		desktop= resources;

		// the panels read the project directory and the file list when they are built
		setDefaults(new File(System.getProperty("user.dir")));

		// The tools must exist before the project list is built, because createTools sets
		// fileActions, which the project list receives next.
		Action[] toolActions= createTools();

		projectFilePanel= new ProjectFilePanel(frame, resources, project, openFileAction, fileActions, false);
		fileManagerPanel= new FileManagerPanel(resources, project, addAction, false);
		errorMsgPanel= new ErrorMsgPanel(frame, resources, project, gotoAction);
		statusbar= new Statusbar();

		// add is possible only with a selection in the file manager
		addAction.setEnabled(false);
		// Selection changes are ignored while a tool holds the lock, so the lock keeps add
		// disabled even if the selection changes meanwhile.
		fileManagerPanel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				if (lockedStates == null)
					addAction.setEnabled(fileManagerPanel.getSelectedValues().length > 0);
			}
		});

		views= new JTabbedPane();
		views.addTab(resources.getProperty(FILES_TAB, FILES_TAB), projectFilePanel);
		// This needs both the tab pane and the project list, whose list model the class browser
		// listens to.
		createViews();

		JSplitPane lists= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, views, fileManagerPanel);
		// Extra width is shared evenly between the views and the file manager, and 70% of extra
		// height goes to the lists.
		lists.setResizeWeight(0.5);
		JSplitPane split= new JSplitPane(JSplitPane.VERTICAL_SPLIT, lists, errorMsgPanel);
		split.setResizeWeight(0.7);

		// the command table: own, external, panel and tool actions
		Action[] own= {
			newAction, openAction, saveAction, saveAsAction, revertAction, closeAction,
			addAction, openFileAction, gotoAction, aboutAction, helpIndexAction, helpOnHelpAction,
			helpSettingsAction
		};
		// Later entries replace earlier ones with the same name, so a tool action named like an
		// own action takes its place in the menus.
		putCommands(own);
		if (externalActions != null)
			putCommands(externalActions);
		putCommands(projectFilePanel.getActions());
		putCommands(fileManagerPanel.getActions());
		putCommands(toolActions);

		// Save, save-as and the settings are left out, so they stay usable while a tool runs.
		Action[] lockable= {
			newAction, openAction, revertAction, closeAction, addAction,
			(Action) commands.get(ProjectFilePanel.REMOVE_ACTION)
		};
		for (int i= 0; i < lockable.length; i++)
			lockableActions.addElement(lockable[i]);
		for (int i= 0; i < toolActions.length; i++)
			lockableActions.addElement(toolActions[i]);

		JMenuLoader menuLoader= new JMenuLoader(resources);
		menuLoader.setCommands(commands);
		JMenuBar menubar= menuLoader.createMenuBar(MENUBAR);
		if (menubar != null) {
			frame.setJMenuBar(menubar);
			// The window menu exists only if the menubar is built and lists the key WINDOW_MENU.
			windowMenu= findMenu(menubar, WINDOW_MENU);
		}

		SmartToolBarLoader toolBarLoader= new SmartToolBarLoader(resources);
		toolBarLoader.setCommands(commands);
		JToolBar toolbar= toolBarLoader.createToolBar(TOOLBAR);
		if (toolbar != null)
			add("North", toolbar);
		add("Center", split);
		add("South", statusbar);

		// closing the main window goes through exit: the frame manager closes all frames on
		// windowClosing, and once this frame is closed the application exits
		frame.addWindowListener(new WindowAdapter() {
			// This fires only after the frame is disposed; the exit action is looked up at that
			// moment, and without one the application keeps running.
			public void windowClosed(WindowEvent event) {
				Action exit= (Action) commands.get(Const.EXIT_ACTION);
				if (exit != null)
					exit.actionPerformed(new ActionEvent(ProjectPanel.this, ActionEvent.ACTION_PERFORMED, Const.EXIT_ACTION));
			}
		});

		// The title needs the frame manager set above and the project defaults.
		updateTitle();
	}

	/**
	 * Creates the tools working on the project and returns their actions for the command table.
	 * Here the external tools are loaded and the help window, the macroprocessor, compiler, linker
	 * and execute are made with their actions, the action that follows the selection of the project
	 * list (compile) going into <code>fileActions</code>.
	 * The panel observes every tool.
	 *
	 * @return the actions of the tools
	 */
	protected Action[] createTools() {
		toolLoader= new ToolLoader(resources, project);
		toolLoader.setParentFrame(frame);
		toolLoader.addObserver(this);

		// the help window: the keyword action of an editor frame finds it by getHelpWindow only once made
		AbstractHelpWindow.getInstance(resources.getProperty(Const.HELP_CLASS), resources);

		preprocessor= AbstractMacroprocessor.getInstance(resources.getProperty(MACROPROCESSOR_CLASS), resources, project);
		if (preprocessor != null)
			preprocessor.addObserver(this);

		compiler= AbstractCompiler.getInstance(resources.getProperty(COMPILER_CLASS), resources, project);
		linker= AbstractLinker.getInstance(resources.getProperty(LINKER_CLASS), resources, project);
		execute= AbstractExecute.getInstance(resources.getProperty(EXECUTE_CLASS), resources, project);
		if (compiler != null)
			compiler.addObserver(this);
		if (linker != null)
			linker.addObserver(this);
		if (execute != null)
			execute.addObserver(this);
		compilerSettingsAction.setEnabled(compiler != null && compiler.hasSettings());
		executeSettingsAction.setEnabled(execute != null && execute.hasSettings());
		paramsAction.setEnabled(execute != null);

		// the compile action of the project window compiles the files selected in the project list
		Action[] buildActions= createBuildActions(frame);
		((CompileAction) buildActions[0]).setActive(false);
		fileActions= new Action[] { buildActions[0] };

		Action[] settings= { compilerSettingsAction, executeSettingsAction, paramsAction };
		// The order is tool loader actions, then the build actions, then the settings actions.
		return TextAction.augmentList(toolLoader.getActions(), TextAction.augmentList(buildActions, settings));
	}

	/**
	 * Creates the compile, make, build, run and selected-run actions of a frame; they work with
	 * the build tools of the project and place their dialogs on the frame.
	 *
	 * @param f the frame of the actions
	 * @return the actions
	 */
	protected Action[] createBuildActions(Frame f) {
		return new Action[] {
			new CompileAction(f, compiler), new MakeAction(f, compiler, linker),
			new BuildAction(f, compiler, linker), new RunAction(f, compiler, linker, execute),
			new SelRunAction(f, compiler, linker, execute)
		};
	}

	/**
	 * Creates the actions the project window gives to an editor frame: the build actions, the
	 * program parameters, inserting a file or an assertion, help on the keyword at the caret,
	 * closing the frame and a new editor frame. The build actions are locked with those of the
	 * project window.
	 *
	 * @param f the frame of the editor
	 * @return the actions
	 */
	protected Action[] createEditorActions(Frame f) {
		Action[] buildActions= createBuildActions(f);
		for (int i= 0; i < buildActions.length; i++) {
			lockableActions.addElement(buildActions[i]);
			// a frame opened while a tool holds the lock starts locked too
			if (lockedStates != null) {
				// The same saved state as in setLocked, so unlocking restores this frame's actions
				// with the others.
				lockedStates.put(buildActions[i], Boolean.valueOf(buildActions[i] instanceof CompileAction
						? ((CompileAction) buildActions[i]).enabled : buildActions[i].isEnabled()));
				buildActions[i].setEnabled(false);
			}
		}
		Action[] others= {
			paramsAction, new InsFileAction(f, resources, project), new AssertAction(f, resources, project),
			new KeywordAction(f), new CloseAction(frameManager, f), new ProjectAction(Const.NEWWINDOW_ACTION)
		};
		return TextAction.augmentList(buildActions, others);
	}

	/**
	 * Adds further views on the project beside the project list: the view panel of the
	 * class browser (<code>classBrowserClass</code>) as another tab of <code>views</code>.
	 * The panel observes the browser, which is updated whenever the project list changes.
	 */
	protected void createViews() {
		browser= AbstractClassBrowser.getInstance(resources.getProperty(CLASSBROWSER_CLASS), resources, project);
		if (browser == null)
			return;
		browser.addObserver(this);
		views.addTab(resources.getProperty(BROWSER_TAB, BROWSER_TAB), browser.getViewPanel());
		// every change of the project list reaches the browser once the project keys are written
		projectFilePanel.list.getModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent event) {
				queueBrowserUpdate();
			}
			public void intervalRemoved(ListDataEvent event) {
				queueBrowserUpdate();
			}
			public void contentsChanged(ListDataEvent event) {
				queueBrowserUpdate();
			}
		});
		updateBrowser();
	}

	/**
	 * Updates the class browser later on the event thread, once for any number of calls.
	 */
	private void queueBrowserUpdate() {
		// Many list events in one burst cost a single scan.
		if (browserUpdateQueued)
			return;
		browserUpdateQueued= true;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The flag is cleared before the update, so a change made during it queues another
				// update.
				browserUpdateQueued= false;
				updateBrowser();
			}
		});
	}

	/**
	 * Hands the source files of the project (the first half of <code>sourceExtension</code>, the files
	 * the compiler reads) to the class browser, which scans the new and changed ones.
	 */
	void updateBrowser() {
		if (browser == null)
			return;
		String[] ext= StringUtil.splitToWords(project.getProperty(Const.SOURCE_EXT, ""));
		// NUM_FILES must hold a decimal number; anything else makes parseInt throw
		// NumberFormatException.
		int n= Integer.parseInt(project.getProperty(Const.NUM_FILES, "0"));
		Vector sources= new Vector();
		for (int i= 0; i < n; i++) {
			String url= project.getProperty(Const.FILE_PREFIX + i);
			// Only the first half of the extension words counts: with four words, only the first
			// two are checked. A missing file key is skipped.
			for (int j= 0; url != null && j < ext.length / 2; j++) {
				if (url.endsWith(ext[j])) {
					sources.addElement(new File(FileUtil.urlToFile(url)));
					break;
				}
			}
		}
		File[] files= new File[sources.size()];
		sources.copyInto(files);
		browser.update(frame, files);
	}

	/**
	 * Opens a file in an editor frame and moves to the given line.
	 * It is called by the open action of the project list (line 0) and the go-to action of the
	 * message list. An editor frame already showing the file is brought to the front.
	 *
	 * @param file the file to open
	 * @param line the line to show, counted from 0
	 */
	public void openFile(File file, int line) {
		CodepadPanel pad= null;
		// The search stops at the first frame already editing the same absolute path.
		for (Enumeration e= frameManager.getFrames(); pad == null && e.hasMoreElements(); ) {
			// Frames holding no editor panel are skipped.
			CodepadPanel p= (CodepadPanel) FrameUtil.contains((Frame) e.nextElement(), CodepadPanel.class);
			if (p != null && p.getCurrentFile() != null
					&& p.getCurrentFile().getAbsolutePath().equals(file.getAbsolutePath()))
				pad= p;
		}
		if (pad == null)
			pad= openEditor(file);
		pad.getFrame().toFront();

		JTextComponent text= pad.getEditor();
		Element root= text.getDocument().getDefaultRootElement();
		// A line outside the document leaves the caret where it was; the frame still comes to the
		// front.
		if (line >= 0 && line < root.getElementCount())
			text.setCaretPosition(root.getElement(line).getStartOffset());
		text.requestFocus();
	}

	/**
	 * Opens a new editor frame, registered with the frame manager.
	 *
	 * @param file the file to edit, or <code>null</code> for an unnamed buffer
	 * @return the editor panel
	 */
	CodepadPanel openEditor(File file) {
		JFrame f= new JFrame();
		// files whose names end in a word of menuExtension open in the menu editor
		boolean menuFile= false;
		String[] menuExt= StringUtil.splitToWords(resources.getProperty(MenuEditorPanel.MENU_EXT, ""));
		for (int i= 0; file != null && i < menuExt.length; i++)
			menuFile|= file.getName().endsWith(menuExt[i]);
		// Either branch creates the editor actions exactly once for the new frame.
		CodepadPanel pad= menuFile ? new MenuEditorPanel(f, resources, project, createEditorActions(f), file)
			: new CodepadPanel(f, resources, project, createEditorActions(f), file);
		// The close button alone neither hides nor disposes the frame; closing has to be done
		// explicitly, e.g. by the close action with the frame manager.
		f.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// the editor panel must be a direct child of the content pane (KeywordAction)
		f.getContentPane().add("Center", pad);
		f.setIconImage(frame.getIconImage());
		f.setSize(frame.getSize());
		FrameUtil.shuffleLocation(f);
		// Registered before it is shown, with the panel as its content manager.
		frameManager.register(f, pad);
		f.setVisible(true);
		return pad;
	}

	/**
	 * Lets the user edit the program parameters of the project.
	 */
	void editParameters() {
		String old= project.getProperty(Const.CMD_LINE_PARAM);
		ParamDlg dlg= new ParamDlg(frame, resources, old);
		dlg.show();
		// A missing parameter counts as the empty string, so confirming an empty result on a
		// project without parameters marks no change.
		if (!dlg.isCanceled() && !dlg.getResult().equals(old == null ? "" : old)) {
			project.put(Const.CMD_LINE_PARAM, dlg.getResult());
			project.put(Const.PROJECT_CHANGED, "true");
		}
	}

	/**
	 * Puts the actions into the command table under their names.
	 */
	private void putCommands(Action[] actions) {
		for (int i= 0; i < actions.length; i++) {
			// Null entries are skipped.
			if (actions[i] != null)
				commands.put(actions[i].getValue(Action.NAME), actions[i]);
		}
	}

	/**
	 * Returns the menu of the menubar built for the given menu key, or <code>null</code>.
	 */
	private JMenu findMenu(JMenuBar menubar, String key) {
		// Menus are matched by the position of their key in the MENUBAR words, so this assumes one
		// menu per word, in that order.
		String[] keys= StringUtil.splitToWords(resources.getProperty(MENUBAR, ""));
		for (int i= 0; i < keys.length && i < menubar.getMenuCount(); i++) {
			if (keys[i].equals(key))
				return menubar.getMenu(i);
		}
		return null;
	}

	/* ***************************************************************************** *
	 * ********************************************************************* Statics *
	 * ***************************************************************************** */

	/**
	 * Returns the frame manager of the application.
	 */
	public static FrameManager getFrameManager() {
		return frameManager;
	}

	/**
	 * Returns the macroprocessor of the project, or <code>null</code> if there is none.
	 */
	public static AbstractMacroprocessor getPreprocessor() {
		return preprocessor;
	}

	/**
	 * Stores the desktop resources into their local file (<code>self.fileName</code>).
	 */
	public static void saveDesktopProperties() {
		if (desktop != null)
			desktop.store();
	}

	/**
	 * Returns the desktop resources.
	 */
	public BundleProperties getResources() {
		return resources;
	}

	/* ***************************************************************************** *
	 * ********************************************************************* Project *
	 * ***************************************************************************** */

	/**
	 * Fills the keys missing in the project: the settings of a new project from the desktop keys
	 * <code>newProject.*</code>, the project directory and an empty file list.
	 *
	 * @param dir the project directory if none is set
	 */
	private void setDefaults(File dir) {
		for (Enumeration e= resources.propertyNames(); e.hasMoreElements(); ) {
			String key= (String) e.nextElement();
			// A key newProject.foo fills foo only when the project lacks foo, so values read from
			// a project file are kept.
			if (key.startsWith(NEW_PROJECT_PREFIX) && !project.containsKey(key.substring(NEW_PROJECT_PREFIX.length())))
				project.put(key.substring(NEW_PROJECT_PREFIX.length()), resources.getProperty(key));
		}
		if (!project.containsKey(Const.PROJECT_DIR))
			project.put(Const.PROJECT_DIR, FileUtil.fileToURL(dir.getAbsolutePath()));
		if (!project.containsKey(Const.NUM_FILES))
			project.put(Const.NUM_FILES, "0");
	}

	/**
	 * Returns the project directory.
	 */
	File getProjectDirectory() {
		// Never null: every way of replacing the project calls setDefaults, which sets the
		// directory.
		String dir= project.getProperty(Const.PROJECT_DIR);
		if (dir.startsWith("file:/"))
			dir= FileUtil.urlToFile(dir);
		return new File(dir);
	}

	/**
	 * Returns the project file, or <code>null</code> if the project was never saved.
	 */
	File getProjectFile() {
		String path= project.getProperty(Const.PROJECTFILE_PATH);
		return (path == null) ? null : new File(FileUtil.urlToFile(path));
	}

	/**
	 * Returns the name of the project shown in the title.
	 */
	String getProjectName() {
		File file= getProjectFile();
		// An unsaved project is named by the untitled name plus the project extension.
		return (file == null) ? Const.UNTITLED_NAME + project.getProperty(Const.PROJECT_EXT, "") : file.getName();
	}

	/**
	 * Tells whether the project was changed since it was loaded or saved.
	 */
	boolean isChanged() {
		// A missing flag gives false; only "true", in any case, counts as changed.
		return Boolean.valueOf(project.getProperty(Const.PROJECT_CHANGED)).booleanValue();
	}

	/**
	 * Makes a new project whose file is the given one, in the directory of that file, and saves
	 * it.
	 *
	 * @param file the project file
	 * @return whether the project could be saved
	 */
	public boolean newProject(File file) {
		// Made absolute so the parent directory is never null for a bare file name.
		File abs= file.getAbsoluteFile();
		project.clear();
		setDefaults(abs.getParentFile());
		projectReplaced();
		// If saving fails, the new untitled project stays, as its file path was cleared above.
		return saveProject(abs);
	}

	/**
	 * Opens the project stored in the file. A file without the magic key of a new project is no
	 * project and is refused.
	 *
	 * @param file the project file
	 * @return whether the project was opened
	 */
	public boolean openProject(File file) {
		File abs= file.getAbsoluteFile();
		// Read into a separate table, so a failed read or a refused file leaves the open project
		// untouched.
		Properties loaded= new Properties();
		FileInputStream in= null;
		try {
			in= new FileInputStream(abs);
			loaded.load(in);
		} catch (IOException e) {
			showError(IOERROR_TEXT, abs + ": " + e.getMessage());
			return false;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {}
		}

		String magic= resources.getProperty(NEW_PROJECT_PREFIX + Const.MAGIC_KEY);
		// Without a magic value in the desktop resources, any properties file is accepted; with
		// one, a file lacking the key is refused.
		if (magic != null && !magic.equals(loaded.getProperty(Const.MAGIC_KEY))) {
			showError(NOPROJECT_TEXT, abs.toString());
			return false;
		}

		project.clear();
		project.putAll(loaded);
		// Defaults fill only the keys the file lacks; the file's directory becomes the project
		// directory only if none is stored.
		setDefaults(abs.getParentFile());
		// The path the file was really read from replaces any path stored in it.
		project.put(Const.PROJECTFILE_PATH, FileUtil.fileToURL(abs.getPath()));
		// A freshly opened project counts as unchanged even if the file stored the flag.
		project.remove(Const.PROJECT_CHANGED);
		projectReplaced();
		statusbar.setLabel(resources.getProperty(OPENED_TEXT, OPENED_TEXT) + " " + abs);
		return true;
	}

	/**
	 * Saves the project into the file, which becomes the project file.
	 *
	 * @param file the project file
	 * @return whether the project was saved
	 */
	public boolean saveProject(File file) {
		File abs= file.getAbsoluteFile();
		// Both values are kept so a failed write can restore them.
		String oldPath= project.getProperty(Const.PROJECTFILE_PATH);
		String changed= project.getProperty(Const.PROJECT_CHANGED);

		project.put(Const.PROJECTFILE_PATH, FileUtil.fileToURL(abs.getPath()));
		// Cleared before storing, so the file never holds the changed flag and always holds its
		// own path.
		project.remove(Const.PROJECT_CHANGED);
		FileOutputStream out= null;
		try {
			out= new FileOutputStream(abs);
			// Properties.store writes the header as a comment line; a missing header key writes
			// none.
			project.store(out, resources.getProperty(PROJECT_HEADER));
		} catch (IOException e) {
			// the project stays as it was
			if (oldPath == null)
				project.remove(Const.PROJECTFILE_PATH);
			else
				project.put(Const.PROJECTFILE_PATH, oldPath);
			if (changed != null)
				project.put(Const.PROJECT_CHANGED, changed);
			showError(IOERROR_TEXT, abs + ": " + e.getMessage());
			return false;
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {}
		}
		// the file manager lists a new project file at once
		fileManagerPanel.updateList();
		// The title shows the new file name after save-as or a new project.
		updateTitle();
		statusbar.setLabel(resources.getProperty(SAVED_TEXT, SAVED_TEXT) + " " + abs);
		return true;
	}

	/**
	 * Saves the project into its file, or asks for a file if it has none.
	 *
	 * @return whether the project was saved
	 */
	boolean save() {
		File file= getProjectFile();
		if (file == null) {
			// A cancelled dialog returns false, so canClose then refuses to close.
			file= selectProjectFile(SAVEDLG_TITLE, FileDialog.SAVE);
			if (file == null)
				return false;
		}
		return saveProject(file);
	}

	/**
	 * Closes the project: an empty untitled project in the working directory takes its place.
	 */
	public void closeProject() {
		project.clear();
		setDefaults(new File(System.getProperty("user.dir")));
		projectReplaced();
	}

	/**
	 * Tells the panels that the project was replaced.
	 */
	private void projectReplaced() {
		projectFilePanel.updateList();
		fileManagerPanel.setDirectory(getProjectDirectory());
		errorMsgPanel.update(null, new ClearErrorMessage());
		// A tool's end message from the old project must not stay in the status bar.
		toolEnd= null;
		statusbar.removeProgress();
		// A blank keeps the height of the status bar.
		statusbar.setLabel(" ");
		updateTitle();
	}

	/**
	 * Sets the frame title: the application title and the project name.
	 */
	private void updateTitle() {
		String title= resources.getProperty(FRAME_TITLE, FRAME_TITLE) + " - " + getProjectName();
		if (frameManager != null)
			frameManager.setTitle(frame, title);
		else
			frame.setTitle(title);
	}

	/**
	 * Shows an error in the message list.
	 */
	private void showError(String key, String detail) {
		errorMsgPanel.update(null, new ErrorMessage(ErrorMessage.ERROR, resources.getProperty(key, key) + " " + detail));
	}

	/**
	 * Asks for a project file.
	 *
	 * @param titleKey key of the dialog title
	 * @param mode <code>FileDialog.LOAD</code> or <code>FileDialog.SAVE</code>
	 * @return the file, or <code>null</code> if cancelled
	 */
	private File selectProjectFile(String titleKey, int mode) {
		final String ext= project.getProperty(Const.PROJECT_EXT, "");
		FileDialog dlg= new FileDialog(frame, resources.getProperty(titleKey, titleKey), mode);
		dlg.setDirectory(getProjectDirectory().getAbsolutePath());
		if (mode == FileDialog.SAVE)
			dlg.setFile(getProjectName());
		else
			dlg.setFile("*" + ext);
		dlg.setVisible(true);

		String name= dlg.getFile();
		if (name == null)
			return null;
		// The extension is appended only to a name without a dot: "demo" becomes "demo" plus the
		// extension, while "demo.txt" is kept.
		if (mode == FileDialog.SAVE && name.indexOf('.') < 0)
			name= name + ext;
		return (dlg.getDirectory() == null) ? new File(name) : new File(dlg.getDirectory(), name);
	}

	/**
	 * Adds the files selected in the file manager to the project; directories are left out.
	 */
	void addSelectedFiles() {
		Object[] selected= fileManagerPanel.getSelectedValues();
		Vector files= new Vector();
		for (int i= 0; i < selected.length; i++) {
			if (!((File) selected[i]).isDirectory())
				files.addElement(selected[i]);
		}
		File[] add= new File[files.size()];
		files.copyInto(add);
		// Beeps when nothing but directories was selected or the project list refuses the files.
		if (add.length == 0 || !projectFilePanel.addFiles(add))
			Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Disables the lockable actions and shows the wait cursor, or restores them.
	 *
	 * @param lock <code>true</code> to lock, <code>false</code> to unlock
	 */
	void setLocked(boolean lock) {
		// Locking twice or unlocking twice does nothing, so the saved states are never overwritten
		// by the disabled ones.
		if (lock == (lockedStates != null))
			return;
		if (lock) {
			lockedStates= new Hashtable();
			for (int i= 0; i < lockableActions.size(); i++) {
				Action a= (Action) lockableActions.elementAt(i);
				// a compile action keeps its own enabled flag apart from the selection it follows
				lockedStates.put(a, Boolean.valueOf(a instanceof CompileAction ? ((CompileAction) a).enabled : a.isEnabled()));
				a.setEnabled(false);
			}
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			Hashtable states= lockedStates;
			// Cleared before restoring, so the file manager's selection listener works again; add
			// gets back the state it had when locked, not one for the current selection.
			lockedStates= null;
			for (Enumeration e= states.keys(); e.hasMoreElements(); ) {
				Action a= (Action) e.nextElement();
				a.setEnabled(((Boolean) states.get(a)).booleanValue());
			}
			frame.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Lists the frames of the frame manager in the window menu.
	 */
	private void updateWindowMenu() {
		if (windowMenu == null || frameManager == null)
			return;
		// The menu is rebuilt from the current frame list each time.
		windowMenu.removeAll();
		for (Enumeration e= frameManager.getFrames(); e.hasMoreElements(); ) {
			final Frame f= (Frame) e.nextElement();
			JMenuItem item= new JMenuItem(f.getTitle());
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Restores an iconified frame before raising it.
					f.setState(Frame.NORMAL);
					f.toFront();
				}
			});
			windowMenu.add(item);
		}
	}

	/* ***************************************************************************** *
	 * ******************************************************* FrameContentManager *
	 * ***************************************************************************** */

	/**
	 * Asks to save a changed project.
	 *
	 * @return whether the project window may be closed
	 */
	public boolean canClose() {
		if (!isChanged())
			return true;
		// The file name appears in quotes in front of the configured question.
		int answer= JOptionPane.showConfirmDialog(frame,
			"\"" + getProjectName() + "\" " + resources.getProperty(Const.SAVECONFIRM_TEXT, Const.SAVECONFIRM_TEXT),
			getProjectName(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		if (answer == JOptionPane.YES_OPTION)
			return save();
		// Cancel and closing the dialog both keep the window open.
		return answer == JOptionPane.NO_OPTION;
	}

	/**
	 * The project window is the main frame.
	 */
	public boolean isMainFrame() {
		return true;
	}

	/**
	 * Dispatches the messages of the tools and the frame list of the frame manager.
	 * Messages from other threads are handed to the event thread.
	 */
	public void update(final Observable o, final Object arg) {
		// Tools may report from their own threads; the message is posted again on the event
		// thread, keeping the order of the posts.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update(o, arg);
				}
			});
			return;
		}

		// An enumeration is the frame list sent by the frame manager.
		if (arg instanceof Enumeration) {
			updateWindowMenu();
		} else if (arg instanceof ErrorMessage) {
			errorMsgPanel.update(o, arg);
		} else if (arg instanceof ClearProgressMessage) {
			// a blank keeps the height of the status bar
			statusbar.removeProgress();
			statusbar.setLabel(" ");
		} else if (arg instanceof ProgressMessage) {
			ProgressMessage msg= (ProgressMessage) arg;
			statusbar.setLabel(msg.getDescription());
			statusbar.setProgress(msg.cur, msg.max);
		} else if (arg instanceof TerminateMessage) {
			// The browser's own end messages never replace the last tool's, so a scan leaves the
			// tool's result visible; the browser's message shows only when no tool has ended yet.
			if (o != browser)
				toolEnd= (TerminateMessage) arg;
			statusbar.setLabel((toolEnd == null ? (TerminateMessage) arg : toolEnd).getDescription());
		} else if (arg instanceof LockMessage) {
			setLocked(true);
		} else if (arg instanceof UnlockMessage) {
			setLocked(false);
			// the tool may have changed the project's files
			updateBrowser();
		} else if (arg instanceof AddFileMessage) {
			projectFilePanel.addFile(((AddFileMessage) arg).getFile());
		} else if (arg instanceof DeleteFileMessage) {
			projectFilePanel.removeFile(((DeleteFileMessage) arg).getFile());
		}
	}

	/* ***************************************************************************** *
	 * *********************************************************************** Inner *
	 * ***************************************************************************** */

	/** The own actions of the project window, told apart by their names. */
	class ProjectAction extends AbstractAction {

		/**
		 * Creates an action with the name as command.
		 */
		ProjectAction(String name) {
			super(name);
		}

		/**
		 * Performs the command of this action.
		 */
		public void actionPerformed(ActionEvent event) {
			String name= (String) getValue(Action.NAME);
			File file;

			if (name.equals(Const.NEW_ACTION)) {
				// The old project is saved or given up before the dialog; cancelling the dialog
				// then keeps it open.
				if (canClose() && (file= selectProjectFile(NEWDLG_TITLE, FileDialog.SAVE)) != null)
					newProject(file);
			} else if (name.equals(Const.OPEN_ACTION)) {
				if (canClose() && (file= selectProjectFile(OPENDLG_TITLE, FileDialog.LOAD)) != null)
					openProject(file);
			} else if (name.equals(Const.SAVE_ACTION)) {
				save();
			} else if (name.equals(Const.SAVEAS_ACTION)) {
				if ((file= selectProjectFile(SAVEDLG_TITLE, FileDialog.SAVE)) != null)
					saveProject(file);
			} else if (name.equals(Const.REVERT_ACTION)) {
				// Reverting reloads the project file and throws away unsaved changes; an unsaved
				// project only beeps.
				file= getProjectFile();
				if (file == null)
					Toolkit.getDefaultToolkit().beep();
				else if (JOptionPane.showConfirmDialog(frame,
						resources.getProperty(Const.REVERTCONFIRM_TEXT1, Const.REVERTCONFIRM_TEXT1) + " " + file.getName() + " "
						+ resources.getProperty(Const.REVERTCONFIRM_TEXT2, Const.REVERTCONFIRM_TEXT2),
						getProjectName(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					openProject(file);
			} else if (name.equals(Const.CLOSE_ACTION)) {
				if (canClose())
					closeProject();
			} else if (name.equals(ADD_ACTION)) {
				addSelectedFiles();
			} else if (name.equals(OPENFILE_ACTION)) {
				// the command is the absolute path of the file
				openFile(new File(event.getActionCommand()), 0);
			} else if (name.equals(GOTO_ACTION)) {
				// the command is "<line counted from 0> <absolute path>"
				String cmd= event.getActionCommand();
				int blank= cmd.indexOf(' ');
				openFile(new File(cmd.substring(blank + 1)), Integer.parseInt(cmd.substring(0, blank)));
			} else if (name.equals(Const.NEWWINDOW_ACTION)) {
				// a new editor frame on an unnamed buffer
				openEditor(null);
			} else if (name.equals(ABOUT_ACTION)) {
				new AboutDlg(frame, resources, ABOUTDLG_PREFIX).show();
			} else if (name.equals(COMPILERSETTINGS_ACTION)) {
				// Reached only while the action is enabled, which requires a compiler that has
				// settings.
				compiler.settings(frame);
			} else if (name.equals(EXECUTESETTINGS_ACTION)) {
				// Likewise enabled only for an execute tool that has settings.
				execute.settings(frame);
			} else if (name.equals(PARAMS_ACTION)) {
				editParameters();
			} else {
				// help index, help on help or the help settings
				AbstractHelpWindow help= AbstractHelpWindow.getInstance(resources.getProperty(Const.HELP_CLASS), resources);
				if (help == null)
					Toolkit.getDefaultToolkit().beep();
				else if (name.equals(HELPINDEX_ACTION))
					help.showIndex();
				else if (name.equals(HELPSETTINGS_ACTION))
					help.settings(frame);
				else
					help.showHelpOnHelp();
			}
		}
	}
}
