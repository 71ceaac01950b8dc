/*
 * Normal-priority message with the fixed text "Unlock" and no other data.
 */
package Messages;

public class UnlockMessage extends Message {

  //! Public constructor
  public UnlockMessage() { super("Unlock"); }

}
