/*
 * Lets the user pick one of the file system roots from File.listRoots in a modal dialog,
 * optionally preselecting the root that holds a given file. files and the Choice items are kept
 * index-parallel, with each item being its root's string form, so a selected index maps straight
 * back to a File.
 */
package Dialogs;

import BelveRio.BaseDialog;

import Utils.BundleProperties;

import java.awt.Choice;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.io.File;

public class RootDlg extends BaseDialog
  {
  private static final String TITLE = "fileRootDlg.title";
  private static final String BUTTONS = "fileRootDlg.buttons";
  private static final String TEXT = "fileRootDlg.text";
  protected Choice choice;
  protected File files[];

  public RootDlg(Frame frame, BundleProperties props)
    {
    super(frame, true);
    Container contentPanel = getContentPanel();
    setTitle(props.getProperty(TITLE, TITLE));
    createButtons(props.getProperty(BUTTONS, BUTTONS));
    contentPanel.add(new Label(props.getProperty(TEXT, TEXT)));
    files = File.listRoots();
    choice = new Choice();
    for(int i = 0; i < files.length; i++)
      choice.add(files[i] + "");
    contentPanel.add(choice);
    pack();
    center(frame);
    setResizable(false);
    }

  public RootDlg(Frame frame, BundleProperties props, File defRoot)
    {
    this(frame, props);
    if(defRoot == null)
      return;
    String path = defRoot.getAbsolutePath();
    for(int i = 0; i < files.length; i++)
      if(path.startsWith(files[i] + ""))
        {
        choice.select(i);
        break;
        }
    }

  public File getRoot()
    {
    int sel = choice.getSelectedIndex();
    // -1 occurs when the list is empty, as when no roots are reported.
    if(sel < 0)
      return(null);
    return(files[sel]);
    }
  }
