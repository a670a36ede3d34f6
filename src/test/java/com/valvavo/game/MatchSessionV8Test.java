/*
 * Drives MatchSession the way the battle screen does. Each advanceFrame call steps the match and
 * returns one JSON frame. Orders go in through battleObject's action function and show up in the
 * next frame. Local sessions are built from a JSON config naming a hero, a mode and an AI tier,
 * with no client or socket URL. The online test adds an OkHttp client and a MockWebServer socket
 * that records what the session sends. The adventure tests use an adventure key instead of a mode.
 * Units are arrays whose index 0 is the id, index 1 the kind, and indexes 3 and 4 the position.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;
import org.junit.After;
import org.junit.Test;

/** battle.js run through MatchSession the way the battle screen drives it. */
public class MatchSessionV8Test {
    private MatchSession session;

    @After
    public void close() {
        // It is null when the online test has already closed its session and cleared the field.
        if (session != null) {
            session.close();
        }
    }

    private MatchSession local(String modeId, String aiTier) throws Exception {
        // modeId and aiTier are pasted into the JSON unescaped, so callers pass plain identifiers.
        // The two nulls make the session local.
        session = new MatchSession("{\"hero\":\"pk_jianxian\",\"modeId\":\"" + modeId + "\",\"aiTier\":\"" + aiTier + "\"}", null, null);
        return session;
    }

    private void action(String name, double x, double y, int arg) throws Exception {
        // arg carries an item numId for buy, a menu cell index for cell, or a ping type for ping.
        // It is 0 where unused.
        session.battleObject.invokeVoid("action", name, x, y, arg);
    }

    private static JsonValue ownUnit(JsonValue frame) {
        for (JsonValue unit = frame.get("units").child; unit != null; unit = unit.next) {
            // The own unit is the one whose id equals the frame's id field. If there is none, the
            // test fails with a clear message.
            if (unit.getInt(0) == frame.getInt("id")) {
                return unit;
            }
        }
        throw new AssertionError("own unit missing");
    }

    private int numId(String itemId) throws Exception {
        // Buy orders take a numeric id, so the string id is looked up in the script's catalog on
        // every call.
        JsonValue catalog = new JsonReader().parse(session.battleObject.invokeString("catalog"));
        for (JsonValue item = catalog.get("items").child; item != null; item = item.next) {
            if (item.getString("id").equals(itemId)) {
                return item.getInt("numId");
            }
        }
        throw new AssertionError(itemId);
    }

    @Test
    public void localFiveVersusFiveFrameReportsTenPlayers() throws Exception {
        // One 1/30-second step already gives a full frame: five heroes a side make a roster and
        // scoreboard of 10. socketEpoch stays 0 without a socket, against 1 in the online test.
        JsonValue frame = local("classic_5v5", "normal").advanceFrame(1 / 30f);
        assertEquals(10, frame.getInt("roster"));
        assertEquals("blue", frame.getString("team"));
        assertEquals(0, frame.getInt("socketEpoch"));
        assertEquals("pk_jianxian", frame.get("hero").getString("heroId"));
        assertEquals(10, frame.get("scoreboard").size);
    }

    @Test
    public void moveOrderMovesTheOwnHero() throws Exception {
        JsonValue start = ownUnit(local("classic_5v5", "normal").advanceFrame(1 / 30f));
        // Manhattan distance from the own hero to the point (2400, 2400) before any order is
        // given.
        float before = Math.abs(2400 - start.getFloat(3)) + Math.abs(2400 - start.getFloat(4));
        JsonValue frame = null;
        // The move order is re-sent every frame. 100 steps of 1/30 s come to about 3.3 seconds of
        // match time.
        for (int i = 0; i < 100; i++) {
            action("move", 2400, 2400, 0);
            frame = session.advanceFrame(1 / 30f);
        }
        JsonValue unit = ownUnit(frame);
        float after = Math.abs(2400 - unit.getFloat(3)) + Math.abs(2400 - unit.getFloat(4));
        assertTrue(unit.getFloat(3) > 600);
        // The hero must end more than 800 units closer to the target. On failure the message shows
        // how far it actually moved.
        assertTrue("moved " + (before - after), before - after > 800);
    }

