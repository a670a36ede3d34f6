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

    public RoomParseFunction(final BattleConfig parser, final int mode) {
        this.mode = mode;
        this.parser = parser;
    }

    @Override
    public final Object apply(final Object s) {
    	
        final String tag = (String) s;
        // loadModels runs before the mode is checked, so every call loads the models.
        CachedAsset[] models = this.parser.loadModels(tag);
      
        switch (this.mode)
        {
	        default -> {
	        	return models;
	        }
        }
    }
}
