/*
 * A text field, sized in characters, that focus traversal passes over.
 */
import BelveRio.JOkTextField;

final
class CodepadTextField extends JOkTextField {

  CodepadTextField(int characters) {
    super(characters);
  }

  public boolean isFocusTraversable() {
    return false; // don't allow keyboard focus
  }

}
