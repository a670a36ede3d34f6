/*
 * Runnable that, whatever its mode, only reads BattleScreen.GOLD into a local and returns;
 * reading that static field makes the JVM initialize BattleScreen if that has not already
 * happened.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

// DefaultTask
public final class DefaultTask implements Runnable {
    public final int mode;

    public DefaultTask(int mode) {
        this.mode = mode;
    }

    @Override public void run() {
        switch (mode) {
            case 0: {
                Color color = BattleScreen.GOLD;
                return;
            }
            case 1: {
                Color color = BattleScreen.GOLD;
                return;
            }
            default: {
                Color color = BattleScreen.GOLD;
                return;
            }
        }
    }
}
