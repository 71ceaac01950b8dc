/*
 * Class loader that first looks for class bytes under a base URL and falls back to the inherited
 * directory search. A name such as "a.b.C" is resolved as "a/b/C.class" relative to that URL.
 */
package BravoLio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class URLClassLoader extends FileClassLoader {
	private URL url;

    public URLClassLoader( URL u ) {
    	super();
        url = u;
    }
    public URLClassLoader( URL u, String path ) {
        super(path);
        url = u;
    }
    public Class findClass(String name) throws ClassNotFoundException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        byte[] buffer = new byte[4096];
        String strURL = name.replace('.','/') + ".class";
        URL u;
        
        try {
        	u = new URL(url,strURL);
        } catch (MalformedURLException e) {
        	throw new ClassNotFoundException(
        			"Malformed Class URL: '" + url + strURL + "'."
        		);
        }

        try {
        	in = u.openStream();
        } catch (IOException e) {
        	// Only a failure to open the URL falls back to the file search; a failure while
        	// reading throws instead.
        	return super.findClass(name);
        }

        try {
            int n;
            while ((n = in.read(buffer, 0, buffer.length)) != -1)
                out.write(buffer, 0, n);
        } catch( IOException e ) {
            throw new ClassNotFoundException("IOException on reading '" +
            	u + "':\n" + e);
        } finally {
            try {
                if( in != null )
                    in.close();
            } catch( IOException e ) {
            }
        }
        byte data[] = out.toByteArray();
        return defineClass(name, data, 0, data.length);
    }
    protected URL findResource(String name) {
    	try {
    		// Returns the resolved URL without checking that anything exists there.
    		return new URL(url,name);
    	} catch (MalformedURLException e) {};
    	return null;
    }
}
