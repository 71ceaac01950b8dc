/*
 * Drives a ProjectPanel inside a real JFrame, registered with a FrameManager, against a fresh
 * temporary project folder. Every read or change of Swing state goes through onEdt, which runs a
 * job on the event dispatch thread and rethrows its exception on the test thread. Files are
 * written to disk, added by selecting them in the file manager list and firing its double-click
 * action, and then checked in the project list model, the project properties or the stored project
 * file. Modal dialogs are answered from another thread, either by answerLater or by polling the
 * open windows, because the call that shows them does not return until they close.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Messages.AddFileMessage;
import Messages.ClearProgressMessage;
import Messages.DeleteFileMessage;
import Messages.ErrorMessage;
import Messages.LockMessage;
import Messages.ProgressMessage;
import Messages.UnlockMessage;

import Utils.BundleProperties;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project window as Main joins it: project jobs, export to jar, message dispatch, canClose.
 */
public class ProjectPanelTest {

	/**
	 * Gives each test a new folder, deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp= new TemporaryFolder();

	private JFrame frame;
	private FrameManager fm;
	private ProjectPanel panel;
	private BundleProperties resources;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// The desktop file is placed in this folder's parent, so it sits beside the project folder
		// and can be checked there.
		dir= tmp.newFolder("proj");
		AbstractHelpWindow.quit();
		onEdt(() -> {
			// Wraps the _Main bundle with the prefix "self." and redirects self.fileName into the
			// temporary folder; saveDesktopProperties and the exit path write the desktop file to
			// that path.
			resources= new BundleProperties(ResourceBundle.getBundle("_Main"), "self.");
			resources.setProperty("self.fileName", new File(dir.getParentFile(), "desk.properties").getPath());
			fm= new FrameManager();
			frame= new JFrame();
			panel= new ProjectPanel(frame, resources, fm, new Action[] { new ExitAction(fm) });
			frame.getContentPane().add("Center", panel);
			frame.setSize(600, 400);
			// Registering the frame lets closeAll and getFrameCount in the tests see the project
			// window.
			fm.register(frame, panel);
			frame.setVisible(true);
			return null;
		});
	}

	@After
	public void tearDown() throws Exception {
		onEdt(() -> {
			// no exit when the test frame goes
			for (WindowListener l : frame.getWindowListeners())
				frame.removeWindowListener(l);
			frame.dispose();
			return null;
		});
	}

	/**
	 * Exceptions thrown by the job are caught on the dispatch thread and rethrown here unchanged;
	 * an Error such as a failed assertion is not caught and reaches the caller wrapped by
	 * invokeAndWait. invokeAndWait refuses a call made from the dispatch thread itself, so onEdt
	 * must be called from the test thread or a helper thread.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception {
		AtomicReference<T> result= new AtomicReference<>();
		AtomicReference<Exception> error= new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(job.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/**
	 * Writes "content of " plus the name and a line feed, replacing any earlier file, and returns
	 * the file so callers can pass it on.
	 */
	private static File write(File dir, String name) throws Exception {
		File f= new File(dir, name);
		try (FileOutputStream out= new FileOutputStream(f)) {
			out.write(("content of " + name + "\n").getBytes());
		}
		return f;
	}

	/** Selects the named files in the file manager and double-clicks: the add action. */
	private void addFromFileManager(String... names) throws Exception {
		onEdt(() -> {
			// The list is refreshed first so files written since the last refresh appear; indexOf
			// fails with an AssertionError if a name is still missing, and addSelectionInterval
			// keeps earlier selections, so all named files end up selected together.
			panel.fileManagerPanel.updateList();
			panel.fileManagerPanel.list.clearSelection();
			for (String name : names) {
				int i= indexOf(panel.fileManagerPanel.list.getModel(), new File(dir, name));
				panel.fileManagerPanel.list.addSelectionInterval(i, i);
			}
			panel.fileManagerPanel.dblClkAction.actionPerformed(
				new ActionEvent(panel.fileManagerPanel.list, ActionEvent.ACTION_PERFORMED, ""));
			return null;
		});
	}

