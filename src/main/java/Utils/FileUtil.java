package Utils;

import java.io.File;

public class FileUtil {
	private FileUtil () {}

	/**
	 * "C:\a\b" on a backslash system gives "file:/C:/a/b", "/a/b" on a slash system "file:/a/b".
	 */
	public static final String fileToURL (String fileName) {
		return new StringBuffer(File.separatorChar == '/' ? "file:" : "file:/")
				.append(fileName.replace(File.separatorChar,'/'))
				.toString();
	}

	/**
	 * Drops "file:/" ("file:" where the separator is '/', keeping the root);
	 * shorter input gives an empty string.
	 */
	public static final String urlToFile (String url) {
		if (url.length() < 6) return "";

		return url.substring(File.separatorChar == '/' ? 5 : 6)
			   .replace('/',File.separatorChar);
	}
}
