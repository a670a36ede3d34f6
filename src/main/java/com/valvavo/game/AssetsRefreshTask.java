/*
 * Posted by StartupTask mode 0 to the rendering thread: stores the refreshed assets, the player's
 * own ranking and the friend list on the screen, unless the screen has been disposed or has
 * switched to another client in the meantime. A null friend list (its request failed) keeps the
 * friends shown before.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;

public final class AssetsRefreshTask implements Runnable {
    public final BattleScreen screen;
    public final ApiClient client;
    public final JsonValue assets;
    public final JsonValue ranking;
    public final JsonValue friends;

    public AssetsRefreshTask(BattleScreen screen, ApiClient client, JsonValue assets, JsonValue ranking,
                             JsonValue friends) {
        this.screen = screen;
        this.client = client;
        this.assets = assets;
        this.ranking = ranking;
        this.friends = friends;
    }

    @Override
    public final void run() {
        if (screen.connecting || screen.account != this.client) {
            return;
        }
        screen.balanceData = this.assets;
        screen.lastTarget = this.ranking;
        if (this.friends != null) {
            screen.fallbackLayer = this.friends;
        }
    }
}
