package Messages;

/**
 * Base for all messages; priority defaults to NORMAL unless a constructor sets it.
 */
public abstract class Message {

  /**
   * Priority levels, ordered from LOW (-1) to HIGH (1).
   */
  public static final int LOW = -1;

  public static final int NORMAL = 0;

  public static final int HIGH = 1;

  //! Message text
  public String text;

  //! Message priority
  public int priority;

  //! Public constructor
  public Message(String text) {
    this.text = text;
    this.priority = NORMAL;
  }

  //! Public constructor
  public Message(String text, int priority) {
    this.text = text;
    this.priority = priority;
  }

  //! Get the description
  public String getDescription() { return text; }

  //! Get the priority
  public int getPriority() { return priority; }

}
