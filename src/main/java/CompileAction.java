/*
 * Gathers the files to compile, either the current file of the frame's editor pane or, without
 * one, the selected files of its project file panel. It saves any open editor holding one of those
 * files, then locks the compiler, observes it and starts the compile. When the compiler reports a
 * TerminateMessage, update stops observing and posts the matching unlock. The underlying action is
 * enabled only while the enabled and active flags are both set and a frame and a compiler are
 * present, and every setter recomputes this.
 */
import Messages.LockMessage;
import Messages.TerminateMessage;
import Messages.UnlockMessage;

import Utils.Assert;
import Utils.FrameUtil;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.AbstractAction;

class CompileAction extends AbstractAction implements Observer {

  private static final String COMPILE_ACTION = "compile";

  protected Frame    frame;
  protected AbstractCompiler compiler;
  protected boolean  enabled = true;
  protected boolean  active  = true;

  CompileAction(Frame fr, AbstractCompiler comp) {
    this(COMPILE_ACTION, fr, comp);
  }

  /**
   * A missing frame or compiler disables through super only, leaving the enabled flag true so a
   * later setFrame or setCompiler can turn the action back on.
   */
  CompileAction(String label, Frame fr, AbstractCompiler comp) {
    super(label);
    this.frame    = fr;
    this.compiler = comp;
    if ( this.frame == null ||
         this.compiler == null )
      super.setEnabled(false);
  }

  public void actionPerformed(ActionEvent evt) {
    File[]  files;
    // The panel classes are looked up once and cached in static fields; finding an editor pane
    // picks single-file mode over the project selection.
    CodepadPanel pane = (CodepadPanel)
     FrameUtil.contains(frame, codepadPanelClass != null ? codepadPanelClass : (codepadPanelClass = loadClass("CodepadPanel")));
    if ( pane == null ) {
      ProjectFilePanel fpane = (ProjectFilePanel)
       FrameUtil.contains(frame, projectFilePanelClass != null ? projectFilePanelClass : (projectFilePanelClass = loadClass("ProjectFilePanel")));
      // Without an editor pane the frame must hold a project file panel.
      Assert.assert_(fpane != null, "No CodepadPanel or ProjectFilePanel found");
      // The selected values must be File objects, or the cast below throws.
      Object[] tmp = fpane.getSelectedValues();
      files = new File[tmp.length];
      for (int i = 0; i < tmp.length; i++) {
        files[i] = (File) tmp[i];
      }
    } else {
      files = new File[1];
      files[0] = pane.getCurrentFile();
    }
    if (files.length == 0) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }

    Hashtable editors = getEditors();
    // A pane whose file has no name yet is saved first to get one, but only when auto-save is on;
    // with it off the action just beeps.
    if (files[0] == null) {
      if (editors == null) {
        Toolkit.getDefaultToolkit().beep();
        return;
      }
      if (!pane.saveCurrentFile()) return;
      files[0] = pane.getCurrentFile();
    }
    if (editors != null) {
      CodepadPanel p;
      for (int i = 0; i < files.length; i++) {
        // Keys are absolute paths, matching getEditors; files not open in an editor are skipped,
        // and any declined save cancels the compile before the lock is posted.
        p = (CodepadPanel) editors.get(files[i].getAbsolutePath());
        if (p != null) {
          if (!p.saveCurrentFile()) return;
        }
      }
    }
    // process the compile
    compiler.postMessage(new LockMessage());
    compiler.addObserver(this);
    compiler.compile(files);
  }

  static Class codepadPanelClass, projectFilePanelClass, projectPanelClass;
  /**
   * Turns a missing class into an error, so callers need no checked exception handling.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }

  /**
   * Saves open editors that belong to the project, returning true at once when auto-save is off
   * and false at the first save that fails.
   */
  protected boolean conditionalSave() {
    Hashtable editors = getEditors();
    if ( editors == null ) { return true; }

    Enumeration elements = editors.elements();
    CodepadPanel curPane;
    while ( elements.hasMoreElements() ) {
      curPane = (CodepadPanel) elements.nextElement();
      if ( ! curPane.isProjectMember() ) { continue; }
      if ( ! curPane.saveCurrentFile() ) { return false; }
    }
    return true;
  }

  
  /**
   * Maps absolute file path to the editor panel showing it, across every managed frame.
   */
  protected Hashtable getEditors() {
    Enumeration frames = ProjectPanel.getFrameManager().getFrames();
    Hashtable editors = new Hashtable();
    Frame curFrame;
    Object curComp;
    Object curPane;
    CodepadPanel pane;
    File curFile;
    while ( frames.hasMoreElements() ) {
      curFrame = (Frame) frames.nextElement();
      // Check for ProjectPanel
      curComp = FrameUtil.contains(curFrame, projectPanelClass != null ? projectPanelClass : (projectPanelClass = loadClass("ProjectPanel")));
      if ( curComp != null ) {
        // If so get autoSave On Compile property
        if ( ! Boolean.valueOf(((ProjectPanel) curComp)
         .getResources().getProperty("autoSaveOnCompile")
         ).booleanValue() ) {
          // Boolean.valueOf is false for a missing or non-true value, and one such project frame
          // makes the whole result null, which callers read as auto-save off.
          return null;
        }
        // Continue so we can look for Editor frames
        continue;
      }
      // Check for Pane (implying a single file frame like an Editor)
      curPane = FrameUtil.contains(curFrame, codepadPanelClass != null ? codepadPanelClass : (codepadPanelClass = loadClass("CodepadPanel")));
      if ( curPane != null ) {
        pane = (CodepadPanel) curPane;
        curFile = pane.getCurrentFile();
        // Editors with no file yet cannot be keyed, so they are left out.
        if ( curFile != null ) {
          editors.put(curFile.getAbsolutePath(), pane);
        }
      }
    }
    return editors;
  }

  public void setActive(boolean on) {
    active = on;
    super.setEnabled( enabled && active && frame != null && compiler != null );
  }

  public void setCompiler(AbstractCompiler comp) {
    compiler = comp;
    super.setEnabled( enabled && active && frame != null && compiler != null );
  }

  public void setEnabled(boolean on) {
    enabled = on;
    super.setEnabled( enabled && active && frame != null && compiler != null );
  }

  public void setFrame(Frame fr) {
    frame = fr;
    super.setEnabled( enabled && active && frame != null && compiler != null );
  }

  public void update(Observable o, Object obj) {
    // Other notices from the compiler are ignored.
    if (obj instanceof TerminateMessage) {
      compiler.deleteObserver(this);
      compiler.postMessage(new UnlockMessage());
    }
  }

}
