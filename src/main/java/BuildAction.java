import Messages.LockMessage;
import Messages.TerminateMessage;
import Messages.UnlockMessage;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Observable;

/**
 * This action compiles and then links the current project.
 */
class BuildAction extends CompileAction
{
    /**
     * The name of the <b>build</b> action.
     */
    private static final String BUILD_ACTION = "build";

    /**
     * The linker to be started.
     *
     * @see #update(Observable,Object)
     */
    protected AbstractLinker linker;

    /**
     * This constructor just sets up the environment for the user actions.
     * No user interface elements are created.
     *
     * @param frame
     *		the parent frame which is used for placing dialogs
     * @param compiler
     *		this compiler compiles the current file
     * @param linker
     *		this linker links the current file
     * @see #linker
     * @see #actionPerformed(ActionEvent)
     */
    BuildAction (Frame frame, AbstractCompiler compiler, AbstractLinker linker)
    {
	super(BUILD_ACTION, frame, compiler);

	// The action stays disabled as long as no linker is set.
	this.linker = linker;

	// If no linker is active, disable the build action.
	setEnabled(this.linker != null);
    }

    /**
     * This here is the handler for the build action.
     *
     * @param event
     *		the action event that has started the build
     */
    public void actionPerformed (ActionEvent event)
    {
	if (! conditionalSave())
	  return;
	// end of then

	// Lock the framework and start compiling.
	compiler.postMessage(new LockMessage());
	// The observer is added after the lock message, so this action does not receive its own lock.
	compiler.addObserver(this);
        compiler.build();
    }

    /**
     * This method replaces the linker of the project.
     * It also enables or disables the build action.
     */
    public void setLinker (AbstractLinker linker)
    {
	this.linker = linker;
	// If no linker is active, disable the build action.
	super.setEnabled(this.linker != null);
    }

    /**
     * This method acts according to the phase of the build.
     * After a successful compilation the linker is started, otherwise
     * the framework is unlocked. When the linker terminates, the
     * framework is unlocked as well.
     *
     * @param observable
     *		the calling observable object
     * @param argument
     *		the argument for the update call
     */
    public void update (Observable observable, Object argument)
    {
	// The source tells the phase: a compiler termination ends compiling, any other termination is
	// taken as the linker's.
	if (argument instanceof TerminateMessage)
	  if (observable instanceof AbstractCompiler)
	  {
	    boolean ok = ((TerminateMessage)argument).success;
	    // Detaching first keeps later compiler messages from reaching this build.
	    compiler.deleteObserver(this);
	    if (ok)
	    {
	      // The linker runs only after a successful compilation; a failure unlocks at once.
	      linker.addObserver(this);
	      linker.link(frame);
	    } // end of then
	    else
	      compiler.postMessage(new UnlockMessage());
	  } // end of then
	  else
	  {
	    // Detaching before unlocking makes each build register with the linker only once.
	    linker.deleteObserver(this);
	    linker.postMessage(new UnlockMessage());
	  } // end of else
	// end of else
    }
}
