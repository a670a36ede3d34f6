/*
 * Runs one startup network job, chosen by mode, and posts any result with Gdx.app.postRunnable so
 * screen updates happen on the rendering thread. Mode 0 gathers assets, the player's own ranking
 * and an optional friend list. Mode 1 and the default branch refresh the token, and mode 2 runs
 * the anti-addiction check.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.Gdx;

import java.io.IOException;

public final class StartupTask implements Runnable {
    public final int mode;

    public StartupTask(BattleScreen screen, ApiClient apiClient, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.client = apiClient;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                try {
                    // If the assets or ranking request fails, the whole refresh is dropped
                    // silently and nothing is posted.
                    JsonValue assets = client.requestWithRetry("assets", false);
                    JsonValue ranking = client.getJson("rank/me?regionId=" + client.regionId);
                    JsonValue friendList = null;
                    try {
                        // A friend-list failure is tolerated: the refresh still goes ahead with
                        // null friends.
                        friendList = client.listFriends();
                    } catch (Exception ignored) { }
                    Gdx.app.postRunnable(new AssetsRefreshTask(screen, client, assets, ranking, friendList));
                } catch (Exception ignored) { }
            }
            case 1 -> {
                try {
                    client.refreshTokenIfNeeded();
                } catch (ApiException ex) {
                    // Only error code 11013 reaches the user; other API and IO failures are
                    // ignored. The last argument tells ConnectFailureTask which job failed: 0
                    // here, 2 for the check and 1 for the default branch.
                    if (ex.code == 11013) {
                        Gdx.app.postRunnable(new ConnectFailureTask(screen, client, ex, 0));
                    }
                } catch (IOException ignored) { }
            }
            case 2 -> {
                try {
                    client.checkAntiAddiction();
                } catch (ApiException ex) {
                    if (ex.code == 11013) {
                        Gdx.app.postRunnable(new ConnectFailureTask(screen, client, ex, 2));
                    }
                } catch (IOException ignored) { }
            }
            default -> {
                try {
                    client.refreshTokenIfNeeded();
                } catch (ApiException ex) {
                    if (ex.code == 11013) {
                        Gdx.app.postRunnable(new ConnectFailureTask(screen, client, ex, 1));
                    }
                } catch (IOException ignored) { }
            }
        }
    }

    public final BattleScreen screen;
    public final ApiClient client;
}
