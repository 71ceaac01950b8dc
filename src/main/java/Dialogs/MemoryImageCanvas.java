/*
 * Shows an int pixel array in MemoryImageSource's default RGB model as a fixed-size image;
 * preferred, minimum and maximum sizes all return that size, so layouts never stretch it.
 */
package Dialogs;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

public class MemoryImageCanvas extends Canvas
  {
  private Dimension size;
  private int[] pixels;
  private Image image;

  public MemoryImageCanvas(int pixels[], Dimension size)
    {
    this.pixels = pixels;
    this.size = new Dimension(size);
    // Rows start width pixels apart from offset 0, so the array needs at least width*height
    // entries.
    image =
        createImage(new MemoryImageSource(this.size.width, this.size.height,
        this.pixels, 0, this.size.width));
    }

  public MemoryImageCanvas(int pixels[], int width, int height)
    {
    this.pixels = pixels;
    size = new Dimension(width, height);
    image = createImage(new MemoryImageSource(size.width, size.height,
        this.pixels, 0, size.width));
    }

  public void paint(Graphics graphics)
    {
    graphics.drawImage(image, 0, 0, size.width, size.height, this);
    }

  public Dimension getPreferredSize()
    {
    // Returns the internal Dimension itself, so a caller that changes it also changes the painted
    // size.
    return(size);
    }

  public Dimension getMinimumSize()
    {
    return(size);
    }

  public Dimension getMaximumSize()
    {
    return(size);
    }
  }
