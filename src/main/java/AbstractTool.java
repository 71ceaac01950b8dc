import Messages.Message;

import Utils.Assert;
import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.StringUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.AbstractAction;

/**
 * This class is designed as a super class for all <i>tools</i>.
 * It manages the tool's actions and gives access to the project properties.
 */
public abstract class AbstractTool extends Observable
implements ActionListener
{
    /**
     * Constant for the file identifier for project files.
     */
    protected static final String PROJECT = "projectExtension";
    /**
     * Constant for the file identifier for source files.
     */
    protected static final String SOURCE = "sourceExtension";
    /**
     * Constant for the file identifier for object files.
     */
    protected static final String OBJECT = "objectExtension";
    /**
     * Constant for the file identifier for executable files.
     */
    protected static final String EXECUTABLE = "execExtension";
    /**
     * Constant for the file identifier for template files.
     */
    protected static final String TEMPLATE = "templateExtension";

    /**
     * The application's desktop properties.
     */
    protected final BundleProperties resources;
    /**
     * The prefix prepended to action names and command names.
     */
    protected final String keyPrefix;
    /**
     * The parent frame which may be needed for showing dialogs.
     */
    protected Frame parent;

    /**
     * The properties of the current project.
     */
    private final Properties project;

    /**
     * The table mapping the command strings to actions which are to be executed
     * if the command is invoked.
     */
    private Hashtable commands;

    /**
     * The only constructor for a tool. It stores the arguments in
     * instance variables.
     *
     * @param resources
     *		the resource strings for the user interface elements
     * @param project
     *		the properties for the actual project
     * @param keyPrefix
     *		the prefix prepended to action names and command names
     * @see #resources
     * @see #project
     */
    public AbstractTool
    (BundleProperties resources, Properties project, String keyPrefix)
    {
	this.resources = resources;
	this.project = project;
	this.keyPrefix = keyPrefix;
	parent = null;
    }

    /**
     * This method is used by the actions of the tool.
     *
     * @param event
     *		the action event that has started the tool
     */
    public abstract void actionPerformed (ActionEvent event);

    /**
     * This method loads a class by name and turns a missing class
     * into a <code>NoClassDefFoundError</code>.
     *
     * @param className
     *          the full-spezified name of the class to load
     */
    static Class classForName (String className)
    {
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
     * This method returns the command strings of the actions issued by the tool.
     *
     * @return
     *		an array of command names which have not been prepended
     *		with the identifying key
     */
    protected abstract String[] getActionCommands ();

    /**
     * This here is the factory method for the actions of the tool.
     * The actions are created on the first call and forward their
     * events to {@link #actionPerformed(ActionEvent)}.
     *
     * @return
     *		an array of actions
     */
    public Action[] getActions ()
    {
	// Actions are built only once. getState, setState and setEnabled look into commands, so
	// getActions must have been called before them.
	if (commands == null)
	{
	    String[] actionCommands = getActionCommands();
	    String commandName;

	    // The table is sized to the command count; an empty list falls back to the default
	    // capacity.
	    commands =

	    actionCommands.length > 0 ?
	    new Hashtable(actionCommands.length):
	    new Hashtable();

	    for (int i = 0; i < actionCommands.length; i++)
	    {
		// The key is the prefix plus the command, the same form the lookup methods build.
		// Duplicate commands collapse into one action.
		commandName = keyPrefix + actionCommands[i];
		commands.put(commandName,
			 new AbstractAction(commandName)
			 {
			     public void actionPerformed(ActionEvent event)
			     {
				 // All actions share the tool's single handler, which receives the original event
				 // and tells them apart by its command.
				 AbstractTool.this.actionPerformed(event);
			     }
			 }
		);
	    }
	} // end of then

	// The array order follows the Hashtable enumeration, not the order of getActionCommands.
	Action[] actions = new Action [commands.size()];
	Enumeration keys = commands.keys();
	for (int i = 0; i < actions.length; i++)
	    actions[i] = ((Action)commands.get(keys.nextElement()));

	return actions;
    }

    /**
     * This method reads the extensions of files with a certain type from
     * the project information.
     * The key of this item must be passed to this method.
     *
     * @param key
     *		the key of the file extension list
     * @return
     *		an array of Strings with the file extensions
     */
    protected String[] getExtensions (String key)
    {
	String extensions = project.getProperty(key);

	Assert.assert_(extensions != null, "Resource for file extensions not found");

	return StringUtil.splitToWords(extensions);
    }

    // Cached parameter classes of the constructor looked up by getInstance().
    static Class bundlePropertiesClass;
    static Class propertiesClass;
    static Class stringClass;
    /**
     * This static factory method creates a tool whose class-name was given as a parameter.
     * The resulting tool is initialized with the given properties and key prefix.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     * @param keyPrefix
     *	     The prefix prepended to action names and command names
     */
    public static AbstractTool getInstance
    (String className, BundleProperties resources, Properties project, String keyPrefix)
    {
	AbstractTool currentTool;
	if (className == null)
	{
	    currentTool = null;
	}
	else
	{
	    Object[] initargs = {resources, project, keyPrefix};
	    // Cached like in the macroprocessor factory; the order must match initargs and a public
	    // constructor (BundleProperties, Properties, String).
	    Class[] parmtypes =
	    {
		bundlePropertiesClass != null ?
		bundlePropertiesClass :
		(bundlePropertiesClass = classForName("Utils.BundleProperties")),

		propertiesClass != null ?
		propertiesClass :
		(propertiesClass = classForName("java.util.Properties")),

		stringClass != null ?
		stringClass :
		(stringClass = classForName("java.lang.String"))
	    };

	    currentTool = null;

	    try
	    {
		// Reflective failures are printed and return null; a class that is no AbstractTool throws
		// ClassCastException.
		currentTool =
		(AbstractTool)Class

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
	}

	return currentTool;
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

	return FileUtil.urlToFile(url);
    }

    /**
     * This method converts all file descriptions of the current project into an
     * array of File objects.
     *
     * @return
     *		the current project file objects
     */
    protected File[] getProjectFiles ()
    {
	// numberOfFiles must be set to an integer, or parseInt throws. For 3 the keys file0, file1 and
	// file2 are read.
	int nmbOfFiles =
	Integer.parseInt(project.getProperty("numberOfFiles"));

	// A negative count would make the Vector constructor throw, so it gets capacity 1 and the loop
	// runs zero times.
	Vector files = new Vector(nmbOfFiles > 0 ? nmbOfFiles : 1);
	String urlAsString;
	for (int i = 0; i < nmbOfFiles; i++)
	{
	    urlAsString = project.getProperty("file" + i);
	    // A gap in the numbering stops reading; the files found before it are still returned.
	    if (urlAsString == null)
	    {
		System.err.println("AbstractTool: " +
				   "Project file number wrong.");
		break;
	    } // end of then

	    files.addElement(new File(FileUtil.urlToFile(urlAsString)));
	}

	File[] array = new File [files.size()];
	for (int i = 0; i < array.length; i++)
	    array[i] = (File)files.elementAt(i);

	return array;
    }

    /**
     * This protected method reads a project property.
     *
     * @param key
     *		the key of the property
     * @return
     *		the value of the property or <code>null</code>, if it is not set
     */
    protected String getProjectProperty (String key)
    {
	return project.getProperty(key);
    }

    /**
     * This method gets the state of a tool setting button.<br>
     * <ul>
     * <li><code>false</code>, if the button is unpressed
     * <li><code>true</code>, otherwise
     * </ul>
     *
     * @param toolProperty
     *		the key of the property
     * @return
     *		the state of the button
     */
    protected boolean getState (String toolProperty)
    {
	Action button =
	(Action)commands.get(keyPrefix + toolProperty);

	// Unboxing requires the button to hold a Boolean under "checked", so setState must have run
	// for it; unknown names give false.
	return button != null && (Boolean)button.getValue("checked");
    }

    /**
     * This protected method reads a tool property.
     * The key of the property is prepended with the prefix of the toolset.
     *
     * @param key
     *		the key of the property
     * @return
     *		the value of the property or <code>null</code>, if it is not set
     */
    protected String getToolProperty (String key)
    {
	return project.getProperty(keyPrefix + key);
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
	setChanged();
	notifyObservers(message);
    }

    /**
     * This callback method for sub-classes enables the tools to write
     * a property into the tools properties.
     * The key of the item is prepended with the prefix of the toolset.
     *
     * @param key
     *		the key of the property
     * @param value
     *		the value of the property
     */
    protected void putToolProperty (String key, String value)
    {
	String toolKey = keyPrefix + key;

	// value must not be null. Only a different value is stored and marks the project as changed.
	if (! value.equals(project.getProperty(toolKey)))
	{
	    project.put(toolKey, value);
	    project.put("changed", "true");
	} // end of then
    }

    /**
     * This protected method enables or disables certain actions of the tool.
     *
     * @param name
     *		the command string of the action without the key prefix
     * @param flag
     *		the flag whether the action is enabled or not
     */
    protected void setEnabled (String name, boolean flag)
    {
	Action action =
	(Action)commands.get(keyPrefix + name);

	if (action != null)
	    action.setEnabled(flag);
    }

    /**
     * This method sets the parent frame of this tool.
     */
    public void setParentFrame (Frame parent)
    {
	this.parent = parent;
    }

    /**
     * This method sets the state of a tool setting button.<br>
     *
     * @param toolProperty
     *		the key of the property
     * @param state
     *		the state to be set
     */
    protected void setState (String toolProperty, boolean state)
    {
	Action button =
	(Action)commands.get(keyPrefix + toolProperty);

	// Unknown names are ignored silently.
	if (button != null)
	    button.putValue(
	    "checked", state ? Boolean.TRUE : Boolean.FALSE);
    }
}
