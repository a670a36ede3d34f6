/*
 * Runnable behind an equipped-item slot of the battle shop: kind 5 selects that slot (for the sell
 * button) and shows the slot's item in the detail pane.
 */
package com.valvavo.game;

public final class ListenerTask implements Runnable {
    public final int kind;
    public final int slot;
    public final CounterState tracker;
    public final String itemId;

    public ListenerTask(int slot, int kind, CounterState tracker, String itemId) {
        this.kind = kind;
        this.slot = slot;
        this.tracker = tracker;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        switch (kind) {
            default -> {
                tracker.slot = slot;
                tracker.label = itemId;
            }
        }
    }
}
