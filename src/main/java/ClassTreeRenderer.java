/*
 * Draws each node of the class tree as a label with an icon picked from the node's user object.
 * Nodes whose user object is not a DocumentedItem, such as package names, get a fresh label with
 * the package icon. Documented items reuse this one label, recoloured for selection with system
 * colours and given an icon for a valid or invalid class, or for a private, public or other method
 * or attribute. Icons are read once from resource paths named in the properties and shared by all
 * instances through static fields.
 */
import SID.Meta.AttributeInfo;
import SID.Meta.ClassInfo;
import SID.Meta.DocumentedItem;
import SID.Meta.MethodInfo;

import Utils.BundleProperties;

import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class ClassTreeRenderer extends JLabel implements TreeCellRenderer
{
    private final static String ICON_PACKAGE           = "browser.packageIcon";
    private final static String ICON_VCLASS            = "browser.valClassIcon";
    private final static String ICON_ICLASS            = "browser.invClassIcon";
    private final static String ICON_APUB              = "browser.attrPubIcon";
    private final static String ICON_APROT             = "browser.attrProtIcon";
    private final static String ICON_APRIV             = "browser.attrPrivIcon";
    private final static String ICON_MPUB              = "browser.methPubIcon";
    private final static String ICON_MPROT             = "browser.methProtIcon";
    private final static String ICON_MPRIV             = "browser.methPrivIcon";
    /**
     * Static, so the first renderer built loads the icons for all later ones, and the properties
     * passed to later constructors are not read for icons.
     */
    private static boolean   loadDone = false;

    private static Icon packIcon,  valClass, invClass, attrPub, attrProt, attrPriv, methPub, methProt, methPriv;
    private Border border;


    ClassTreeRenderer(BundleProperties properties)
    {
        if (!loadDone)
        {
            packIcon = loadImage(properties, ICON_PACKAGE);
            valClass = loadImage(properties, ICON_VCLASS);
            invClass = loadImage(properties, ICON_ICLASS);
            attrPub = loadImage(properties, ICON_APUB);
            attrProt = loadImage(properties, ICON_APROT);
            attrPriv = loadImage(properties, ICON_APRIV);
            methPub = loadImage(properties, ICON_MPUB);
            methProt = loadImage(properties, ICON_MPROT);
            methPriv = loadImage(properties, ICON_MPRIV);

            loadDone = true;
        }
        // Pads the label by one empty pixel on each side.
        border = BorderFactory.createEmptyBorder(1, 1, 1, 1);
    }

    public Component getTreeCellRendererComponent(
      JTree tree, Object value, boolean isSelected,
      boolean isExpanded, boolean isLeaf,
      int row, boolean hasFocus)
    {
        DefaultMutableTreeNode  node = (DefaultMutableTreeNode)value;
        Object                  user = node.getUserObject();
        DocumentedItem         doc;

        // A new label on each call, so these cells never take the selection colours set below;
        // RIGHT is its horizontal alignment.
        if (!(user instanceof DocumentedItem) )
            return new JLabel(user.toString(), packIcon, RIGHT);
        else
        {
          doc = (DocumentedItem) user ;
          // This same label is returned for every documented cell, so colours, text and icon are
          // set again on each call.
          setBackground( isSelected ? SystemColor.textHighlight : SystemColor.window );
          setForeground( isSelected ? SystemColor.textHighlightText : SystemColor.windowText);
          setText(doc.toString());

          if( doc instanceof ClassInfo )
          {
            ClassInfo clazz = (ClassInfo)doc;

            if (clazz.valid)
                setIcon(valClass);
            else
                setIcon(invClass);
          }
          else if (doc instanceof MethodInfo)
          {
             // Anything reported as neither private nor public gets the protected icon.
             if (doc.isPrivate())
                 setIcon(methPriv);
             else if(doc.isPublic())
                 setIcon(methPub);
             else
                 setIcon(methProt);
          }
          else if (doc instanceof AttributeInfo)
          {
             if (doc.isPrivate())
                 setIcon(attrPriv);
             else if(doc.isPublic())
                 setIcon(attrPub);
             else
                 setIcon(attrProt);
          }

          setBorder(border);
          return this;
        }
    }

    /**
     * Loads the icon whose resource path is stored under the given property key.
     */
    private final ImageIcon loadImage(BundleProperties properties, String key)
    {
        String urlStr;

        // A missing key yields a null icon, so that kind of node is drawn without one; a found
        // path is resolved by getClass().getResource relative to this class's classpath location
        // unless it starts with a slash.
        if ((urlStr = properties.getProperty(key)) == null)
            return null;
        else
            return new ImageIcon(getClass().getResource(urlStr));
    }
}
