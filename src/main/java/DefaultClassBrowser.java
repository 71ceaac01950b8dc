/*
 * Keeps a class hierarchy built from scanned source files and shows it through a tree model.
 * update compares the given files with the paths and modification times recorded last time, either
 * clearing everything and rescanning or queueing only changed files. scanFile queues paths and
 * starts a background thread in run, which drains the queue into the hierarchy and then moves the
 * rebuilt tree's children under the model's root. The queue, its counter and the thread reference
 * are shared between the two threads and touched only inside synchronized methods.
 */
import SID.Meta.ClassInfo;
import SID.Meta.Hierarchy;
import SID.Meta.JavaHierarchy;

import Utils.BundleProperties;
import Utils.FrameUtil;
import Utils.StringUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public
class DefaultClassBrowser extends AbstractClassBrowser
 implements Runnable, ActionListener
{
  // Resource Keys
  private static final String SCAN_LABEL = "browser.scanLabel";
  private static final String USE_FLAT   = "browser.useFlatHierarchy";

  // Local Data Members
  private      int           numFilesToScan = 0;
  protected    Hierarchy     hierarchy;
  protected    DefaultTreeModel model;
  /**
   * Absolute path to the Long modification time the file had when it was last queued.
   */
  protected    Hashtable     curFiles;
  private      String        scanLabel;
  /**
   * Null once isScanDone finds the queue empty, which lets scanFile start a fresh thread.
   */
  private      Thread        thread;
  /**
   * First-in first-out queue of absolute paths, where an empty string marks a reset of the
   * hierarchy.
   */
  private      Vector        toScan;

  public DefaultClassBrowser(BundleProperties res, Properties env) {
    super(res, env);
    curFiles  = new Hashtable();
    scanLabel = resources.getProperty(SCAN_LABEL, SCAN_LABEL);
    toScan    = new Vector();
    hierarchy = JavaHierarchy.newJavaHierarchy();
    // The model keeps this root for good; run swaps the root's children, so views holding the
    // model see the new tree.
    model     = new DefaultTreeModel( getClassTree() );
  }

  public void actionPerformed(ActionEvent evt) {
    int line;
    String[] words = StringUtil.splitToWords(evt.getActionCommand());
    if ( words.length < 2 ) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    try {
      line = Integer.parseInt(words[0]);
    } catch (NumberFormatException nfe) {
      line = 0;
    }
    File file = new File(words[1]);
    showLocation(FrameUtil.getParentFrame((Component)evt.getSource()), file, line);
  }

  /**
   * Drops pending files and queues the reset marker, so the next scan starts from an empty
   * hierarchy.
   */
  protected synchronized void clearClassTree() {
    toScan.removeAllElements();
    toScan.addElement("");
  }

  protected MutableTreeNode getClassTree() {
    boolean useFlat = resources.getBoolean(USE_FLAT);
    DefaultMutableTreeNode root;
    root = new DefaultMutableTreeNode(useFlat ?
     "packages" : "classes", true);
    return useFlat ?
      hierarchy.getFlatClassTree(root, true) :
      hierarchy.getInheritanceClassTree();
  }

  /**
   * Returns null on an empty queue, which ends the loop in run.
   */
  protected synchronized String getFileToScan() {
    if (toScan.size() < 1) return null;
    String str =  ((String) toScan.firstElement());
    toScan.removeElementAt(0);
    return str;
  }

  /**
   * Counts files queued since the thread was last idle, used as the progress total.
   */
  protected synchronized int getNumFilesToScan() {
    return numFilesToScan;
  }

  public Component getViewPanel() {
    ClassPane pane = new ClassPane(resources, model);
    pane.addActionListener(this);
    return pane;
  }

  /**
   * Shows paths relative to the project, so "/proj/src/A.java" with project directory "/proj"
   * becomes "src/A.java".
   */
  protected void notifyScan(String name, int count) {
    String projDir = getProjectDirectory();
    if (name.startsWith(projDir)) {
      name = name.substring(projDir.length());
      if (name.startsWith(File.separator)) {
        name = name.substring(1);
      }
    }
    notifyScan(scanLabel, new File(name), count, getNumFilesToScan());
  }

  public void run() {
    try {
      String str;
      int count = 0;
      str = getFileToScan();
      while (str != null) {
        if (str.equals(""))
          hierarchy = JavaHierarchy.newJavaHierarchy();
        else {
          notifyScan(str, count);
          // A rescanned file's classes of the last scan go first, so renamed ones are not kept.
          DefaultMutableTreeNode old = hierarchy.getClassesPerFile(new DefaultMutableTreeNode(), str, false);
          for (Enumeration e = old.children(); e.hasMoreElements(); )
            hierarchy.removeClass(((ClassInfo) ((DefaultMutableTreeNode) e.nextElement()).getUserObject()).name);
          hierarchy.scanFile(str);
        }
        str = getFileToScan();
        count++;
      }
      // count includes the reset marker, so a queue holding only that still rebuilds the tree,
      // leaving it empty.
      if (count > 0) {
        hierarchy.connectInheritanceRelations();
        TreeNode newNode;
        MutableTreeNode root;
        newNode = getClassTree();
        root = (MutableTreeNode) model.getRoot();
        // Children are removed from the last index down so the remaining indices stay valid.
        int temp = root.getChildCount() -1;
        newNode.children();
        for(int i = temp; i >= 0; i--)
          root.remove(i);
        temp = 0;
        // Moves children by always taking index 0, relying on insert detaching each child from
        // newNode as DefaultMutableTreeNode does.
        while(newNode.getChildCount() > 0) {
          root.insert((MutableTreeNode) newNode.getChildAt(0), temp++);
        }
        model.reload();
        notifyEndOfScan(true);
      }
    } catch(Throwable thr) {
      thr.printStackTrace();
      // After a failure the end of the scan is still reported, so listeners are not left waiting.
      notifyEndOfScan(true);
    }
    // Files queued while the tree was built found this thread still alive and started none.
    if (! isScanDone())
      run();
  }

  /**
   * The thread is let go only with the queue empty, so scanFile starts a new one after this.
   */
  protected synchronized boolean isScanDone() {
    if (toScan.size() > 0) return false;
    thread = null;
    return true;
  }

  protected synchronized void scanFile(File f) {
    String file = f.getAbsolutePath();
    // A new scan with no live thread starts the progress count from zero.
    if ( (thread==null) || (! thread.isAlive()) )
      numFilesToScan = 0;
    // A path already waiting is neither queued nor counted again.
    if (! toScan.contains(file)) {
      toScan.addElement(file);
      numFilesToScan++;
    }

    if (toScan.size() < 1) return;
    if ( (thread==null) || (! thread.isAlive()) ) {
      thread = new Thread(this);
      thread.start();
    }
  }

  /**
   * If fewer given files are already known than recorded, some file was dropped: with A, B, C
   * recorded and A, B given, count is 2 of 3, so all is rescanned.
   */
  public synchronized void update(Frame frame, File[] files) {
    int count = 0;
    for(int i = 0; i < files.length; i++) {
      if (curFiles.containsKey(files[i].getAbsolutePath()))
        count++;
    }
    if (curFiles.size() > count) {
      curFiles.clear();
      clearClassTree();
      long lastModified;
      for(int i = 0; i < files.length; i++) {
        lastModified = files[i].lastModified();
        curFiles.put(files[i].getAbsolutePath(), new Long(lastModified));
        scanFile(files[i]);
      }
      // Without files only the reset marker is queued, and scanFile never starts the thread that
      // empties the tree.
      if ( (files.length == 0) && ((thread==null) || (! thread.isAlive())) ) {
        thread = new Thread(this);
        thread.start();
      }
    } else {
      long lastModified, modified;
      Long tempModified;
      for(int i = 0; i < files.length; i++) {
        tempModified = (Long) curFiles.get(files[i].getAbsolutePath());
        // An unrecorded file gets the lowest time, so any new file, such as D added to A, B, C, is
        // always scanned.
        modified = tempModified == null ?
         Long.MIN_VALUE : tempModified.longValue();
        lastModified = files[i].lastModified();
        if (lastModified > modified) {
          curFiles.put(files[i].getAbsolutePath(), new Long(lastModified));
          scanFile(files[i]);
        }
      }
    }
  }

}
