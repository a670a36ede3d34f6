/*
 * Tap on an ally portrait of the battle HUD: moves the battle camera to that ally's position, and
 * skips the move while no battle view exists.
 */
package com.valvavo.game;

public final class UnitTapRunnable implements Runnable {
    public final BattleScreen screen;
    public final float x;
    public final float y;

    public UnitTapRunnable(BattleScreen screen, float x, float y) {
        this.screen = screen;
        this.x = x;
        this.y = y;
    }

    @Override
    public final void run() {
        BattleConfig view = screen.battleView;
        if (view != null) view.moveCameraTo(x, y);
    }
}
