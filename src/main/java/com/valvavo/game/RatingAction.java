/*
 * Runnable for two lobby callbacks chosen by kind. Kind 3 finishes the welfare load that
 * sendCommand starts: it keeps the WelfareInfo the background task left in slot 0 and opens the
 * welfare screen (phase 10). Kinds 4 and 7 are the 3D quality buttons of the two settings layouts:
 * they step quality one tier up from value (the highest wraps to the lowest) and name the new tier.
 */
package com.valvavo.game;

public final class RatingAction implements Runnable {
    public final int kind;
    public final Palette screen;
    public final int value;
    public final String[] labels;
    public final WelfareInfo[] results;

    public RatingAction(int value, Palette screen, String[] labels, int kind) {
        this.kind = kind;
        this.value = value;
        this.screen = screen;
        this.labels = labels;
        this.results = null;
    }

    public RatingAction(Palette screen, WelfareInfo[] results, int value, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.results = results;
        this.value = value;
        this.labels = null;
    }

    @Override
    public final void run() {
        BattleScreen game = (BattleScreen) screen;
        switch (kind) {
            case 3 -> {
                game.welfare = results[0];
                game.phase = 10;
            }
            default -> {
                game.setQuality((value + 1) % 3);
                game.showMessage("画质档位：" + labels[game.graphicsQuality]);
            }
        }
    }
}
