/*
 * AppletContext for running applets outside a browser. Status text goes to an optional output
 * stream, images come from the default Toolkit, audio comes from an AudioClipTable, and named
 * InputStreams are kept in a shared table. It serves as its own applet Enumeration, which is
 * always empty, and getApplet always returns null. It observes the clip table and passes each
 * change, with the same argument, on to its own observers.
 */
package WeldeLia;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.Observer;

/**
 * Standalone-Context-Klasse
 */
public class StandaloneContext extends Observable implements AppletContext,
							     Enumeration, Observer {
    protected AudioClipTable clipTable;
    protected PrintWriter writer;
    /** Streams the applets of this context share, by key */
    protected Hashtable streams = new Hashtable();

/**
 * Konstruktor
 */
public StandaloneContext() {
    this(null);
}
public StandaloneContext(OutputStream out) {
    // With no stream, writer stays null and showStatus does nothing.
    if (out != null) writer = new PrintWriter(out);
    clipTable = new AudioClipTable();
    clipTable.addObserver(this);
}

/**
 * Instanzmethoden
 */

public Applet getApplet(String s) {
    return null;
}
public Enumeration getApplets() {
    return this;
}
public AudioClip getAudioClip(URL url) {
    return clipTable.getAudioClip(url);
}
public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
}
public InputStream getStream(String key) {
    return (InputStream) streams.get(key);
}
public Iterator<String> getStreamKeys() {
    return streams.keySet().iterator();
}
public boolean hasMoreElements() {
    return false;
}
public Object nextElement() {
    throw new NoSuchElementException();
}
/**
 * Document requests are ignored.
 */
public void showDocument(URL url) {
}
public void showDocument(URL url, String s) {
}
/**
 * A null stream removes the key.
 */
public void setStream(String key, InputStream stream) throws IOException {
    if (stream == null)
	streams.remove(key);
    else
	streams.put(key, stream);
}
public void showStatus(String status) {
    if (writer != null) {
	writer.println(status);
	// Flushing makes each status line appear at once.
	writer.flush();
    }
}
public void stopAudioClips() {
    clipTable.stopAll();
}
public void update(Observable o, Object arg) {
    // Without setChanged, notifyObservers would notify no one.
    setChanged();
    notifyObservers(arg);
}

}	// Ende StandaloneContext
