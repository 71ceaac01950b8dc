package SID.Meta;

import SID.Utils.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class metadata holding attributes and methods; stores and loads itself in a fixed binary layout
 * shared with the subclasses.
 */
public abstract class ClassInfo extends SID.Meta.DocumentedItem
{
  /** Look up for modifier */
  static protected modifierPool modResolve;
  
  /** Name of the superclass */
  public String superName;
  
  /** Information required in order to determine changes on the class file */
  public long lastModified;
  
  /** Is the class information valid */
  public  boolean valid;
  
  /** Modifier bit field  */  
  private BitSet modifiers = new BitSet(10);
  
  /** List of the attributes */
  private Vector attributes = new Vector(5, 4);
  
  /** List of the methods */
  private Vector methods = new Vector(5, 4);
  
  /**
   * Number of modifier bits written per bit set by store.
   */
  static protected int modMax;
  
  /**
   * Public constructor
   */
  public ClassInfo()
  {
    superName = "";
    valid = false;
  }
  
  
  /**
   * Public constructor
   * 
   * @param name the full name of the class
   * @param superName the full name of the superclass
   */
  public ClassInfo(String name, String superName)
  {
    super(name);
    this.superName = superName;
    valid = false;
  }
  
  
  /**
   * Append a attribute to this class
   *
   * @param attribute the attribute to append
   */
  public void addAttribute(AttributeInfo attribute)
  {
    attributes.addElement(attribute);
  } 
  
  
  /**
   * Append a method to this class
   *
   * @param method the method to append
   */
  public void addMethod(MethodInfo method) 
  { 
    methods.addElement(method);
  }

  
  /**
   * Returns the enumeration of attributes
   *
   * @return the enumeration of attributes
   */
  public Enumeration attributes() { return attributes.elements(); }
  
  
  /**
   * Constructs a filtered interface for the class information of this class
   * <p>
   * The returned string is of the following format:
   * <pre>
   * access_spec(s) general_spec(s) class_name [extends super [implements]]
   *
   * fields_spec(s)
   *
   * construct/methods
   * </pre>
   * <dl>
   * <dt>access_spec(s)<dd> Combination of the access specifiers in this 
   * order: public, private, protected
   * <dt>general_spec(s)<dd> Combination of the general specifiers in this 
   * order: class | interface, final, abstract, static
   * <dt>class_name<dd> The full name of the class
   * <dt>super<dd> The full name of the super class/interfaces
   * <dt>implements<dd> As here
   * <dt>fields_spec(s)<dd> The fields/attributes specifications of this class
   * <dt>construct/methods<dd> The construct/method specifications of this class
   * </dl>
   *
   * @param interfaceFilter The interface filter to use 
   *
   * @return the string representation
   */
  abstract public String getFilteredInterface(InterfaceFilter 
					      interfaceFilter);
  
  
  

  
  
  /**
   * Constructs the interface of the class information
   * <p>
   * The returned string is of the following format:
   * <pre>
   * access_spec(s) general_spec(s) class_name [extends super [implements]]
   *
   * fields_spec(s)
   *
   * construct/methods
   * </pre>
   * <dl>
   * <dt>access_spec(s)<dd> Combination of the access specifiers in this 
   * order: public, private, protected
   * <dt>general_spec(s)<dd> Combination of the general specifiers in this 
   * order: class | interface, final, abstract, static
   * <dt>class_name<dd> The full name of the class
   * <dt>super<dd> The full name of the super class/interfaces
   * <dt>implements<dd> As here
   * <dt>fields_spec(s)<dd> The fields/attributes specifications of this class
   * <dt>construct/methods<dd> The construct/method specifications of this 
   * class
   * </dl>
   *
   * @return the string representation
   */
  abstract public String getInterface();
  
  
  
  
  /**
   * Query the modifier bit with given number
   *
   * @return true if the modifier bit is set
   */
  public boolean isModifierSet(int bit) { return modifiers.get(bit); }
  
  
  /**
   * Query the modifier string
   *
   * @return true if the modifier string is set
   */
  public boolean isModifierSet(String modifier)
  {
    return modifiers.get(modResolve.mapMod(modifier));
  }
  
  
  /**
   * Load the class information from the given stream
   */
  public void load(DataInputStream stream) 
    throws IOException
  {
    AttributeInfo currentAttribute = null;
    Object protoAttribute = null;    
    short count;
    
    //-- Load super class
    super.load(stream);
    
    //-- Load class properties
    name = tool.readString(stream);
    superName = tool.readString(stream);
    lastModified = stream.readLong();
    
    // The load order must mirror store: name, superName, lastModified, modifiers, attributes,
    // methods.
    this.modifiers = tool.readBitSet(stream);
    count = stream.readShort();
    
    //-- Restore attributes
    attributes = new Vector(count);
    if (count > 0) {
      // Only one class tag is written, before the first attribute, and every attribute is rebuilt
      // as that class. A list with mixed attribute subclasses would not come back faithfully.
      protoAttribute = tool.readClassInfo(stream);
      for (int i = 0; i < count; i++) {
	
	try {
	  // Needs a public no-argument constructor. If creation fails, only a trace is printed and the
	  // next line fails on null or on the previous instance.
	  currentAttribute = 
	    (AttributeInfo) protoAttribute.getClass().newInstance();
	}
	catch(InstantiationException e) {
	  e.printStackTrace();
	}
	catch(IllegalAccessException e) {
	  e.printStackTrace();
	}
	
	currentAttribute.load(stream);
	attributes.addElement(currentAttribute);
      }
    }
    
    //-- Restore methods
    count = stream.readShort();
    Object proto = null;
    MethodInfo mi = null;
    methods = new Vector(count);
    if (count > 0) {
      // Methods use the same single class tag scheme as the attributes.
      proto = tool.readClassInfo(stream); 
      for(int i = 0; i < count; i++ ) {
	try {
	  mi = (MethodInfo) proto.getClass().newInstance();
	}
	catch(InstantiationException e) {
	  System.out.println(e.toString());
	}
	catch(IllegalAccessException e) {
	  System.out.println(e.toString());
	}
	mi.load(stream);
	methods.addElement(mi);
      }
    }
  }
  
  
  /**
   * Returns the enumeration of methods
   *
   * @return the enumeration of methods
   */
  public Enumeration methods() { return methods.elements(); }
  
  
  

