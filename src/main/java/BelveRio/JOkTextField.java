/*
 * Swing text field that, when Enter is pressed alone or with Shift, sends an ActionEvent with
 * command "\n" to every listener kept in its own Hashtable, then consumes the key. Listeners are
 * table keys, so adding one twice still gives a single call per press. The calls follow the
 * Hashtable's iteration order, not the order of adding.
 */
package BelveRio;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * OK-TextField (fuer Swing-Benutzer).
 * @see OkTextField
 *
 */
public class JOkTextField extends JTextField implements KeyListener {
    Hashtable listeners = new Hashtable(1);

//~Konstruktoren und Interpreter --------------------------------------

public JOkTextField() {
	super();
	addKeyListener(this);
}
public JOkTextField(int columns) {
	super(columns);
	addKeyListener(this);
}
public JOkTextField(String text) {
	super(text);
	addKeyListener(this);
}
public JOkTextField(String text, int columns) {
	super(text, columns);
	addKeyListener(this);
}
public JOkTextField(Document doc, String text, int columns) {
	super(doc,text,columns);
	addKeyListener(this);
}
public synchronized void addActionListener(ActionListener l) {
	listeners.put(l, new Object());
}

//~Operatoren --------------------------------------

public void keyPressed(KeyEvent e) {
	String actionCommand;
	int keyCode;
	actionCommand = "\n";
	keyCode = e.getKeyCode();
	// Enter ohne weitere Modifier ausser Shift
	int modifiers = e.getModifiers()|KeyEvent.SHIFT_MASK;
	if(  keyCode == KeyEvent.VK_ENTER && modifiers == KeyEvent.SHIFT_MASK ) {
		Enumeration e2 = listeners.keys();
		 while (e2.hasMoreElements()) 
			((ActionListener)e2.nextElement()).actionPerformed(
				new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
		 // Marks the key event as used, so later handlers see it as consumed.
		 e.consume();
        }
}
public void keyReleased(KeyEvent e) {
}
public void keyTyped(KeyEvent e) {
}

public synchronized void removeActionListener(ActionListener l) {
	listeners.remove(l);
}

}	// Ende JOkTextField
