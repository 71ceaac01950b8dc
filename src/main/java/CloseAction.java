/*
 * Closes one frame, or exits through the inherited action when the FrameManager counts fewer than
 * two frames.
 */
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

class CloseAction extends ExitAction
{
    protected Frame frame;

    CloseAction(FrameManager fm, Frame frame)
    {
        super(fm, "close");
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e)
    {
        EventQueue evtQ = Toolkit.getDefaultToolkit().getSystemEventQueue();

        // Posting WINDOW_CLOSING lets the frame's own window listeners handle the close later on
        // the event thread.
        if( fm.getFrameCount() < 2 )
            super.actionPerformed(e);
        else
            evtQ.postEvent( new WindowEvent(   frame ,
                            WindowEvent.WINDOW_CLOSING)
                                                );
    }
}
