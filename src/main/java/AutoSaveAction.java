import Utils.ResourceUtil;
import Dialogs.AutoSaveDlg;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import java.awt.event.ActionEvent;
import java.io.File;

/**
 * This class is an action for saving the current file automatically
 * after a configurable interval of time, after asking the user.
 */
class AutoSaveAction extends SaveAction
{
    /**
     * This flag indicates that the initialization of this action by
     * the first action event is completed.
     *
     * @see #actionPerformed(ActionEvent)
     */
    private boolean initOk = false;
    /**
     * This instance variable of the auto save object remembers the time of
     * the last save or of the last unchanged check.
     *
     * @see #timerEvent(ActionEvent)
     */
    private long millis = System.currentTimeMillis();
    /**
     * This instance variable of the auto save object remembers the time
     * between two auto saves in milliseconds.
     *
     * @see #timerEvent(ActionEvent)
     */
    private long distance;
    /**
     * This flag tells whether auto saving is enabled.
     */
    private boolean enabled;
    /**
     * This flag remembers if auto saving is suspended because the user
     * refused it or saving has gone wrong.
     */
    private boolean disabled = false;
    /**
     * This instance variable is a timer for auto saving.
     * At the appropriate time, its event handler is called.
     *
     * @see #actionPerformed(ActionEvent)
     * @see #timerEvent(ActionEvent)
     * @see #settingsEvent(ActionEvent)
     * @see #initEvent(ActionEvent)
     */
    private Timer timer;

    /**
     * This constructor for an auto saving SaveAction object
     * creates a timer for auto saving.
     *
     * @param editor
     *		the editor to which the current file belongs
     */
    AutoSaveAction (AbstractEditor editor)
    {
	// The timer is one-shot and is restarted after every event, so it fires about every 3 s.
	super(editor, "auto-save");

        // Create a 3 s timer for auto saving.
      	timer = new Timer(3000, this);
      	timer.setRepeats(false);
      	timer.start();
    }

    /**
     * This tracker tells whether the editor's frame is active.
     * Auto saving only takes place while it is.
     */
    private WindowStateTracker wndState = new WindowStateTracker();

    // Functional methods that implement the actions.

    /**
     * This method dispatches the action events: the first event initializes
     * the action, later timer events check for auto saving and all other
     * events show the settings dialog. Afterwards the timer is restarted.
     *
     * @param event
     *		the action event
     * @see #timer
     * @see #timerEvent(ActionEvent)
     * @see #settingsEvent(ActionEvent)
     * @see #initEvent(ActionEvent)
     */
    public void actionPerformed (ActionEvent event)
    {
	// The first event, whatever its source, only initializes; after that, timer events check
	// saving and all other events open the settings.
	if (initOk)
	  if (event.getSource() instanceof Timer)
	    timerEvent(event);
	  else
	    settingsEvent(event);
	  // end of else
	else
	{
	  initEvent(event);
	  initOk = true;
	} // end of else

	// Restarting here keeps the 3 s polling going, also after a settings dialog.
	timer.restart();
    }

    /**
     * This method checks whether the file is to be auto-saved and asks the
     * user before saving it.
     *
     * @param event
     *		the timer event
     */
    protected void timerEvent (ActionEvent event)
    {
	// An unchanged file resets the clock and lifts a suspension, so the interval counts from the
	// last unchanged check.
	if (! editor.isChanged())
	{
	  millis = System.currentTimeMillis();
	  disabled = false;
	  return;
	} // end of then

	// Nothing is asked before distance ms have passed since the last save or check, or while the
	// frame is inactive.
	if (! enabled || disabled || ! wndState.isActive() ||
	    System.currentTimeMillis() < millis + distance)
	  return;
	// end of then

	switch (autoSaveOption())
	{
	    case JOptionPane.YES_OPTION:
		if (save())
		{
		  millis = System.currentTimeMillis();
		  return;
		} // end of then
		// If saving goes wrong, the disable assignment is executed.
		break;
	    case JOptionPane.NO_OPTION:
		millis = System.currentTimeMillis();
		return;
	    default:
		break;
	} // end of switch

	// Cancel, a closed dialog or a failed save suspend asking until the file is unchanged or the
	// settings are confirmed.
	disabled = true;
    }

    /**
     * This method shows the auto save options dialog and stores the
     * chosen settings in the desktop properties.
     *
     * @param event
     *		the action event
     */
    protected void settingsEvent (ActionEvent event)
    {
	AutoSaveDlg dlg = new AutoSaveDlg(frame, (int)(distance/60000),
	enabled, resources, "autoSaveOptionsDlg.");
	dlg.setVisible(true);
	if (dlg.isCanceled())
	  return;
	// end of then

	enabled = dlg.getEnabled();
	desktop.setProperty("autoSaveEnabled", String.valueOf(enabled));

	// Minutes are stored as milliseconds, e.g. 10 minutes gives 600000.
	distance = dlg.getMinutes()*60000;
	desktop.setProperty("autoSaveTime", String.valueOf(distance));

	disabled = false;
    }

    /**
     * This method reads the auto save settings from the desktop properties
     * and starts tracking the state of the frame.
     *
     * @param event
     *		the first action event
     */
    protected void initEvent (ActionEvent event)
    {
	String time = desktop.getProperty("autoSaveTime");

	frame.addWindowListener(wndState);

	// The default is 10 minutes; a stored value below one minute is replaced by this default.
	if (time == null)
	  distance = 600000;
	else
	  distance = Long.valueOf(time).longValue();
	// end of else

	if (distance < 60000)
	{
	  System.err.println(
	    "ProjectPanel.AutoSaveAction: Auto save time out of range");
	  distance = 600000;
	} // end of then

	String enabledAutoSave =
	desktop.getProperty("autoSaveEnabled");

	// A missing setting means enabled.
	enabled =
	(enabledAutoSave == null ||
	 Boolean.valueOf(enabledAutoSave).booleanValue());
    }

    /**
     * This method asks the user whether the current file is to be saved
     * automatically.
     *
     * @return
     *		the result code of the dialog
     * @see JOptionPane
     */
    protected int autoSaveOption ()
    {
    	File file = getCurrentFile();
        // Whole minutes since the last save, truncated, e.g. 659999 ms gives 10.
        long minutes = (System.currentTimeMillis() - millis)/60000;
        String part1 =
	  ResourceUtil.getResStringOrKey(resources, "autoSaveDlg.Text1");
        String part2 =

	  ResourceUtil.getResStringOrKey(resources, "autoSaveDlg.Text2");
        String message =

	  "\"" + (file == null ?
	  ResourceUtil.getResStringOrKey(resources, "untitled") :
	  file.getPath()) + "\" " + part1 + " " + minutes + " " + part2;

        return
  	  JOptionPane.showConfirmDialog(
	  frame, message, originalTitle,
	  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
}