    @Test
    public void purchaseInTheShopZoneSpendsGold() throws Exception {
        JsonValue hero = local("classic_5v5", "normal").advanceFrame(1 / 30f).get("hero");
        // A new local hero begins inside the shop zone, so a buy is accepted on the first frame.
        assertTrue(hero.getBoolean("inShopZone"));
        int gold = hero.getInt("gold");
        action("buy", 0, 0, numId("boots"));
        hero = session.advanceFrame(1 / 30f).get("hero");
        // Boots cost 300 gold here, land in the first item slot, and the undo field then reads 1.
        assertEquals(gold - 300, hero.getInt("gold"));
        assertEquals("boots", hero.get("itemIds").getString(0));
        assertEquals(1, hero.getInt("undo"));
    }

    @Test
    public void purchaseOutsideTheShopZoneIsRefused() throws Exception {
        local("classic_5v5", "normal");
        JsonValue hero = null;
        // 200 steps of 0.1 s toward (5000, 5000) is 20 seconds of match time, to leave the shop
        // zone.
        for (int i = 0; i < 200; i++) {
            action("move", 5000, 5000, 0);
            hero = session.advanceFrame(0.1f).get("hero");
        }
        assertTrue(!hero.getBoolean("inShopZone"));
        int gold = hero.getInt("gold");
        action("buy", 0, 0, numId("boots"));
        hero = session.advanceFrame(1 / 30f).get("hero");
        // The delta of 3 tolerates small gold changes during the frame while still catching a 300
        // spend. An empty item slot is a JSON null.
        assertEquals(gold, hero.getInt("gold"), 3);
        assertTrue(hero.get("itemIds").get(0).isNull());
    }

    @Test
    public void aMatchReachesItsEndWhenANexusFalls() throws Exception {
        // The own hero stays at the fountain; the enemy AI pushes mid until the blue nexus falls.
        local("classic_1v1", "doom");
        JsonValue frame = null;
        // 12000 steps of 0.16 s allow up to 1920 seconds of match time. The loop stops at the
        // first frame flagged as ended.
        for (int i = 0; i < 12000; i++) {
            frame = session.advanceFrame(0.16f);
            // Passing a default means frames without the ended key read as not ended.
            if (frame.getBoolean("ended", false)) {
                break;
            }
        }
        assertTrue(frame.getBoolean("ended", false));
        assertEquals("red", frame.getString("winner"));
        assertTrue(frame.getInt("redTowers") >= 3);
    }

