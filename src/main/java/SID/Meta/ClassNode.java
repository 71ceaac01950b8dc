package SID.Meta;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Node of the inheritance graph: one superclass link and a list of subclasses, plus a mark used
 * during tree walks.
 */
public class ClassNode {

  //! The superclass
  private ClassNode superclass;

  //! The subclasses
  private Vector subclasses;

  //! The class information
  public ClassInfo thisClass;

  //! Whether it has been visited
  public boolean mark;

  //! Protected constructor
  protected ClassNode() { 
    // Starts with no links and an empty subclass list.
    unchain();
    thisClass = null;
  }

  //! Protected constructor
  protected ClassNode(ClassInfo thisClass) {
    unchain();
    this.thisClass = thisClass;
  }

  //! Add subclass
  void addSubClass(ClassNode node) {
    // Subclasses are keyed by class name, so adding a same-named node replaces the old one instead
    // of duplicating it.
    for(int i = 0; i < subclasses.size(); i++) {
      ClassNode subClass = (ClassNode) subclasses.elementAt(i);
      if(node.thisClass.name.equals(subClass.thisClass.name)) {
	subclasses.removeElementAt(i);
	break;
      }
    }
    subclasses.addElement(node);
  }

  //! Determine the superclass
  void addSuperClass(ClassNode node) { this.superclass = node; }

  //! Remove subclass
  void removeSubClass(ClassInfo info) {
    for(int i = 0; i < subclasses.size(); i++)
      {
	ClassNode subClass = (ClassNode) subclasses.elementAt(i);
	// Removes only the first entry with a matching name.
	if(info.name.equals(subClass.thisClass.name)) 
	  {
	    subclasses.removeElementAt(i);
	    return;
	  }
      }
  }

  //! Query for the subclasses
  Enumeration subClasses() { return subclasses.elements(); }

  //! Query for the superclass
  ClassInfo superClass() {
    if(superclass == null) return null;
    return superclass.thisClass;
  }

  //! Unchain
  void unchain() {
    superclass = null;
    // Clears only this node's links; other nodes that point at it keep their references.
    subclasses = new Vector(2, 1);
  }
}
