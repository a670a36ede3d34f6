/*
 * Tells a single click on a tracker key from a quick second click on it. The shared CounterState
 * keeps the last key clicked and its time, and these are compared with the screen's elapsed time.
 * A double click buys; a single click selects.
 */
package com.valvavo.game;

public final class TrackerClickTask implements Runnable {
	
	public final CounterState tracker;
	public final BattleScreen screen;
	public final String key;
	public final int row;
	public final int col;
	public final int slot;
	public final boolean flag;

    public TrackerClickTask(CounterState tracker, BattleScreen screen, String key, int row, int col, final int slot, boolean flag) {
        this.tracker = tracker;
        this.screen = screen;
        this.key = key;
        this.row = row;
        this.col = col;
        this.slot = slot;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // tracker.note holds the key of the last selecting click, and tracker.fade holds the
        // elapsed time of that click.
        final float now = screen.elapsedTime;
        
        // A second click on the same key within 0.42 s buys; otherwise the key is selected.
        if (key.equals(tracker.note) && now - tracker.fade < 0.42F) {
            // Example: "A" selected at 10.0 s and clicked again at 10.3 s gives 0.3 < 0.42, so it
            // buys. A second click at 10.5 s would select "A" again and reset the time to 10.5.
            CounterState.tryBuy(screen, this.row, this.col, slot, flag);
            // Clearing note means a third quick click starts a new selection rather than a second
            // purchase.
            tracker.note = "";
        } else {
            tracker.label = key;
            // A fresh selection resets slot to -1.
            tracker.slot = -1;
            tracker.note = key;
            tracker.fade = now;
        }
    }
}
