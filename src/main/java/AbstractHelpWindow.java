import Utils.Assert;
import Utils.BundleProperties;
import Utils.StringUtil;

import java.awt.Frame;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public abstract class AbstractHelpWindow {
    // Prefix of resource bundle keys.
    private static final String CONTEXT_PREFIX = "help.contextMap";

    /**
     * Set by getInstance and cleared by quit; while set, getInstance ignores its arguments and
     * returns this instance.
     */
    private static AbstractHelpWindow theOnlyOne = null;    // Singleton instance of this class.
    protected final BundleProperties resources;             // Application's resource bundle.
    protected final Hashtable content;                      // Mapping from keyword to content.
    static Class bundlePropertiesClass;                     // Cached class of the constructor parameter.


    /**
     * Constructs an abstract help window container.
     * Derived classes should call this method.
     *
     * @param   resources  Object describing resource to use.
     */
    public AbstractHelpWindow(BundleProperties resources) {
        this.resources = resources;

        content = new Hashtable();

        String key;
        int i = 1;
        // Entries are read as help.contextMap1, help.contextMap2, ... and the scan stops at the
        // first missing number, so a gap in the numbering hides every later entry.
        while ((key = resources.getProperty(CONTEXT_PREFIX + i++)) != null) {
            String[] property = StringUtil.splitToWords(key);
            // Each entry must split into at least two words: the topic name, then its context key.
            // Extra words are ignored; shorter entries are reported and skipped.
            if (property.length < 2) {
                System.err.println("AbstractHelpWindow: Illegal resource: " + key);
                continue;
            }

            // A later entry with the same topic name replaces the earlier one.
            content.put(property[0], property[1]);
        }

    }


    /**
     * Loads the named class, turning a missing class into an error.
     *
     * @param      className  Fully-qualified name of the class.
     * @return     The class.
     * @exception  NoClassDefFoundError  If the class is not found.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }

        catch(ClassNotFoundException e) {
            // Turns the checked exception into an Error so that callers need not declare or catch
            // it.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * Returns key from the application's resource bundle describing help context corresponding to
     * the specified name.  This method looks for the topic in the context map; it does
     * not look up the key's value in the resource bundle.
     *
     * @param   topicName  Name of the topic.
     * @return  Key from application's resource bundle describing help context corresponding to
     *          the specified name, or <code>null</code> if it is not in context map.
     */
    public String getContext(String topicName) {
        String context = (String) content.get(topicName);
        if (context == null) System.err.println("AbstractHelpWindow: topic \"" + topicName + "\" not found");
        return context;
    }


    /**
     * Loads the specified class, which must be a subclass of this class, and
     * instantiates it.  If an instance already exists, it is returned instead.
     * If the class cannot be instantiated, a stack trace is printed
     * to stderr and <code>null</code> is returned.
     *
     * @param      className  Fully-qualified name of requested class.
     * @param      resources  Resource bundle used by application.
     * @return     The instance of the requested class.
     */
    public static AbstractHelpWindow getInstance(String className, BundleProperties resources) {
        // Once an instance exists, both className and resources are ignored, even if they name a
        // different class.
        if (theOnlyOne != null) return theOnlyOne;
        if (className == null) return null;

        // Instantiate class.
        AbstractHelpWindow newInstance = null;

        Object[] argList = { resources };
        // The parameter class is looked up once and cached for later calls.
        if (bundlePropertiesClass == null)
            bundlePropertiesClass = classForName("Utils.BundleProperties");
        Class[] param = { bundlePropertiesClass };
        try {
            Class classDefinition = Class.forName(className);
            // The target class must have a public constructor taking exactly one BundleProperties.
            Constructor constructor = classDefinition.getConstructor(param);

            newInstance = (AbstractHelpWindow) constructor.newInstance(argList);
        }

        catch(ClassNotFoundException e) { e.printStackTrace(); }
        catch(IllegalAccessException e) { e.printStackTrace(); }
        catch(InstantiationException e) { e.printStackTrace(); }
        catch(NoSuchMethodException e) { e.printStackTrace(); }
        catch(InvocationTargetException e) { e.printStackTrace(); }

        // On any failure this stores null, so a later call tries to instantiate again.
        theOnlyOne = newInstance;
        return newInstance;
    }


    /**
     * Returns the help window of the application, which its project window made by
     * <code>{@link #getInstance(String, BundleProperties)}</code>.
     *
     * @param      frame  Frame asking for help.
     * @return     The help window.
     */
    public static AbstractHelpWindow getHelpWindow(Frame frame) {
        return theOnlyOne;
    }


    /**
     * Closes instance of help window, if it is open.
     */
    public static void quit() {
        if (theOnlyOne == null) return;

        theOnlyOne.quitInstance();
        // Cleared after quitInstance returns, so getInstance creates a new instance the next time.
        theOnlyOne = null;
    }


    /**
     * Closes this instance of the help window.
     */
    protected abstract void quitInstance();


    /**
     * Shows settings dialog.  Default implementation fails an assertion.
     *
     * @param     parent  Parent frame of dialog box.
     */
    public void settings(Frame parent) {
        // Subclasses that support a settings dialog must override this; SetPath calls it on
        // whatever instance it gets.
        Assert.assert_(false, "Method should not be called");
    }


    /**
     * Displays the help text for the specified context string in a help window.
     *
     * @param  context  Context identifier code to be displayed.
     */
    protected abstract void showContent(String context);


    /**
     * Displays the help text for the topic's context string in a help window.  If
     * the topic_name is not in context map, an error message is printed to
     * System.err and nothing is displayed.
     *
     * @param  topicName  Name of topic to be displayed.
     */
    public void showContext(String topicName) {
        String context = getContext(topicName);

        // Unknown topics were already reported by getContext, so nothing more is done here.
        if (context != null) showContent(context);
    }


    /**
     * Invoke the help window's Help On Help.
     */
    public void showHelpOnHelp() {
        showContext("help-on-help");
    }


    /**
     * Invoke the help window's Help On Keyword.
     */
    public abstract void showHelpOnKeyword(String keyword);


    /**
     * Invoke the help window's Table Of Contents.
     */
    public void showIndex() {
        showContext("index");
    }

}
