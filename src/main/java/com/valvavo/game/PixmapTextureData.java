/*
 * Supplies a decoded image to the texture loader on demand, pulling it from a supplier. The
 * constructor prepares at once, so width, height and format are filled in before anyone asks.
 * consumePixmap hands the image over and forgets it, and a later prepare or consume fetches a
 * fresh one from the supplier.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.TextureData;

import java.util.function.Supplier;

public final class PixmapTextureData implements TextureData
{
    public Pixmap pixmap;
    public int width;
    public int height;
    public Pixmap.Format format = Pixmap.Format.RGBA8888;
    public final boolean useMipMaps;
    /**
     * Must yield a Pixmap, because prepare casts the result and reads the size from its
     * native pixmap.
     */
    public final Supplier pixmapSupplier;
    
    public PixmapTextureData(Supplier pixmapSupplier, boolean useMipMaps)
    {
        this.pixmapSupplier = pixmapSupplier;
        this.useMipMaps = useMipMaps;
        this.prepare();
    }
    
    @Override
    public final Pixmap consumePixmap()
    {
        // After an earlier consume the field is null, so a second consume pulls a new image
        // instead of returning null.
        if(this.pixmap == null)
        {
            this.prepare();
        }
        
        var result = this.pixmap;
        // Cleared so the caller owns the image; isPrepared stays false until the next prepare.
        this.pixmap = null;
        return result;
    }
    
    @Override
    public final boolean useMipMaps()
    {
        return this.useMipMaps;
    }
    
    @Override
    public final boolean isManaged()
    {
        return true;
    }
    
    public final boolean isAsyncPrepare()
    {
        return true;
    }
    
    @Override
    public final void prepare()
    {
        if(this.pixmap == null)
        {
            this.pixmap = (Pixmap) this.pixmapSupplier.get();
            this.width = this.pixmap.getWidth();
            this.height = this.pixmap.getHeight();
            this.format = this.pixmap.getFormat();
        }
    }
    
    @Override
    public final void consumeCustomData(int target)
    { 
        throw new UnsupportedOperationException();
    }
    
    @Override
    public final Pixmap.Format getFormat()
    {
        return this.format;
    }
    
    @Override
    public final int getHeight()
    {
        return this.height;
    }
    
    @Override
    public final TextureData.TextureDataType getType()
    {
        return TextureData.TextureDataType.Pixmap;
    }
    
    @Override
    public final int getWidth()
    {
        return this.width;
    }
    
    @Override
    public final boolean disposePixmap()
    {
        return true;
    }

    @Override
    public final boolean isPrepared()
    {
        return this.pixmap != null;
    }
}
