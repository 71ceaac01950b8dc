import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Exit the application once all frames have been closed. 
 */
class ExitAction extends AbstractAction 
{

	/**
	 * A potential window manager needing reaction on exit command.
	 */
	protected FrameManager fm;

	
	/**
	 * The constructor building the action to handle all clicks on the "Exit" 
	 * item.
	 */
	ExitAction(FrameManager paramFM)
	{
		this(paramFM, "exit");
	}

	
	ExitAction(FrameManager paramFM, String name)
	{
		super(name);
		fm = paramFM;
	}
	
	
	/**
	 * Connect the exit item with the window close operation, such that the 
	 * desktop properties are stored thereafter.
	 *
	 * @param  ev  the specific event thrown when exiting the program.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		// Nothing is saved and the program does not exit unless every frame agreed to close.
		if (fm.closeAll())
		{
			// Help windows are shut down and desktop properties are saved before exit, because
			// System.exit() ends the process.
			AbstractHelpWindow.quit();
			ProjectPanel.saveDesktopProperties();
			System.exit(0);
		}
	}
}
