/*
 * Static helpers for AWT input tests, text measurement, selection drawing, rectangle subtraction
 * and a small binary encoding over DataInput and DataOutput streams. The encoding shares one
 * static string pool: resetSerialization creates it, writeString and readString (and, through
 * them, the font and class helpers) use it, and finalizeSerialization drops it. Colors travel as
 * ColorPool indices, and fonts are read back through FontPool. A stream must be read with the same
 * sequence of calls that wrote it, starting from a freshly reset pool on each side.
 */
package SID.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.Hashtable;

public final class tool {

	public static String osname;

	public static final String m_file = "File";
	public static final String m_file_new = "New";
	public static final String m_file_open = "Open";
	public static final String m_file_save = "Save";
	public static final String m_file_saveas = "Save As";
	public static final String m_file_exit = "Exit";
	public static final String m_edit = "Edit";
	public static final String m_edit_cut = "Cut";
	public static final String m_edit_copy = "Copy";
	public static final String m_edit_paste = "Paste";
	public static final String m_elements = "Elements";
	public static final String m_elem_class = "new Class";
	public static final String m_elem_method = "new Method";
	public static final String m_elem_textfield = "new TextField";
	public static final String m_elem_link = "new Link";
	public static final String m_elem_url = "new URL";
	public static final String m_elem_source = "new Source Link";
	public static final String m_elem_docu = "new Documentation Link";
	public static final String m_elem_version = "new Version Element";
	public static final String m_elem_picture = "insert Picture";
	public static final String m_elem_alignment = "alignment";
	public static final String m_elem_align_top = "top";
	public static final String m_elem_align_center = "center";
	public static final String m_elem_align_bottom = "bottom";
	public static final String m_elem_align_baseline = "baseline";
	public static final String m_elem_showobjects =
		"show invisible objects";
	public static final String m_elem_editurl = "edit URL";
	public static final String m_links = "Links";
	public static final String m_links_toggle = "toggle link style";
	public static final String m_links_del = "delete selected link";
	public static final String m_variants = "Variants";
	public static final String m_var_add = "add variant";
	public static final String m_var_del = "delete selected variant";
	public static final String m_var_next = "next variant";
	public static final String m_var_prev = "previous variant";
	public static final String m_options = "Options";
	public static final String m_options_browser =
		"Internet Browser";
	public static final String m_options_tabs = "Tabs";
	public static final String m_options_links = "Link style";
	public static final String m_options_save = "Save Options";

	public static final String fileSep =
		System.getProperty("file.separator");

	/**
	 * Maps integer codes to strings for the current read or write session; it is null until
	 * resetSerialization and again after finalizeSerialization.
	 */
	private static Hashtable stringPool;

	public static final String empty =
		"                                                                                                                                                                                        ";

	public static final Font defaultFont =
		new Font("TimesNewRoman", Font.PLAIN, 12);

	// mouse button macros
	public static final int EOL = 100000;
	/**
	 * In AWT the middle button's mask has the same value as ALT_MASK, and the right button is
	 * reported as META_MASK, which the mouse helpers below rely on.
	 */
	public static final int BUTTON2_MASK = MouseEvent.BUTTON2_MASK;


	/**
	 * The whole modifier mask must equal CTRL_MASK, so Ctrl combined with Shift or Alt does not
	 * match.
	 */
	public static boolean Ctrl(KeyEvent event, int key) {
		return (
			event.getKeyCode() == key
				&& event.getModifiers() == KeyEvent.CTRL_MASK);
	}

	/**
	 * Builds a synthetic key press with a zero timestamp and the Ctrl modifier, of the kind Ctrl
	 * accepts.
	 */
	public static KeyEvent buildCtrl(int key, Component c) {
		return new KeyEvent(
			c,
			KeyEvent.KEY_PRESSED,
			0,
			KeyEvent.CTRL_MASK,
			key);
	}

