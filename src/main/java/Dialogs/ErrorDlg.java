package Dialogs;

import BelveRio.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextArea;

/**
 * Error box showing a multi-line text (e.g. a message with a stack trace) and an OK button.
 * It needs no resources and shows itself from the constructor, which blocks while a modal box is
 * open.
 */
public class ErrorDlg extends BaseDialog
  {
  private static final String BUTTONS = "OK";

  public ErrorDlg(Frame parent, String title, boolean modal, String text)
    {
    super(parent, modal);
    setTitle(title);
    Container contentPanel = getContentPanel();
    contentPanel.setLayout(new BorderLayout());
    // The text area is 12 rows by 64 columns and has both scrollbars, so long stack trace lines
    // are not wrapped.
    TextArea area = new TextArea(text, 12, 64, TextArea.SCROLLBARS_BOTH);
    area.setEditable(false);
    contentPanel.add("Center", area);
    createButtons(BUTTONS);
    // pack() comes before center() so that the dialog already has its final size when it is placed
    // against the parent.
    pack();
    center(parent);
    // With a modal dialog this call returns only after the box is closed.
    setVisible(true);
    }
  }
