package WeldeLia;

import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

/**
 * Audio clips of a StandaloneContext, one per URL; observers are told the URL of every clip
 * loaded.
 */
public class AudioClipTable extends Observable {
    /**
     * Maps a URL's external form to its AudioClip. This class never removes entries, so stopAll
     * reaches every clip ever loaded.
     */
    protected Hashtable clips = new Hashtable();

/**
 * Konstruktor
 */
public AudioClipTable() {
}

/**
 * Instanzmethoden
 */

/**
 * Returns the clip of the URL, loading it on the first request.
 */
public synchronized AudioClip getAudioClip(URL url) {
    // URL.equals may resolve host names, so the table is keyed by the URL text.
    String key = url.toExternalForm();
    AudioClip clip = (AudioClip) clips.get(key);

    if (clip == null) {
	clip = Applet.newAudioClip(url);
	clips.put(key, clip);
	// Observers hear only of newly loaded clips, not of repeated requests for the same URL.
	setChanged();
	notifyObservers(url);
    }
    return clip;
}
/**
 * Stops every clip of the table.
 */
public synchronized void stopAll() {
    // Synchronized like getAudioClip, so no clip is added while the table is being enumerated.
    for (Enumeration e = clips.elements(); e.hasMoreElements(); )
	((AudioClip) e.nextElement()).stop();
}

}	// Ende AudioClipTable
