/*
 * Applies a stored int to a lobby room field, with the field and operation chosen by mode. It can
 * set the selected index, switch the primary lane, or move the scroll offset up or down.
 */
package com.valvavo.game;

public final class RoomStateAdjuster implements Runnable {
	
    public final int mode;
    public final LobbyPanel room;
    public final int amount;

    public RoomStateAdjuster(final LobbyPanel room, final int amount, final int mode) {
        this.mode = mode;
        this.room = room;
        this.amount = amount;
    }

    @Override
    public final void run()
     {
        switch (mode)
        {
	        case 0 -> room.selectedIndex = amount;
	        
	        // The lane changes only when it differs from the current one. Picking lane 2 again
	        // leaves secondaryLane alone. Going from 2 to 5 makes secondaryLane 2 and primaryLane
	        // 5.
	        case 1 -> {
	        	// Remember the previous lane when switching.
	        	if ((room.primaryLane != amount))
	             {
	                 room.secondaryLane = room.primaryLane;
	                 room.primaryLane = amount;
	             }
	        }
	        // Mode 2 subtracts the amount from scrollOffset, and any mode above 2 adds it.
	        case 2 -> room.scrollOffset -= amount;
	        
            default -> room.scrollOffset += amount;
        }
    }
}
