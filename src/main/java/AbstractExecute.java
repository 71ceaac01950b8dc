import Messages.ErrorMessage;
import Messages.TerminateMessage;

import Utils.BundleProperties;
import Utils.StringUtil;

import java.awt.Frame;
import java.io.File;
import java.util.Properties;

/**
 * This is the abstract super class of all <i>execute modules</i>.
 * An execute module runs one of the executable files found by the
 * linker (<i>numberOfExecutables</i>, <i>executable0</i>, ...) with the
 * program parameters of the project (<i>cmdLineParam</i>). The end of
 * a run is reported with a {@link TerminateMessage}.
 */
public abstract class AbstractExecute extends AbstractBuilder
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
    public AbstractExecute
    (BundleProperties resources, Properties project)
    {
	// Only passes both arguments on to AbstractBuilder, which keeps them for the helper methods
	// below.
	super(resources, project);
    }

    /**
     * This factory method creates an execute module whose class-name was given as a parameter.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     * @return
     *	     the execute module or <code>null</code> if it could not be created
     */
    public static AbstractExecute getInstance
    (String className, BundleProperties resources, Properties project)
    {
	// A null result passes through the cast unchanged. A created object that is no AbstractExecute
	// throws ClassCastException here.
	return (AbstractExecute)newInstance(className, resources, project);
    }

    /**
     * This method runs the current executable file of the project;
     * the user is asked only if none is chosen yet.
     *
     * @param parent
     *		a frame for showing dialogs
     */
    public abstract void defaultExecute (Frame parent);

    /**
     * This method lets the user choose the executable file and runs it.
     *
     * @param parent
     *		a frame for showing dialogs
     */
    public abstract void selectedExecute (Frame parent);

    /**
     * This protected method reads the extensions for files run by the
     * virtual machine from the project information. The key of the item
     * is <i>execExtension</i>.
     *
     * @return
     *		an array of Strings with the file extensions
     */
    protected String[] getExtensions ()
    {
	return StringUtil.splitToWords(project.getProperty("execExtension", ""));
    }

    /**
     * This method returns the program parameters of the project.
     * The key of the item is <i>cmdLineParam</i>.
     *
     * @return
     *		the parameters; an empty array if there are none
     */
    protected String[] getParameters ()
    {
	// A missing cmdLineParam key is read as an empty string rather than failing an assertion.
	return StringUtil.splitToWords(project.getProperty("cmdLineParam", ""));
    }

    /**
     * This method returns the executable files found by the last link.
     *
     * @return
     *		the executable files
     */
    protected File[] getProjectFiles ()
    {
	// Reads the same numberOfExecutables and executable keys that AbstractLinker.link stores after
	// linking.
	return getFileList("numberOfExecutables", "executable");
    }

    /**
     * This method checks whether the subclass declares its own
     * <code>selectedExecute(Frame)</code> method.
     *
     * @return
     *		<code>true</code> if a selected run is offered
     */
    public boolean hasSelectedExecute ()
    {
	return hasFrameMethod("selectedExecute");
    }

    /**
     * This method should be called by subclasses when a run ends.
     * For a file an end message is posted; a {@link TerminateMessage}
     * is posted always.
     *
     * @param exitValue
     *		the exit value of the run
     * @param file
     *		the file that was run, or <code>null</code> if nothing was run
     *		or the end of the run is not awaited
     */
    protected void notifyTermination (int exitValue, File file)
    {
	if (file != null)
	{
	    String name = file.getAbsolutePath();
	    String dir = getProjectDirectory();

	    // The name is shown relative to the project directory when the file lies under it.
	    if (name.startsWith(dir))
	    {
		// For the directory "/home/p" and the file "/home/p/bin/a", the cut leaves "/bin/a", and
		// dropping the separator below gives "bin/a".
		name = name.substring(dir.length());
		if (name.startsWith(File.separator))
		    name = name.substring(1);
	    } // end of then
	    // An exit value of 0 is posted as a plain message, and any other value as an error.
	    postMessage(new ErrorMessage(exitValue == 0 ? ErrorMessage.MESSAGE : ErrorMessage.ERROR,
					 "Run of \"" + name + "\" done; exit value " + exitValue + "."));
	} // end of then
	// This is posted even when file is null, so observers always learn that the run ended. Success
	// means an exit value of exactly 0.
	postMessage(new TerminateMessage(exitValue == 0));
    }
}
