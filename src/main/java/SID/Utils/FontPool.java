/*
 * Caches Font objects so that equal name, style and size requests share one instance; InitPool
 * discards the cache.
 */
package SID.Utils;

import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

public final class FontPool {

	private static Vector fonts = new Vector(20);

	public static void InitPool() {
		fonts = new Vector(20);
	}

	/**
	 * Linear scan of the cache; on a miss the new font is appended, so later identical requests
	 * return that same object.
	 */
	public static Font getFont(String name, int style, int size) {
		Font f;
		Enumeration e = fonts.elements();
		while (e.hasMoreElements()) {
			f = (Font) e.nextElement();
			if (f.getName().equals(name)
				&& f.getStyle() == style
				&& f.getSize() == size)
				return f;
		}
		f = new Font(name, style, size);
		fonts.addElement(f);
		return f;
	}

}
