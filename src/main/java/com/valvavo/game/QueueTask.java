/*
 * Serves as the button action for the team queue of a LobbyPanel. Kinds 0 and 4 reload room data.
 * Kinds 1 to 3 switch mode through setMode. Any other kind prompts for a room number and hands the
 * answer to a ResponseConsumer.
 */
package com.valvavo.game;

/** Runs one of the room's queue actions, chosen by kind. */
public final class QueueTask implements Runnable {
    public final int kind;
    public final LobbyPanel queue;
    public final BattleScreen screen;

    public QueueTask(int kind, BattleScreen screen, LobbyPanel queue) {
        this.kind = kind;
        this.queue = queue;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> queue.requestData(screen);
            case 1 -> queue.setMode(screen, 1, 0);
            case 2 -> queue.setMode(screen, 1, 0);
            case 3 -> queue.setMode(screen, 6, 0);
            case 4 -> queue.requestData(screen);
            default -> {
                // The room-number prompt appears only when the screen is loggedIn. Otherwise a
                // login-required message is shown instead.
                if (!screen.loggedIn) {
                    screen.showMessage("联机组队排位需先登录官方账号");
                } else {
                    screen.showPrompt("加入排位队伍", new String[]{"队伍房号"},
                            new ResponseConsumer(queue, screen));
                }
            }
        }
    }
}
