import Messages.AddFileMessage;
import Messages.Message;

import Utils.Assert;
import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.StringUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Properties;

/**
 * This is the abstract super class of all <i>macro processors</i>,
 * which offers several helper methods to its subclasses.
 */
public abstract class AbstractMacroprocessor extends Observable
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
     * @see #resources
     * @see #project
     */
    public AbstractMacroprocessor
    (BundleProperties resources, Properties project)
    {
	this.resources = resources;
	this.project = project;
    }

    /**
     * This here is a callback method for sub-classes.
     * It enables a macroprocessor to add a file to the project.
     * A {@link AddFileMessage} is posted for every file added.
     *
     * @param file
     *		the added file
     * @see AddFileMessage
     * @see Observable
     */
    public void addFileToProject (File file)
    {
	// postMessage marks this object changed first, so every added file reaches the observers, even
	// when the same file is added twice.
	postMessage(new AddFileMessage(file));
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
        // The checked ClassNotFoundException becomes an Error, so this can be used inside the
        // field-caching expressions of getInstance without a try block.
        Class cls = null;

        try
        {
            cls = Class.forName(className);
        } // end of try
        catch (ClassNotFoundException exc)
        {
            // Throws only a Java Error.
            throw new NoClassDefFoundError(exc.getMessage());
        } // end of catch

        return cls;
    }

    /**
     * This protected method reads the extensions for template files from
     * the project information. The key of the item is <i>templateExtension</i>.
     *
     * @return
     *		an array of Strings with the file extensions
     */
    protected String[] getExtensions ()
    {
	String extensionSet = project.getProperty("templateExtension");

	Assert.assert_(extensionSet != null, "Extension for template files not found");

	return StringUtil.splitToWords(extensionSet);
    }

    /**
     * This method returns the macro for the given command string.
     *
     * @param command
     *		the action identifying string
     * @return
     *		the macro for the command
     */
    public abstract String getMacro (String command);

    /**
     * This default info method returns a label containing the name of the class.
     *
     * @return
     *		a text labeled component
     */
    public Component getInfo ()
    {
	return new Label(getClass().getName());
    }

    // Cached parameter classes of the constructor looked up by getInstance().
    static Class bundlePropertiesClass;
    static Class propertiesClass;
    /**
     * This factory method creates a macroprocessor whose class-name was given as a parameter.
     * The resulting macroprocessor is initialized with the given
     * properties.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     */
    public static AbstractMacroprocessor getInstance
    (String className, BundleProperties resources, Properties project)
    {
	// A null class name gives null without any reflection; callers must handle a null processor.
	if (className == null)
	    return null;
	Object[] initargs = {resources, project};
	// The parameter classes are looked up once and cached in static fields. Their order must match
	// initargs and the subclass constructor (BundleProperties, Properties); getConstructor finds
	// only a public constructor with exactly these types.
	Class[] parmtypes =
	{
	    bundlePropertiesClass != null ?
	    bundlePropertiesClass :
	    (bundlePropertiesClass = classForName("Utils.BundleProperties")),

	    propertiesClass != null ?
	    propertiesClass :
	    (propertiesClass = classForName("java.util.Properties"))
	};
	AbstractMacroprocessor macroprocessor = null;

	// Every reflective failure is only printed and leaves the result null. A loaded class that is
	// no AbstractMacroprocessor is not caught here and ends in a ClassCastException.
	try
	{
	    macroprocessor =
	    (AbstractMacroprocessor)Class

	    .forName(className)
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

	return macroprocessor;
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
     * This method generates a reader for the input of a template file.
     *
     * @param parent
     *		a frame for showing dialogs
     * @return
     *		a <code>Reader</code> for reading the template
     */
    public abstract Reader getTemplate (Frame parent);

    /**
     * This method generates a reader for the input of a template file.
     *
     * @param parent
     *		a frame for showing dialogs
     * @param template
     *		the template file
     * @return
     *		a <code>Reader</code> for reading the template
     */
    public abstract Reader getTemplate (Frame parent, File template);

    /**
     * This method gets the template directory from
     * the project information. The key of the item is <i>templateDir</i>.
     * If it is not set, the current working directory is returned.
     *
     * @return
     *		the template directory as a local file name
     */
    protected String getTemplateDirectory ()
    {
	String url = project.getProperty("templateDir");

	// The directory is stored as a URL (see setTemplateDirectory) and turned back into a local
	// file name; without the key the working directory is used.
	if (url != null)
	    return FileUtil.urlToFile(url);
	else
	    return System.getProperty("user.dir");
    }

    /**
     * This method checks if the subclass declares a method with a certain name and
     * a certain number and type of formal parameters.
     *
     * @param name
     *		the name of the method
     * @param classNames
     *		an array of qualified names of the classes of the formal parameters
     * @return
     *		<code>true</code> if method found, otherwise <code>false</code>
     */
    private boolean hasMethod (String name, String[] classNames)
    {
	// getDeclaredMethod looks only at the runtime class itself, so a method inherited from an
	// intermediate superclass or from this class is not found.
	Class thisClass = getClass();
	boolean result = true;
	Class[] parmTypes = new Class [classNames.length];

	try
	{
	    for (int i = 0; i < parmTypes.length; i++)
		parmTypes[i] = Class.forName(classNames[i]);

	    thisClass.getDeclaredMethod(name, parmTypes);
	} // end of try
	catch (NoSuchMethodException exc)
	{
	    result = false;
	} // end of catch
	catch (SecurityException exc)
	{
	    exc.printStackTrace();
	    result = false;
	} // end of catch
	catch (ClassNotFoundException exc)
	{
	    exc.printStackTrace();
	    result = false;
	} // end of catch

	return result;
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
	// This is false unless the concrete class declares settings(Frame) itself; the default
	// settings below never counts.
	return hasMethod("settings", new String [] {"java.awt.Frame"});
    }

    /**
     * This method defines which characters are recognized as escape characters for
     * the internal preprocessor.
     *
     * @param ch
     *		the character to check
     * @return
     *		<code>true</code> if the character is an escape character
     */
    public abstract boolean isPreprocEsc (char ch);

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
	notifyObservers(message);
    }

    /**
     * This method should be called by all methods which manipulate the project properties
     * and enter the modified status of the project.
     */
    protected void setProjectChanged ()
    {
	// The flag is stored as the string "true", which the rest of the project reads.
	project.put("changed", "true");
    }


    /**
     * This method stores the template directory as a URL in the project
     * properties and marks the project as changed if the value differs.
     *
     * @param dir
     *		the template directory as a local file name
     * @see #getTemplateDirectory()
     */
    protected void setTemplateDirectory (String dir)
    {
	String url = FileUtil.fileToURL(dir);

	// The URL forms are compared, so setting the same directory again does not mark the project as
	// changed.
	if (! url.equals(project.getProperty("templateDir")))
	{
	    project.put("templateDir", url);
	    setProjectChanged();
	} // end of then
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
	Assert.assert_(false, "Method should not be called");
    }
}
