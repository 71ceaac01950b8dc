/*
 * Opens a real ProjectPanel on a project from BuildFixture and performs its build actions through
 * the panel's command table, observing the compiler, linker and executor. The recorder turns their
 * messages into strings in seen and counts down a latch on each UnlockMessage. perform waits for
 * that latch and then flushes the event queue, so a test can assert on the whole sequence: one
 * lock, the tools' outcomes, one unlock and the enabled actions afterwards. Further tests cover
 * the error list leading to an editor, the parameters dialog, editors opened during a lock, and
 * the browser's rescan after make. Headless runs are skipped in setUp.
 */
import static org.junit.Assert.*;

import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;
import Messages.LockMessage;
import Messages.TerminateMessage;
import Messages.UnlockMessage;

import Utils.BundleProperties;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The build actions as the project window joins them: make, run and compile lock the window,
 * hand the tools on to each other and unlock it on every way out; the message list leads to the
 * error's line in an editor.
 */
public class BuildActionTest {

    /**
     * Holds the temporary directory and the project properties that the tests fill before open.
     */
    private BuildFixture f;
    private FrameManager fm;
    private JFrame frame;
    private ProjectPanel panel;
    /**
     * Observed messages: "<observable class> <success>" for ends, the simple class name for locks
     * and unlocks, and the description for errors.
     */
    private final Vector<Object> seen = new Vector<Object>();
    /**
     * perform replaces the latch before each action, so a countdown from an earlier action cannot
     * release a later wait.
     */
    private CountDownLatch unlocked;
    /**
     * Kept so tearDown can restore System.in.
     */
    private InputStream oldIn;

