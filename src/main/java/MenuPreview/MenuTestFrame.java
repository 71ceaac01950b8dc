package MenuPreview;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * A test frame for verifying menu and toolbar functionality for
 * properties files and MenuLoader.
 */
public class MenuTestFrame extends Frame implements ActionListener {
    private TextArea editor;

    /**
     * Creates a MenuTestFrame instance.
     * @param title the title of the frame.
     * @param image an icon image for the frame.
     * @param in an InputStream from which the properties for this menu
     *     are to be loaded.
     * @param menuBarKey the properties key string corresponding to the
     *     menuBar property.  If null or empty, then no menubar.
     * @param toolBarKey the properties key string corresponding to the
     *     toolBar property.  If null or empty, then no toolbar.
     */
    public MenuTestFrame(String title,
                         Image image,
                         InputStream in,
                         String menuBarKey,
                         String toolBarKey) throws IOException {
        super(title);
        // The flag lets the finally block dispose the frame only when construction throws, for
        // example an IOException from prop.load, so a half-built native frame is released before
        // the exception propagates.
        boolean wasSuccessful = false;
        try {

            if (image != null) {
                setIconImage(image);
            }

            // Add window close capability:

            addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                    setVisible(false);    // hide the Frame
                    dispose();            // tell windowing system to free resources

                }
            });


            Properties prop = new Properties();
            // Read in the properties
            prop.load(in);

            setLayout(new BorderLayout());

            editor = new TextArea();

            // no keyDown reactions, as we are just getting
            // action events which tell us which action is happening.
            editor.setEditable(false);
            add("Center", editor);


            // Create & lay the toolbar out right below the menubar
            if (toolBarKey != null && !toolBarKey.equals("")) {
                // Errors are sent to the editor instead of System.err, so the editor must already
                // exist when this runs; it is created above for that reason.
                ToolBarLoader loader = new ToolBarLoader(prop) {
                    protected void reportError(String message) {
                        writeToEditor("ToolBarLoader: " + message + ".");
                    }
                };
                loader.setDefaultActionListener(this);

                Panel toolBar = loader.createToolBar(toolBarKey);
                if (toolBar != null) {
                    add("North", toolBar);
                }
            }
            // Create & install the menubar
            if (menuBarKey != null && !menuBarKey.equals("")) {
                // This also reports to the editor. Both loaders share the same Properties, so menu
                // and toolbar keys share one namespace.
                MenuLoader loader = new MenuLoader(prop) {
                    protected void reportError(String message) {
                        writeToEditor("MenuLoader: " + message + ".");
                    }
                };
                // The frame handles every command, so all items with a label are enabled and log
                // their command.
                loader.setDefaultActionListener(this);
                MenuBar menuBar = loader.createMenuBar(menuBarKey);
                if (menuBar != null) {
                    setMenuBar(menuBar);
                }
            }
            wasSuccessful = true;
        } finally {
            if (!wasSuccessful) {
                dispose();
            }
        }
    }

    /**
     * Performs the action associated with the selected menu item.
     * @param e the action event corresponding to the event that
     *     was selected.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String actionString = e.getActionCommand();
        // Checkbox events come through ActionAdapter with the checkbox as source, so its current
        // state can be appended here.
        if (source instanceof CheckboxMenuItem) {
            CheckboxMenuItem cb = (CheckboxMenuItem)source;
            if (cb.getState()) {
                actionString += " selected";
            } else {
                actionString += " unselected";
            }
        }
        writeToEditor(actionString);
    }

    /**
     * Writes actionString as a line into the editor, replacing
     * the current selection.
     */
    protected void writeToEditor(String actionString) {
        int selectionStart = editor.getSelectionStart();
        int selectionEnd = editor.getSelectionEnd();
        // replaceRange runs while the area is briefly editable and then it is locked again, so the
        // user still cannot type while programmatic writes go through.
        editor.setEditable(true);
        // With no selection, start equals end, so the line is inserted at the caret.
        editor.replaceRange(actionString + "\n", selectionStart, selectionEnd);
        editor.setEditable(false);
    }
}
