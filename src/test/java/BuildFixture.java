import Messages.Message;
import Messages.TerminateMessage;

import Utils.BundleProperties;
import Utils.FileUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A project of its own for the build tool tests: a temporary directory with its sources,
 * the project properties naming them, the desktop bundle _Main, and an observer that keeps
 * the messages of the tools.
 */
class BuildFixture implements Observer {
    final File dir;
    final Properties project = new Properties();
    final BundleProperties resources = new BundleProperties(ResourceBundle.getBundle("_Main"));
    final Vector<Message> messages = new Vector<Message>();
    /**
     * Counted down by each TerminateMessage. awaitEnd renews it, so each end is waited for once.
     */
    private CountDownLatch terminated = new CountDownLatch(1);

    BuildFixture() throws IOException {
        // Resolves the temporary path with getCanonicalFile, so the Files and URLs compared in the
        // tests are spelled one way.
        dir = Files.createTempDirectory("buildtest").toFile().getCanonicalFile();
        // the directory with the sources and the compiled classes goes when the tests end
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                delete(dir);
            }
        });
        project.put("projectDir", FileUtil.fileToURL(dir.getAbsolutePath()));
        project.put("numberOfFiles", "0");
        // Extensions are lists separated by spaces. .html is both a source and an object, so pages
        // go on to the linker.
        project.put("sourceExtension", ".java .html");
        project.put("objectExtension", ".class .html");
        project.put("execExtension", ".class .html");
    }

    /** Writes a source file and adds it to the project list. */
    File add(String name, String text) throws IOException {
        File f = write(name, text);
        // Appends the file as file<n> and raises numberOfFiles, so the list runs from file0
        // without gaps.
        int n = Integer.parseInt(project.getProperty("numberOfFiles"));
        project.put("file" + n, FileUtil.fileToURL(f.getAbsolutePath()));
        project.put("numberOfFiles", String.valueOf(n + 1));
        return f;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }

    File write(String name, String text) throws IOException {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /**
     * Called from the tools' threads. It is synchronized with of and texts.
     */
    public synchronized void update(Observable o, Object arg) {
        messages.addElement((Message) arg);
        if (arg instanceof TerminateMessage)
            terminated.countDown();
    }

    /** Waits for the next TerminateMessage and returns its success flag. */
    boolean awaitEnd() throws InterruptedException {
        // Fails after 60 s rather than running into the test timeout.
        if (!terminated.await(60, TimeUnit.SECONDS))
            throw new AssertionError("no TerminateMessage");
        // A new latch, so the next call waits for the next end.
        terminated = new CountDownLatch(1);
        return ((TerminateMessage) last()).success;
    }

    /**
     * The newest message. lastElement throws NoSuchElementException when no message was kept.
     */
    Message last() {
        return messages.lastElement();
    }

    /** Returns the messages of the given class. */
    synchronized <T> Vector<T> of(Class<T> c) {
        Vector<T> v = new Vector<T>();
        for (Message m : messages)
            if (c.isInstance(m))
                v.addElement(c.cast(m));
        return v;
    }

    /** Returns the descriptions of the messages, one a line, for failure texts. */
    synchronized String texts() {
        StringBuffer b = new StringBuffer();
        for (Message m : messages)
            b.append(m.getClass().getName()).append(": ").append(m.getDescription()).append('\n');
        return b.toString();
    }
}
