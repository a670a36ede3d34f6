/*
 * Submits the values from a ticket input dialog to the ticket session, then starts a two-step load
 * whose tasks share a one-element message array.
 */
package com.valvavo.game;

import java.io.IOException;
import java.util.function.Consumer;

/** 工单输入框提交后的回调：提交工单并刷新。 */
public final class RequestCallback implements Consumer<String[]> {
    public final SupportTicket session;
    public final BattleScreen game;
    public final boolean useDefault;
    public final String[] keys;

    public RequestCallback(BattleScreen game, SupportTicket loginSession, String[] keys, boolean reuseDefaults) {
        this.game = game;
        session = loginSession;
        this.keys = keys;
        useDefault = reuseDefaults;
    }

    @Override
    public void accept(String[] buttonValues) {
        // Nothing is submitted unless this session is still the screen's current config and no
        // load or connection is running, so a stale dialog does nothing.
        if (game.config == session && !game.busy && !game.connecting) {
            try {
                // With useDefault the channel comes from the session and buttonValues[1] is not
                // read. The last value fills the final argument, so with one field buttonValues[0]
                // is used twice.
                session.submit(keys[0], buttonValues[0], useDefault ? session.channel : buttonValues[1], buttonValues[buttonValues.length - 1]);
                final String[] message = new String[1];
                game.startLoading(new PresenceTask(message, 1, session), new GameActionTask2(game, session, message, 2));
            } catch (IOException exception) {
                game.showMessage(exception.getMessage());
            }
        }
    }
}