	/**
	 * Linear search by equals; the list models hold File objects, so two entries match when their
	 * paths match.
	 */
	private static int indexOf(javax.swing.ListModel model, Object o) {
		for (int i= 0; i < model.getSize(); i++)
			if (model.getElementAt(i).equals(o))
				return i;
		throw new AssertionError(o + " not listed");
	}

	/**
	 * Copies the project list model on the dispatch thread, so its length and order are read
	 * together.
	 */
	private Object[] listed() throws Exception {
		return onEdt(() -> {
			javax.swing.ListModel m= panel.projectFilePanel.list.getModel();
			Object[] a= new Object[m.getSize()];
			for (int i= 0; i < a.length; i++)
				a[i]= m.getElementAt(i);
			return a;
		});
	}

	/** Answers the next option pane with the option, from another thread. */
	private static void answerLater(final int option) {
		// Polls every 50 ms, up to 200 times (about 10 seconds), for a showing JDialog holding a
		// JOptionPane; setting the pane's value closes the dialog and becomes the answer of the
		// blocked call. It must be started before that call, and any exception ends the thread
		// without an answer.
		Thread t= new Thread(() -> {
			for (int n= 0; n < 200; n++) {
				try {
					Thread.sleep(50);
					JOptionPane pane= onEdt(() -> {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing()) {
								Object p= find(w, JOptionPane.class);
								if (p != null)
									return (JOptionPane) p;
							}
						return null;
					});
					if (pane != null) {
						EventQueue.invokeLater(() -> pane.setValue(Integer.valueOf(option)));
						return;
					}
				} catch (Exception e) {
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM alive if no dialog ever appears.
		t.setDaemon(true);
		t.start();
	}

	private static Object find(Container c, Class cls) {
		return Utils.FrameUtil.contains(c, cls);
	}

	@Test(timeout= 30000)
	public void projectJob() throws Exception {
		write(dir, "A.java");
		write(dir, "b.txt");
		File prj= new File(dir, "test.prj");

		// newProject returns true on success, and the project file is then listed in the file
		// manager.
		assertTrue(onEdt(() -> panel.newProject(prj)));
		// the file manager lists the new project file at once
		onEdt(() -> indexOf(panel.fileManagerPanel.list.getModel(), prj));
		addFromFileManager("A.java", "b.txt");
		assertEquals(2, listed().length);

		// Removing the selected b.txt marks the project as changed; save clears the mark, so the
		// reopened project below holds only A.java.
		onEdt(() -> {
			panel.projectFilePanel.list.setSelectedIndex(indexOf(panel.projectFilePanel.list.getModel(), new File(dir, "b.txt")));
			((Action) panel.commands.get("remove")).actionPerformed(null);
			return null;
		});
		assertTrue(onEdt(() -> panel.isChanged()));
		assertTrue(onEdt(() -> panel.save()));
		assertFalse(onEdt(() -> panel.isChanged()));

		onEdt(() -> {
			panel.closeProject();
			return null;
		});
		assertEquals(0, listed().length);
		// After closeProject the window falls back to the untitled project name.
		assertTrue(frame.getTitle().endsWith(Const.UNTITLED_NAME + ".prj"));

		assertTrue(onEdt(() -> panel.openProject(prj)));
		Object[] files= listed();
		assertEquals(1, files.length);
		assertEquals(new File(dir, "A.java"), files[0]);
		assertTrue(frame.getTitle().endsWith("test.prj"));
		// Opening the project moves the file manager to the project's folder.
		assertEquals(dir, panel.fileManagerPanel.getPath());
		// moved away, disabled and enabled again, the file manager's label follows it back
		onEdt(() -> {
			panel.fileManagerPanel.setDirectory(dir.getParentFile());
			panel.fileManagerPanel.setEnabled(false);
			panel.fileManagerPanel.setEnabled(true);
			return null;
		});
		assertEquals(dir.toString(), panel.fileManagerPanel.label.getToolTipText());

		// the desktop file, as on exit
		ProjectPanel.saveDesktopProperties();
		// The file appears at the redirected self.fileName path.
		assertTrue(new File(dir.getParentFile(), "desk.properties").exists());
	}

	@Test(timeout= 30000)
	public void exportToJarWritesZipOfProjectDirectory() throws Exception {
		write(dir, "A.java");
		write(dir, "b.txt");
		write(dir, "other.txt");
		File prj= new File(dir, "test.prj");
		File zip= new File(dir, "out.jar");
		// The saved project holds A.java and b.txt, but not other.txt, which also lies in the
		// folder.
		onEdt(() -> panel.newProject(prj));
		addFromFileManager("A.java", "b.txt");
		onEdt(() -> panel.save());

		Action export= (Action) panel.commands.get("ext1.export-to-jar");
		// Posted with invokeLater because the action opens a modal dialog; running it through
		// onEdt would block the test thread until the dialog closed.
		EventQueue.invokeLater(() -> export.actionPerformed(
			new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "ext1.export-to-jar")));

		// fill in the archive and press OK in the modal dialog
		Window dlg= null;
		// No limit on the loop; the test timeout of 30 seconds bounds it.
		while (dlg == null) {
			Thread.sleep(50);
			dlg= onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JarTool.JarToolDlg && w.isShowing())
						return w;
				return null;
			});
		}
		final Window d= dlg;
		// The OK button is found by the first word of the ext1.jarToolDlg.buttons resource and
		// enabled directly before its action event is posted.
		Button ok= onEdt(() -> {
			((TextField) find(d, TextField.class)).setText(zip.getAbsolutePath());
			Button b= okButton(d, resources.getProperty("ext1.jarToolDlg.buttons").split(" ")[0]);
			b.setEnabled(true);
			return b;
		});
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
			new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getLabel()));

		// the worker ends with the action enabled again and the progress cleared
		for (int n= 0; n < 200 && (!zip.exists() || !export.isEnabled()); n++)
			Thread.sleep(50);
		// The loop above ends as soon as the jar exists and the action is enabled; the extra pause
		// gives queued messages time to reach the error list.
		Thread.sleep(200);
		assertEquals(0, onEdt(() -> panel.errorMsgPanel.list.getModel().getSize()).intValue());
		assertTrue(export.isEnabled());

		Set<String> names= new TreeSet<>();
		try (ZipFile z= new ZipFile(zip)) {
			for (Enumeration e= z.entries(); e.hasMoreElements(); )
				names.add(((java.util.zip.ZipEntry) e.nextElement()).getName());
		}
		// Entry names are relative to the project folder and include the project file itself, but
		// not other.txt, which is not in the project.
		assertEquals(new TreeSet<>(java.util.Arrays.asList("A.java", "b.txt", "test.prj")), names);
		// Export leaves the project's changed property set to "true".
		assertEquals("true", onEdt(() -> panel.project.getProperty("changed")));
	}

	/**
	 * Depth-first search through nested containers for the first Button with exactly this label;
	 * null if none matches.
	 */
	private static Button okButton(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && label.equals(((Button) comp).getLabel()))
				return (Button) comp;
			if (comp instanceof Container) {
				Button b= okButton((Container) comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	@Test(timeout= 30000)
	public void projectFileRoundTripAndRefusal() throws Exception {
		File prj= new File(dir, "p.prj");
		write(dir, "A.java");
		onEdt(() -> panel.newProject(prj));
		addFromFileManager("A.java");
		// An extension key set only in the project properties, to check that it survives saving
		// and reopening.
		onEdt(() -> panel.project.put("ext1.compress", "false"));
		onEdt(() -> panel.save());

		Properties stored= new Properties();
		try (FileInputStream in= new FileInputStream(prj)) {
			stored.load(in);
		}
		// The changed mark is not written; files are counted, and the project folder and file are
		// stored as URLs from fileToURL.
		assertNull(stored.getProperty("changed"));
		assertEquals("1", stored.getProperty("numberOfFiles"));
		assertEquals(Utils.FileUtil.fileToURL(dir.getPath()), stored.getProperty("projectDir"));
		assertEquals(Utils.FileUtil.fileToURL(prj.getPath()), stored.getProperty("projectFilePath"));

		onEdt(() -> {
			panel.closeProject();
			return panel.openProject(prj);
		});
		assertEquals("false", panel.project.getProperty("ext1.compress"));
		// sourceExtension was never set, yet after reopening it equals the resource's
		// newProject.sourceExtension value.
		assertEquals(resources.getProperty("newProject.sourceExtension"), panel.project.getProperty("sourceExtension"));

		// a properties file without the magic key is no project; the open project stays
		File other= write(dir, "x.prj");
		assertFalse(onEdt(() -> panel.openProject(other)));
		assertEquals(1, listed().length);
		// The refused file adds one entry to the error list.
		assertEquals(1, onEdt(() -> panel.errorMsgPanel.list.getModel().getSize()).intValue());
		// a missing file is reported the same way
		assertFalse(onEdt(() -> panel.openProject(new File(dir, "none.prj"))));
		assertEquals(2, onEdt(() -> panel.errorMsgPanel.list.getModel().getSize()).intValue());
	}

	@Test(timeout= 30000)
	public void addAndRemoveRenumberFiles() throws Exception {
		for (String n : new String[] { "A.java", "B.java", "c.txt", "d.txt" })
			write(dir, n);
		onEdt(() -> panel.newProject(new File(dir, "r.prj")));
		// The second call selects c.txt again, which is already listed, so only d.txt is added and
		// the count reaches 4.
		addFromFileManager("A.java", "c.txt", "B.java");
		// adding a listed file again only beeps
		addFromFileManager("c.txt", "d.txt");
		Properties p= panel.project;
		assertEquals("4", p.getProperty("numberOfFiles"));

		// After A.java and c.txt are removed, the two remaining files keep their relative order
		// and are renumbered from file0, and the keys past the new count are deleted.
		onEdt(() -> {
			javax.swing.JList list= panel.projectFilePanel.list;
			list.clearSelection();
			list.addSelectionInterval(indexOf(list.getModel(), new File(dir, "A.java")), indexOf(list.getModel(), new File(dir, "A.java")));
			list.addSelectionInterval(indexOf(list.getModel(), new File(dir, "c.txt")), indexOf(list.getModel(), new File(dir, "c.txt")));
			((Action) panel.commands.get("remove")).actionPerformed(null);
			return null;
		});
		assertEquals("2", p.getProperty("numberOfFiles"));
		assertEquals(Utils.FileUtil.fileToURL(new File(dir, "B.java").getPath()), p.getProperty("file0"));
		assertEquals(Utils.FileUtil.fileToURL(new File(dir, "d.txt").getPath()), p.getProperty("file1"));
		assertNull(p.getProperty("file2"));
		assertNull(p.getProperty("file3"));
		assertEquals("true", p.getProperty("changed"));
	}

	@Test(timeout= 30000)
	public void messagesReachThePanels() throws Exception {
		// no source, so the class browser does not scan it and post its own progress
		File f= write(dir, "M.txt");
		Action export= (Action) panel.commands.get("ext1.export-to-jar");
		Action remove= (Action) panel.commands.get("remove");

		// from a worker thread, as the tools post them
		Thread worker= new Thread(() -> {
			// Messages go to the tool loader from a thread other than the dispatch thread, as the
			// tools send them.
			panel.toolLoader.update(null, new ProgressMessage("Compressing", new File("M.java"), 2, 5));
			panel.toolLoader.update(null, new ErrorMessage(ErrorMessage.WARNING, "careful"));
			panel.toolLoader.update(null, new AddFileMessage(f));
			panel.toolLoader.update(null, new LockMessage());
		});
		worker.start();
		worker.join();
		// invokeAndWait queues an empty job behind the events the messages posted, so the panels
		// are updated once it returns.
		onEdt(() -> null);
		// The progress text holds the action word and the quoted file name only; the counts 2 and
		// 5 do not appear in the label.
		assertEquals("Compressing \"M.java\"", onEdt(() -> panel.statusbar.getComponents()[0] instanceof javax.swing.JLabel
			? ((javax.swing.JLabel) panel.statusbar.getComponents()[0]).getText() : null));
		assertEquals(1, onEdt(() -> panel.errorMsgPanel.list.getModel().getSize()).intValue());
		assertEquals(1, listed().length);
		// The lock message disables both the export action and the new-project action.
		assertFalse(export.isEnabled());
		assertFalse(panel.newAction.isEnabled());

		// On the dispatch thread the panel's own update handles the messages: unlock, clear the
		// progress text and drop M.txt from the project.
		onEdt(() -> {
			panel.update(null, new UnlockMessage());
			panel.update(null, new ClearProgressMessage());
			panel.update(null, new DeleteFileMessage(f));
			return null;
		});
		assertTrue(export.isEnabled());
		assertTrue(panel.newAction.isEnabled());
		// remove keeps the state it had before the lock: nothing selected
		assertFalse(remove.isEnabled());
		assertEquals("", ((javax.swing.JLabel) panel.statusbar.getComponents()[0]).getText().trim());
		assertEquals(0, listed().length);
	}

	@Test(timeout= 30000)
	public void canCloseAsksOnlyForAChangedProject() throws Exception {
		File prj= new File(dir, "c.prj");
		write(dir, "A.java");
		onEdt(() -> panel.newProject(prj));
		// An unchanged project closes without any dialog.
		assertTrue(onEdt(() -> panel.canClose()));

		addFromFileManager("A.java");
		// Each answer is started before the blocking call, whose confirm dialog the helper thread
		// then answers.
		answerLater(JOptionPane.CANCEL_OPTION);
		assertFalse(onEdt(() -> panel.canClose()));
		// the frame manager keeps every frame when the project window refuses
		answerLater(JOptionPane.CANCEL_OPTION);
		assertFalse(onEdt(() -> fm.closeAll()));
		assertEquals(1, fm.getFrameCount());

		// NO closes without saving, so the project stays changed; YES saves it, which the stored
		// file then shows.
		answerLater(JOptionPane.NO_OPTION);
		assertTrue(onEdt(() -> panel.canClose()));
		assertTrue(panel.isChanged());

		answerLater(JOptionPane.YES_OPTION);
		assertTrue(onEdt(() -> panel.canClose()));
		assertFalse(panel.isChanged());
		Properties stored= new Properties();
		try (FileInputStream in= new FileInputStream(prj)) {
			stored.load(in);
		}
		assertEquals("1", stored.getProperty("numberOfFiles"));
	}

	@Test(timeout= 30000)
	public void revertReadsTheSavedProjectAgain() throws Exception {
		File prj= new File(dir, "v.prj");
		write(dir, "A.java");
		onEdt(() -> panel.newProject(prj));
		addFromFileManager("A.java");
		assertEquals(1, listed().length);

		// YES confirms the revert, which reads the saved project again: the file added after
		// newProject is gone and the count is "0".
		answerLater(JOptionPane.YES_OPTION);
		onEdt(() -> {
			panel.revertAction.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "revert"));
			return null;
		});
		assertEquals(0, listed().length);
		assertEquals("0", panel.project.getProperty("numberOfFiles"));
		assertFalse(panel.isChanged());
	}

	@Test(timeout= 30000)
	public void closingTheMainWindowGoesThroughExit() throws Exception {
		File desk= new File(dir.getParentFile(), "desk.properties");
		// System.exit is refused while the switchable manager is enabled
		SwitchableSecurityManager sm= new SwitchableSecurityManager();
		System.setSecurityManager(sm);
		sm.setEnabled(true);
		try {
			// Closing the frame runs the exit action, which writes the desktop file; the loop
			// waits for that file.
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			while (!desk.exists())
				Thread.sleep(50);
			// the refused exit ends the event that stored the desktop
			onEdt(() -> null);
		} finally {
			sm.setEnabled(false);
			System.setSecurityManager(null);
		}
		// The frame is disposed and the frame manager holds no frames afterwards.
		assertFalse(onEdt(() -> frame.isDisplayable()));
		assertEquals(0, fm.getFrameCount());
	}
}
