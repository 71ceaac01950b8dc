package BelveRio;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

/**
 * Canvas that shows an image at its own size. The constructor waits until the image is
 * loaded, so the size is known when the window is packed.
 */
public class ImageCanvas extends Canvas {
	private Image image;
	private Dimension size;

public ImageCanvas(Image image) {
	this.image = image;
	MediaTracker tracker = new MediaTracker(this);
	tracker.addImage(image, 0);
	// An interrupt ends the wait early; the size is then whatever is known, held at 0 or more by
	// the clamp below.
	try {
		tracker.waitForID(0);
	} catch (InterruptedException e) {
	}
	// An image that failed to load has no size; the canvas is then empty.
	size = new Dimension(Math.max(image.getWidth(this), 0), Math.max(image.getHeight(this), 0));
}
public Dimension getMinimumSize() {
	return size;
}
public Dimension getPreferredSize() {
	return size;
}
public void paint(Graphics g) {
	// The canvas is the observer, so it is repainted as more image data arrives.
	g.drawImage(image, 0, 0, this);
}
}
