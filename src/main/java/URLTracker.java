import java.net.URL;
import java.util.Vector;

/**
 * Path tracker for a StyleEditPane
 */
class URLTracker extends Vector
{
   // Constants
   
   public static final int DEF_CAPACITY = 10;
   
   // Attributes
   
   /** Maximum number of stored URLs */
   private int capacity;

   /** Current location of tracker */
   private int trackPos;

   /**
    * Construct a tracker with default capacity
    */
   public URLTracker() {this(DEF_CAPACITY);}
             
   /**
    * Construct a tracker
    * @param capacity The size of the tracking stacks.
    */
   public URLTracker(int capacity)
   {
      // One extra slot because trackPos may reach capacity itself.
      super(capacity+1);
      this.capacity = capacity; 
      // A position of -1 means the tracker is empty, and getCurrentURL returns null.
      trackPos = -1;
   }

   /**
    * Can go backward?
    * @return true if there are previous urls in the tracker
    */
   public boolean canGoBackward() {return trackPos > 0;}
   
   /**
    * Can go forward?
    * @return true if there are urls after the current one in the tracker
    */
   public boolean canGoForward() {return trackPos < size()-1;}

   /**
    * Get current url
    * @return The url in the current tracker position.
    */
   public URL getCurrentURL()
   {
      if (trackPos < 0)
          return null;
      else
          return (URL)elementAt(trackPos);
   }

   /**
    * Get the next url
    * @return The url that comes after the tracker position. Null if tracker 
    * position is at the end of the url stack.
    */
   public URL getNextURL()
   {
      if (canGoForward())
          return (URL)elementAt(trackPos + 1);
      else
          return null;
   }

   /**
    * Get the previous url
    * @return The url that comes before the tracker position. Null if tracker 
    * position is at the beginning of the url stack.
    */
   public URL getPreviousURL()
   {
      if (canGoBackward())
          return (URL)elementAt(trackPos - 1);
      else
          return null;
   }
   
   /**
    * Back up current position
    */
   public void goBackward() {trackPos--;}
   
   /**
    * Advance current position
    */
   public void goForward() {trackPos++;}
   
   /**
    * Set current url. If neither the current url, previous url nor next url
    * match, the url is inserted at the current position of the tracker.
    * @param url
    */
   public void setURL(URL url)
   {
      // Ignore if null reference
      if (url == null)
          return;

      // Previous url matches?
      if (canGoBackward() && getPreviousURL().equals(url)) {
         // A URL equal to a neighbour is treated as a back or forward step, so no entry is added
         // or dropped.
         trackPos--;
         return;
      }

      // Next url matches?
      if (canGoForward() && getNextURL().equals(url)) {
         trackPos++;
         return;
      }

      // Current url matches?
      URL currentURL = getCurrentURL();
      // Setting the current URL again leaves the history unchanged.
      if (currentURL != null && currentURL.equals(url))
          return;

      // Otherwise insert url after current position, dropping the oldest when full
      if (trackPos >= capacity)
          removeElementAt(0);
      else
          trackPos++;

      insertElementAt(url, trackPos);
      // This truncates everything past the new entry, discarding forward history as a browser does
      // after a new visit.
      setSize(trackPos + 1);
   }
}
