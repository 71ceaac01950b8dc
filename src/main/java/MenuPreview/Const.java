/*
 * Constants shared by the menu and toolbar loaders: property-key suffixes appended to an item key,
 * item type names and the mnemonic escape.
 */
package MenuPreview;

public class Const {
    final static public String IMAGE_SUFFIX = "Image";
    final static public String LABEL_SUFFIX = "Label";
    final static public String ACCEL_SUFFIX = "Accel";
    final static public String ACTION_SUFFIX = "Action";
    final static public String TYPE_SUFFIX = "Type";
    final static public String TOOLTIP_SUFFIX = "Tooltip";

    final static public String TYPE_ITEM = "menuitem";
    final static public String TYPE_MENU = "menu";
    final static public String TYPE_CHECKBOX = "checkbox";

    final static public char MNEMONIC_ESCAPE = '&';

    /**
     * Pixel width of the strut that a "-" toolbar token adds.
     */
    final static public int STRUT_SIZE = 5;
    final static public String STRUT_BLANKS = " ";
}
