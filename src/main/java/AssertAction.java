import Utils.BundleProperties;
import Utils.FrameUtil;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

/**
 * This class implements the action for inserting an assertion into the editor
 * of the codepad panel.
 */
class AssertAction extends AbstractAction
{
    /**
     * The name of the <b>assert</b> action.
     */
    private static final String ASSERT_ACTION = "assert";
    /**
     * These constants are the identifying strings for the title and the
     * prompt of the assertion dialog.
     *
     * @see #resources
     */
    private static final String TITLE = "AssertDlg.title";
    private static final String TEXT = "AssertDlg.text";
    /**
     * These constants are the identifying strings for the parts of an
     * assert line.
     * <ul>
     * <li><b>AssertDlg.content1</b>
     *		the beginning of an assert line
     * <li><b>AssertDlg.content1alt</b>
     *		substitute for the beginning, used with a relative assertion directory
     * <li><b>AssertDlg.content2</b>
     *		the middle part of an assert line
     * <li><b>AssertDlg.content2alt</b>
     *		substitute for the middle part, used with a relative assertion directory
     * <li><b>AssertDlg.content3</b>
     *		the end of an assert line
     * </ul>
     * @see #resources
     * @see #project
     */
    private static final String CONTENT1 = "AssertDlg.content1";
    private static final String CONTENT1ALT = "AssertDlg.content1alt";
    private static final String CONTENT2 = "AssertDlg.content2";
    private static final String CONTENT2ALT = "AssertDlg.content2alt";
    private static final String CONTENT3 = "AssertDlg.content3";

    /**
     * This constructor just sets up the environment for the user action.
     * No user interface elements are created.
     *
     * @param parent
     *		the frame containing the codepad panel, used for placing dialogs
     * @param resources
     *		the resource strings for the user interface elements
     * @param project
     *		the project properties
     * @see #resources
     * @see #project
     * @see #actionPerformed(ActionEvent)
     */
    AssertAction (Frame parent, BundleProperties resources, Properties project)
    {
	super(ASSERT_ACTION);

	frame = parent;
	this.resources = resources;
	this.project = project;
    }

    /**
     * This here is the handler for the action. It asks for the assertion
     * and replaces the current selection of the editor with an assert line.
     *
     * @param event
     *		the action event that has started the action
     * @see #resources
     * @see #project
     */
    public void actionPerformed (ActionEvent event)
    {
	// The panel class is looked up once and cached; the panel is searched within the parent frame.
	CodepadPanel panel =
	(CodepadPanel)FrameUtil.contains(frame,
	codepadPanelClass != null ?
	codepadPanelClass :
	(codepadPanelClass = classForName("CodepadPanel")));
	if (panel == null)
	{
	    System.err.println("AssertAction: CodepadPanel" +
			       " not found");
	    return;
	} // end of then
	JTextComponent editor = panel.getEditor();

        String content =
	JOptionPane.showInputDialog(
	    frame,
	    resources.getProperty(TEXT, TEXT),
	    resources.getProperty(TITLE, TITLE),
	    JOptionPane.PLAIN_MESSAGE
	);
	// Cancel returns null and an empty entry inserts nothing.
	if (content != null && ! content.equals(""))
	{
	    String relativeDirectory =
	    project.getProperty("curAssertRelDir");

	    String left;
	    // With a relative assertion directory, that directory appears twice: before the
	    // alternative beginning and before the alternative middle part. Missing resources fall
	    // back to their keys.
	    if (relativeDirectory != null &&
	        ! relativeDirectory.equals(""))
	      left = relativeDirectory +
	      resources.getProperty(CONTENT1ALT, CONTENT1ALT) +
	      relativeDirectory +
	      resources.getProperty(CONTENT2ALT, CONTENT2ALT);
	      else
	      left = resources.getProperty(CONTENT1, CONTENT1) +
	      resources.getProperty(CONTENT2, CONTENT2);
	    // end of else

	    editor.replaceSelection(
	      left + ' ' + content +
	      resources.getProperty(CONTENT3, CONTENT3));
	} // end of then
    }

    static Class codepadPanelClass;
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
     * The parent frame which is used for placing the dialogs.
     *
     * @see #actionPerformed(ActionEvent)
     */
    protected Frame frame;
    /**
     * The application's desktop properties.
     *
     * @see #actionPerformed(ActionEvent)
     */
    protected BundleProperties resources;
    /**
     * The properties of the current project.
     *
     * @see #actionPerformed(ActionEvent)
     */
    protected Properties project;
}
