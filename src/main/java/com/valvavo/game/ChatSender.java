/*
 * Sends trimmed chat text to one of three lobby channels, chosen by mode, or runs a stored
 * Runnable. The client field is cast to LobbyClient or to Runnable, depending on the mode, so the
 * object passed in must match the mode.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

import java.util.function.Consumer;

public final class ChatSender implements Consumer {
    
    public final int mode;
    public final Object client;

    /**
     * The arguments come in the order (client, mode), the reverse of the field order.
     */
    public ChatSender(final Object client, final int dim) {
        this.mode = dim;
        this.client = client;
    }

    @Override
    public final void accept(Object input) {
        final int by = this.mode;
        final var idk = this.client;
        switch (by)
         {
	        // Modes 0, 1 and 2 differ only in the channel name sent with "chat.send": recruit,
	        // party and draft. Text that is empty after trimming sends nothing.
	        case 0 -> {
                final LobbyClient lobbyClient2 = ((LobbyClient) idk);
               
                final String text2 = ((String[]) input)[0].trim();
                if (!text2.isEmpty()) lobbyClient2.send("chat.send", "channel", "recruit", "text", text2);
	        }
	        case 1 -> {
	        	final LobbyClient lobbyClient1 = ((LobbyClient) idk);
               
                final String text1 = ((String[]) input)[0].trim();
                if (!text1.isEmpty()) lobbyClient1.send("chat.send", "channel", "party", "text", text1);
	        }
	        case 2 -> {
                LobbyClient lobbyClient = ((LobbyClient) idk);
                final String text = ((String[]) input)[0].trim();
                if (!text.isEmpty()) lobbyClient.send("chat.send", "channel", "draft", "text", text);
	        } default -> {
                // For any other mode the input is ignored and the stored object runs as a
                // Runnable.
                final Runnable aqq = ((Runnable) idk);
                Color ww = BattleScreen.borderGold;
                aqq.run();
            }
        }
    }
}
