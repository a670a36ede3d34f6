/*
 * Runnable that records a draft hero choice in the lobby UI and, when permitted, sends the intent
 * to the lobby.
 */
package com.valvavo.game;

public final class PartyDraftTask implements Runnable {
    public final LobbyUi ui;
    public final String heroId;
    public final boolean force;
    public final boolean allowed;
    public final boolean blocked;
    public final boolean queued;
    public final LobbyClient client;

    public PartyDraftTask(LobbyUi ui, String heroId, boolean force, boolean allowed, boolean blocked, boolean queued, LobbyClient client) {
        this.ui = ui;
        this.heroId = heroId;
        this.force = force;
        this.allowed = allowed;
        this.blocked = blocked;
        this.queued = queued;
        this.client = client;
    }

    @Override
    public final void run() {
        ui.selectedHeroId = heroId;
        // The selection is stored even when nothing is sent. Queued always blocks sending;
        // otherwise force overrides, and without force the hero must be allowed and not blocked.
        if (!force && (!allowed || blocked) || queued) {
            return;
        }
        client.send("draft.intent", new Object[]{"heroId", heroId});
    }
}
