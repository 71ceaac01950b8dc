/*
 * AWT text field that, on Enter pressed alone or with Shift, sends an ActionEvent with command
 * "\n" to every listener stored as a key in its own Hashtable, then consumes the key. A listener
 * added twice is called once per press, in table order.
 */
package BelveRio;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * OK-TextField
 *
 */
public class OkTextField extends TextField implements KeyListener {
    Hashtable listeners = new Hashtable(1);

//~Konstruktoren und Interpreter --------------------------------------

public OkTextField() {
	super();
	addKeyListener(this);
}
public OkTextField(int columns) {
	super(columns);
	addKeyListener(this);
}
public OkTextField(String text) {
	super(text);
	addKeyListener(this);
}
public OkTextField(String text, int columns) {
	super(text, columns);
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

}	// Ende OkTextField