    private final Observer recorder = new Observer() {
        public void update(Observable o, Object arg) {
            // Ends are keyed by the observable's class name, so the tests expect entries such as
            // "DefaultCompiler true".
            if (arg instanceof TerminateMessage)
                seen.addElement(o.getClass().getName() + " " + ((TerminateMessage) arg).success);
            else if (arg instanceof LockMessage || arg instanceof UnlockMessage)
                seen.addElement(arg.getClass().getSimpleName());
            else if (arg instanceof ErrorMessage)
                seen.addElement(((ErrorMessage) arg).getDescription());
            // The countdown comes after recording, so when the wait ends the UnlockMessage is
            // already in seen.
            if (arg instanceof UnlockMessage)
                unlocked.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        // Assume skips the tests rather than failing them when there is no display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        f = new BuildFixture();
        oldIn = System.in;
        // Empty standard input, so anything reading System.in during the tests meets end of input
        // at once.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        ProjectPanelTest.onEdt(() -> {
            BundleProperties resources = new BundleProperties(ResourceBundle.getBundle("_Main"), "self.");
            // Points self.fileName at desk.properties inside the fixture's directory.
            resources.setProperty("self.fileName", new File(f.dir, "desk.properties").getPath());
            fm = new FrameManager();
            frame = new JFrame();
            panel = new ProjectPanel(frame, resources, fm, new Action[] { new ExitAction(fm) });
            frame.getContentPane().add("Center", panel);
            frame.setSize(600, 400);
            // Registering the frame with the FrameManager lets tearDown find it, together with any
            // editor frames opened later.
            fm.register(frame, panel);
            frame.setVisible(true);
            return null;
        });
        // The recorder watches the three tools the build actions chain.
        panel.compiler.addObserver(recorder);
        panel.linker.addObserver(recorder);
        panel.execute.addObserver(recorder);
    }

    @After
    public void tearDown() throws Exception {
        // When the assumption skipped setUp, no frame exists and System.in was never replaced.
        if (frame == null)
            return;
        System.setIn(oldIn);
        ProjectPanelTest.onEdt(() -> {
            // Every frame the manager holds is disposed, editors included, after its listeners are
            // removed so none reacts to the closing.
            for (Enumeration e = fm.getFrames(); e.hasMoreElements(); ) {
                java.awt.Frame fr = (java.awt.Frame) e.nextElement();
                for (WindowListener l : fr.getWindowListeners())
                    fr.removeWindowListener(l);
                fr.dispose();
            }
            return null;
        });
    }

    /** Saves the fixture's project and opens it in the project window. */
    private void open() throws Exception {
        // Copies the key stored under newProject.magicKey into the project before saving it.
        f.project.put("magicKey", panel.getResources().getProperty("newProject.magicKey"));
        File prj = new File(f.dir, "test.prj");
        FileOutputStream out = new FileOutputStream(prj);
        f.project.store(out, null);
        out.close();
        // openProject must report success; it runs on the event thread.
        assertTrue(ProjectPanelTest.onEdt(() -> panel.openProject(prj)));
    }

    /** Performs the named action of the project window and waits for the unlock. */
    private void perform(String name) throws Exception {
        // The record is cleared and a new latch armed before the action, because the unlock can
        // arrive before the wait starts.
        seen.clear();
        unlocked = new CountDownLatch(1);
        ProjectPanelTest.onEdt(() -> {
            ((Action) panel.commands.get(name)).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, name));
            return null;
        });
        // Waits up to 60 s for the unlock; if none comes, the message shows what was seen.
        assertTrue("no unlock: " + seen, unlocked.await(60, TimeUnit.SECONDS));
        // Two empty tasks on the event thread, with a pause between, let work queued there by the
        // tools run before the test reads any state.
        ProjectPanelTest.onEdt(() -> null);
        Thread.sleep(200);
        ProjectPanelTest.onEdt(() -> null);
    }

    private boolean enabled(String name) throws Exception {
        return ProjectPanelTest.onEdt(() -> ((Action) panel.commands.get(name)).isEnabled());
    }

    @Test(timeout = 120000)
    public void makeCompilesLinksAndUnlocks() throws Exception {
        f.add("A.java", BuildCompilerTest.GOOD_A);
        f.add("B.java", BuildCompilerTest.GOOD_B);
        open();
        // With no file selected, compile starts disabled.
        assertFalse("compile follows the selection", enabled("compile"));

        perform("make");
        // The first recorded message is the lock.
        assertEquals("LockMessage", seen.firstElement());
        assertTrue(seen.toString(), seen.contains("DefaultCompiler true"));
        assertTrue(seen.toString(), seen.contains("DefaultLinker true"));
        // The linker's inspection must report no errors and no warnings.
        assertTrue(seen.toString(), seen.contains("Inspection done; 0 error(s), 0 warning(s)."));
        // Exactly one unlock, although make runs several tools.
        assertEquals(1, count("UnlockMessage"));
        // the linker keeps the executables when its link returns, just after its end message
        for (int i = 0; i < 40 && panel.project.getProperty("numberOfExecutables") == null; i++)
            Thread.sleep(50);
        // The loop above polls for up to 2 s, 40 times 50 ms; after it, the project must record
        // one executable.
        assertEquals("1", panel.project.getProperty("numberOfExecutables"));
        assertTrue(enabled("make"));
        assertTrue(enabled("run"));
        assertTrue(enabled("selected-run"));
        // the compile action was locked while it followed no selection; a selection enables it again
        ProjectPanelTest.onEdt(() -> {
            // Selecting the first list entry enables compile again.
            panel.projectFilePanel.list.setSelectedIndex(0);
            return null;
        });
        assertTrue(enabled("compile"));
    }

    @Test(timeout = 120000)
    public void aCompileErrorStopsTheRunAndUnlocks() throws Exception {
        // BAD_A does not compile.
        f.add("A.java", BuildCompilerTest.BAD_A);
        open();
        perform("run");
        assertTrue(seen.toString(), seen.contains("DefaultCompiler false"));
        // After a failed compile the linker must not report success.
        assertFalse(seen.toString(), seen.contains("DefaultLinker true"));
        // One lock and one unlock, even though the run stops early.
        assertEquals(1, count("LockMessage"));
        assertEquals(1, count("UnlockMessage"));
        // After the failure, run and build are enabled again.
        assertTrue(enabled("run"));
        assertTrue(enabled("build"));
    }

    /** An editor frame opened while a tool holds the lock gets locked build actions. */
    @Test(timeout = 120000)
    public void anEditorOpenedDuringTheLockStartsLocked() throws Exception {
        File a = f.add("A.java", BuildCompilerTest.GOOD_A);
        open();
        Action run = ProjectPanelTest.onEdt(() -> {
            // Sends a lock straight to the panel's update as if it came from the compiler, without
            // running any tool.
            panel.update(panel.compiler, new LockMessage());
            // openFile opens an editor frame while the lock holds.
            panel.openFile(a, 0);
            for (Enumeration e = fm.getFrames(); e.hasMoreElements(); ) {
                // Each managed frame is searched for a CodepadPanel, and that editor's action
                // named run is taken for the checks.
                CodepadPanel pad = (CodepadPanel) Utils.FrameUtil.contains((java.awt.Frame) e.nextElement(), CodepadPanel.class);
                for (int i = 0; pad != null && i < pad.getActions().length; i++)
                    if ("run".equals(pad.getActions()[i].getValue(Action.NAME)))
                        return pad.getActions()[i];
            }
            return null;
        });
        assertFalse(ProjectPanelTest.onEdt(() -> run.isEnabled()));
        ProjectPanelTest.onEdt(() -> {
            // The matching unlock from the same source must enable the editor's action again.
            panel.update(panel.compiler, new UnlockMessage());
            return null;
        });
        assertTrue(ProjectPanelTest.onEdt(() -> run.isEnabled()));
    }

    /** The lock is released when the run ends; the parameters dialog stores what the next run takes. */
    @Test(timeout = 120000)
    public void runUnlocksAfterTheRunAndTheDialogSetsTheParameters() throws Exception {
        f.add("Echo.java", BuildExecuteTest.ECHO);
        open();
        perform("run");
        // The run's end message names the class file and exit value 0.
        assertTrue(seen.toString(), seen.contains("Run of \"Echo.class\" done; exit value 0."));
        assertEquals(1, count("UnlockMessage"));

        // the program parameters from the dialog of the project window
        Thread typist = new Thread() {
            public void run() {
                // Waits for the window titled by the resource cmdParamDlg.title.
                Dialog d = (Dialog) BuildExecuteTest.waitForWindow(panel.getResources().getProperty("cmdParamDlg.title"));
                ((TextField) BuildExecuteTest.find(d, TextField.class)).setText("x y z");
                Button ok = (Button) BuildExecuteTest.find(d, Button.class);
                // Pressing the button is simulated by dispatching an ActionEvent carrying the
                // button's command.
                ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getActionCommand()));
            }
        };
        typist.start();
        ProjectPanelTest.onEdt(() -> {
            ((Action) panel.commands.get("program-parameters")).actionPerformed(new ActionEvent(frame, 0, ""));
            return null;
        });
        // join makes sure the typist has finished before the property is read.
        typist.join();
        // The typed text is stored as the project's cmdLineParam.
        assertEquals("x y z", panel.project.getProperty("cmdLineParam"));
        assertTrue(enabled("run"));
    }

    /** Compile of the selected file; a double click on the error opens an editor at its line. */
    @Test(timeout = 120000)
    public void theErrorLeadsToItsLineInAnEditor() throws Exception {
        File a = f.add("A.java", BuildCompilerTest.BAD_A);
        open();
        ProjectPanelTest.onEdt(() -> {
            // The selection decides which file compile works on.
            panel.projectFilePanel.list.setSelectedIndex(0);
            return null;
        });
        perform("compile");
        // Finds the first LocatableErrorMessage in the error list, the kind that carries a
        // location, or -1 when there is none.
        int row = ProjectPanelTest.onEdt(() -> {
            for (int i = 0; i < panel.errorMsgPanel.list.getModel().getSize(); i++)
                if (panel.errorMsgPanel.list.getModel().getElementAt(i) instanceof LocatableErrorMessage)
                    return i;
            return -1;
        });
        assertTrue(seen.toString(), row >= 0);
        ProjectPanelTest.onEdt(() -> {
            panel.errorMsgPanel.list.setSelectedIndex(row);
            // startAction acts on the selected error row and opens its file in an editor.
            panel.errorMsgPanel.startAction();
            return null;
        });
        // An empty task lets anything startAction queued on the event thread finish first.
        ProjectPanelTest.onEdt(() -> null);

        // The editor is the first managed frame that holds a CodepadPanel.
        CodepadPanel pad = ProjectPanelTest.onEdt(() -> {
            for (Enumeration e = fm.getFrames(); e.hasMoreElements(); ) {
                CodepadPanel p = (CodepadPanel) Utils.FrameUtil.contains((java.awt.Frame) e.nextElement(), CodepadPanel.class);
                if (p != null)
                    return p;
            }
            return null;
        });
        assertNotNull(pad);
        assertEquals(a.getAbsolutePath(), pad.getCurrentFile().getAbsolutePath());
        // The caret's line is the index of the root element containing the caret, counted from 0.
        int line = ProjectPanelTest.onEdt(() -> pad.getEditor().getDocument().getDefaultRootElement()
            .getElementIndex(pad.getEditor().getCaretPosition()));
        assertEquals("the third line, counted from 0", 2, line);
        // the editor frame has the build actions of the project
        boolean compile = false;
        // The editor's actions must include a CompileAction named compile.
        for (Action act : pad.getActions())
            compile |= act instanceof CompileAction && "compile".equals(act.getValue(Action.NAME));
        assertTrue(compile);
    }

    /** The class browser's rescan of an edited source shows its classes and leaves the tool's outcome on the status bar. */
    @Test(timeout = 120000)
    public void theRescanAfterMakeKeepsTheToolsOutcome() throws Exception {
        File a = f.add("A.java", BuildCompilerTest.GOOD_A);
        // Each TerminateMessage from the browser releases one permit, so the permits count
        // finished scans.
        Semaphore scans = new Semaphore(0);
        panel.browser.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg instanceof TerminateMessage)
                    scans.release();
            }
        });
        open();
        // Uses up the permit of the scan that follows opening the project.
        assertTrue(scans.tryAcquire(60, TimeUnit.SECONDS));
        // Two rounds, each with the status text expected after make: a failing source carrying an
        // extra class Z, then a good one.
        String[][] rounds = { { BuildCompilerTest.BAD_A + "class Z { }\n", "Terminated with errors" },
            { BuildCompilerTest.GOOD_A, "Terminated with no errors" } };
        for (String[] round : rounds) {
            f.write("A.java", round[0]);
            // The timestamp moves 5 s ahead so the browser sees A.java as changed.
            a.setLastModified(a.lastModified() + 5000);
            perform("make");
            // Each make must be followed by a browser rescan.
            assertTrue("no rescan", scans.tryAcquire(60, TimeUnit.SECONDS));
            // After a short pause the status bar must still show the tool's outcome.
            Thread.sleep(200);
            assertEquals(round[1], ProjectPanelTest.onEdt(() -> ((JLabel) panel.statusbar.getComponents()[0]).getText()));
            // In the failing round the tree must still show class Z, although the compile failed.
            if (round[0].contains("class Z"))
                assertNotNull(ProjectPanelTest.onEdt(() -> BrowserProjectTest.find((DefaultMutableTreeNode)
                    ((ClassPane) panel.views.getComponentAt(1)).tree.getModel().getRoot(), "Z")));
        }
    }

    /**
     * Counts the entries of seen equal to the text, such as the lock and unlock names.
     */
    private int count(String text) {
        int n = 0;
        for (Object o : seen)
            if (text.equals(o))
                n++;
        return n;
    }
}
