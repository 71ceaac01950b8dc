/*
 * Asks for a single text parameter in a modal dialog whose title, buttons and prompt come from
 * fixed cmdParamDlg keys. A default text is preselected so typing replaces it; an action event
 * from the field, such as pressing Enter, closes the dialog, and getResult then gives the field
 * text.
 */
package Dialogs;

import BelveRio.BaseDialog;
import BelveRio.OkTextField;

import Utils.BundleProperties;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ParamDlg extends BaseDialog implements ActionListener
  {
  private static final String TITLE = "cmdParamDlg.title";
  private static final String BUTTONS = "cmdParamDlg.buttons";
  private static final String TEXT = "cmdParamDlg.text";
  private OkTextField tf;

  public ParamDlg(Frame frame, BundleProperties props, String defText)
    {
    super(frame, true);
    Container contentPanel = getContentPanel();
    setTitle(props.getProperty(TITLE, TITLE));
    createButtons(props.getProperty(BUTTONS, BUTTONS));
    contentPanel.add(new Label(props.getProperty(TEXT, TEXT)));
    if(defText == null)
      tf = new OkTextField(15);
    else
      {
      tf = new OkTextField(defText, 15);
      tf.select(0, defText.length());
      }
    tf.addActionListener(this);
    contentPanel.add(tf);
    pack();
    center(frame);
    setResizable(false);
    }

  public void actionPerformed(ActionEvent event)
    {
    closeDialog(event);
    }

  public String getResult()
    {
    // Returns the text whether or not the dialog was canceled; isCanceled tells the two cases
    // apart.
    return(tf.getText());
    }
  }
