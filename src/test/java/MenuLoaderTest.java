/*
 * Builds AWT menus, menu bars and button tool bars from property text and checks the results
 * through the AWT component API. The property keys follow one scheme: a name lists child names
 * separated by spaces, and the suffixes Label, Action, Type and Accel give each name's label,
 * command, kind and shortcut. A shared recorder listener appends the action command of each
 * dispatched event to a list, so a test can compare the commands that items fire. The last test
 * runs HelloW's init and inspects the popup labels in its north panel.
 */
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

/**
 * The rules of MenuLoader and ToolBarLoader, and HelloW's popup-label menu panel.
 */
public class MenuLoaderTest {

    /**
     * Filled in dispatch order by the recorder below; JUnit makes a new instance for each test, so
     * every test starts with an empty list.
     */
    private final List<String> commands = new ArrayList<String>();
    private final ActionListener recorder = new ActionListener() {
	    public void actionPerformed(ActionEvent e) { commands.add(e.getActionCommand()); }
	};

    /**
     * Parses the text as a properties file, so each test states its whole configuration inline.
     */
    private static ResourceBundle bundle(String text) throws IOException {
	return new PropertyResourceBundle(new StringReader(text));
    }

    /**
     * Makes a fresh loader over the text with the recorder as default listener, so the items it
     * creates report their commands into commands.
     */
    private MenuLoader loader(String text) throws IOException {
	MenuLoader l = new MenuLoader(bundle(text));
	l.setDefaultActionListener(recorder);
	return l;
    }

    @Test
    public void missingLabelOrKeyLeavesTheEntryOut() throws IOException {
	// file has a label and lists a and b, but only a has a label; nolabel lists a but has no
	// nolabelLabel; nokey has no key at all.
	String text = "bar=file nolabel nokey\n"
	    + "file=a b\nfileLabel=File\naLabel=A\n"
	    + "nolabel=a\n"
	    + "tools=a b\n";
	MenuBar mb = loader(text).createMenuBar("bar");
	// Only file survives, with the single labelled entry a.
	assertEquals(1, mb.getMenuCount());
	assertEquals(1, mb.getMenu(0).getItemCount());
	assertEquals("A", mb.getMenu(0).getItem(0).getLabel());
	// A bar name with no key gives null rather than an empty bar.
	assertNull(loader(text).createMenuBar("none"));

	// The tool bar reads the same text: tools lists a and b, and b has no label, so only one
	// button is made.
	ToolBarLoader tl = new ToolBarLoader(bundle(text));
	Panel tb = tl.createToolBar("tools");
	assertEquals(1, tb.getComponentCount());
	assertEquals("A", ((Button) tb.getComponent(0)).getLabel());
	assertNull(tl.createToolBar("none"));
    }

