package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import stubs.GameService;

/** Two players of one custom-room match run battle.js in MatchSession over the stand-in's /ws/battle. */
public class OnlineMatchV8Test {
    private GameService service;
    private final ArrayList<AutoCloseable> open = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).close();
        if (service != null) service.close();
    }

    private ApiClient guest() throws Exception {
        ApiClient api = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), service.origin());
        open.add(api::shutdown);
        api.saveSession(api.doRequest("auth/guest", false, true), "");
        api.loadAccount();
        return api;
    }

    private static void pump(LobbyClient2 a, LobbyClient2 b, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("room state not reached");
            a.processIncoming();
            if (b != null) b.processIncoming();
            Thread.sleep(20);
        }
    }

    private static MatchSession session(ApiClient api, JsonValue match) throws Exception {
        JsonValue config = new JsonValue(JsonValue.ValueType.object);
        config.addChild("hero", new JsonValue(match.getString("heroId")));
        config.addChild("modeId", new JsonValue(match.getString("modeId")));
        config.addChild("matchId", new JsonValue(match.getString("matchId")));
        config.addChild("token", new JsonValue(api.accessToken));
        String wsUrl = api.battleWebSocketUrl(match.getString("wsPath"));
        config.addChild("wsUrl", new JsonValue(wsUrl));
        return new MatchSession(config.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json), api.httpClient, wsUrl);
    }

    @Test
    public void aMatchClosedRightAfterItsLastFrameIsBookedWithItsResult() throws Exception {
        service = new GameService(0);
        ApiClient a = guest();
        JsonValue match = a.requestWithRetry("battle/practice", true, "heroId", "pk_jianxian", "mapMode", "5v5", "ruleset", "bot", "aiTier", "normal", "roster", "native");
        match.addChild("heroId", new JsonValue("pk_jianxian"));
        MatchSession s = session(a, match);
        JsonValue f = s.advanceFrame(1 / 30f);
        for (long end = System.currentTimeMillis() + 20000; f.getInt("id", -1) < 0 && System.currentTimeMillis() < end; Thread.sleep(15)) f = s.advanceFrame(1 / 30f);
        s.battleObject.invokeVoid("action", "surrender", 0, 0, 1);
        while (!f.getBoolean("ended", false)) f = s.advanceFrame(1 / 30f);
        // What exitBattle does on the frame that ends the match.
        s.close();
        JsonValue items = null;
        for (long end = System.currentTimeMillis() + 10000; (items == null || items.size == 0) && System.currentTimeMillis() < end; Thread.sleep(100))
            items = a.getJson("history?limit=5").get("items");
        assertEquals(1, items.size);
        assertEquals(false, items.child.getBoolean("invalid"));
    }

    @Test
    public void theDraftPickIsTheHeroPlayedNotTheLobbyHero() throws Exception {
        service = new GameService(0);
        ApiClient a = guest();
        JsonValue owned = a.getJson("assets").get("ownedHeroes");
        LobbyClient lobby = new LobbyClient(a, "match_5v5", "");
        open.add(lobby::close);
        long end = System.currentTimeMillis() + 30000;
        while (lobby.matchState == null && System.currentTimeMillis() < end) {
            lobby.pumpMessages();
            if (lobby.partyState != null && lobby.queueState == null && lobby.readyState == null && lobby.draftState == null) lobby.send("queue.start");
            if (lobby.readyState != null) lobby.send("ready.accept");
            if (lobby.draftState != null) lobby.send("final".equals(lobby.draftState.getString("phase")) ? "draft.ready" : "draft.pick", "heroId", owned.getString(1));
            Thread.sleep(200);
        }
        JsonValue match = lobby.matchState;
        match.remove("heroId");
        match.addChild("heroId", new JsonValue(owned.getString(0)));
        MatchSession s = session(a, match);
        open.add(s);
        JsonValue f = s.advanceFrame(1 / 30f);
        while ((f.getInt("id", -1) < 0 || f.get("hero") == null) && System.currentTimeMillis() < end) {
            Thread.sleep(15);
            f = s.advanceFrame(1 / 30f);
        }
        assertEquals(owned.getString(1), f.get("hero").getString("heroId"));
        // Surrendering loses: the result is booked from the host's own row, not a bot's with that hero.
        s.battleObject.invokeVoid("action", "surrender", 0, 0, 1);
        while (!f.getBoolean("ended", false)) f = s.advanceFrame(1 / 30f);
        s.close();
        JsonValue items = null;
        for (end = System.currentTimeMillis() + 10000; (items == null || items.size == 0) && System.currentTimeMillis() < end; Thread.sleep(100))
            items = a.getJson("history?limit=5").get("items");
        assertEquals(false, items.child.getBoolean("win"));
        assertEquals(owned.getString(1), items.child.getString("heroId"));
    }

    @Test
    public void bothPlayersOfARoomMatchShareOneHostedBattle() throws Exception {
        service = new GameService(0);
        ApiClient a = guest(), b = guest();
        LobbyClient2 owner = new LobbyClient2(a, "");
        open.add(owner);
        pump(owner, null, () -> owner.room != null);
        LobbyClient2 joiner = new LobbyClient2(b, owner.room.getString("code"));
        open.add(joiner);
        pump(owner, joiner, () -> joiner.room != null);
        owner.sendCustom("update", "ready", true);
        joiner.sendCustom("update", "ready", true);
        pump(owner, joiner, () -> joiner.findOwnSeat().getBoolean("ready") && owner.room.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json).split("\"ready\":true").length == 3);
        owner.sendCustom("start");
        pump(owner, joiner, () -> owner.matchInfo != null && joiner.matchInfo != null);

        MatchSession first = session(a, owner.matchInfo), second = session(b, joiner.matchInfo);
        open.add(first);
        open.add(second);
        JsonValue f1 = null, f2 = null;
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            f1 = first.advanceFrame(1 / 30f);
            f2 = second.advanceFrame(1 / 30f);
            if (f1.getInt("id", -1) >= 0 && f2.getInt("id", -1) >= 0 && f1.getFloat("time", 0) > 2 && f2.getFloat("time", 0) > 2) break;
            Thread.sleep(15);
        }
        assertTrue("first not seated: " + f1.getInt("id", -1), f1.getInt("id", -1) >= 0);
        assertTrue("second not seated: " + f2.getInt("id", -1), f2.getInt("id", -1) >= 0);
        assertTrue(f1.getInt("id") != f2.getInt("id"));
        JsonValue live = a.getJson("spectate/live?regionId=" + a.regionId).get("matches").child;
        assertEquals(owner.matchInfo.getString("matchId"), live.getString("matchId"));
        assertTrue(live.getInt("elapsedSec") >= 1);
    }
}
