/*
 * Runnable that changes one flag on a ControlState, chosen by kind. Kind 0 sets selectedIndex to
 * -1. Kinds 1–3 all close the menu, kind 4 flips detailOpen, and any other kind flips menuOpen, so
 * running it twice restores the old state.
 */
package com.valvavo.game;

public final class ToggleTask implements Runnable {
    public final int kind;
    public final ControlState target;

    public ToggleTask(ControlState target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                target.selectedIndex = -1;
                break;
            case 1:
                target.menuOpen = false;
                break;
            case 2:
                target.menuOpen = false;
                break;
            case 3:
                target.menuOpen = false;
                break;
            case 4:
                target.detailOpen ^= true;
                break;
            default:
                target.menuOpen ^= true;
                break;
        }
    }
}
