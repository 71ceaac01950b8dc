/*
 * Opens a ProjectPanel in a JFrame with a new project in a temporary folder. It checks that the
 * second tab, the class browser, follows the project's file list. Added sources appear as classes,
 * other files are not scanned, removed files drop out, and a double click on a member reaches the
 * panel's openFile. All Swing work goes through ProjectPanelTest.onEdt, and await polls because
 * the tree fills in after the files are added.
 */
import SID.Meta.ClassInfo;

import Utils.BundleProperties;

import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The class browser in the project window: its tab follows the project list, and a double click
 * on a member goes to the window's open-file hook.
 */
public class BrowserProjectTest
{
    /**
     * The rule removes the folder and everything in it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JFrame frame;
    private ProjectPanel panel;
    private File dir;
    /**
     * Records each openFile call as "line file".
     */
    private final Vector opened = new Vector();

    @Before
    public void setUp() throws Exception
    {
        dir = tmp.newFolder("proj");
        ProjectPanelTest.onEdt(() -> {
            BundleProperties resources = new BundleProperties(ResourceBundle.getBundle("_Main"), "self.");
            // Points self.fileName at desk.properties beside the project folder, inside the
            // temporary folder.
            resources.setProperty("self.fileName", new File(dir.getParentFile(), "desk.properties").getPath());
            FrameManager fm = new FrameManager();
            frame = new JFrame();
            panel = new ProjectPanel(frame, resources, fm, new Action[] { new ExitAction(fm) })
            {
                // Overriding openFile records the call instead of opening an editor.
                public void openFile(File file, int line)
                {
                    opened.addElement(line + " " + file);
                }
            };
            frame.getContentPane().add("Center", panel);
            frame.setSize(600, 400);
            frame.setVisible(true);
            // The project file b.prj is created in the folder, and newProject's result is what
            // onEdt hands back.
            return panel.newProject(new File(dir, "b.prj"));
        });
    }

    @After
    public void tearDown() throws Exception
    {
        ProjectPanelTest.onEdt(() -> {
            // Listeners are removed first so none of them reacts to the frame being disposed.
            for (WindowListener l : frame.getWindowListeners())
                frame.removeWindowListener(l);
            frame.dispose();
            return null;
        });
    }

    private File write(String name, String text) throws Exception
    {
        File f = new File(dir, name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    private ClassPane pane() throws Exception
    {
        // Tab 1 holds the class browser, read on the event thread.
        return ProjectPanelTest.onEdt(() -> (ClassPane) panel.views.getComponentAt(1));
    }

    /**
     * Depth-first search for the node whose user object is a ClassInfo of that full name. It is
     * package-visible and static so BuildActionTest can reuse it.
     */
    static DefaultMutableTreeNode find(DefaultMutableTreeNode node, String name)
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

    /** Waits until the browser's tree holds the class or, with present false, no longer does. */
    private DefaultMutableTreeNode await(String name, boolean present) throws Exception
    {
        ClassPane pane = pane();
        // Polls up to 200 times with 50 ms pauses, about ten seconds, reading the tree on the
        // event thread each time.
        for (int i = 0; i < 200; i++)
        {
            DefaultMutableTreeNode node = ProjectPanelTest.onEdt(() -> find((DefaultMutableTreeNode) pane.tree.getModel().getRoot(), name));
            // Returns once presence matches; when waiting for absence, that return is null.
            if ((node != null) == present)
                return node;
            Thread.sleep(50);
        }
        fail(name + (present ? " never shown" : " still shown"));
        return null;
    }

    @Test(timeout = 60000)
    public void theClassesTabFollowsTheProjectListAndOpensMembers() throws Exception
    {
        File a = write("A.java", "package p;\npublic class A\n{\n    int x;\n}\n");
        // notes.txt holds class text but is no .java source, so no Ghost class may appear.
        write("notes.txt", "class Ghost { }\n");
        ProjectPanelTest.onEdt(() -> panel.projectFilePanel.addFiles(new File[] { a, new File(dir, "notes.txt") }));
        // The second tab is titled Classes.
        assertEquals("Classes", ProjectPanelTest.onEdt(() -> panel.views.getTitleAt(1)));

        // Takes the field x as the first grandchild of A's node.
        DefaultMutableTreeNode x = (DefaultMutableTreeNode) await("p.A", true).getChildAt(0).getChildAt(0);
        assertNull("only sources are scanned", await("Ghost", false));
        ClassPane pane = pane();
        ProjectPanelTest.onEdt(() -> {
            pane.onDoubleClick(0, new TreePath(x.getPath()));
            return null;
        });
        assertEquals("3 " + a.getAbsolutePath(), opened.firstElement());

        ProjectPanelTest.onEdt(() -> panel.projectFilePanel.removeFile(a));
        // Removing the file from the list removes its class from the tree.
        await("p.A", false);
    }
}
