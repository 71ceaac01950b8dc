import Messages.ClearProgressMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;

import Utils.BundleProperties;
import Utils.StringUtil;

import java.awt.Frame;
import java.io.File;
import java.util.Properties;

/**
 * This is the abstract super class of all <i>linkers</i>.
 * A linker inspects the object files of the last make or build
 * (<i>numberOfObjects</i>, <i>object0</i>, ...) and finds the files
 * that can be run; they are kept in the project
 * (<i>numberOfExecutables</i>, <i>executable0</i>, ...) for the
 * execute module. The end of linking is reported with a
 * {@link TerminateMessage} before {@link #link(Frame)} returns.
 */
public abstract class AbstractLinker extends AbstractBuilder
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
    public AbstractLinker
    (BundleProperties resources, Properties project)
    {
	// Only passes both arguments on to AbstractBuilder.
	super(resources, project);
    }

    /**
     * This factory method creates a linker whose class-name was given as a parameter.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     * @return
     *	     the linker or <code>null</code> if it could not be created
     */
    public static AbstractLinker getInstance
    (String className, BundleProperties resources, Properties project)
    {
	// A null result passes through the cast. An object of another type throws ClassCastException.
	return (AbstractLinker)newInstance(className, resources, project);
    }

    /**
     * This protected method reads the extensions for object files from
     * the project information. The key of the item is <i>objectExtension</i>.
     *
     * @return
     *		an array of Strings with the file extensions
     */
    protected String[] getExtensions ()
    {
	// A missing objectExtension key is read as an empty string.
	return StringUtil.splitToWords(project.getProperty("objectExtension", ""));
    }

    /**
     * This method links the object files of the last make or build of the
     * compiler and keeps the executable files for the execute module.
     * The end is reported before this method returns.
     *
     * @param parent
     *		a frame for showing dialogs
     */
    public void link (Frame parent)
    {
	// The object list of the last make or build is read first. The array returned by the subclass
	// is then stored under the executable keys that AbstractExecute.getProjectFiles reads.
	setFileList("numberOfExecutables", "executable",
		    link(parent, getFileList("numberOfObjects", "object")));
    }

    /**
     * This method links the given object files. Subclasses must call
     * {@link #notifyEndOfLink(boolean)} before they return.
     *
     * @param parent
     *		a frame for showing dialogs
     * @param objectFiles
     *		the object files to link
     * @return
     *		the files which can be executed
     */
    public abstract File[] link (Frame parent, File[] objectFiles);

    /**
     * This method should be called by subclasses when a file is linked.
     * A {@link ProgressMessage} is posted.
     *
     * @param label
     *		the text shown before the file name
     * @param file
     *		the file (relative to the project directory)
     * @param cur
     *		the number of the file
     * @param max
     *		the number of files to link
     */
    protected void notifyLink (String label, File file, int cur, int max)
    {
	// cur and max are passed on unchanged; this method does not check them against each other.
	postMessage(new ProgressMessage(label, file, cur, max));
    }

    /**
     * This method should be called by subclasses when linking ends.
     * The progress display is cleared and a {@link TerminateMessage} is posted.
     *
     * @param success
     *		<code>true</code> if linking was successful
     */
    protected void notifyEndOfLink (boolean success)
    {
	// The progress display is cleared before the TerminateMessage, so observers never see progress
	// left over after the end.
	postMessage(new ClearProgressMessage());
	postMessage(new TerminateMessage(success));
    }

    /**
     * This method switches the installed {@link SwitchableSecurityManager}
     * on or off, so that the classes loaded while linking cannot end the
     * application with <code>System.exit</code>.
     *
     * @param on
     *		<code>true</code> to protect the environment
     */
    protected void protectEnvironment (boolean on)
    {
	// This is null when no security manager is installed; the instanceof test below is then false.
	SecurityManager manager = System.getSecurityManager();

	// Without a SwitchableSecurityManager (e.g. a linker used outside the IDE) nothing is switched.
	if (manager instanceof SwitchableSecurityManager)
	    ((SwitchableSecurityManager)manager).setEnabled(on);
    }
}
