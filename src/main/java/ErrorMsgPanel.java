import Messages.ClearErrorMessage;
import Messages.ErrorMessage;
import Messages.LocatableErrorMessage;

import Utils.BundleProperties;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for the lower half of the error message window.
 */
class ErrorMsgPanel extends JPanel implements ListSelectionListener, 
    Observer, Runnable
{

    /**
     * Constant for the panel title.
     */
    public static final String ERRORMSG_LABEL = "elLabelText";

    /**
     * String for the tooltip key of all tooltips showing relative file 
     * information.
     */
    private static final String SOURCE_LABEL = "pSourceLabel";

    /**
     * Frame parameter needed for internal purposes only. Most important: 
     * Setting Cursor(BUSY).
     */
    private Frame frame;

    /**
     * The application's resource file.
     */
    private BundleProperties       resources;
    /**
     * The current project file.
     */
    private Properties       project;
    /**
     * Auxiliary variable needed for propagating the Action implemented by the 
     * application to its global parent window manager.
     */
    private Action           action;
    /**
     * Panel title text extracted from the resource file.
     */ 
    private String           labelText;
    /**
     * Prefix put in front of the tooltips of locatable error messages.
     */
    private String           sourcePrefix;

    /**
     * Model of the JScrollPane's JList containing the list of current error 
     * messages delivered by observed objects, in order of arrival.
     */
    private DefaultListModel model = new DefaultListModel();
    private DefaultListModel tmpModel = new DefaultListModel();
    /**
     * Listbox for taking error messages and put then into a scrollable visible 
     * object.
     */
    JList list = new JList(model);

    /**
     * Index compared against the current selection in valueChanged().
     */
    private int selectedIndex = -1;

    /**
     * Cursor to be restored after run()'s job is finished.
     */
    private Cursor oldCursor;

    /**
     * Label which helps the error message panel display tooltips according 
     * to changes by ListSelectionEvents.
     */
    private JLabel label;

    /**
     * The JScrollPane parent container.
     */
    private JScrollPane scroller;


    /**
     * Constructor creating a panel ready to scroll and display error messages.
     *
     * @param  paramFrame      the frame in which this panel resides.
     * @param  paramResources  the the application's resource file.
     * @param  paramProject    the current project file.
     * @param  paramAct        the Action implemented by the application 
     *                         to handle user events.
     */
    ErrorMsgPanel
    (
			Frame           paramFrame,
			BundleProperties  paramResources,
			Properties      paramProject,
			Action          paramAct
    )
    {
	    super();
	    frame     = paramFrame;
	    resources = paramResources;
	    project   = paramProject;
	    action    = paramAct;
	    this.setLayout(new BorderLayout());

	    // The key itself is the fallback, so a missing resource shows the raw key rather than
	    // null.
	    labelText = resources.getProperty(ERRORMSG_LABEL, ERRORMSG_LABEL);
	    // A trailing space separates the prefix from the popup info appended in valueChanged().
	    sourcePrefix = resources.getProperty(SOURCE_LABEL, SOURCE_LABEL) +
		" ";
	    label = new JLabel(labelText);

	    this.add(BorderLayout.NORTH, label);
	    scroller = new JScrollPane(list);

	    final String errorSpec =
		resources.getProperty("errorSymbol");
	    // A missing resource key or an unresolvable path leaves the icon null; the renderer then
	    // shows text only.
	    URL url = errorSpec == null ? null : getClass().getResource(errorSpec);
	    ImageIcon errorIcon = url == null ? null : new ImageIcon(url);

	    String warningSpec = resources.getProperty("warningSymbol");
	    url = (warningSpec == null ? null : getClass().getResource(warningSpec));
	    ImageIcon warningIcon = url == null ? null : new ImageIcon(url);

	    String successSpec = resources.getProperty("successSymbol");
	    url = (successSpec == null ? null : getClass().getResource(successSpec));
	    ImageIcon successIcon = url == null ? null : new ImageIcon(url);

	    // The renderer gets the three icons in the order error, warning, success, matching its
	    // constructor.
	    list.setCellRenderer(new ErrorCellRenderer(this,
						       errorIcon,
						       warningIcon,
						       successIcon));
	    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    list.addMouseListener(new MouseAdapter() {
		    /* double click on a locatable message starts the action */
		    public void mouseClicked(MouseEvent ev)
		    {
			// Only a double click with a selection reacts; non-locatable messages just beep, since
			// they carry no file and line to open.
			if (ev.getClickCount() == 2 &&
			    !list.isSelectionEmpty())
			{
			    Object value = list.getSelectedValue();
			    if (value instanceof LocatableErrorMessage)
			    {
				startAction();
			    }
			    else
			    {
				Toolkit.getDefaultToolkit().beep();
			    }
			}
		    }
		});
	    list.addListSelectionListener(this);

	    this.add(BorderLayout.CENTER, scroller);
    }


    /**
     * Execute desired behavior earlier dumped into a special buffer. This 
     * is needed for the wait cursor to appear properly even in the absence of 
     * multithreading.
     * <br><br>
     * As required by a Runnable object, this method simply executes the stuff 
     * provided by the method above.
     */
    public void run()
    {
	// startAction() is reached only for a selected LocatableErrorMessage. If the selection changes
	// before this deferred call runs, only the cursors are restored.
	Object value = list.getSelectedValue();
	if (value instanceof LocatableErrorMessage)
	{
	    LocatableErrorMessage v = (LocatableErrorMessage)value;
	    ActionEvent ev =
		new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				(v.line - 1) + " " + v.file.getAbsolutePath());
	    action.actionPerformed(ev);
	}
	// Restoring both cursors must come after the action returns, so the wait cursor stays up for
	// the whole job.
	frame.setCursor(oldCursor);
	list.setCursor(oldCursor);
	frame.getToolkit().sync(); // necessary
    }


    /**
     * Called before performing and after actually performing an action. This 
     * causes the wait cursors to appear (just in case a reflexive 
     * window has to be opened). An obstacle is that mouse events and repaints 
     * are queued first and are executed afterwards. So we have to write 
     * the intended routine into a special runnable buffer ...
     */
    protected void startAction()
    {
	// A missing or disabled action gives audible feedback instead of a silent no-op.
	if (action == null || !action.isEnabled())
	{
	    Toolkit.getDefaultToolkit().beep();
	}
	else
	{
	    // The current cursor is saved before switching to the wait cursor, because run() restores
	    // exactly this value.
	    oldCursor = frame.getCursor();
	    frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    list.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    // Flushing forces the wait cursor onto the screen before the work is queued.
	    frame.getToolkit().sync(); // necessary
	    // Deferring the work lets pending paint events show the wait cursor first; run() then does
	    // the job on the event thread.
	    SwingUtilities.invokeLater(this);
	}
    }


    /**
     * Executed when a message starts to temporarily take place in the error 
     * message window.
     * @param arg the current error object.
     */
    public void update(Observable o, Object arg)
    {
	// Arguments that are not ErrorMessages are ignored.
	if (arg instanceof ErrorMessage)
	{
	    ErrorMessage error = (ErrorMessage) arg;
	    // A ClearErrorMessage empties the list and its tooltips instead of being shown as an
	    // entry.
	    if (error instanceof ClearErrorMessage)
	    {
		list.setToolTipText(null);
		label.setToolTipText(null);
		model.removeAllElements();
	    }
	    else
	    {
		// Messages are appended, so the list keeps arrival order.
		model.addElement(error);
	    }
	}
    }


	public void valueChanged(ListSelectionEvent ev)
    {
	// Events whose selected index equals selectedIndex cause no 
		// tooltip reassignment.
	int index = list.isSelectionEmpty() ? -1 : list.getSelectedIndex();
	if (index == selectedIndex) return;
	selectedIndex = index;

	Object value = list.getSelectedValue();

	String info;
	if (value == null)
	{
	    list.setToolTipText(null);
	    label.setToolTipText(null);
	}
	else if ((info = ((ErrorMessage) value).getPopupInfo()) != null &&
		 value instanceof LocatableErrorMessage)
	{
	    // Only locatable messages with popup info get the source prefix; other messages show their
	    // info unchanged, or no tooltip when it is null.
	    list.setToolTipText(sourcePrefix + info);
	    label.setToolTipText(sourcePrefix + info);
	}
	else
	{
	    list.setToolTipText(info);
	    label.setToolTipText(info);
	}
    }


    /**
     * Cell renderer for the elements of the scrollable list in the error 
     * message window.
     */
    static class ErrorCellRenderer extends JLabel implements ListCellRenderer
    {
	private final ErrorMsgPanel panel;

	private boolean focused;

	private Icon errIcon, warnIcon, succIcon;


	/**
	 * Constructs a new list cell renderer for ErrorMessages.
	 * @param  thePanel  the panel owning the list.
	 * @param  error     icon for error messages.
	 * @param  warning   icon for warning messages.
	 * @param  success   icon for success messages.
	 */
	public ErrorCellRenderer
	    (ErrorMsgPanel thePanel,
	     Icon error, Icon warning, Icon success)
	{
	    super();
			panel   = thePanel;
	    focused = false;
	    errIcon  = error;
	    warnIcon = warning;
	    succIcon = success;
	    setOpaque(true);
	}


	public Component getListCellRendererComponent
	    (JList listbox, Object obj, int index, boolean isSelected, boolean 
	     cellHasFocus)
	{
			if (obj == null)
			{
				setText("");
				setIcon(null);
			}
			else
			{
				ErrorMessage error = (ErrorMessage) obj;
				String text = error.getDescription();		
				setText(text);		
				// A priority of -1 means success and 0 means warning; any other value, including
				// numbers below -1, shows the error icon.
				switch (error.getPriority())
				{
				case ErrorMessage.MESSAGE:
					setIcon(succIcon);
					break;
				case ErrorMessage.WARNING:
					setIcon(warnIcon);
					break;
				default:
					setIcon(errIcon);
					break;
				}
			}
			
	    // The colours are set on every call because this one label is reused to paint all cells.
	    setBackground
		(isSelected ? SystemColor.textHighlight : SystemColor.window);
	    setForeground
		(isSelected ? SystemColor.textHighlightText : 
		 SystemColor.windowText);

	    // Returning the shared instance is why every property has to be reset above.
	    return this;
	}


	/**
	 * Is redefined to leave sufficient width for displaying the error icon.
	 * @return  the panel's recommended size.
	 */
	public Dimension getPreferredSize()
	{
	    Dimension prefSize = super.getPreferredSize();
	    // For example, a 120 pixel text width becomes 135.
	    prefSize.width += 15; // (for icon fitting)
	    return prefSize;
	}
    }
}
