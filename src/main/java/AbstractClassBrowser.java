import Messages.ClearProgressMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;

import Utils.BundleProperties;
import Utils.FrameUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.util.Properties;

/**
 * This is the abstract super class of all <i>class browsers</i>,
 * which offers several helper methods to its subclasses.
 * A class browser shows the classes of the project files in a view
 * panel, which the project window places beside the project list.
 */
public abstract class AbstractClassBrowser extends AbstractBuilder
{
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
    public AbstractClassBrowser
    (BundleProperties resources, Properties project)
    {
	super(resources, project);
    }

    /**
     * This factory method creates a class browser whose class-name was given as a parameter.
     * The resulting class browser is initialized with the given
     * properties.
     *
     * @param className
     *	     The full-spezified name of the class to load
     * @param resources
     *	     The application's desktop properties
     * @param project
     *	     The properties of the current project
     */
    public static AbstractClassBrowser getInstance
    (String className, BundleProperties resources, Properties project)
    {
	// A class that is not a class browser throws ClassCastException here; null passes through.
	return (AbstractClassBrowser)newInstance(className, resources, project);
    }

    /**
     * This method returns the panel showing the classes.
     *
     * @return
     *		the view panel
     */
    public abstract Component getViewPanel ();

    /**
     * This callback method for sub-classes posts the progress of a scan:
     * a {@link ProgressMessage} with the file scanned.
     *
     * @param label
     *		the text shown before the file name
     * @param relFile
     *		the file, relative to the project directory
     * @param cur
     *		the number of files scanned so far
     * @param max
     *		the number of files to scan
     */
    protected void notifyScan (String label, File relFile, int cur, int max)
    {
	// This is the same message type the compiler posts, so one progress display serves both.
	postMessage(new ProgressMessage(label, relFile, cur, max));
    }

    /**
     * This callback method for sub-classes tells the end of a scan:
     * the progress is cleared, then a {@link TerminateMessage} is posted.
     *
     * @param success
     *		<code>true</code> if the scan succeeded
     */
    protected void notifyEndOfScan (boolean success)
    {
	// The progress is cleared before the end is told, so observers that react to the
	// TerminateMessage already find the progress cleared.
	postMessage(new ClearProgressMessage());
	postMessage(new TerminateMessage(success));
    }

    /**
     * This method opens the file in an editor, showing the given line.
     * The editor is opened through the project window of the frame;
     * without one a beep answers.
     *
     * @param parent
     *		the frame of the view panel
     * @param file
     *		the file to show
     * @param line
     *		the line to show, counted from 0
     */
    protected void showLocation (Frame parent, File file, int line)
    {
	// Without a parent frame no project window is searched and the request only beeps.
	ProjectPanel panel = parent == null ? null :
	    (ProjectPanel) FrameUtil.contains(parent, ProjectPanel.class);

	// A beep is the only answer when no project panel holds the frame; nothing is opened.
	if (panel == null)
	    Toolkit.getDefaultToolkit().beep();
	else
	    panel.openFile(file, line);
    }

    /**
     * This method is called whenever the files of the project have changed.
     * The browser scans the new and changed files and updates its view.
     *
     * @param parent
     *		a frame for showing dialogs
     * @param files
     *		the files of the project
     */
    public abstract void update (Frame parent, File[] files);
}
