/*
 * Runs a compile followed by a link as one "make" action. Before starting, it locks through the
 * compiler and observes the compiler. When the compiler reports termination, a success hands off
 * to the linker and a failure posts an unlock. A termination from the linker ends the cycle with
 * an unlock through the linker. The action is enabled only while a linker is set.
 */
import Messages.LockMessage;
import Messages.TerminateMessage;
import Messages.UnlockMessage;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Observable;

class MakeAction extends CompileAction {
  private static final String MAKE_ACTION = "make";

  protected AbstractLinker linker;

  MakeAction(Frame frame, AbstractCompiler compiler, AbstractLinker linker) {
    super(MAKE_ACTION, frame, compiler);
    this.linker = linker;
    // Without a linker the second step cannot run, so the action starts disabled.
    setEnabled(this.linker != null);
  }

  public void actionPerformed(ActionEvent evt) {
    // If the save step declines, nothing is locked or started.
    if (!conditionalSave()) {
      return;
    }
    compiler.postMessage(new LockMessage());
    compiler.addObserver(this);
    compiler.make();
  }

  public void setLinker(AbstractLinker linker) {
    this.linker = linker;
    super.setEnabled(this.linker != null);
  }

  public void update(Observable observable, Object arg) {
    // Messages other than TerminateMessage are ignored.
    if (arg instanceof TerminateMessage) {
      if (observable instanceof AbstractCompiler) {
        boolean success = ((TerminateMessage) arg).success;
        // The action detaches from the compiler before linking, so later compiler messages do not
        // restart this chain.
        compiler.deleteObserver(this);
        if (success) {
          linker.addObserver(this);
          linker.link(frame);
        } else {
          compiler.postMessage(new UnlockMessage());
        }
      } else {
        linker.deleteObserver(this);
        linker.postMessage(new UnlockMessage());
      }
    }
  }
}
