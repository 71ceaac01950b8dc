/*
 * Final-status message whose success flag picks the description, "Terminated with no errors" or
 * "Terminated with errors", built by appending to the text "Terminate".
 */
package Messages;

public class TerminateMessage extends Message {

  //! Builder status
  public boolean success;

  //! Public constructor
  public TerminateMessage(boolean success) {
    super("Terminate");
    this.success = success;
  }

  //! Get the description
  public String getDescription() { 
    if (success) 
      return (new StringBuffer(String.valueOf(text))).append("d with no errors").toString();
    return (new StringBuffer(String.valueOf(text))).append("d with errors").toString();
  }

}
