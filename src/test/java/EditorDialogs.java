import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the modal dialogs of the editor tests from another thread.
 */
class EditorDialogs {

	/** Counts the dialogs answered, so a test can tell whether one was asked. */
	static volatile int answered;

	/**
	 * Answers the next option pane: types text into its field (if any) and
	 * presses the button with the given label.
	 */
	static void answer(final String button, final String text) {
		// This returns at once, so call it before the code that opens the dialog.
		later(new Runnable() {
			public void run() {
				JOptionPane pane = null;
				for (Window w : Window.getWindows()) {
					// With several dialogs showing, the last one in window order wins.
					if (w.isShowing() && w instanceof JDialog) {
						pane = (JOptionPane) find(w, JOptionPane.class);
					}
				}
				if (pane == null) {
					throw new IllegalStateException("no option pane");
				}
				// This is null on a pane without a text field, so text must be null for such
				// panes.
				JTextComponent field = (JTextComponent) find(pane, JTextComponent.class);
				if (text != null) {
					field.setText(text);
				}
				press(pane, button);
			}
		});
	}

	/**
	 * Runs an action on the first showing AWT dialog of a class, on the event
	 * thread, once it shows.
	 */
	static void onDialog(final Class cls, final DialogAction action) {
		later(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && cls.isInstance(w)) {
						action.run((Dialog) w);
						return;
					}
				}
				// Throwing makes later retry until the dialog shows or the time runs out.
				throw new IllegalStateException("no " + cls.getName());
			}
		});
	}

	interface DialogAction {
		void run(Dialog dialog);
	}

	/** Presses the AWT or Swing button with a label. */
	static void press(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof AbstractButton && label.equals(((AbstractButton) comp).getText())) {
				((AbstractButton) comp).doClick();
				answered++;
				return;
			}
			if (comp instanceof Button && label.equals(((Button) comp).getLabel())) {
				Button b = (Button) comp;
				// An AWT Button has no doClick, so an ACTION_PERFORMED event is dispatched to
				// reach its action listeners.
				b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
				answered++;
				return;
			}
			if (comp instanceof Container) {
				// The recursion reports a press only through the counter. The search stops at the
				// first button pressed.
				int before = answered;
				press((Container) comp, label);
				if (answered != before) {
					return;
				}
			}
		}
	}

	static Component find(Container c, Class cls) {
		for (Component comp : c.getComponents()) {
			if (cls.isInstance(comp)) {
				return comp;
			}
			if (comp instanceof Container) {
				Component found = find((Container) comp, cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits (at most 10 s) until a window is showing, then runs the job on the event thread. */
	private static void later(final Runnable job) {
		Thread t = new Thread() {
			public void run() {
				// 10000 ms in 200 ms steps allows about 50 tries.
				long until = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < until) {
					try {
						Thread.sleep(200);
						final boolean[] done = { false };
						// invokeAndWait still runs while a modal dialog blocks, because the dialog
						// keeps the event queue running.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								try {
									job.run();
									done[0] = true;
								} catch (IllegalStateException e) {
								}
							}
						});
						if (done[0]) {
							return;
						}
					} catch (Exception e) {
						// Any other failure of the job arrives wrapped in an
						// InvocationTargetException and stops the retries.
						e.printStackTrace();
						return;
					}
				}
			}
		};
		// A daemon thread that is still waiting does not keep the JVM from exiting.
		t.setDaemon(true);
		t.start();
	}
}
