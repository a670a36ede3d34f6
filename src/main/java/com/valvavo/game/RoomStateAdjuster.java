/*
 * Applies a stored int to a lobby room field, with the field and operation chosen by mode. It can
 * set the selected index, switch the primary lane, or move the scroll offset up or down.
 */
package com.valvavo.game;

public final class RoomStateAdjuster implements Runnable {
	
    public final int mode;
    public final LobbyPanel room;
    public final int amount;

    public RoomStateAdjuster(final LobbyPanel id, final int amount, final int dim) {
        this.mode = dim;
        this.room = id;
        this.amount = amount;
    }

    @Override
    public final void run()
     {
        final int by = this.mode;
        final var off = this.amount;
        final var id = this.room;
        
        switch (by)
        {
	        case 0 -> id.selectedIndex = off;
	        
	        // The lane changes only when it differs from the current one. Picking lane 2 again
	        // leaves secondaryLane alone. Going from 2 to 5 makes secondaryLane 2 and primaryLane
	        // 5.
	        case 1 -> {
	        	// Remember the previous lane when switching.
	        	if ((id.primaryLane != off))
	             {
	                 id.secondaryLane = id.primaryLane;
	                 id.primaryLane = off;
	             }
	        }
	        // Mode 2 subtracts the amount from scrollOffset, and any mode above 2 adds it.
	        case 2 -> id.scrollOffset -= off;
	        
            default -> id.scrollOffset += off;
        }
    }
}
