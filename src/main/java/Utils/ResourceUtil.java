package Utils;

/**
 * Resource helpers.
 */
public final class ResourceUtil {

	private ResourceUtil() {
	}

	/**
	 * Returns the resource string for key, or the key itself when the resources have none.
	 */
	public static String getResStringOrKey(BundleProperties res, String key) {
		// Passing key as the default makes a missing entry show up as its key.
		return res.getProperty(key, key);
	}
}
