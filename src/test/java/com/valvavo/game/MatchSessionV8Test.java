package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import org.junit.After;
import org.junit.Test;

/** battle.js run through MatchSession the way the battle screen drives it. */
public class MatchSessionV8Test {
    private MatchSession session;

    @After
    public void close() {
        if (session != null) {
            session.close();
        }
    }

    private MatchSession local(String modeId, String aiTier) throws Exception {
        session = new MatchSession("{\"hero\":\"pk_jianxian\",\"modeId\":\"" + modeId + "\",\"aiTier\":\"" + aiTier + "\"}", null, null);
        return session;
    }

    private void action(String name, double x, double y, int arg) throws Exception {
        session.battleObject.invokeVoid("action", name, x, y, arg);
    }

    private static JsonValue ownUnit(JsonValue frame) {
        for (JsonValue unit = frame.get("units").child; unit != null; unit = unit.next) {
            if (unit.getInt(0) == frame.getInt("id")) {
                return unit;
            }
        }
        throw new AssertionError("own unit missing");
    }

    private int numId(String itemId) throws Exception {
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
        float before = Math.abs(2400 - start.getFloat(3)) + Math.abs(2400 - start.getFloat(4));
        JsonValue frame = null;
        for (int i = 0; i < 100; i++) {
            action("move", 2400, 2400, 0);
            frame = session.advanceFrame(1 / 30f);
        }
        JsonValue unit = ownUnit(frame);
        float after = Math.abs(2400 - unit.getFloat(3)) + Math.abs(2400 - unit.getFloat(4));
        assertTrue(unit.getFloat(3) > 600);
        assertTrue("moved " + (before - after), before - after > 800);
    }

    @Test
    public void purchaseInTheShopZoneSpendsGold() throws Exception {
        JsonValue hero = local("classic_5v5", "normal").advanceFrame(1 / 30f).get("hero");
        assertTrue(hero.getBoolean("inShopZone"));
        int gold = hero.getInt("gold");
        action("buy", 0, 0, numId("boots"));
        hero = session.advanceFrame(1 / 30f).get("hero");
        assertEquals(gold - 300, hero.getInt("gold"));
        assertEquals("boots", hero.get("itemIds").getString(0));
        assertEquals(1, hero.getInt("undo"));
    }

    @Test
    public void purchaseOutsideTheShopZoneIsRefused() throws Exception {
        local("classic_5v5", "normal");
        JsonValue hero = null;
        for (int i = 0; i < 200; i++) {
            action("move", 5000, 5000, 0);
            hero = session.advanceFrame(0.1f).get("hero");
        }
        assertTrue(!hero.getBoolean("inShopZone"));
        int gold = hero.getInt("gold");
        action("buy", 0, 0, numId("boots"));
        hero = session.advanceFrame(1 / 30f).get("hero");
        assertEquals(gold, hero.getInt("gold"), 3);
        assertTrue(hero.get("itemIds").get(0).isNull());
    }

    @Test
    public void aMatchReachesItsEndWhenANexusFalls() throws Exception {
        // The own hero stays at the fountain; the enemy AI pushes mid until the blue nexus falls.
        local("classic_1v1", "doom");
        JsonValue frame = null;
        for (int i = 0; i < 12000; i++) {
            frame = session.advanceFrame(0.16f);
            if (frame.getBoolean("ended", false)) {
                break;
            }
        }
        assertTrue(frame.getBoolean("ended", false));
        assertEquals("red", frame.getString("winner"));
        assertTrue(frame.getInt("redTowers") >= 3);
    }
}
