import java.awt.CheckboxMenuItem;
import java.awt.Event;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Builds AWT menus from a ResourceBundle: a key lists member names separated by whitespace, and
 * each member's properties are read from that name plus the Label, Type, Action or Accel suffix.
 */
class MenuLoader 
{
    static public final String LABEL_SUFFIX = "Label";
    static public final String ACCEL_SUFFIX = "Accel";
    static public final String ACTION_SUFFIX = "Action";
    static public final String TYPE_SUFFIX = "Type";

    static public final String TYPE_ITEM = "menuitem";
    static public final String TYPE_MENU = "menu";
    static public final String TYPE_CHECKBOX = "checkbox";

    public static final char MNEMONIC_ESCAPE = '&';

    private static Class eventClass, keyEventClass;

    static {
	try {
	    keyEventClass = Class.forName( "java.awt.event.KeyEvent" );
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}

	try {
	    eventClass = Class.forName( "java.awt.Event" );
	} catch (ClassNotFoundException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Turns checkbox item state changes into ActionEvents that carry the item's action command, so
     * checkbox items use the same listeners as plain items.
     */
    class ActionAdapter implements ItemListener
    {
	Hashtable listeners;

	public ActionAdapter() {
	    super();
	    listeners = new Hashtable( 1 );
	}

	public synchronized void addActionListener( ActionListener l ) {
	    // Only the keys are used, so adding the same listener twice still delivers each event to
	    // it once.
	    listeners.put( l, new Object() );
	}
	public synchronized void removeActionListener( ActionListener l ) {
	    listeners.remove( l );
	}
	public void itemStateChanged( ItemEvent e ) {
	    Enumeration e_l = listeners.keys();
	    Object srcObj = e.getSource();
	    String acmd = "";

	    if ( srcObj instanceof CheckboxMenuItem )
		acmd = ((CheckboxMenuItem)srcObj).getActionCommand();

	    while ( e_l.hasMoreElements() )
		((ActionListener)e_l.nextElement()).actionPerformed
		    ( new ActionEvent( srcObj, ActionEvent.ACTION_PERFORMED, 
				       acmd ) );
	}
    }

    MenuLoader( ResourceBundle resources ) {
	this.resources = resources;
	defaultAction = null;
    }

    /**
     * Removes each '&' and records the following character as the mnemonic; "&&" gives a literal
     * '&'. For example, "E&xit" returns "Exit" with 'x' stored, and a trailing '&' is dropped.
     */
    private static String filterMnemonic( String label, char mnemonic[] )
    {
	int ix = label.indexOf( MNEMONIC_ESCAPE );

	if ( ix < 0 )
	    return label;
	else
	{
	    if ( ix+1 < label.length() )
	    {
		char ch = label.charAt(ix+1);
		if ( ch != MNEMONIC_ESCAPE )
		    mnemonic[0] = ch;
		return label.substring( 0, ix ) + ch + 
		    filterMnemonic( label.substring(ix+2), mnemonic );
	    }
	    else /* ix+1 == label.length() */
		return label.substring( 0, ix ); // escape char is last
	}
    }

    private ResourceBundle resources;
    private ActionListener defaultAction;
  
    public ActionListener getDefaultActionListener() {
	return defaultAction;
    }
    public void setDefaultActionListener( ActionListener l ) {
	defaultAction = l;
    }

    /**
     * Returns null when the label is missing or the type is unknown; a missing type means a plain
     * item and a missing action defaults to the item name.
     */
    public MenuItem createMenuItem( String name ) {
	String label = getResourceString( name + LABEL_SUFFIX ),
	       type =  getResourceString( name + TYPE_SUFFIX ),
	       action = getResourceString( name + ACTION_SUFFIX ),
	       accelKey = getResourceString( name + ACCEL_SUFFIX );
	char mnemonic[] = new char[1];
	MenuItem retval;
	ActionAdapter adapter=null;
	ActionListener listener=null;
	boolean deferListener=false;
	
	if ( label == null ) 
	{
	    reportError( "Label for menu item key \"" + name + 
			     "\" not found" );
	    return null;
	}

	label = filterMnemonic( label, mnemonic );

	if ( type!=null )
	    type = type.toLowerCase();

	if ( action == null )
	    action = name;

	// The type is compared after lowercasing, so "Menu" and "MENU" both match.
	if ( type == null || type.equals( TYPE_ITEM ) ) 
	{
	    retval = new MenuItem( label );
	    ((MenuItem)retval).setActionCommand( action );

	    listener = getAction( action );
	}
	else if ( type.equals( TYPE_CHECKBOX ) ) 
	{
	    retval = new CheckboxMenuItem( label );
	    ((CheckboxMenuItem)retval).setActionCommand( action );

	    // Checkbox items send item events instead of action events, so the listener is attached to
	    // the adapter rather than to the item.
	    deferListener = true;
	    listener = getAction( action );

	    adapter = new ActionAdapter();
	    ((CheckboxMenuItem)retval).addItemListener( adapter );
	} 
	else if ( type.equals( TYPE_MENU ) ) 
	{
	    retval = createMenu( name );
	    listener = null;
	}
	else
	{
	    reportError( "Unknown menu type: " + type );
	    return null;
	}

	// An item or checkbox that has no listener is disabled; submenus stay enabled.
	if ( listener != null )
	    if ( deferListener )
		adapter.addActionListener( listener );
	    else
		((MenuItem)retval).addActionListener( listener );
	else if ( type==null || !type.equals( TYPE_MENU ) )
	    retval.setEnabled( false );

	if ( accelKey != null ) 
	{
	    try {
		// The first token names a KeyEvent field and any further tokens name Event mask fields.
		// For example, "VK_S SHIFT_MASK" gives VK_S with shift.
		String parts[] = tokenize( accelKey );
		int ak = keyEventClass.getField( parts[0] ).getInt( null );
		// Starting from CTRL_MASK lets each listed mask toggle its own bit; only the shift bit
		// decides the shortcut's shift flag.
		int shifted = Event.CTRL_MASK; // so we can use ^ with it
		boolean sft;

		for ( int i=1; i<parts.length; i++ )
		    shifted ^= eventClass.getField( parts[i] ).getInt( null );
		sft = (shifted & Event.SHIFT_MASK) != 0;

		((MenuItem)retval).setShortcut( new MenuShortcut( ak, sft ) );
	    }
	    catch ( NoSuchFieldException e ) {
		reportError( "Unknown keycode: " + accelKey );
	    } catch ( SecurityException e ) {
		e.printStackTrace();
	    } catch ( IllegalAccessException e ) {
		e.printStackTrace();
	    }
	}

	return retval;
    }

    protected ActionListener getAction( String action ) {
	return defaultAction;
    }

    /**
     * Returns null instead of throwing when the key is missing.
     */
    protected String getResourceString( String name ) {
	String str;

	try {
	    str = resources.getString(name);
	}
	catch (MissingResourceException e) {
	    str = null;
	}

	return str;
    }

    protected String[] tokenize( String input )
    {
	Vector v = new Vector();
	StringTokenizer t = new StringTokenizer( input );
	String cmd[];
	
	while (t.hasMoreTokens())
	    v.addElement( t.nextToken() );

	cmd = new String[v.size()];

	for ( int i=0; i<cmd.length; i++ )
	    cmd[i] = (String)v.elementAt(i);

	return cmd;
    }
    
    /**
     * Menus that cannot be built are skipped, so a bad entry leaves the rest of the bar intact.
     */
    protected MenuBar createMenuBar( String name )
    {
	MenuBar retval = new MenuBar();
	String members = getResourceString(name); 
	String[]   parts;
	
	if ( members == null )
	{
	    reportError( "MenuBar \"" + name + "\" not found or empty" );
	    return null;
	}

	parts = tokenize( members );

	for ( int i=0; i<parts.length; i++ )
	{
	    Menu menu = createMenu( parts[i] );

	    if ( menu != null )
		retval.add( menu );
	}
	
	return retval;
    }

    protected Menu createMenu( String name ) 
    {
	String labelKey = name + LABEL_SUFFIX;
	String members = getResourceString( name ); 
	String label = getResourceString( labelKey ),
	       parts[];
	char mnemonic[] = new char[1];

	if ( members == null )
	{
	    reportError( "Menu \"" + name + "\" not found or empty" );
	    return null;
	}

	parts = tokenize( members );

	if ( label == null )
	{
	    reportError( "Label for menu key \"" + name + "\" not found" );
	    return null;
	}

	label = filterMnemonic( label, mnemonic );

	if ( members == null )
	{
	    reportError( "Menu \"" + name + "\" not found or empty" );
	    return null;
	}

	Menu menu = new Menu( label );

	for ( int i=0; i<parts.length; i++ )
	{
	    // A "-" entry adds a separator instead of an item.
	    if ( parts[i].equals( "-" ) )
		menu.addSeparator();
	    else
	    {
		MenuItem subMenu = createMenuItem( parts[i] );
			
		if ( subMenu != null )
		    menu.add( subMenu );
	    }
	}
		
	return menu;
    }

    protected void reportError( String message )
    {
	System.err.println( "MenuLoader: " + message + "." );
    }
}
