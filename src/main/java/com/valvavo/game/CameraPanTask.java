/*
 * Moves the battle camera to one of two fixed map points chosen by mode, and skips the move while
 * no battle view exists.
 */
package com.valvavo.game;

public final class CameraPanTask implements Runnable {
    public final int mode;

    public CameraPanTask(ControlState ctx, BattleScreen screen, int mode) {
        this.mode = mode;
        this.ctx = ctx;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // getClass() throws NullPointerException when ctx is null, so a missing
                // ControlState fails even when there is no view.
                ctx.getClass();
                BattleConfig view = screen.battleView;
                if (view != null) view.moveCameraTo(9820.0f, 4280.0f);
            }
            default -> {
                ctx.getClass();
                BattleConfig view = screen.battleView;
                if (view != null) view.moveCameraTo(5080.0f, 10540.0f);
            }
        }
    }

    public final ControlState ctx;
    public final BattleScreen screen;
}
