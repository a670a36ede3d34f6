/*
 * Casts its argument to String and returns the CachedAsset array that BattleConfig.loadModels
 * gives for it. The mode is read but does not change the result.
 */
package com.valvavo.game;

import java.util.function.Function;

public final class RoomParseFunction implements Function
{
    public final int mode;
    public final BattleConfig parser;

    public RoomParseFunction(final BattleConfig matcher, final int dim) {
        this.mode = dim;
        this.parser = matcher;
    }

    @Override
    public final Object apply(final Object s) {
    	
        final String t = (String) s;
        // loadModels runs before the mode is checked, so every call loads the models.
        CachedAsset[] ts = this.parser.loadModels(t);
        final int by = this.mode;
      
        switch (by)
        {
	        default -> {
	        	return ts;
	        }
        }
    }
}
