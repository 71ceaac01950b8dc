/*
 * Normal-priority message with the fixed text "Lock" and no other data.
 */
package Messages;

public class LockMessage extends Message {

  //! Public constructor
  public LockMessage() { super("Lock"); }

}
