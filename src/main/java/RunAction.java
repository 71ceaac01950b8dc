import Messages.LockMessage;
import Messages.TerminateMessage;
import Messages.UnlockMessage;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Observable;

/**
 * RunAction.
 * Compiles, links and runs the program.
 */
class RunAction extends CompileAction {

	/** The name of this action. */
	private static final String RUN_ACTION= "run";

	/** The linking part of the action. */
	protected AbstractLinker linker;
	/** The execute "routine" of the action. */
	protected AbstractExecute execute;

	/** The success flag of the compiling and linking. */
	protected boolean success;

	/**
	 * Creates a new RunAction.
	 * @param frame the main frame of this application
	 * @param compiler the compile part
	 * @param linker the linking part
	 * @param execute the running part
	 */
	RunAction(Frame frame, AbstractCompiler compiler, AbstractLinker linker, AbstractExecute execute) {
		// The action starts disabled unless both a linker and an execute are present.
		super(RUN_ACTION, frame, compiler);
		this.linker= linker;
		this.execute= execute;
		// only enabled if stages are fully implemented
		setEnabled(this.linker != null && this.execute != null);
	}

	/**
	 * Creates a new RunAction.
	 * @param name the name of this action
	 * @param frame the main frame of this application
	 * @param compiler the compile part
	 * @param linker the linking part
	 * @param execute the running part
	 */
	RunAction(String name, Frame frame, AbstractCompiler compiler, AbstractLinker linker, AbstractExecute execute) {
		super(name, frame, compiler);
		this.linker= linker;
		this.execute= execute;
		// only enabled if stages are fully implemented
		setEnabled(this.linker != null && this.execute != null);
	}

	/**
	 * Performs the action.
	 * This is a polymorph method that queries <tt>performExecute()</tt>
	 * from a subclass to discover which part is started after compile and link.
	 */
	public void actionPerformed(ActionEvent event) {
		// save current file. if not successfull -> return
		if (!conditionalSave())
			return;

		// Locks before compiling; every end path in update() posts an unlock, so the lock is
		// released whether compile, link or run fails.
		compiler.postMessage(new LockMessage());
		// The observer is added before make() so the compiler's termination message reaches
		// update().
		compiler.addObserver(this);
		compiler.make();
	}

	/**
	 * The polymorph part, that will actually run the program.
	 */
	protected void performExecute() {
		execute.defaultExecute(frame);
	}

	/**
	 * Sets the execute that handles the part "running".
	 */
	public void setExecute(AbstractExecute execute) {
		this.execute= execute;
		super.setEnabled(linker != null && this.execute != null);
	}

	/**
	 * Sets the linker that handles the part "linking".
	 */
	public void setLinker(AbstractLinker linker) {
		this.linker= linker;
		super.setEnabled(this.linker != null && execute != null);
	}

	/**
	 * This method is called whenever the observed object is changed.
	 * An application calls an observable object's notifyObservers method
	 * to have all the object's observers notified of the change.
	 */
	public void update(Observable obsr, Object obj) {
		// was terminated
		if (obj instanceof TerminateMessage) {
			// compiler ended
			if (obsr instanceof AbstractCompiler) {
				// Compiler finished: stop observing it, then link only on success.
				success= ((TerminateMessage)obj).success;
				compiler.deleteObserver(this);

				// if compiled
				if (success) {
					// link and add to observed
					linker.addObserver(this);
					// Linking must report through update() and set success synchronously, because
					// the flag is tested right after link returns.
					linker.link(frame);
					// link was ok
					if (success) {
						// run, but first add to observed
						execute.addObserver(this);
						performExecute();

						// everything ok for run and is running
						}
					// link wasn't ok
					else {
						// Link failed, so nothing runs and the lock is released here.
						linker.postMessage(new UnlockMessage());
						// everything done for run, running failed
					}
				}
				// compile failed, so run failed
				else
					execute.postMessage(new UnlockMessage());
			}

			// linker ended
			else if (obsr instanceof AbstractLinker) {
				success= ((TerminateMessage)obj).success;
				linker.deleteObserver(this);
			}

			// execute ended
			else {
				// The run finished; the lock taken before compiling is released only now.
				execute.deleteObserver(this);
				// running has finished, but everything is done
				execute.postMessage(new UnlockMessage());
			}
		}
	}
}
