/*
 * Starts the application. It shows a splash frame, loads the startup resource bundle and runs the
 * one-time path setup if needed. It then picks the look and feel, builds the main project window
 * and swaps it in for the splash. A SwitchableSecurityManager is installed first and is turned on
 * only while SetPath runs. Fatal setup errors end the process with its own exit code: 1 for a
 * missing bundle and 3 for missing Swing classes. Any other throwable is caught at the outer level
 * and printed.
 */
import BelveRio.ImageCanvas;

import Dialogs.ErrorDlg;

import Utils.BundleProperties;
import Utils.FrameUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

class Main {
  private static final String BUNDLE_NAME = "_Main";
  private static final String LOOK_AND_FEEL = "useSystemLookAndFeel";
  private static final String FRAME_TITLE = "pTitle";
  private static final String FRAME_ICON = "pIconImage";

  private static final String TITLE_IMAGE = "images/title.gif";

  private static BundleProperties resources;

  public static void main(String args[]) {
    try {

    // sanitize java.home to its canonical path
    try {
      String javaHome = System.getProperty("java.home");
      // Replaces java.home with its canonical form. If resolution fails, the original value is
      // kept.
      String sanJavaHome = new File(javaHome).getCanonicalPath();
      System.getProperties().put("java.home", sanJavaHome);
    } catch (IOException e) {}

    // install manager
    SecurityManager manager = new SwitchableSecurityManager();
    System.setSecurityManager(manager);

    // initialization bundle
    String bundleName = BUNDLE_NAME;
    // The first command-line argument, if given, replaces the default bundle name "_Main".
    if (args.length > 0) {
      bundleName = args[0];
    }

    /****
     **** TITLE FRAME ACTIVATION
     ****/

    Frame titleFrame = new Frame();

    Panel titleContainerPanel = new Panel(new GridLayout(1,1));
    // The splash image is resolved relative to the security manager's class, so it must sit beside
    // that class on the classpath.
    URL titleImageURL = manager.getClass().getResource(TITLE_IMAGE);
    Image titleImage = Toolkit.getDefaultToolkit().getImage(titleImageURL);
    titleContainerPanel.setBackground(SystemColor.control);
    titleContainerPanel.add(new ImageCanvas(titleImage));
    titleFrame.add(titleContainerPanel);
    titleFrame.pack();
    titleFrame.setResizable(false);
    FrameUtil.center(titleFrame, null);
    titleFrame.setVisible(true);
    // The time the splash appeared, used later to keep it visible for a minimum time.
    long titleTimeMillis = System.currentTimeMillis();

    // load initialization properties
    try {
      resources = new BundleProperties(ResourceBundle.getBundle(
          bundleName, Locale.getDefault()), "self.");
    } catch (MissingResourceException e) {
      System.err.println("Main: " + bundleName + ".properties not found");
      titleFrame.setVisible(false);
      titleFrame.dispose();
      System.exit(1);
    }


    // set path if not done yet
    if (!new Boolean(resources.getProperty("setpath.executed")).booleanValue()) {
      ((SwitchableSecurityManager) manager).setEnabled(true);
      try {
        // A SecurityException from SetPath is swallowed so that startup continues. Other
        // exceptions are printed and also do not stop startup.
        SetPath.main(args);
      } catch (SecurityException e) {
      } catch (Exception e) {
        e.printStackTrace();
      }
      ((SwitchableSecurityManager) manager).setEnabled(false);
      // SetPath stored the help paths into the local file: read them in, else exit overwrites them
      resources = new BundleProperties(ResourceBundle.getBundle(
          bundleName, Locale.getDefault()), "self.");
      // Recorded in the freshly reloaded properties so the setup step is skipped on later starts.
      resources.setProperty("setpath.executed", "true");
      // SetPath's help window keeps SetPath's properties: the project window makes it anew on these
      AbstractHelpWindow.quit();
    }

    // set look and feel
    String strLookAndFeel = resources.getProperty(LOOK_AND_FEEL);
    // Only a value of "true", in any letter case, selects the system look and feel. A missing
    // value or anything else selects the cross-platform one.
    boolean lookAndFeel = (strLookAndFeel != null && Boolean.valueOf(strLookAndFeel).
      booleanValue()) ? true : false;
    try {
      if (lookAndFeel) {
        // use the system look-and-feel
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } else {
        // use the cross-platform look-and-feel
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      }
    } catch (Exception e) {
      System.err.println("Main: Error loading L&F: " + e);
    } catch (NoClassDefFoundError e) {
    }

    FrameManager frameManager = new FrameManager();

    // create GUI container
    String title = resources.getProperty(FRAME_TITLE, FRAME_TITLE);
    JFrame frame = null;
    try {
      frame = new JFrame(title);
    } catch (NoClassDefFoundError e) {
      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw, true));
      new ErrorDlg(titleFrame, "Error", true, "Swing class(es) not found.\n" +
          "Check your swing installation and try again.\n\n" + sw);
      titleFrame.setVisible(false);
      titleFrame.dispose();
      System.exit(3);
    }
    Container frameContainer = frame.getContentPane();

    // create project panel
    ProjectPanel panel = new ProjectPanel(frame, resources, frameManager,
      new Action[] { new ExitAction(frameManager) });
    // Closing the window does nothing by default, so the shutdown goes through the ExitAction
    // handed to the project panel.
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    // host the panel in the frame
    frameContainer.setLayout(new BorderLayout());
    frameContainer.add("Center", panel);
    frame.pack();
    // Setting the size after pack overrides the packed size with a fixed 600 by 400.
    frame.setSize(600, 400);
    FrameUtil.shuffleLocation(frame);

    // load the icon image if any
    String iconImageKey = resources.getProperty(FRAME_ICON);
    // The icon key is resolved as a resource relative to the panel's class. If the key or the
    // resource is missing, the default frame icon is left in place.
    URL iconImageURL = (iconImageKey == null) ? null :
      panel.getClass().getResource(iconImageKey);
    if (iconImageURL != null) {
      frame.setIconImage(new ImageIcon(iconImageURL).getImage());
    }

    frameManager.register(frame, panel);

    // keep the title frame up for at least 3 seconds
    while (System.currentTimeMillis() < titleTimeMillis + 3000) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
    }

    // swing active, kill the title frame
    frame.show();
    titleFrame.setVisible(false);
    titleFrame.dispose();

    } catch (Throwable t) {
      System.err.println("Main: Uncaught exception: " + t);
      t.printStackTrace();
    }
  }
}
