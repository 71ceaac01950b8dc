/*
 * Drives the execute module end to end: each test compiles and links a fresh BuildFixture project
 * through the helpers of BuildLinkerTest, then starts a run. It then checks the captured program
 * output, the ErrorMessage and TerminateMessage the fixture observed, and the project properties
 * the run leaves behind. Program output reaches System.out from another thread, so run polls for
 * an expected text before restoring the streams. The dialog tests start a helper thread that waits
 * for the dialog by title and answers it while the test thread is still inside the run call.
 */
import static org.junit.Assert.*;

import Messages.ErrorMessage;
import Messages.TerminateMessage;

import Utils.FileUtil;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Assume;
import org.junit.Test;

/**
 * The execute module as the project window creates it (class name from _Main): it runs the
 * linker's executables with the project's parameters.
 */
public class BuildExecuteTest {

    /**
     * Echo prints its arguments and exits with their count, so the reported exit value tells how
     * many parameters arrived; two parameters give exit value 2.
     */
    static final String ECHO = "public class Echo {\n  public static void main(String[] args) {\n"
        + "    System.out.println(\"Echo\" + java.util.Arrays.asList(args));\n    System.exit(args.length);\n  }\n}\n";

    /** Makes and links the project and returns the execute module. */
    static AbstractExecute linked(BuildFixture f) throws Exception {
        // The make must succeed and the link must finish before the execute module is created,
        // since the run works from the executable list the linker stored in the project.
        BuildLinkerTest.make(f);
        AbstractLinker l = BuildLinkerTest.linker(f);
        l.link(null);
        // The linker's observer is dropped and the messages cleared, so the list holds only what
        // the execute module reports; the no-executable case relies on this when it counts exactly
        // one message.
        l.deleteObserver(f);
        f.messages.clear();
        // The class name comes from the bundle key executeClass, the same way the project window
        // picks it.
        AbstractExecute e = AbstractExecute.getInstance(f.resources.getProperty("executeClass"), f.resources, f.project);
        e.addObserver(f);
        return e;
    }

