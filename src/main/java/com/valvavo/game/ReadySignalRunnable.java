/*
 * Sends one lobby signal by action: 0 cancels queueing, 1 accepts the ready check, and any other
 * value declines it.
 */
package com.valvavo.game;

public final class ReadySignalRunnable implements Runnable
{
    public final int action;
    public final LobbyClient lobby;
    
    public ReadySignalRunnable(LobbyClient lobby, int action)
    {
        this.action = action;
        this.lobby = lobby;
    }
    
    @Override
    public final void run()
    {
        switch(action)
        {
            case 0: lobby.send("queue.cancel"); break;
            case 1: lobby.send("ready.accept"); break;
            default: lobby.send("ready.decline"); break;
        }
    }
}
