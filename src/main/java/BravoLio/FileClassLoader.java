/*
 * Loads classes from .class files on disk. The constructor builds a fixed list of search
 * directories: an optional extra directory first, then every directory entry of java.class.path,
 * with non-directory entries such as archives skipped. findClass turns a dotted name into a
 * relative file path, takes the first search directory holding that file, reads its bytes and
 * defines the class. loadClass(File) goes the other way, turning an absolute .class path into a
 * class name by stripping a matching search-directory prefix, then loading it through the normal
 * parent-first route.
 */
package BravoLio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileClassLoader extends ClassLoader
{
	/**
	 * Search directories in lookup order, stored as canonical paths, or absolute ones when
	 * canonicalization fails; never changed after construction.
	 */
	private String aPath[];

    public FileClassLoader( ) {
    	// A null path means only the class path directories are searched.
    	this( null );
    }
    public FileClassLoader( String path ) {
        Vector _aPath = new Vector();
        StringTokenizer aPathToken = new StringTokenizer(
              System.getProperty("java.class.path"),
			  File.pathSeparator,
			  false
        );
        if( path != null ) {
        	File pPath = new File(path);
        	// The extra path is used only if it is an existing directory; anything else is dropped
        	// without error.
        	if( pPath.isDirectory() )
        		try {
                    _aPath.addElement(pPath.getCanonicalPath());
        		} catch(IOException e) {
        			_aPath.addElement(pPath.getAbsolutePath());
        		}
        }
        while( aPathToken.hasMoreTokens() ) {
            File p=new File(aPathToken.nextToken());
            if( p.isDirectory() ) {
                try {
                    _aPath.addElement(p.getCanonicalPath());
                } catch(IOException e) {
                    _aPath.addElement(p.getAbsolutePath());
                }
            }
        }
        // Copies the collected entries into the array; an empty list makes every lookup fail.
        aPath = new String[_aPath.size()];
        for( int i = 0; i < _aPath.size(); i++ )
            aPath[i] = (String) _aPath.elementAt(i);
    }
    /**
     * Reached from super.loadClass once the parent loader cannot find the class; both failure
     * cases become ClassNotFoundException.
     */
    public Class findClass(String name) throws ClassNotFoundException {
    	String path = getTargetPath(name);

    	if (path == null)
    	    throw new ClassNotFoundException(
    	    	"No file containing '" + name + "' found."
    	    );

    	byte data[] = loadClassData(path);

    	if (data == null)
    	    throw new ClassNotFoundException(
    	    	"IOException on reading '" + path + "'."
    	    );

    	return defineClass( name, data, 0, data.length);
    }
    private final String getTargetPath(String name) {
    	// For example, "a.b.C" becomes "a/b/C.class" where the separator is '/'.
    	String filename = name.replace('.',File.separatorChar) + ".class";
    	for( int i = 0; i < aPath.length; i++ ) {
    		File file = new File(aPath[i],filename);
    		// The first directory holding the file wins, so the extra constructor directory
    		// shadows class path directories.
    		if( file.exists() )
    			return file.getAbsolutePath();
    	}
    	return null;
    }
    /**
     * Throws ClassNotFoundException without a message when the file does not end in .class or lies
     * under no search directory.
     */
    public synchronized Class loadClass(File file, boolean resolve)
      throws ClassNotFoundException {
    	String name = resolveName(file.getAbsolutePath());
    	if( name == null )
    		throw new ClassNotFoundException();
    	return loadClass(name,resolve);
    }
    public synchronized Class loadClass(String name, boolean resolve)
      throws ClassNotFoundException {
    	// Just delegate it to the super class
    	return super.loadClass(name, resolve);
    }
    /**
     * Reads the whole file in 4096-byte chunks; any IOException yields null, which findClass
     * reports as a read failure.
     */
    private final byte[] loadClassData(String path) {
        FileInputStream in = null;
        byte[] buffer = new byte[4096];
        try {
            in = new FileInputStream(path);
            byte data[] = new byte[buffer.length];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(data, 0, data.length)) != -1)
                out.write(data, 0, n);
            return out.toByteArray();
        } catch( IOException e ) {
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch( IOException e ) {
            }
        }
        return null;
   }
   /**
    * Example: with search directory "/x/classes", "/x/classes/a/b/C.class" loses ".class", then
    * the prefix, then the leading separator, giving "a/b/C" and finally "a.b.C".
    */
   private final String resolveName(String filename) {
   	   if( (filename == null) || (! filename.endsWith(".class")))
   	       return null;
   	   // Get the class name (strips out the .class suffix)
   	   filename = filename.substring(0,filename.length()-6);
   	   for( int i=0; i < aPath.length; i++ ) {
   	   	   // Plain string prefix test; the first matching directory in search order is used.
   	   	   if( filename.startsWith(aPath[i]) ) {
   	   	   	   filename = filename.substring(aPath[i].length());
   	   	   	   if( filename.startsWith(File.separator) )
   	   	   	       filename = filename.substring(1);
   	   	   	   return filename.replace(File.separatorChar,'.');
   	   	   }
   	   }
   	   return null;
   }
}
