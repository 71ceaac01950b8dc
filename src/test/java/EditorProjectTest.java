/*
 * Opens files through the project panel and checks the editor frames that its frame manager
 * tracks. The panel, its frame and the manager are built on the event thread, and each step that
 * touches Swing runs there through onEdt. Because invokeAndWait returns only after the step has
 * finished, the assertions see its result. The help window's API reference points at an empty
 * folder, so the keyword action shows a message dialog, which EditorDialogs confirms.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Utils.BundleProperties;
import Utils.FrameUtil;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The project window opens editor frames (ProjectPanel.openFile) with the editor actions.
 */
public class EditorProjectTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private FrameManager fm;
	private ProjectPanel panel;

	@Before
	public void setUp() throws Exception {
		// the project's help window gets an API reference of this test's own, which holds no index
		final File apiRef = tmp.newFolder("api");
		AbstractHelpWindow.quit();
		// invokeAndWait returns only after the job has run, so fm and panel are set before the
		// test starts.
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				fm = new FrameManager();
				JFrame frame = new JFrame();
				BundleProperties resources = new BundleProperties(ResourceBundle.getBundle("_Main"));
				resources.setProperty("help.apiRefPath", apiRef.getPath());
				resources.setProperty("help.apiRefAbsolute", "true");
				panel = new ProjectPanel(frame, resources, fm, new Action[0]);
				frame.getContentPane().add("Center", panel);
				// The project frame is registered, so it counts: opening one file gives a frame
				// count of 2.
				fm.register(frame, panel);
			}
		});
	}

	@After
	public void tearDown() throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
		AbstractHelpWindow.quit();
	}

	private void onEdt(final Runnable job) throws Exception {
		EventQueue.invokeAndWait(job);
	}

	/**
	 * Walks the managed frames and returns the first editor panel whose file has the given name. A
	 * null name matches the panel that has no current file, which is the unnamed buffer.
	 */
	private CodepadPanel editorOf(String name) {
		for (Enumeration e = fm.getFrames(); e.hasMoreElements();) {
			CodepadPanel p = (CodepadPanel) FrameUtil.contains((Frame) e.nextElement(), CodepadPanel.class);
			if (p != null && (p.getCurrentFile() == null ? name == null : p.getCurrentFile().getName().equals(name))) {
				return p;
			}
		}
		return null;
	}

	private static int caretLine(CodepadPanel p) {
		JTextComponent t = p.getEditor();
		return t.getDocument().getDefaultRootElement().getElementIndex(t.getCaretPosition());
	}

	private static void perform(CodepadPanel p, String name) {
		for (Action a : p.getActions()) {
			if (name.equals(a.getValue(Action.NAME))) {
				a.actionPerformed(new ActionEvent(p, ActionEvent.ACTION_PERFORMED, name));
				return;
			}
		}
		throw new AssertionError("no action " + name);
	}

	/** The job: open files from the project window, go to a location, new window, close. */
	@Test
	public void editorFramesOfTheProject() throws Exception {
		final File a = new File(tmp.getRoot(), "A.java");
		Files.write(a.toPath(), "l0\nl1\nl2\n".getBytes());
		final File menu = new File(tmp.getRoot(), "EditMenu.properties");
		Files.write(menu.toPath(), "menubar=file\n".getBytes());

		onEdt(new Runnable() {
			public void run() {
				// Opens A.java with the caret on line index 2, which is the line "l2".
				panel.openFile(a, 2);
			}
		});
		CodepadPanel editor = editorOf("A.java");
		assertEquals(2, fm.getFrameCount());
		assertTrue(editor.getEditor().getDocument() instanceof JavaSyntaxColoring);
		assertTrue(editor.getFrame().isShowing());
		assertEquals(2, caretLine(editor));
		Set names = new HashSet();
		for (Action act : editor.getActions()) {
			names.add(act.getValue(Action.NAME));
		}
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList(
				"close", "assert", "insert-file", "keyword", "new-window", "save", "auto-save", "page-up")));

		// keyword at caret asks the help window of the project, whose API reference has no index
		int answered = EditorDialogs.answered;
		// Registered before the action so the helper presses OK. The modal message dialog runs its
		// own event loop, so the helper's invokeAndWait job still runs while keyword waits.
		EditorDialogs.answer("OK", null);
		onEdt(new Runnable() {
			public void run() {
				perform(editor, "keyword");
			}
		});
		assertEquals(answered + 1, EditorDialogs.answered);

		// the go-to command of the message list ("<line from 0> <path>") reuses the frame
		onEdt(new Runnable() {
			public void run() {
				// The command "1 <path>" moves the caret to line index 1 in the frame that already
				// shows A.java, so the frame count stays at 2.
				panel.gotoAction.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED,
						"1 " + a.getAbsolutePath()));
			}
		});
		assertEquals(2, fm.getFrameCount());
		assertEquals(1, caretLine(editor));

		// menu bundles open in the menu editor
		onEdt(new Runnable() {
			public void run() {
				panel.openFile(menu, 0);
			}
		});
		assertTrue(editorOf("EditMenu.properties") instanceof MenuEditorPanel);
		// The three frames are the project frame, A.java and the menu editor.
		assertEquals(3, fm.getFrameCount());

		// new-window opens an editor frame on an unnamed buffer; close takes it away again
		final CodepadPanel first = editor;
		onEdt(new Runnable() {
			public void run() {
				perform(first, "new-window");
			}
		});
		final CodepadPanel untitled = editorOf(null);
		assertEquals(4, fm.getFrameCount());
		onEdt(new Runnable() {
			public void run() {
				perform(untitled, "close");
			}
		});
		// An empty job: waiting for it lets any events queued by close run before the frame count
		// is read.
		onEdt(new Runnable() {
			public void run() {
			}
		});
		assertEquals(3, fm.getFrameCount());
		assertNull(editorOf(null));
	}
}
