package com.valvavo.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

/** The in-battle shop's catalog rules (job F3) on a small item database. */
public class CounterStateTest {
    private static final JsonValue ROOT = new JsonReader().parse("{"
            + "items:["
            + "{id:sword,cost:300,category:basic,tags:[ad]},"
            + "{id:gem,cost:400,category:basic,tags:[ap]},"
            + "{id:dagger,cost:250,category:basic,tags:[as]},"
            + "{id:blade,cost:1000,category:epic,tags:[ad,as],from:[sword,dagger]},"
            + "{id:edge,cost:3000,category:legendary,tags:[ad,crit],from:[blade,sword]},"
            + "{id:boots,cost:300,category:boots,tags:[ms]},"
            + "{id:elixir,cost:500,category:consumable,tags:[ap],notDirect:true}"
            + "],builds:{hero1:[edge,gem,elixir,missing]}}");

    private static ArrayList<String> ids(CounterState state) {
        ArrayList<String> ids = new ArrayList<>();
        for (Object item : state.selectedItems) ids.add(((JsonValue) item).getString("id"));
        return ids;
    }

    @Test
    public void ownedPartsAreTakenOffTheRecipePriceOnceEach() {
        CounterState state = new CounterState();
        state.indexItems(ROOT);
        JsonValue edge = (JsonValue) state.itemsById.get("edge");
        // One sword pays for the sword slot; blade is not owned, so its own dagger counts.
        assertEquals(3000 - 300 - 250, state.effectiveCost(edge, new ArrayList<>(Arrays.asList("sword", "dagger"))));
        // Two swords: edge's sword, then blade's sword inside the recipe.
        assertEquals(3000 - 300 - 300, state.effectiveCost(edge, new ArrayList<>(Arrays.asList("sword", "sword"))));
        // An owned blade covers blade and its parts at once.
        assertEquals(3000 - 1000, state.effectiveCost(edge, new ArrayList<>(Arrays.asList("blade"))));
        assertEquals(3000, state.effectiveCost(edge, new ArrayList<>()));
        // Owned items that are not parts of the recipe take nothing off.
        JsonValue blade = (JsonValue) state.itemsById.get("blade");
        assertEquals(1000 - 550, state.effectiveCost(blade, new ArrayList<>(Arrays.asList("sword", "dagger", "gem"))));
    }

    @Test
    public void recommendedTabTakesTheHeroBuildThenBootsConsumablesAndLegendaries() {
        CounterState state = new CounterState();
        state.indexItems(ROOT);
        state.collectRecommended(ROOT, "hero1");
        // notDirect and unknown ids are left out; boots are added after the build.
        assertEquals(Arrays.asList("edge", "gem", "boots"), ids(state));
        // The stat filter applies to the build too: attack keeps only the ad item.
        state.statFilter = 1;
        state.collectRecommended(ROOT, "hero1");
        assertEquals(Arrays.asList("edge"), ids(state));
        // A hero without a build falls back to the generic list.
        state.statFilter = 0;
        state.collectRecommended(ROOT, "nobody");
        assertEquals(Arrays.asList("edge", "boots"), ids(state));
    }

    @Test
    public void categoryTabsFilterByTagsAndCategory() {
        CounterState state = new CounterState();
        state.indexItems(ROOT);
        state.buildType = 2;
        state.collectRecommended(ROOT, "hero1");
        assertEquals(Arrays.asList("sword", "dagger", "blade", "edge"), ids(state));
        state.buildType = 5;
        state.collectRecommended(ROOT, "hero1");
        assertEquals(Arrays.asList("boots"), ids(state));
        // Spell power: elixir has the tag but is notDirect.
        state.buildType = 3;
        state.collectRecommended(ROOT, "hero1");
        assertEquals(Arrays.asList("gem"), ids(state));
    }

    @Test
    public void statLinesScaleFractionsToPercents() {
        JsonValue item = new JsonReader().parse("{ad:25,as:0.35,crit:20,hp:0}");
        // as is a fraction shown in percent; crit 20 is already above 2.5 and stays; hp 0 is left out.
        assertEquals("+25 攻击  +35% 攻速  +20% 暴击", CounterState.describeStats(item));
    }
}
