/*
 * Acts on a JSON params node chosen by kind. Kinds 0 and 2 start a match from it. Kind 1 opens a
 * support ticket for its matchId. Any other kind loads through a PresenceTask of kind 0 built on
 * the same params.
 */
package com.valvavo.game;

/** Starts or joins a match from the given parameters, chosen by kind. */
public final class MatchJoinTask implements Runnable {
    public final int kind;
    public final BattleScreen screen;
    public final com.badlogic.gdx.utils.JsonValue params;

    public MatchJoinTask(int kind, com.badlogic.gdx.utils.JsonValue params, BattleScreen screen) {
        this.kind = kind;
        this.screen = screen;
        this.params = params;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> screen.startMatch(params);
            case 1 -> {
                String matchId = params.getString("matchId", "");
                // The ticket combines the account, the input device and the matchId. It is stored
                // in screen.config before phase becomes 14, so it is in place once the phase
                // changes.
                screen.config = new SupportTicket(screen.account, screen.inputHandler.device(), matchId);
                screen.phase = 14;
            }
            case 2 -> screen.startMatch(params);
            default -> screen.startLoading(new PresenceTask(screen, 0, params), new MenuAction2(0, screen));
        }
    }
}
