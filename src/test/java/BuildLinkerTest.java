/*
 * Checks the linker on projects compiled by make: make runs the compiler from BuildCompilerTest
 * and clears its messages, then each test links with the linker the bundle names. The tests then
 * read the fixture's messages and the executable list and applet that the link stores in the
 * project. link returns only after its TerminateMessage has been sent, so results are checked
 * right after the call without waiting. The last test installs a SwitchableSecurityManager around
 * the link and probes it from an extra observer.
 */
import static org.junit.Assert.*;

import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;

import Utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

/**
 * The linker as the project window creates it (class name from _Main): it takes the compiler's
 * object files and hands the executable ones on to the execute module.
 */
public class BuildLinkerTest {

    static AbstractLinker linker(BuildFixture f) {
        AbstractLinker l = AbstractLinker.getInstance(f.resources.getProperty("linkerClass"), f.resources, f.project);
        l.addObserver(f);
        return l;
    }

    /** Compiles the project with make and returns when it is done. */
    static void make(BuildFixture f) throws Exception {
        AbstractCompiler c = BuildCompilerTest.compiler(f);
        c.make();
        assertTrue(f.texts(), f.awaitEnd());
        // The compiler observer is removed so no late compiler message mixes with the linker's,
        // and the list starts empty.
        c.deleteObserver(f);
        f.messages.clear();
    }

    @Test(timeout = 120000)
    public void linkKeepsTheExecutablesAndEndsBeforeItReturns() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("A.java", BuildCompilerTest.GOOD_A);
        f.add("B.java", BuildCompilerTest.GOOD_B);
        f.add("Ap.java", "public class Ap extends java.applet.Applet { }\n");
        File page = f.add("page.html", "<html><body>\n<applet code=Ap width=100 height=50></applet>\n</body></html>\n");
        f.add("plain.html", "<html><body>no applet</body></html>\n");
        // Five objects reach the linker, three classes and two pages; only A.class, with a main
        // method, and page.html, with an applet tag, become executables.
        make(f);

        linker(f).link(null);
        assertTrue("ended before link returned", f.last() instanceof TerminateMessage);
        assertTrue(((TerminateMessage) f.last()).success);
        ErrorMessage done = f.of(ErrorMessage.class).lastElement();
        assertEquals("Inspection done; 0 error(s), 0 warning(s).", done.getDescription());
        assertTrue(done.getPopupInfo(), done.getPopupInfo().startsWith("Inspection statistics: 5 file(s)"));
        assertEquals("2", f.project.getProperty("numberOfExecutables"));
        assertEquals(FileUtil.fileToURL(new File(f.dir, "A.class").getPath()), f.project.getProperty("executable0"));
        assertEquals(FileUtil.fileToURL(page.getPath()), f.project.getProperty("executable1"));
        // The applet comes from the page's code attribute, Ap, resolved to its class file in the
        // project directory.
        assertEquals(FileUtil.fileToURL(new File(f.dir, "Ap.class").getPath()), f.project.getProperty("curApplet"));
    }

    /** A bad applet tag is an error on its line; a class that cannot be loaded is a warning. */
    @Test(timeout = 120000)
    public void badObjectsAreReportedAndTheEndStillComes() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("A.java", BuildCompilerTest.GOOD_A);
        File page = f.add("page.html", "<html>\n<body>\n<applet code=Ap height=50></applet>\n");
        make(f);
        // a broken object file
        FileOutputStream out = new FileOutputStream(new File(f.dir, "A.class"));
        // Overwriting the class after make leaves an object the linker lists but cannot load,
        // which gives the warning.
        out.write(new byte[] { (byte) 0xca, (byte) 0xfe, 1, 2 });
        out.close();

        linker(f).link(null);
        assertFalse(f.texts(), ((TerminateMessage) f.last()).success);
        LocatableErrorMessage tag = f.of(LocatableErrorMessage.class).firstElement();
        assertTrue(tag.isError());
        assertEquals(page, tag.getFile());
        assertEquals(3, tag.line);
        assertTrue(f.texts(), f.texts().contains("Can't load \"A.class\" with the current project path settings."));
        assertTrue(f.texts(), f.texts().contains("Inspection done; 1 error(s), 1 warning(s)."));
        // Neither the broken class nor the bad page counts as executable.
        assertEquals("0", f.project.getProperty("numberOfExecutables"));
    }

    /** While classes are loaded the installed SwitchableSecurityManager forbids System.exit. */
    @Test(timeout = 120000)
    public void theEnvironmentIsProtectedWhileLinking() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("A.java", BuildCompilerTest.GOOD_A);
        make(f);
        // checkPropertiesAccess is overridden to allow access to the system properties while this
        // manager is installed.
        final SwitchableSecurityManager ssm = new SwitchableSecurityManager() {
            public void checkPropertiesAccess() { }
        };
        final boolean[] exitBlocked = new boolean[1];
        AbstractLinker l = linker(f);
        // ProgressMessages other than ClearProgressMessage are sent during the link; a checkExit
        // that throws at such a moment sets the flag.
        l.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                if (arg instanceof ProgressMessage && !(arg instanceof Messages.ClearProgressMessage)) {
                    try {
                        ssm.checkExit(0);
                    } catch (SecurityException e) {
                        exitBlocked[0] = true;
                    }
                }
            }
        });
        System.setSecurityManager(ssm);
        try {
            l.link(null);
            // Outside the link checkExit must pass, or its SecurityException fails the test, so
            // the guard is off again once link returns.
            ssm.checkExit(0);
        } finally {
            // Removed in finally so later tests run without a security manager.
            System.setSecurityManager(null);
        }
        assertTrue(exitBlocked[0]);
    }
}
