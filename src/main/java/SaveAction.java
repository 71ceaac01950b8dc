import Utils.BundleProperties;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;

/**
 * This class is the action for saving the current file of an editor.
 */
class SaveAction extends AbstractAction
{
    /**
     * The editor to which the current file belongs.
     */
    protected AbstractEditor editor;
    /**
     * The frame of the editor, used for placing dialogs.
     */
    protected Frame frame;
    /**
     * The resource strings for the user interface elements.
     */
    protected BundleProperties resources;
    /**
     * The desktop properties, where settings of the action are kept.
     */
    protected BundleProperties desktop;
    /**
     * The title of the editor's frame without the file name.
     */
    protected String originalTitle;

    /**
     * This constructor sets up the action for an editor.
     *
     * @param editor
     *		the editor to which the current file belongs
     * @param name
     *		the name of the action
     */
    SaveAction (AbstractEditor editor, String name)
    {
	super(name);

	this.editor = editor;
	// The frame is fetched once here, so this action's dialogs never see a frame the editor hands
	// out later.
	frame = editor.getFrame();
	resources = editor.resources;
	// Both fields hold the same object, so a setting written through desktop is also read back
	// through resources.
	desktop = editor.resources;
	// The title is copied at construction, so a later change to the editor's original title does
	// not reach this action.
	originalTitle = editor.originalTitle;
    }

    /**
     * This method saves the current file.
     *
     * @param event
     *		the action event
     */
    public void actionPerformed (ActionEvent event)
    {
	// The success flag from save is dropped here; only direct callers of save can act on it.
	save();
    }

    /**
     * This method saves the current file; an unnamed buffer asks for a
     * file name first.
     *
     * @return
     *		false if the user canceled or the file could not be written
     */
    protected boolean save ()
    {
	return editor.saveCurrentFile();
    }

    /**
     * This method returns the current file of the editor.
     *
     * @return
     *		the file, or null for an unnamed buffer
     */
    protected File getCurrentFile ()
    {
	return editor.getCurrentFile();
    }
}
