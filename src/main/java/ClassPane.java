/*
 * Shows a tree of packages, classes and their members in a scrolling pane and turns clicks on it
 * into navigation requests. A double click on a method or attribute node climbs to its enclosing
 * class and sends each registered ActionListener a command made of a line number, a space and the
 * class's file name. expandClassesOfFile walks the whole model, opening class nodes from the given
 * file and closing the others, then queues run() to scroll the first match into view. firstClass
 * carries that match from the walk to run(), which clears it.
 */
import SID.Meta.AttributeInfo;
import SID.Meta.ClassInfo;
import SID.Meta.MethodInfo;
import SID.Meta.NamedItem;

import Utils.BundleProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ClassPane extends JScrollPane implements Runnable
{
    final   JTree tree;
    DefaultTreeModel classes;
    /**
     * Keys are the listeners and the values are placeholders, so adding the same listener twice
     * still notifies it only once.
     */
    Hashtable listeners = new Hashtable(1);
    TreePath firstClass;


    public ClassPane(BundleProperties properties, DefaultTreeModel classes)
    {
        ClassTreeRenderer ctr = new ClassTreeRenderer(properties);

        this.classes = classes;
        // The renderer returns itself for member nodes, so it must be opaque for its selection
        // background to be painted.
        ctr.setOpaque(true);
        this.tree = new JTree(classes);
        getViewport().add(this.tree);
        this.tree.setCellRenderer(ctr);
        this.tree.addMouseListener(new MouseAdapter(){
                        public void mouseClicked(MouseEvent e)
                                {
                                        int row = tree.getRowForLocation (e.getX(), e.getY());
                                        TreePath path = tree.getPathForLocation(e.getX(), e.getY());

                                        // A click outside any row gives -1, and only double clicks
                                        // on a row are acted on.
                                        if ( row != -1 && e.getClickCount() == 2 )
                                            onDoubleClick(row, path);
                                }
                        } );
        this.tree.setEditable(false);
    }

    synchronized public void addActionListener( ActionListener a)
    {
        listeners.put(a, new Object());
    }

    public void expandClassesOfFile(File f)
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)classes.getRoot();

        firstClass = null;

        // A null file beeps and leaves the tree unchanged, with firstClass cleared.
        if( f == null )
        {
            getToolkit().beep();
	    return;
	}

        firstClass = null;
        internalExpand(f, root);

        // Scrolling is deferred to the event queue and skipped when no class came from the file;
        // the Thread is only run as a Runnable, and its run delegates to this.run.
        if( firstClass != null )
            SwingUtilities.invokeLater(new Thread(this));
    }

    private final TreePath getTreePath(DefaultMutableTreeNode node)
    {
        return new TreePath(classes.getPathToRoot(node));
    }

    /**
     * Children are visited first, so each node knows whether a descendant class matched before its
     * own state is set; returns true when this node or a descendant is a class from f. String or
     * null nodes collapse unless something below matched, class nodes expand on a match and
     * collapse otherwise, and member nodes only pass their children's result up. Example: package
     * p with class A from f and class B from elsewhere: A expands and returns true, B collapses, p
     * is left as it is.
     */
    private boolean internalExpand(File f, DefaultMutableTreeNode node)
    {
        Object         user         = node.getUserObject();
        boolean __ret__ = false;;

        for( int i = 0; i < node.getChildCount(); i++)
        {
            if( internalExpand(f, (DefaultMutableTreeNode)node.getChildAt(i)) )
                __ret__ = true;
        }

        if( user instanceof String || user == null)
        {
            TreePath tp = getTreePath(node);

            if( tree.isExpanded(tp) && __ret__ == false )
                tree.collapsePath(tp);
        }
        else if( user instanceof ClassInfo )
        {
            TreePath tp = getTreePath(node);
            NamedItem clazz = (ClassInfo)user;
            String      fileName   = (new File(clazz.fileName)).getAbsolutePath();


            // Because children are checked first, a matching nested class is recorded before the
            // class that contains it.
            if( firstClass == null)
            {
                if( fileName.equals(f.getAbsolutePath()) )
                    firstClass = tp;
            }

            if( fileName.equals(f.getAbsolutePath()) || __ret__ == true)
            {
                if( tree.isCollapsed(tp) )
                    tree.expandPath(tp);

                __ret__ = true;
            }
            else if( tree.isExpanded(tp) )
                tree.collapsePath(tp);
        }

        return __ret__;
    }

    protected void onDoubleClick(int row, TreePath tp)
    {
        DefaultMutableTreeNode node;
        Object                 user;
        Enumeration               keys;

        node = (DefaultMutableTreeNode)tp.getLastPathComponent();
        user = node.getUserObject();

        if( user instanceof MethodInfo || user instanceof AttributeInfo)
        {
            int    lineno     = ((NamedItem)user).position;
	    ClassInfo ci;
            String    msg;

            // The listener receives one less than the stored position; position 12 in a class from
            // Foo.java gives the command "11 Foo.java".
            lineno -= 1;
	    keys = listeners.keys();

            while( !(user instanceof ClassInfo) )
            {
                node = (DefaultMutableTreeNode)node.getParent();
                user = node.getUserObject();
            }

            ci = (ClassInfo)user;

	    msg = new StringBuffer(String.valueOf(lineno))
		     .append(" ")
		     .append(ci.fileName)
		     .toString();

            // The key enumeration was taken before the climb, and each listener gets its own event
            // carrying this pane as source.
            while( keys.hasMoreElements() )
                ((ActionListener)keys.nextElement()).actionPerformed(
			new ActionEvent(this, ActionEvent.ACTION_PERFORMED, msg));
        }
    }

    synchronized public void removeActionListener( ActionListener a)
    {
        listeners.remove(a);
    }

    public void run()
    {
        DefaultMutableTreeNode  node = (DefaultMutableTreeNode)firstClass.getLastPathComponent();

        try
        {
            // A class with no children makes getLastChild throw, and only the class itself is
            // scrolled to; otherwise its last member is brought into view first, then the class.
            node = (DefaultMutableTreeNode)node.getLastChild();
            tree.scrollPathToVisible(getTreePath(node));
        }
        catch (NoSuchElementException __ignore__)
        {
        }

        tree.scrollPathToVisible(firstClass);
        firstClass = null;
    }
}
