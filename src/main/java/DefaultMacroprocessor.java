import BelveRio.ActionAdapter;
import BelveRio.BaseDialog;
import BelveRio.ImageCanvas;

import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;

import Streams.PreprocMainFilter;

import Utils.Assert;
import Utils.BundleProperties;
import Utils.FileUtil;
import Utils.StringUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Stack;

/**
 * This class allows the project's explorer to get the "processed" contents
 * of document files (eg. text files using a macroprocessor). This default
 * implementation expands identifiers used as macros. Each identifier found
 * is expanded using a program-defined or user-defined value. These
 * user-defined values can also be queried with a simple dialog box presented
 * to the user.
 * This implementation can be overriden to provide any other macroprocessor.
 */
public class DefaultMacroprocessor extends AbstractMacroprocessor {

  private final static String CUR_FILE = "preproc.currentFile"; // last user setting for a document file in the prefs
  
  /** the resource name for the title used for the open dialog */
  public final static String OPENDLG_TITLE = "preproc.openDlg.title";
  /** the resource name for the title used for the custom dialog */
  public final static String CUSTDLG_TITLE = "preproc.customDlg.title";
  /** the resource name for the button labels used for the custom dialog */
  public final static String CUSTDLG_BUTTONS = "preproc.customDlg.buttons";
  /** the resource name for the button label used for text fields in the custom dialog */
  public final static String CUSTDLG_SELBUTTON = "preproc.customDlg.selButton";

  protected Properties identifiers = new Properties(); // apparently properties is thread safe
  private int identNr = Integer.MIN_VALUE;
  private boolean canceled;         // in a requestUserInput, the user has pressed the cancel button;
                                    //   getTemplate() should return null

  private Frame curFrame;           // used to display the custom dialog
  private File curFile;             // the file who is currently being converted
  int curIndex;                     // used for the filedialog activated with the button in the custom dialog
  private int curLine;              // the currently processed line

  /** Initializes a DefaultMacroprocessor. */
  public DefaultMacroprocessor(BundleProperties r, Properties p) {
    super(r, p);
  }

  // Asks the user to pick the template file to use. Returns null if the user cancels.
  private final File getFile(Frame parent) {
    String userSetting = project.getProperty(CUR_FILE);
    String filter, dir;
    // With no remembered file, the dialog starts in the template directory filtered on the first
    // template extension; otherwise it reopens the last file used.
    if (userSetting == null) {
      // first time the macroprocessor is called?
      filter = new StringBuffer("*").append(getExtensions()[0]).toString();
      dir = getTemplateDirectory();
    } else {
      // not the first time the macroprocessor is called?
      File f = new File(FileUtil.urlToFile(userSetting));
      filter = f.getName(); dir = f.getParent();
    }
    String title = resources.getProperty(OPENDLG_TITLE, OPENDLG_TITLE);
    FileDialog fileDlg = new FileDialog(parent, title, FileDialog.LOAD);
	  fileDlg.setDirectory(dir);
	  fileDlg.setFile(filter);
	  fileDlg.show();
	  String s = fileDlg.getFile();
	  if (s != null) {
		  dir = fileDlg.getDirectory();
		  // A null directory from the dialog means the name is used as it stands.
		  if (dir == null) return new File(s);
		  return new File(dir, s);
    } else return null;
  }

  //
  // overriden abstract class methods
  //

  /** Gets the macro value from the identifier (can be null if it is undefined). */
  public String getMacro(String ident) {
    return identifiers.getProperty(ident);
  }

  /** Gets a reader of a template file. A user interface is responsible to setup
   *  default values for the user to select or change.<br>
   *  A default template can be specified using the templateDirectory property with
   *  setTemplateDirectoy.<br>
   */
  public Reader getTemplate(Frame parent) {
    File file;
    // loop until a valid file has been selected (remember last directory and file choosen)
    curFrame = parent;
    // The file dialog is shown again until an existing file is chosen or the user cancels.
    while (true) {
      file = getFile(curFrame);
      if (file == null) return null; // the user canceled
      if (file.exists()) break; // a valid file was choosen
    }
    String parentName = file.getParent();
    if (parentName != null) setTemplateDirectory(parentName);
      // (only set the template directory if the parent directory is not null)
    return getTemplate(parent, file);
  }

