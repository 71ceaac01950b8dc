package BelveRio;

import Utils.FrameUtil;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base of the dialogs: a content panel in the centre and a row of buttons at the bottom.
 * The first button is OK, every other button and closing the window cancel. A button press
 * is passed on to the action listeners and then closes the dialog through closeDialog, which
 * subclasses override to keep the dialog open. The buttons have a listener of their own, so
 * a subclass may be an ActionListener itself.
 */
public class BaseDialog extends java.awt.Dialog {
	/**
	 * The buttons (java.awt.Button) in the order of createButtons.
	 */
	protected Vector buttonVector = new Vector();

	private Panel contentPanel = new Panel(new FlowLayout());
	private Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
	private boolean canceled = false;
	private ActionListener actionListener = null;
	private ActionListener buttonHandler = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			buttonPressed(e);
		}
	};

public BaseDialog(Frame parent, boolean modal) {
	super(parent, modal);
	setLayout(new BorderLayout());
	add("Center", contentPanel);
	add("South", buttonPanel);
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
			// Closing the window always counts as cancel, whatever buttons exist.
			canceled = true;
			closeDialog(e);
		}
	});
}
/**
 * Adds a listener for the button events; the action command is the button's.
 */
public synchronized void addActionListener(ActionListener l) {
	// AWTEventMulticaster chains several listeners into one, and a null l leaves the chain
	// unchanged.
	actionListener = AWTEventMulticaster.add(actionListener, l);
}
/**
 * A button press: any button but the first cancels. The listeners are told before the
 * dialog is closed.
 */
private void buttonPressed(ActionEvent e) {
	// OK is decided by the identity of the first button in buttonVector, not by its label.
	canceled = e.getSource() != buttonVector.elementAt(0);
	// Reading the field once keeps the null check and the call on the same listener chain.
	ActionListener l = actionListener;
	if (l != null)
		l.actionPerformed(e);
	// Closing comes after the listeners, so an override of closeDialog can see their effects and
	// isCanceled before keeping the dialog open.
	closeDialog(e);
}
/**
 * Centres the dialog on the frame (on the screen if it is null).
 */
public void center(Frame parent) {
	FrameUtil.center(this, parent);
}
/**
 * Hides and disposes of the dialog.
 *
 * @param event the button, window or other event that closes the dialog
 */
protected void closeDialog(AWTEvent event) {
	setVisible(false);
	dispose();
}
/**
 * Creates one button per whitespace-separated label; the first one is OK.
 */
public void createButtons(String labels) {
	// Labels are split on whitespace, so a label cannot contain a space. Each call appends
	// buttons; the first button ever created stays OK.
	StringTokenizer tok = new StringTokenizer(labels);
	while (tok.hasMoreTokens()) {
		Button b = new Button(tok.nextToken());
		b.addActionListener(buttonHandler);
		buttonVector.addElement(b);
		buttonPanel.add(b);
	}
}
/**
 * The panel that subclasses fill (FlowLayout unless they set another layout).
 */
public Container getContentPanel() {
	return contentPanel;
}
/**
 * True if the dialog was closed with a button other than the first or from the window.
 */
public boolean isCanceled() {
	return canceled;
}
/**
 * The index counts in createButtons order; an index out of range throws
 * ArrayIndexOutOfBoundsException.
 */
public void setButtonEnabled(int index, boolean enabled) {
	((Button)buttonVector.elementAt(index)).setEnabled(enabled);
}
}
