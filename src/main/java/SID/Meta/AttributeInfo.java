package SID.Meta;

import SID.Utils.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;

/**
 * Named, documented attribute whose type is a short code mapped to and from strings through
 * typeResolve, and whose modifiers are a bit set mapped through modResolve.
 */
public abstract class AttributeInfo 
  extends SID.Meta.DocumentedItem {
  
  /** Look up for modifier */
  protected static modifierPool modResolve;
  
  /** Look up for type */
  protected static modifierPool typeResolve;

  protected static int modMax;
  
  /** Modifier bit field  */
  private BitSet modifiers;
 
  /** Type of the attribute */
  public short type;
  
  /** Dimensions of the array */
  public short arraydim;
  
  /**
   * Public constructor
   */
  public AttributeInfo()
  {
    // Type -1 marks a type not yet known; load overwrites the name and type.
    this("", (short) -1);
  }
  
  
  /**
   * Public constructor
   */
  public AttributeInfo(String name, String type)
  {
    super(name);
    // Requires typeResolve to be set before any attribute is built from a type string.
    this.type = (short) typeResolve.mapMod(type);
    modifiers = new BitSet(10);
    arraydim = 0;
  }
  
  /**
   * Public constructor
   */  
  public AttributeInfo(String name, short type)
  {
    super(name);
    this.type = type;
    modifiers = new BitSet(10);
    arraydim = 0;
  }
  
  
  /**
   * Compares the given AttributeInfo with this instance
   * 
   * @param info the AttributeInfo to compare with this instance
   *
   * @return true if the given AttributeInfo is identical with this
   * instance
   */
  public boolean equals(AttributeInfo info)
  {
    // Compares name, type and modifiers only. arraydim and documentation are ignored, and this
    // overloads Object.equals rather than overriding it.
    return (name == null ? info.name == null : name.equals(info.name))
      && (type == info.type) 
      && modifiers.equals(info.modifiers);
  } 
  
  
  
  
  /**
   * Get the string representation of the type
   */
  public String getType() { return typeResolve.mapMod(type); }
  
  
  
  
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
    // Requires modResolve to be set; the modifier string is mapped to its bit number.
    return modifiers.get(modResolve.mapMod(modifier));
  }
  
  
  /**
   * Load the attribute information from the given stream
   */
  public void load(DataInputStream stream) 
    throws IOException
  {
    //-- Load super class
    super.load(stream);
    
    //-- Load name and type
    modifiers = tool.readBitSet(stream);
    // The read order must mirror store exactly: modifiers, name, type, then arraydim.
    name = stream.readUTF();
    type = stream.readShort();
    
    //-- Load array dimensions
    arraydim = stream.readShort();
  }
  
  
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
    // Copies the given bits so later changes to the caller's set do not affect this attribute.
    modifiers = new BitSet();
    modifiers.or(bitfield);
  }
  
  
  
  
  /**
   * Store the attribute information to the given stream
   */
  public void store(DataOutputStream stream)
    throws IOException
  {
    //-- Store super class
    super.store(stream);
    
    //-- Store name and type
    tool.writeBitSet(modifiers, modMax, stream);
    // writeUTF rejects a null name, so the name must be set before storing.
    stream.writeUTF(name);
    stream.writeShort(type);
    
    //-- Store array dimensions
    stream.writeShort(arraydim);
  }
  
  
  /**
   * Get the long string representation
   * <p>
   * The return string is of the format
   * <pre>
   * modifiers type name
   * </pre>
   * where:
   * <dl>
   * <dt>modifiers<dd> The modifiers for the attribute
   * <dt>type<dd> The return type of the attribute
   * <dt>name<dd> The name of the attribute
   * </dl>
   *
   * @return the long string representation
   */
  public String toLongString()
  {
    // Relies on resolveModifiers ending with its own separator, since no space is added before the
    // type.
    return (new StringBuffer(String.valueOf(modResolve.resolveModifiers(modifiers))))
      .append(typeResolve.mapMod(type))
      .append(" ")
      .append(name).toString();
  }
}
