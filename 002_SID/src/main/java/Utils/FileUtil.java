package Utils;

import java.io.File;

public class FileUtil {
	private FileUtil () {}

	/**
	 * "C:\a\b" on a backslash system gives "file:/C:/a/b".
	 */
	public static final String fileToURL (String fileName) {
		return new StringBuffer("file:/")
				.append(fileName.replace(File.separatorChar,'/'))
				.toString();
	}

	/**
	 * Drops the first six characters, the length of "file:/"; shorter input gives an empty string.
	 */
	public static final String urlToFile (String url) {
		if (url.length() < 6) return "";

		return url.substring(6)
			   .replace('/',File.separatorChar);
	}
}
