import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.TextAction;

/**
 * This class implements the page up action.
 */
 
class PageUpAction 
    extends TextAction {
     
    /**
     * True moves the caret while extending the selection; false moves it and drops the selection.
     */
    private boolean select;
    
   /**
    * Creates an action to scroll the page up.
     * @param select is a Boolean which should be true if the function is used
     * with selection (page-up-select)
    * @param name is the function name.
    */
    PageUpAction(String name, boolean select) {
	super(name);
	this.select = select;
    }
    
    /**
     * This method is called when the event is triggered and this
     * object is registered as an action listener.
     */
    public void actionPerformed(ActionEvent e) {
	JTextComponent c = getTextComponent(e);
        JScrollPane scroller = getScroller(c);
	// Without a text component or an enclosing scroll pane the action only beeps.
	if ((c != null) && (scroller != null)) {
            Dimension size = scroller.getViewport().getSize();            
	    // The block increment is asked for with the full viewport size as the visible area, so a
	    // page step is about one viewport height.
	    int scrollAmount = c.getScrollableBlockIncrement(new Rectangle(0, 0, size.width, size.height), SwingConstants.VERTICAL, getDirection());
	    try {
		// move the caret one block increment in the scroll direction
		Rectangle curVis = c.modelToView(c.getCaretPosition());
		Point newLoc = new Point(curVis.x, curVis.y);
		// Direction -1 moves up by the scroll amount; subclasses return 1 to page down.
		newLoc.y += scrollAmount * getDirection();
		if (select) {
	            // moveCaretPosition keeps the selection mark, extending the selection to the new
	            // position.
	            c.moveCaretPosition(c.viewToModel(newLoc));
		} else {
	            c.setCaretPosition(c.viewToModel(newLoc));
		}
	    }
	    catch (BadLocationException ble) {ble.printStackTrace();}
	} else {
	    Toolkit.getDefaultToolkit().beep();
	}
    }
    
    /**
     * Negative for up; override to return 1 for the page-down variant.
     */
    protected int getDirection() {
        return -1;
    }

    protected final JScrollPane getScroller(Component c) {
        if (c == null) {
            return null;
        }
        // Walks up from the parent; the nearest enclosing scroll pane wins.
        for (Component parent = c.getParent(); parent != null; parent =
                        parent.getParent()) {
            if (parent instanceof JScrollPane) {
                return (JScrollPane)parent;
            }
        }
        return null;
    }     
}
