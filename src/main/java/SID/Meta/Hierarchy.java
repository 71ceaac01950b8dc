package SID.Meta;

import SID.Utils.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Classes are indexed by the hashCode of their name, so two names with the same hash overwrite
 * each other in the table.
 */
public abstract class Hierarchy {

  //! Table to store classes
  protected Hashtable classes;

  //! Superclass of the hierarchy tree
  protected ClassNode root;

  //! The file extension of the file this hierarchy is generated for
  protected String extension;

  //! Protected constructor
  protected Hierarchy(ClassInfo thisClass) {
    classes = new Hashtable(15);
    root = new ClassNode(thisClass);
    // The root class is registered like any other class, so later additions can link to it.
    classes.put(new Integer(thisClass.name.hashCode()), root);
    extension = "";
  }

  //! Add class
  public void addClass(ClassInfo thisClass) {
    ClassNode current = new ClassNode(thisClass);
    // A class of the same name replaces the old node, but nodes already linked to the old one are
    // not relinked.
    classes.put(new Integer(current.thisClass.name.hashCode()), current);

    //-- Check if a superclass exists for the given class
    ClassNode superClass = (ClassNode) 
      classes.get(new Integer(current.thisClass.superName.hashCode()));
    if(superClass != null) 
    {
      // Links the new class under its superclass if that superclass is already known.
      superClass.addSubClass(current);
      current.addSuperClass(superClass);
    }
    
    //-- Check if subclasses exist for the given class
    Enumeration elements = classes.elements();
    // Also adopts classes loaded earlier that name this one as their superclass, so insertion
    // order does not matter.
    while(elements.hasMoreElements()) 
    {
      ClassNode subClass = (ClassNode) elements.nextElement();
      if(subClass.thisClass.superName.equals(thisClass.name)) 
      {
	subClass.addSuperClass(current);
	current.addSubClass(subClass);
      }
    }
  }

  //! Build class node
  protected abstract DefaultMutableTreeNode 
    buildClassNode(ClassInfo thisClass, boolean limited);

  //! Get the classes
  public Enumeration classes() { return classes.elements(); }

  //! Connect the relations
  public abstract void connectInheritanceRelations();

  //! Find a class in the hierarchy
  public ClassInfo findClass(String name) {
    // Tries an exact name lookup first, then falls back to the first class whose name ends with
    // the given text, such as a short name without the package.
    ClassNode node = (ClassNode) classes.get(new Integer(name.hashCode()));
    if (node != null) {
      return node.thisClass;
    } 
    else {
      Enumeration elements = classes.elements();
      while(elements.hasMoreElements())
      {
	node = (ClassNode) elements.nextElement();
	if(node.thisClass.name.endsWith(name)) return node.thisClass;
      }
    }
    return null;
  }
  
  /**
   * Reads the stored hierarchy format and returns the first class named exactly name, or null.
   */
  public static ClassInfo getClassByName(String name,String file) throws IOException
   {
    int 	i;
    DataInputStream stream;
    int size;
    Object proto = null;
    ClassInfo info = null;

    tool.resetSerialization();

    stream = new DataInputStream(new FileInputStream(new File(file)));
      
    //-- Load extension
    stream.readUTF();

    //-- Load number of classes
    size = stream.readInt();
    
    //-- Load the classes
    proto = tool.readClassInfo(stream);  
    // Every class is read with the class of the single leading tag.
    for(i = 0; i < size; i++)
    {
      try
      {
        info = (ClassInfo) proto.getClass().newInstance();
      }
      catch(InstantiationException e)
      {
        e.printStackTrace();
      }
      catch(IllegalAccessException e)
      {
        e.printStackTrace();
      }
    
      info.load(stream);
      
      if(info.name.equals(name))
      {
	stream.close();
	tool.finalizeSerialization();
	return info;
      }
      
    }
    stream.close();
    tool.finalizeSerialization();
    return null;
  }

  //! Returns the class hierarchy as a plain list of classes
  public DefaultMutableTreeNode getClassList(DefaultMutableTreeNode root, 
					     boolean isLimited) {
    
    //-- Fill in the list of all known classes
    Enumeration elements = classes();
    while(elements.hasMoreElements()) {
      //-- Get the next class and build a ClassNode for it
      ClassInfo info = 
	((ClassNode) elements.nextElement()).thisClass;
      DefaultMutableTreeNode node = buildClassNode(info, isLimited);

      //-- Insert the node into the tree (sorted alphabetical)
      int index = 0;
      boolean found = false;
      Enumeration nodes = root.children();
      // Linear insertion keeps the children in ascending name order. The node goes before the
      // first child with a greater name, or at the end.
      while(nodes.hasMoreElements() && !found) 
      {
	found = (((ClassInfo) ((DefaultMutableTreeNode) 
			       nodes.nextElement()).getUserObject()).name.compareTo(info.name) > 0);
	index++;
      }
      
      if(found) root.insert(node, index - 1);
      else root.add(node);
    }
    return root;
  }

