import Utils.BundleProperties;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
  * A font selection dialog.
  */

public class FontDlg
    extends Dialog
    implements ActionListener, ItemListener
{

    // Little helper classes:

    static class FontCanvas
        extends Canvas
    {

        private final FontDlg dialog;

        private Font curFont = null;
        private String text = null;

        /**
          * Creates a new FontCanvas object.
          * 
          * @param dialog FontDlg
          * @param curFont Font
          * @param text String
          */
        public FontCanvas(final FontDlg dialog, Font curFont, String text) {
            super();
            this.dialog = dialog;

            this.curFont = curFont;
            this.text = text;
            setBackground(SystemColor.window);
            setForeground(SystemColor.windowText);
        }

        /**
          * Gets minimum size.
          * 
          * @return Dimension
          */
        public Dimension getMinimumSize() { return new Dimension(50,50); }

        /**
          * Gets preferred size.
          * 
          * @return Dimension
          */
        public Dimension getPreferredSize() { return getMinimumSize(); }

        /**
          * Sets the preview font.
          * 
          * @param newFont Font
          */
        public void makePreview(Font newFont) {
            curFont = newFont;
            repaint();
        }

        /**
          * Paints the preview text.
          * 
          * @param g Graphics
          */
        public void paint(Graphics g) {
            Dimension d = getSize();
            g.setColor(getForeground());
            g.setFont(curFont);
            FontMetrics fm = g.getFontMetrics();
            // The baseline is moved down by half the text height from the middle, which places the
            // glyphs at about the canvas's vertical centre. With a height of 50, ascent 10 and
            // descent 4, y is 25+7=32.
            g.drawString(text,2, d.height/2+(fm.getAscent()+fm.getDescent())/2);
            g.setColor(SystemColor.control);
            // The sunken border is drawn after the text, so the border stays on top of it.
            g.draw3DRect(0,0,d.width-1,d.height-1, false);
        }

        /**
         * Sets display text.
         *
         * @param text text to be used.
         *
         */
        public void setText(String text) {
            this.text = text;
            repaint();
        }

    }

    /**
      * Closes the dialog as canceled.
      */
    static class DlgCloser
        extends WindowAdapter
        implements ActionListener
    {

        private final FontDlg dialog;

        /**
          * Creates a new DlgCloser object.
          * 
          * @param dialog FontDlg
          */
        DlgCloser(final FontDlg dialog) {
            this.dialog = dialog;
        }

        /**
          * Invokes when an action occurs.
          *
          * @param e ActionEvent
          */
        public void actionPerformed(ActionEvent e) {
            close(e);
        }

        /**
         * Closes the dialog.
         *
         *@param e close event.
         *
         */
        protected void close(AWTEvent e) {
            // Closing the window and pressing Cancel both end here, so getSelectedFont must be
            // used only when isCanceled is false.
            dialog.canceled = true;

            dialog.setVisible(false);
            dialog.dispose();
        }

        /**
          * Activates window.
          * 
          * @param e WindowEvent
          */
        public void windowActivated(WindowEvent e) {
            // Each time the dialog is activated, keyboard focus goes to the font name list.
            dialog.fontList.requestFocus();
        }

        /**
         * Closes the dialog.
         *
         *@param e close event.
         *
         */
        public void windowClosing(WindowEvent e) { close(e); }

    }

    //Labels:
    private static final String TITLE_PREFIX = "title";             //NOI18N
    private static final String TITLE = "titleFont";                //NOI18N
    private static final String LABEL_PREFIX = "label";             //NOI18N
    private static final String BUTTON_OK = LABEL_PREFIX+"OK";      //NOI18N
    private static final String BUTTON_CANCEL = LABEL_PREFIX+"Cancel";  //NOI18N
    private static final String LABEL_FONT = LABEL_PREFIX+"FontName"; //NOI18N
    private static final String LABEL_SIZE = LABEL_PREFIX+"Size";   //NOI18N
    private static final String CHECKBOX_ITAL = LABEL_PREFIX+"Italic"; //NOI18N
    private static final String CHECKBOX_BOLD = LABEL_PREFIX+"Bold"; //NOI18N

    private static final String DEF_FONT = "Courier";
    private static final int DEF_SIZE = 12;
    private static final String TEST_TEXT = "AaBbYyZz";
    private static final int[] FONT_SIZE = {8,9,10,11,12,14,16,18,20,24,36,48};

    private Frame parent;

    private Font    curFont;
    private BundleProperties  resources;
    private String  resourcePrefix;
    private boolean canceled;

    //Widgets:
    private Button okButton;
    private Button cancelButton;
    private List   fontList;
    private List   sizeList;
    private Checkbox italicCheckbox;
    private Checkbox boldCheckbox;
    private FontCanvas fontCanvas;

    /**
      * Constructor. Creates a dialog for font selection.
      *
      * @param frame frame window.
      */
    public FontDlg(Frame frame) {
        // A null resource set makes every label fall back to its key with the prefix removed.
        this(frame, new Font(DEF_FONT, Font.PLAIN, DEF_SIZE), null, "");
    }

    /**
      * Constructor. Creates a dialog for font selection.
      *
      * @param frame frame window.
      * @param font font attributes.
      */
    public FontDlg(Frame frame, Font font) {
        this(frame, font, null, "");
    }

    /**
      * Constructor. Creates a dialog for font selection.
      *
      * @param frame frame window.
      * @param font font attributes.
      * @param resources bundle resources.
      */
    public FontDlg(Frame frame,
                   Font font,
                   BundleProperties resources) {
        this(frame, font, resources, "");
    }

    /**
      * Constructor. Creates a dialog for font selection.
      *
      * @param frame frame window.
      * @param curFont current font selection.
      * @param resources bundle resources.
      * @param resourcePrefix resource prefix.
      */
    public FontDlg(Frame frame,
                   Font curFont,
                   BundleProperties resources,
                   String resourcePrefix) {
        // The dialog is modal, so show blocks the caller until OK, Cancel or a window close.
        super(frame, true);
        parent = frame;

        this.curFont = curFont;
        this.resources = resources;
        this.resourcePrefix = resourcePrefix;

        setTitle(getTitleResource(TITLE));

        DlgCloser closer = new DlgCloser(this);
        addWindowListener(closer);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        //Panel layout manager:
        setLayout(layout);

        //Font Name label:
        Label fontLabel = new Label(getLabelResource(LABEL_FONT));
        constraints.insets = new Insets(10,6,0,12);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        // RELATIVE puts this label second to last in its row, and REMAINDER on the next component
        // ends the row; the lists and the style and preview row follow the same pairing.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.gridheight = 1;
        layout.setConstraints(fontLabel,constraints);
        add(fontLabel);

        //Font Size label:
        Label sizeLabel = new Label(getLabelResource(LABEL_SIZE));
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(sizeLabel,constraints);
        add(sizeLabel);

        //Font Name list:
        fontList = new List(5);
        String[] names = getToolkit().getFontList();
        for (int i=0; i<names.length; i++) {
            fontList.add(names[i]);
            // Only an exact name match is selected. If no name matches, the list has no selection
            // until the user picks one.
            if (names[i].equals(this.curFont.getName())) {
                fontList.select(i);
            }
        }
        fontList.addItemListener(this);
        constraints.insets = new Insets(0,6,0,12);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        layout.setConstraints(fontList,constraints);
        add(fontList);

        //Font Size list:
        sizeList = new List(5);
        for (int i=0; i<FONT_SIZE.length; i++) {
            sizeList.add(String.valueOf(FONT_SIZE[i]));
            // A current size that is not among FONT_SIZE leaves the size list with no selection,
            // and itemStateChanged then keeps the current size.
            if (FONT_SIZE[i] == this.curFont.getSize()) {
                sizeList.select(i);
            }
        }
        sizeList.addItemListener(this);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(sizeList,constraints);
        add(sizeList);

        //Style Modifiers collection:
        italicCheckbox = new Checkbox(getLabelResource(CHECKBOX_ITAL));
        italicCheckbox.setState((this.curFont.getStyle()&Font.ITALIC)!=0);
        italicCheckbox.addItemListener(this);

        boldCheckbox = new Checkbox(getLabelResource(CHECKBOX_BOLD));
        boldCheckbox.setState((this.curFont.getStyle()&Font.BOLD)!=0);
        boldCheckbox.addItemListener(this);

        Panel stylePanel = new Panel();
        stylePanel.setLayout(new GridLayout(2,1,10,0));
        stylePanel.add(italicCheckbox);
        stylePanel.add(boldCheckbox);

        constraints.insets = new Insets(10,6,0,12);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.gridheight = GridBagConstraints.RELATIVE;
        layout.setConstraints(stylePanel, constraints);
        add(stylePanel);

        //Font Preview:
        fontCanvas = new FontCanvas(this, this.curFont, TEST_TEXT);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(fontCanvas,constraints);
        add(fontCanvas);

        //Control buttons:
        okButton = new Button(getLabelResource(BUTTON_OK));
        okButton.addActionListener(this);

        cancelButton = new Button(getLabelResource(BUTTON_CANCEL));
        cancelButton.addActionListener(closer);

        Panel controlPanel = new Panel();
        controlPanel.setLayout(new GridLayout(1,2,10,0));
        controlPanel.add(okButton);
        controlPanel.add(cancelButton);

        constraints.insets = new Insets(10,6,10,6);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.CENTER;
        // REMAINDER ends the grid, so the buttons take the last row.
        constraints.gridheight = GridBagConstraints.REMAINDER;
        layout.setConstraints(controlPanel,constraints);
        add(controlPanel);

        //Center window in screen:
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is packed first so its final size is known; the dialog is then placed at the
        // middle of the screen.
        setLocation((screenSize.width-getSize().width)/2,
            (screenSize.height-getSize().height)/2);
        setResizable(false);
    }

    /**
      * Executes when an action occurs. Accepts the font selection and closes
      * the dialog.
      * 
      * @param e ActionEvent
      */
    public void actionPerformed(ActionEvent e) {
        // OK clears the canceled flag, so a dialog reused after a cancel reports its accepted font
        // correctly.
        canceled = false;
        setVisible(false);
        dispose();
    }

    /**
     * Gets label resources.
     *
     * @param name name of resource.
     *
     */
    protected String getLabelResource(String name) {
        String result = getStringResource(name);
        if (result == null) {
            // The fallback removes the prefix from the key: "labelOK" becomes "OK". This relies on
            // every key passed in starting with LABEL_PREFIX.
            return name.substring(LABEL_PREFIX.length());
        } else {
            return result;
        }
    }

    /**
      * Gets selected font.
      * 
      * @return Font
      */
    public Font getSelectedFont() { return curFont; }

    /**
     * Gets resource value.
     *
     * @param name key name.
     *
     */
    protected String getStringResource(String name) {
        return (resources == null)
            ? null
            : resources.getProperty(new StringBuffer(String.valueOf(resourcePrefix))
                .append(name).toString());
    }

    /**
     * Gets title resource.
     *
     * @param name key name.
     *
     */
    protected String getTitleResource(String name) {
        String result = getStringResource(name);
        if (result == null) {
            // The same fallback applies to titles: "titleFont" becomes "Font".
            return name.substring(TITLE_PREFIX.length());
        } else {
            return result;
        }
    }

    /**
      * Gets dialog cancelled state.
      * 
      * @return boolean
      */
    public boolean isCanceled() { return canceled; }

    /**
      * Listener method. Controlls item inputs.
      * 
      * @param e ItemEvent
      */
    public void itemStateChanged(ItemEvent e) {
        // Each change to the lists or check boxes rebuilds the font from all widgets at once. A
        // name list with no selection keeps the current name, as a size list with none keeps the
        // size.
        int style=(italicCheckbox.getState()? Font.ITALIC:Font.PLAIN);
        int sizeIndex = sizeList.getSelectedIndex();
        if (boldCheckbox.getState()) style|=Font.BOLD;
        int size = (sizeIndex < 0)
            ? curFont.getSize()
            : FONT_SIZE[sizeIndex];
        String name = (fontList.getSelectedIndex() < 0)
            ? curFont.getName()
            : fontList.getSelectedItem();
        curFont = new Font(name,style,size);
        fontCanvas.makePreview(curFont);
    }

}
