/*
 * Runs one of two deferred updates. Kind 0 moves the battle camera with start and duration, but
 * only when a battle view exists. Any other kind passes a Consumer the progress of the pointer's
 * UI x from start over duration, clamped to 0..1.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import java.util.function.Consumer;

public final class ProgressTask implements Runnable {
    public final int kind;
    public final Object target;


    public final BattleScreen game;
    public final float duration;
    public final float start;

    public ProgressTask(Object target, BattleScreen game, float start, float duration, int kind) {
        this.kind = kind;
        this.target = target;
        this.game = game;
        this.start = start;
        this.duration = duration;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                final BattleConfig battleRenderer = game.battleView;
                if (battleRenderer != null) {
                    battleRenderer.moveCameraTo(start, duration);
                }
            }
            default ->
                ((Consumer) target).accept(MathUtils.clamp((game.pointerUiX() - start) / Math.max(1, duration), 0f, 1f));
        }
    }
}
