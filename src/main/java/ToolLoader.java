import Utils.BundleProperties;
import Utils.StringUtil;

import java.awt.Frame;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.text.TextAction;

/**
 * ToolLoader
 * Loads the external tools described in the resources.
 */
public class ToolLoader extends Observable implements Observer {

	/**
	 * Each tooldescriptor starts with this prefix.
	 * externTool# ...
	 */
	public static final String TOOLDESC_PREFIX= "externTool";

	/** The vector storing all external tools. */
	protected final Vector vector;

	/**
	 * Creates a new external tool loader, that loads the descriptions and creates tools.
	 * @param icons resources containing icon pathes
	 * @param commands resources containing the commands
	 */
	public ToolLoader(BundleProperties icons, Properties commands) {

		// used to create keys for value
		int count= 0;

		// get first tool
		String value= icons.getProperty(TOOLDESC_PREFIX + (++count));

		// create the vector
		vector= new Vector();

		// create and add every tool
		while (value != null) {

			// try to split into name and command/class names
			String[] word= StringUtil.splitToWords(value);

			// Each description needs exactly two words: the tool name and the class or command
			// name.
			if (word.length == 2) {
				// get a new shell tool
				Observable tool= AbstractTool.getInstance(word[1], icons, commands, word[0]);

				// progress callback of the tool
				if (tool != null) {
					vector.addElement(tool);
					tool.addObserver(this);
				}

			} else {

				System.err.println("ToolLoader: Illegal tool description: \"" + value + "\".");

			}

			// next tool description
			value= icons.getProperty(TOOLDESC_PREFIX + (++count));

		}

	}

	/**
	 * Returns all generated actions from all tool.
	 * @return all actions defined by all external tools
	 */
	public Action[] getActions() {

		Action[] actions= new Action[0];

		for (int i= 0; i < vector.size(); i++) {
			// Collects the actions of all tools in load order; a later action with the same name
			// replaces an earlier one.
			actions= TextAction.augmentList(actions, ((AbstractTool)vector.elementAt(i)).getActions());
		}

		return actions;

	}

	/**
	 * Sets the parent frame of all tools.
	 * Have to be called before running a tool.
	 * @param frame the parent frame, maybe <code>null</code>
	 */
	public void setParentFrame(Frame frame) {

		for (int i= 0; i < vector.size(); i++) {
			((AbstractTool)vector.elementAt(i)).setParentFrame(frame);
		}

	}

	/**
	 * This method is called whenever the observed object is changed. An
	 * application calls an <tt>Observable</tt> object's
	 * <code>notifyObservers</code> method to have all the object's
	 * observers notified of the change.
	 *
	 * @param	obsr	 the observable object.
	 * @param	obj	the argument passed to the <code>notifyObservers</code>
	 *				 method.
	 */
	public void update(Observable obsr, Object obj) {
		// Forwards every tool's progress message to this loader's own observers unchanged.
		setChanged();
		notifyObservers(obj);
	}

}
