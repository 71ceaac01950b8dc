import Messages.Message;

import Utils.Assert;
import Utils.BundleProperties;
import Utils.FileUtil;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

/**
 * This is the common super class of the build tools: the <i>compiler</i>,
 * the <i>linker</i> and the <i>execute module</i>, and of the <i>class browser</i>. Like the
 * {@link AbstractMacroprocessor} it offers several helper methods to
 * its subclasses and reports to its observers with messages.
 * The three tools must not subclass each other, since the actions tell
 * the phases of a build apart by the class of the reporting tool.
 */
abstract class AbstractBuilder extends Observable
{
    /**
     * The desktop properties.
     */
    protected final BundleProperties resources;
    /**
     * The project properties.
     */
    protected final Properties project;

    /**
     * This constructor only stores the two arguments in instance
     * variables.
     *
     * @param resources
     *		the resource strings for the user interface elements
     * @param project
     *		the properties for the actual project
     */
    AbstractBuilder (BundleProperties resources, Properties project)
    {
	this.resources = resources;
	this.project = project;
    }

    /**
     * This method loads a class by name and turns a missing class
     * into a <code>NoClassDefFoundError</code>.
     *
     * @param className
     *          the full-spezified name of the class to load
     */
    static Class classForName (String className)
    {
	try
	{
	    // Class.forName uses the defining loader of AbstractBuilder, so tool classes must be
	    // visible to that loader.
	    return Class.forName(className);
	} // end of try
	catch (ClassNotFoundException exc)
	{
	    // A missing class becomes an Error, so callers need no throws clause and cannot mistake it
	    // for a tool that failed to construct.
	    throw new NoClassDefFoundError(exc.getMessage());
	} // end of catch
    }

    // Cached parameter classes of the constructor looked up by newInstance().
    static Class bundlePropertiesClass;
    static Class propertiesClass;
    /**
     * This factory method creates a tool whose class-name was given as a parameter.
     * The resulting tool is initialized with the given properties.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     * @return
     *	     the new tool or <code>null</code> if it could not be created
     */
    static Object newInstance
    (String className, BundleProperties resources, Properties project)
    {
	// A null class name gives null; callers must handle a missing tool.
	if (className == null)
	    return null;
	// The order of these arguments must match parmtypes. Every tool therefore needs a public
	// constructor taking exactly (BundleProperties, Properties).
	Object[] initargs = {resources, project};
	// The parameter classes are looked up once and then reused. A second concurrent lookup would
	// store the same class objects again.
	Class[] parmtypes =
	{
	    bundlePropertiesClass != null ?
	    bundlePropertiesClass :
	    (bundlePropertiesClass = classForName("Utils.BundleProperties")),

	    propertiesClass != null ?
	    propertiesClass :
	    (propertiesClass = classForName("java.util.Properties"))
	};
	Object tool = null;

	// Every reflective failure is only printed and leaves the result null.
	try
	{
	    // getConstructor finds only public constructors with exactly these parameter types. An
	    // exception thrown inside the constructor arrives as InvocationTargetException.
	    tool = Class.forName(className)
		.getConstructor(parmtypes)
		.newInstance(initargs);
	} // end of try
	catch (ClassNotFoundException exc)
	{
	    exc.printStackTrace();
	} // end of catch
	catch (IllegalAccessException exc)
	{
	    exc.printStackTrace();
	} // end of catch
	catch (InstantiationException exc)
	{
	    exc.printStackTrace();
	} // end of catch
	catch (NoSuchMethodException exc)
	{
	    exc.printStackTrace();
	} // end of catch
	catch (InvocationTargetException exc)
	{
	    exc.printStackTrace();
	} // end of catch

	// Null is returned both for an unknown class and for a constructor that threw.
	return tool;
    }

    /**
     * This method reads a numbered list of files from the project
     * information, e.g. <i>numberOfFiles</i> and <i>file0</i>, <i>file1</i>, ...
     * The files are stored as URLs.
     *
     * @param countKey
     *		the key of the number of files
     * @param prefix
     *		the key prefix of the files
     * @return
     *		the files; an empty array if the count is missing
     */
    protected File[] getFileList (String countKey, String prefix)
    {
	String count = project.getProperty(countKey);
	// A count that is not a number throws NumberFormatException, while surrounding blanks are
	// allowed. A negative count reads no files.
	int number = count == null ? 0 : Integer.parseInt(count.trim());
	// The guard keeps a negative count away from the Vector constructor, which rejects negative
	// capacities.
	Vector files = new Vector(number > 0 ? number : 1);
	String urlAsString;

	for (int i = 0; i < number; i++)
	{
	    // For example, prefix "file" and i 2 give the key "file2".
	    urlAsString = project.getProperty(prefix + i);
	    // A gap in the numbering stops reading; the files found before it are still returned.
	    if (urlAsString == null)
	    {
		System.err.println(getClass().getName() + ": " +
				   "Project file number wrong.");
		break;
	    } // end of then

	    files.addElement(new File(FileUtil.urlToFile(urlAsString)));
	}

	File[] array = new File [files.size()];
	files.copyInto(array);
	return array;
    }

