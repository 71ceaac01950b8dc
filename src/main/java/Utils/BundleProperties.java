package Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Properties whose missing keys fall back to a resource bundle, with local changes persisted to
 * the file named by prefix + FILENAME.
 */
public class BundleProperties extends Properties {

	/** MUST Be set, in the bundle's setting,
	 * to the name of the file where this
	 * property is stored. */
	public static final String FILENAME = "fileName";

	/** COULD Be set, in the bundle's setting,
	 * to the file's header line. */
	public static final String HEADER = "fileHeader";
	
	/** It is set when the propety couldn't be loaded or saved */
	public static final String ERRORMSG = "errorMsg";
	
	protected ResourceBundle bundle;
	protected String prefix;
	protected boolean changed = false;

	public BundleProperties () {
		super();
		this.bundle = null;
		this.prefix = null;
	}

	public BundleProperties (Properties defaults) {
		super(defaults);
		this.bundle = null;
		this.prefix = null;
	}

	public BundleProperties (ResourceBundle b) {
		super();
		this.bundle = b;
		this.prefix = null;
	}

	public BundleProperties (ResourceBundle b, String prefix) {
		super();
		this.bundle = b;
		this.prefix = prefix;

		// Read the file with the local
		// properties (the modified ones)
		String fileName = getProperty(
			new StringBuffer(String.valueOf(prefix)).append(FILENAME).toString()
		);
		FileInputStream in = null;
		BufferedInputStream bin = null;
		// The file name must resolve, else new File throws NullPointerException.
		File file = new File(fileName);

		if (file.exists()) {
			try {
				in = new FileInputStream(file);
				bin = new BufferedInputStream(in);
		
				// Load the modified properties
				load(bin);
	
			} catch (Exception e) {
				// A load failure is recorded as a property instead of being thrown; it marks the
				// table as changed.
				setProperty(
					new StringBuffer(String.valueOf(prefix))
						.append(ERRORMSG)
						.toString(),
					String.valueOf(e)
				);
			} finally {
				if (bin != null)
					try {
						bin.close();
					} catch (IOException e2) {
						/* eat it */
					}
				if (in != null)
					try {
						in.close();
					} catch (IOException e2) {
						/* eat it */
					}
			}
		}
	}

	/**
	 * Any value other than "true", ignoring case, and a missing key give false.
	 */
	public boolean getBoolean (String key) {
		return new Boolean(getProperty(key)).booleanValue();
	}
	/**
	 * Returns null for a missing or non-numeric value.
	 */
	public Integer getInteger (String key) {
		Integer i;
		String p = getProperty(key);
		if (p == null) {
			i = null;
		} else {
			try {
				i = new Integer(p);
			} catch (NumberFormatException e) {
				i = null;
			}
		}
		return i;
	}

	public Integer getInteger (String key, int dftValue) {
		Integer val = getInteger(key);
		return (val == null)
			? new Integer(dftValue)
			: val;
	}

	/**
	 * The default must not be null.
	 */
	public Integer getInteger (String key, Integer dftValue) {
		return getInteger(key, dftValue.intValue());
	}

	/**
	 * Retrieves a property from the locally set ones,
	 * or from the original bundle if it wasn't set locally.
	 * @param key The name of the property
	 * @return The value of the property
	 */
	public String getProperty (String key) {
		String val = super.getProperty(key);

		if (val == null) {
			if (bundle != null) {
				try {
					val = bundle.getString(key);
				} catch (MissingResourceException e) {
					val = null;
				}
			}
		}

		return val;
	}

	public String getProperty (String key, String dftValue) {
		String val = getProperty(key);
		return (val == null) ? dftValue : val;
	}

	/**
	 * Enumerates the keys in this table of propertes
	 * and the keys in the original bundle.
	 * If the same key exists in both,
	 * returns this key only once.
	 * @return The keys of this table and those of
	 * the original bundle.
	 */
	public Enumeration propertyNames () {

		// Duplicate keys collapse because both sets are merged into one Hashtable; the order is
		// unspecified.
		if (bundle == null)
			return super.propertyNames();

		Enumeration keys = bundle.getKeys();
		Hashtable entries = new Hashtable();

		Object nonNull = new Object();

		while (keys.hasMoreElements())
			entries.put(keys.nextElement(), nonNull);

		keys = super.propertyNames();

		while (keys.hasMoreElements()) {
			entries.put(keys.nextElement(), nonNull);
		}

		return entries.keys();
	}

	public Object setProperty (String key, String val) {
		String dft = getProperty(key);

		// A value equal to the current one from either source is not stored and does not set
		// changed.
		if ((dft == null) || ((dft instanceof String) && (!dft.equals(val)))) {
			// Only mark this a changed property if the new value
			// isn't equal to an original (default) one
			changed = true;
			return super.setProperty(key, val);
		} else {
			return dft;
		}
	}

	public void store () {

		FileOutputStream out = null;

		// Clean up the local settings, independently
		// if they should be printed.
		// We remove them, because these local settings
		// are just temporary.
		if (getProperty(
			new StringBuffer(String.valueOf(prefix)).append(ERRORMSG).toString()
		) != null)
			remove(prefix + ERRORMSG);

		if (!changed) {
			// If no new property was set locally,
			// then there's no reason for storing anything.
			return;
		}

		String fileName = getProperty(
				new StringBuffer(String.valueOf(prefix)).append(FILENAME).toString()
		);

		try {
			File file = new File(fileName);
			out = new FileOutputStream(file);
			// A null header writes no comment line.
			store(
				out,
				getProperty(
					new StringBuffer(String.valueOf(prefix)).append(HEADER).toString()
				)
			);
		} catch (Exception e) {
			// The error goes into this table, so the next store call removes it before writing.
			setProperty(
				new StringBuffer(String.valueOf(prefix))
					.append(ERRORMSG)
					.toString(),
				String.valueOf(e)
			);

		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e2) {
					/* eat it */
				}
			}
		}
	}
}
