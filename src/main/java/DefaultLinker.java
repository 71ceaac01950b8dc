/*
 * Inspects compiled class files and HTML pages to find which can be run, caching each result by
 * absolute path so unchanged files are not inspected again. link reuses a cached ObjectDesc when
 * the file is no newer than its recorded time, and otherwise dispatches through isExecutable to
 * inspectClass or inspectHTML. Class files are loaded through a FileClassLoader for the project
 * directory and count as runnable when they have a public static main taking String[]; the newest
 * applet subclass seen becomes the current applet. Pages count as runnable when AppletTagParser
 * finds a tag. Failures post messages and raise counters that set the summary severity and the
 * link result.
 */
import WeldeLia.AppletTagParser;
import WeldeLia.AppletTagParsingException;

import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;

import BravoLio.FileClassLoader;

import Utils.BundleProperties;
import Utils.FileUtil;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DefaultLinker extends AbstractLinker {

  private static final String LINK_LABEL = "linker.linkLabel";

  private String linkLabel;

  /**
   * Cached result for one file: the time it was checked against and whether it can be run.
   */
  class ObjectDesc {
    public long time;
    public boolean executable;

    public ObjectDesc(long time, boolean executable) {
      this.time = time;
      this.executable = executable;
    }
  }

  /**
   * Maps absolute path to ObjectDesc; rebuilt on every link, so files no longer passed in drop
   * out.
   */
  protected Hashtable curFiles = new Hashtable();
  protected File curApplet;
  protected FileClassLoader loader;
  protected String curProjPath;
  protected int errors;
  protected int warnings;
  /**
   * Resolved on first use and then reused by all instances.
   */
  static Class appletClass;
  static Class stringArrayClass;

  private final void cantLoadError(File file) {
    String fName = relPath(file);
    String error =  "Can't load \"" + fName +
	"\" with the current project path settings.";
    postMessage(new ErrorMessage(ErrorMessage.WARNING, error));
    warnings++;
  }

  /**
   * Turns a missing class into NoClassDefFoundError so callers need not handle a checked
   * exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  private ObjectDesc inspectClass(File file) {
    ObjectDesc rc = new ObjectDesc(file.lastModified(), false);
    String projPath = getProjectDirectory();
    // A new loader is made when none exists, as after every link, or when the project directory
    // changed.
    if (loader == null || !projPath.equals(curProjPath)) {
      loader = new FileClassLoader(projPath);
      curProjPath = projPath;
    }
    try {
      Class _class = loader.loadClass(file, false);
      // Uses >= so among applets the one with the latest class-file time wins, and a tie replaces
      // the current one.
      if ((curApplet==null || rc.time >= curApplet.lastModified()) &&
	  (appletClass!=null ? appletClass : (appletClass = classForName("java.applet.Applet"))).
	  isAssignableFrom(_class))
	curApplet = file;

      // getMethod finds only public methods; a missing main throws NoSuchMethodException, which
      // leaves the file non-runnable without any message.
      Method m = _class.getMethod("main", new Class[] { 
          stringArrayClass!=null ? stringArrayClass : 
	  (stringArrayClass = classForName("[Ljava.lang.String;")) });
      if (Modifier.isStatic(m.getModifiers()))
	rc.executable = true;
    } catch (NoSuchMethodException ex) {
    } catch (ClassNotFoundException ex) {
      // Lowering the time by one makes the file look newer than its cache entry, so the next link
      // inspects it again; e.g. a file dated 1000 is cached as 999.
      rc.time--;
      cantLoadError(file);
    } catch (ClassFormatError ex) {
      rc.time--;
      cantLoadError(file);
    } catch (VerifyError ex) {
      rc.time--;
      verifyError(file);
    } catch (NoClassDefFoundError ex) {
      rc.time--;
      noSuperClassError(file);
    }
    return rc;
  }

  private ObjectDesc inspectHTML(File file) {
    ObjectDesc rc = new ObjectDesc(file.lastModified(), false);
    FileInputStream stream = null;
    AppletTagParser tagParser = null;
    try {
      stream = new FileInputStream(file);
      tagParser = new AppletTagParser(stream);
      // A page is runnable when the parser returns a tag.
      rc.executable = tagParser.parse() != null;
    } catch (AppletTagParsingException ex) {
      rc.time--;
      ErrorMessage message = new LocatableErrorMessage(
	ErrorMessage.ERROR, ex.getMessage(),
	new File(getProjectDirectory()), file,
	tagParser.lineno(), null);
      postMessage(message);
      errors++;
    } catch (IOException ex) {
      rc.time--;
      postMessage(new ErrorMessage(ErrorMessage.ERROR, "Can't read \"" + relPath(file) + "\": " + ex.getMessage()));
      errors++;
    } finally {
      // The stream is closed on every path, and a failing close is ignored.
      if (stream != null)
	try {
	  stream.close();
	} catch (IOException ex) {
	}
    }
    return rc;
  }

  /**
   * Any file not matching the first half of the extensions is parsed as a page, whatever its type.
   */
  private ObjectDesc isExecutable(File file) {
    String path = file.getAbsolutePath();
    String[] classExts = getExtensions();
    boolean classFile = false;
    // only the first half of the extension list names class files
    for (int i = 0; i < classExts.length / 2; i++)
      if (path.endsWith(classExts[i])) {
	classFile = true;
	break;
      }
    if (classFile)
      return inspectClass(file);
    else
      return inspectHTML(file);
  }

  private final void noSuperClassError(File file) {
    String fName = relPath(file);
    String error =  "Can't load superclass or interface of \"" + fName +
	"\" with the current project path settings.";
    postMessage(new ErrorMessage(ErrorMessage.WARNING, error));
    warnings++;
  }

  private final String relPath(File file) {
    String fName = file.getAbsolutePath();
    String pref = getProjectDirectory();
    if (fName.startsWith(pref)) {
      fName = fName.substring(pref.length());
      if (fName.startsWith(File.separator)) fName = fName.substring(1);
    }
    return fName;
  }

  private final void verifyError(File file) {
    String fName = relPath(file);
    String error =  "Can't load \"" + fName +
	"\": Verify error; look for duplicate class names in the path.";
    postMessage(new ErrorMessage(ErrorMessage.WARNING, error));
    warnings++;
  }

  public DefaultLinker(BundleProperties resources, Properties globals) {
    super(resources, globals);
    linkLabel = resources.getProperty(LINK_LABEL, LINK_LABEL);
    curProjPath = project.getProperty("projectDir");
  }

  public File[] link(Frame parent, File[] objectFiles) {
    long tm = System.currentTimeMillis();
    // The previous cache is kept only for lookups during this call.
    Hashtable lastFiles = curFiles;
    Vector files = new Vector();
    Vector executables = new Vector();
    curFiles = objectFiles.length > 0 ? new Hashtable(objectFiles.length) : new Hashtable();
    String app = project.getProperty("curApplet");
    if (app != null) app = FileUtil.urlToFile(app);
    curApplet = app == null ? null : new File(app);
    errors = warnings = 0;
    for (int i=0; i < objectFiles.length; i++) {
      ObjectDesc current = (ObjectDesc)lastFiles.get(objectFiles[i].getAbsolutePath());
      // A cached entry is reused only while the file is not newer than its recorded time.
      if (current == null || objectFiles[i].lastModified() > current.time) {
	files.addElement(objectFiles[i]);
      } else {
	curFiles.put(objectFiles[i].getAbsolutePath(), current);
	if (current.executable)
	  executables.addElement(objectFiles[i]);
      }
    }
    int total = files.size();
    protectEnvironment(true);
    for (int i=0; i < total; i++) {
      File file = (File)files.elementAt(i);
      String f = file.getAbsolutePath();
      String pref = getProjectDirectory();
      if (f.startsWith(pref)) {
	f = f.substring(pref.length());
	if (f.startsWith(File.separator)) f = f.substring(1);
      }
      notifyLink(linkLabel, new File(f), i, total);
      ObjectDesc inspect = isExecutable(file);
      if (inspect.executable)
	executables.addElement(file);
      curFiles.put(file.getAbsolutePath(), inspect);
    }
    protectEnvironment(false);
    total = executables.size();
    File[] rc = new File[total];
    for (int i=0; i < total; i++)
      rc[i] = (File)executables.elementAt(i);
    // Dropping the loader before gc lets the loaded classes be released; the next inspection
    // builds a new loader.
    loader = null;
    System.gc();
    tm = System.currentTimeMillis() - tm;
    tm /= 1000;
    String error = "Inspection done; " + errors + " error(s), " + warnings +
	" warning(s).";
    // Formatted as minutes:seconds like the compile summary; the count covers inspected files
    // only, not cached ones.
    String time = String.valueOf(tm % 60);
    if (time.length() < 2) time = "0" + time;
    time = "Inspection statistics: " + files.size() +
	 " file(s); time: " + (tm/60) + ":" + time;
    // severity: 1 = error, 0 = warning, -1 = information
    if (errors > 0)
      postMessage(new ErrorMessage(ErrorMessage.ERROR, error, time));
    else
      if (warnings > 0)
	postMessage(new ErrorMessage(ErrorMessage.WARNING, error, time));
      else
	postMessage(new ErrorMessage(ErrorMessage.MESSAGE, error, time));
    // Only errors fail the link; warnings such as unloadable classes do not.
    notifyEndOfLink(errors==0);
    // The current applet is stored as a URL, and the project is marked changed only when that URL
    // differs.
    if (curApplet != null) {
      String curURL = FileUtil.fileToURL(curApplet.getAbsolutePath());
      if (!curURL.equals(project.getProperty("curApplet"))) {
	project.put("curApplet", curURL);
	setProjectChanged();
      }
    }

    return rc;
  }
}
