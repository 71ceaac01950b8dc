import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.View;

/**
 * A PlainView whose preferred span never falls below the last
 * minimum span computed for the x axis.
 */

public class PatchedPlainView extends PlainView {
    
    /**
     * Negative until getMinimumSpan has been called for the x axis; until then preferred spans
     * pass unchanged.
     */
    private float minSpan = -1;
    
    public PatchedPlainView(Element elem) {
	super(elem);
    }
    
    public float getMinimumSpan(int axis) {
	float minimumSpan = super.getMinimumSpan(axis);
	if (axis == View.X_AXIS) {
	    minSpan = minimumSpan;
	}
	return minimumSpan;
    }
    	
    public float getPreferredSpan(int axis) {
	float preferredSpan = super.getPreferredSpan(axis);
	// Only the last x-axis minimum is stored, and it is applied to the x axis only.
	if (minSpan < 0 || axis != View.X_AXIS) { 
	    return preferredSpan;
	} else if (preferredSpan < minSpan) {
	    return minSpan;
	} else {
	    return preferredSpan;
	}
    }
}
