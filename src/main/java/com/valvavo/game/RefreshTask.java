/*
 * Runnable that, when run, calls toggleEnabled on the AudioManager2 it was built with, carrying an
 * index alongside.
 */
package com.valvavo.game;

public final class RefreshTask implements Runnable {
    public final int index;
    public final AudioManager2 owner;

    public RefreshTask(AudioManager2 owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.toggleEnabled();
    }
}
