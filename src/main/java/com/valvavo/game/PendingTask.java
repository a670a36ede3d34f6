/*
 * Pairs a com.badlogic.gdx.math.Rectangle host with a callback Runnable. The host is fixed, while the callback field
 * can be replaced later.
 */
package com.valvavo.game;

public final class PendingTask {
    public final com.badlogic.gdx.math.Rectangle host;
    public Runnable callback;

    public PendingTask(com.badlogic.gdx.math.Rectangle bounds, Runnable runnable) {
        this(bounds, runnable, 0);
    }

    public PendingTask(com.badlogic.gdx.math.Rectangle bounds, Runnable runnable, int type) {
        host = bounds;
        callback = runnable;
    }
}
