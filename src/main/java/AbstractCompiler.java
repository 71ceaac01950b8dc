import Messages.ClearErrorMessage;
import Messages.ClearProgressMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;

import Utils.BundleProperties;
import Utils.StringUtil;

import java.io.File;
import java.util.Properties;

/**
 * This is the abstract super class of all <i>compilers</i>.
 * A compiler translates the source files of the project into object
 * files. It reports its progress, its error messages and its end
 * (a {@link TerminateMessage}) to its observers. The object files of
 * the last <i>make</i> or <i>build</i> are kept in the project
 * (<i>numberOfObjects</i>, <i>object0</i>, ...) for the linker.
 */
public abstract class AbstractCompiler extends AbstractBuilder
{
    /**
     * This constructor only stores the two arguments in instance
     * variables.
     *
     * @param resources
     *		the resource strings for the user interface elements
     * @param project
     *		the properties for the actual project
     */
    public AbstractCompiler
    (BundleProperties resources, Properties project)
    {
	super(resources, project);
    }

    /**
     * This factory method creates a compiler whose class-name was given as a parameter.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     * @return
     *	     the compiler or <code>null</code> if it could not be created
     */
    public static AbstractCompiler getInstance
    (String className, BundleProperties resources, Properties project)
    {
	// A class that is not a compiler throws ClassCastException here; null passes through.
	return (AbstractCompiler)newInstance(className, resources, project);
    }

    /**
     * This method compiles the given files unconditionally.
     * It returns at once; the end is reported with a {@link TerminateMessage}.
     *
     * @param files
     *		the source files to compile
     */
    public abstract void compile (File[] files);

    /**
     * This method compiles all given files. It returns the object files
     * of the sources and keeps them for the linker before compiling
     * starts; the end of compiling is reported with a
     * {@link TerminateMessage}.
     *
     * @param files
     *		the source files to compile
     * @return
     *		the object files of the sources
     */
    public abstract File[] build (File[] files);

    /**
     * This method compiles the given files that are out of date. It returns
     * the object files of the sources and keeps them for the linker before
     * compiling starts; the end of compiling is reported
     * with a {@link TerminateMessage}.
     *
     * @param files
     *		the source files to check and compile
     * @return
     *		the object files of the sources
     */
    public abstract File[] make (File[] files);

    /**
     * This method rebuilds all files of the project and keeps their
     * object files for the linker.
     */
    public void build ()
    {
	// The returned object files are dropped here. The linker reads them from the project, where
	// build(File[]) is to store them.
	build(getProjectFiles());
    }

    /**
     * This method compiles the out-of-date files of the project and keeps
     * their object files for the linker.
     */
    public void make ()
    {
	// The returned object files are dropped; make(File[]) is to keep them in the project.
	make(getProjectFiles());
    }

    /**
     * This protected method reads the extensions for source files from
     * the project information. The key of the item is <i>sourceExtension</i>.
     *
     * @return
     *		an array of Strings with the file extensions
     */
    protected String[] getExtensions ()
    {
	// A missing key passes an empty string, never null, to the split.
	return StringUtil.splitToWords(project.getProperty("sourceExtension", ""));
    }

    /**
     * This protected method reads the extensions for object files from
     * the project information. The key of the item is <i>objectExtension</i>;
     * its entries pair up by index with the source extensions.
     *
     * @return
     *		an array of Strings with the file extensions
     */
    protected String[] getObjectExtensions ()
    {
	// The i-th object extension belongs to the i-th source extension, so both lists need the same
	// number of entries.
	return StringUtil.splitToWords(project.getProperty("objectExtension", ""));
    }

    /**
     * This method returns the files of the current project.
     *
     * @return
     *		the project files
     */
    protected File[] getProjectFiles ()
    {
	// The files are read from numberOfFiles, file0, file1 and so on.
	return getFileList("numberOfFiles", "file");
    }

    /**
     * This method should be called by subclasses when a file is compiled.
     * A {@link ProgressMessage} is posted.
     *
     * @param label
     *		the text shown before the file name
     * @param file
     *		the file (relative to the project directory)
     * @param cur
     *		the number of the file
     * @param max
     *		the number of files to compile
     */
    protected void notifyCompile (String label, File file, int cur, int max)
    {
	postMessage(new ProgressMessage(label, file, cur, max));
    }

    /**
     * This method should be called by subclasses when the compilation ends.
     * The progress display is cleared and a {@link TerminateMessage} is posted.
     *
     * @param success
     *		<code>true</code> if the compilation was successful
     */
    protected void notifyEndOfCompile (boolean success)
    {
	// The progress is cleared before the end is told, as with the class browser.
	postMessage(new ClearProgressMessage());
	postMessage(new TerminateMessage(success));
    }

    /**
     * This method should be called by subclasses when the compilation starts.
     * The list of error messages is cleared.
     */
    protected void notifyStartOfCompile ()
    {
	// The errors of the previous compile are removed before new ones arrive.
	postMessage(new ClearErrorMessage());
    }

    /**
     * This method stores the object files for the linker in the project.
     *
     * @param objects
     *		the object files
     */
    protected void setObjectFiles (File[] objects)
    {
	// The keys are numberOfObjects, object0, object1 and so on. The project is marked changed only
	// if the list differs.
	setFileList("numberOfObjects", "object", objects);
    }
}
