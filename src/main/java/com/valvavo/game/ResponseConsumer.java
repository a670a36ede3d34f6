/*
 * Handles a String[] reply for either a battle or a lobby, depending on which constructor built
 * it. Kind 0 ends a battle, and kind 1 checks a typed room number and joins a team.
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class ResponseConsumer implements Consumer
{
    public final int kind;
    public final Object context;
    public final BattleScreen owner;
    
    public ResponseConsumer(BattleScreen owner, MatchSession context)
    {
        this.kind = 0;
        this.owner = owner;
        this.context = context;
    }
    
    public ResponseConsumer(LobbyPanel context, BattleScreen owner)
    {
        this.kind = 1;
        this.context = context;
        this.owner = owner;
    }
    
    @Override
    public final void accept(Object result)
    {
        switch(kind)
        {
            case 0:
            {
                var battleState = (MatchSession) context;
                
                // Ends the battle only if it is still the screen's current session, so a late
                // reply for an earlier battle leaves a newer one alone.
                if(owner.battleState == battleState)
                {
                    owner.endBattle();
                }
                return;
            }
            
            default:
            {
                var lobbyUi = (LobbyPanel) context;
                var strings = (String[]) result;
                
                var value = strings[0].trim();

                // The trimmed input must be 4 to 10 digits: " 12345 " joins, while "123" or
                // "12a45" shows an error message.
                if(value.matches("[0-9]{4,10}"))
                {
                    owner.joinTeam(lobbyUi.rankedMode, value);
                }
                else
                {
                    owner.showMessage("请输入有效数字房号");
                }
            }
        }
    }
}
