/*
 * Sets the tracker's label to the stored name when run. Every mode writes the same field with the
 * same value.
 */
package com.valvavo.game;

public final class TrackerNameUpdate implements Runnable {
	
	public final int mode;
    public final CounterState tracker;
    public final String name;

    public TrackerNameUpdate(final int mode, CounterState tracker, final String name) {
        this.mode = mode;
        this.tracker = tracker;
        this.name = name;
    }

    @Override
    public final void run()
     {
        switch (mode)
        {
        	case 0 -> tracker.label = name;
        	
            default -> tracker.label = name;
        }
    }
}
