/*
 * Runs one of two deferred actions on a stored target, chosen by mode, using a boolean captured
 * when the action was built. Mode 0 passes the flag to the Android bridge's audio setting, and any
 * other mode sends a party ready change to the lobby.
 */
package com.valvavo.game;

public final class DelayedAction implements Runnable
{
    public final Object target;
    public final boolean ready;
    public final int mode;

    public DelayedAction(final Object target, final boolean ready, final int mode)
    {
        this.mode = mode;
        this.target = target;
        this.ready = ready;
    }

    @Override
    public final void run()
     {
        switch (mode)
         {
	        // The flag is passed through unchanged as the audio-enabled value.
	        case 0 -> AndroidGame.HybridAndroidBridge.setAudioEnabledOnGl((AndroidGame.HybridAndroidBridge)target, ready);
	        
            default -> {
                LobbyClient lobby = (LobbyClient)target;
                // The flag is negated before sending. If ready was true when the action was built,
                // "ready": false is sent, which toggles the state.
                lobby.send("party.ready", "ready", !ready);
            }
        }
    }
}
