/*
 * Drives the BelveRio text fields and BufferedPanel by calling their listener and paint methods
 * directly with synthetic events. Each test then checks whether the event was consumed and what
 * text, selection or pixels result. Frames are shown or given a peer where selection, popups or
 * drawing need one. They are disposed in finally blocks, so a failed assertion leaves no window
 * open.
 */
package BelveRio;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The text fields of the BelveRio mains: digits only, completion, popup choice.
 * Needs a display (xvfb-run).
 */
public class HelpersWidgetTest {

	/**
	 * AWT requires KEY_TYPED events to carry VK_UNDEFINED as key code, so only the character tells
	 * the fields what was typed.
	 */
	private static KeyEvent typed(java.awt.Component c, char ch) {
		return new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ch);
	}

	@Test
	public void intTextFieldRejectsNonDigits() {
		IntTextField itf = new IntTextField();
		KeyEvent e = typed(itf, 'a');
		// A consumed event is one the field refuses or handles itself, so isConsumed shows which
		// keys get through.
		itf.keyTyped(e);
		assertTrue(e.isConsumed());
		e = typed(itf, '-');
		itf.keyTyped(e);
		assertTrue(e.isConsumed());
		// The minus sign is refused until negative values are enabled.
		itf.enableNegativeValues(true);
		e = typed(itf, '-');
		itf.keyTyped(e);
		assertFalse(e.isConsumed());
		e = typed(itf, '5');
		itf.keyTyped(e);
		assertFalse(e.isConsumed());
		itf.setText("-12");
		// getInteger parses the whole text, sign included.
		assertEquals(Integer.valueOf(-12), itf.getInteger());
	}

	@Test
	public void smartTextFieldCompletesAndSelectsTheTail() {
		Frame f = new Frame();
		SmartTextField stf = new SmartTextField(new String[] {"Franz", "Sepp", "Hugo"}, true, 15);
		f.add(stf);
		f.pack();
		// The frame is shown so the field has a peer and its selection can be read back.
		f.setVisible(true);
		try {
			KeyEvent e = typed(stf, 'S');
			// Typing S completes to the list entry Sepp and selects the added tail "epp". The key
			// is consumed because the field sets the text itself.
			stf.keyTyped(e);
			assertTrue(e.isConsumed());
			assertEquals("Sepp", stf.getText());
			assertEquals("epp", stf.getSelectedText());
			// the next key completes from the start of the selection
			e = typed(stf, 'e');
			stf.keyTyped(e);
			assertTrue(e.isConsumed());
			assertEquals("pp", stf.getSelectedText());
			stf.setText("");
			// No entry starts with x, so the key passes unconsumed. The text stays empty because
			// keyTyped is called directly rather than through the component's own input handling.
			e = typed(stf, 'x');
			stf.keyTyped(e);
			assertFalse(e.isConsumed());
			assertEquals("", stf.getText());
		} finally {
			f.dispose();
		}
	}

	@Test
	public void bufferedPanelDrawsAllOfItsNewSize() {
		Frame f = new Frame();
		BufferedPanel p = new BufferedPanel() {
			public void paint(java.awt.Graphics g) {
				g.setColor(java.awt.Color.red);
				g.fillRect(0, 0, getWidth(), getHeight());
			}
		};
		f.add(p);
		// addNotify gives the frame and panel peers without showing the frame.
		f.addNotify();
		try {
			BufferedImage screen = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
			// The panel draws first at 20x20 and then at 60x60. Pixel (50,50) lies outside the
			// first size, so it is red only if the second update covered the whole new area.
			p.setSize(20, 20);
			p.update(screen.getGraphics());
			p.setSize(60, 60);
			p.update(screen.getGraphics());
			// getRGB includes alpha, so opaque red reads as 0xffff0000.
			assertEquals(0xffff0000, screen.getRGB(50, 50));
		} finally {
			f.dispose();
		}
	}

	@Test(timeout = 20000)
	public void comboTextFieldTakesThePopupChoice() throws Exception {
		Frame f = new Frame();
		ComboTextField ctf = new ComboTextField("Hi,there", 15);
		ctf.add("Test1");
		ctf.add("Test2");
		f.add(ctf);
		f.pack();
		f.setVisible(true);
		try {
			// The button's event is dispatched on the event thread and waited for, so the popup is
			// filled before its item count is read.
			EventQueue.invokeAndWait(() -> ctf.btn.dispatchEvent(
					new ActionEvent(ctf.btn, ActionEvent.ACTION_PERFORMED, "v")));
			assertEquals(2, ctf.popup.getItemCount());
			// Choosing an item is simulated by passing the second popup item's event straight to
			// the field's actionPerformed.
			ctf.actionPerformed(new ActionEvent(ctf.popup.getItem(1), ActionEvent.ACTION_PERFORMED, "Test2"));
			assertEquals("Test2", ctf.getText());
		} finally {
			f.dispose();
		}
	}
}
