/*
 * Builds and shows a hierarchy of Java classes parsed from source. The three scan methods pass a
 * reader, a file path or a stream to the static Scanner and Parser. Each then registers every
 * parsed class through addClass, tagged with its source name. connectInheritanceRelations links
 * each class node to its superclass node, resolving simple superclass names through the class's
 * imports. getFlatClassTree turns the registered classes into a Swing tree grouped by package,
 * with packages, classes, attributes and methods each kept in name order by insertion.
 */
package SID.Meta;

import SID.Parser.Errors;
import SID.Parser.Parser;
import SID.Parser.Scanner;

import Utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public final class JavaHierarchy extends Hierarchy
{
    protected JavaHierarchy (ClassInfo root)
    {
        super(root);
        extension = ".java";
    }

    /**
     * Returns a plain leaf for a class not marked valid. A valid class gets a branch: its
     * attributes come first, either directly or under an "attributes" node when sortedAttributes
     * is set, and its methods follow directly. Both groups are always sorted by name;
     * sortedAttributes only controls the grouping.
     */
    protected DefaultMutableTreeNode buildClassNode(ClassInfo classInfo, boolean sortedAttributes)
    {
        DefaultMutableTreeNode branch;
        DefaultMutableTreeNode lnode;
        DefaultMutableTreeNode leaf;

        if (classInfo.valid)
        {
            branch = new DefaultMutableTreeNode(classInfo, true);

            // add attributes
            lnode = branch;
            int size = 0;
            NamedItem namedItem;

            if (sortedAttributes)
            {
                lnode = new DefaultMutableTreeNode("attributes", true);
                branch.add(lnode);
            }

            Enumeration e = classInfo.attributes();

            while (e.hasMoreElements())
            {
                namedItem = (AttributeInfo) e.nextElement();
                leaf = new DefaultMutableTreeNode(namedItem, false);

                // Linear insertion sort: the leaf goes before the first child whose name compares
                // greater, so equal names keep their arrival order. For example, children a, c
                // receiving b become a, b, c.
                int i = 0;
                Enumeration ne = lnode.children();
                boolean inserted = false;

                while (ne.hasMoreElements() && (!inserted))
                {
                    if (((AttributeInfo) ((DefaultMutableTreeNode) ne.nextElement()).getUserObject()).name.compareTo(namedItem.name) > 0)
                    {
                        lnode.insert(leaf, i);
                        inserted = true;
                    }
                    i++;
                }
                if (!inserted)
                {
                    lnode.add(leaf);
                }
            }
            // Makes the class node the target again so the methods are added to it directly.
            if (sortedAttributes)
            {
                lnode = branch;
            }
     
            // add methods
            size = lnode.getChildCount();
            // Methods are sorted inside a temporary node that never joins the tree. This way the
            // name comparison sees only other methods, not the attribute leaves already on the
            // branch.
            lnode = new DefaultMutableTreeNode("methods", true);

            e = classInfo.methods();

            while (e.hasMoreElements())
            {
                namedItem = (MethodInfo) e.nextElement();
                leaf = new DefaultMutableTreeNode(namedItem, false);

                int i = 0;
                Enumeration ne = lnode.children();
                boolean inserted = false;

                while (ne.hasMoreElements() && (!inserted))
                {
                    if (((MethodInfo) ((DefaultMutableTreeNode) ne.nextElement()).
                                getUserObject()).name.compareTo(namedItem.name) > 0)
                    {
                        lnode.insert(leaf, i);
                        inserted = true;
                    }
                    i++;
                }
                if (!inserted)
                {
                    lnode.add(leaf);
                }
            }
           
            // extract items from methods node and add them to the branch node
            while (lnode.getChildCount() > 0)
            {
                branch.add((DefaultMutableTreeNode) lnode.getFirstChild());
            }
            return branch;
        }
 
        return new DefaultMutableTreeNode(classInfo, false);
    }

    /**
     * For each registered class node, looks up its superclass node in classes, keyed by the hash
     * code of the full name, and links the two in both directions. Unregistered superclasses leave
     * the class unlinked.
     */
    public void connectInheritanceRelations()
    {
        ClassNode superNode = null;
        ClassNode subNode = null;
        String superName = "";
        String tSuperName = "";

        Enumeration e = classes.elements();

        while (e.hasMoreElements())
        {
            subNode = (ClassNode) e.nextElement();
            tSuperName = getClassName(subNode.thisClass.superName);

            if (subNode.thisClass instanceof JavaClassInfo)
            {
                // check for explicit imports
                JavaClassInfo tCi = (JavaClassInfo) subNode.thisClass;

                // When getClassName returns the superclass name unchanged, the name is treated as
                // unqualified and the imports are searched in list order until one qualifies it.
                if (tSuperName.equals(tCi.superName))
                {
                    boolean tQualified = false;
                    JavaImport tIa = null;

                    Enumeration ee = tCi.getImportList();

                    while (ee.hasMoreElements() && !tQualified)
                    {
                        tIa = (JavaImport) ee.nextElement();
                        // A single-type import whose last part matches settles the superclass on
                        // that import's full name, even if the lookup by its hash finds no
                        // registered class.
                        if (tIa.simpleType)
                        {
                            if (tSuperName.equals(getClassName(tIa.importName)))
                            {
                                superNode = (ClassNode) classes.get(new Integer(tIa.importName.hashCode()));
                                // Stores the qualified name back into the class, so later code
                                // sees the full superclass name.
                                tCi.superName = tIa.importName;
                                tQualified = true;
                            }
                        }
                        else
                        {
                            // Package import: tries the package plus the simple name, for example
                            // java.lang with Object gives java.lang.Object. It is accepted only if
                            // that class is registered, so the first import that matches decides.
                            superName = tIa.importName + "." + tSuperName;
                            superNode = (ClassNode) classes.get(new Integer(superName.hashCode()));
                            if (superNode != null)
                            {
                                tCi.superName = superName;
                                tQualified = true;
                            }
                        }
                    }
                }
                else
                {
                    // The name is already qualified, so it is looked up directly by its hash code.
                    superNode = (ClassNode) classes.get(new Integer(subNode.thisClass.superName.hashCode()));
                }
            }
            else
            {
                // Classes of other kinds skip import resolution and are looked up directly.
                superNode = (ClassNode) classes.get(new Integer(subNode.thisClass.superName.hashCode()));
            }

            if (superNode != null)
            {
                superNode.addSubClass(subNode);
                subNode.addSuperClass(superNode);
            }
        }
    }

    /**
     * Collects package nodes in pkgs and sorts the classes in each package by full name. It then
     * inserts the package nodes into the given tree in name order and returns that same tree. Any
     * children already in tree must carry String user objects, because the package sort casts
     * them.
     */
    public DefaultMutableTreeNode getFlatClassTree(DefaultMutableTreeNode tree, boolean sortedAttributes)
    {
        Hashtable pkgs = new Hashtable();
        DefaultMutableTreeNode pkg;
        DefaultMutableTreeNode branch;
        JavaClassInfo classInfo;
        String pkgName = null;

        // Split up package name and add every class to its package
        Enumeration e = classes();

        while (e.hasMoreElements())
        {
            // Every registered class, including the root, must be a JavaClassInfo here, or the
            // cast fails.
            classInfo = (JavaClassInfo) ((ClassNode) e.nextElement()).thisClass;
            pkgName = classInfo.getPackage();

            if (pkgName.equals(""))
            {
                // Classes whose name has no dot are grouped under a node labelled <anonymous
                // package>.
                pkgName = "<anonymous package>";
            }
            pkg = (DefaultMutableTreeNode) pkgs.get(pkgName);
            if (pkg == null)
            {
                pkg = new DefaultMutableTreeNode(pkgName, true);
                pkgs.put(pkgName, pkg);
            }

            Assert.assert_(pkg, "package not found.");
           
            // build the class node and insert it sorted by name
            branch = buildClassNode(classInfo, sortedAttributes);

            int i = 0;
            Enumeration ne = pkg.children();
            boolean inserted = false;

            while (ne.hasMoreElements() && (!inserted))
            {
                // Within one package the full names share the same prefix, so comparing them
                // orders the classes by simple name.
                if (((ClassInfo) ((DefaultMutableTreeNode) ne.nextElement()).
                            getUserObject()).name.compareTo(classInfo.name) > 0)
                {
                    pkg.insert(branch, i);
                    inserted = true;
                }
                i++;
            }
            if (!inserted)
            {
                pkg.add(branch);
            }
        }
       
        // Add the packages to the root
        e = pkgs.elements();
        
        while (e.hasMoreElements())
        {
            pkg = (DefaultMutableTreeNode) e.nextElement();

            int i = 0;
            Enumeration ne = tree.children();
            boolean inserted = false;
            
            while (ne.hasMoreElements() && (!inserted))
            {
                if (((String) ((DefaultMutableTreeNode) ne.nextElement()).getUserObject()).
                compareTo((String) pkg.getUserObject()) > 0)
                {
                    tree.insert(pkg, i);
                    inserted = true;
                }
                i++;
            }
            if (!inserted)
            {
                tree.add(pkg);
            }
        }
        return tree;
    }

    /**
     * Creates a hierarchy whose root is a valid java.lang.Object class with an empty superclass
     * name.
     */
    public static Hierarchy newJavaHierarchy()
    {
        ClassInfo classInfo = new JavaClassInfo("java.lang.Object", "");

        classInfo.valid = true;
        return new JavaHierarchy(classInfo);
    }
    
    /**
     * Parses Java source from a reader and adds every class the parser reports, using the URL text
     * as each class's file name. Scanner and Parser hold static state, so scans from several
     * threads would share it.
     */
    public void scanFile(StringReader reader, URL url)
    {
        if (reader == null)
        {
            return;
        }
        try
        {
            Scanner.Init(reader, new Errors());
        }
        catch (IOException e)
        {
            // An IOException from Init is printed to standard output, and the scan ends without
            // adding any class.
            System.out.println ("file '" + url + "' not found.");
            return;
        }
        // Reset before each parse so that classes from an earlier scan are not added again.
        Parser.parsedClasses = new Vector(2);
        Parser.Parse();

        Enumeration e = Parser.parsedClasses.elements();
        ClassInfo ci;
        while (e.hasMoreElements())
        {
            ci = (ClassInfo)e.nextElement();
            ci.fileName = url.toString();
            addClass(ci);
        }
    }

    /**
     * Same flow for a file path, which also becomes each class's file name.
     */
    public void scanFile(String filename)
    {
        if (filename == null)
        {
            return;
        }
        try
        {
            Scanner.Init(filename, new Errors());
        }
        catch (IOException e)
        {
            System.out.println ("file '" + filename + "' not found.");
            return;
        }
        Parser.parsedClasses = new Vector(2);
        Parser.Parse();
        
        Enumeration e = Parser.parsedClasses.elements();
        ClassInfo ci;
        while (e.hasMoreElements())
        {
            ci = (ClassInfo)e.nextElement();
            ci.fileName = filename;
            addClass(ci);
        }
    }

    /**
     * Same flow for an input stream, with the URL text as the file name.
     */
    public void scanRemoteFile(InputStream stream, URL url)
    {
        if (stream == null)
        {
            return;
        }
        try
        {
            Scanner.Init(stream, new Errors());
        }
        catch (IOException e)
        {
            System.out.println ("file '" + url + "' not found.");
            return;
        }
        Parser.parsedClasses = new Vector(2);
        Parser.Parse();
        
        Enumeration e = Parser.parsedClasses.elements();
        ClassInfo ci;
        while (e.hasMoreElements())
        {
            ci = (ClassInfo)e.nextElement();
            ci.fileName = url.toString();
            addClass(ci);
        }
    }
}
