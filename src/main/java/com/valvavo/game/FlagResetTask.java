/*
 * Clears the dirty flag on a SocialPanel, then calls handleResize(5, …) on the screen. It passes a
 * fixed 2 for mode 1, and the panel's tabIndex for mode 0 and every other mode.
 */
package com.valvavo.game;

public final class FlagResetTask implements Runnable {
    public final int mode;
    public final SocialPanel target;
    public final BattleScreen panel;


    public FlagResetTask(SocialPanel target, BattleScreen panel, int mode) {
        this.mode = mode;
        this.target = target;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                target.dirty = false;
                panel.handleResize(5, target.tabIndex);
            }
            case 1 -> {
                target.dirty = false;
                panel.handleResize(5, 2);
            }
            default -> {
                target.dirty = false;
                panel.handleResize(5, target.tabIndex);
            }
        }
    }
}
