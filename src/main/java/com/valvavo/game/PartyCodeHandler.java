/*
 * Checks a party room code and asks the lobby to join that party. Both modes behave the same: a
 * code of 4 to 10 digits, after trimming, is sent as "party.join", and anything else shows a
 * format error on the screen.
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class PartyCodeHandler implements Consumer
{
    public final int mode;
    public final LobbyClient client;
    public final BattleScreen screen;

    public PartyCodeHandler(final LobbyClient target, final BattleScreen cls, final int dim)
    {
        this.mode = dim;
        this.client = target;
        this.screen = cls;
    }

    @Override
    public final void accept(final Object input) {
    	
        final int by = this.mode;
        final var logger = this.screen;
        final var login = this.client;
        switch (by)
         {
	        case 0 -> {
	        	final String s2 = ((String[])input)[0].trim();
                // Only ASCII digits pass, 4 to 10 of them. Input is trimmed first, so " 12345 " is
                // sent as "12345".
                if (s2.matches("[0-9]{4,10}")) {
                    login.send("party.join", "code", s2);
                } else {
                    logger.showMessage("房号格式有误");
                }
	        }
	        
            default -> {
                final String s = ((String[])input)[0].trim();
                if (s.matches("[0-9]{4,10}")) {
                     login.send("party.join", "code", s);
                } else {
                     logger.showMessage("房号格式有误");
                } 
            }
        }
    }
}
