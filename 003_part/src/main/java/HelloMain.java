import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Builds a standalone window around the HelloW applet and loads its menu bar and toolbar from the
 * "Menu" resource bundle.
 */
public class HelloMain implements ActionListener
{
    public static void main( String args[] )
    {
	Applet applet = new HelloW();
	Frame frame = new Frame( "HelloMain" );

	// The applet is initialised and started by hand here, as no browser is present to do it.
	applet.init();
	applet.start();

	loadGUI( frame );

	frame.add( "Center", applet );
	// Closing the window ends the whole program with exit status zero.
	frame.addWindowListener( new WindowAdapter() {
	    public void windowClosing( WindowEvent e ) { 
		System.exit(0); 
	    } 
	});

	frame.pack();
	frame.show();
    }

    /**
     * Exits with status 1 when no "Menu" bundle exists for the default locale, so no window is
     * shown without its menus.
     */
    protected static void loadGUI( Frame frame )
    {
	// Get the ResourceBundle that contains the menu definitions
	ResourceBundle menuResource;
	try { menuResource = ResourceBundle.getBundle( 
                                 "Menu",
                                  Locale.getDefault() );

	// A single instance serves as the default listener for both menu items and toolbar buttons.
	HelloMain classWithUILoaded = new HelloMain();

	// Instantiate a MenuLoader and a ToolBarLoader to load in the menu
	// and toolbar definitions.
	MenuLoader    menuLoader = new MenuLoader( menuResource );
	ToolBarLoader toolBarLoader = new ToolBarLoader( menuResource );

	menuLoader.setDefaultActionListener( classWithUILoaded );
	toolBarLoader.setDefaultActionListener( classWithUILoaded );

	// Create a menubar and add it to the frame
	frame.setMenuBar( menuLoader.createMenuBar( "menubar" ) );

	// The layout is set before the toolbar is added, so "North" is read as a BorderLayout region.
	frame.setLayout( new BorderLayout() );


	// Create a toolbar and add it to the frame
	frame.add( "North", toolBarLoader.createToolBar( "toolbar" ) );
	}
	catch (MissingResourceException e)
	{
	    System.err.println( "Menu.properties not found");
	    System.exit(1);
	    return;
	}
    }

    /**
     * Only the "exit" command is handled; any other command reaching this listener fails the
     * assertion.
     */
    public void actionPerformed( ActionEvent e )
    {
	if ( e.getActionCommand().equals( "exit" ) )
	    System.exit( 0 );
	else
	    Assert.assert_( false );
    }
}
