/*
 * Reports progress as a count cur out of max, with an optional file and priority. The shorter
 * constructors pass a null file or NORMAL priority to the five-argument one, which sets every
 * field.
 */
package Messages;

import java.io.File;

public class ProgressMessage extends Message {

  //! File name
  public File file;

  //! Unit count
  public int cur;

  //! Count baseline
  public int max;

  //! Public constructor
  public ProgressMessage(String text, int cur, int max) {
    this(text, null, cur, max, NORMAL);
  }

  //! Public constructor
  public ProgressMessage(String text, int cur, int max, int priority) {
    this(text, null, cur, max, priority);
  }

  //! Public constructor
  public ProgressMessage(String text, File file, int cur, int max) {
    this(text, file, cur, max, NORMAL);
  }

  //! Public constructor
  public ProgressMessage(String text, File file, int cur, int max, 
			 int priority) {
    super(text, priority);
    this.file = file;
    this.cur = cur;
    this.max = max;
  }

  //! Get the description
  public String getDescription() {
    // Without a file the description is just the text; with text Scanning and file a.txt it
    // becomes Scanning "a.txt".
    if (file == null) return text;
    return (new StringBuffer(String.valueOf(text)))
      .append(" \"").append(file).append("\"").toString();
  }

}