    @Test
    public void separatorCheckboxSubmenuAndActions() throws IOException {
	// m lists five names, but odd has the type radio, and the expected count of 4 shows it is not
	// added; the labels check that a single ampersand is dropped and a doubled one gives a literal
	// ampersand.
	MenuLoader l = loader("m=a - c sub odd\nmLabel=&M\n"
			      + "aLabel=A&&&B\naAction=go\n"
			      + "cLabel=C\ncType=CheckBox\n"
			      + "sub=a\nsubLabel=Sub\nsubType=Menu\n"
			      + "oddLabel=Odd\noddType=radio\n"
			      + "tools=a - c\n");
	Menu m = l.createMenu("m");
	assertEquals("M", m.getLabel());
	assertEquals(4, m.getItemCount());
	assertEquals("A&B", m.getItem(0).getLabel());
	assertEquals("-", m.getItem(1).getLabel());

	CheckboxMenuItem c = (CheckboxMenuItem) m.getItem(2);
	// c has no cAction, so the recorder receives the item name "c"; a fires its aAction value
	// "go", giving [c, go] in dispatch order.
	c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c, ItemEvent.SELECTED));
	MenuItem a = m.getItem(0);
	a.dispatchEvent(new ActionEvent(a, ActionEvent.ACTION_PERFORMED, a.getActionCommand()));
	assertEquals("[c, go]", commands.toString());

	// sub has the type Menu, so it is built as a submenu from its own list, which reuses a's
	// label.
	Menu sub = (Menu) m.getItem(3);
	assertEquals("Sub", sub.getLabel());
	assertEquals("A&B", sub.getItem(0).getLabel());

	// without a listener items are disabled, submenus are not
	l.setDefaultActionListener(null);
	// With no default listener, items with a command are disabled, but a submenu stays enabled.
	assertFalse(l.createMenuItem("a").isEnabled());
	assertFalse(l.createMenuItem("c").isEnabled());
	assertTrue(l.createMenuItem("sub").isEnabled());

	// In a tool bar, "&A" loses its ampersand, "-" becomes a Label holding a single space, and c,
	// which has no cAction, uses its name as the command.
	ToolBarLoader tl = new ToolBarLoader(bundle("tools=a - c\naLabel=&A\naAction=go\ncLabel=C\n"));
	tl.setDefaultActionListener(recorder);
	Component[] tools = tl.createToolBar("tools").getComponents();
	assertEquals("A", ((Button) tools[0]).getLabel());
	assertEquals(" ", ((Label) tools[1]).getText());
	assertEquals("c", ((Button) tools[2]).getActionCommand());
    }

    @Test
    public void acceleratorMasksToggleOnCtrl() throws IOException {
	// Each Accel value is a key name followed by mask names: SHIFT_MASK named twice leaves shift
	// off; an unknown key name or a blank value still gives an item, only without a shortcut.
	MenuLoader l = loader("sLabel=S\nsAccel=VK_S\n"
			      + "shLabel=S\nshAccel=VK_S SHIFT_MASK\n"
			      + "twiceLabel=S\ntwiceAccel=VK_S SHIFT_MASK SHIFT_MASK\n"
			      + "altLabel=S\naltAccel=VK_F4 ALT_MASK CTRL_MASK\n"
			      + "badLabel=S\nbadAccel=VK_NOPE\n"
			      + "blankLabel=S\nblankAccel= \n");
	assertEquals(KeyEvent.VK_S, l.createMenuItem("s").getShortcut().getKey());
	assertFalse(l.createMenuItem("s").getShortcut().usesShiftModifier());
	assertTrue(l.createMenuItem("sh").getShortcut().usesShiftModifier());
	assertFalse(l.createMenuItem("twice").getShortcut().usesShiftModifier());
	// Modifiers other than shift do not show in a MenuShortcut, so for alt only the key and the
	// missing shift flag are checked.
	assertEquals(KeyEvent.VK_F4, l.createMenuItem("alt").getShortcut().getKey());
	assertFalse(l.createMenuItem("alt").getShortcut().usesShiftModifier());
	MenuItem bad = l.createMenuItem("bad");
	assertNotNull(bad);
	assertNull(bad.getShortcut());
	assertNull(l.createMenuItem("blank").getShortcut());
    }

    @Test
    public void helloWPopupLabelsEchoTheCommandOnItsLabel() {
	// init lays out the applet with a BorderLayout whose north component is a panel of two labels,
	// the first a PopupLabel for File.
	HelloW applet = new HelloW();
	applet.init();
	Panel panel = (Panel) ((BorderLayout) applet.getLayout()).getLayoutComponent(BorderLayout.NORTH);
	Component[] labels = panel.getComponents();
	assertEquals(2, labels.length);
	MenuLoader.PopupLabel file = (MenuLoader.PopupLabel) labels[0];
	assertEquals("File", file.getText());
	assertEquals("View", ((Label) labels[1]).getText());

	PopupMenu popup = file.popup;
	MenuItem exit = popup.getItem(0);
	assertNull(exit.getShortcut());
	// Firing the first popup item writes its command "exit" into the applet's label, and both
	// popup labels share the same pressed object.
	exit.dispatchEvent(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, exit.getActionCommand()));
	assertEquals("exit", applet.label.getText());
	assertSame(file.pressed, ((MenuLoader.PopupLabel) labels[1]).pressed);
    }
}
