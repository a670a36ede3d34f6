/*
 * Runnable that applies one state change to a BattleScreen by action code: 1 sets phase 7, 2 to 5
 * call handleResize with 3 to 6 and 0, and the outcome of 6 depends on reset.
 */
package com.valvavo.game;

public final class GameStateTask
        implements Runnable {
    public final int action;
    public final BattleScreen owner;
    public final boolean reset;

    /**
     * The arguments come in a different order from the fields: action is passed last.
     */
    public GameStateTask(BattleScreen owner, boolean reset, int action) {
        this.action = action;
        this.owner = owner;
        this.reset = reset;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1: {
                owner.phase = 7;
                return;
            }
            case 2: {
                owner.handleResize(3, 0);
                return;
            }
            case 3: {
                owner.handleResize(4, 0);
                return;
            }
            case 4: {
                owner.handleResize(5, 0);
                return;
            }
            case 5: {
                owner.handleResize(6, 0);
                return;
            }
            case 6: {
                // With reset set, action 6 sends command 0 in place of handleResize(4, 1); unknown
                // codes do nothing.
                if (this.reset) {
                    owner.sendCommand(0);
                    return;
                }
                owner.handleResize(4, 1);
                return;
            }
            default: {
                return;
            }
        }
    }
}
