/*
 * Sets the tracker's label to the stored name when run. Every mode writes the same field with the
 * same value.
 */
package com.valvavo.game;

public final class TrackerNameUpdate implements Runnable {
	
	public final int mode;
    public final CounterState tracker;
    public final String name;

    public TrackerNameUpdate(final int dim, CounterState tracker, final String name) {
        this.mode = dim;
        this.tracker = tracker;
        this.name = name;
    }

    @Override
    public final void run()
     {
        final int by = this.mode;
        final var id = this.name;
        final var tt = this.tracker;
        
        switch (by)
        {
        	case 0 -> tt.label = id;
        	
            default -> tt.label = id;
        }
    }
}