    @Test
    public void onlineSessionJoinsOverTheBattleSocketAndHostsTheMatch() throws Exception {
        LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
        MockWebServer server = new MockWebServer();
        // Binary messages are decoded as UTF-8 and queued, so the join can be parsed as text. On a
        // close, the server answers with 1000 so the client's close completes.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                received.add(bytes.string(StandardCharsets.UTF_8));
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }
        }));
        server.start();
        try {
            String wsUrl = "ws://127.0.0.1:" + server.getPort() + "/ws/battle";
            // matchId, token and wsUrl make this an online session. The same URL is given both in
            // the JSON and as the third argument.
            session = new MatchSession("{\"hero\":\"lyra\",\"modeId\":\"classic_5v5\",\"matchId\":\"m1\",\"token\":\"t1\",\"wsUrl\":\"" + wsUrl + "\"}",
                    new OkHttpClient(), wsUrl);
            JsonValue frame = null;
            // Frames are polled until roster is non-zero, at most 400 times with 5 ms sleeps,
            // because early frames may report 0 while the socket connects.
            for (int i = 0; i < 400 && (frame == null || frame.getInt("roster", 0) == 0); i++) {
                frame = session.advanceFrame(1 / 30f);
                Thread.sleep(5);
            }
            assertEquals(1, frame.getInt("socketEpoch"));
            assertEquals(10, frame.getInt("roster"));
            assertEquals("lyra", frame.get("hero").getString("heroId"));
            // The first message the server receives must be the join, carrying matchId and token
            // from the config.
            JsonValue join = new JsonReader().parse(received.poll(5, TimeUnit.SECONDS));
            assertEquals("join", join.getString("t"));
            assertEquals("m1", join.getString("matchId"));
            assertEquals("t1", join.getString("token"));
        } finally {
            // The session is closed before server.shutdown so the socket ends while the server
            // still answers. It is then nulled so @After does not close it again.
            session.close();
            session = null;
            server.shutdown();
        }
    }

    @Test
    public void adventureStageStartsAFloorFromItsMenu() throws Exception {
        session = new MatchSession("{\"hero\":\"vagner\",\"adventure\":\"stage\",\"online\":false,\"name\":\"n\",\"save\":\"\"}", null, null);
        JsonValue adventure = session.advanceFrame(1 / 30f).get("adventure");
        assertEquals("stage_arena_jade", adventure.getString("region"));
        // The cell order takes the position of a cell in the list, not its id, so the start cell's
        // index is counted here.
        int start = -1, index = 0;
        for (JsonValue cell = adventure.get("cells").child; cell != null; cell = cell.next, index++) {
            if (cell.getString("id").equals("start")) {
                start = index;
            }
        }
        action("cell", 0, 0, start);
        JsonValue frame = session.advanceFrame(1 / 30f);
        // Once a floor begins, the menu cells are gone and three monsters stand on the floor. The
        // save string, itself JSON, records floor 1.
        assertTrue(frame.get("adventure").get("cells") == null);
        int monsters = 0;
        for (JsonValue unit = frame.get("units").child; unit != null; unit = unit.next) {
            if (unit.getString(1).equals("monster")) {
                monsters++;
            }
        }
        assertEquals(3, monsters);
        assertEquals(1, new JsonReader().parse(frame.get("adventure").getString("save")).getInt("floor"));
    }

    private JsonValue world() throws Exception {
        // Same as the stage config but with adventure world. The first frame has no menu open, as
        // the back test checks.
        session = new MatchSession("{\"hero\":\"vagner\",\"adventure\":\"world\",\"online\":false,\"name\":\"n\",\"save\":\"\"}", null, null);
        return session.advanceFrame(1 / 30f);
    }

    @Test
    public void pingGoesToThePointItCarries() throws Exception {
        local("classic_5v5", "normal").advanceFrame(1 / 30f);
        // A ping at (5000, 6000) of type 7 must come back as the first entry of pings with those
        // values.
        action("ping", 5000, 6000, 7);
        JsonValue ping = session.advanceFrame(1 / 30f).get("pings").child;
        assertEquals(5000, ping.getFloat("x"), 0.1);
        assertEquals(6000, ping.getFloat("y"), 0.1);
        assertEquals(7, ping.getInt("type"));
    }

    @Test
    public void worldMonsterNearTheSpawnCanBeKilled() throws Exception {
        // One monster of every region stands within 1100 of the spawn, the fountain's reach.
        JsonValue frame = world(), self = ownUnit(frame), near = null;
        // The loop does not stop at the first match, so the last monster within 1100 of the hero
        // is the one kept.
        for (JsonValue unit = frame.get("units").child; unit != null; unit = unit.next) {
            if (unit.getString(1).equals("monster") && Math.hypot(unit.getFloat(3) - self.getFloat(3), unit.getFloat(4) - self.getFloat(4)) < 1100) {
                near = unit;
            }
        }
        boolean alive = true;
        // Each round right-clicks the monster's first-frame position and advances 0.1 s, for at
        // most 600 rounds (60 s). alive is rebuilt from each frame, so the loop ends on the first
        // frame that no longer lists the monster's id.
        for (int i = 0; i < 600 && alive; i++) {
            action("right_click", near.getFloat(3), near.getFloat(4), 0);
            alive = false;
            for (JsonValue unit = session.advanceFrame(0.1f).get("units").child; unit != null; unit = unit.next) {
                alive |= unit.getInt(0) == near.getInt(0);
            }
        }
        assertTrue(!alive);
    }

    @Test
    public void worldShopPurchaseLeavesTheHeroWhereItStands() throws Exception {
        world();
        // 40 steps of 0.1 s toward (1500, 0) happen before the shop is opened.
        for (int i = 0; i < 40; i++) {
            action("move", 1500, 0, 0);
            session.advanceFrame(0.1f);
        }
        action("shop", 0, 0, 0);
        JsonValue frame = session.advanceFrame(1 / 30f), before = ownUnit(frame);
        int buy = 0;
        // Cells are counted until one has id buy and is not disabled. That count is the index
        // passed to the cell order.
        for (JsonValue cell = frame.get("adventure").get("cells").child; !cell.getString("id").equals("buy") || cell.getBoolean("disabled"); cell = cell.next) {
            buy++;
        }
        action("cell", 0, 0, buy);
        frame = session.advanceFrame(1 / 30f);
        // Gold under 300 shows the purchase went through. The hero's position, checked to 0.1,
        // must not change.
        assertTrue(frame.get("hero").getInt("gold") < 300);
        assertEquals(before.getFloat(3), ownUnit(frame).getFloat(3), 0.1);
        assertEquals(before.getFloat(4), ownUnit(frame).getFloat(4), 0.1);
    }

    @Test
    public void worldAdventureBackOpensTheMenuThenLeaves() throws Exception {
        assertTrue(world().get("adventure").get("cells") == null);
        // The first back opens the menu with exit still false. The second back sets exit.
        action("back", 0, 0, 0);
        JsonValue adventure = session.advanceFrame(1 / 30f).get("adventure");
        assertTrue(adventure.get("cells") != null && !adventure.getBoolean("exit"));
        action("back", 0, 0, 0);
        assertTrue(session.advanceFrame(1 / 30f).get("adventure").getBoolean("exit"));
    }

    @Test
    public void anItemBoughtInTheWorldAdventureGetsATappableSlotOnTheHud() throws Exception {
        // The battle screen in a window (a display is needed), touch layout: a potion is bought from
        // the pouch's shop, the shop is closed and the next frame draws the adventure HUD.
        System.setProperty("valvavo.store", Files.createTempFile("store", ".properties").toString());
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setPreferencesConfig(Files.createTempDirectory("prefs").toString(), FileType.Absolute);
        List<Runnable> taps = new ArrayList<>();
        // The Lwjgl3Application constructor runs the whole loop and returns only after
        // Gdx.app.exit, so the assertion below sees every collected tap.
        new Lwjgl3Application(new ApplicationAdapter() {
            final BattleScreen game = new BattleScreen(new DesktopLauncher(new String[] {"--mobile"}));
            int frame;

            @Override public void create() {
                game.create();
                game.startAdventure("world");
            }

            @Override public void resize(int width, int height) {
                game.resize(width, height);
            }

            @Override public void dispose() {
                game.dispose();
            }

            @Override public void render() {
                game.render();
                // On the first render, orders are queued after drawing: open the shop, pick cell
                // 1, then back. They act during the next render.
                if (frame++ == 0) {
                    game.reportAction(0, "shop");
                    game.reportAction(1, "cell"); // the shop's first entry, 回春丹
                    game.reportAction(0, "back");
                } else if (frame == 2) {
                    game.clickTargets.forEach(target -> taps.add(((PendingTask) target).callback));
                    Gdx.app.exit();
                }
            }
        }, config);
        System.clearProperty("valvavo.store");
        // The bought item's slot must show up as a ShopCommandTask with kind 3 and index 0.
        assertTrue(taps.stream().anyMatch(tap -> tap instanceof ShopCommandTask && ((ShopCommandTask) tap).kind == 3 && ((ShopCommandTask) tap).index == 0));
    }
}
