import Utils.BundleProperties;
import Utils.FileUtil;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Properties feeding application should specify following entries:
 * <P><UL>
 * <LI><CODE>setpath.helppath</CODE><BR><DD>Relative path from the current directory of help documentation.
 * <LI><CODE>setpath.checkpath</CODE><BR><DD>Directory, relative to the file system root, whose presence enables the API reference path.
 * <LI><CODE>setpath.apihelppath</CODE><BR><DD>If above path exists, this is path, relative to the file system root, of Java API reference.
 * <LI><CODE>helpWindowClass</CODE><BR><DD>Fully-qualified name of help window class to use.
 * </UL><P>
 *
 * Command-line parameters: <br>
 * <code>java SetPath [resource_bundle_name]</code><br>
 * The "<code>_Main</code>" resource bundle will be used by default.
 *
 * A locale name can be appended to a resource name:<br>
 * <code>java SetPath [resource_bundle_name_locale_name]</code>
 *
 */

public class SetPath {
    private static final String BUNDLE_NAME = "_Main"; // Default name of resource bundle.
    protected BundleProperties resources;


    /**
     * Constructs SetPath and calls help window's <code>{@link AbstractHelpWindow#settings(Frame)}</code>
     * method.
     *
     * @param      args  Command-line parameters. See <code>{@link SetPath#main(java.lang.String[])}</code> for more info.
     */
    public SetPath(String[] args) {
        // The first argument, if given, replaces the default bundle name; a locale suffix is
        // handled by getBundle.
        String bundleName = args.length > 0 ? args[0] : BUNDLE_NAME;

        // Hidden frame that serves only as the parent of the settings dialog.
        Frame frame = new Frame();

        // Load properties.
        try {
            resources = new BundleProperties(
                ResourceBundle.getBundle(bundleName, Locale.getDefault()), Const.PROP_PREFIX);
        }

        catch(MissingResourceException e) {
            System.err.println("SetPath: " + bundleName + ".properties not found");
            // Exits here, so resources is never null below.
            System.exit(1);
        }

        // Setup help path.
        String absoluteHelpPath;
        try {
            // The canonical path is preferred; the absolute path is the fallback when
            // canonicalisation fails.
            absoluteHelpPath = FileUtil.fileToURL(new File(".", resources.getProperty("setpath.helppath", "")).getCanonicalPath());
        }

        catch(IOException e) {
            absoluteHelpPath = FileUtil.fileToURL(new File(".", resources.getProperty("setpath.helppath", "")).getAbsolutePath());
        }
        resources.setProperty("help.helpPath", absoluteHelpPath);

        // Try to find API documents.
        String rootPath;
        try {
            rootPath = new File(".").getCanonicalPath();
        }

        catch(IOException e) {
            rootPath = new File(".").getAbsolutePath();
        }

        // Walk up to the file system root.
        File rootFile = new File(rootPath);
        String parentPath = null;
        while ((parentPath = rootFile.getParent()) != null) rootFile = new File(parentPath);

        File checkFile = new File(rootFile, resources.getProperty("setpath.checkpath", ""));

        // The API reference path is written only when this directory exists; otherwise any earlier
        // help.apiRefPath value is left as it was.
        if (checkFile.isDirectory()) {
            String apiHelpPath;

            try {
                apiHelpPath = new File(rootFile, resources.getProperty("setpath.apihelppath", "")).getCanonicalPath();
            }

            catch(IOException e) {
                apiHelpPath = new File(rootFile, resources.getProperty("setpath.apihelppath", "")).getAbsolutePath();
            }

            // Separators are turned into '/' so the stored path has the same form on every
            // platform.
            apiHelpPath = apiHelpPath.replace(File.separatorChar, '/');
            resources.setProperty("help.apiRefPath", apiHelpPath);
            resources.setProperty("help.apiRefAbsolute", Boolean.TRUE + "");
        }

        // Let the help window show its settings dialog, then store the properties.
        AbstractHelpWindow hw = AbstractHelpWindow.getInstance(resources.getProperty(Const.HELP_CLASS), resources);
        if (hw == null) {
            System.err.println("SetPath: Couldn't get help window instance");
            System.exit(2);
        }

        // The properties are stored only after the settings dialog returns.
        hw.settings(frame);

        resources.store();
        System.exit(0);
    }


    /**
     * Application main entry point.
     *
     * @param      args  Arguments: [resource_bundle_name].
     */
    public static void main(String[] args) {

        new SetPath(args);
    }
}
