package Messages;

import java.io.File;

public class AddFileMessage extends Message {

  //! Public constructor
  public AddFileMessage (File file) {
    // Stores the absolute path as the message text, so getFile rebuilds the file from the
    // description.
    super(file.getAbsolutePath());
  }

  //! Get the file
  public File getFile() { return new File(getDescription()); }
}
