/*
 * Drives AWT dialogs directly by dispatching action, text and window events to their buttons and
 * fields instead of real clicks. Buttons are found by label through a depth-first walk of the
 * component tree, and press fails the test when no button has the label. Dialogs that block while
 * showing are made visible from a separate thread. The test thread then polls for them and presses
 * their buttons through the event queue. Every window is disposed after each test.
 */
import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

import BelveRio.BaseDialog;
import Dialogs.AboutDlg;
import Dialogs.FileFormatDlg;
import Dialogs.SysInfoDlg;
import Utils.BundleProperties;

/**
 * BaseDialog's OK, cancel and window close, and the About, system information and file format
 * dialogs with the keys of the desktop bundle _Main. Needs a display (xvfb-run).
 */
public class HelpersDialogTest {
	/**
	 * Owner frame for every dialog made here.
	 */
	private Frame frame = new Frame();
	private BundleProperties res =
			new BundleProperties(ResourceBundle.getBundle("_Main", Locale.getDefault()));

	@After
	public void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/**
	 * Depth-first, so the first matching button at any nesting depth is returned, or null when
	 * none has the label.
	 */
	private static Button button(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && label.equals(((Button)comp).getLabel()))
				return (Button)comp;
			if (comp instanceof Container) {
				Button b = button((Container)comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void press(Container c, String label) {
		Button b = button(c, label);
		assertNotNull(label, b);
		// Component.dispatchEvent delivers the event synchronously, so the dialog's listeners have
		// run by the time press returns, even when the dialog is not showing.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	@Test
	public void baseDialogOkCancelAndWindowClose() {
		List<String> commands = new ArrayList<String>();
		BaseDialog dlg = new BaseDialog(frame, false);
		dlg.createButtons("Yes No");
		// Records whether the dialog was still displayable when the listener ran; the expected "No
		// open" shows that listeners are told before the dialog is disposed.
		dlg.addActionListener(e -> commands.add(e.getActionCommand() + (dlg.isDisplayable() ? " open" : "")));
		dlg.pack();
		press(dlg, "No");
		assertTrue(dlg.isCanceled());
		assertFalse(dlg.isDisplayable());
		assertEquals(List.of("No open"), commands);

		BaseDialog ok = new BaseDialog(frame, false);
		ok.createButtons("Yes No");
		// Disables the second button, No; pressing Yes still closes the dialog as accepted and
		// leaves No disabled.
		ok.setButtonEnabled(1, false);
		ok.pack();
		press(ok, "Yes");
		assertFalse(ok.isCanceled());
		assertFalse(ok.isDisplayable());
		assertFalse(button(ok, "No").isEnabled());

		BaseDialog closed = new BaseDialog(frame, false);
		closed.createButtons("Yes");
		closed.pack();
		// A window close request counts as cancel and disposes the dialog.
		closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING));
		assertTrue(closed.isCanceled());
		assertFalse(closed.isDisplayable());
	}

	@Test(timeout = 20000)
	public void aboutBoxOpensSystemInfoAndClosesWithOk() throws Exception {
		AboutDlg about = new AboutDlg(frame, res, "aboutDlg.");
		assertEquals("About", about.getTitle());
		// setVisible is expected to block until the About box closes, so it runs on its own
		// thread, which is joined once OK has been pressed.
		Thread shower = new Thread(() -> about.setVisible(true));
		shower.start();
		while (!about.isShowing())
			Thread.sleep(50);
		// Pressed later on the event queue, because the dialog it opens may block while it shows;
		// the loop below polls until that dialog appears.
		EventQueue.invokeLater(() -> press(about, "Info..."));
		SysInfoDlg info = null;
		while (info == null) {
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof SysInfoDlg && w.isShowing())
					info = (SysInfoDlg)w;
		}
		assertEquals("System Information", info.getTitle());
		// The About box stays open behind the system information dialog.
		assertTrue(about.isShowing());
		SysInfoDlg i = info;
		EventQueue.invokeAndWait(() -> press(i, "OK"));
		EventQueue.invokeAndWait(() -> press(about, "OK"));
		shower.join();
		assertFalse(about.isCanceled());
	}

	@Test
	public void systemInfoRefreshKeepsItOpen() {
		SysInfoDlg dlg = new SysInfoDlg(frame, res, "sysInfoDlg.");
		press(dlg, "Refresh");
		assertTrue(dlg.isDisplayable());
		press(dlg, "OK");
		assertFalse(dlg.isCanceled());
		assertFalse(dlg.isDisplayable());
	}

	@Test
	public void fontDlgKeepsAFontTheToolkitDoesNotList() {
		FontDlg dlg = new FontDlg(frame, new Font("Courier", Font.PLAIN, 12));
		// A null event forces the selection update; the font must stay Courier even where the
		// toolkit's font list lacks it.
		dlg.itemStateChanged(null);
		assertEquals("Courier", dlg.getSelectedFont().getName());
	}

	@Test
	public void fileFormatAcceptsTabSizesFrom2To40() {
		FileFormatDlg dlg = new FileFormatDlg(frame, res, "fileFormatDlg.", 8, true, 1);
		// The tab size field is taken as the content panel's second component, so reordering the
		// panel breaks this lookup.
		TextField field = (TextField)dlg.getContentPanel().getComponent(1);
		field.setText("50");
		// The text event is dispatched directly, so the dialog's validation has run before the
		// check.
		field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
		assertFalse(button(dlg, "OK").isEnabled());
		// 50 lies outside 2 to 40, so OK is disabled, yet getTabSize already reports the entered
		// value.
		assertEquals(50, dlg.getTabSize());
		field.setText("4");
		field.dispatchEvent(new TextEvent(field, TextEvent.TEXT_VALUE_CHANGED));
		// 4 is in range, so OK is enabled again and the dialog closes accepted; the use-tabs flag
		// and format 1 from the constructor come back unchanged.
		press(dlg, "OK");
		assertFalse(dlg.isCanceled());
		assertEquals(4, dlg.getTabSize());
		assertTrue(dlg.getUseTabs());
		assertEquals(1, dlg.getFileFormat());
	}
}
