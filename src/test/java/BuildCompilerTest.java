import static org.junit.Assert.*;

import Messages.ClearErrorMessage;
import Messages.ClearProgressMessage;
import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;

import Utils.FileUtil;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * The compiler as the project window creates it (class name from _Main), running the JDK's
 * javac through the stand-in stubs/javac.
 */
public class BuildCompilerTest {

    static final String GOOD_A = "public class A {\n  public static void main(String[] args) {\n    System.out.println(\"A\");\n  }\n}\n";
    static final String BAD_A = "public class A {\n  public static void main(String[] args) {\n    int x = y + 1;\n  }\n}\n";
    static final String GOOD_B = "public class B {\n  int b() { return 2; }\n}\n";

    /**
     * Builds the compiler class named by compilerClass in the bundle. The fixture is added as
     * observer so that its messages are kept and awaitEnd sees the end.
     */
    static AbstractCompiler compiler(BuildFixture f) {
        AbstractCompiler c = AbstractCompiler.getInstance(f.resources.getProperty("compilerClass"), f.resources, f.project);
        c.addObserver(f);
        return c;
    }

    /**
     * Gives the description and popup of the last ErrorMessage, which is the compile summary.
     * lastElement throws NoSuchElementException when no ErrorMessage was sent.
     */
    static String summary(BuildFixture f) {
        Vector<ErrorMessage> v = f.of(ErrorMessage.class);
        return v.lastElement().getDescription() + " / " + v.lastElement().getPopupInfo();
    }

    @Test(timeout = 120000)
    public void compileShowsTheErrorWithItsLine() throws Exception {
        BuildFixture f = new BuildFixture();
        File b = f.add("B.java", GOOD_B);
        // A is added second, so it is file1 in the project list, but the compile below is given it
        // first.
        File a = f.add("A.java", BAD_A);
        // the failed first file fails the compile, though the last one compiles
        compiler(f).compile(new File[] { a, b });

        // awaitEnd returns the success flag of the TerminateMessage, which is false here because
        // of the one error.
        assertFalse(f.texts(), f.awaitEnd());
        assertTrue(f.messages.firstElement() instanceof ClearErrorMessage);
        Vector<LocatableErrorMessage> errors = f.of(LocatableErrorMessage.class);
        assertEquals(f.texts(), 1, errors.size());
        LocatableErrorMessage e = errors.firstElement();
        assertTrue(e.isError());
        assertEquals(a, e.getFile());
        assertEquals(3, e.line);
        assertEquals("A.java: 3: cannot find symbol", e.getDescription());
        assertEquals("int x = y + 1;", e.getCode());
        assertTrue(summary(f), summary(f).startsWith("Compile done; 1 error(s), 0 warning(s). / Compile statistics: 2 file(s)"));
        assertTrue(f.of(ProgressMessage.class).firstElement().getDescription().startsWith("Compiling \"A.java\""));
        // The next-to-last message clears the progress and the last one is the end.
        assertTrue(f.messages.get(f.messages.size() - 2) instanceof ClearProgressMessage);
        // B.class is written even though the compile as a whole failed.
        assertTrue(new File(f.dir, "B.class").exists());
        // the compiler version is stored after the end is reported
        for (int i = 0; i < 40 && f.project.getProperty("compilerVersion") == null; i++)
            Thread.sleep(50);
        assertTrue(f.project.getProperty("compilerVersion").startsWith("stubs/javac ("));
    }

    /** The stand-in turns javac's warnings into the notes the error parser reads as warnings. */
    @Test(timeout = 120000)
    public void warningsOfTheStandInAreReadAsWarnings() throws Exception {
        BuildFixture f = new BuildFixture();
        // compiler.addParam is passed on to javac, so the deprecated Date constructor is reported
        // as a warning.
        f.project.put("compiler.addParam", "-Xlint:deprecation");
        File c = f.add("C.java", "public class C {\n  Object d = new java.util.Date(99, 1, 1);\n}\n");
        AbstractCompiler comp = compiler(f);
        comp.compile(new File[] { c });

        assertTrue(f.texts(), f.awaitEnd());
        LocatableErrorMessage w = f.of(LocatableErrorMessage.class).firstElement();
        assertTrue(w.isWarning());
        assertEquals(2, w.line);
        assertTrue(w.getDescription(), w.getDescription().startsWith("C.java: 2: [deprecation] Date(int,int,int)"));
        assertTrue(summary(f), summary(f).startsWith("Compile done; 0 error(s), 1 warning(s)."));

        // without -Xlint javac gives only its two notes, which the stand-in counts
        f.project.put("compiler.addParam", "");
        // The same compiler is reused. awaitEnd has already renewed its latch, so this wait is for
        // the second end.
        comp.compile(new File[] { c });
        assertTrue(f.texts(), f.awaitEnd());
        assertTrue(summary(f), summary(f).startsWith("Compile done; 0 error(s), 2 warning(s)."));
    }

