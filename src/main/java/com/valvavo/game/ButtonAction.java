/*
 * Turns the first string of a String[] input into one of four actions, chosen by mode. Any mode
 * other than 0 to 2 sends a request with a follow-up prompt that reads its reply. Mode 0 sends a
 * room-bound request. Mode 1 joins a team by numeric room code, and mode 2 checks a name before
 * sending a social request. Every branch trims the input first and casts the stored Palette to
 * BattleScreen. Work runs as a request handed to sendSeatCommand, with a Runnable as the
 * follow-up.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import java.util.function.Consumer;

public final class ButtonAction implements Consumer
{
    public final int mode;
    public final LobbyPanel room;
    public final Palette screen;

    public ButtonAction(final int mode, final LobbyPanel room, final Palette screen)
    {
        this.mode = mode;
        this.room = room;
        this.screen = screen;
    }

    @Override
    public final void accept(final Object input)
    {
        switch (mode)
        {
	        // In an arrow switch, default catches every mode except 0, 1 and 2, even though it
	        // comes first. Input is blank after trimming sends nothing.
	        default -> {
                String packet = ((String[])input)[0].trim();
                if (!packet.isEmpty())
                 {
                     // Shared slot filled in by the request and read by the follow-up.
                     JsonValue[] slot = new JsonValue[1];
                    
                     // The same one-element array goes to the request and to DeferredTask.
                     // Whatever the request stores in slot 0 is what the follow-up later reads.
                     final var request = new ServerRequest(slot, screen, packet, 0);
                     final Runnable followUp = new DeferredTask(room, slot, screen, packet);
                    
                     ((BattleScreen)screen).sendSeatCommand(request, followUp);
                 }
	        }
	        case 0 -> {
                String text = ((String[])input)[0].trim();
                if (!text.isEmpty()) {
                    // Unlike the default branch, this request gets the LobbyPanel in place of a
                    // result slot, with a trailing argument of 1 instead of 0.
                    final var request = new ServerRequest(room, screen, text, 1);
                    final Runnable followUp = new ActionTask(17, room, screen);
                    ((BattleScreen)screen).sendSeatCommand(request, followUp);
                }
	        }
	        
            case 1 -> {
                String roomCode = ((String[])input)[0].trim();
                // Accepts 4 to 10 ASCII digits and nothing else: "0123" joins, while "123" or
                // "12a4" only shows the message.
                if (roomCode.matches("[0-9]{4,10}")) {
                    // The room's current rankedMode goes to joinTeam together with the code.
                    final BattleScreen battleScreen = (BattleScreen)screen;
                    battleScreen.joinTeam(room.rankedMode, roomCode);
                } else {
                    ((BattleScreen)screen).showMessage("请输入有效数字房号");
                }
	        }
	        
            case 2 -> {
                String name = ((String[])input)[0].trim();
                // The length is checked after trimming, so " a " (one character) is rejected and
                // "ab" is accepted.
                if (name.length() < 2) {
                    ((BattleScreen)screen).showMessage("宗门名称至少 2 个字");
                } else {
                    final var request = new SocialActionTask(5, screen, name);
                    final var followUp = new LobbyActionTask(room, screen, name, 11);
                    ((BattleScreen)screen).sendSeatCommand(request, followUp);
                }
	        }
        }
    }
}
