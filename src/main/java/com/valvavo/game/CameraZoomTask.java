/*
 * Zooms the battle camera through ControlState around the view's current camera position, and does
 * nothing while there is no battle view.
 */
package com.valvavo.game;

public final class CameraZoomTask implements Runnable {
    public final float zoomLevel;
    public final ControlState ctx;

    public CameraZoomTask(ControlState ctx, BattleScreen screen, float zoomLevel) {
        this.ctx = ctx;
        this.screen = screen;
        this.zoomLevel = zoomLevel;
    }

    @Override
    public final void run() {
        // Throws NullPointerException when ctx is null, before the view is checked.
        ctx.getClass();
        BattleConfig battleView = screen.battleView;
        if (battleView != null) {
            // The stored level is halved before use: zoomLevel 2 becomes 1.0.
            ctx.zoomTo(0.5f * zoomLevel, 360.0f, battleView.cameraX, battleView.cameraY, true);
        }
    }

    public final BattleScreen screen;
}
