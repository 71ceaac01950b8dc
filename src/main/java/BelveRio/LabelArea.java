/*
 * Multi-line label built from one AWT Label per line, stacked in a single-column GridLayout.
 * labelVector mirrors the panel's children, so getText can join them back with newlines.
 */
package BelveRio;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Multi-Line-Label
 *
 */
public class LabelArea extends Panel {
	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;
		
	private Vector labelVector = new Vector();
	private int alignment = LEFT;

public LabelArea() {
	setText("");
}
public LabelArea(String s) {
	setText(s);
}
public LabelArea(String s,int align) {
	this.alignment = align;
	setText(s);
}
public int getAlignment() {
	return alignment;
}
public String getText() {
	String s;
	
	int n = labelVector.size();
	if(n == 0)
		return "";
	s =  ((Label)labelVector.elementAt(0)).getText();
	for(int i=1;i<n;i++) {
		Label l = (Label)labelVector.elementAt(i);
		s += '\n' + l.getText();
	}
	return s;
}
/**
 * This changes the existing labels and also the stored value that later setText calls use for new
 * labels.
 */
public synchronized void setAlignment(int align) {
	int n = labelVector.size();
	for(int i=0;i<n;i++) {
		Label label = (Label)labelVector.elementAt(i);
		label.setAlignment(align);
	}
	
	this.alignment = align;
}
public synchronized void setText(String s) {
	int i;
	// StringTokenizer drops empty lines, so "a\n\nb" gives two labels and getText returns "a\nb".
	// For "", n is 0, and GridLayout(0,1) holds no labels.
	StringTokenizer t = new StringTokenizer(s,"\n");
	int n = t.countTokens();
	this.removeAll();	// alle Label-Objekte freigeben!
	labelVector.removeAllElements();
	this.setLayout(new GridLayout(n,1));
	for(i=0;i<n;i++) {	// einzelne Strings auf Label-Objekte abbilden
		Label l = new Label(t.nextToken(), alignment);
		labelVector.addElement(l);
		this.add(l);
	}
	this.validate();
}

}
