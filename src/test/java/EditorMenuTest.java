/*
 * Drives the menu-bundle editor through its named actions on a bundle written to a temporary
 * folder. Every action that opens a dialog is preceded by an EditorDialogs.onDialog job, which a
 * helper thread runs on the event thread once the dialog shows, to fill in fields and press a
 * button. The tests then check the editor text, the Swing and AWT preview frames, and the shared
 * resource properties. tearDown disposes every window, so dialogs and preview frames from one test
 * cannot be picked up by the window scans of the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import MenuPreview.JMenuTestFrame;
import MenuPreview.MenuTestFrame;

import Utils.BundleProperties;
import Utils.FileUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The menu editor (MenuEditorPanel on CodepadPanel) and the auto-save options.
 */
public class EditorMenuTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private BundleProperties resources;
	private Properties project;
	private JFrame frame;
	private MenuEditorPanel panel;

	@Before
	public void setUp() throws Exception {
		// Overrides toString to expose the bundle's changed flag, which autoSaveOptionsAreStored
		// reads as "true" to see that the options were marked for storing.
		resources = new BundleProperties(ResourceBundle.getBundle("_Main")) {
			public String toString() {
				return String.valueOf(changed);
			}
		};
		project = new Properties();
		project.put("projectDir", FileUtil.fileToURL(tmp.getRoot().getAbsolutePath()));
		File file = new File(tmp.getRoot(), "TestMenu.properties");
		// One menu, "file", with the single item "exit"; the preview assertions expect the labels
		// shown without the &.
		Files.write(file.toPath(), "menubar=file\nfile=exit\nfileLabel=&File\nexitLabel=E&xit\n".getBytes());
		frame = new JFrame();
		panel = new MenuEditorPanel(frame, resources, project, null, file);
		frame.getContentPane().add("Center", panel);
		frame.setSize(500, 400);
	}

	@After
	public void tearDown() {
		// Also closes the preview frames and any dialog left open, which the window scans in later
		// tests would otherwise find.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/**
	 * Looks up the panel action by its NAME value and calls it directly, so any dialog it opens
	 * must be answered by a job registered beforehand; an unknown name fails with an
	 * AssertionError.
	 */
	private void perform(String name) {
		for (Action a : panel.getActions()) {
			if (name.equals(a.getValue(Action.NAME))) {
				a.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, name));
				return;
			}
		}
		throw new AssertionError("no action " + name);
	}

	private String text() throws Exception {
		Document doc = panel.getEditor().getDocument();
		return doc.getText(0, doc.getLength());
	}

	/** The job: insert an item and a menu through the dialogs, then preview in Swing and AWT. */
	@Test
	public void insertAndPreview() throws Exception {
		// Moves the caret to the end, so the inserted entries follow the existing text, as the
		// endsWith checks require.
		panel.getEditor().setCaretPosition(panel.getEditor().getDocument().getLength());
		// Registered before perform: the helper polls every 200 ms, for up to 10 s, until this
		// dialog shows.
		EditorDialogs.onDialog(MenuEditorPanel.InsItemDlg.class, new EditorDialogs.DialogAction() {
			public void run(Dialog d) {
				MenuEditorPanel.InsItemDlg dlg = (MenuEditorPanel.InsItemDlg) d;
				dlg.tfKey.setText("quit");
				dlg.tfLabel.setText("&Quit");
				dlg.tfAction.setText("exit");
				dlg.tfAccel.setText("VK_Q");
				EditorDialogs.press(dlg, "OK");
			}
		});
		perform("insert-item");
		// The expected text is a comment line followed by label, action and accelerator entries,
		// each prefixed with the item key.
		assertTrue(text(), text().endsWith("exitLabel=E&xit\n# quit menu item\nquitLabel = &Quit\n"
				+ "quitAction = exit\nquitAccel = VK_Q\n"));
		assertTrue(panel.isChanged());
		assertTrue(Arrays.asList(panel.getWorkloadKeys()).contains("quit"));

		panel.getEditor().setCaretPosition(panel.getEditor().getDocument().getLength());
		EditorDialogs.onDialog(MenuEditorPanel.InsMenuDlg.class, new EditorDialogs.DialogAction() {
			public void run(Dialog d) {
				MenuEditorPanel.InsMenuDlg dlg = (MenuEditorPanel.InsMenuDlg) d;
				dlg.tfKey.setText("edit");
				dlg.tfLabel.setText("&Edit");
				// Selects the list's last entry and names the item key; pressing ">" is expected
				// to put "quit" into the menu, which is written as "edit = quit " with a trailing
				// space.
				dlg.list.select(dlg.list.getItemCount() - 1);
				dlg.tfItemKey.setText("quit");
				EditorDialogs.press(dlg, ">");
				EditorDialogs.press(dlg, "OK");
			}
		});
		perform("insert-menu");
		assertTrue(text(), text().endsWith("# edit menu\nedit = quit \neditLabel = &Edit\n"));

		// the preview shows the unsaved text
		panel.getEditor().getDocument().insertString(panel.getEditor().getDocument().getLength(), "menubar=file edit\nexitAccel=\n", null);
		// Previews twice, first in Swing and then in AWT, and registers a fresh answer for each
		// dialog. The file on disk still names only "file", so seeing two menus and no exit
		// accelerator shows that the preview reads the unsaved buffer, where the appended
		// duplicate keys win as they do in Properties loading.
		for (final boolean swing : new boolean[] { true, false }) {
			EditorDialogs.onDialog(MenuEditorPanel.PreviewDlg.class, new EditorDialogs.DialogAction() {
				public void run(Dialog d) {
					MenuEditorPanel.PreviewDlg dlg = (MenuEditorPanel.PreviewDlg) d;
					dlg.tfMenuKey.setText("menubar");
					dlg.cbUseSwing.setState(swing);
					EditorDialogs.press(dlg, "OK");
				}
			});
			perform("preview");
		}
		JMenuTestFrame swingFrame = null;
		MenuTestFrame awtFrame = null;
		for (Window w : Window.getWindows()) {
			if (w instanceof JMenuTestFrame && w.isShowing()) {
				swingFrame = (JMenuTestFrame) w;
			} else if (w instanceof MenuTestFrame && w.isShowing()) {
				awtFrame = (MenuTestFrame) w;
			}
		}
		assertNotNull(swingFrame);
		JMenuBar menubar = (JMenuBar) EditorDialogs.find(swingFrame.getContentPane(), JMenuBar.class);
		assertEquals(2, menubar.getMenuCount());
		assertEquals("Edit", menubar.getMenu(1).getText());
		assertNull(menubar.getMenu(0).getItem(0).getAccelerator());
		assertNotNull(awtFrame);
		assertEquals(2, awtFrame.getMenuBar().getMenuCount());
		// The first item of the second menu is the inserted quit item, with the & removed from its
		// label.
		assertEquals("Quit", awtFrame.getMenuBar().getMenu(1).getItem(0).getLabel());
		assertNull(awtFrame.getMenuBar().getMenu(0).getItem(0).getShortcut());
	}

	/** Item entries as the dialog writes them, read back by the menu loader. */
	@Test
	public void itemEntriesLoadAsWritten() throws Exception {
		// Built directly and never shown, so its fields can be filled and read without the helper
		// thread.
		MenuEditorPanel.InsItemDlg dlg = new MenuEditorPanel.InsItemDlg(panel, frame, new String[0]);
		dlg.tfKey.setText(" grid ");
		dlg.choice.select(1);
		dlg.tfAccel.setText("VK_G");
		dlg.cbCtrl.setState(false);
		dlg.cbAlt.setState(true);
		dlg.cbShift.setState(true);
		dlg.tfImage.setText("images/grid.gif");
		dlg.tfTooltip.setText("Show the grid");
		String entries = dlg.getItemKeys();
		dlg.dispose();
		// an empty label falls back to the key; Ctrl unchecked writes CTRL_MASK
		assertEquals("# grid menu item\ngridLabel = grid\ngridType = checkbox\n"
				+ "gridAccel = VK_G CTRL_MASK ALT_MASK SHIFT_MASK\ngridImage = images/grid.gif\n"
				+ "gridTooltip = Show the grid\n", entries);

		Properties menu = new Properties();
		menu.load(new ByteArrayInputStream(entries.getBytes()));
		JMenuItem item = new JMenuLoader(menu).createMenuItem("grid");
		assertEquals("javax.swing.JCheckBoxMenuItem", item.getClass().getName());
		// the loader XORs the masks onto Ctrl: CTRL_MASK takes Ctrl away again
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.ALT_MASK | InputEvent.SHIFT_MASK),
				item.getAccelerator());
	}

	/** The auto-save options go into the desktop properties, to be stored. */
	@Test
	public void autoSaveOptionsAreStored() throws Exception {
		// Records the answer count, so the check below can tell whether the first perform opened
		// the dialog.
		int asked = EditorDialogs.answered;
		EditorDialogs.onDialog(Dialogs.AutoSaveDlg.class, new EditorDialogs.DialogAction() {
			public void run(Dialog d) {
				((java.awt.TextField) EditorDialogs.find(d, java.awt.TextField.class)).setText("5");
				EditorDialogs.press(d, "OK");
			}
		});
		// the first event (of the timer or the menu) only reads the settings
		perform("auto-save");
		if (EditorDialogs.answered == asked) {
			perform("auto-save");
		}
		// The 5 typed into the dialog is stored in milliseconds: 5 × 60 × 1000 = 300000.
		assertEquals("300000", resources.getProperty("autoSaveTime"));
		assertEquals("true", resources.toString());
	}
}