  /** Gives a reader for the contents of a file after expansion.
   *  It is mostly useful if you are interested in the expanded contents of a
   *  file without having to present a file dialog box to the user each time.<br>
   *  All macros are cleared before the expansion.<br>
   *  The default implementation returns a CharArrayReader to the expanded
   *  contents of the file, or null in case of error or if the user canceled.
   *  Warning and error messages are posted to the message manager.
   */
  public Reader getTemplate(Frame parent, File f) {
    CharArrayWriter cw = new CharArrayWriter();
    Reader r;
    char[] b = new char[4096];
    int res;

    curFrame = parent;
    try {
      r = new FileReader(f);
    } catch (FileNotFoundException fnfe) {
      return null;
    }

    // add predefined macros
    canceled = false;
    curFile = f;
    identifiers.clear(); // clear all macros before first expansion
    // __LINE__ starts at "1" and curLine at 0, so the first expansion on any line stores that
    // line's real number.
    identifiers.put("__LINE__", "1");              curLine = 0; // set before processing each line (as this is expensive)
    identifiers.put("__FILE__", curFile.getAbsolutePath());     // default is absolute path
    Date date = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy"); // date format is locale-dependent
    identifiers.put("__DATE__", sdf.format(date));
    sdf = new SimpleDateFormat("HH:mm:ss");
    identifiers.put("__TIME__", sdf.format(date));
    identifiers.put("__USER__", System.getProperty("user.name"));
    String ext = project.getProperty("sourceExtension");
    try {
      // The try keeps a missing sourceExtension from stopping the expansion; __EXT__ is then left
      // undefined.
      identifiers.put("__EXT__", StringUtil.splitToWords(ext)[0]);
    } catch (NullPointerException npe) {
      npe.printStackTrace();
    }
    String s = project.getProperty("compilerVersion");
    if (s != null) identifiers.put("__COMPILER__", s);
    s = project.getProperty("curApplet");
    if (s != null) {
      // cut the leading project directory if possible
      String relDir = getProjectDirectory(),
             fName = FileUtil.urlToFile(s);     // file name with converted separators
      // Only a path under the project directory is shortened, and the leading separator is dropped
      // so the result stays relative.
      if (fName.startsWith(relDir)) {
        fName = fName.substring(relDir.length());
        if (fName.startsWith(File.separator)) fName = fName.substring(1);
      }
	  identifiers.put("__APPLET__", fName);
	}
	// Non-digit characters become blanks, so a version like "1.8.0_292" splits into 1, 8, 0, 292
	// and defines __VERSION1_8 and __VERSION1_8_0.
	char[] version = System.getProperty("java.version").toCharArray();
	for (int i=0;i<version.length;i++) if (!Character.isDigit(version[i])) version[i] = ' ';
	String[] numbers = StringUtil.splitToWords(new String(version).trim());
	if (numbers.length >= 2) {
      s = new StringBuffer("__VERSION").append(numbers[0]).append('_').append(numbers[1]).toString();
      identifiers.put(s, System.getProperty("java.version"));
      if (numbers.length >= 3) {
        s = new StringBuffer(s).append('_').append(numbers[2]).toString();
        identifiers.put(s, System.getProperty("java.version"));
      }
	}

    Macroprocessor mp = new Macroprocessor(this, r);
    try {
      while ((res = mp.read(b, 0, b.length)) != -1) cw.write(b, 0, res);
    } catch (IOException ioe) {
      ioe.printStackTrace();
      canceled = true;
    }
    char[] cArray = cw.toCharArray();
    try {
      mp.close();
    } catch (IOException ioe) {}
    mp = null;
    r = null;
    // A read error or a cancel in the dialog both mean no output, and the chosen file is then not
    // remembered.
    if (canceled) return null;

    // remember the chosen file in the project if it has changed
    s = FileUtil.fileToURL(curFile.getAbsolutePath()); // convert file name
    String old = project.getProperty(CUR_FILE);
    if (!s.equals(old)) {
      project.put(CUR_FILE, s);
      setProjectChanged();
    }

    // voluntarily collect garbage
    System.gc();

    return new CharArrayReader(cArray);
  }

