/*
 * Plain-level error message whose text requests clearing the error list.
 */
package Messages;

public class ClearErrorMessage extends ErrorMessage {

  //! Public constructor
  public ClearErrorMessage() {
    super(MESSAGE, "Clear error list");
  }

}