    /** Runs the action with System.out captured and System.in empty; returns the output. */
    static String run(BuildFixture f, Runnable action, String expected) throws Exception {
        PrintStream oldOut = System.out;
        InputStream oldIn = System.in;
        // Output goes to an autoflushing buffer, and input is an empty stream, so a program that
        // reads stdin sees end of stream at once.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            action.run();
            // the output is copied on a thread of its own, which may end after the program
            for (int i = 0; i < 100 && !out.toString().contains(expected); i++)
                Thread.sleep(50);
        } finally {
            // Restored in finally, so an action that throws does not leave later tests writing
            // into the buffer.
            System.setOut(oldOut);
            System.setIn(oldIn);
        }
        // The whole buffer is returned even when the expected text never showed within 100 polls
        // of 50 ms, about five seconds; the caller's assertion then shows what was printed.
        return out.toString();
    }

    @Test(timeout = 120000)
    public void runStartsTheProgramWithTheProjectParameters() throws Exception {
        final BuildFixture f = new BuildFixture();
        File echo = f.add("Echo.java", ECHO);
        final AbstractExecute e = linked(f);
        assertTrue(e.hasSelectedExecute());

        Runnable run = new Runnable() { public void run() { e.defaultExecute(null); } };
        assertEquals("Echo[]", run(f, run, "Echo[]").trim());
        assertTrue(((TerminateMessage) f.last()).success);
        assertEquals("Run of \"Echo.class\" done; exit value 0.", f.of(ErrorMessage.class).lastElement().getDescription());
        assertEquals(FileUtil.fileToURL(new File(f.dir, "Echo.class").getPath()), f.project.getProperty("exec.currentFile"));

        // The double space yields two arguments, not three, so Echo prints [one, two] and exits
        // with 2, and a nonzero exit value marks the run as failed.
        f.project.put("cmdLineParam", "one  two");
        assertEquals("Echo[one, two]", run(f, run, "Echo[one, two]").trim());
        assertFalse(((TerminateMessage) f.last()).success);
        ErrorMessage end = f.of(ErrorMessage.class).lastElement();
        assertTrue(end.isError());
        assertEquals("Run of \"Echo.class\" done; exit value 2.", end.getDescription());
    }

    /** A program that cannot be started ends the run with exit value 100. */
    @Test(timeout = 120000)
    public void aProgramThatCannotStartEndsTheRun() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("Echo.java", ECHO);
        AbstractExecute e = linked(f);
        // The VM command names a program that does not exist, so the start fails; no output is
        // captured because nothing can print.
        f.project.put("exec.vm.command", "stubs/no-such-java");
        e.defaultExecute(null);
        assertFalse(((TerminateMessage) f.last()).success);
        assertTrue(f.texts(), f.texts().contains("Can't execute \"stubs/no-such-java\""));
        assertTrue(f.texts(), f.texts().contains("Run of \"Echo.class\" done; exit value 100."));
    }

    /** Pages go to the viewer chosen in the settings, here the appletviewer stand-in. */
    @Test(timeout = 120000)
    public void pagesGoToTheChosenViewer() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("Ap.java", "public class Ap extends java.applet.Applet { }\n");
        File page = f.add("page.html", "<applet code=Ap width=10 height=10></applet>\n");
        final AbstractExecute e = linked(f);
        f.project.put("exec.viewer", "1");
        // The page URL is also the text run waits for, so polling stops once the viewer has
        // printed it.
        String url = FileUtil.fileToURL(page.getAbsolutePath());
        String out = run(f, new Runnable() { public void run() { e.defaultExecute(null); } }, url);
        assertTrue(out, out.contains("appletviewer: " + url));
        assertEquals("Run of \"page.html\" done; exit value 0.", f.of(ErrorMessage.class).lastElement().getDescription());
        assertTrue(((TerminateMessage) f.last()).success);

        // the Java-VM choice gets the page's URL too, in place of a class name
        f.project.put("exec.viewer", "3");
        // The VM command is set to the viewer program so that its output shows its arguments, the
        // last of which must be the page URL.
        f.project.put("exec.vm.command", "stubs/appletviewer");
        f.messages.clear();
        out = run(f, new Runnable() { public void run() { e.defaultExecute(null); } }, url);
        assertTrue(out, out.trim().endsWith(" " + url));
        assertTrue(((TerminateMessage) f.last()).success);
    }

    /** Selected run asks for the file even when one is chosen; no executable gives a note. */
    @Test(timeout = 120000)
    public void selectedRunAsksAndNoExecutableEndsTheRun() throws Exception {
        // Skipped without a display, because the test drives real AWT dialogs.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        BuildFixture f = new BuildFixture();
        f.add("Echo.java", ECHO);
        f.add("A.java", BuildCompilerTest.GOOD_A);
        final AbstractExecute e = linked(f);
        // A current file is set so the test can check that the selected run still shows the
        // chooser instead of reusing it.
        f.project.put("exec.currentFile", FileUtil.fileToURL(new File(f.dir, "Echo.class").getPath()));

        Thread chooser = new Thread() {
            public void run() {
                // Waits for the Run dialog, selects list index 1, which the test expects to be
                // A.class, and fires the first button as an action event.
                Dialog d = (Dialog) waitForWindow("Run");
                List list = (List) find(d, List.class);
                list.select(1);
                Button ok = (Button) find(d, Button.class);
                ok.dispatchEvent(new ActionEvent(ok, ActionEvent.ACTION_PERFORMED, ok.getActionCommand()));
            }
        };
        chooser.start();
        String out = run(f, new Runnable() { public void run() { e.selectedExecute(null); } }, "A");
        // Joined after the run so that the helper has finished before the checks.
        chooser.join();
        assertEquals("A", out.trim());
        assertEquals(FileUtil.fileToURL(new File(f.dir, "A.class").getPath()), f.project.getProperty("exec.currentFile"));
        assertTrue(((TerminateMessage) f.last()).success);

        // nothing to run
        f.project.put("numberOfExecutables", "0");
        f.messages.clear();
        Thread closer = new Thread() {
            public void run() {
                ((JDialog) waitForWindow(f.resources.getProperty("exec.noExecDlg.title"))).dispose();
            }
        };
        closer.start();
        e.defaultExecute(null);
        closer.join();
        // Only the TerminateMessage arrives, with no run-done message, and the run still counts as
        // a success.
        assertEquals(1, f.messages.size());
        assertTrue(((TerminateMessage) f.last()).success);
    }

    /**
     * Polls the showing dialogs up to 200 times with 50 ms pauses, about ten seconds, matching the
     * title exactly; an interrupt ends the wait early, and both ways end in an AssertionError.
     */
    static Window waitForWindow(String title) {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
                    return w;
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                break;
            }
        }
        throw new AssertionError("no window " + title);
    }

    /**
     * Depth-first in component order: a child is tested before its own children and the first
     * match wins; null when no component of the type exists.
     */
    static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return child;
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
