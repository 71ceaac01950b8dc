/*
 * Shows a frame that previews a menu bar and a toolbar built from one properties stream, and
 * echoes each triggered command into a read-only text area. The constructor loads the properties
 * once and passes the same Properties to a JToolBarLoader and a JMenuLoader. Each loader is
 * subclassed so that its error reports go to the text area instead of standard error. The frame is
 * the default listener for every built item, so actionPerformed receives each command and writes
 * it through writeToEditor.
 */
package MenuPreview;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class JMenuTestFrame extends JFrame implements ActionListener {
        private JTextArea editor;

	public JMenuTestFrame(String title, Image iconImage, InputStream propertyStream,
			String menuBarKey, String toolBarKey, boolean autoImages, String prefix) throws IOException {
		super(title);
                // Stays false if any step throws, so the finally block disposes the half-built
                // frame before the exception propagates.
                boolean success = false;

		Container cp = getContentPane();
		Container panel = new JPanel(new BorderLayout());

                try {
	                if (iconImage != null) {
	                	setIconImage(iconImage);
		        }
	                setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			Properties props = new Properties();
			props.load(propertyStream);
                	cp.setLayout(new BorderLayout());

	                // The editor must exist before either loader runs, because their overridden
	                // reportError methods write to it while building.
	                editor = new JTextArea();
	                editor.setEditable(false);
	        	JScrollPane scroller = new JScrollPane();
	                scroller.getViewport().add(editor);
	                panel.add("Center", scroller);
	                if ((toolBarKey != null) && !toolBarKey.equals("")) {
					JToolBarLoader builder = new JToolBarLoader(props, prefix) {
	                		protected void reportError(String s) {
	               	        		JMenuTestFrame.this.writeToEditor("JToolBarLoader: " + s + ".");
	                       		}
	               		};
				builder.setDefaultActionListener(this);
				JToolBar tb = builder.createToolBar(toolBarKey);
				if (tb != null) {
					panel.add("North", tb);
				}
			}
                	cp.add("Center", panel);
			if ((menuBarKey != null) && !menuBarKey.equals("")) {
				// Without autoImages the menu loader gets a null path and loads no images, but the
				// toolbar loader still receives the prefix.
				if (!autoImages) {
					prefix = null;
				}
				JMenuLoader builder = new JMenuLoader(props, prefix) {
					protected void reportError(String s) {
                        			JMenuTestFrame.this.writeToEditor("JMenuLoader: " + s + ".");
                			}
                		};
				builder.setDefaultActionListener(this);
				JMenuBar mb = builder.createMenuBar(menuBarKey);
				if (mb != null) {
					cp.add("North", mb);
				}
			}
			success = true;
		} finally {
                	if (!success) {
                		dispose();
			}
		}
	}

	public void actionPerformed(ActionEvent evt) {
		Object src = evt.getSource();
		String cmdName = evt.getActionCommand();
		if (src instanceof JCheckBoxMenuItem) {
			JCheckBoxMenuItem jcb = (JCheckBoxMenuItem)src;
	    		// Appends the new check state, so a command "x" is shown as "x selected" or "x
	    		// unselected".
	    		if (jcb.getState()) {
	    			cmdName = cmdName + " selected";
	            	} else {
	            		cmdName = cmdName + " unselected";
	    		}
		}
		writeToEditor(cmdName);
	}

	protected void writeToEditor(String s) {
        	// The editor is made editable only briefly, because replaceSelection does nothing on a
        	// non-editable text component.
        	editor.setEditable(true);
		editor.replaceSelection(s + "\n");
		editor.setEditable(false);
	}

}
