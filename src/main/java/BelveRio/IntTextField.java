package BelveRio;

import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Eigene Textfield-Klasse für Eingabe ganzer Zahlen
 *
 */
public class IntTextField extends TextField implements KeyListener {
	protected boolean allowNegativeValues = false;

    public IntTextField() {
		super();
		addKeyListener( this );
	}
	public IntTextField(int columns) {
		super( columns );
		addKeyListener( this );
	}
	public IntTextField(Integer i) {
		super( i.toString() );
		addKeyListener( this );
	}
	public IntTextField(Integer i, int columns) {
		super( i.toString(), columns );
		addKeyListener( this );
	}
	public void enableNegativeValues( boolean b ) {
		allowNegativeValues = b;
	}
	/**
	 * Returns null when the text is empty or is not a valid int.
	 */
	public Integer getInteger() {
		Integer i;
		try {
			i = new Integer( getText() );
		} catch( NumberFormatException e ) {
			i = null;
		}
		return i;
	}
	public void keyTyped(KeyEvent e) {
		char c;
		boolean beep = false;
		c = e.getKeyChar();		// change e key press to character code of e key
		// Only printable ASCII, codes 32 to 126, is checked; control keys such as backspace pass.
		if (c>31 && c < 127)				// Is it a printable char?
			beep = (c<'0' || c>'9');	// If so, is it a numeral?
		// With negatives enabled, '-' is let through like a digit.
		if ( beep && allowNegativeValues && (c=='-') )
			beep = false;

		if (beep) {
			// Consuming the typed key keeps the character out of the field.
			e.consume();  // Discard the character 
			getToolkit().beep(); // make error sound 
        }
		return;
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
	}
	public static void main(String[] args) {
		Frame f = new Frame();
		IntTextField itf = new IntTextField();
		itf.enableNegativeValues( true );
		f.add( itf );
		f.pack();
		f.show();
	}
	public void setInteger( Integer i ) {
		setText( i.toString() );
	}
}
