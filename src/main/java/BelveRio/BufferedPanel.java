package BelveRio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * Panel-Klasse ohne Flackern durch Verwendung von OffScreen-Images
 */
public class BufferedPanel extends Panel {
    private Image offImage;
    private Graphics offGrfx;

//~Iniz --------------------------------------------------

public BufferedPanel() {
}
public BufferedPanel(LayoutManager layout) {
	super(layout);
}

//~Operatoren --------------------------------------------

public void update(Graphics g) {
	Dimension d = getSize();
	// The buffer is made on the first update, and again whenever the panel's size has changed.
	if (offGrfx == null || offImage.getWidth(null) != d.width || offImage.getHeight(null) != d.height) {
		this.offImage = createImage(d.width, d.height);
		this.offGrfx = offImage.getGraphics();
	}
	// Each frame is drawn offscreen on the cleared background and copied with one drawImage, so no
	// blank frame is seen.
	offGrfx.setColor(getBackground());
	offGrfx.fillRect(0,0,d.width,d.height);
	offGrfx.setColor(Color.black);
	paint(offGrfx);
	g.drawImage(offImage, 0, 0, null);

}

}	// Ende BufferedPanel
