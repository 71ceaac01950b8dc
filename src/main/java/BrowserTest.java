/*
 * Asks the user for a Java source file, scans it into a Java hierarchy, links its inheritance
 * relations and shows the resulting class tree in a frame; the hierarchy must be scanned and
 * connected before its tree is taken.
 */
import SID.Meta.Hierarchy;
import SID.Meta.JavaHierarchy;

import Utils.BundleProperties;

import java.awt.FileDialog;
import java.awt.Frame;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.tree.DefaultTreeModel;

class BrowserTest
{
    public static void main(String[] args)
    {
	Hierarchy root = JavaHierarchy.newJavaHierarchy();
	Frame frame = new Frame("Java Test");
	FileDialog fileDialog =
	  new FileDialog(new Frame("Java Test"), "open java file");

	fileDialog.show();
	String fileName = fileDialog.getFile();
	String directory = fileDialog.getDirectory();
	// A canceled dialog gives a null file name, so the program exits instead of scanning.
	if (fileName == null)
	  System.exit(0);
	root.scanFile(directory + fileName);
	// This runs after scanning so the tree built below has its inheritance links.
	root.connectInheritanceRelations();
	// ClassPane shows the hierarchy's tree, with the icons named by the desktop bundle.
	BundleProperties resources =
	  new BundleProperties(ResourceBundle.getBundle("_Main", Locale.getDefault()));
	frame.add(new ClassPane(resources, new DefaultTreeModel(root.getInheritanceClassTree())));
	frame.pack();
	frame.show();
    }
}