    /**
     * This method writes a numbered list of files as URLs into the project
     * information. Entries behind the new end of the list are removed.
     * The project is marked as changed only if the list differs.
     *
     * @param countKey
     *		the key of the number of files
     * @param prefix
     *		the key prefix of the files
     * @param files
     *		the files to store
     */
    protected void setFileList (String countKey, String prefix, File[] files)
    {
	// The stored count is compared as text, so a stored " 3" differs from 3 and marks the project
	// changed.
	boolean changed = ! String.valueOf(files.length).equals(project.getProperty(countKey));
	String url;

	project.put(countKey, String.valueOf(files.length));
	for (int i = 0; i < files.length; i++)
	{
	    // Absolute paths make the stored URLs independent of the working directory.
	    url = FileUtil.fileToURL(files[i].getAbsolutePath());
	    if (! url.equals(project.getProperty(prefix + i)))
	    {
		project.put(prefix + i, url);
		changed = true;
	    } // end of then
	}
	// Entries of a longer former list are dropped up to the first gap.
	for (int i = files.length; project.remove(prefix + i) != null; i++)
	    changed = true;

	// Only the "changed" flag is set; nothing is saved here.
	if (changed)
	    setProjectChanged();
    }

    /**
     * This protected method reads the project directory from
     * the project information. The key of the item is <i>projectDir</i>.
     *
     * @return
     *		the project directory as a local file name
     */
    protected String getProjectDirectory ()
    {
	String url = project.getProperty("projectDir");

	Assert.assert_(url != null, "Project directory not spezified");

	// Only values starting with "file:/" are converted from URL form; any other value is taken as
	// a local path as it stands.
	if (url.startsWith("file:/"))
	    return FileUtil.urlToFile(url);
	else
	    return url;
    }

    /**
     * This method checks whether the subclass declares a method with a certain name
     * and a single parameter of type <code>java.awt.Frame</code>.
     *
     * @param name
     *		the name of the method
     * @return
     *		<code>true</code> if the method is found, otherwise <code>false</code>
     */
    boolean hasFrameMethod (String name)
    {
	// getDeclaredMethod looks only at the runtime class itself, so a method of this class does
	// not count.
	try
	{
	    // Only a parameter of exactly Frame matches. A subclass that inherits settings(Frame) from
	    // its own superclass reports false.
	    getClass().getDeclaredMethod(name, new Class [] {Frame.class});
	    return true;
	} // end of try
	catch (NoSuchMethodException exc)
	{
	    return false;
	} // end of catch
    }

    /**
     * This method checks whether the subclass declares its own
     * <code>settings(Frame)</code> method.
     *
     * @return
     *		<code>true</code> if a settings dialog is offered
     */
    public boolean hasSettings ()
    {
	return hasFrameMethod("settings");
    }

    /**
     * This callback method for sub-classes posts a message to all observers.
     *
     * @param message
     *		the message to be posted
     * @see Message
     * @see Observable
     */
    public void postMessage (Message message)
    {
	// Observable.notifyObservers does nothing unless setChanged was called before.
	setChanged();
	// Observers run on the calling thread before this method returns. notifyObservers clears the
	// changed state again.
	notifyObservers(message);
    }

    /**
     * This method should be called by all methods which manipulate the project properties
     * and enter the modified status of the project.
     */
    protected void setProjectChanged ()
    {
	// Any change to the project properties must end here so the project is seen as modified.
	project.put("changed", "true");
    }

    /**
     * This method shows a settings dialog.
     * It must be overwritten if the user is to be offered a possibility of
     * configuration, since {@link #hasSettings()} only reports
     * a settings method declared by the subclass.
     *
     * @param parent
     *		a frame for showing dialogs
     */
    public void settings (Frame parent)
    {
	// This is only reached when hasSettings() was ignored or gave true for a method that calls
	// super.
	Assert.assert_(false, "Method should not be called");
    }
}
