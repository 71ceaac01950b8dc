import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/** The desktop bundle _Main with the paths of HelpSetPathTest in front. */
public class HelpSetPathBundle extends ListResourceBundle {
    /**
     * Set by the test before the bundle is first read; keys here shadow those of the parent _Main.
     */
    static Object[][] contents;

    public HelpSetPathBundle() {
	setParent(ResourceBundle.getBundle("_Main"));
    }

    protected Object[][] getContents() {
	return contents;
    }
}
