/*
 * Closes the overlay tracked by connecting2, then responds in one of two ways. When online is
 * false, it shows a time-limit message. Otherwise it shows a confirmation prompt whose answer goes
 * to a SurrenderVoteConsumer.
 */
package com.valvavo.game;

/** Asks for confirmation of a surrender vote or an early end of the match. */
public final class SurrenderConfirmTask implements Runnable {
    public final BattleScreen screen;
    public final boolean online;
    public final boolean earlyEnd;

    public SurrenderConfirmTask(BattleScreen screen, boolean online, boolean earlyEnd) {
        this.screen = screen;
        this.online = online;
        this.earlyEnd = earlyEnd;
    }

    @Override
    public void run() {
        screen.connecting2 = false;
        if (!online) {
            screen.showMessage("联机对局满 15:00 后方可发起投降");
        } else {
            // earlyEnd selects both the prompt text and the flag handed to the consumer. True asks
            // about a surrender vote; false asks about ending the match early.
            screen.showPrompt(earlyEnd ? "确认发起投降投票？" : "确认提前结束本场对局？", new String[]{},
                    new SurrenderVoteConsumer(screen, earlyEnd));
        }
    }
}
