/*
 * Makes daemon threads named "game-account", so work running on them never keeps the JVM alive at
 * exit.
 */
package com.valvavo.game;

import java.util.concurrent.ThreadFactory;

public final class GameThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "game-account");
        thread.setDaemon(true);
        return thread;
    }
}