  /** Tells if the character is an escape character of the preprocessor. */
  public boolean isPreprocEsc(char c) {
    return PreprocMainFilter.isPreprocEsc(c);
  }

  static public void main(String[] args) {
    Frame f = new Frame();
    Properties p = new Properties();
    char[] b = new char[4096];
    Reader r;
    int res;

    if (args.length < 1) {
      System.out.println("Resource file must be specified.");
      System.exit(1);
    }
    BundleProperties props = new BundleProperties(ResourceBundle.getBundle(args[0], Locale.getDefault()));
    p.put("templateExtension", ".tpl");
    DefaultMacroprocessor mp = new DefaultMacroprocessor(props, p);
    r = mp.getTemplate(f);
    if (r != null) {
      try {
        while ((res = r.read(b, 0, b.length)) != -1) System.out.print(new String(b, 0, res));
        r.close();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    System.exit(0);
  }

  //
  // public interface
  //

  protected void postError(String msg, int line) {
    postMessage(new LocatableErrorMessage(ErrorMessage.ERROR, msg, new File(getProjectDirectory()), curFile, line, null));
  }
  
  protected void postWarning(String msg, int line) {
    postMessage(new LocatableErrorMessage(ErrorMessage.WARNING, msg, new File(getProjectDirectory()), curFile, line, null));
  }

  protected void requestUserInput(Hashtable pendingIdents) {
    // After one cancel no more dialogs are shown, and getTemplate returns null for the whole file.
    if (!canceled) {
      CustomDlg dlg = new CustomDlg(this, curFrame, pendingIdents);

      dlg.show();
      if (dlg.isCanceled()) canceled = true; else dlg.readResults();
    }
  }

  //
  // objects
  //

  // Macroprocessor for the #define, #undef, #ifdef, #ifndef, #else, #endif, #error, #pragma
  // and messages to the user
  // #pragma getstring|getbool|getfile identifier
  static class Macroprocessor extends PreprocMainFilter {

    private final DefaultMacroprocessor owner; // the user part of the DefaultMacroProcessor

    // #ifdef, #ifndef, #else and #endif stacks
    private Stack ifOn;            // conditions for #ifdef|#ifndef and #else, stacks entries are Boolean objects
    private int turnOffLevel;      // raise/lower output until it has the same value as the level when the condition was first changed

    private Hashtable pendingIdents; // the key is an identifer name and the value is one of the 3 types below

    public Macroprocessor(DefaultMacroprocessor o, Reader r) {
      super(r, 4096);
      owner = o;

      ifOn = new Stack();
      pendingIdents = new Hashtable();
      owner.identNr = 0;
    }

    protected String evalIdentifier(String ident) {
      int l = getLineNumber();

      if (isDefined(ident)) {
        // __LINE__ is rewritten only when a defined identifier is expanded on a new line, because
        // updating it on every line costs too much.
        if (owner.curLine != l) {
          owner.identifiers.put("__LINE__", String.valueOf(l)); owner.curLine = l;
        }
        return owner.identifiers.getProperty(ident);
      } else return ident;
    }

    private final void expect(String s) {
      owner.postError(new StringBuffer(s).append(" expected.").toString(), getLineNumber());
    }

    private final void getBool(String ident, String line) {
      Boolean b = new Boolean(owner.identifiers.containsKey(ident));
      line = line.substring(ident.length()).trim();
      pendingIdents.put(ident, owner.new DlgItem(line, b));
    }

    // queries a file; without a previous value the project directory is proposed
    private final void getFile(String ident, String line) {
      String fName = owner.identifiers.getProperty(ident);
      File f;
      if (fName == null) f = new File(owner.getProjectDirectory());
      else {
        f = new File(fName);
        if (!f.isAbsolute()) {
          f = new File(owner.getProjectDirectory(), fName);
        }
      }
      line = line.substring(ident.length()).trim();
      pendingIdents.put(ident, owner.new DlgItem(line, f));
    }

    private final void getString(String ident, String line) {
      String s = owner.identifiers.getProperty(ident);
      if (s == null) s = "";
      line = line.substring(ident.length()).trim();
      pendingIdents.put(ident, owner.new DlgItem(line, s));
    }

    // not so trivial here
    protected boolean isDefined(String ident) {

      // classify if the identifier is defined in the pendingIdents list
      // these identifiers are only defined by the "#pragma getX" instructions and never via the "#define" command
      // (#define have precedence and #pragma are the least prioritary; otherwise, if one of the code changes
      //  a value with #define, the global real value (#pragma) would be used again in the code)
      // if this is the case, call the user interface to setup a dialog box for these values
      // and in case these values arent defined, set them from the pending list of identifiers
      if (pendingIdents.containsKey(ident)) {
        owner.requestUserInput(pendingIdents);
        Enumeration e = pendingIdents.keys();
        while (e.hasMoreElements()) {
          Object key = e.nextElement();
          Object initVal = ((DlgItem)pendingIdents.get(key)).initVal;
                                                 // in the table, resources are put into special classes to allow automatic classification
          if (initVal instanceof Boolean) {      //   for Boolean (checkboxes)
            // The getbool result is applied: checked keeps any existing value or defines the macro
            // as empty, unchecked undefines it, so #ifdef sees the choice.
            if ((Boolean)initVal) {
              if (!owner.identifiers.containsKey(key)) owner.identifiers.put(key, "");
            } else owner.identifiers.remove(key);

          } else if (initVal instanceof File) {  //   for Files (textfields with buttons)
                                                 // all files are put relative to the project directory
            String path = StringUtil.relativePath(((File)initVal).getAbsolutePath(), owner.getProjectDirectory());
            // File answers are stored relative to the project directory, so a file picked inside
            // the project expands to a project-relative path.
            owner.identifiers.put(key, path);

          } else {                               //   for Strings (textfields)
            Assert.assert_(false);
            // An empty string answer undefines the macro instead of defining it as empty, so
            // #ifdef treats a blank field as not defined.
            if (((String)initVal).equals("")) owner.identifiers.remove(key);
            else owner.identifiers.put(key, initVal);
          }

        }
        pendingIdents.clear();
      }

      // finally, classify the identifier
      if (owner.identifiers.getProperty(ident) == null) return false;
      else return true;
    }

    private final void nosupport(String cmd) {
      owner.postWarning(new StringBuffer("\"").append(cmd).append("\" not supported.").toString(), getLineNumber());
    }

    // used for #define
    private final void parseDefine(String line) {
      // Commands inside disabled blocks are ignored, so an #ifdef can guard a #define.
      if (!isOutputEnabled()) return;
      String[] ss = StringUtil.splitToWords(line);
      if (ss.length < 1 || (!isIdentifier(ss[0]))) {
        expect("Identifier");
      } else {
        line = line.substring(ss[0].length()).trim();
        line = processTokenSeq(line);
        owner.identifiers.put(ss[0], line);
        // The removal keeps a later use of the identifier from opening the dialog and overwriting
        // the value just defined.
        pendingIdents.remove(ss[0]); // just in case a #pragma getXXX preceded
      }
    }

    private final void parseElse(String line) {
      if (ifOn.size() < 1) { owner.postError("Misplaced else", getLineNumber()); return; }
      if (!line.equals("")) expect("End of line");
      // The popped flag is true when this block already had an #else, so a second #else is
      // reported but the block stays open.
      if (((Boolean)ifOn.pop()).booleanValue()) {
        owner.postError("Misplaced else", getLineNumber()); // repeated #else
      } else if (isOutputEnabled() || ifOn.size() == turnOffLevel) {
        // turnOffLevel records the depth at which output was switched, so only the matching #endif
        // turns it back on.
        enableOutput(!isOutputEnabled()); turnOffLevel = ifOn.size();
      }
      ifOn.push(new Boolean(true)); // true flags the presence of at least one #else
    }

    private final void parseEndif(String line) {
      if (ifOn.size() < 1) { owner.postError("Misplaced endif", getLineNumber()); return; }
      if (!line.equals("")) expect("End of line");
      ifOn.pop();
      // Output comes back only when the stack returns to the depth where it was switched off, e.g.
      // off at depth 1 inside #ifdef A, then the inner #endif drops back to 1.
      if ((!isOutputEnabled()) && turnOffLevel == ifOn.size()) enableOutput(true); // reenable output if level is same as when it was turned off
    }

    private final void parseError(String line) {
      if (!isOutputEnabled()) return;
      line = processTokenSeq(line);
      owner.postError(line, getLineNumber());
    }

    private final void parseIf(String cond, boolean not) {
      boolean val;
      // A malformed condition counts as not defined, so #ifdef skips its block and #ifndef keeps
      // it.
      if (!isIdentifier(cond)) { expect("Single identifier"); val = not; }
      else { val = isDefined(cond); if (not) val = !val; }
      // Only the first false condition records turnOffLevel; inner #ifdefs met while output is
      // already off leave it as it is.
      if (isOutputEnabled() && (!val)) {
		      enableOutput(false); turnOffLevel = ifOn.size();
      }
      // Every #ifdef and #ifndef pushes exactly one entry and #endif pops one, so the stack depth
      // equals the nesting depth.
      ifOn.push(new Boolean(false)); // false flags the absence of a #else
    }

    private final void parseIfdef(String line) {
      parseIf(line, false);
    }

    private final void parseIfndef(String line) {
      parseIf(line, true);
    }

    private final void parsePragma(String line) {
      if (!isOutputEnabled()) return;
      String[] words = StringUtil.splitToWords(line);
      if (words.length < 1) {
		  expect("Subcommand");
		  return;
	  }
      line = line.substring(words[0].length()).trim();
      if (words[0].equals("unquote")) {
        if ((words.length < 2) || (!isIdentifier(words[1]))) expect("Identifier");
        else if (words.length > 2) expect("End of line");
        else {
          String s = owner.identifiers.getProperty(words[1]);
          if (s != null) owner.identifiers.put(words[1], StringUtil.replaceEscapeSeq(s));
        }
      } else if (words[0].equals("quote")) {
        if ((words.length < 2) || (!isIdentifier(words[1]))) expect("Identifier");
        else if (words.length > 2) expect("End of line");
        else {
          String s = owner.identifiers.getProperty(words[1]);
          if (s != null) owner.identifiers.put(words[1], StringUtil.convertToLiteral(s));
        }
      } else if (words[0].equals("getstring")) {
        if ((words.length < 2) || (!isIdentifier(words[1]))) expect("Identifier");
        else getString(words[1], line);
      } else if (words[0].equals("getbool")) {
        if ((words.length < 2) || (!isIdentifier(words[1]))) expect("Identifier");
        else getBool(words[1], line);
      } else if (words[0].equals("getfile")) {
        if ((words.length < 2) || (!isIdentifier(words[1]))) expect("Identifier");
        else getFile(words[1], line);
      }
    }

    private final void parseUndef(String line) {
      if (!isOutputEnabled()) return;
      String[] ss = StringUtil.splitToWords(line);
      if (ss.length < 1 || (!isIdentifier(ss[0]))) {
        expect("Identifier");
      } else if (ss.length > 1) expect("End of line");
        else {
          owner.identifiers.remove(ss[0]);
          pendingIdents.remove(ss[0]); // just in case a #pragma getXXX preceded
      }
    }

    // dispatches a macroprocessor control line to its parser
    protected void processCmdLine(String line) {
      String[] words = StringUtil.splitToWords(line);
      // Empty control lines are ignored; the first letter only narrows which full-word comparison
      // is made.
      if (words.length < 1) return;
      line = line.substring(words[0].length()).trim();

      switch (words[0].charAt(0)) {
      case 'd':
        if (words[0].equals("define")) parseDefine(line);
        else unknown(words[0]);
        break;
      case 'e':
        if (words[0].equals("error")) parseError(line);
        else if (words[0].equals("endif")) parseEndif(line);
        else if (words[0].equals("else")) parseElse(line);
        else if (words[0].equals("elif")) nosupport(words[0]);
        else unknown(words[0]);
        break;
      case 'i':
        if (words[0].equals("ifdef")) parseIfdef(line);
        else if (words[0].equals("ifndef")) parseIfndef(line);
        else if (words[0].equals("include")) nosupport(words[0]);
        else if (words[0].equals("if")) nosupport(words[0]);
        else unknown(words[0]);
        break;
      case 'l':
        if (words[0].equals("line")) nosupport(words[0]);
        else unknown(words[0]);
        break;
      case 'p':
        if (words[0].equals("pragma")) parsePragma(line);
        else unknown(words[0]);
        break;
      case 'u':
        if (words[0].equals("undef")) parseUndef(line);
        else unknown(words[0]);
        break;
      default:
        unknown(words[0]);
        break;
      }
    }

    private final void unknown(String key) {
      owner.postError(new StringBuffer("Unknown macroprocessor control \"").append(key).append("\".").toString(), getLineNumber());
    }
  }

  // simple place holder for an element displayed in the dialog
  class DlgItem {
    String desc; Object initVal; int nr;

    public DlgItem(String desc, Object initVal) {
      this.desc = desc;
      this.initVal = initVal;

      // assign a sequential number to the item
      int nr;
      // The shared counter gives each item an increasing number; the dialog sorts by it because
      // Hashtable enumeration has no order.
      nr = DefaultMacroprocessor.this.identNr; DefaultMacroprocessor.this.identNr++;
      this.nr = nr;
    }
  }

  // the custom dialog to present to the user
  static class CustomDlg extends BaseDialog {

    final DefaultMacroprocessor owner;
    DlgItem[] items;
    Component[] comps;

    public CustomDlg(DefaultMacroprocessor o, Frame parent, Hashtable idents) {
      super(parent, true);
      owner = o;
      Container pnl = getContentPanel();

      Panel p = new Panel();
      Enumeration e = idents.keys();
      pnl.setLayout(new BorderLayout());

      items = new DlgItem[idents.size()];
      comps = new Component[idents.size()];

      // re-order in the order requested (bubble sort)
      int j=0;
      while (e.hasMoreElements()) items[j++] = (DlgItem)idents.get(e.nextElement());
      // With n items, n passes of adjacent swaps are always enough to sort all n items.
      for (j=0;j<items.length;j++) {
        for (int i=1;i<items.length;i++) {
          if (items[i-1].nr > items[i].nr) {
            DlgItem temp = items[i-1]; items[i-1] = items[i]; items[i] = temp;
          }
        }
      }

      // create components at runtime depending on the values
      for (int i=0;i<comps.length;i++) {

        // in the table, resources are put into special classes to allow automatic classification
        if (items[i].initVal instanceof Boolean) {    //   for booleans (checkbox)
          boolean b = ((Boolean)items[i].initVal).booleanValue();
          comps[i] = new Checkbox(items[i].desc, b);

        } else if (items[i].initVal instanceof File) {    //   for files (textfields with buttons)
                                                      // catch real paths (project relative)
          String path = StringUtil.relativePath(((File)items[i].initVal).getAbsolutePath(), owner.getProjectDirectory());
          TextField tf = new TextField(path, 15);
          // File fields are read-only; they change only through the select button, which is how
          // readResults tells them apart from string fields.
          tf.setEditable(false); comps[i] = tf;

        } else {                                      //   for strings (textfields)
          Assert.assert_(false);
          TextField tf = new TextField((String)items[i].initVal, 15); // items[i].initVal is already a string
          comps[i] = tf;
        }
      }

      String title = owner.getMacro("__TITLE__");
      if (title == null) title = owner.resources.getProperty(CUSTDLG_TITLE, CUSTDLG_TITLE);
      setTitle(title);

      String imgName = owner.getMacro("__IMAGE__");
      Image img;
      if (imgName == null) img = null; else {
        String path = new File(owner.curFile.getParent(), imgName).toString();
        img = getToolkit().getImage(path);
      }

      createButtons(owner.resources.getProperty(CUSTDLG_BUTTONS, CUSTDLG_BUTTONS));
      String s = owner.getMacro("__BUTTON__");
      if (s != null) {
        // A __BUTTON__ macro relabels the first button but keeps its old label as the action
        // command, so button handling does not change.
        if (buttonVector.size() > 0) {
          Button l = (Button)buttonVector.elementAt(0);
            l.setActionCommand(l.getLabel());
            l.setLabel(s);
        }
      }
      // create alignment constraints for subwindow layout
      GridBagLayout l = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      // place components in composite window
      p.setLayout(l);
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(10,6,0,6);           // top and leftmost component is y = 0 x = 0
      c.weightx = 2.0; c.weighty = 2.0;          // have about the same heigh for all components
      c.gridwidth = GridBagConstraints.REMAINDER; c.gridheight = 1;
      for (int i=0;i<comps.length;i++) {
        // the last row takes the remaining height, the one before last is relative to it
        if (i == comps.length-1) {
          c.gridheight = GridBagConstraints.REMAINDER;
          c.insets = new Insets(10,6,10,6);
        } else if (i == comps.length-2) {
          c.gridheight = GridBagConstraints.RELATIVE;
        }
        if (comps[i] instanceof TextField) {
          TextField tf = (TextField)comps[i];
          Insets saveInsets = c.insets;
          c.gridwidth = 1;
          // The label gets a copy of the insets with no right gap, so the shared insets keep their
          // values for the later rows.
          c.insets = (Insets)c.insets.clone(); c.insets.right = 0;
          Label lbl = new Label(items[i].desc);
          l.setConstraints(lbl, c); p.add(lbl);
          if (tf.isEditable()) { c.insets = saveInsets; c.gridwidth = GridBagConstraints.REMAINDER; }
          else { c.gridwidth = GridBagConstraints.RELATIVE; }
          l.setConstraints(tf, c); p.add(tf);
          if (!tf.isEditable()) {
			  c.weightx = 1.0;
			  c.insets = saveInsets; c.gridwidth = GridBagConstraints.REMAINDER;
			  Button b = new Button(owner.resources.getProperty(CUSTDLG_SELBUTTON, CUSTDLG_SELBUTTON));
			  // Each button keeps its own index; curIndex is read once when the listener is made,
			  // so every button selects the file for its own row.
			  owner.curIndex = i;
            b.addActionListener(new ActionAdapter() {
            int compIndex = owner.curIndex;    // required for closure

			  public void actionPerformed(ActionEvent evt) {
                selectFile(compIndex);
              }
            });
			  l.setConstraints(b, c); p.add(b);
			  c.weightx = 2.0;
		  }
        } else {
          l.setConstraints(comps[i], c); p.add(comps[i]);
        }
      }
      pnl.add(p, BorderLayout.CENTER);

      if (img != null) pnl.add(new ImageCanvas(img), BorderLayout.WEST);
      pack();
      center(parent);
      setResizable(false);
    }

    void readResults() {
      if (isCanceled()) return;
      for (int i=0;i<comps.length;i++) {
        if (comps[i] instanceof Checkbox) {
          Checkbox cb = (Checkbox)comps[i]; items[i].initVal = new Boolean(cb.getState());
        } else {
          Assert.assert_(false);
          TextField tf = (TextField)comps[i];
          if (tf.isEditable()) {
			  items[i].initVal = tf.getText();
		  } else {
			  // A relative entry is taken against the project directory, the same base the field
			  // was shown relative to.
			  File f = new File(tf.getText());
			  if (!f.isAbsolute()) f = new File(owner.getProjectDirectory(), tf.getText());
			  items[i].initVal = f;
		  }
        }
      }
    }

    protected void selectFile(int compIndex) {
	  File f = new File(((TextField)comps[compIndex]).getText());
	  String fName, dir;

	  if (!f.isAbsolute()) f = new File(owner.getProjectDirectory(), f.getPath());
	  // A directory opens the file dialog inside it with no file name; a file opens in its parent
	  // with that name preselected.
	  if (f.isDirectory()) { fName = ""; dir = f.getAbsolutePath(); }
	  else { fName = f.getName(); dir = f.getParent(); }

      String title = items[compIndex].desc;
	  FileDialog fileDlg = new FileDialog(owner.curFrame, title, FileDialog.LOAD);
	  fileDlg.setDirectory(dir);
	  fileDlg.setFile(fName);
	  fileDlg.show();
	  String s = fileDlg.getFile();
	  if (s != null) {
		  dir = fileDlg.getDirectory();
		  if (dir == null) f = new File(s);
		  else f = new File(dir, s);
	  } else return; // the user canceled

	  // replace the textfield
      String path = StringUtil.relativePath(f.getAbsolutePath(), owner.getProjectDirectory());
	  ((TextField)comps[compIndex]).setText(path);
    }
  }

}
