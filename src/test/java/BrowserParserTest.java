/*
 * Runs Java source text through JavaHierarchy's scanner and checks the ClassInfo, AttributeInfo,
 * MethodInfo and Parameter records it builds. scan feeds each string as its own file under its own
 * URL, then links inheritance, so superclass lookups work across files. cls, attr and meth search
 * the records by name and fail the test when one is absent. The cases cover packages and nested
 * classes, modifiers and line positions, array dimensions, parameters, imports, and recovery after
 * syntax errors as counted in Scanner.err.
 */
import SID.Meta.AttributeInfo;
import SID.Meta.ClassInfo;
import SID.Meta.ClassNode;
import SID.Meta.Hierarchy;
import SID.Meta.JavaClassInfo;
import SID.Meta.JavaHierarchy;
import SID.Meta.MethodInfo;
import SID.Meta.Parameter;
import SID.Parser.Scanner;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The class browser's parser, run as JavaHierarchy runs it.
 */
public class BrowserParserTest
{
    /**
     * The hierarchy comes from the factory and is cast to JavaHierarchy for the scanFile overload
     * that takes a Reader and a URL.
     */
    private static Hierarchy scan(String... sources) throws Exception
    {
        Hierarchy h = JavaHierarchy.newJavaHierarchy();
        // Each source i gets the URL file:/src/F<i>.java, which later appears as the class's
        // fileName.
        for (int i = 0; i < sources.length; i++)
            ((JavaHierarchy) h).scanFile(new StringReader(sources[i]), new URL("file:/src/F" + i + ".java"));
        // Linking runs only after every file is scanned, so a superclass declared in a later file
        // is still found.
        h.connectInheritanceRelations();
        return h;
    }

    private static ClassInfo cls(Hierarchy h, String name)
    {
        // Linear search over all class nodes; names are full, with package and outer classes, as
        // in p.Shape.Corner.
        for (Enumeration e = h.classes(); e.hasMoreElements();)
        {
            ClassInfo ci = ((ClassNode) e.nextElement()).thisClass;
            if (ci.name.equals(name))
                return ci;
        }
        // fail throws, so the null return is never reached.
        fail("no class " + name);
        return null;
    }

    private static AttributeInfo attr(ClassInfo ci, String name)
    {
        for (Enumeration e = ci.attributes(); e.hasMoreElements();)
        {
            AttributeInfo ai = (AttributeInfo) e.nextElement();
            if (ai.name.equals(name))
                return ai;
        }
        fail("no attribute " + name);
        return null;
    }

    private static MethodInfo meth(ClassInfo ci, String name)
    {
        for (Enumeration e = ci.methods(); e.hasMoreElements();)
        {
            MethodInfo mi = (MethodInfo) e.nextElement();
            if (mi.name.equals(name))
                return mi;
        }
        fail("no method " + name);
        return null;
    }

    @Test
    public void classesOfTwoFilesAreLinkedToTheirSuperclass() throws Exception
    {
        Hierarchy h = scan("package p;\npublic class Shape {\n  static class Corner {}\n}\n",
                           "package p;\nclass Circle extends Shape {}\ninterface Round {}\n");
        // Circle, in the second file, names Shape without a package, yet both the linked
        // superclass and the recorded superName resolve to p.Shape.
        assertEquals("p.Shape", h.superClassOf("p.Circle").name);
        assertEquals("p.Shape", cls(h, "p.Circle").superName);
        assertEquals("file:/src/F1.java", cls(h, "p.Circle").fileName);
        // The nested class is named after its outer class and is marked valid.
        assertTrue(cls(h, "p.Shape.Corner").valid);
        assertEquals("p", ((JavaClassInfo) cls(h, "p.Round")).getPackage());
    }

    @Test
    public void modifiersAndLinesAreTakenFromTheDeclarations() throws Exception
    {
        Hierarchy h = scan("public abstract class A\n{\n"
                           + "  private static final int a = 1;\n"
                           + "  protected transient volatile long b;\n"
                           + "  public synchronized native void c();\n"
                           + "  static { int x = 0; }\n"
                           + "  protected static final class B {}\n}\n");
        ClassInfo a = cls(h, "A");
        assertEquals(1, a.position);
        assertEquals("public abstract class A", a.toLongString());
        // The long form leaves out the initialiser.
        assertEquals("private static final int a", attr(a, "a").toLongString());
        assertEquals(3, attr(a, "a").position);
        // Modifiers come out in a fixed order rather than the source order, so "transient
        // volatile" is shown as "volatile transient".
        assertEquals("protected volatile transient long b", attr(a, "b").toLongString());
        assertEquals("public synchronized native void c()", meth(a, "c").toLongString());
        assertEquals(5, meth(a, "c").position);
        ClassInfo b = cls(h, "A.B");
        assertEquals(7, b.position);
        // Modifiers are looked up by their source spelling.
        assertTrue(b.isModifierSet("protected") && b.isModifierSet("static") && b.isModifierSet("final"));
    }

