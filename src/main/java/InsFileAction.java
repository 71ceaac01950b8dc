import Dialogs.ErrorDlg;

import Streams.TabReader;

import Utils.Assert;
import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.FrameUtil;
import Utils.StringUtil;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
* <p>	Basic class for action <em>Insert File</em>.</p>
* <p>	Insert file action is activated by extended codepad editor panels
*	{@link CodepadPanel}.
*/
class InsFileAction extends AbstractAction {
	/**
	* <p>	Defines the action string <em>insert-file</em>.</p>
	*/	
	private static final String INSFILE_ACTION = "insert-file";
	
	
	/**
	* <p>	Defines the property key of the dialog title for action
	*	<em>InsFileAction</em> in a properties file.</p>
	*/	
	private static final String TITLE = "InsFileDlg.title";
	
	
	/**
	* <p>	Defines the property key of the dialog parameter that denotes a file
	*	to insert via the action <em>InsFileAction</em>.</p>
	*/	
	private static final String CUR_FILE = "InsFileDlg.currentFile";
	
	
	/**
	* <p>	Defines the property key of the dialog parameter that determine
	*	if macroproccessing should be performed on the file to insert
	*	via the action <em>InsFileAction</em>.</p>
	*/	
	private static final String MACRO_PROC_ENBL = "InsFileDlg.macroProcEnbl";
	
	
	/**
	* <p>	The acting application's <em>Frame</em> that contains
	*	the codepad panel to act on.</p>
	*/
	protected Frame frame;
	
	
	/**
	* <p>	Table of resources used by the action.</p>
	*/
	protected BundleProperties resources;
	
	
	/**
	* <p>	Table of project resources that will be completed and modified
	*	during action.</p>
	*/
	protected Properties project;
	
	
	/**
	* <p>	Creates action <em>InsFileAction</em> for a given application's
	*	<em>Frame</em> and given resources collected in a specified
	*	<em>BundleProperties</em>.</p>
	*/
	InsFileAction(
		Frame frame, BundleProperties resources, Properties project) {
		
		super(INSFILE_ACTION);
		this.frame = frame;
		this.resources = resources;
		this.project = project;
	}	
	
	
	public void actionPerformed(ActionEvent event) {
		// The CodepadPanel class is looked up once by name and cached in a static field; a missing
		// class raises NoClassDefFoundError.
		CodepadPanel panel =
			(CodepadPanel) FrameUtil.contains(
				frame,
				(codepadPanelClass != null) ?
					codepadPanelClass :
					(codepadPanelClass = classForName("CodepadPanel")));

		if (panel == null) {
			System.err.println("InsFileAction: CodepadPanel not found");
			return;
		}

		AbstractMacroprocessor macroProc = null;
		if (resources.getBoolean(MACRO_PROC_ENBL)) {
			macroProc = ProjectPanel.getPreprocessor();
		}

		JTextComponent editor = panel.getEditor();

		/* get file name */
		File file = getFile(frame);
		if (file == null) {
			return;
		}

		try {
			String contents = load(file, macroProc);

			/* null signals that no template could be obtained */
			if (contents == null) {
				return;
			}

			editor.replaceSelection(contents);

			String name = FileUtil.fileToURL(file.getAbsolutePath());
			// The project is marked changed only when the inserted file differs from the one
			// remembered, so repeated inserts of the same file leave it unchanged.
			if (! name.equals(project.getProperty(CUR_FILE))) {
				project.put(CUR_FILE, name);
				project.put("changed", "true");
			}
		} catch (IOException e) {
			reportError(
				e,
				"Exception on loading file \"" +
					file.getName() + "\"");
		}
	}
	
	
	static Class codepadPanelClass;
	
	
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
	/** Getter for default directory to load a file. */
	protected String getDirectory() {
		String dirInsFile = project.getProperty("insFileDir");
		return (dirInsFile != null) ?
			FileUtil.urlToFile(dirInsFile) :
			System.getProperty("user.dir");
	}
	
	
	/** Getter for extensions of source files */
	protected String[] getExtensions() {
		// getExtensions is only called when no current file is remembered; getFile uses the first
		// word as a wildcard pattern, for example "*.java".
		String extensions = project.getProperty("sourceExtension");
		Assert.assert_(extensions != null, "Extension for source files not found");
		return StringUtil.splitToWords(extensions);
	}
	
	
	/**
		Prompt user with file open dialog to specify the file to insert.
	*/
	private final File getFile(Frame frame) {
		String fileURL, fileName, dirName;
		// With no remembered file the dialog opens in insFileDir, or the working directory,
		// filtered by the first source extension; otherwise it opens on the last inserted file.
		if ((fileURL = project.getProperty(CUR_FILE)) == null) {
			fileName = "*" + getExtensions()[0];
			dirName = getDirectory();
		} else {
			File file = new File(FileUtil.urlToFile(fileURL));

			/* derive file name */
			fileName = file.getName();

			/* derive directory name */
			dirName = file.getParent();
		}

		/* derive title */
		String title = resources.getProperty(TITLE, TITLE);

		FileDialog fileDialog;
		fileDialog = new FileDialog(frame, title, FileDialog.LOAD);
		fileDialog.setDirectory(dirName);
		fileDialog.setFile(fileName);

		/* get file name */
		fileDialog.show();
		// A cancelled dialog returns a null file name, which the caller treats as abort.
		if ((fileName = fileDialog.getFile()) != null) {
			if ((dirName = fileDialog.getDirectory()) == null) {
				return new File(fileName);
			} else {
				return new File(dirName, fileName);
			}
		} else {
			return null;
		}
	}
		
		
	/**
		Load file contents as a string, with tab processing applied.
		
		@param	file	File to read
		
		@param	macroProc	<code>AbstractMacroprocesor</code> to use,
			or <code>null</code> if no macroprocessing should take place.
			If the first non-whitespace character is a preprocessor
			escape, the rest is read from the template supplied by
			<code>macroProc</code>.

		@return	the loaded text, or <code>null</code> if no template
			could be obtained.
	*/
	public String load(File file, AbstractMacroprocessor macroProc)
		throws IOException {

		FileReader fileReader = new FileReader(file);
		BufferedReader bufferedReader = new BufferedReader(fileReader);
		
		// editorLoadFormat defaults to 0; an unparsable tabSize keeps the default width of 8.
		int tabFormat = resources.getInteger("editorLoadFormat", 0);
		
		int tabSize = 8;
		try {
			tabSize =
				Integer.parseInt(
					project.getProperty("tabSize", Integer.toString(tabSize)));
		} catch (NumberFormatException e) {
		}
		
		Reader tabReader = new TabReader(bufferedReader, tabSize, tabFormat);

		// Leading whitespace is buffered in start until the first non-whitespace character decides
		// the mode: an escape character discards the buffer and the rest of the file, and reading
		// continues from the template; otherwise the buffer is written through unchanged.
		boolean searchPostNonWhite = true;
		StringWriter stringWriter = new StringWriter();
		String start = "";
		boolean	anyError = false;
		int	ch;

		while ((ch = tabReader.read()) != -1) {
			if (searchPostNonWhite) {
				start += (char) ch;
				if (! Character.isWhitespace((char) ch)) {
					/* search for macro */
					if (macroProc != null &&
						macroProc.isPreprocEsc((char) ch)) {
						
						// From here the loop reads the template instead of the file; the file
						// readers are still closed below.
						tabReader = macroProc.getTemplate(frame, file);
						if (tabReader == null) {
							// A null template ends loading and makes load return null rather than
							// partial text.
							anyError = true;
							break;
						}
					} else {
						stringWriter.write(start);
					}
					searchPostNonWhite = false;
				}
			} else {
				stringWriter.write(ch);
			}
		}
		// tabReader may be the template reader here, so the TabReader built on the file is closed
		// only through bufferedReader and fileReader.
		if (tabReader != null) {
			tabReader.close();			
		}
		bufferedReader.close();
		fileReader.close();
		stringWriter.close();
		
		return anyError ? null : stringWriter.toString();
	}
	
	
	/** Shows error message in an <em>ErrorDlg</em> dialog. */
	protected void reportError(Exception e, String desc) {
		
		String title = resources.getProperty(TITLE, TITLE);
		
		/* capture the stack trace as text */
		StringWriter buf = new StringWriter();
		// The stack trace is captured as text so the dialog shows it below the description.
		e.printStackTrace(new PrintWriter(buf, true));

		new ErrorDlg(
			frame,
			title + " - Error",
			true,
			desc + "\n" + buf);
	}
}
