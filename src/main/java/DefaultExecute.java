/*
 * Runs one of a project's files through a launch method chosen in the settings. The options are
 * the integrated applet dialog, or an external process whose command line is built from the
 * applet-viewer, BR or Java VM settings. defaultExecute and selectedExecute both go through
 * internalExecute. It checks the stored current file against getProjectFiles, may ask the user
 * with SelectDlg, saves the choice in the project properties, then hands the file to buildCmdLine
 * and then to executeApplet or executeExternalTool. Settings are read through getSetting, which
 * looks in the project properties before the resources; SettingsDlg edits them and storeResults
 * writes them back into the project. buildCmdLine sets waitForSubProcess, which
 * executeExternalTool then reads, so the two must run in that order.
 */
import WeldeLia.WeldeLiaDlg;

import BelveRio.BaseDialog;
import BelveRio.SeparatorCanvas;

import Messages.ErrorMessage;

import BravoLio.InputRedirector;
import BravoLio.OutputRedirector;

import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.StringUtil;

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
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

/**
 * The default execute module supports Java applets, Java applications,
 * running applets with the applet viewer and custom programs.
 */
public class DefaultExecute extends AbstractExecute
{
	/**
	 * Keys looked up in the resources with the key itself as the fallback text, so a missing entry
	 * shows the raw key.
	 */
	public static final String SELECTDLG_TITLE = "exec.selectDlg.title"; //$NON-NLS-1$
	public static final String SELECTDLG_BUTTONS = "exec.selectDlg.buttons"; //$NON-NLS-1$
	public static final String SELECTDLG_TEXT = "exec.selectDlg.text"; //$NON-NLS-1$
	public static final String NOEXECDLG_TITLE = "exec.noExecDlg.title"; //$NON-NLS-1$
	public static final String NOEXECDLG_BUTTONS = "exec.noExecDlg.buttons"; //$NON-NLS-1$
	public static final String NOEXECDLG_TEXT = "exec.noExecDlg.text"; //$NON-NLS-1$
	/**
	 * Holds the current file as a URL string made by FileUtil.fileToURL and read back with
	 * FileUtil.urlToFile.
	 */
	private static final String CUR_FILE = "exec.currentFile"; //$NON-NLS-1$
	/**
	 * Ends with a dot because WeldeLiaDlg receives it as a prefix for its own keys.
	 */
	private static final String WELDELIA_DLG = "exec.weldeLiaDlg."; //$NON-NLS-1$
	/**
	 * Stored as a decimal index string; storeResults writes the settings choice position, and
	 * buildCmdLine switches on that number.
	 */
	private static final String SELECTED_VIEWER = "exec.viewer"; //$NON-NLS-1$
	/**
	 * Each of the three tools (vm, av, br) has the same six keys, all read through getSetting and
	 * all written by storeResults.
	 */
	public static final String VM_COMMAND = "exec.vm.command"; //$NON-NLS-1$
	public static final String VM_ADDPARAM = "exec.vm.addParam"; //$NON-NLS-1$
	public static final String VM_USECLASSPATH = "exec.vm.useClassPath"; //$NON-NLS-1$
	public static final String VM_CLASSPATHPREFIX = "exec.vm.classPathPrefix"; //$NON-NLS-1$
	public static final String VM_TRAILINGSPACE = "exec.vm.trailingSpace"; //$NON-NLS-1$
	public static final String VM_MULTIINSTANCE = "exec.vm.multiInstance"; //$NON-NLS-1$
	public static final String AV_COMMAND = "exec.av.command"; //$NON-NLS-1$
	public static final String AV_ADDPARAM = "exec.av.addParam"; //$NON-NLS-1$
	public static final String AV_USECLASSPATH = "exec.av.useClassPath"; //$NON-NLS-1$
	public static final String AV_CLASSPATHPREFIX = "exec.av.classPathPrefix"; //$NON-NLS-1$
	public static final String AV_TRAILINGSPACE = "exec.av.trailingSpace"; //$NON-NLS-1$
	public static final String AV_MULTIINSTANCE = "exec.av.multiInstance"; //$NON-NLS-1$
	public static final String BR_COMMAND = "exec.br.command"; //$NON-NLS-1$
	public static final String BR_ADDPARAM = "exec.br.addParam"; //$NON-NLS-1$
	public static final String BR_USECLASSPATH = "exec.br.useClassPath"; //$NON-NLS-1$
	public static final String BR_CLASSPATHPREFIX = "exec.br.classPathPrefix"; //$NON-NLS-1$
	public static final String BR_TRAILINGSPACE = "exec.br.trailingSpace"; //$NON-NLS-1$
	public static final String BR_MULTIINSTANCE = "exec.br.multiInstance"; //$NON-NLS-1$
	/**
	 * Dialog label keys read through getSetting, so a missing entry gives an empty label rather
	 * than the key.
	 */
	public static final String SETTDLG_TITLE = "exec.settingsDlg.title"; //$NON-NLS-1$
	public static final String SETTDLG_BUTTONS = "exec.settingsDlg.buttons"; //$NON-NLS-1$
	public static final String SETTDLG_VLABEL = "exec.settingsDlg.viewerLabel"; //$NON-NLS-1$
	public static final String SETTDLG_VCHOICE = "exec.settingsDlg.viewerChoice"; //$NON-NLS-1$
	public static final String SETTDLG_VMTITLE = "exec.settingsDlg.vmTitle"; //$NON-NLS-1$
	public static final String SETTDLG_AVTITLE = "exec.settingsDlg.avTitle"; //$NON-NLS-1$
	public static final String SETTDLG_BRTITLE = "exec.settingsDlg.brTitle"; //$NON-NLS-1$
	public static final String SETTDLG_PATH = "exec.settingsDlg.path"; //$NON-NLS-1$
	public static final String SETTDLG_ADDPARA = "exec.settingsDlg.addPara"; //$NON-NLS-1$
	public static final String SETTDLG_USEPATH = "exec.settingsDlg.useCPath"; //$NON-NLS-1$
	public static final String SETTDLG_PREFIX = "exec.settingsDlg.prefix"; //$NON-NLS-1$
	public static final String SETTDLG_SPACES = "exec.settingsDlg.spaces"; //$NON-NLS-1$
	public static final String SETTDLG_MULTI = "exec.settingsDlg.multi"; //$NON-NLS-1$

