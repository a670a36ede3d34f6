package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Test;
import stubs.GameService;

/** Two players of one custom-room match run battle.js in MatchSession over the stand-in's /ws/battle. */
public class OnlineMatchV8Test {
    private GameService service;
    /**
     * tearDown closes these in reverse order of opening, so sessions close before the lobby
     * clients and API clients they were built on.
     */
    private final ArrayList<AutoCloseable> open = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (int i = open.size() - 1; i >= 0; i--) open.get(i).close();
        // The service is closed last, after every client that talks to it.
        if (service != null) service.close();
    }

    /**
     * Each call makes a separate guest account with its own empty TestBridge store. The client's
     * shutdown is registered before the sign-in, so a failing request still leaves it to tearDown.
     */
    private ApiClient guest() throws Exception {
        ApiClient api = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), service.origin());
        open.add(api::shutdown);
        api.saveSession(api.doRequest("auth/guest", false, true), "");
        api.loadAccount();
        return api;
    }

    /**
     * Polls both lobby clients every 20 ms until done holds and fails after 20 s. b is null while
     * only the owner exists. The condition is tested before each poll, so a state that already
     * holds returns without processing anything.
     */
    private static void pump(LobbyClient2 a, LobbyClient2 b, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("room state not reached");
            a.processIncoming();
            if (b != null) b.processIncoming();
            Thread.sleep(20);
        }
    }

    /**
     * Builds the JSON config a MatchSession starts from. Hero, mode and match id come from the
     * match description, the token is the account's current access token, and wsUrl is the battle
     * socket URL for the match's wsPath.
     */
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

    /** Frames of both sessions (the second may be null) until done holds. */
    private static JsonValue[] play(MatchSession first, MatchSession second, Predicate<JsonValue[]> done) throws Exception {
        JsonValue[] f = new JsonValue[2];
        // Each pass advances the sessions by one fixed 1/30 s step and then sleeps 15 ms. f keeps
        // the latest frame of each session, and done sees it only after both sessions have
        // advanced.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(15)) {
            f[0] = first.advanceFrame(1 / 30f);
            if (second != null) f[1] = second.advanceFrame(1 / 30f);
            if (done.test(f)) return f;
        }
        throw new AssertionError("frames not reached");
    }

    /**
     * The row flagged self is how a client's own hero is told apart from the others in the same
     * scoreboard. A frame with no such row fails the test.
     */
    private static JsonValue ownRow(JsonValue frame) {
        for (JsonValue row = frame.get("scoreboard").child; row != null; row = row.next) if (row.getBoolean("self")) return row;
        throw new AssertionError("own row missing");
    }

    /**
     * A practice match ended by surrender, with its session closed straight after the last frame,
     * must still leave exactly one valid history entry.
     */
    @Test
    public void aMatchClosedRightAfterItsLastFrameIsBookedWithItsResult() throws Exception {
        service = new GameService(0);
        ApiClient a = guest();
        JsonValue match = a.requestWithRetry("battle/practice", true, "heroId", "pk_jianxian", "mapMode", "5v5", "ruleset", "bot", "aiTier", "normal", "roster", "native");
        match.addChild("heroId", new JsonValue("pk_jianxian"));
        MatchSession s = session(a, match);
        JsonValue f = s.advanceFrame(1 / 30f);
        // Frames carry no id until the session is seated, and getInt gives -1 then. After 20 s the
        // loop stops and the test goes on with the last frame.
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

    /**
     * Queues into a 5v5 match through the draft. It then checks three things: the battle uses the
     * drafted hero and spells, the scoreboard holds the draft's seats, and the booked result is
     * the host's own.
     */
    @Test
    public void theDraftsPickSpellsAndBotHeroesAreTheMatchPlayed() throws Exception {
        service = new GameService(0);
        ApiClient a = guest();
        // The test reads the first two owned heroes, so the account needs at least two.
        JsonValue owned = a.getJson("assets").get("ownedHeroes");
        LobbyClient lobby = new LobbyClient(a, "match_5v5", "");
        open.add(lobby::close);
        long end = System.currentTimeMillis() + 30000;
        ArrayList<String> booked = new ArrayList<>();
        // One loop drives the lobby. It starts queuing once in a party with no other state and
        // accepts a ready check. Until the draft phase is final it sends the loadout and pick; in
        // the final phase it records every seat and marks ready. This repeats every 200 ms until a
        // match arrives or 30 s pass.
        while (lobby.matchState == null && System.currentTimeMillis() < end) {
            lobby.pumpMessages();
            if (lobby.partyState != null && lobby.queueState == null && lobby.readyState == null && lobby.draftState == null) lobby.send("queue.start");
            if (lobby.readyState != null) lobby.send("ready.accept");
            if (lobby.draftState != null && !"final".equals(lobby.draftState.getString("phase"))) {
                lobby.send("draft.loadout", "loadout", new JsonReader().parse("{\"spells\":[\"s_tp\",\"s_flash\"]}"));
                lobby.send("draft.pick", "heroId", owned.getString(1));
            } else if (lobby.draftState != null) {
                // booked is rebuilt on every final-phase pass, so it holds the seats of the last
                // draft state seen.
                booked.clear();
                for (JsonValue seat = lobby.draftState.get("seats").child; seat != null; seat = seat.next) booked.add(seat.getString("side") + seat.getString("heroId"));
                lobby.send("draft.ready");
            }
            Thread.sleep(200);
        }
        JsonValue match = lobby.matchState;
        // heroId is replaced with a hero the player did not pick. The assertion on the frame's
        // hero then shows the battle takes the drafted hero, not the one in this config.
        match.remove("heroId");
        match.addChild("heroId", new JsonValue(owned.getString(0)));
        MatchSession s = session(a, match);
        open.add(s);
        JsonValue f = s.advanceFrame(1 / 30f);
        // Reuses the lobby deadline, and waits for a seated frame that has a hero object.
        while ((f.getInt("id", -1) < 0 || f.get("hero") == null) && System.currentTimeMillis() < end) {
            Thread.sleep(15);
            f = s.advanceFrame(1 / 30f);
        }
        assertEquals(owned.getString(1), f.get("hero").getString("heroId"));
        // The loadout ids s_tp and s_flash appear in the frame as tp and flash.
        assertEquals("[tp, flash]", java.util.Arrays.toString(f.get("hero").get("spells").asStringArray()));
        ArrayList<String> played = new ArrayList<>();
        // Rows give team plus hero and seats give side plus hero. Sorting both lists compares them
        // as multisets, whatever the order.
        for (JsonValue row = f.get("scoreboard").child; row != null; row = row.next) played.add(row.getString("team") + row.getString("heroId"));
        Collections.sort(booked);
        Collections.sort(played);
        assertEquals(booked, played);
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

    /**
     * Two guests fill a custom room on the red side and both play one battle with distinct units.
     * The joiner's reconnect restores its seat and purchase, and after it leaves again the host's
     * surrender alone decides the match.
     */
    @Test
    public void roomPlayersShareOneBattleInTheirSeatsAndOneWhoLeavesGetsItBack() throws Exception {
        service = new GameService(0);
        ApiClient a = guest(), b = guest();
        LobbyClient2 owner = new LobbyClient2(a, "");
        open.add(owner);
        // The owner opens a room with an empty code and takes red slot 0. The joiner then enters
        // with the room's code.
        pump(owner, null, () -> owner.room != null);
        owner.sendCustom("move", "side", "red", "slot", 0);
        LobbyClient2 joiner = new LobbyClient2(b, owner.room.getString("code"));
        open.add(joiner);
        pump(owner, joiner, () -> joiner.room != null);
        joiner.sendCustom("move", "side", "red", "slot", 1);
        joiner.sendCustom("update", "ready", true);
        // Waits until the owner's copy of the room shows slot 1 as ready, so start is not sent
        // before the update has arrived.
        pump(owner, joiner, () -> owner.room.get("red").get(1).getBoolean("ready"));
        owner.sendCustom("start");
        pump(owner, joiner, () -> owner.matchInfo != null && joiner.matchInfo != null);

        // The owner's client hosts: it seats itself before the joiner's client starts.
        MatchSession host = session(a, owner.matchInfo), peer = session(b, joiner.matchInfo);
        open.add(host);
        open.add(peer);
        play(host, null, f -> f[0].getInt("id", -1) >= 0);
        // Waits for a peer frame with a unit id, a hero and a scoreboard, since the assertions
        // below read all three.
        JsonValue[] f = play(host, peer, x -> x[1].getInt("id", -1) >= 0 && x[1].get("hero") != null && x[1].get("scoreboard") != null);
        assertEquals("red", f[0].getString("team"));
        assertEquals("red", f[1].getString("team"));
        assertTrue(f[0].getInt("id") != f[1].getInt("id"));
        assertEquals(a.roleName, ownRow(f[0]).getString("name"));
        assertEquals(b.roleName, ownRow(f[1]).getString("name"));
        JsonValue live = a.getJson("spectate/live?regionId=" + a.regionId).get("matches").child;
        assertEquals(owner.matchInfo.getString("matchId"), live.getString("matchId"));

        // Left and back (a new nonce), the player has its own seat with what it bought (a potion, unless the
        // seat's AI, playing it until the player came, bought one first).
        int seat = f[1].getInt("id");
        // The buy action takes a numeric item id, which is looked up in the battle's catalog by
        // the string id health_potion.
        JsonValue catalog = new JsonReader().parse(peer.battleObject.invokeString("catalog"));
        for (JsonValue item = catalog.get("items").child; item != null; item = item.next)
            if (item.getString("id").equals("health_potion")) peer.battleObject.invokeVoid("action", "buy", 0, 0, item.getInt("numId"));
        play(host, peer, x -> x[1].get("hero") != null && x[1].get("hero").get("itemIds").toString().contains("health_potion"));
        peer.close();
        MatchSession back = session(b, joiner.matchInfo);
        open.add(back);
        f = play(host, back, x -> x[1].getInt("id", -1) >= 0 && x[1].get("hero") != null);
        assertEquals(seat, f[1].getInt("id"));
        assertTrue(f[1].get("hero").get("itemIds").toString().contains("health_potion"));

        // Gone again, the seat is played by AI and has no vote: the host's surrender alone ends the match.
        back.close();
        JsonValue h = null;
        // Surrender is sent before every frame until one reports ended, for at most 10 s.
        for (long end = System.currentTimeMillis() + 10000; (h == null || !h.getBoolean("ended", false)) && System.currentTimeMillis() < end; Thread.sleep(15)) {
            host.battleObject.invokeVoid("action", "surrender", 0, 0, 1);
            h = host.advanceFrame(1 / 30f);
        }
        // The red side surrendered, so blue is the winner.
        assertEquals("blue", h.getString("winner"));
    }
}
