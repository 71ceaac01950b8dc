/*
 * AWT window helpers: centering a window over a frame or the screen, finding a component of a
 * given class in a container tree, finding the enclosing Frame, and cascading windows diagonally
 * across the screen. The cascade position is kept in the single shared instance FU, so successive
 * shuffleLocation calls for any windows advance the same position.
 */
package Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;

public class FrameUtil {
	private final static int X_TILES = 10;
	private final static int Y_TILES = 10;

	/**
	 * An instance of itself, for internal static use .
	 */
	private final static FrameUtil FU = new FrameUtil();

	private int x = 0;
	private int y = 0;

	private FrameUtil () {}

	public static final void center (Window w, Frame f) {
		Point parentLocation;
		Dimension parentSize;

		if (f == null) {
			parentLocation = new Point(0, 0);
			parentSize = w.getToolkit().getScreenSize();
		} else {
			parentLocation = f.getLocation();
			parentSize = f.getSize();
		}

		Dimension objSize = w.getSize();

		// Example: parent at (100,50) sized 800x600 and window 200x100 give x = 100 + 300 = 400
		// and y = 50 + 250 = 300.
		int x = parentLocation.x + (parentSize.width - objSize.width) / 2;
		int y = parentLocation.y + (parentSize.height - objSize.height) / 2;

		// A window larger than its parent would get a negative offset, so it is pinned to the top
		// or left edge instead.
		if (x < 0)
			x = 0;
		if (y < 0)
			y = 0;

		w.setLocation(x, y);
	}

	public static final Object contains (Container c, Class clsObj) {
		Component[] objs = c.getComponents();

		for (int i = 0; i < objs.length; i++) {
			// Depth-first search in component order: each child is tested before its own children,
			// and the first match is returned.
			if (clsObj.isInstance(objs[i])) {
				return objs[i];
			} else if (objs[i] instanceof Container) {
				Object inner = contains((Container) objs[i], clsObj);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}
	public static final Object contains (Container c, String clsName) {
		try {
			// An unknown class name prints a stack trace and returns null, the same as finding no
			// match.
			return contains(c,Class.forName(clsName));
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static final Frame getParentFrame (Component c) {
		if (c instanceof Frame) {
			return (Frame) c;
		}

		// Walks up the parent chain and returns the nearest Frame, or null when there is none.
		for (Component parent = c.getParent(); parent != null; parent = parent.getParent()) {
				if (parent instanceof Frame) return (Frame) parent;
		}

		return null;
	}

	/**
	 * Places the window at the next cascaded position on the screen,
	 * starting again at the top left corner when it wouldn't fit.
	 */
	public static final void shuffleLocation (Window w) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = w.getSize();

		// Example: on a 1000x800 screen the step is 100x80; a 300x200 window goes to (0,0),
		// (100,80) and so on until x reaches 800, where 800 + 300 > 1000 resets the position to
		// (0,0).
		if (screenSize.width < (FU.x + frameSize.width)
		 || screenSize.height < (FU.y + frameSize.height)) {
			FU.x = 0;
			FU.y = 0;
		}

		w.setLocation(FU.x, FU.y);
		// The step is one tenth of the screen in each direction, whatever the window size.
		FU.x += screenSize.width / X_TILES;
		FU.y += screenSize.height / Y_TILES;
	}
}
