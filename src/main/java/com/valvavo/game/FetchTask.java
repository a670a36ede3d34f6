package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;

/**
 * Blocking fetch that fills a caller-supplied results array with JSON from the ApiClient. The page
 * comes from kind - 1 (kind is a 1-based code), and the tab picks which endpoints to request. Most
 * requests add client.regionId as a query parameter. An IOException from any request propagates
 * out of run, and any slots written before it stay filled. Codes without a case leave the array
 * untouched.
 */
public final class FetchTask implements IoTask {
    public final int kind;
    public final JsonValue[] results;
    public final ApiClient client;
    public final int tab;
    public final String channel;

    public FetchTask(int kind, JsonValue[] results, ApiClient client, int tab, String channel) {
        this.kind = kind;
        this.results = results;
        this.client = client;
        this.tab = tab;
        this.channel = channel;
    }

    @Override
    public void run() throws IOException {
        switch (this.kind - 1) {
            // Code 0 can write up to index 3, so the array then needs at least four slots. Slot 2
            // is filled only for tab 1, with the top 30 of the leaderboard, and slot 3 only for
            // tab 0, with milestones.
            case 0:
                JsonValue data = this.client.getJson("modes");
                // client.level is updated only when playerLevel is present and not JSON null.
                // getInt gets the old level as its fallback, so a non-numeric value cannot change
                // it through the default.
                if (data.has("playerLevel") && !data.get("playerLevel").isNull()) {
                    this.client.level = data.getInt("playerLevel", this.client.level);
                }
                this.results[0] = data;
                this.results[1] = this.client.getJson("rank/me?regionId=" + this.client.regionId);
                if (this.tab == 1) {
                    this.results[2] = this.client.getJson("rank/leaderboard?regionId=" + this.client.regionId + "&limit=30");
                    break;
                }
                if (this.tab == 0) {
                    this.results[3] = this.client.getJson("rank/milestones?regionId=" + this.client.regionId);
                }
                break;
            case 2:
                this.results[0] = (this.tab == 0) ? this.client.getJson("rune-pages") : this.client.getJson("inscriptions/state");
                break;
            case 3:
                if (this.tab == 0) {
                    this.results[0] = this.client.getJson("store/catalog");
                    // Store tab 0 needs two slots, catalog then assets. Tabs 1 and 2 load events
                    // and tasks, and any other tab loads only assets into slot 0.
                    this.results[1] = this.client.requestWithRetry("assets", false);
                    break;
                }
                if (this.tab == 1) {
                    this.results[0] = this.client.getJson("events/active");
                    break;
                }
                if (this.tab == 2) {
                    this.results[0] = this.client.getJson("tasks");
                    break;
                }
                this.results[0] = this.client.requestWithRetry("assets", false);
                break;
            case 4:
                if (this.tab == 0) {
                    this.results[0] = this.client.listFriends();
                    break;
                }
                if (this.tab == 1) {
                    // The sect tab fills two slots: the player's own sect, then the region's sect
                    // list.
                    this.results[0] = this.client.getSocialSect();
                    this.results[1] = this.client.getJson("social/sects?regionId=" + this.client.regionId);
                    break;
                }
                if (this.tab == 2) {
                    this.results[0] = this.client.getJson("mails?regionId=" + this.client.regionId);
                    break;
                }
                // Tabs other than 0–2 load the last 30 chat messages of this.channel. channel is
                // inserted into the URL exactly as given, without encoding.
                this.results[0] = this.client.getJson("social/chat/history?regionId=" + this.client.regionId + "&channel=" + this.channel + "&limit=30");
                break;
            case 5:
                if (this.tab == 0) {
                    this.results[0] = this.client.getJson("spectate/live?regionId=" + this.client.regionId);
                    break;
                }
                if (this.tab == 1) {
                    this.results[0] = this.client.getJson("replays?limit=20");
                    break;
                }
                // Spectate tabs 0 and 1 load live matches and the last 20 replays. Any other tab
                // loads the player's tribunal record.
                this.results[0] = this.client.getJson("tribunal/me?regionId=" + this.client.regionId);
                break;
        }
    }
}
