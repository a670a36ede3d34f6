/*
 * Runs one of three blocking account calls by mode, with screen and payload holding different
 * types in each mode. Mode 0 sends a presence heartbeat and then records the role on the account.
 * Mode 1 requests a support ticket and puts its id into a one-slot String array. Mode 2 fetches
 * the social sect into a one-slot array.
 */
package com.valvavo.game;

import java.io.IOException;

// PresenceTask
public final class PresenceTask implements IoRunnable, IoTask {
    public final int mode;
    public final Object screen;
    public final Object payload;

    public PresenceTask(Object screen, int mode, Object payload) {
        this.mode = mode;
        this.screen = screen;
        this.payload = payload;
    }

    public PresenceTask(com.badlogic.gdx.utils.JsonValue[] result, BattleScreen ui) {
        this.mode = 2;
        this.payload = result;
        this.screen = ui;
    }

    @Override public void run() throws IOException {
        switch (mode) {
            case 0: {
                BattleScreen screen = (BattleScreen) this.screen;
                com.badlogic.gdx.utils.JsonValue node = (com.badlogic.gdx.utils.JsonValue) payload;
                ApiClient account = screen.account;
                // The account fields are updated only after the heartbeat returns, so if it throws
                // they keep their old values.
                account.requestWithRetry("presence/heartbeat", true,
                        new String[]{"regionId", node.getString("regionId"), "enter", "true"});
                account.roleName = node.getString("name");
                account.roleId = node.getString("roleId");
                account.regionId = node.getString("regionId");
                return;
            }
            case 1: {
                // In this mode, screen is the one-slot output array that receives the ticket id.
                String[] pendingTicketId = (String[]) screen;
                SupportTicket session = (SupportTicket) payload;
                session.verifySession();
                pendingTicketId[0] = session.account.feedbackRequest("", session.payload).getString("ticketId");
                return;
            }
            default: {
                com.badlogic.gdx.utils.JsonValue[] result = (com.badlogic.gdx.utils.JsonValue[]) payload;
                BattleScreen ui = (BattleScreen) screen;
                // Any exception is swallowed, which leaves result[0] unchanged.
                try { result[0] = ui.account.getSocialSect(); } catch (Exception ignored) {}
                return;
            }
        }
    }
}
