/*
 * Dispatches in-game and overlay button presses to the BattleScreen by kind. Most kinds do one of
 * three things: report a named action through reportAction(0, name), restart through startMatch
 * with the stored roomConfig, or change the overlay flags connecting2, confirmPending, connected
 * and appState.menuOpen. Any kind above 28 reports an attack.
 */
package com.valvavo.game;

/** Runs one of the game screen's in-game actions, chosen by kind. */
public final class GameActionTask implements Runnable {
    public final int kind;
    public final BattleScreen screen;

    public GameActionTask(int kind, BattleScreen screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            // Kinds 0 to 2 only close the overlay tracked by connecting2. Kind 3 also marks
            // appState active.
            case 0 -> screen.connecting2 = false;
            case 1 -> screen.connecting2 = false;
            case 2 -> screen.connecting2 = false;
            case 3 -> {
                screen.connecting2 = false;
                screen.appState.menuOpen = true;
            }
            case 4 -> screen.setQuality((screen.graphicsQuality + 1) % 3);
            case 5 -> screen.toggleFloatingJoystick();
            case 6 -> screen.toggleShowFps();
            case 7 -> {
                screen.connecting2 = false;
                screen.confirmLeave();
            }
            // Kind 8 passes a SessionTask of kind 3, which logs out and clears the session, to
            // startLoading together with a MenuAction2 of kind 4.
            case 8 -> screen.startLoading(new SessionTask(screen.account, 3), new MenuAction2(4, screen));
            case 9 -> screen.startMatch(screen.roomConfig);
            case 10 -> screen.battleView.resetCamera();
            case 11 -> {
                // Kinds 11 to 13 each set one of confirmPending, connecting2 or appState.menuOpen to
                // true. They clear the other two and connected, then reset touch input, so exactly
                // one of these flags stays set.
                screen.confirmPending = true;
                screen.connected = false;
                screen.connecting2 = false;
                screen.appState.menuOpen = false;
                screen.resetTouch();
            }
            case 12 -> {
                screen.connecting2 = true;
                screen.confirmPending = false;
                screen.connected = false;
                screen.appState.menuOpen = false;
                screen.resetTouch();
            }
            case 13 -> {
                screen.appState.menuOpen = true;
                screen.connecting2 = false;
                screen.confirmPending = false;
                screen.connected = false;
                screen.resetTouch();
            }
            case 14 -> {
                // Kind 14 flips connected and clears the other three flags. Touch state is reset
                // only when connected turns true, not when it turns false.
                screen.connected = !screen.connected;
                if (screen.connected) {
                    screen.resetTouch();
                }

                screen.confirmPending = false;
                screen.connecting2 = false;
                screen.appState.menuOpen = false;
            }
            case 15 -> screen.phase = 9;
            case 16 -> screen.startMatch(screen.roomConfig);
            case 17 -> screen.startMatch(screen.roomConfig);
            case 18 -> screen.reportAction(0, "interact");
            case 19 -> screen.reportAction(0, "menu");
            case 20 -> screen.reportAction(0, "team");
            case 21 -> screen.reportAction(0, "menu");
            case 22 -> screen.reportAction(0, "shop");
            case 23 -> screen.reportAction(0, "recall");
            case 24 -> screen.reportAction(0, "fly");
            case 25 -> screen.reportAction(0, "dodge");
            case 26 -> screen.phase = 8;
            case 27 -> screen.reportAction(0, "stop");
            case 28 -> screen.reportAction(0, "recall");
            default -> screen.reportAction(0, "attack");
        }
    }
}
