/*
 * Starts local matches through MatchSession and checks each id the battle reports against the
 * resources on the classpath. For every hero in heroes.json, it checks that the skill names match
 * hero_meta.json and that skill, spell, passive, avatar and card images exist. For a 5v5 match,
 * every unit model tag needs a mesh and a texture and every catalog item needs an icon. Each
 * adventure region needs its terrain mesh and one mesh per prop type. At most one session is open
 * at a time.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;

/** The shipped data and art against what battle.js sends through MatchSession. */
public class GameDataV8Test {
    /**
     * Holds the one live session, which start() replaces and close() ends after each test.
     */
    private MatchSession session;

    @After
    public void close() {
        if (session != null) {
            session.close();
        }
    }

    private static JsonValue json(String path) throws IOException {
        // getResourceAsStream returns null for a missing path, and assertNotNull then fails with
        // that path. try-with-resources closes the stream.
        try (InputStream in = GameDataV8Test.class.getResourceAsStream(path)) {
            assertNotNull(path, in);
            return new JsonReader().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void assertResource(String path) {
        assertNotNull("missing resource " + path, GameDataV8Test.class.getResource(path));
    }

    /**
     * The previous session is closed first, because the hero loop calls start once per hero.
     */
    private JsonValue start(String config) throws Exception {
        if (session != null) {
            session.close();
        }
        session = new MatchSession(config, null, null);
        // One 1/30 s frame gives the starting state of the match.
        return session.advanceFrame(1 / 30f);
    }

    @Test
    public void everyRosterHeroPlaysAsItselfWithItsMetaSkillsAndIcons() throws Exception {
        JsonValue meta = json("/hero_meta.json");
        for (JsonValue hero = json("/heroes.json").child; hero != null; hero = hero.next) {
            JsonValue own = start("{\"hero\":\"" + hero.name + "\",\"modeId\":\"classic_1v1\",\"aiTier\":\"novice\"}").get("hero");
            assertEquals(hero.name, own.getString("heroId"));
            JsonValue skills = meta.get(hero.name).get("skills");
            // Slot 0 to 3 maps to the letters Q, W, E and R, so slot 2 looks for the hero's "_E"
            // icon.
            for (int slot = 0; slot < 4; slot++) {
                assertEquals(hero.name, own.get("skills").getString(slot), skills.get(slot).getString("name"));
                assertResource("/adventure/" + hero.name + "_" + "QWER".charAt(slot) + ".png");
            }
            // The summoner spells follow the four skills in the skill list, starting at index 4.
            int slot = 4;
            for (JsonValue spell = own.get("spells").child; spell != null; spell = spell.next) {
                assertResource("/adventure/" + spell.asString() + ".png");
                // the battle labels a summoner spell as the draft names it
                assertEquals(spell.asString(), LobbyUi.spellLabel("s_" + spell.asString()), own.get("skills").getString(slot++));
            }
            assertResource("/adventure/" + hero.name + "_P.png");
            assertResource("/models/avatar_" + hero.name + ".png");
            assertResource("/pc/card_" + hero.name + ".jpg");
        }
    }

    @Test
    public void everyModelAndItemOfALocalMatchHasItsFiles() throws Exception {
        start("{\"hero\":\"pk_jianxian\",\"modeId\":\"classic_5v5\",\"aiTier\":\"normal\"}");
        TreeSet<String> tags = new TreeSet<>();
        // 60 s of match time: structures, heroes and the first minion waves
        for (int i = 0; i < 400; i++) {
            JsonValue frame = session.advanceFrame(0.15f);
            for (JsonValue unit = frame.get("units").child; unit != null; unit = unit.next) {
                // Field 15 of each unit entry holds its model tag.
                tags.add(unit.getString(15));
            }
        }
        // Units with an empty tag have no model to check.
        tags.remove("");
        // Makes sure the run really saw minions and towers. On failure, the message lists every
        // tag that was seen.
        assertTrue(tags.toString(), tags.contains("minion_melee_red") && tags.contains("tower_celestial_blue"));
        for (String tag : tags) {
            assertResource("/models/" + tag + ".mesh");
            assertResource("/models/" + tag + "0.jpg");
        }
        // The item catalog comes from the battle script as a JSON string.
        for (JsonValue item = new JsonReader().parse(session.battleObject.invokeString("catalog")).get("items").child; item != null; item = item.next) {
            assertResource("/adventure/" + item.getString("id") + ".png");
        }
    }

    @Test
    public void adventureRegionsHaveTerrainPropsAndPropMeshes() throws Exception {
        for (String kind : new String[] {"stage", "world"}) {
            // Starts an offline adventure with an empty save for both kinds, and reads the region
            // the battle chose.
            String region = start("{\"hero\":\"lyra\",\"adventure\":\"" + kind + "\",\"online\":false,\"name\":\"n\",\"save\":\"\"}")
                    .get("adventure").getString("region");
            assertResource("/adventure/" + region + ".mesh");
            // Each child of the region's JSON file is a prop whose type names a mesh.
            for (JsonValue prop = json("/adventure/" + region + ".json").child; prop != null; prop = prop.next) {
                assertResource("/adventure/" + prop.getString("type") + ".mesh");
            }
        }
    }
}
