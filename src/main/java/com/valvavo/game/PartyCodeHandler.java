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

    public PartyCodeHandler(final LobbyClient client, final BattleScreen screen, final int mode)
    {
        this.mode = mode;
        this.client = client;
        this.screen = screen;
    }

    @Override
    public final void accept(final Object input) {
    	
        switch (mode)
         {
	        case 0 -> {
	        	final String code = ((String[])input)[0].trim();
                // Only ASCII digits pass, 4 to 10 of them. Input is trimmed first, so " 12345 " is
                // sent as "12345".
                if (code.matches("[0-9]{4,10}")) {
                    client.send("party.join", "code", code);
                } else {
                    screen.showMessage("房号格式有误");
                }
	        }
	        
            default -> {
                final String code = ((String[])input)[0].trim();
                if (code.matches("[0-9]{4,10}")) {
                     client.send("party.join", "code", code);
                } else {
                     screen.showMessage("房号格式有误");
                } 
            }
        }
    }
}
