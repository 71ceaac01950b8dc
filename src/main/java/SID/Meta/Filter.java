package SID.Meta;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filters file names by extension; directories are always accepted.
 */
class Filter implements FilenameFilter
{
  /** File extension to accept */
  private String extension;
  
  
  
  /**
   * Public constructor
   */
  Filter(String extension)
  {
    // Matching ignores case because both the extension and the name are uppercased.
    this.extension = extension.toUpperCase();
  };
  
  
  
  
  /**
   * Tests if a specified file should be included in a file list.
   *
   * @param dir  the directory in which the file was found.
   * @param name  the name of the file.
   * @return  <code>true</code> if and only if the name should be 
   * included in the file list; <code>false</code> otherwise.
   */
  public boolean accept(File dir, String name)
  {
    File f = new File(dir, name);
    
    if(f.isDirectory()) return true;
    
    return (name.toUpperCase().endsWith(extension));
    
  }
}
