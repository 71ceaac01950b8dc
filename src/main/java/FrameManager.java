/*
 * Keeps a table that maps each registered AWT frame to the content manager that decides whether it
 * may close. Whenever the set of frames or a tracked title changes, it passes the current frame
 * enumeration to its observers. Registering makes the manager an observer and this instance the
 * frame's window listener, and unregistering, closing or closeAll undo both. A close request on a
 * main frame runs closeAll. By default this instance is the content manager, which allows closing
 * and ignores updates.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

public class FrameManager extends Observable
	implements FrameContentManager, WindowListener {
	
	/**
	 * Keys are the registered frames that getFrames enumerates and getFrameCount counts, and each
	 * value is the manager asked by canClose.
	 */
	private Hashtable hashtable = new Hashtable();


	public boolean canClose() {
		return true;
	}


	/**
	 * The first pass stops at the first manager that refuses, so no frame is disposed unless every
	 * manager agrees.
	 */
	public boolean closeAll() {
		boolean	mayClose = true;
		Frame frame;

		/* return true only if all frames may be closed */
		for (
			Enumeration keys = hashtable.keys();
			keys.hasMoreElements() && mayClose;
			) {

			mayClose =
				((FrameContentManager) hashtable.get(
					frame = (Frame) keys.nextElement())).
					canClose();
		}

		if (mayClose) {
			for (
				Enumeration keys = hashtable.keys();
				keys.hasMoreElements();
				) {

				FrameContentManager content;

				content =
					(FrameContentManager) hashtable.get(
						frame = (Frame) keys.nextElement());
				// Detaching the listener before dispose keeps the resulting close event out of
				// windowClosed.
				frame.removeWindowListener(this);
				deleteObserver(content);
				frame.setVisible(false);
				frame.dispose();
			}
			hashtable.clear();
		}
		return mayClose;
	}


	private static final Frame getEventFrame(WindowEvent event) {
		Window window = event.getWindow();
		return (window instanceof Frame) ? (Frame) window : null;
	}


	public Frame getFrame() {
		Frame frame = new Frame();
		register(frame);
		return frame;
	}


	public int getFrameCount() {
		return hashtable.size();
	}


	public Enumeration getFrames() {
		return hashtable.keys();
	}


	/**
	 * Starts at self's parent, so self is never returned even when it is a Frame itself; the
	 * result is the nearest enclosing Frame, or null.
	 */
	public static final Frame getParent(Component self) {
		Component parent = self.getParent();

		while (parent != null) {
			if (parent instanceof Frame) {
				break;
			}
			parent = parent.getParent();
		}

		return (parent instanceof Frame) ? (Frame) parent : null;
	}


	public boolean isMainFrame() {
		return false;
	}


	public void register(Frame frame) {
		register(frame, this);
	}


	public void register(Frame frame, FrameContentManager content) {

		// A null manager falls back to this instance, so every table value is non-null.
		if (content == null) {
			content = this;
		}

		// Re-registering the same frame with an equal manager is a no-op; a different manager
		// replaces the old one, which stops observing, without adding a second window listener.
		if (hashtable.containsKey(frame)) {
			if (content.equals(hashtable.get(frame))) {
				return;
			}
			deleteObserver((FrameContentManager) hashtable.get(frame));
		} else {
			frame.addWindowListener(this);
		}

		addObserver(content);
		hashtable.put(frame, content);

		setChanged();
		// Observers receive a fresh enumeration of the registered frames as the notification
		// argument.
		notifyObservers(getFrames());
	}


	public void setTitle(Frame frame, String title) {
		String previous = frame.getTitle();

		frame.setTitle(title);

		// Only tracked frames whose title really changed notify; title must not be null here.
		if (hashtable.containsKey(frame) && !title.equals(previous)) {
			setChanged();
			notifyObservers(getFrames());
		}
	}


	public void unregister(Frame frame) {
		if (hashtable.containsKey(frame)) {
			frame.removeWindowListener(this);
			FrameContentManager content =
				(FrameContentManager) hashtable.get(frame);
			hashtable.remove(frame);
			if (content != null) {
				deleteObserver(content);
			}
			setChanged();
			notifyObservers(getFrames());
		}
	}


	public void update(Observable observed, Object data) {
		// nothing to do
	}


	public void windowActivated(WindowEvent event) {
	}


	public void windowClosed(WindowEvent event) {
		Frame frame = getEventFrame(event);
		if (frame == null) {
			return;
		}

		// Captured before removal so that only frames that were in the table trigger a
		// notification, while untracked frames are still hidden and disposed.
		boolean	wasTracked = hashtable.containsKey(frame);
		frame.removeWindowListener(this);
		if (wasTracked) {
			FrameContentManager content =
				(FrameContentManager) hashtable.get(frame);
			hashtable.remove(frame);
			deleteObserver(content);
		}
		frame.setVisible(false);
		frame.dispose();

		if (wasTracked) {
			setChanged();
			notifyObservers(getFrames());
		}
	}


	/* basic action for CLOSE operation initiated from outside */
	public void windowClosing(WindowEvent event) {
		Frame frame = getEventFrame(event);

		if (frame == null) {
			return;
		}

		// A main frame's request closes everything or nothing, a refusing non-main manager keeps
		// its frame open, and untracked frames fall through to windowClosed.
		if (hashtable.containsKey(frame)) {
			FrameContentManager manager =
				(FrameContentManager) hashtable.get(frame);
			if (manager.isMainFrame()) {
				closeAll();
				return;
			} else if (! manager.canClose()) {
				return;
			}
		}
		windowClosed(event);
	}


	public void windowDeactivated(WindowEvent event) {
	}


	public void windowDeiconified(WindowEvent event) {
	}


	public void windowIconified(WindowEvent event) {
	}


	public void windowOpened(WindowEvent event) {
	}
}