  //! Get classname for full class
  public static String 
    getClassName(String name) {
    try {
      // With no dot, lastIndexOf gives -1 and the whole name is returned; a.b.C gives C.
      return name.substring(name.lastIndexOf('.') + 1);
    } catch(NullPointerException e) {
      return name;
    }
  }

  //! Returns the class hierarchy as a plain list of classes loaded from the given file
  public DefaultMutableTreeNode getClassesPerFile(DefaultMutableTreeNode root, 
					     String fileName,
					     boolean isLimited) {
    
    Enumeration elements = classes();
    while(elements.hasMoreElements()) {
      
      //-- Get the next class and build a ClassNode for it
      ClassInfo info = 
	((ClassNode) elements.nextElement()).thisClass;
      // Only classes whose source fileName ends with the given name are listed.
      if (info.fileName.endsWith(fileName)) {
	DefaultMutableTreeNode node = buildClassNode(info, isLimited);

	//-- Insert the node into the tree (sorted alphabetical)
	int index = 0;
	boolean found = false;
	Enumeration nodes = root.children();
	while(nodes.hasMoreElements() && !found) 
	  {
	    found = (((ClassInfo) 
		      ((DefaultMutableTreeNode) 
		       nodes.nextElement()).
		      getUserObject()).name.compareTo(info.name) > 0);
	    index++;
	  }
	
	if(found) root.insert(node, index - 1);
	else root.add(node);
      }
    }
    return root;
  }



  //! Returns the class hierarchy as a plain list of classes
  public abstract DefaultMutableTreeNode getFlatClassTree(DefaultMutableTreeNode root, 
							  boolean isLimited);

  //! Returns an independent class
  private ClassNode getIndependantClass() {
    Enumeration elements = classes.elements();
    while(elements.hasMoreElements()) {
      ClassNode current = (ClassNode) elements.nextElement();
      if (!current.mark)
	if(current.superClass() == null) return current;
    }
    return null;
  }

  //! Returns the class hierarchy as a tree of classes
  public DefaultMutableTreeNode getInheritanceClassTree() {
    //-- Reset the marks of all classes
    Enumeration elements = classes.elements();
    while(elements.hasMoreElements()) {
      ClassNode current = (ClassNode) elements.nextElement();
      current.mark = false;
    }
    //-- Initialize the root component
    DefaultMutableTreeNode subRoot = 
      new DefaultMutableTreeNode("classes", true);

    // The root's tree comes first, then every other unmarked top-level class as a separate branch.
    subRoot.add(getInheritanceClassTree(root));
    
    //-- Process the other classes
    while(hasUnmarkedClasses()) {
      //-- Get an independant class
      ClassNode independant = getIndependantClass();
      // Stops once only unmarked classes with a superclass remain, such as those in a superclass
      // cycle, to avoid looping forever.
      if (independant == null) break;
      subRoot.add(getInheritanceClassTree(independant));
    }
    return subRoot;
  }

  //! Returns the class hierarchy as a tree of classes
  private 
    DefaultMutableTreeNode getInheritanceClassTree(ClassNode node) {
    DefaultMutableTreeNode current = buildClassNode(node.thisClass, true);
    // Marks the node so the outer loop does not list it again as a separate root.
    node.mark = true;
    
    //-- If the class has subclasses append it to each class
    Enumeration elements = node.subClasses();
    while (elements.hasMoreElements()) 
      current.add(getInheritanceClassTree((ClassNode) elements.nextElement()));
    return current;
  }  

  //! Get packagename for full class
  public static String 
    getPackageName(String name) {
    try {
      int pos = name.lastIndexOf('.');
      // A name without a dot is returned as its own package name.
      if(pos >= 0) 
	return name.substring(0, pos);
      else
	return name;
    } catch(NullPointerException e) {
      return name;
    }
  }
  

  //! Return whether it has unmarked classes
  private boolean hasUnmarkedClasses() {
    Enumeration elements = classes.elements();
    while(elements.hasMoreElements()) {
      ClassNode current = (ClassNode) elements.nextElement();
      if (!current.mark) return true;
    }
    return false;
  }

