/*
 * Pairs a math.Bounds host with a callback Runnable. The host is fixed, while the callback field
 * can be replaced later.
 */
package com.valvavo.game;

public final class PendingTask {
    public final math.Bounds host;
    public Runnable callback;

    public PendingTask(math.Bounds bounds, Runnable runnable) {
        this(bounds, runnable, 0);
    }

    public PendingTask(math.Bounds bounds, Runnable runnable, int type) {
        host = bounds;
        callback = runnable;
    }
}