	/**
	 * Set by internalExecute and read by executeApplet and executeExternalTool; null until a valid
	 * project file has been chosen.
	 */
	protected File curFile;
	/**
	 * Written by buildCmdLine in the tool branches (not for the applet case) as the negation of
	 * the tool's multi-instance setting.
	 */
	protected boolean waitForSubProcess;

	/**
	 * Constructs a new instance.
	 */
	public DefaultExecute(BundleProperties resources, Properties project) {
		super(resources, project);
	}

	/**
	 * Builds the command line.
	 *
	 * @param f the file to execute
	 * @return the command and parameters
	 */
	protected String[] buildCmdLine(File f)
	{
		// Viewer numbers: 0 integrated applet, 1 applet viewer, 2 BR, 3 external file; 3 and any
		// unknown number take the Java VM branch.
		int viewer = 0;
		String viewerCommand, strViewer;
		boolean isExternalFile = false;
		String[] extensions = getExtensions();

		// Only the first half of the getExtensions array is compared with the end of the path; a
		// match marks the file as external.
		for (int i = 0; i < extensions.length / 2; i++)
		{
			if (f.getAbsolutePath().endsWith(extensions[i]))
			{
				isExternalFile = true;
				break;
			}
		}

		if (isExternalFile)
		{
			// An external file ignores the stored viewer choice and later gets getParameters
			// appended after the file argument.
			viewer = 3;
		}
		else
		{
			strViewer = this.getSetting(SELECTED_VIEWER);
			if (strViewer.equals("")) //$NON-NLS-1$
				strViewer = "0"; //$NON-NLS-1$
			// A non-numeric stored value makes parseInt throw NumberFormatException, so nothing is
			// launched and notifyTermination is not reached.
			viewer = Integer.parseInt(strViewer);
		}

		switch (viewer)
		{
			case 0: // Java Applet
				{
					// A null result tells internalExecute to use executeApplet instead of starting
					// a process.
					return null;
				}
			case 1: // Applet Viewer
				{
					// The trailing blank keeps each piece apart; empty settings only leave extra
					// blanks, which the tokenizer later drops.
					viewerCommand = this.getSetting(AV_COMMAND) + ' ';
					viewerCommand += this.getSetting(AV_ADDPARAM) + ' ';
					// new Boolean(String) is true only for "true" in any letter case, so an empty
					// or missing setting counts as false.
					if (new Boolean(this.getSetting(AV_USECLASSPATH)).booleanValue())
					{
						viewerCommand += this.getSetting(AV_CLASSPATHPREFIX);
						// Without the trailing space the prefix and the path join into one
						// argument, e.g. "-cp/p:/lib"; with it they become "-cp" and "/p:/lib".
						if (new Boolean(this.getSetting(AV_TRAILINGSPACE)).booleanValue())
							viewerCommand += ' ';
						// The class path is the project directory, then the platform path
						// separator, then the class path of the running JVM.
						viewerCommand += this.getProjectDirectory() + File.pathSeparator + System.getProperty("java.class.path"); //$NON-NLS-1$
					}
					// The applet viewer is given the file as a URL, not as a class name.
					strViewer = FileUtil.fileToURL(f.getAbsolutePath());
					// Multi-instance true means executeExternalTool starts the process and returns
					// at once instead of waiting.
					this.waitForSubProcess = !(new Boolean(this.getSetting(AV_MULTIINSTANCE))
							.booleanValue());
					break;
				}
			// Same construction as the applet viewer, but with the BR keys.
			case 2:
				{
					viewerCommand = this.getSetting(BR_COMMAND) + ' ';
					viewerCommand += this.getSetting(BR_ADDPARAM) + ' ';
					if (new Boolean(this.getSetting(BR_USECLASSPATH)).booleanValue())
					{
						viewerCommand += this.getSetting(BR_CLASSPATHPREFIX);
						if (new Boolean(this.getSetting(BR_TRAILINGSPACE))
							.booleanValue())
							viewerCommand += ' ';
						viewerCommand += this.getProjectDirectory() + File.pathSeparator + System.getProperty("java.class.path"); //$NON-NLS-1$
					}
					strViewer = FileUtil.fileToURL(f.getAbsolutePath());
					this.waitForSubProcess = !(new Boolean(this.getSetting(BR_MULTIINSTANCE))
							.booleanValue());
					break;
				}
			default: // Java VM
				{
					viewerCommand = this.getSetting(VM_COMMAND) + ' ';
					viewerCommand += this.getSetting(VM_ADDPARAM) + ' ';
					if (new Boolean(this.getSetting(VM_USECLASSPATH)).booleanValue())
					{
						viewerCommand += this.getSetting(VM_CLASSPATHPREFIX);
						if (new Boolean(this.getSetting(VM_TRAILINGSPACE))
							.booleanValue())
							viewerCommand += ' ';
						viewerCommand += this.getProjectDirectory() + File.pathSeparator + System.getProperty("java.class.path"); //$NON-NLS-1$
					}
					// The VM gets a dotted class name rather than a file. resolveName returns null
					// for files outside the project directory or not ending in ".class"; such a
					// file (a page shown with the Java-VM choice) is passed as a URL, as to the viewers.
					strViewer = resolveName(f.getAbsolutePath());
					if (strViewer == null)
						strViewer = FileUtil.fileToURL(f.getAbsolutePath());
					this.waitForSubProcess = !(new Boolean(this.getSetting(VM_MULTIINSTANCE))
							.booleanValue());
					break;
				}
		}

		// Splitting on whitespace breaks any setting value that contains blanks into separate
		// arguments.
		StringTokenizer toks = new StringTokenizer(viewerCommand, " \n\r\t", false); //$NON-NLS-1$
		// One slot more than the tokens, for the file or class argument written last.
		String[] exec = new String[toks.countTokens() + 1];

		// E.g. tokens java,-cp,x and parameters a,b: exec has 4 slots, tmp has 6 with a and b at 5
		// and 6, and the loop below fills 0 to 3.
		if (viewer == 3)
		{
			String[] params = this.getParameters();
			String[] tmp = new String[exec.length + params.length];
			int j = 0;
			int k;

			for (k = exec.length; k < tmp.length; k++)
			{
				tmp[k] = params[j++];
			}

			exec = tmp;
		}

		int i = 0;
		while (toks.hasMoreTokens())
		{
			exec[i++] = toks.nextToken();
		}

		// E.g. "java -Xmx64m -cp /p:/lib" with /p/pkg/Main.class gives java, -Xmx64m, -cp,
		// /p:/lib, pkg.Main.
		exec[i] = strViewer;
		return exec;
	}