  /**
   * Remove the modifier with given number
   */
  public void removeModifier(int modifier) { modifiers.clear(modifier); }
 
  
  
  
  /**
   * Set the modifier bit with given number in the bitfield
   */ 
  public void setModifier(int modifier) { modifiers.set(modifier); }
  
  
  /**
   * Set the bitfield
   *
   * @param bitfield the bitfield identifing the modifiers
   */
  public void setModifiers(BitSet bitfield)
  {
    // Copies the bits so the caller's set stays independent.
    modifiers = new BitSet();
    modifiers.or(bitfield);
  }
  
  
  /**
   * Save the class information to the given stream
   */
  public void store(DataOutputStream stream)
    throws IOException
  {
    //-- Store super class
    super.store(stream);

    tool.writeString(name, stream);
    tool.writeString(superName, stream);
    stream.writeLong(lastModified);
    tool.writeBitSet(modifiers, modMax, stream);
    // The count is written as a short, so more than 32767 entries would wrap around.
    stream.writeShort(attributes.size());
    
    Enumeration	elements = attributes.elements();
    
    if(elements.hasMoreElements())
    {
      AttributeInfo	attr = (AttributeInfo) elements.nextElement();
      
      // The class tag is written only for the first element; load assumes all entries share that
      // class.
      tool.writeClassInfo(attr, stream);
      attr.store(stream);
    
      while(elements.hasMoreElements())
	((AttributeInfo) elements.nextElement()).store(stream);
    }
    
    stream.writeShort(methods.size()); 
    
    elements = methods.elements();
    
    if(elements.hasMoreElements()) 
    {
      MethodInfo mi = (MethodInfo) elements.nextElement();
      
      tool.writeClassInfo(mi, stream);
      mi.store(stream);
      
      while(elements.hasMoreElements()) ((MethodInfo) elements.nextElement()).store(stream);
    }
  }
 
  
  
  /**
   * Get the long string representation
   * <p>
   * The return string is of the following format:
   * <pre>
   * access_spec(s) general_spec(s) [extends super]
   * </pre>
   * <dl>
   * <dt>access_spec(s)<dd> Combination of the access specifiers in 
   * this order: public, private, protected
   * <dt>general_spec(s)<dd> Combination of the general specifiers in 
   * this order: class | interface, final, abstract, static
   * <dt>super<dd> The full name of the first superclass
   * </dl>
   *
   * @return the long string representation
   */
  public String toLongString()
  {
    // Produces modifiers, then "class Name", then " extends Super" when a superclass name is set.
    // superName must not be null.
    StringBuffer long_str = new StringBuffer("");
    
    //-- Add the modifiers
    long_str.append(modResolve.resolveModifiers(modifiers));
    
    //-- Add the class name
    long_str.append(new StringBuffer("class ").append(name).toString());
    
    //-- Add superclass
    if (superName.length() > 0)
      long_str.append(new StringBuffer(" extends ").append(superName).toString());

    return long_str.toString();
  }
}
