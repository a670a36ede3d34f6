/*
 * Builds small RGBA8888 images on demand, one kind per mode. Modes 0 and 1 give plain white
 * images. Modes 2 and 3 give tinted strips with a smoothstep alpha fade. Mode 4 gives an opaque
 * vertical colour gradient. Any other value falls through the switch to a 64×64 white radial glow.
 * Each call allocates a new Pixmap, and each branch sets the image's current colour before
 * writing pixels with it.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;

import java.util.function.Supplier;

public final class TextureSupplier implements Supplier
{
    public final int kind;

    public TextureSupplier(final int kind) { this.kind = kind; }

    @Override
    public final Object get()
     {
        switch (kind)
         {
	        // A single white pixel, returned as a 1×1 image.
	        case 0 -> {
	        	 Pixmap image = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
	             image.setColor(Color.WHITE);
	             image.fill();
	             return image;
	        }
	        case 1 -> {
	        	 Pixmap image = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
	             image.setColor(Color.WHITE);
	             image.fill();
	             return image;
	        }
	        case 3 -> { 
	        	 Pixmap image = new Pixmap(64, 1, Pixmap.Format.RGBA8888);
	        	 for (int x = 0; x < 64; x++) {
	                 // t runs from 0 at x=0 to 1 at x=63. Alpha t²(3−2t) gives 0 at the left edge
	                 // and 1 at the right. At x=31, t≈0.492 and alpha≈0.488.
	                 final float t = (float)x / 63.0F;

	                 // Smoothstep fade along the row.
	                 image.setColor(0.047F, 0.196F, 0.227F, (3.0F - t * 2.0F) * (t * t));
	                 image.drawPixel(x, 0);
	             }
	             return image;
	        }
	        
	        case 2 -> {
	        	 Pixmap image = new Pixmap(1, 64, Pixmap.Format.RGBA8888);
	        	 for (int y = 0; y < 64; y++) {
	                 // t is reversed here, so y=0 has t=1 (alpha 1) and y=63 has t=0 (alpha 0).
	                 final float t = 1.0F - (float)y / 63.0F;

	                 // Smoothstep fade down the column, strongest at the top.
	                 image.setColor(0.035F, 0.141F, 0.173F, (3.0F - t * 2.0F) * (t * t));
	                 image.drawPixel(0, y);
	             }
	             return image;
	        }
	        
	        case 4 -> {
	        	 Pixmap image = new Pixmap(1, 64, Pixmap.Format.RGBA8888);
	        	 for (int y = 0; y < 64; y++) {
	                 // t runs from 0 at the top row to 1 at the bottom, so each channel moves from
	                 // its first value to its second down the column.
	                 final float t = (float)y / 63.0F;
	                 final float red = MathUtils.lerp(0.985F, 0.72F, t);
	                 final float green = MathUtils.lerp(0.905F, 0.485F, t);
	                 final float blue = MathUtils.lerp(0.6F, 0.14F, t);

	                 // Alpha is fixed at 1, so this strip is fully opaque, unlike the faded
	                 // strips.
	                 image.setColor(red, green, blue, 1.0F);
	                 image.drawPixel(0, y);
	        	 }
                 return image;
	        }
	        
        }
        
        // Radial glow: white with alpha falling off cubically from the centre.
        Pixmap image = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
        for (int y = 0; y < 64; ++y) {
               for (int x = 0; x < 64; ++x) {

                   // The centre lies between pixels 31 and 32, so dx and dy run symmetrically from
                   // -1 at the first column or row to +1 at the last.
                   final float dx = ((float)x - 31.5F) / 31.5F;
                   final float dy = ((float)y - 31.5F) / 31.5F;
                   // Clamping at 1 makes the corners, where the raw distance reaches about 1.414,
                   // come out fully transparent instead of negative.
                   final float dist = Math.min(1.0F, (float)
                           Math.sqrt(dy * dy + dx * dx));

                   final float lensed = 1.0F - dist;
                   // Cubic falloff: pixel (31,31) has dist≈0.022 and alpha≈0.934, and a pixel on
                   // the edge, such as (0,31), gets alpha 0.
                   final float bright = lensed * lensed * lensed;

                   image.setColor(1.0F, 1.0F, 1.0F, bright);
                   image.drawPixel(x, y);
               }
           }
           return image;
    }
}
