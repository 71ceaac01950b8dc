/*
 * Drives DefaultClassBrowser directly. update receives an array of project files, the browser
 * scans them and reports to its observers, and a TerminateMessage marks the end of the scan. The
 * observer puts every message on a blocking queue, so scan can wait for that end before a test
 * reads the view panel's tree. showLocation is overridden to record the line and file a double
 * click asks for.
 */
import Messages.ClearProgressMessage;
import Messages.ProgressMessage;
import Messages.TerminateMessage;

import SID.Meta.ClassInfo;

import Utils.BundleProperties;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * DefaultClassBrowser scanning project files into the tree of its view panel.
 */
public class BrowserViewTest
{
    private File dir;
    private DefaultClassBrowser browser;
    private final LinkedBlockingQueue messages = new LinkedBlockingQueue();
    private final Vector locations = new Vector();

    @Before
    public void setUp() throws IOException
    {
        // Each test gets a fresh temporary directory as the project directory.
        dir = Files.createTempDirectory("browser").toFile();
        Properties project = new Properties();
        // The project's projectDir is the directory converted with FileUtil.fileToURL.
        project.put("projectDir", Utils.FileUtil.fileToURL(dir.getPath()));
        BundleProperties resources = new BundleProperties(ResourceBundle.getBundle("_Main"));
        browser = new DefaultClassBrowser(resources, project)
        {
            protected void showLocation(java.awt.Frame parent, File file, int line)
            {
                locations.addElement(line + " " + file);
            }
        };
        // The queue lets scan block until the browser's messages arrive, with a time limit.
        browser.addObserver(new Observer()
        {
            public void update(Observable o, Object arg)
            {
                messages.add(arg);
            }
        });
    }

    private File write(String name, String text) throws IOException
    {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    /** Updates the browser and returns the messages up to the end of the scan. */
    private Vector scan(File[] files) throws InterruptedException
    {
        Vector got = new Vector();
        // The browser is called as an Observer with no source; only the file array is passed.
        browser.update(null, files);
        Object msg;
        do
        {
            // Each wait is capped at 10 s. A null means nothing came, and the test fails instead
            // of hanging.
            msg = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("no end of scan", msg);
            got.addElement(msg);
        } while (!(msg instanceof TerminateMessage));
        return got;
    }

    private DefaultMutableTreeNode find(DefaultMutableTreeNode node, String name)
    {
        if (node.getUserObject() instanceof ClassInfo && ((ClassInfo) node.getUserObject()).name.equals(name))
            return node;
        for (int i = 0; i < node.getChildCount(); i++)
        {
            DefaultMutableTreeNode found = find((DefaultMutableTreeNode) node.getChildAt(i), name);
            if (found != null)
                return found;
        }
        return null;
    }

    private DefaultMutableTreeNode root()
    {
        // The tree belongs to the browser's view panel, which is a ClassPane.
        return (DefaultMutableTreeNode) ((ClassPane) browser.getViewPanel()).tree.getModel().getRoot();
    }

    @Test(timeout = 30000)
    public void theProjectFilesAreScannedIntoTheInheritanceTree() throws Exception
    {
        File shape = write("p/Shape.java", "package p;\npublic class Shape {\n  int x;\n}\n");
        File circle = write("p/Circle.java", "package p;\nclass Circle extends Shape {\n  double r;\n\n  void draw() { }\n}\n");
        Vector got = scan(new File[] {shape, circle});

        ProgressMessage first = (ProgressMessage) got.firstElement();
        // Progress names the file relative to the project directory; building it with File gives
        // the platform's separator, as in "p/Shape.java".
        assertEquals("Scanning \"" + new File("p", "Shape.java") + "\"", first.getDescription());
        // The message before the last clears the progress, and the TerminateMessage reports
        // success.
        assertTrue(got.elementAt(got.size() - 2) instanceof ClearProgressMessage);
        assertTrue(((TerminateMessage) got.lastElement()).success);

        DefaultMutableTreeNode shapeNode = find(root(), "p.Shape");
        // Circle is searched for under Shape's node, so finding it proves it was placed below its
        // superclass.
        DefaultMutableTreeNode circleNode = find(shapeNode, "p.Circle");
        assertNotNull("Circle under Shape", circleNode);

        // a double click on the method sends its line, counted from 0, and its file
        ClassPane pane = (ClassPane) browser.getViewPanel();
        // Takes draw as Circle's second child, after the field r.
        DefaultMutableTreeNode draw = (DefaultMutableTreeNode) circleNode.getChildAt(1);
        pane.onDoubleClick(0, new TreePath(draw.getPath()));
        // draw is on the fifth line of Circle.java, so the recorded line is 4.
        assertEquals("4 " + circle.getAbsolutePath(), locations.firstElement());
    }

    @Test(timeout = 30000)
    public void aChangedFileIsRescannedAndARemovedOneDropped() throws Exception
    {
        File a = write("A.java", "class A { }\n");
        File b = write("B.java", "class B { }\n");
        scan(new File[] {a, b});
        assertNotNull(find(root(), "B"));

        // New content under the same file name must replace class A by A2.
        write("A.java", "class A2 { }\n");
        // The modification time is pushed 5 s ahead so the rescan sees A.java as changed, even
        // within the file system's timestamp granularity.
        a.setLastModified(a.lastModified() + 5000);
        scan(new File[] {a, b});
        assertNotNull(find(root(), "A2"));
        assertNull("the file's old class is dropped", find(root(), "A"));
        assertNotNull(find(root(), "B"));

        // With only a listed, B's file is gone from the project and its class leaves the tree.
        scan(new File[] {a});
        assertNull(find(root(), "B"));
        assertNotNull(find(root(), "A2"));
    }
}
