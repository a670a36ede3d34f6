/*
 * Runnable behind a quick-buy card of the battle shop: it shows the card's item in the detail pane
 * and, when the frame marked the item as buyable, buys it through CounterState.tryBuy with the
 * gold and shop-zone state captured when the card was drawn.
 */
package com.valvavo.game;

public final class ItemCardTask implements Runnable {
    public final CounterState tracker;
    public final String itemId;
    public final boolean canBuy;
    public final BattleScreen screen;
    public final int numId;
    public final int cost;
    public final int gold;
    public final boolean inZone;

    public ItemCardTask(CounterState tracker, String itemId, boolean canBuy, BattleScreen screen, int numId, int cost, int gold, boolean inZone) {
        this.tracker = tracker;
        this.itemId = itemId;
        this.canBuy = canBuy;
        this.screen = screen;
        this.numId = numId;
        this.cost = cost;
        this.gold = gold;
        this.inZone = inZone;
    }

    @Override
    public final void run() {
        tracker.label = itemId;
        if (canBuy) {
            CounterState.tryBuy(screen, numId, cost, gold, inZone);
        }
    }
}
