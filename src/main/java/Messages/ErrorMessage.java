package Messages;

public class ErrorMessage extends Message {

  //! Plain message level
  static public final int MESSAGE = -1;

  //! Warning level
  static public final int WARNING = 0;

  //! Error level
  static public final int ERROR = 1;

  //! Error qualification
  public String popupInfo;

  //! Public constructor
  public ErrorMessage (int priority, String description) {
    // Without a qualification, getPopupInfo returns null.
    this(priority, description, null);
  }

  //! Public constructor
  public ErrorMessage (int priority, String description,
		       String popupInfo) {
    // The severity level is kept in the message priority, so ERROR, WARNING and MESSAGE share the
    // range used by HIGH, NORMAL and LOW.
    super(description, priority);
    this.popupInfo = popupInfo;
  }

  //! Get the popup information
  public String getPopupInfo() { return popupInfo; }

  //! Is this error message a real error
  final public boolean isError() { return priority == ERROR; }

  //! Is this is a non lethal warning
  final public boolean isWarning() { return priority == WARNING; }

}
