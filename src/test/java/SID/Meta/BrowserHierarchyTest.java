/*
 * Checks the class browser's Hierarchy and the helpers it uses. A small hierarchy of A, extending
 * java.lang.Object, and B, extending A, both marked valid, is stored to a file, loaded back and
 * read by class name, or edited by removing A. Further checks cover string serialization of two
 * strings with equal hash codes, mouse button tests on events, rectangle subtraction and the
 * Filter used to list directories.
 */
package SID.Meta;

import SID.Utils.tool;

import java.awt.Canvas;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The class browser's hierarchy: stored, loaded and edited, and the helpers it rests on.
 */
public class BrowserHierarchyTest
{
    private static Hierarchy hierarchy()
    {
        Hierarchy h = JavaHierarchy.newJavaHierarchy();
        ClassInfo a = new JavaClassInfo("A", "java.lang.Object"), b = new JavaClassInfo("B", "A");
        a.valid = b.valid = true;
        h.addClass(a);
        h.addClass(b);
        return h;
    }

    @Test
    public void aStoredHierarchyLoadsWithItsTree() throws Exception
    {
        // Stores the hierarchy to a temporary binary file and loads it into an empty hierarchy,
        // whose root then lists A as a subclass.
        File file = File.createTempFile("hierarchy", ".bin");
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        hierarchy().store(out);
        out.close();

        Hierarchy h = JavaHierarchy.newJavaHierarchy();
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        h.load(in);
        in.close();
        Enumeration subs = h.root.subClasses();
        assertTrue("A under the root", subs.hasMoreElements());
        assertEquals("A", ((ClassNode) subs.nextElement()).thisClass.name);

        // Counts the process's open file descriptors through /proc/self/fd, a Linux path, so
        // getClassByName must close the file it reads for the count to match.
        int open = new File("/proc/self/fd").list().length;
        assertEquals("A", Hierarchy.getClassByName("A", file.getPath()).name);
        assertEquals("the file is closed", open, new File("/proc/self/fd").list().length);

        // "Aa" and "BB" have the same hash code
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Resetting before writing and again before reading starts both sides from the same
        // serialization state, so the two strings come back distinct and in order.
        tool.resetSerialization();
        tool.writeString("Aa", new DataOutputStream(bytes));
        tool.writeString("BB", new DataOutputStream(bytes));
        tool.resetSerialization();
        in = new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("Aa", tool.readString(in));
        assertEquals("BB", tool.readString(in));
    }

    @Test
    public void aRemovedClassLeavesTheTree()
    {
        Hierarchy h = hierarchy();
        // Removing A empties the root's subclass list; in the inheritance tree, B becomes a
        // top-level entry beside java.lang.Object.
        h.removeClass("A");
        assertFalse("java.lang.Object no longer lists A", h.root.subClasses().hasMoreElements());
        assertEquals("java.lang.Object and B", 2, h.getInheritanceClassTree().getChildCount());
    }

    @Test
    public void mouseRectangleAndFileHelpers() throws Exception
    {
        Canvas c = new Canvas();
        // A press with the BUTTON2 mask counts as a middle-button press, not a left one.
        MouseEvent middle = new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON2_MASK, 1, 1, 1, false, MouseEvent.BUTTON2);
        assertTrue(tool.middleDown(middle));
        assertFalse(tool.leftDown(middle));

        Rectangle r1 = new Rectangle(), r2 = new Rectangle();
        // The second rectangle lies outside the first, and both output rectangles are expected to
        // be empty.
        tool.subtract(new Rectangle(0, 0, 10, 10), new Rectangle(20, 0, 5, 10), r1, r2);
        assertEquals(new Rectangle(), r1);
        assertEquals(new Rectangle(), r2);

        // The filter accepts a directory whatever its name and rejects a file name without the
        // .java suffix.
        File dir = Files.createTempDirectory("filter").toFile();
        new File(dir, "sub").mkdir();
        assertTrue(new Filter(".java").accept(dir, "sub"));
        assertFalse(new Filter(".java").accept(dir, "notes.txt"));
    }
}
