/*
 * Thin separator drawn as a sunken 3D rectangle two pixels thick, horizontal by default or
 * vertical when built with true.
 */
package BelveRio;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

/**
 * Separator
 *
 */
public class SeparatorCanvas extends Canvas {
	private boolean vertical = false;

public SeparatorCanvas() {
}
public SeparatorCanvas(boolean vert) {
	this.vertical = vert;
}
/**
 * The 10000-pixel length lets layouts stretch it along its axis while its thickness stays at 2.
 */
public Dimension getMaximumSize() {
	if(vertical)
		return new Dimension(2,10000);
	else
		return new Dimension(10000,2);
}
public Dimension getMinimumSize() {
	return new Dimension(2,2);
}
public Dimension getPreferredSize() {
	if(vertical)
		return new Dimension(2,100);
	else
		return new Dimension(100,2);
}
public void paint(Graphics g) {
	g.setColor(SystemColor.control);
	g.draw3DRect(0,0,this.getSize().width-1,this.getSize().height-1,false);
}

}
