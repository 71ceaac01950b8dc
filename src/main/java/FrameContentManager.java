import java.util.Observer;

/**
  * A frame content manager interface.
  */

public interface FrameContentManager
    extends Observer
{

    /**
     * Can close frame.
     *
     * @return true for can close, false otherwise.
     *
     */
    public boolean canClose();

    /**
     * Is the main frame.
     *
     * @return true for main frame, false otherwise.
     *
     */
    public boolean isMainFrame();
}
