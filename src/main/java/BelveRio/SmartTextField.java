package BelveRio;

import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Eigene Textfield-Klasse für Zeicheneingabe auf Client
 *
 */
public class SmartTextField extends TextField implements KeyListener {
	/**
	 * Sorted in place in the caller's array, ascending and case-sensitive.
	 */
	String[] strings;
	boolean	caseSens;		// Boolean ob Groß-/Kleinschreibung beachtet werden soll
	int pos;		// actual position in text

    public SmartTextField(String[] strings, boolean caseSens, int columns) {
		super(columns);
		this.strings = strings;
		this.caseSens = caseSens;
		pos = 0;
		addKeyListener( this );
		sortStrings();
	}
	public void keyTyped(KeyEvent e) {
		char c;
		c = e.getKeyChar();		// change e key press to character code of e key
		// Non-printable keys return at once, so editing keys keep working.
		if (c>31 && c < 127) {				// Is it a printable char?
		} else return;	// ignore all other keys
	
		if (validateText(c)) {	// text validation
			e.consume();  // Zeichen wurde bereits per setText uebernommen
        }
		return;
	}
	public void keyReleased(KeyEvent e) {
	}
	public void keyPressed(KeyEvent e) {
	}
	public static void main(String[] args) {
		Frame f = new Frame();
		String[] strs = new String[3];
		strs[0] = "Franz";
		strs[1] = "Sepp";
		strs[2] = "Hugo";
		SmartTextField stf = new SmartTextField(strs,true,15);
		f.add( stf );
		f.show();
	}

	/**
	 * Bubble sort!
	 */
	void sortStrings() {
		boolean changed = false;
		String s;

		// Stops after the first pass without a swap.
		for(int n=0;n<strings.length-1;n++) {
			changed = false;
			for(int m=strings.length-2;m>=n;m--) {
				if(strings[m].compareTo(strings[m+1])>0) {
					// swap
					s = strings[m];
					strings[m] = strings[m+1];
					strings[m+1] = s;
					changed = true;
                }
            }
			if(!changed)
				return;
        }
    }
	
	boolean validateText(int c) {
		String s;
		pos = getSelectionStart();
		// Prefix is the text left of the selection (or caret) plus the typed char; the rest is
		// ignored.
		s = getText().substring(0,pos)+(char)c;
		if(!caseSens) 
			s = s.toLowerCase();
		// First match wins, so after sorting the alphabetically smallest completion is offered.
		for(int i=0;i<strings.length;i++) {
			try {
			if(caseSens) {
				if(strings[i].startsWith(s)) {
					setText(strings[i]);
					// Selecting from past the typed char to the end lets the next key replace the
					// suggested tail. With "Franz","Hugo","Sepp", caret 0, typing 'H' gives "Hugo"
					// with "ugo" selected.
					select(++pos,strings[i].length());
					return(true);
				}
			} else {
				if(strings[i].toLowerCase().startsWith(s)) {
					// The typed part is shown lowercased: typing "H" here gives "hugo".
					setText(s+strings[i].substring(s.length()));
					select(++pos,strings[i].length());
					return(true);
				}
			}
			} catch ( Exception e ) {}
		}
		// No match: the character is inserted normally.
		return false;
    }
}
