package SID.Meta;

import SID.Utils.tool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Named item with an optional documentation URL, stored as a string.
 */
public abstract class DocumentedItem 
  extends SID.Meta.NamedItem 
{
  /** URL of the documentation page */
  public String documentation;
  
  /**
   * Public constructor
   */
  public DocumentedItem()
  {
    super();
    // Null means no documentation; getDocumentationURL then returns null.
    documentation = null;
  }
  
  
  /**
   * Public constructor
   * 
   * @param name the java name of the item
   */
  public DocumentedItem(String name)
  {
    super(name);
  }
    
  
  /** 
   * Get the documentation URL
   *
   * @return documentation URL (null if no documentation exists 
   * or documentation url has invalid format).
   */
  public URL getDocumentationURL()
  {
    URL url = null;
    
    try {
      // A null or malformed string yields null instead of an exception.
      url = new URL(documentation);
    } catch(MalformedURLException e) { // invalid url
      url = null;
    } catch(Throwable e) {
      url = null;
    }
    
    return url;
  }
  
  
  
  
  /**
   * Query the modifier bit for private
   *
   * @return whether the modifier bit for private is set
   */
  abstract public boolean isPrivate();
  
  
  
  
  /**
   * Query the modifier bit for protected
   *
   * @return whether the modifier bit for protected is set
   */
  abstract public boolean isProtected();
  
  /**
   * Query the modifier bit for public
   *
   * @return whether the modifier bit for public is set
   */
  abstract public boolean isPublic();
  
  
  /**
   * Load the item information from the given stream
   */
  public void load(DataInputStream stream) 
    throws IOException
  {
    //-- Load super class
    super.load(stream);
    
    //-- Load documentation
    documentation = tool.readString(stream);
  };
  
  
  
  
  /**
   * Save the item information to the given stream
   */
  public void store(DataOutputStream stream)
    throws IOException
  {
    //-- Store super class
    super.store(stream);
    
    //-- Store documentation url
    if (documentation != null)
      tool.writeString(documentation, stream);
    else
      tool.writeString("", stream);
  }
}
