/*
 * Dispatches a menu button press to the BattleScreen. The kind chosen when the button is built
 * selects one call on the screen, its audioManager or its inputHandler, or a direct phase
 * assignment. Several kinds share the same effect. Any kind outside 0 to 28 falls through to
 * handleResize(5, 3).
 */
package com.valvavo.game;

/** Runs one of the game screen's menu actions, chosen by kind. */
public final class MenuActionTask implements Runnable {
    public final int kind;
    public final BattleScreen screen;

    public MenuActionTask(int kind, BattleScreen screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> screen.reportAction(0, "recall");
            // Kinds 1 and 4 set their state from other screen flags: surrender-pending becomes the
            // negation of confirmPending, and return-pending becomes the negation of connected.
            case 1 -> screen.setSurrenderPending(!screen.confirmPending);
            case 2 -> screen.setPaused2(true);
            case 3 -> screen.audioManager.toggleEnabled();
            case 4 -> screen.setReturnPending(!screen.connected);
            case 5 -> screen.setPaused2(false);
            case 6 -> screen.inputHandler.toggleFullscreen();
            // Kind 7 leaves the paused state before raising the confirmation prompt, whose answer
            // goes to a DialogResultHandler of kind 11. Kind 17 does the same after clearing
            // return-pending, but uses handler kind 12.
            case 7 -> {
                screen.setPaused2(false);
                screen.showPrompt("确认发起投降投票？", new String[]{}, new DialogResultHandler(11, screen));
            }
            case 8 -> screen.showMessage("对局满 15:00 后方可发起投降");
            case 9 -> {
                screen.setPaused2(false);
                screen.confirmLeave();
            }
            case 10 -> screen.setPaused2(false);
            case 11 -> screen.setPaused2(false);
            // Steps graphicsQuality through 0, 1, 2 and wraps; for example, quality 2 gives
            // (2+1)%3 = 0.
            case 12 -> screen.setQuality((screen.graphicsQuality + 1) % 3);
            case 13 -> screen.audioManager.toggleEnabled();
            case 14 -> screen.toggleShowFps();
            case 15 -> screen.setReturnPending(false);
            case 16 -> screen.setReturnPending(false);
            case 17 -> {
                screen.setReturnPending(false);
                screen.showPrompt("确认发起投降投票？", new String[]{}, new DialogResultHandler(12, screen));
            }
            case 18 -> screen.showMessage("对局满 15:00 后方可发起投降");
            case 19 -> screen.setSurrenderPending(false);
            case 20 -> screen.setSurrenderPending(false);
            case 21 -> screen.goBack();
            case 22 -> screen.goBack();
            case 23 -> screen.startLocalBattle("training", "novice");
            // Kinds 24 and 28 assign phase as a field, so no screen method runs with the change.
            case 24 -> screen.phase = 6;
            case 25 -> screen.openShop();
            case 26 -> screen.cycleOption(-1);
            case 27 -> screen.cycleOption(1);
            case 28 -> screen.phase = 7;
            default -> screen.handleResize(5, 3);
        }
    }
}