    /** The linker reads the object list when the compile ends, so it is kept before the compile starts. */
    @Test(timeout = 120000)
    public void theObjectListIsKeptBeforeTheCompileStarts() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("A.java", GOOD_A);
        final CountDownLatch started = new CountDownLatch(1);
        final String[] seen = new String[1];
        // This run only records numberOfObjects as it is when the compile starts, so nothing is
        // compiled.
        new DefaultCompiler(f.resources, f.project) {
            public void run() {
                seen[0] = project.getProperty("numberOfObjects");
                started.countDown();
            }

            // make is held until run has read the property, so the test cannot end before the
            // value was seen.
            public File[] make(File[] files) {
                File[] rc = super.make(files);
                try {
                    started.await();
                } catch (InterruptedException e) {}
                return rc;
            }
        }.make();
        // One file, A.java, gives one object.
        assertEquals("1", seen[0]);
    }

    /** make compiles only what is out of date and hands all object files on to the linker. */
    @Test(timeout = 120000)
    public void makeCompilesOutOfDateSourcesAndKeepsTheObjects() throws Exception {
        BuildFixture f = new BuildFixture();
        File a = f.add("A.java", GOOD_A);
        File b = f.add("B.java", GOOD_B);
        // page.html matches both the source and the object extensions, while notes.txt matches
        // neither.
        File page = f.add("page.html", "<html></html>\n");
        f.add("notes.txt", "no source\n");
        AbstractCompiler c = compiler(f);

        c.make();
        assertTrue(f.texts(), f.awaitEnd());
        // Only the two .java files are compiled, and the page is not given to javac.
        assertTrue(summary(f), summary(f).contains("statistics: 2 file(s)"));
        // The three objects are A.class, B.class and the page, in project list order. notes.txt is
        // left out.
        assertEquals("3", f.project.getProperty("numberOfObjects"));
        assertEquals(FileUtil.fileToURL(new File(f.dir, "A.class").getPath()), f.project.getProperty("object0"));
        assertEquals(FileUtil.fileToURL(new File(f.dir, "B.class").getPath()), f.project.getProperty("object1"));
        assertEquals(FileUtil.fileToURL(page.getPath()), f.project.getProperty("object2"));
        assertEquals("true", f.project.getProperty("changed"));

        c.make();
        assertTrue(f.awaitEnd());
        // Nothing is out of date, so nothing is compiled.
        assertTrue(summary(f), summary(f).contains("statistics: 0 file(s)"));

        // a source newer than its object, and a source without object, are compiled again
        assertTrue(new File(f.dir, "B.class").setLastModified(b.lastModified() - 5000));
        new File(f.dir, "A.class").delete();
        c.make();
        assertTrue(f.awaitEnd());
        assertTrue(summary(f), summary(f).contains("statistics: 2 file(s)"));
        c.make();
        assertTrue(f.awaitEnd());
        assertTrue(summary(f), summary(f).contains("statistics: 0 file(s)"));

        // build takes every file of the project lists (the page is passed through uncompiled)
        c.build();
        assertTrue(f.awaitEnd());
        assertTrue(summary(f), summary(f).contains("statistics: 3 file(s)"));
        assertEquals("3", f.project.getProperty("numberOfObjects"));
    }

    /** A dropped project file leaves the object list too. */
    @Test(timeout = 120000)
    public void theObjectListFollowsTheProject() throws Exception {
        BuildFixture f = new BuildFixture();
        f.add("A.java", GOOD_A);
        f.add("B.java", GOOD_B);
        AbstractCompiler c = compiler(f);
        c.make();
        f.awaitEnd();
        // Lowering numberOfFiles to 1 drops B.java from the list, even though file1 is still in
        // the properties.
        f.project.put("numberOfFiles", "1");
        // changed is cleared so that the next make has to set it again.
        f.project.remove("changed");
        c.make();
        f.awaitEnd();
        assertEquals("1", f.project.getProperty("numberOfObjects"));
        assertNull(f.project.getProperty("object1"));
        assertEquals("true", f.project.getProperty("changed"));
        f.project.remove("changed");
        c.make();
        f.awaitEnd();
        assertNull("an unchanged list does not change the project", f.project.getProperty("changed"));
    }

    /** The end is reported also when the compiler cannot be started, a source is gone or there is nothing to do. */
    @Test(timeout = 120000)
    public void theEndIsReportedOnEveryPath() throws Exception {
        BuildFixture f = new BuildFixture();
        // compiler.command names a program that does not exist, so the compiler cannot start.
        f.project.put("compiler.command", "stubs/no-such-javac");
        File a = f.add("A.java", GOOD_A);
        AbstractCompiler c = compiler(f);
        c.compile(new File[] { a });
        assertFalse(f.texts(), f.awaitEnd());
        assertTrue(f.texts(), f.texts().contains("Can't execute \"stubs/no-such-javac\""));

        // a source that is gone gives javac's message without a count line
        f.project.remove("compiler.command");
        f.messages.clear();
        // Gone.java is never written.
        c.compile(new File[] { new File(f.dir, "Gone.java") });
        assertFalse(f.texts(), f.awaitEnd());
        assertTrue(f.texts(), f.texts().contains("file not found"));

        f.messages.clear();
        // An empty list still gives a summary and a successful TerminateMessage.
        c.compile(new File[0]);
        assertTrue(f.awaitEnd());
        assertTrue(summary(f), summary(f).startsWith("Compile done; 0 error(s), 0 warning(s). / Compile statistics: 0 file(s)"));
        assertTrue(f.last() instanceof TerminateMessage);
    }
}
