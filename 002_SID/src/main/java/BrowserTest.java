import SID.Meta.Hierarchy;
import SID.Meta.JavaHierarchy;

import java.awt.FileDialog;
import java.awt.Frame;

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
	// Inheritance relations can only be connected after the file has been scanned, and before the
	// panel shows them.
	root.scanFile(directory + fileName);
	root.connectInheritanceRelations();
	frame.add(new ClassPanel(frame, root));
	frame.pack();
	frame.show();
    }
}
