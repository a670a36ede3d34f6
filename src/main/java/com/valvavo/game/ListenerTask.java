/*
 * Runnable with two jobs, chosen by kind. Kind 5 sits behind an equipped-item slot of the battle
 * shop: it selects that slot (for the sell button) and shows the slot's item in the detail pane.
 * Kind 6 is the listener of a SocialPanel fetch: it stores the node the request left in the shared
 * one-slot holder as the cache of the tab the request was made for, stamps that tab's time and
 * clears the panel's loading flag.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;

public final class ListenerTask implements Runnable {
    public final int kind;
    public final int slot;
    public final Object target;
    public final String itemId;
    public final JsonValue[] holder;

    public ListenerTask(int slot, int kind, CounterState tracker, String itemId) {
        this.kind = kind;
        this.slot = slot;
        this.target = tracker;
        this.itemId = itemId;
        this.holder = null;
    }

    public ListenerTask(SocialPanel panel, JsonValue[] holder, int tab, int kind) {
        this.kind = kind;
        this.slot = tab;
        this.target = panel;
        this.itemId = null;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5 -> {
                CounterState tracker = (CounterState) target;
                tracker.slot = slot;
                tracker.label = itemId;
            }
            default -> {
                SocialPanel panel = (SocialPanel) target;
                long now = System.currentTimeMillis();
                if (slot == 0) {
                    panel.friendsData = holder[0];
                    panel.loadedAt = now;
                } else if (slot == 1) {
                    panel.sect = holder[0];
                    panel.sectAt = now;
                } else {
                    panel.mails = holder[0];
                    panel.mailAt = now;
                }
                panel.loading = false;
            }
        }
    }
}
