import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class tracks whether the window it listens to is active.
 * As it is usually added to a window that is already shown and active,
 * it starts in the active state.
 */
class WindowStateTracker extends WindowAdapter
{
    /**
     * This flag indicates that the window is active.
     */
    private boolean active = true;

    /**
     * This method tells whether the window is active.
     *
     * @return
     *		true between the activation of the window and its
     *		deactivation, iconification or closing
     */
    public boolean isActive ()
    {
	return active;
    }

    public void windowActivated (WindowEvent event)
    {
	// Deiconifying alone does not set active again; only a later activation does.
	active = true;
    }

    public void windowDeactivated (WindowEvent event)
    {
	active = false;
    }

    public void windowIconified (WindowEvent event)
    {
	active = false;
    }

    public void windowClosed (WindowEvent event)
    {
	// windowClosing is not handled, so active stays true until windowClosed or a deactivation
	// arrives.
	active = false;
    }
}