	/**
	 * Executes the current file, asking for a selection only if none is set.
	 */
	public void defaultExecute(Frame frame) {
		// false means the stored current file is reused when it is still a project file.
		internalExecute(frame, false);
	}

	/**
	 * Executes an applet with the integrated AppletViewer.
	 * 
	 * @param frame the frame on which dialog will be displayed.
	 */
	protected void executeApplet(Frame frame) {
		WeldeLiaDlg dlg = new WeldeLiaDlg(frame, this.resources, WELDELIA_DLG, this.curFile);
		// Requires the installed security manager to be a SwitchableSecurityManager; it is enabled
		// only while the dialog is shown.
		SwitchableSecurityManager ssm = (SwitchableSecurityManager) System.getSecurityManager();
		
		ssm.setEnabled(true);
		dlg.show();
		ssm.setEnabled(false);
		// The exit value is taken from the dialog once show returns.
		notifyTermination(dlg.getExitValue(), this.curFile);
	}

	/**
	 * Executes the specified command line, redirects stdout and stderr and
	 * initializes the stdin redirection.
	 * 
	 * @param cmdLine the command and parameters to execute.
	 * @param file the file being executed.
	 */
	protected void executeExternalTool(String[] cmdLine, File file) {
		Process sub = null;
		int exitValue = 0;

		try {
			// The array form passes each element as one argument, with no shell parsing.
			sub = Runtime.getRuntime().exec(cmdLine);
			// Both output streams and the input are attached right after start, before any wait,
			// so the process's output is redirected while it runs.
			new OutputRedirector(sub, false, true);
			new OutputRedirector(sub, true, true);
			new InputRedirector(sub);
		} catch (IOException e) {
			this.postMessage(new ErrorMessage(ErrorMessage.ERROR, "Can't execute \"" + cmdLine[0] + "\": " + e)); //$NON-NLS-1$ //$NON-NLS-2$
			sub = null;
			// 100 marks a failed start and 101 an interrupted wait, to tell them apart from the
			// process's own exit codes.
			exitValue = 100;
		}
		try {
			// wait only when a single instance is configured
			if ((sub != null) && waitForSubProcess) {
				exitValue = sub.waitFor();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The process is killed when the wait is interrupted.
			sub.destroy();
			exitValue = 101;
		}
		// run ended
		if (waitForSubProcess) {
			// Without waiting, the end is reported as 0 with no file, even when the start failed
			// and exitValue is 100.
			notifyTermination(exitValue, file);
		} else {
			notifyTermination(0, null);
		}
	}

	/**
	 * Returns the project specific setting. If it is not found in the project,
	 * the global value will be returned. If there exists no such value, an empty
	 * String will be returned.
	 * 
	 * @param key the key to the setting.
	 * @return the value of the setting.
	 */
	private final String getSetting(String key) {
		// E.g. for exec.vm.command the project value wins; without it the resource value is used;
		// without both, the result is "".
		String tmp;
		tmp = project.getProperty(key);
		if (tmp != null) {
			return tmp;
		} else {
			tmp = resources.getProperty(key);
			if (tmp != null) {
				return tmp;
			} else {
				return ""; //$NON-NLS-1$
			}
		}
	}

	/**
	 * Internal routine.
	 */
	private final void internalExecute(Frame frame, boolean bSelect) {
		// internalExecute with bSelect false reuses a valid stored file; with true it always asks,
		// unless the project has only one file.
		String strTmp = project.getProperty(CUR_FILE);
		File[] files = getProjectFiles();
		int i;

		if (strTmp == null) {
			curFile = null;
		} else {
			curFile = new File(FileUtil.urlToFile(strTmp));
		}

		// Starting at files.length when there is no stored file skips the search, which would
		// otherwise call getAbsolutePath on null.
		i = (curFile == null) ? files.length : 0;
		while ((i < files.length)
			&& !files[i].getAbsolutePath().equals(curFile.getAbsolutePath())) {
			i++;
		}

		// A stored file that is no longer among the project files is dropped, so the user is asked
		// again.
		if (i >= files.length) {
			curFile = null;
		}

		// An empty project shows the message and still reports termination, so the caller is not
		// left waiting.
		if (files.length == 0) {
			JOptionPane.showMessageDialog(
				frame,
				resources.getProperty(NOEXECDLG_TEXT, NOEXECDLG_TEXT),
				resources.getProperty(NOEXECDLG_TITLE, NOEXECDLG_TITLE),
				JOptionPane.INFORMATION_MESSAGE);
			notifyTermination(0, null);
			return;
		}

		// Selection happens when there is no valid current file or when selection was requested.
		if (!((curFile != null) && !bSelect)) {
			// A single file is taken without a dialog, even from selectedExecute.
			if (files.length != 1) {
				SelectDlg dlg = new SelectDlg(this, frame, files);

				dlg.show();
				if (dlg.isCanceled()) {
					notifyTermination(0, null);
					return;
				}

				curFile = files[dlg.list.getSelectedIndex()];
			} else {
				curFile = files[0];
			}
			strTmp = FileUtil.fileToURL(curFile.getAbsolutePath());

			// The project is written and marked changed only when the choice differs from the
			// stored URL.
			if (!strTmp.equals(project.getProperty(CUR_FILE))) {
				project.put(CUR_FILE, strTmp);
				setProjectChanged();
			}
		}

		// A null command line means the integrated applet dialog; the choice is made inside
		// buildCmdLine from the viewer setting.
		String[] cmdLine = buildCmdLine(curFile);
		if (cmdLine == null)
			executeApplet(frame);
		else
			executeExternalTool(cmdLine, curFile);
	}

	/**
	 * Selection dialog.
	 */
	static class SelectDlg extends BaseDialog implements ActionListener {
		private final DefaultExecute execute;
		private Frame parent;
		protected List list;

		/**
		 * Shows the project files with paths relative to the project directory and preselects the
		 * current file.
		 */
		public SelectDlg(DefaultExecute container, Frame owner, File[] files) {
			super(owner, true);
			this.execute = container;
			this.parent = owner;

			Container cp = this.getContentPanel();
			int iInit = 0;
			String projectDirectory = container.getProjectDirectory();
			String strTmp;

			this.setTitle(container.resources.getProperty(SELECTDLG_TITLE, SELECTDLG_TITLE));
			this.createButtons(container.resources.getProperty(SELECTDLG_BUTTONS, SELECTDLG_BUTTONS));

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			cp.setLayout(gbl);

			gbc.insets = new Insets(10, 6, 0, 6);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = GridBagConstraints.RELATIVE;

			// The empty second label takes one of two equal grid cells, leaving the text label
			// half the row.
			Container comp = new Panel(new GridLayout(1, 0));
			comp.add(
				new Label(container.resources.getProperty(SELECTDLG_TEXT, SELECTDLG_TEXT)));
			comp.add(new Label());
			gbl.setConstraints(comp, gbc);
			cp.add(comp);

			gbc.insets = new Insets(10, 6, 10, 6);
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridheight = GridBagConstraints.REMAINDER;

			// Row count is the file count kept between 5 and 10: 3 files give 5 rows, 20 files
			// give 10.
			list = new List(Math.min(10, Math.max(files.length, 5)), false);
			for (int i = 0; i < files.length; i++) {
				strTmp = files[i].getAbsolutePath();
				// E.g. /p/a/B.class with project directory /p is listed as a/B.class; paths
				// outside it stay absolute.
				if (strTmp.startsWith(projectDirectory)) {
					strTmp = strTmp.substring(projectDirectory.length());
					if (strTmp.startsWith(File.separator)) {
						strTmp = strTmp.substring(1);
					}
				}
				list.add(strTmp);
				// Index 0 stays selected when the current file is null or not in the list.
				if (files[i].equals(container.curFile)) {
					iInit = i;
				}
			}
			list.select(iInit);
			list.addActionListener(this);
			gbl.setConstraints(list, gbc);
			cp.add(list);

			this.pack();
			this.center(owner);
			this.setResizable(false);
		}

		/**
		 * AWT List fires an action on double-click or Enter, which closes the dialog with the
		 * chosen entry.
		 */
		public void actionPerformed(ActionEvent ae) {
			this.setVisible(false);
			this.dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @param args String[] from the command line
	 */
	public static void main(String args[]) {
		// Stand-alone driver that shows only the settings dialog, using the resource bundle named
		// by the first argument and empty project properties.
		Frame f = new Frame();
		Properties p = new Properties();

		if (args.length < 1) {
			System.out.println("Resource file must be specified."); //$NON-NLS-1$
			System.exit(1);
		}

		BundleProperties prop = new BundleProperties(ResourceBundle.getBundle(args[0], Locale.getDefault()));
		DefaultExecute dme = new DefaultExecute(prop, p);

		SettingsDlg dlg = new SettingsDlg(dme, f);
		dlg.show();
		System.out.println("isCanceled returned " + dlg.isCanceled()); //$NON-NLS-1$
		System.exit(0);
	}

	/**
	 * Resolves a classname from the projectDirectory and a filename.
	 * 
	 * @param strFile the name of the file to resolve
	 * @return the resolved classname or null
	 */
	private String resolveName(String strFile) {
		// E.g. /p/pkg/Main.class with directory /p: remove the six characters of ".class", then
		// "/p" and the leading separator, and turn pkg/Main into pkg.Main.
		String strDir = this.getProjectDirectory();

		if ((strFile != null) && strFile.endsWith(".class")) //$NON-NLS-1$
		{
			strFile = strFile.substring(0, strFile.length() - 6);
			if (strFile.startsWith(strDir)) {
				strFile = strFile.substring(strDir.length());
				if (strFile.startsWith(File.separator))
					strFile = strFile.substring(1);
				return strFile.replace(File.separatorChar, '.');
			} else
				return null;
		} else
			return null;
	}

	/**
	 * Lets the user select the file to execute, then executes it.
	 */
	public void selectedExecute(Frame frame) {
		// true forces the selection dialog when the project has more than one file.
		internalExecute(frame, true);
	}

	/**
	 * Shows the settings dialog and stores the results unless it is canceled.
	 */
	public void settings(Frame frame) {
		// Nothing is written when the dialog is canceled.
		SettingsDlg dlg = new SettingsDlg(this, frame);
		dlg.show();
		if (!dlg.isCanceled()) {
			dlg.storeResults();
			setProjectChanged();
		}
	}

	/**
	 * The settings dialog.
	 */
	static class SettingsDlg extends BaseDialog implements ActionListener {
		private final DefaultExecute execute;
		protected Choice choice;
		protected TextField vmPath;
		protected TextField vmParam;
		protected Checkbox vmUseCP;
		protected TextField vmPrefix;
		protected Checkbox vmSpaces;
		protected Checkbox vmMulti;

		protected TextField avPath;
		protected TextField avParam;
		protected Checkbox avUseCP;
		protected TextField avPrefix;
		protected Checkbox avSpaces;
		protected Checkbox avMulti;

		protected TextField brPath;
		protected TextField brParam;
		protected Checkbox brUseCP;
		protected TextField brPrefix;
		protected Checkbox brSpaces;
		protected Checkbox brMulti;
		private Frame parent;

		/**
		 * Builds a viewer choice, then three blocks (VM, applet viewer, BR) with the same rows:
		 * path, extra parameters, prefix with trailing-space box, class-path box and
		 * multi-instance box.
		 */
		public SettingsDlg(DefaultExecute container, Frame owner) {
			super(owner, true);
			this.execute = container;
			this.parent = owner;

			Container cp = getContentPanel();
			Container comp;
			String strTmp;
			Label label;
			Button button;
			int iInit = 0;

			this.setTitle(container.resources.getProperty(SETTDLG_TITLE, SETTDLG_TITLE));
			this.createButtons(container.resources.getProperty(SETTDLG_BUTTONS, SETTDLG_BUTTONS));

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			cp.setLayout(gbl);

			gbc.insets = new Insets(10, 6, 10, 6);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.weightx = 1;
			gbc.weighty = 1;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;

			label = new Label(container.getSetting(SETTDLG_VLABEL));
			gbl.setConstraints(label, gbc);
			cp.add(label);

			gbc.insets = new Insets(10, 0, 10, 6);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			choice = new Choice();
			// Each word of this setting becomes one choice item, and its position is the number
			// buildCmdLine switches on.
			strTmp = container.getSetting(SETTDLG_VCHOICE);
			String viewer[] = StringUtil.splitToWords(strTmp);
			for (int i = 0; i < viewer.length; i++) {
				choice.add(viewer[i]);
			}

			strTmp = container.getSetting(SELECTED_VIEWER);
			if (strTmp.equals(""))
				strTmp = "0";

			iInit = Integer.parseInt(strTmp);
			// An out-of-range stored index leaves the Choice on its default item.
			if (iInit < choice.getItemCount())
				choice.select(iInit);
			gbl.setConstraints(choice, gbc);
			cp.add(choice);

			// SEPARATOR
			gbc.insets = new Insets(0, 0, 10, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			SeparatorCanvas sep = new SeparatorCanvas();
			gbl.setConstraints(sep, gbc);
			cp.add(sep);

			// JAVA VIRTUAL MACHINE
			gbc.insets = new Insets(0, 6, 10, 6);
			gbc.fill = GridBagConstraints.NONE;
			label = new Label(container.getSetting(SETTDLG_VMTITLE));
			gbl.setConstraints(label, gbc);
			cp.add(label);

			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			label = new Label(container.getSetting(SETTDLG_PATH));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.insets = new Insets(0, 0, 10, 6);
			vmPath = new TextField(container.getSetting(DefaultExecute.VM_COMMAND), 15);
			gbl.setConstraints(vmPath, gbc);
			cp.add(vmPath);

			// RELATIVE then REMAINDER puts the label and field in the last two cells of the row.
			gbc.gridwidth = GridBagConstraints.RELATIVE;
			label = new Label(container.getSetting(SETTDLG_ADDPARA));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			vmParam = new TextField(container.getSetting(DefaultExecute.VM_ADDPARAM), 15);
			gbl.setConstraints(vmParam, gbc);
			cp.add(vmParam);
			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			label = new Label(container.getSetting(SETTDLG_PREFIX));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.insets = new Insets(0, 0, 10, 6);
			vmPrefix = new TextField(container.getSetting(VM_CLASSPATHPREFIX), 15);
			gbl.setConstraints(vmPrefix, gbc);
			cp.add(vmPrefix);

			strTmp = container.getSetting(VM_TRAILINGSPACE);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			vmSpaces = new Checkbox(
				container.getSetting(SETTDLG_SPACES),
				new Boolean(strTmp).booleanValue());
			gbl.setConstraints(vmSpaces, gbc);
			cp.add(vmSpaces);

			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			strTmp = container.getSetting(VM_USECLASSPATH);
			vmUseCP = new Checkbox(
				container.getSetting(SETTDLG_USEPATH),
				new Boolean(strTmp).booleanValue());
			gbl.setConstraints(vmUseCP, gbc);
			cp.add(vmUseCP);

			// The empty label fills the middle cell so that the multi-instance box lines up in the
			// last column.
			gbc.insets = new Insets(0, 0, 10, 6);
			label = new Label("");
			gbl.setConstraints(label, gbc);
			cp.add(label);

			gbc.gridwidth = GridBagConstraints.REMAINDER;
			vmMulti = new Checkbox(
				container.getSetting(SETTDLG_MULTI),
				new Boolean(container.getSetting(VM_MULTIINSTANCE)).booleanValue());
			gbl.setConstraints(vmMulti, gbc);
			cp.add(vmMulti);

			// SEPARATOR
			gbc.insets = new Insets(0, 0, 10, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			sep = new SeparatorCanvas();
			gbl.setConstraints(sep, gbc);
			cp.add(sep);

			// APPLET VIEWER
			gbc.insets = new Insets(0, 6, 10, 6);
			gbc.fill = GridBagConstraints.NONE;
			label = new Label(container.getSetting(SETTDLG_AVTITLE));
			gbl.setConstraints(label, gbc);
			cp.add(label);

			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			label = new Label(container.getSetting(SETTDLG_PATH));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.insets = new Insets(0, 0, 10, 6);
			avPath = new TextField(container.getSetting(DefaultExecute.AV_COMMAND), 15);
			gbl.setConstraints(avPath, gbc);
			cp.add(avPath);

			gbc.gridwidth = GridBagConstraints.RELATIVE;
			label = new Label(container.getSetting(SETTDLG_ADDPARA));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			avParam = new TextField(container.getSetting(DefaultExecute.AV_ADDPARAM), 15);
			gbl.setConstraints(avParam, gbc);
			cp.add(avParam);
			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			label = new Label(container.getSetting(SETTDLG_PREFIX));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.insets = new Insets(0, 0, 10, 6);
			avPrefix = new TextField(container.getSetting(AV_CLASSPATHPREFIX), 15);
			gbl.setConstraints(avPrefix, gbc);
			cp.add(avPrefix);

			gbc.gridwidth = GridBagConstraints.REMAINDER;
			strTmp = container.getSetting(AV_TRAILINGSPACE);
			avSpaces =
				new Checkbox(
					container.getSetting(SETTDLG_SPACES),
					new Boolean(strTmp).booleanValue());
			gbl.setConstraints(avSpaces, gbc);
			cp.add(avSpaces);

			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			strTmp = container.getSetting(AV_USECLASSPATH);
			avUseCP =
				new Checkbox(
					container.getSetting(SETTDLG_USEPATH),
					new Boolean(strTmp).booleanValue());
			gbl.setConstraints(avUseCP, gbc);
			cp.add(avUseCP);

			gbc.insets = new Insets(0, 0, 10, 6);
			label = new Label("");
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			avMulti =
				new Checkbox(
					container.getSetting(SETTDLG_MULTI),
					new Boolean(container.getSetting(AV_MULTIINSTANCE))
						.booleanValue());
			gbl.setConstraints(avMulti, gbc);
			cp.add(avMulti);

			// SEPARATOR
			gbc.insets = new Insets(0, 0, 10, 0);
			gbc.fill = GridBagConstraints.HORIZONTAL;
			sep = new SeparatorCanvas();
			gbl.setConstraints(sep, gbc);
			cp.add(sep);

			gbc.insets = new Insets(0, 6, 10, 6);
			gbc.fill = GridBagConstraints.NONE;
			label = new Label(container.getSetting(SETTDLG_BRTITLE));
			gbl.setConstraints(label, gbc);
			cp.add(label);

			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			label = new Label(container.getSetting(SETTDLG_PATH));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			// Only the BR path field gets a browse button next to it, which is why it has 12
			// columns instead of 15.
			comp = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
			button = new Button("^");
			gbc.insets = new Insets(0, 0, 10, 6);
			brPath = new TextField(container.getSetting(DefaultExecute.BR_COMMAND), 12);
			comp.add(brPath);
			// The dialog listens only to this button, so actionPerformed is always the browse
			// action.
			button.addActionListener(this);
			comp.add(button);
			gbl.setConstraints(comp, gbc);
			cp.add(comp);

			gbc.gridwidth = GridBagConstraints.RELATIVE;
			label = new Label(container.getSetting(SETTDLG_ADDPARA));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			brParam = new TextField(container.getSetting(DefaultExecute.BR_ADDPARAM), 15);
			gbl.setConstraints(brParam, gbc);
			cp.add(brParam);
			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			label = new Label(container.getSetting(SETTDLG_PREFIX));
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.insets = new Insets(0, 0, 10, 6);
			brPrefix = new TextField(container.getSetting(BR_CLASSPATHPREFIX), 15);
			gbl.setConstraints(brPrefix, gbc);
			cp.add(brPrefix);

			gbc.gridwidth = GridBagConstraints.REMAINDER;
			strTmp = container.getSetting(BR_TRAILINGSPACE);
			brSpaces =
				new Checkbox(
					container.getSetting(SETTDLG_SPACES),
					new Boolean(strTmp).booleanValue());
			gbl.setConstraints(brSpaces, gbc);
			cp.add(brSpaces);

			gbc.insets = new Insets(0, 12, 10, 6);
			gbc.gridwidth = 1;
			// RELATIVE makes this the second-to-last row; the final separator takes REMAINDER
			// below.
			gbc.gridheight = GridBagConstraints.RELATIVE;
			strTmp = container.getSetting(BR_USECLASSPATH);
			brUseCP =
				new Checkbox(
					container.getSetting(SETTDLG_USEPATH),
					new Boolean(strTmp).booleanValue());
			gbl.setConstraints(brUseCP, gbc);
			cp.add(brUseCP);

			gbc.insets = new Insets(0, 0, 10, 6);
			label = new Label("");
			gbl.setConstraints(label, gbc);
			cp.add(label);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			brMulti =
				new Checkbox(
					container.getSetting(SETTDLG_MULTI),
					new Boolean(container.getSetting(BR_MULTIINSTANCE))
						.booleanValue());
			gbl.setConstraints(brMulti, gbc);
			cp.add(brMulti);

			// SEPARATOR
			gbc.insets = new Insets(0, 0, 10, 0);
			gbc.gridheight = GridBagConstraints.REMAINDER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			sep = new SeparatorCanvas();
			gbl.setConstraints(sep, gbc);
			cp.add(sep);

			// FINISH
			this.pack();
			this.center(owner);
			this.setResizable(false);
		}

		public void actionPerformed(ActionEvent ae) {
			// The file dialog opens at the directory and name of the current BR path text.
			File f = new File(brPath.getText());
			File d = null;
			String strTmp;

			FileDialog fd = new FileDialog(parent);
			// With an empty or bare file name, getParent is null and the dialog's default
			// directory is used.
			fd.setDirectory(f.getParent());
			fd.setFile(f.getName());
			fd.show();

			strTmp = fd.getFile();
			// A canceled dialog returns a null file, leaving d null and the field unchanged.
			if (strTmp != null) {
				String strDir = fd.getDirectory();
				if (strDir == null) {
					d = new File(strTmp);
				} else {
					d = new File(strDir, strTmp);
				}
			}
			if (d == null)
				return;

			brPath.setText(d.getAbsolutePath());

		}

		/**
		 * Writes every key into the project even when unchanged, so from then on project values
		 * override the resource defaults.
		 */
		public void storeResults() {
			Properties p = execute.project;
			// An empty choice gives index -1, which buildCmdLine treats as the Java VM branch.
			p.put(SELECTED_VIEWER,String.valueOf(choice.getSelectedIndex()));

			p.put(VM_COMMAND, vmPath.getText());
			p.put(VM_ADDPARAM, vmParam.getText());
			// String.valueOf writes "true" or "false", the form that buildCmdLine and the
			// constructor read back with Boolean.
			p.put(VM_USECLASSPATH, String.valueOf(vmUseCP.getState()));
			p.put(VM_CLASSPATHPREFIX, vmPrefix.getText());
			p.put(VM_TRAILINGSPACE, String.valueOf(vmSpaces.getState()));
			p.put(VM_MULTIINSTANCE, String.valueOf(vmMulti.getState()));

			p.put(AV_COMMAND, avPath.getText());
			p.put(AV_ADDPARAM, avParam.getText());
			p.put(AV_USECLASSPATH, String.valueOf(avUseCP.getState()));
			p.put(AV_CLASSPATHPREFIX, avPrefix.getText());
			p.put(AV_TRAILINGSPACE, String.valueOf(avSpaces.getState()));
			p.put(AV_MULTIINSTANCE, String.valueOf(avMulti.getState()));

			p.put(BR_COMMAND, brPath.getText());
			p.put(BR_ADDPARAM, brParam.getText());
			p.put(BR_USECLASSPATH, String.valueOf(brUseCP.getState()));
			p.put(BR_CLASSPATHPREFIX, brPrefix.getText());
			p.put(BR_TRAILINGSPACE, String.valueOf(brSpaces.getState()));
			p.put(BR_MULTIINSTANCE, String.valueOf(brMulti.getState()));
		}
	}
}
