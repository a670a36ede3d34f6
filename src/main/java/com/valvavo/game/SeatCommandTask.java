/*
 * Adapts an IoTask to the IoRunnable that BattleScreen.startLoading runs in the background; kind
 * is the caller's code (4 from sendSeatCommand).
 */
package com.valvavo.game;

import java.io.IOException;

public final class SeatCommandTask implements IoRunnable {
    public final IoTask task;
    public final int kind;

    public SeatCommandTask(IoTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() throws IOException {
        task.run();
    }
}
