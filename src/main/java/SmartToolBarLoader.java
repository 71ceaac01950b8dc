import Utils.BundleProperties;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Production extension of JToolBarLoader class to handle loading of ImageIcon
 * files from toolbar urls according to the command string in the button. This
 * class should be used only in production or distribution versions of ToughEddy
 * since it saves previously loaded ImageIcon instances in a static hash
 * table. This reduces the toughEd startup time, but having many different
 * images will result in loss of memory.
 */
public class SmartToolBarLoader extends JToolBarLoader
{
   // Loaded icons.
   private static Hashtable loaded;

   /**
    * Constructor
    * @param properties The relevant properties file.
    */
   public SmartToolBarLoader(BundleProperties properties)
   {
      // The icon table is static, so every loader shares it, and the first constructed loader
      // creates it.
      super(properties);
      if (loaded == null)
         loaded = new Hashtable();
   }

   /**
    * Load an ImageIcon from a supplied url, or pick a previously loaded one. 
    * @param resUrl The url from which to load the image icon.
    * @returns An already previously loaded icon for the given url, if one is 
    * found. If an icon could not be loaded, a null will be returned.
    */
   protected ImageIcon loadImageIcon(URL resUrl)
   {
      ImageIcon icon;
      
      // Cached icons are keyed by URL, so a URL loaded once is never read again while the class
      // stays loaded.
      if (loaded.containsKey(resUrl))
         icon = (ImageIcon)loaded.get(resUrl);
      else {
         icon = super.loadImageIcon(resUrl);
         // Failed loads return null and are not cached, so they are retried on every request.
         if (icon != null)
            loaded.put(resUrl, icon);
      }
      
      return icon;
   }

}
