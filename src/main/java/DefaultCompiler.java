/*
 * Runs an external compiler over source files on a background thread and turns its output into
 * posted messages. The make, build and compile methods all go through internalMake. It picks
 * out-of-date sources by comparing each source with its object file, stores the list and a
 * timestamp in fields, then starts a thread whose run method invokes the compiler once per file.
 * Parser reads the compiler output and reports back through the observable to update, which adds
 * to the error and warning counts and posts each diagnostic. Settings are looked up in the project
 * first and resources second, and a modal dialog writes edited values back to the project.
 */
import BelveRio.BaseDialog;

import ErrorParser.ErrorDesc;
import ErrorParser.Parser;
import ErrorParser.ParserObservable;

import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;

import BravoLio.OutputRedirector;

import Utils.Assert;
import Utils.BundleProperties;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class DefaultCompiler extends AbstractCompiler
  implements Runnable, Observer {

  /**
   * Keys read through getSetting; the boolean ones are stored as "true" or "false" text, and any
   * other text, including the empty default, reads as false.
   */
  public static final String COMP_COMMAND = "compiler.command";
  public static final String COMP_ADDPARAM = "compiler.addParam";
  public static final String COMP_USECLASSPATH = "compiler.useClassPath";
  public static final String COMP_CLASSPATHPREFIX = "compiler.classPathPrefix";
  public static final String COMP_TRAILINGSPACE = "compiler.trailingSpace";
  public static final String COMP_USEERRORSTREAM = "compiler.useErrorStream";

  private static final String COMPILE_LABEL = "compiler.compileLabel";

  public static final String SETTDLG_TITLE = "compiler.settingsDlg.title";
  public static final String SETTDLG_BUTTONS = "compiler.settingsDlg.buttons";
  public static final String SETTDLG_PATH = "compiler.settingsDlg.path";
  public static final String SETTDLG_ADDPARA = "compiler.settingsDlg.addPara";
  public static final String SETTDLG_USEPATH = "compiler.settingsDlg.useCPath";
  public static final String SETTDLG_PREFIX = "compiler.settingsDlg.prefix";
  public static final String SETTDLG_SPACES = "compiler.settingsDlg.spaces";

  private String compileLabel;

  /**
   * Handed to Parser for each file in run; update is registered on it in the constructor.
   */
  private ParserObservable observable = new ParserObservable();
  /**
   * Written by internalMake just before the thread starts, and read on that thread by run and
   * notifyCompile.
   */
  private File[] curFiles;
  /**
   * Newest object-file time among the files chosen for compiling; lastModified gives 0 for missing
   * files, so this stays 0 when none of their objects exist yet.
   */
  private long curModTime;
  /**
   * Reset at the start of run and raised by update and by failed launches in invokeCompiler; the
   * totals decide the final severity and success.
   */
  private int errors;
  private int warnings;

  /**
   * Project values override resource defaults; an absent key yields the empty string, never null,
   * so callers can concatenate or parse the result directly.
   */
  private final String getSetting(String key) {
    String rc = project.getProperty(key);
    if (rc != null) return rc;
    rc = resources.getProperty(key);
    if (rc != null) return rc;
    return "";
  }

  private final String changeExtension(String name, String[] fromExts,
					String[] toExts) {
    // Pairs fromExts[i] with toExts[i] over the shorter array and returns on the first matching
    // suffix, or null when none matches; e.g. with from {".java"} and to {".class"}, "/p/A.java"
    // becomes "/p/A.class".
    int len = fromExts.length < toExts.length ? fromExts.length : toExts.length;
    for (int i = 0; i < len; i++)
      if (name.endsWith(fromExts[i]))
	return name.substring(0, name.length()-fromExts[i].length()) +
		toExts[i];
    return null;
  }

  /**
   * rebuild forces every mappable file into the compile list, and keep passes the object list on
   * through setObjectFiles. Returns as soon as the thread starts, before compilation ends.
   */
  private File[] internalMake(File[] dirtyFiles, boolean rebuild, boolean keep) {
    String[] fromExts = getExtensions();
    String[] toExts = getObjectExtensions();
    Vector filesToCompile = new Vector(dirtyFiles.length);
    Vector objectFiles = new Vector(dirtyFiles.length);
    long modTime = 0;

    for (int i = 0; i < dirtyFiles.length; i++) {
      String objName =
	changeExtension(dirtyFiles[i].getAbsolutePath(), fromExts, toExts);
      // Files whose extension has no object mapping are neither compiled nor listed as objects.
      if (objName == null)
	continue;
      File objFile = new File(objName);
      // A missing source also counts as dirty, so invokeCompiler is still tried for it.
      if (rebuild || !dirtyFiles[i].exists() || !objFile.exists() ||
	dirtyFiles[i].lastModified() > objFile.lastModified()) {
	filesToCompile.addElement(dirtyFiles[i]);
	// Tracks the newest object time; run later skips any file whose object is newer than this,
	// such as one written by an earlier compiler call in the same run.
	long t = objFile.lastModified();
	if (t > modTime) modTime = t;
      }
      // The object is listed even when it is up to date or not yet built, as long as its source
      // exists.
      if (dirtyFiles[i].exists()) objectFiles.addElement(objFile);
    }

    File[] compileFiles = new File[filesToCompile.size()];
    for (int i = 0; i < compileFiles.length; i++)
      compileFiles[i] = (File)filesToCompile.elementAt(i);

    File[] rc = new File[objectFiles.size()];
    for (int i = 0; i < rc.length; i++) rc[i] = (File)objectFiles.elementAt(i);
    // The linker reads the kept list when the compile ends, so it is stored before start.
    if (keep) setObjectFiles(rc);
    // run reads these two fields on the new thread, so they must be set before start.
    curFiles = compileFiles;
    curModTime = modTime;
    Thread t = new Thread(this);
    t.start();
    return rc;
  }

  public DefaultCompiler(BundleProperties resources, Properties globals) {
    super(resources, globals);
    compileLabel = resources.getProperty(COMPILE_LABEL, COMPILE_LABEL);
    observable.addObserver(this);
  }

  /**
   * Joins command, extra parameters and optional class path into one string, splits it on
   * whitespace and appends the source path as a separate final argument, so only that path keeps
   * any spaces. E.g. "javac", "-g" and prefix "-classpath" with trailing space on give javac, -g,
   * -classpath, projectDir plus separator plus class path, then the file; with trailing space off,
   * prefix and path form one token.
   */
  protected String[] buildCmdLine(File compileFile) {
    String compileExecute =
      getSetting(COMP_COMMAND) + " ";
    compileExecute += getSetting(COMP_ADDPARAM) + " ";
    if (new Boolean(getSetting(COMP_USECLASSPATH)).booleanValue()) {
      compileExecute += getSetting(COMP_CLASSPATHPREFIX);
      if (new Boolean(getSetting(COMP_TRAILINGSPACE)).booleanValue())
	compileExecute += " ";
      // The project directory comes first so its classes are found before those on the running
      // class path.
      compileExecute += getProjectDirectory();
      compileExecute += File.pathSeparator;
      compileExecute += System.getProperty("java.class.path");
    }
    String file = compileFile.getAbsolutePath();
    StringTokenizer tok =
      new StringTokenizer(compileExecute, " \n\r\t", false);
    // Empty settings produce no tokens, so the array holds only real arguments plus one slot for
    // the file.
    String rc[] = new String[tok.countTokens()+1];
    for (int i = 0; tok.hasMoreTokens(); i++)
      rc[i] = tok.nextToken();
    rc[rc.length-1] = file;
    return rc;
  }

  /**
   * Recompiles every mappable file and keeps the object list for linking.
   */
  public File[] build(File[] dirtyFiles) {
    return internalMake(dirtyFiles, true, true);
  }

  public void compile(File[] compileFiles) {
    // Recompiles the given files without replacing the kept object list.
    internalMake(compileFiles, true, false);
  }

  /**
   * Returns null for non-source files and when the process can't start; only the latter counts as
   * an error, and run skips the file in both cases.
   */
  protected Process invokeCompiler(File aFile) {
    String file = aFile.getAbsolutePath();
    String[] checkExts = getExtensions();
    boolean found = false;
    // only the first half of the extension list names source files
    for (int i = 0; i < checkExts.length / 2; i++)
      if (file.endsWith(checkExts[i])) {
	found = true;
	break;
      }
    if (!found) return null;

    String cmdLine[] = buildCmdLine(aFile);
    Process compileHandle = null;
    try {
      compileHandle = Runtime.getRuntime().exec(cmdLine);
    } catch (IOException ex) {
      errors++;
      postMessage(new ErrorMessage(ErrorMessage.ERROR,
	"Can't execute \"" + cmdLine[0] + "\": " + ex));
    }
    return compileHandle;
  }

  public File[] make(File[] dirtyFiles) {
    // Compiles only out-of-date files and keeps the object list.
    return internalMake(dirtyFiles, false, true);
  }

  /**
   * Shows the path relative to the project directory, dropping one leading separator, with
   * curFiles.length as the total.
   */
  protected void notifyCompile(File file, int sourceNo) {
    String f = file.getAbsolutePath();
    String pref = getProjectDirectory();
    if (f.startsWith(pref)) {
      f = f.substring(pref.length());
      if (f.startsWith(File.separator)) f = f.substring(1);
    }
    super.notifyCompile(compileLabel, new File(f),
      sourceNo, curFiles.length);
  }

  /**
   * Runs on the thread started by internalMake. For each file it launches the compiler, parses one
   * output stream to its end, then waits for exit; compErr keeps the last nonzero exit code.
   */
  public void run() {
    long startTime = System.currentTimeMillis();
    String[] fromExts = getExtensions();
    String[] toExts = getObjectExtensions();

    ErrorDesc desc = new ErrorDesc();
    Process compileHandle = null;
    int compErr = 0;
    // Counts start at zero because update adds to them during this run.
    errors = warnings = 0;
    notifyStartOfCompile();

    for (int i = 0; i < curFiles.length; i++) {
      boolean ok = true;
      notifyCompile(curFiles[i], i);

      String objName =
	changeExtension(curFiles[i].getAbsolutePath(), fromExts, toExts);
      // objName is null only for unmapped files, which then get time 0 and are never skipped here.
      long tDest = objName == null ? 0 : (new File(objName)).lastModified();
      if (tDest > curModTime)
	compileHandle = null;
      else
	compileHandle = invokeCompiler(curFiles[i]);
      if (compileHandle == null) continue;
      // Points the parser at this compiler's observable so its reports reach update.
      Parser.setObservable(observable);
      try {
	// A true setting parses the error stream, otherwise standard output; OutputRedirector gets the
	// opposite flag.
	Boolean b = new Boolean(
		getSetting(DefaultCompiler.COMP_USEERRORSTREAM));

	OutputRedirector redir =
	  new OutputRedirector(compileHandle, !b.booleanValue());
	if (b.booleanValue())
	  Parser.parse(compileHandle.getErrorStream());
	else
	  Parser.parse(compileHandle.getInputStream());
      } catch(OutOfMemoryError ex) {
	// Running out of memory while parsing is reported, but the process is still waited for below.
	postMessage(new ErrorMessage(ErrorMessage.ERROR,
	  "Error parsing compiler output: " + ex));
      }

      try {
	// Waiting comes after parsing, so the output has been read before exit; an interrupt marks the
	// file not ok and its process is destroyed.
	int exitValue = compileHandle.waitFor();
	if (exitValue != 0)
	  compErr = exitValue;
      } catch (InterruptedException ex) {
	ex.printStackTrace();
	ok = false;
      }
      if (!ok)
	compileHandle.destroy();
    }
    // Elapsed time in whole seconds, shown as minutes:seconds with two-digit seconds; e.g. 75 s
    // gives "1:15" and 5 s gives "0:05".
    long endTime = System.currentTimeMillis();
    endTime -= startTime;
    endTime /= 1000;
    // severity: 1 = error, 0 = warning, -1 = information
    int sev = ErrorMessage.MESSAGE;
    // Errors outrank warnings; with neither, the summary is informational.
    if (errors > 0) sev = ErrorMessage.ERROR;
    else
    if (warnings > 0) sev = ErrorMessage.WARNING;
    String stateText = "Compile done; " +
      errors + " error(s), " +
      warnings + " warning(s).";
    String secText = String.valueOf(endTime % 60);
    if (secText.length() < 2) secText = "0" + secText;
    String statText = "Compile statistics: " +
      curFiles.length +
      " file(s); time: " +
      (endTime/60) + ":" + secText;
    postMessage(new ErrorMessage(sev, stateText, statText));
    // Any file that failed or could not be compiled makes the whole compile fail.
    notifyEndOfCompile(compErr == 0 && errors == 0);
    // Built from the resource command name, not a project override, plus the running Java version;
    // the project is marked changed only when this differs from the stored value.
    String compilerVersion =
      resources.getProperty(COMP_COMMAND, COMP_COMMAND) +
      " (" + System.getProperty("java.version") + ")";
    Object temp = project.getProperty("compilerVersion");
    if (!compilerVersion.equals(temp)) {
      project.put("compilerVersion", compilerVersion);
      setProjectChanged();
    }
  }

  /**
   * The modal show blocks until the dialog closes, and edits apply only when it was not canceled.
   */
  public void settings(Frame parent) {
    SettingsDlg dlg = new SettingsDlg(this, parent);
    dlg.show();
    if (!dlg.isCanceled()) {
      dlg.storeResults();
      setProjectChanged();
    }
  }

  /**
   * Modal dialog over the compiler settings; its fields start from getSetting and reach the
   * project only through storeResults.
   */
  static class SettingsDlg extends BaseDialog {
    protected TextField tfPath;
    protected TextField tfParam;
    protected Checkbox cbUseCP;
    protected TextField tfPrefix;
    protected Checkbox cbSpaces;
    private final DefaultCompiler owner;

    /**
     * Lays out three GridBag rows: command and extra parameters, then class-path prefix with the
     * trailing-space box, then the use-class-path box. gridwidth RELATIVE and REMAINDER close the
     * rows, and gridheight RELATIVE then REMAINDER mark the last two rows.
     */
    public SettingsDlg(DefaultCompiler owner, Frame parent) {
      super(parent, true);
      this.owner = owner;
      Container panel = getContentPanel();
      setTitle(owner.resources.getProperty(SETTDLG_TITLE, SETTDLG_TITLE));
      createButtons(owner.resources.getProperty(SETTDLG_BUTTONS, SETTDLG_BUTTONS));
      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints gc = new GridBagConstraints();
      panel.setLayout(gb);

      gc.insets = new Insets(10, 6, 10, 6);
      gc.anchor = GridBagConstraints.WEST;
      gc.weightx = 1.0;
      gc.weighty = 1.0;
      gc.gridwidth = 1;
      gc.gridheight = 1;
      // Label texts also go through getSetting, so a project value can override them.
      Label lab = new Label(owner.getSetting(SETTDLG_PATH));
      gb.setConstraints(lab, gc);
      panel.add(lab);

      gc.insets = new Insets(10, 0, 10, 6);
      tfPath = new TextField(owner.getSetting(COMP_COMMAND), 15);
      gb.setConstraints(tfPath, gc);
      panel.add(tfPath);

      gc.gridwidth = GridBagConstraints.RELATIVE;
      lab = new Label(owner.getSetting(SETTDLG_ADDPARA));
      gb.setConstraints(lab, gc);
      panel.add(lab);

      gc.gridwidth = GridBagConstraints.REMAINDER;
      tfParam = new TextField(owner.getSetting(COMP_ADDPARAM), 15);
      gb.setConstraints(tfParam, gc);
      panel.add(tfParam);

      gc.insets = new Insets(0, 6, 10, 6);
      gc.gridwidth = 1;
      gc.gridheight = GridBagConstraints.RELATIVE;
      lab = new Label(owner.getSetting(SETTDLG_PREFIX));
      gb.setConstraints(lab, gc);
      panel.add(lab);

      gc.insets = new Insets(0, 0, 10, 6);
      tfPrefix = new TextField(owner.getSetting(COMP_CLASSPATHPREFIX), 15);
      gb.setConstraints(tfPrefix, gc);
      panel.add(tfPrefix);

      gc.gridwidth = GridBagConstraints.REMAINDER;
      cbSpaces = new Checkbox(owner.getSetting(SETTDLG_SPACES),
			      new Boolean(owner.getSetting(
				DefaultCompiler.COMP_TRAILINGSPACE)).booleanValue());
      gb.setConstraints(cbSpaces, gc);
      panel.add(cbSpaces);

      gc.insets = new Insets(0, 6, 10, 6);
      gc.gridwidth = 1;
      gc.gridheight = GridBagConstraints.REMAINDER;
      cbUseCP = new Checkbox(owner.getSetting(SETTDLG_USEPATH),
			     new Boolean(owner.getSetting(
			       DefaultCompiler.COMP_USECLASSPATH)).booleanValue());
      gb.setConstraints(cbUseCP, gc);
      panel.add(cbUseCP);

      // Sizing happens after all components are added, then the dialog is centered on the parent.
      pack();
      center(parent);
      setResizable(false);
    }

    /**
     * Checkbox states are saved as "true" or "false" text, which buildCmdLine reads back through
     * Boolean.
     */
    public void storeResults() {
      owner.project.put(DefaultCompiler.COMP_COMMAND,
			tfPath.getText());
      owner.project.put(DefaultCompiler.COMP_ADDPARAM,
			tfParam.getText());
      owner.project.put(DefaultCompiler.COMP_USECLASSPATH,
			String.valueOf(cbUseCP.getState()));
      owner.project.put(DefaultCompiler.COMP_CLASSPATHPREFIX,
			tfPrefix.getText());
      owner.project.put(DefaultCompiler.COMP_TRAILINGSPACE,
			String.valueOf(cbSpaces.getState()));
    }
  }

  /**
   * The parser sends either an int[2] of error and warning increments or an ErrorDesc; any other
   * object fails the cast.
   */
  public void update(Observable observable, Object param) {
    if (param instanceof int[]) {
      int[] counts = (int[])param;
      Assert.assert_(counts.length == 2, "Wrong argument length" + counts.length);
      errors += counts[0];
      warnings += counts[1];
    } else {
      ErrorDesc desc = (ErrorDesc)param;
      // severity: 1 = error, 0 = warning, -1 = plain message
      int sev = ErrorMessage.MESSAGE;
      if (desc.isError())
	sev = ErrorMessage.ERROR;
      else if (desc.isWarning())
	sev = ErrorMessage.WARNING;

      ErrorMessage message;
      // Diagnostics with a file and line become locatable messages relative to the project
      // directory; the rest become plain messages.
      if (desc.hasFileAndLine()) {
	File baseDir = new File(getProjectDirectory());
	message = new LocatableErrorMessage(sev, desc.msg,
	      baseDir, desc.file, desc.line, desc.code);
      }
      else
	message = new ErrorMessage(sev, desc.msg);
      postMessage(message);
    }
  }
}
