/*
 * Applies a string value to a lobby room, with the action picked by which constructor was used.
 * The first constructor starts a local battle. The second stores the value as the room's
 * rankedMode and reloads rank info.
 */
package com.valvavo.game;

public final class RoomStateUpdate implements Runnable {
	
	public final int mode;
    public final LobbyPanel owner;
    public final BattleScreen screen;
    
    public final String value;

    public RoomStateUpdate(LobbyPanel owner, final BattleScreen screen, String value) {
    	// Only the parameter order tells the two constructors apart: (owner, screen, value) gives
    	// mode 0.
    	this.mode = 0;
        this.owner = owner;
        this.screen = screen;
        this.value = value;
    }

    public RoomStateUpdate(LobbyPanel owner, String value, BattleScreen screen) {
    	this.mode = 1;
        this.owner = owner;
        this.value = value;
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
	        // The room's difficulty is read when the task runs, not when it is built.
	        case 0 -> screen.startLocalBattle(value, owner.difficulty);
	        
            default -> {
                // rankedMode is stored before loadRankInfo is called, so the load happens with the
                // new mode already in place.
                owner.rankedMode = value;
                owner.loadRankInfo(screen);
            }
        }
    }
}
