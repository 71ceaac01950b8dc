package Messages;

import java.io.File;

/**
 * Error tied to a file and line; the source code text is kept as the popup information.
 */
public class LocatableErrorMessage extends ErrorMessage {

  //! File path
  public File path;

  //! File
  public File file;

  //! Line number in file
  public int line;

  //! Public constructor
  public LocatableErrorMessage (int severity, String error,  File file,
				int line, String code) {
    this(severity, error, null, file, line, code);
  }

  //! Public constructor
  public LocatableErrorMessage (int severity, String error, File path, 
				File file, int line, String code) {
    // The code string becomes the popup info that getCode returns.
    super(severity, error, code);
    this.path = path;
    this.file = file;
    this.line = line;
  }

  //! Get the code
  public String getCode() { return getPopupInfo(); }

  //! Get the description of this error message
  public String getDescription() {
    //-- Construct filename string without path
    String fname = file.getAbsolutePath();
    // When a base path is given and prefixes the file, it is stripped. For example, base /src with
    // file /src/a/B.java gives a/B.java. The file must not be null.
    if (path != null) {
      String path_name = path.getAbsolutePath();
      if (fname.startsWith(path_name)) {
	fname = fname.substring(path_name.length());
	// Drops the leading separator left after the prefix is removed.
	if (fname.startsWith(File.separator))
	  fname = fname.substring(1);
      }
    }

    //-- Construct the description
    return (new StringBuffer(fname))
      .append(": ")
      .append(line)
      .append(": ")
      .append(text).toString();

  }

  //! Get the file
  public File getFile() { return file; }

}
