/*
 * Panel whose getInsets returns the Insets given at construction, or zero on every side, so a
 * layout keeps that margin around the children; the passed object is stored as it is.
 */
package BelveRio;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

/**
 * Leeres Panel mit einstellbaren Insets.
 */
public class InsetsPanel extends Panel {
	private Insets insets = null;

public InsetsPanel() {
	this.insets = new Insets(0,0,0,0);
}
public InsetsPanel(Insets i) {
	this.insets = i;
}
public InsetsPanel(LayoutManager layout) {
	super(layout);
	this.insets = new Insets(0,0,0,0);
}
public InsetsPanel(LayoutManager layout,Insets i) {
	super(layout);
	this.insets = i;
}
public Insets getInsets() {
	return insets;
}
}
