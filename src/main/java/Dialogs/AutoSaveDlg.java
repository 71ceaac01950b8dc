/*
 * Edits auto-save settings in a modal dialog: a checkbox turns saving on, and a row holds a minute
 * count of 1 to 99 with < and > buttons that step it. The listeners keep the controls consistent:
 * itemStateChanged greys the row out when the checkbox is cleared, and textValueChanged enables
 * the step buttons by the bounds and enables the first dialog button only when saving is off or
 * the count is valid. The caller shows the dialog and then reads getEnabled and getMinutes.
 */
package Dialogs;

import BelveRio.BaseDialog;
import BelveRio.IntTextField;

import Utils.BundleProperties;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class AutoSaveDlg extends BaseDialog implements ActionListener,
    ItemListener, TextListener
  {
  private static final String TITLE = "title";
  private static final String BUTTONS = "buttons";
  private static final String LABEL_CHECK = "enabledLabel";
  private static final String LABEL_EDIT1 = "saveEveryLabel";
  private static final String LABEL_EDIT2 = "minutesLabel";
  /**
   * Used in place of the field's value whenever the field yields no integer, both when stepping
   * and when reporting.
   */
  private static final int MINUTES = 5;
  private static final int MIN_MINUTES = 1;
  private static final int MAX_MINUTES = 99;
  private Checkbox enblCheckbox;
  private Label label1;
  private Button downButton;
  private IntTextField textField;
  private Button upButton;
  private Label label2;

  public AutoSaveDlg(Frame frame, int minutes, boolean enabled,
      BundleProperties properties, String prefix)
    {
    super(frame, true);
    Container contentPanel = getContentPanel();
    setTitle(properties.getProperty(prefix + TITLE, prefix + TITLE));
    createButtons(properties.getProperty(prefix + BUTTONS, prefix + BUTTONS));
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    contentPanel.setLayout(layout);
    constraints.insets = new Insets(10, 6, 10, 6);
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    // RELATIVE puts the checkbox on the next-to-last row; the label, field, buttons and second
    // label then share the last row (REMAINDER).
    constraints.gridheight = GridBagConstraints.RELATIVE;
    String property = properties.getProperty(prefix + LABEL_CHECK, prefix
        + LABEL_CHECK);
    enblCheckbox = new Checkbox(property, enabled);
    enblCheckbox.addItemListener(this);
    layout.setConstraints(enblCheckbox, constraints);
    contentPanel.add(enblCheckbox);
    constraints.insets = new Insets(0, 6, 10, 6);
    constraints.gridwidth = 1;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    label1 = new Label(properties.getProperty(prefix + LABEL_EDIT1, prefix
        + LABEL_EDIT1));
    layout.setConstraints(label1, constraints);
    contentPanel.add(label1);
    constraints.insets = new Insets(0, 0, 10, 0);
    downButton = new Button("<");
    downButton.addActionListener(this);
    layout.setConstraints(downButton, constraints);
    contentPanel.add(downButton);
    textField = new IntTextField(new Integer(minutes), 2);
    textField.addTextListener(this);
    layout.setConstraints(textField, constraints);
    contentPanel.add(textField);
    constraints.insets = new Insets(0, 0, 10, 6);
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    upButton = new Button(">");
    upButton.addActionListener(this);
    layout.setConstraints(upButton, constraints);
    contentPanel.add(upButton);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    label2 = new Label(properties.getProperty(prefix + LABEL_EDIT2, prefix
        + LABEL_EDIT2));
    layout.setConstraints(label2, constraints);
    contentPanel.add(label2);
    // Run only once all controls exist, so their initial enabled states match the checkbox and
    // field values.
    itemStateChanged(null);
    pack();
    center(frame);
    setResizable(false);
    }

  public void actionPerformed(ActionEvent event)
    {
    Integer integer = textField.getInteger();
    // An empty field counts as 5, so pressing < on it shows 4.
    int i = ((integer == null)? MINUTES: integer.intValue());
    // Any source other than the down button is handled as the up button.
    if(event.getSource().equals(downButton))
      {
      // At a bound the toolkit beeps and the value is written back unchanged, e.g. 99 with > stays
      // 99.
      if(i > MIN_MINUTES)
        i--;
      else
        getToolkit().beep();
      textField.setInteger(new Integer(i));
      }
    else
      {
      if(i < MAX_MINUTES)
        i++;
      else
        getToolkit().beep();
      textField.setInteger(new Integer(i));
      }
    }

  public boolean getEnabled()
    {
    return(enblCheckbox.getState());
    }

  public int getMinutes()
    {
    // Not clamped: the field's integer is returned as it is, or 5 when the field yields none.
    Integer integer = textField.getInteger();
    if(integer == null)
      return(MINUTES);
    return(integer.intValue());
    }

  public void itemStateChanged(ItemEvent event)
    {
    boolean enabled = enblCheckbox.getState();
    // Runs first so the first dialog button reflects the new checkbox state; the step buttons then
    // take the checkbox state, replacing the bound checks just made.
    textValueChanged(null);
    label1.setEnabled(enabled);
    downButton.setEnabled(enabled);
    textField.setEnabled(enabled);
    upButton.setEnabled(enabled);
    label2.setEnabled(enabled);
    }

  public void textValueChanged(TextEvent event)
    {
    Integer integer = textField.getInteger();
    int i = ((integer == null)? MINUTES: integer.intValue());
    downButton.setEnabled(i > MIN_MINUTES);
    upButton.setEnabled(i < MAX_MINUTES);
    // The first dialog button is enabled when saving is off or the field holds 1 to 99; an empty
    // field with saving on disables it even though stepping treats it as 5.
    setButtonEnabled(0,
        !enblCheckbox.getState() || (integer != null && i >= MIN_MINUTES &&
        i <= MAX_MINUTES));
    }
  }