	public static KeyEvent buildKey(int key, Component c) {
		return new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, key);
	}

	public static Dimension charsDim(
		char[] data,
		int length,
		Font font,
		Graphics g) {
		// Height is the font's full line height, not just the height of the given characters.
		FontMetrics fm = g.getFontMetrics(font);
		return new Dimension(
			fm.charsWidth(data, 0, length),
			fm.getHeight());
	}

	public static Font copyFont(Font source) {
		return new Font(
			source.getName(),
			source.getStyle(),
			source.getSize());
	}

	/** draw 4 little rectangles at the corners of the specified posn */
	public static void drawSelection(
		int x,
		int y,
		int w,
		int h,
		Graphics g) {
		// XOR drawing lets a second identical call erase the four 4×4 marks just outside each
		// corner; paint mode is restored afterwards.
		g.setXORMode(Color.white);
		g.fillRect(x - 4, y - 4, 4, 4);
		g.fillRect(x - 4, y + h, 4, 4);
		g.fillRect(x + w, y - 4, 4, 4);
		g.fillRect(x + w, y + h, 4, 4);
		g.setPaintMode();
	}

	/**
	 * After this, string reads and writes need resetSerialization again before they can use the
	 * pool.
	 */
	public static void finalizeSerialization() {
		stringPool = null;
	}

	/**
	 * Euclidean distance, e.g. (0,0) to (3,4) gives sqrt(9+16) = 5.
	 */
	public static double getLineLength(int x1, int y1, int x2, int y2) {
		return Math.sqrt(
			(x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	/**
	 * A null name or a path that exists but is a plain file both give false.
	 */
	public static boolean isValidDir(String dirName) {
		if (dirName == null)
			return false;
		File direct = new File(dirName);
		return (direct.exists() && direct.isDirectory());
	}

	/** this is a debug function */
	public static void key(String msg) {
		// Blocks until a byte arrives on standard input; if reading fails, the message is not
		// printed.
		try {
			System.in.read();
		} catch (java.io.IOException e) {
			System.out.println("error waiting");
			return;
		}
		System.out.println(msg);
	}

	/**
	 * Modifiers are compared as a whole mask, so a press counts as left unless its mask is exactly
	 * the middle or the right button.
	 */
	public static boolean leftDown(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_PRESSED
				&& e.getModifiers() != BUTTON2_MASK
				&& e.getModifiers() != Event.META_MASK);
	}

	/**
	 * Drag events are tested against ALT_MASK, which has the same value as the middle-button mask.
	 */
	public static boolean leftDrag(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_DRAGGED
				&& e.getModifiers() != Event.ALT_MASK
				&& e.getModifiers() != Event.META_MASK);
	}

	public static boolean leftUp(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_RELEASED
				&& e.getModifiers() != BUTTON2_MASK
				&& e.getModifiers() != Event.META_MASK);
	}

	/**
	 * True only when the mask is exactly the middle button, with no other modifier held.
	 */
	public static boolean middleDown(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_PRESSED
				&& e.getModifiers() == BUTTON2_MASK);
	}

	public static boolean middleDrag(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_DRAGGED
				&& e.getModifiers() == Event.ALT_MASK);
	}

	public static boolean middleUp(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_RELEASED
				&& e.getModifiers() == BUTTON2_MASK);
	}

	/**
	 * Reads the bit count as a short, then whole bytes with the first bit in each byte's highest
	 * position, the layout writeBitSet produces.
	 */
	public static BitSet readBitSet(DataInputStream input)
		throws IOException {
		int bytes;
		short size = input.readShort();
		BitSet set = new BitSet(size);
		// Rounds up to whole bytes, e.g. size 10 gives 1 + 1 = 2 bytes.
		bytes = size / 8 + (size % 8 == 0 ? 0 : 1);

		byte b;
		for (int i = 0; i < bytes; i++) {
			b = input.readByte();
			// Shift binds tighter than &, so this tests bit 7-j of b; sign extension of the byte
			// does not affect the lowest bit.
			for (int j = 0; j < 8; j++)
				if ((b >> 7 - j & 1) == 1)
					set.set(i * 8 + j);
		}
		return set;
	}

	/**
	 * Reads the class name written by writeClassInfo and creates a fresh instance of that class.
	 */
	public static Object readClassInfo(DataInputStream input)
		throws IOException {
		Object result = null;
		String name = readString(input);

		try {
			try {
				// Requires an accessible no-argument constructor on the named class.
				result = Class.forName(name).newInstance();
			} catch (java.lang.ClassNotFoundException e) {
				System.out.println(
					"class '" + name + "' not found.");
				System.out.println(e.toString());
			} catch (java.lang.InstantiationException e) {
				System.out.println(
					"instantiation of class '"
						+ name
						+ "' failed.");
				System.out.println(e.toString());
			} catch (java.lang.IllegalAccessException e) {
				System.out.println(
					"access to class '" + name + "' not accepted.");
				System.out.println(e.toString());
			}
		} catch (Throwable e) {
		}
		// Any failure, whether printed above or caught silently, ends here with an IOException
		// naming the class.
		if (result == null)
			throw new IOException("class '" + name + "' not restored.");
		return result;
	}

	/**
	 * One byte holds a ColorPool index, so a color written as an unknown RGB value comes back as
	 * black.
	 */
	public static Color readColor(DataInputStream input)
		throws IOException {
		byte b1 = input.readByte();
		return ColorPool.getColByIndex(b1);
	}

	/**
	 * Field order must match writeFont: name, then size, then style.
	 */
	public static Font readFont(DataInputStream input)
		throws IOException {
		String name = readString(input);
		short size = input.readShort();
		int style = input.readShort();
		return FontPool.getFont(name, style, size);
	}

	/**
	 * Needs the pool created by resetSerialization, and must see strings in the same order they
	 * were written.
	 */
	public static String readString(DataInputStream input)
		throws IOException {
		String result;
		// The code is always read first; it is the key under which the writer registered the text.
		Integer hash = new Integer(input.readInt());
		Object tmp = stringPool.get(hash);
		if (tmp != null)
			result = (String) tmp;
		else {
			// Text follows only the first time a code appears; later occurrences carry just the
			// code.
			result = input.readUTF();
			stringPool.put(hash, result);
		}
		return result;
	}

	/** must be called before any I/O-Operation with Serializable objects */
	public static void resetSerialization() {
		stringPool = new Hashtable(40);
	}

	/**
	 * AWT reports the right mouse button as META_MASK.
	 */
	public static boolean rightDown(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_PRESSED
				&& e.getModifiers() == Event.META_MASK);
	}

	public static boolean rightDrag(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_DRAGGED
				&& e.getModifiers() == Event.META_MASK);
	}

	public static boolean rightUp(MouseEvent e) {
		return (
			e.getID() == MouseEvent.MOUSE_RELEASED
				&& e.getModifiers() == Event.META_MASK);
	}

	public static Dimension stringDim(
		Graphics g,
		String s,
		Font font) {
		// Width is the advance width of the whole string; height is the font's line height.
		FontMetrics fm = g.getFontMetrics(font);
		int width = fm.stringWidth(s);
		int height = fm.getHeight();
		return new Dimension(width, height);
	}

	/**
	 * berechnung der 2 rects, die entstehen, wenn
	 * innerRect aus outerRect subtrahiert werden
	 */
	public static void subtract(
		Rectangle outerRect,
		Rectangle innerRect,
		Rectangle result1,
		Rectangle result2) {
		// Only the part of innerRect that overlaps outerRect is removed.
		Rectangle r = outerRect.intersection(innerRect);
		// No overlap gives two zero-size rectangles.
		if (r.isEmpty()) {
			result1.setBounds(0, 0, 0, 0);
			result2.setBounds(0, 0, 0, 0);
		}
		else
			if (r.height == outerRect.height) {
				// The overlap spans the full height, giving left and right strips; e.g. outer
				// (0,0,10,5) and inner (3,0,4,5) give (0,0,3,5) and (7,0,3,5).
				result1.setBounds(
					outerRect.x,
					outerRect.y,
					r.x - outerRect.x,
					r.height);
				result2.setBounds(
					r.x + r.width,
					outerRect.y,
					outerRect.width - r.width - result1.width,
					r.height);
			}
			else
				if (r.width == outerRect.width) {
					// The overlap spans the full width, giving top and bottom strips, in the same
					// way as the height case above.
					result1.setBounds(
						outerRect.x,
						outerRect.y,
						r.width,
						r.y - outerRect.y);
					result2.setBounds(
						outerRect.x,
						r.y + r.height,
						r.width,
						outerRect.height - r.height - result1.height);
				}
				else
					if (r.x == outerRect.x) {
						// The overlap touches the left edge: result1 is everything to its right,
						// and result2 is the column below it if it touches the top, otherwise the
						// column from the outer top.
						result1.setBounds(
							outerRect.x + r.width,
							outerRect.y,
							outerRect.width - r.width,
							outerRect.height);
						if (r.y == outerRect.y)
							result2.setBounds(
								outerRect.x,
								outerRect.y + r.height,
								r.width,
								outerRect.height - r.height);
						else
							result2.setBounds(
								outerRect.x,
								outerRect.y,
								r.width,
								outerRect.height - r.height);
					}
					else
						if (r.x + r.width == outerRect.x + outerRect.width) {
							// Mirror of the left-edge case: result1 is everything left of the
							// overlap, and result2 is the column under or over it.
							result1.setBounds(
								outerRect.x,
								outerRect.y,
								outerRect.width - r.width,
								outerRect.height);
							if (r.y == outerRect.y)
								result2.setBounds(
									outerRect.x + result1.width,
									outerRect.y + r.height,
									r.width,
									outerRect.height - r.height);
							else
								result2.setBounds(
									outerRect.x + result1.width,
									outerRect.y,
									r.width,
									outerRect.height - r.height);
						}
	}

	/**
	 * Writes at most length bits, capped at set.size(), packing eight per byte with the first bit
	 * in the highest position.
	 */
	public static void writeBitSet(
		BitSet set,
		int length,
		DataOutputStream output)
		throws IOException {
		// set.size() is the BitSet's allocated capacity, which can exceed the highest set bit.
		int length2 = set.size();
		if (length < length2)
			length2 = length;
		output.writeShort((short) length2);
		byte b = 0;
		int i;
		for (i = 0; i < length2; i++) {
			// Shifting before OR-ing places earlier bits in higher positions.
			b <<= 1;
			if (set.get(i))
				b |= 1;
			if ((i + 1) % 8 == 0) { 
				output.writeByte(b);
				b = 0;
			}
		}
		// A partial last byte is shifted left so its bits start at the top; e.g. 10 bits leave 2
		// bits, shifted by 6.
		if (i % 8 != 0)
			output.writeByte(
				(byte) (b << (8 - (i % 8))));
	}

	/**
	 * Stores only the fully qualified class name; readClassInfo rebuilds the object through that
	 * class's no-argument constructor.
	 */
	public static void writeClassInfo(
		Object obj,
		DataOutputStream output)
		throws IOException {
		String name = obj.getClass().getName();
		writeString(name, output);
	}

	/**
	 * Only palette colors survive; any other RGB value is written as index 0.
	 */
	public static void writeColor(Color color, DataOutputStream output)
		throws IOException {
		output.writeByte(
			(byte) ColorPool.getColIndex(
				color.getRed(),
				color.getGreen(),
				color.getBlue()));
	}

	/**
	 * Style and size are stored as shorts after the pooled name.
	 */
	public static void writeFont(Font font, DataOutputStream output)
		throws IOException {
		String name = font.getName();
		writeString(name, output);
		output.writeShort((short) font.getSize());
		output.writeShort((short) font.getStyle());
	}

	public static void writeString(String string, DataOutputStream output)
		throws IOException {
		// The code starts at the string's hash. If that code is already taken by different text,
		// it moves up one at a time, e.g. hash 97 becomes 98.
		int hash = string.hashCode();
		Integer ihash = new Integer(hash);
		// a code taken by another string moves on to the next free one
		while (stringPool.containsKey(ihash) && !string.equals(stringPool.get(ihash)))
			ihash = new Integer(++hash);
		// The final code is written even when the string was sent before, so the reader can find
		// it in its own pool.
		output.writeInt(hash);
		// The text is sent and registered only on first use of this code, mirroring readString.
		if (!stringPool.containsKey(ihash)) {
			output.writeUTF(string);
			stringPool.put(ihash, string);
		}
	}
}
