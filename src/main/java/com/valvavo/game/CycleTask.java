/*
 * Runnable that advances one SocialPanel setting by code: 0 steps dataVersion through 0 to 6, 1
 * steps counter through 0 to 2, and 2 to 4 flip booleans.
 */
package com.valvavo.game;

public final class CycleTask implements Runnable {
    public final int action;
    public final SocialPanel panel;

    public CycleTask(SocialPanel panel, int cycle) {
        this.action = cycle;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 3: {
                panel.panelOpen = true ^ panel.panelOpen;
                return;
            }
            case 2: {
                panel.friendsLoaded = true ^ panel.friendsLoaded;
                return;
            }
            case 1: {
                // The modulo wraps the value, so counter 2 becomes 0, just as dataVersion 6
                // becomes 0.
                panel.counter = (panel.counter + 1) % 3;
                return;
            }
            case 0: {
                panel.dataVersion = (panel.dataVersion + 1) % 7;
                return;
            }
            case 4: {
                panel.sectLoaded = true ^ panel.sectLoaded;
                return;
            }
        }
        // Reached only for codes outside 0 to 4, since every case returns.
        panel.dirty = false;
    }
}
