/*
 * Loads an image from a file and returns a copy of it in RGBA8888 with every pixel outside a
 * circle cleared to 0, which is fully transparent in that format. Every branch of mode runs the
 * same steps: decode the file, draw it into a new image of the same size, dispose the source, then
 * clear the pixels outside the circle. The returned Pixmap belongs to the caller.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.files.FileHandle;

import java.util.function.Supplier;

/**
 * Loads an image and trims it to a circle
 */
public final class CirclePixmapSupplier implements Supplier {

  public final FileHandle file;
  public final int mode;

  public CirclePixmapSupplier(FileHandle file, int mode) {
    this.mode = mode;
    this.file = file;
  }

  @Override
  public final Object get() {
    switch (mode) {
      case 0: {
        Pixmap source = new Pixmap(file);
        // The copy has the source's width and height but a fixed RGBA8888 format, so the alpha
        // clearing below works whatever the file's format.
        Pixmap circle = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        circle.setBlending(Pixmap.Blending.None);
        circle.setFilter(Pixmap.Filter.NearestNeighbour);
        circle.drawPixmap(source, 0, 0);
        // The source is disposed only after drawPixmap, because the copy is made from its pixels.
        source.dispose();
        // center and radius both come from the width
        int radius = circle.getWidth() / 2;
        for (int x=0;x<circle.getWidth();x++) {
          for (int y=0;y<circle.getHeight();y++) {
            int dx = x - radius;
            int dy = y - radius;
            // With width 100 the radius is 50: pixel (0,0) gives 2500+2500=5000 > 2500 and is
            // cleared, while (50,10) gives 0+1600 ≤ 2500 and is kept. Height is not used for the
            // center, so in a 100×150 image row 120 gives dy=70 and is always cleared.
            if (dx * dx + dy * dy > radius * radius) {
              circle.drawPixel(x, y, 0);
            }
          }
        }
        return circle;
      }
      case 1: {
        Pixmap source = new Pixmap(file);
        Pixmap circle = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        circle.setBlending(Pixmap.Blending.None);
        circle.setFilter(Pixmap.Filter.NearestNeighbour);
        circle.drawPixmap(source, 0, 0);
        source.dispose();
        int radius = circle.getWidth() / 2;
        for (int x=0;x<circle.getWidth();x++) {
          for (int y=0;y<circle.getHeight();y++) {
            int dx = x - radius;
            int dy = y - radius;
            if (dx * dx + dy * dy > radius * radius) {
              circle.drawPixel(x, y, 0);
            }
          }
        }
        return circle;
      }
      default: {
        Pixmap source = new Pixmap(file);
        Pixmap circle = new Pixmap(source.getWidth(), source.getHeight(), Pixmap.Format.RGBA8888);
        circle.setBlending(Pixmap.Blending.None);
        circle.setFilter(Pixmap.Filter.NearestNeighbour);
        circle.drawPixmap(source, 0, 0);
        source.dispose();
        int radius = circle.getWidth() / 2;
        for (int x=0;x<circle.getWidth();x++) {
          for (int y=0;y<circle.getHeight();y++) {
            int dx = x - radius;
            int dy = y - radius;
            if (dx * dx + dy * dy > radius * radius) {
              circle.drawPixel(x, y, 0);
            }
          }
        }
        return circle;
      }
    }
  }
}
