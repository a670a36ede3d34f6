/*
 * Lobby panel action that only changes the panel's own state. Kind 1 is the shop's 切换典藏仙将
 * button: it moves the featured hero on to the next of the three featured slots, which the shop
 * picks through floorMod(rotationSeed, 3).
 */
package com.valvavo.game;

public final class LobbyAction implements Runnable {
    public final LobbyPanel panel;
    public final int kind;

    public LobbyAction(LobbyPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1 -> panel.rotationSeed++;
            default -> {
            }
        }
    }
}
