package SID.Meta;

/**
 * Decides which attributes and methods appear in a class interface,
 * optionally delegating to a wrapped filter.
 */
public abstract class InterfaceFilter  {

  //! The wrapped filter
  protected InterfaceFilter wrapped;

  //! Default constructor
  InterfaceFilter() {
    // With no wrapped filter everything is accepted.
    wrapped = null;
  }

  //! Constructor wrapping another filter
  InterfaceFilter(InterfaceFilter wrapped) {
    this.wrapped = wrapped;
  }

  //! Test if the attribute should appear in the interface.
  public boolean acceptAttribute(AttributeInfo attribute) {
    // The base decision is delegated to the wrapped filter when there is one; subclasses can add
    // their own conditions on top.
    if (wrapped != null) return wrapped.acceptAttribute(attribute);
    return true;
  };

  //! Test if the method should appear in the interface.
  public boolean acceptMethod(MethodInfo method) {
    if (wrapped != null) return wrapped.acceptMethod(method);
    return true;
  }
}
