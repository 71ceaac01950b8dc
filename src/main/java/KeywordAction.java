/*
 * Shows help for the word under the text caret in the frame's code pane. The action is named
 * "keyword" and is bound to one frame. It looks for the code pane among the frame's top-level
 * content, asks that pane for the word at the caret, and passes the word to the frame's help
 * window. If there is no word, it beeps.
 */
import javax.swing.AbstractAction;
import javax.swing.JFrame;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

class KeywordAction extends AbstractAction {
  private static final String KEYWORD_ACTION = "keyword";

  private Frame frame;

  KeywordAction(Frame frame) {
    super(KEYWORD_ACTION);
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent event) {
    AbstractHelpWindow window = AbstractHelpWindow.getHelpWindow(frame);
    // The frame passed to the constructor must be a JFrame, or this cast fails. Only direct
    // children of the content pane are searched, and the first CodepadPanel found is used.
    Component components[] = ((JFrame) frame).getContentPane().getComponents();
    CodepadPanel codepadPanel = null;
    for (int i = 0; i < components.length; ++i) {
      if (components[i] instanceof CodepadPanel) {
        codepadPanel = (CodepadPanel) components[i];
        break;
      }
    }
    if (codepadPanel == null) {
      System.err.println("KeywordAction: CodepadPanel not found");
      return;
    }
    String keyword = codepadPanel.getWordAtCaretPos();
    // A null word means the caret is not on a word, so the user gets a beep instead of a help
    // lookup.
    if (keyword != null) {
      window.showHelpOnKeyword(keyword);
    } else {
      Toolkit.getDefaultToolkit().beep();
    }
  }
}