    @Test
    public void arrayDimensionsCountBothPlacesAndInitialisersAreSkipped() throws Exception
    {
        Hierarchy h = scan("class A {\n"
                           + "  int[] a[], b = { 1, 2 }, c;\n"
                           + "  String s = (String) o.get(\"x\" + 'y') + -~i++ * (a ? b : c[0]);\n"
                           + "  Runnable r = new Runnable() { public void run() { } };\n"
                           + "  java.util.Vector[][] v = new java.util.Vector[2][], w = null;\n"
                           + "  Class k = int[].class;\n}\n");
        ClassInfo a = cls(h, "A");
        // Dimensions add up from the type and the name: int[] a[] gives 2, while b and c take only
        // the type's 1. The braces of b's initialiser are skipped, not read as a body.
        assertEquals(2, attr(a, "a").arraydim);
        assertEquals(1, attr(a, "b").arraydim);
        assertEquals(1, attr(a, "c").arraydim);
        // The cast, string and char literals, unary operators and conditional in s's initialiser
        // are skipped, and its type stays String.
        assertEquals("String", attr(a, "s").getType());
        assertEquals("java.util.Vector", attr(a, "v").getType());
        // w shares the declaration's type Vector[][], so it has two dimensions. getType gives v's
        // type without brackets.
        assertEquals(2, attr(a, "w").arraydim);
        // Only checks that k, initialised with an array class literal, is recorded at all.
        attr(a, "k");
        // the method of the anonymous class is no member of A
        assertFalse(a.methods().hasMoreElements());
        // None of the initialisers above may raise a syntax error.
        assertEquals(0, Scanner.err.count);
    }

    @Test
    public void methodsAndConstructorsKeepTheirParameters() throws Exception
    {
        Hierarchy h = scan("class A {\n"
                           + "  A(int n, final String[] args) { }\n"
                           + "  public static void main(String args[]) throws Exception, java.io.IOException { }\n"
                           + "  double[] f()[] { return null; }\n}\n");
        ClassInfo a = cls(h, "A");
        MethodInfo ctor = meth(a, "A");
        // Parameters enumerate in declaration order, and final on a parameter is accepted.
        Enumeration e = ctor.parameters();
        Parameter n = (Parameter) e.nextElement();
        Parameter args = (Parameter) e.nextElement();
        assertFalse(e.hasMoreElements());
        assertEquals("n", n.name);
        assertEquals("int", n.getType());
        // getType gives the element type; the brackets show only in arraydim.
        assertEquals("String", args.getType());
        assertEquals(1, args.arraydim);
        // The C-style "String args[]" gives the same dimension as "String[]".
        assertEquals(1, ((Parameter) meth(a, "main").parameters().nextElement()).arraydim);
        // The long form of a method lists parameter names only and omits the throws clause.
        assertEquals("public static void main(args)", meth(a, "main").toLongString());
        // Brackets after the parameter list add to the return type, so double[] plus one more []
        // gives double[][].
        assertEquals("double[][] f()", meth(a, "f").toLongString());
    }

    @Test
    public void singleTypeAndPackageImportsResolveTheSuperclass() throws Exception
    {
        Hierarchy h = scan("package q;\npublic class Base {}\n",
                           "package r;\nimport q.*;\nimport java.util.Vector;\n"
                           + "class Sub extends Base {}\nclass List extends Vector {}\n");
        // Base is found through the on-demand import q.*. Vector, imported by its single-type
        // name, keeps its full name as superName although it is not among the scanned sources.
        assertEquals("q.Base", h.superClassOf("r.Sub").name);
        assertEquals("java.util.Vector", cls(h, "r.List").superName);
        String text = ((JavaClassInfo) cls(h, "r.Sub")).getInterface();
        // getInterface lists the imports in source order, each indented four spaces and ended by a
        // semicolon.
        assertTrue(text, text.contains("    q.*;\n    java.util.Vector;\n"));
    }

    @Test
    public void anEmptyFileByNameParsesWithoutError() throws Exception
    {
        // A zero-length temporary file exercises the scanFile overload that takes a path.
        File f = File.createTempFile("Empty", ".java");
        f.deleteOnExit();
        ((JavaHierarchy) JavaHierarchy.newJavaHierarchy()).scanFile(f.getPath());
        assertEquals(0, Scanner.err.count);
    }

    @Test
    public void aSyntaxErrorIsReportedAndParsingGoesOn() throws Exception
    {
        // This source holds several faults, and the test expects exactly five reports from it.
        Hierarchy h = scan("import java.util.;\n"
                           + "class A {\n"
                           + "  int broken = ;\n"
                           + "  void m(int x y) { }\n"
                           + "  int after;\n"
                           + "  ) junk ;\n"
                           + "  void last() { }\n}\n"
                           + "} class B {}\n");
        assertEquals(5, Scanner.err.count);
        // After the errors parsing goes on: members declared later in A, and class B after the
        // stray brace, are still recorded.
        ClassInfo a = cls(h, "A");
        attr(a, "broken");
        attr(a, "after");
        meth(a, "last");
        cls(h, "B");
    }
}
