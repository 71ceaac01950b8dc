/*
 * Translates between colors and small integer indices into a fixed palette of the thirteen named
 * AWT color constants. Its index mapping lets colors be stored as a single number and read back as
 * one of those shared constants.
 */
package SID.Utils;

import java.awt.Color;

public final class ColorPool {

	private static Color[] cols = new Color[13];
	static {
		cols[0] = Color.black;
		cols[1] = Color.blue;
		cols[2] = Color.cyan;
		cols[3] = Color.darkGray;
		cols[4] = Color.gray;
		cols[5] = Color.green;
		cols[6] = Color.lightGray;
		cols[7] = Color.magenta;
		cols[8] = Color.orange;
		cols[9] = Color.pink;
		cols[10] = Color.red;
		cols[11] = Color.white;
		cols[12] = Color.yellow;
	}

	public static Color getColByIndex(int i) {
		return cols[i];
	}

	/**
	 * Linear search over all thirteen entries comparing red, green and blue exactly. Any color not
	 * in the palette yields 0, so it maps to black.
	 */
	public static int getColIndex(int r, int g, int b) {
		for (int i = 0; i <= 12; i++)
			if (r == cols[i].getRed()
				&& g == cols[i].getGreen()
				&& b == cols[i].getBlue())
				return i;
		return 0;
	}

	/**
	 * Returns the shared palette instance on an exact RGB match, otherwise a newly built Color.
	 */
	public static Color getColor(int r, int g, int b) {
		for (int i = 0; i <= 12; i++)
			if (r == cols[i].getRed()
				&& g == cols[i].getGreen()
				&& b == cols[i].getBlue())
				return cols[i];
		return new Color(r, g, b);
	}
}
