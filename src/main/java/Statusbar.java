import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Statusbar shows messages and a progressbar of running tasks.
 */
public class Statusbar extends JPanel {

	/** Status label. */
	private JLabel label;
	/** Progress bar. */
	private JProgressBar progress;
	/** Is the progress component displayed? */
	private boolean showProgress;

	/** Additional component. */
	private Component component;

	/**
	 * Create a new status bar.
	 * The progressbar has initial the range [0, 10].
	 */
	public Statusbar() {
	this(null);
	}

	/**
	 * Create a new status bar with the text.
	 * The progressbar has initial the range [0, 10].
	 * @param text The initial text of the statusbar, that is displayed.
	 */
	public Statusbar(String text) {
		// Double buffered panel; the label takes the center and the progress bar the east side.
		super(true);
		setLayout(new BorderLayout());
		setBackground(SystemColor.control);

		if (text == null)
			label= new JLabel();
		else
			label= new JLabel(text);
		add("Center", label);

		progress= new JProgressBar();
		progress.setBackground(SystemColor.control);
		progress.setMinimum(0);
		progress.setMaximum(10);
		progress.setValue(0);
		// No border marks a bar added but not yet shown by setProgress.
		progress.setBorderPainted(false);

		add("East", progress);

		showProgress= false;
	}

	/**
	 * Remove an additional component.
	 */
	public synchronized void removeAuxComponent() {
		// The field is kept after removal, so calling this again removes an already removed
		// component once more.
		if (component == null)
			return;
		remove(component);
		invalidate();
		repaint();
	}

	/**
	 * Remove the progressbar.
	 */
	public synchronized void removeProgress() {
		if (!showProgress)
			return;
		remove(progress);
		showProgress= false;
		invalidate();
		repaint();
	}

	/**
	 * Add an additional component.
	 * If there was already one, the old is removed.
	 *
	 * @param component The component that should be added.
	 */
	public synchronized void setAuxComponent(Component component) {
		if (this.component != null)
			removeAuxComponent();

		this.component= component;
		add("West", this.component);

		invalidate();
		repaint();
	}

	/**
	 * Sets a new text to display.
	 *
	 * @param text The new text to display
	 */
	public synchronized void setLabel(String text) {
		label.setText(text);
		invalidate();
	}

	/**
	 * Sets the new value of the progress bar.
	 * The value has to be between the display range.
	 *
	 * @see <code>setValue</CODE> of <CODE>JProgressBar</CODE>
	 */
	public synchronized void setProgress(int value) {
		progress.setValue(value);
	}

	/**
	 * Sets the new value of the progress bar with sets a new maximum before.
	 *
	 * @see <code>JProgressBar.setValue()</CODE>
	 * @see <code>JProgressBar.setMaximum()</CODE>
	 */
	public synchronized void setProgress(int value, int max) {
	// Show it on demand.
		if (!showProgress) {
			// With a painted border the bar was removed by removeProgress and is added again;
			// otherwise only the border is turned on.
			if (progress.isBorderPainted())
				add("East", progress);
				else
					progress.setBorderPainted(true);
			showProgress= true;
			invalidate();
		}

		// The maximum is set before the value so the value is not clipped to the old range.
		progress.setMaximum(max);
		progress.setValue(value);

		repaint();
	}
}
