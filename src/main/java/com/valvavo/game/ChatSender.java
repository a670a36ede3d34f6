/*
 * Sends trimmed chat text to one of three lobby channels, chosen by mode, or runs a stored
 * Runnable. The client field is cast to LobbyClient or to Runnable, depending on the mode, so the
 * object passed in must match the mode.
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class ChatSender implements Consumer {
    
    public final int mode;
    public final Object client;

    /**
     * The arguments come in the order (client, mode), the reverse of the field order.
     */
    public ChatSender(final Object client, final int mode) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public final void accept(Object input) {
        switch (mode)
         {
	        // Modes 0, 1 and 2 differ only in the channel name sent with "chat.send": recruit,
	        // party and draft. Text that is empty after trimming sends nothing.
	        case 0 -> {
                final LobbyClient lobby = ((LobbyClient) client);
               
                final String text = ((String[]) input)[0].trim();
                if (!text.isEmpty()) lobby.send("chat.send", "channel", "recruit", "text", text);
	        }
	        case 1 -> {
	        	final LobbyClient lobby = ((LobbyClient) client);
               
                final String text = ((String[]) input)[0].trim();
                if (!text.isEmpty()) lobby.send("chat.send", "channel", "party", "text", text);
	        }
	        case 2 -> {
                LobbyClient lobby = ((LobbyClient) client);
                final String text = ((String[]) input)[0].trim();
                if (!text.isEmpty()) lobby.send("chat.send", "channel", "draft", "text", text);
	        } default -> {
                // For any other mode the input is ignored and the stored object runs as a
                // Runnable.
                final Runnable action = ((Runnable) client);
                action.run();
            }
        }
    }
}