  //! Load the hierarchy from the given stream
  public void load(DataInputStream stream) 
    throws IOException
  {
    // The serialization state must be reset before and finalized after, around the whole read.
    tool.resetSerialization();  
      
    //-- Load the extension
    extension = stream.readUTF();

    //-- Restore all classes
    loadIntern(stream);
      
    tool.finalizeSerialization();  
  }  
  
  //! Load the hierarchy from the given stream
  private void loadIntern(DataInputStream stream) 
    throws IOException
  {
    int size;
    ClassInfo info = null;
    Object proto = null;
    
    //-- Load number of classes
    size = stream.readInt();
    
    //-- Restore classes
    classes = new Hashtable(size);

    //-- Load the classes
    proto = tool.readClassInfo(stream);
    for(int i = 0; i < size; i++) {
      try {
	info = 
	  (ClassInfo) proto.getClass().newInstance();
      }
      catch(InstantiationException e) {
	System.out.println(e.toString());
      }
      catch(IllegalAccessException e) {
	System.out.println(e.toString());
      }
      
      info.load(stream);
      // addClass rebuilds the links as each class arrives, so the stored order does not matter.
      addClass(info);
    }
    //-- The root is the loaded node of the same name
    root = (ClassNode) classes.get(new Integer(root.thisClass.name.hashCode()));
  }

  //! Print hierarchy (Debug)
  public void printHierarchy() { printHierarchy(root, 0); }

  //! Print hierarchy (Debug)
  public void printHierarchy(ClassNode current, int level) {
    //-- Print the current class
    for(int i = 0; i < level; i++) //print nice leading
      System.out.print("   ");
    // Uses subClassesOf, so the output follows the table links rather than the node's own list.
    System.out.println(current.thisClass.name + " ->" + current.thisClass.fileName);
    
    //-- Print the subclasses
    Enumeration elements = subClassesOf(current.thisClass.name);
    while (elements.hasMoreElements()) {
      printHierarchy((ClassNode) elements.nextElement(), level + 1);
    }
  }

  //! Remove class
  public void removeClass(String name) {
    Integer key = new Integer(name.hashCode());
    ClassNode node = (ClassNode) classes.get(key);
    if(node != null) {
      // The superclass no longer lists it and its subclasses become top-level classes.
      if(node.superClass() != null)
	((ClassNode) classes.get(new Integer(node.superClass().name.hashCode()))).removeSubClass(node.thisClass);
      Enumeration elements = node.subClasses();
      while(elements.hasMoreElements())
	((ClassNode) elements.nextElement()).addSuperClass(null);
      node.unchain();
      classes.remove(key);
    }
  }

  //! Scan the file for classes
  public abstract void scanFile(String name);

  //! Scan the file for classes
  public void scanFiles(Vector sources) {
    if (sources == null) return;
    Enumeration elements = sources.elements();
    while (elements.hasMoreElements()) {
      scanFile((String) elements.nextElement());
    }
  }

  //! Scan the file for classes
  public abstract void scanRemoteFile(InputStream stream, URL url);

  //! Store the hierarchy to the given stream
  public void store(DataOutputStream stream) 
    throws IOException
  {
    ClassNode current = null;
    // Layout: extension, class count as an int, one class tag, then each class's data. load and
    // getClassByName must read it in the same order.
    tool.resetSerialization();
      
    //-- Store extension
    stream.writeUTF(extension);
    
    //-- Store the number of classes
    stream.writeInt(classes.size());
    
    //-- Store the classes
    Enumeration elements = classes.elements();
    if(elements.hasMoreElements()) 
    {
      current = (ClassNode) elements.nextElement();
      tool.writeClassInfo(current.thisClass, stream);
      current.thisClass.store(stream);
    
      while(elements.hasMoreElements()) 
	((ClassNode) elements.nextElement()).thisClass.store(stream);
    }
    
    tool.finalizeSerialization();  
  }
  
  //! Return the subclasses for a given class
  public Enumeration subClassesOf(String name) {
    ClassNode node = (ClassNode) classes.get(new Integer(name.hashCode()));
    // Returns null instead of an empty enumeration for an unknown class.
    if (node == null) return null;
    return node.subClasses();
  }
  
  //! Find the superclass for a given class
  public ClassInfo superClassOf(String name) {
    ClassNode node = (ClassNode) classes.get(new Integer(name.hashCode()));
    if (node == null) return null;
    return node.superClass();
  }

}
