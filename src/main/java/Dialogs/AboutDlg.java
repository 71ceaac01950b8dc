/*
 * Builds a modal about box whose title, button labels and text are read from resources under a
 * caller-supplied key prefix, and each lookup falls back to the key itself. The parent frame's
 * icon, when it has one, is shown to the left of the text. Pressing the second button opens a
 * system-information dialog with the same resources, and closeDialog decides which events may
 * close the box.
 */
package Dialogs;

import BelveRio.BaseDialog;
import BelveRio.ImageCanvas;
import BelveRio.LabelArea;

import Utils.BundleProperties;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AboutDlg extends BaseDialog implements ActionListener
  {
  private static final String TITLE = "title";
  private static final String BUTTONS = "buttons";
  private static final String TEXT = "text";
  private static final String SYSINFODLG_PREFIX = "sysInfoDlg.";
  /**
   * Kept so it can be the parent of the system-information dialog.
   */
  private Frame parent;
  private BundleProperties resources;

  public AboutDlg(Frame parent, BundleProperties resources, String prefix)
    {
    super(parent, true);
    this.parent = parent;
    this.resources = resources;
    Container contentPanel = getContentPanel();
    setTitle(resources.getProperty(prefix + TITLE, prefix + TITLE));
    createButtons(resources.getProperty(prefix + BUTTONS,
        prefix + BUTTONS));
    addActionListener(this);
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    contentPanel.setLayout(layout);
    constraints.insets = new Insets(10, 6, 0, 0);
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    // RELATIVE here and REMAINDER for the text put the icon and the text in one row; with no icon
    // the text sits alone in it.
    constraints.gridwidth = GridBagConstraints.RELATIVE;
    constraints.gridheight = 1;
    Image iconImage = parent.getIconImage();
    if(iconImage != null)
      {
      ImageCanvas canvas = new ImageCanvas(iconImage);
      layout.setConstraints(canvas, constraints);
      contentPanel.add(canvas);
      }
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    LabelArea area = new LabelArea(resources.getProperty(prefix + TEXT,
        prefix + TEXT));
    layout.setConstraints(area, constraints);
    contentPanel.add(area);
    pack();
    center(parent);
    setResizable(false);
    }

  public void actionPerformed(ActionEvent event)
    {
    String actionCommand = event.getActionCommand();
    // With fewer than two buttons there is no system-information button, and elementAt(1) would
    // throw.
    if(buttonVector.size() < 2)
      return;
    // Buttons are matched by label text, not by source object.
    if(actionCommand.equals(((Button)buttonVector.elementAt(1)).getLabel()))
      new SysInfoDlg(parent, resources, SYSINFODLG_PREFIX).show();
    }

  protected void closeDialog(AWTEvent event)
    {
    // Window events always close the dialog; other events close it only when isCanceled() is
    // false, so an event that leaves the dialog marked canceled keeps it open.
    if(event instanceof WindowEvent || !isCanceled())
      super.closeDialog(event);
    }

  /**
   * Standalone run: args[0] is the resource bundle base name, keys use the aboutDlg. prefix, and
   * the canceled flag is printed after the dialog closes.
   */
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
    AboutDlg dlg = new AboutDlg(frame, properties, "aboutDlg.");
    dlg.show();
    System.out.println("isCanceled returned " + dlg.isCanceled());
    System.exit(0);
    }
  }
