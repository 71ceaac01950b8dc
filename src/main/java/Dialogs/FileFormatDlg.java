/*
 * Edits three file settings in a modal dialog: a tab size, a use-tabs flag, and a file format
 * picked from a list of words read from resources. For callers, formats are numbered from 1; they
 * are mapped to zero-based list indexes on the way in and back on the way out. textValueChanged
 * allows the first dialog button only for tab sizes 2 to 40, and okDisabled remembers its last
 * state so the button is touched only when validity flips. After the dialog closes, the caller
 * reads getTabSize, getUseTabs and getFileFormat.
 */
package Dialogs;

import BelveRio.BaseDialog;
import BelveRio.IntTextField;

import Utils.BundleProperties;
import Utils.StringUtil;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FileFormatDlg extends BaseDialog implements TextListener
  {
  private static final String TITLE = "title";
  private static final String BUTTONS = "buttons";
  private static final String TABLABEL = "tabSizeLabel";
  private static final String CBLABEL = "useTabsLabel";
  private static final String FORMATLABEL = "fileFmtLabel";
  private static final String FORMATOPTIONS = "fileFmtChoiceOpt";
  private static final String FORMATDLG_PREFIX = "fileFormatDlg.";
  private Frame parent;
  private BundleProperties resources;
  private IntTextField text;
  private Checkbox checkbox;
  private Choice choice;
  /**
   * Starts false, and the listener is not run at construction, so until the tab field first
   * changes the first button keeps the state createButtons gave it.
   */
  private boolean okDisabled;

  public FileFormatDlg(Frame parent, BundleProperties resources,
      String prefix, int tabSize, boolean useTabs, int fileFormat)
    {
    super(parent, true);
    this.parent = parent;
    this.resources = resources;
    Container contentPanel = getContentPanel();
    setTitle(resources.getProperty(prefix + TITLE, prefix + TITLE));
    createButtons(resources.getProperty(prefix + BUTTONS, prefix + BUTTONS));
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    contentPanel.setLayout(layout);
    constraints.insets = new Insets(10, 6, 0, 0);
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.gridheight = 1;
    Label label = new Label(resources.getProperty(prefix + TABLABEL, prefix
        + TABLABEL));
    layout.setConstraints(label, constraints);
    contentPanel.add(label);
    constraints.insets = new Insets(10, 6, 0, 6);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    text = new IntTextField(new Integer(tabSize), 3);
    text.addTextListener(this);
    layout.setConstraints(text, constraints);
    contentPanel.add(text);
    constraints.insets = new Insets(10, 6, 0, 6);
    constraints.gridheight = GridBagConstraints.RELATIVE;
    checkbox = new Checkbox(resources.getProperty(prefix + CBLABEL, prefix
        + CBLABEL), useTabs);
    layout.setConstraints(checkbox, constraints);
    contentPanel.add(checkbox);
    constraints.insets = new Insets(10, 6, 10, 0);
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    Label label1 = new Label(resources.getProperty(prefix + FORMATLABEL,
        prefix + FORMATLABEL));
    layout.setConstraints(label1, constraints);
    contentPanel.add(label1);
    constraints.insets = new Insets(10, 6, 10, 6);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    choice = new Choice();
    // Each word of the resource value becomes one format entry, in order.
    String[] formats = StringUtil.splitToWords(resources.getProperty(prefix
        + FORMATOPTIONS, prefix + FORMATOPTIONS));
    for(int i = 0; i < formats.length; i++)
      choice.add(formats[i]);
    // file formats are numbered from 1, choice items from 0
    fileFormat--;
    // A format past the end of the list leaves the Choice on its default first item; fileFormat
    // must be at least 1, since select rejects a negative index.
    if(fileFormat < choice.getItemCount())
      choice.select(fileFormat);
    layout.setConstraints(choice, constraints);
    contentPanel.add(choice);
    pack();
    center(parent);
    setResizable(false);
    }

  public int getFileFormat()
    {
    // Example: the second item (index 1) returns format 2; with no items the index is -1 and 0 is
    // returned.
    return(choice.getSelectedIndex() + 1);
    }

  public int getTabSize()
    {
    Integer integer = text.getInteger();
    // -1 signals an empty field; the 2 to 40 range is not checked here.
    if(integer == null)
      return(-1);
    return(integer.intValue());
    }

  public boolean getUseTabs()
    {
    return(checkbox.getState());
    }

  public static void main(String args[]) throws MissingResourceException
    {
    Frame frame = new Frame();
    if(args.length < 1)
      {
      System.out.println("Resource file must be specified.");
      System.exit(1);
      }
    BundleProperties properties = new BundleProperties(ResourceBundle
        .getBundle(args[0], Locale.getDefault()));
    // Standalone run with tab size 8, tabs on and format 1, which is the first list item.
    FileFormatDlg dlg = new FileFormatDlg(frame, properties, FORMATDLG_PREFIX,
        8, true, 1);
    dlg.show();
    System.out.println("isCanceled returned " + dlg.isCanceled());
    System.exit(0);
    }

  public void textValueChanged(TextEvent event)
    {
    Integer integer = text.getInteger();
    // Example: typing 1 gives enable false, which equals okDisabled false, so the button is
    // disabled and okDisabled becomes true; typing 8 afterwards flips both back.
    boolean enable = (integer != null &&
        integer.intValue() > 1 && integer.intValue() <= 40);
    if(enable == okDisabled)
      {
      okDisabled = !enable;
      setButtonEnabled(0, enable);
      }
    }
  }
