/*
 * Progress message at 0 of 1 with no file, requesting a progress-bar clear; priority defaults to
 * LOW.
 */
package Messages;

public class ClearProgressMessage extends ProgressMessage {

  //! Public constructor
  public ClearProgressMessage() { this(LOW); }

  //! Public constructor
  public ClearProgressMessage(int priority) {
    super("Clear progress bar", null, 0, 1, priority);
  }

}
