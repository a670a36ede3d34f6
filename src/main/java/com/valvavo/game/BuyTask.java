/*
 * Runnable behind the battle shop's buy button: buys the selected item through
 * CounterState.tryBuy with the cost, gold and shop-zone state captured when the button was drawn.
 */
package com.valvavo.game;

public final class BuyTask implements Runnable {
    public final CounterState tracker;
    public final BattleScreen screen;
    public final int numId;
    public final int cost;
    public final int gold;
    public final boolean inZone;

    public BuyTask(CounterState tracker, BattleScreen screen, int numId, int cost, int gold, boolean inZone) {
        this.tracker = tracker;
        this.screen = screen;
        this.numId = numId;
        this.cost = cost;
        this.gold = gold;
        this.inZone = inZone;
    }

    @Override
    public final void run() {
        CounterState.tryBuy(screen, numId, cost, gold, inZone);
    }
}
