/*
 * Points a LobbyPanel at a tab, sets its sect flag, and usually asks it to reload through
 * requestData with the screen. Kind 0 decodes a combined index in which 0 and 1 are special. Any
 * other kind uses value as the tab directly.
 */
package com.valvavo.game;

/** Selects a tab of the room and reloads its data. */
public final class CountdownTask implements Runnable {
    public final int kind;
    public final LobbyPanel queue;
    public final int value;
    public final BattleScreen screen;

    public CountdownTask(LobbyPanel queue, int value, BattleScreen screen, int kind) {
        this.kind = kind;
        this.queue = queue;
        this.value = value;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                // Value 0 selects tab 0 without sect and without reloading. Value 1 selects tab 0
                // with inSect set. Any larger n selects tab n-1; for example, value 3 gives tab 2.
                if (value == 0) {
                    queue.tabIndex = 0;
                    queue.inSect = false;
                } else if (value == 1) {
                    queue.tabIndex = 0;
                    queue.inSect = true;
                    queue.requestData(screen);
                } else {
                    queue.tabIndex = value - 1;
                    queue.inSect = false;
                    queue.requestData(screen);
                }
            }
            default -> {
                queue.tabIndex = value;
                queue.requestData(screen);
            }
        }
    }
}
