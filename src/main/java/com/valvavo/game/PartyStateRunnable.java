/*
 * Applies the result of a party or guild request to the lobby UI. Branch 0 stores the party list,
 * and any other branch stores the guild info.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;

public final class PartyStateRunnable implements Runnable
{
    public final int branch;
    public final LobbyUi state;
    public final JsonValue[] args;
    
    public PartyStateRunnable(LobbyUi state, JsonValue[] args, int branch)
    {
        this.branch = branch;
        this.state = state;
        this.args = args;
    }
    
    @Override
    public final void run()
    {
        // args is read at run time, so whatever sits in args[0] when the task runs is what gets
        // applied.
        
        switch(branch)
        {
            case 0:
            {
                // The in-flight flag is cleared even when args[0] is null, so a failed request
                // keeps the old data but lets a new request start.
                state.requestInFlight = false;
                if(args[0] != null)
                {
                    state.clubs = args[0].get("parties");
                }
                break;
            }
            
            default:
            {
                state.guildRequestInFlight = false;
                if(args[0] != null)
                {
                    state.guildInfo = args[0];
                }
                break;
            }
        }
    }
}
