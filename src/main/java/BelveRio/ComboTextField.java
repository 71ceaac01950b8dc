/*
 * A panel that pairs a TextField with a browse button; pressing the button pops up a menu of
 * stored strings, and choosing one copies it into the field. The strings live in vect, and add,
 * insert and remove change only that list. The popup is rebuilt from the list on each button
 * press, so any edit shows on the next press. Listeners added from outside are attached to the
 * button, not to the text field.
 */
package BelveRio;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Eigene Textfield-Klasse mit Browse-Button
 *
 */
public class ComboTextField extends Panel implements ActionListener {
	public static final String BROWSE_TEXT = "^";
	public TextField text;
	public Button btn;
	protected Vector vect;
	protected PopupMenu popup;

    public ComboTextField() {
		this.text = new TextField();
		this.btn = new Button( BROWSE_TEXT );
		btn.addActionListener( this );
		this.vect = new Vector();
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridBag);

		// Text-Feld komplett aus
		c.weightx = 1.0;
		c.weighty = 1.0;
		// RELATIVE makes the text field take every column but the last, which leaves the button
		// next in the same row; REMAINDER gives it the full height.
		c.gridwidth = GridBagConstraints.RELATIVE;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.HORIZONTAL;
		gridBag.setConstraints(text, c);
		add(text);

		// Button aus
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		gridBag.setConstraints(btn, c);
		add(btn);
	}
	public ComboTextField(int columns) {
		this();
		text.setColumns(columns);
	}
	public ComboTextField(String text) {
		this();
		this.text.setText(text);
	}
	public ComboTextField(String text, int columns) {
		this();
		this.text.setText(text);
		this.text.setColumns(columns);
	}
	/**
	 * Both the button and each popup item register this object, so one handler serves both. A
	 * press that reaches here with external listeners attached also reaches them.
	 */
	public void actionPerformed( ActionEvent e ) {
		Object o = e.getSource();
		if( o instanceof Button ) {
			// With an empty list the button press does nothing visible.
			if( vect.size() > 0 ) {
				// The popup is created once and added to this panel; later presses clear and
				// refill it, so removed items vanish.
				if( popup == null ) {
					popup = new PopupMenu();
					this.add( popup );
				} else {
					popup.removeAll();
				}
				for( int i=0; i<vect.size(); i++ ) {
					MenuItem item;
					item = new MenuItem( (String)vect.elementAt(i) );
					item.addActionListener( this );
					popup.add( item );
				}
				// The popup opens at the field's left edge, just under its bottom edge (y = height
				// - 1).
				popup.show( text, 0, text.getSize().height-1);
			}
		} else if( o instanceof MenuItem ) {
			setText( ((MenuItem)o).getLabel() );
		}
	}
	public void add( String item ) {
		// Only the list changes here; an open popup keeps its old items.
		vect.addElement( item );
	}
	public void addActionListener( ActionListener l ) {
		btn.addActionListener(l);
	}
	public void addItem( String item ) {
		add( item );
	}
	public String getActionCommand() {
		return btn.getActionCommand();
	}
	public int getColumns() {
		return text.getColumns();
	}
	public String getItem( int index ) {
		return (String)vect.elementAt( index );
	}
	public int getItemCount() {
		return vect.size();
	}
	public String getLabel() {
		return btn.getLabel();
	}
	public String getText() {
		return text.getText();
	}
	public void insert( String item, int index ) {
		vect.insertElementAt( item, index );
	}
	public static void main( String[] args ) {
		Frame f = new Frame();
		ComboTextField ctf = new ComboTextField( "Hi,there", 15 );
		ctf.setLabel( "v" );
		ctf.add( "Test1" );
		ctf.add( "Test2" );
		ctf.add( "Test3" );
		f.add( ctf );
		f.pack();
		f.show();
	}
	/**
	 * An out-of-range index throws ArrayIndexOutOfBoundsException from the Vector.
	 */
	public synchronized void remove( int index ) {
		vect.removeElementAt( index );
	}
	public void remove( String item ) {
		vect.removeElement( item );
	}
	public void removeActionListener( ActionListener l ) {
		btn.removeActionListener( l );
	}
	/**
	 * This overrides Container.removeAll and clears only the item list, so the text field and the
	 * button stay in the panel.
	 */
	public void removeAll() {
		vect.removeAllElements();
	}
	public void setActionCommand( String command ) {
		btn.setActionCommand( command );
	}
	public void setColumns( int columns ) {
		text.setColumns( columns );
	}
	public void setLabel( String label ) {
		btn.setLabel( label );
	}
	public void setText( String text ) {
		this.text.setText( text );
	}
}
