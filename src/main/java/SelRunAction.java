import java.awt.Frame;

/**
 * SelRunAction.
 * A variant of the <code>RunAction</code> that uses the selected execute instead.
 *
 * @see		RunAction
 */
class SelRunAction extends RunAction {

	/** The name of this action. */
	private static final String SELRUN_ACTION= "selected-run";

	/**
	 * Creates a new SelRunAction.
	 * @param frame the main frame of this application
	 * @param compiler the compile part
	 * @param linker the linking part
	 * @param execute the running part
	 */
	SelRunAction(Frame frame, AbstractCompiler compiler, AbstractLinker linker, AbstractExecute execute) {
		super(SELRUN_ACTION, frame, compiler, linker, execute);

		// Needs a selected execute as well as a linker and execute; this overrides the enabled
		// state set by the superclass.
		setEnabled(linker != null && execute != null && execute.hasSelectedExecute());
	}

	/**
	 * The polymorph part, that will actually run the program.
	 * It calls <code>selectedExecute</code> instead.
	 */
	protected void performExecute() {
		execute.selectedExecute(frame);
	}

	/**
	 * Sets the execute that handles the part "running".
	 */
	public void setExecute(AbstractExecute execute) {
		super.setExecute(execute);
		// Recomputes the state after the superclass set it, so the selected-execute condition also
		// applies.
		super.setEnabled(linker != null && this.execute != null && this.execute.hasSelectedExecute());
	}
}
