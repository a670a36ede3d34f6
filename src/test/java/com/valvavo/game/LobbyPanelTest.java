/*
 * Tests LobbyPanel with a BattleScreen and an ApiClient on empty TestBridge stores. The task
 * classes are run directly and the panel's fields are read afterwards. setMode records the mode
 * and tab, and with no login it shows a status instead of rows. A PanelListLoader fills entries
 * only when its mode and tab match the panel's current ones. The other tasks handle ranked entry,
 * shop sidebar choices and friend search results.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;

public class LobbyPanelTest {
    private BattleScreen screen;
    private LobbyPanel panel;

    @Before
    public void setUp() {
        screen = new BattleScreen(TestBridge.create(new HashMap<>(), new ArrayList<>()));
        screen.account = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), "");
        panel = new LobbyPanel();
    }

    @Test
    public void bagTabListsUsableItemsWithAUseAction() {
        // Mode 4, tab 3 is the bag, and the loader below targets the same pair.
        panel.setMode(screen, 4, 3);
        JsonValue assets = new JsonReader().parse("{items:[{itemId:elixir,quantity:2},{itemId:empty,quantity:0}]}");
        // The first slot of the results array holds the assets, and the other slots are not used
        // by this tab.
        new PanelListLoader(panel, 4, 3, screen, new JsonValue[] {assets, null, null, null}).run();

        // The item with quantity 0 gets no row.
        assertEquals(1, panel.entries.size());
        TaggedAction row = (TaggedAction) panel.entries.get(0);
        assertEquals("elixir  \u00d7 2", row.name);
        assertEquals("\u4f7f\u7528", row.label);
        LobbyActionTask use = (LobbyActionTask) row.action;
        // The row's action is op 8 on the item id, owned by this panel.
        assertEquals(8, use.op);
        assertEquals("elixir", use.arg);
        assertSame(panel, use.owner);
    }

    @Test
    public void aResultForAnotherTabLeavesTheShownRowsAlone() {
        // The panel shows mode 5, tab 0, so the bag result for mode 4, tab 3 is dropped.
        panel.setMode(screen, 5, 0);
        TaggedAction shown = new TaggedAction("friend", "", "", null);
        panel.entries.add(shown);
        JsonValue assets = new JsonReader().parse("{items:[{itemId:elixir,quantity:2}]}");
        new PanelListLoader(panel, 4, 3, screen, new JsonValue[] {assets, null, null, null}).run();

        assertEquals(1, panel.entries.size());
        assertSame(shown, panel.entries.get(0));
    }

    @Test
    public void offlineRequestShowsTheLoginNotice() {
        // When logged out, setMode leaves entries empty and sets a status, but still records the
        // mode and tab.
        screen.loggedIn = false;
        panel.setMode(screen, 5, 2);

        assertTrue(panel.entries.isEmpty());
        assertFalse(panel.statusMessage.isEmpty());
        assertEquals(5, panel.modeId);
        assertEquals(2, panel.tabIndex);
    }

    @Test
    public void rankedEligibilityComesFromTheMatchingModeElseTheLevelRule() {
        // A modes entry whose id matches the ranked mode supplies minLevel 25, eligible false and
        // its reason, even though level 20 is given.
        screen.account.level = 20;
        panel.modesNode = new JsonReader().parse(
            "{modes:[{id:ranked_3v3,minLevel:25,eligible:false,ineligibleReason:LEVEL_TOO_LOW}]}");
        panel.rankedMode = "ranked_3v3";
        panel.loadRankInfo(screen);
        assertEquals(25, panel.rankedMinLevel);
        assertFalse(panel.rankedEligible);
        assertEquals("LEVEL_TOO_LOW", panel.ineligibleReason);

        // ranked_5v5 has no entry, so the level rule applies: minimum 15, and level 20 is eligible
        // with no reason.
        panel.rankedMode = "ranked_5v5";
        panel.loadRankInfo(screen);
        assertEquals(15, panel.rankedMinLevel);
        assertTrue(panel.rankedEligible);
        assertEquals("", panel.ineligibleReason);
    }

    @Test
    public void rankedEntryRefusesBelowTheRequiredLevel() {
        screen.loggedIn = true;
        screen.account.level = 9;
        panel.rankedMinLevel = 15;
        // Action 2 is ranked entry. Level 9 is below 15, so it refuses and writes a status naming
        // level 15.
        new ActionTask(2, panel, screen).run();

        assertTrue(screen.connectStatus.startsWith("\u6392\u4f4d\u8d5b\u9700\u8fbe\u5230 15 \u7ea7"));
    }

    @Test
    public void shopSidebarItemsMapOntoTabAndSectFlag() {
        panel.setMode(screen, 4, 2);
        // Sidebar item 1 opens tab 0 inside the sect, and item 4 opens tab 3 outside it.
        new CountdownTask(panel, 1, screen, 0).run();
        assertEquals(0, panel.tabIndex);
        assertTrue(panel.inSect);

        new CountdownTask(panel, 4, screen, 0).run();
        assertEquals(3, panel.tabIndex);
        assertFalse(panel.inSect);
    }

    @Test
    public void friendSearchOffersAddOnlyForStrangers() {
        JsonValue found = new JsonReader().parse("{players:[{name:Ling,roleId:r1,level:12},"
            + "{name:Me,roleId:r2,isSelf:true},{name:Pal,roleId:r3,isFriend:true}]}");
        // DeferredTask turns a search result into one row per player. "L" is passed as the query.
        new DeferredTask(panel, new JsonValue[] {found}, screen, "L").run();

        assertEquals(3, panel.entries.size());
        TaggedAction stranger = (TaggedAction) panel.entries.get(0);
        // A stranger's row is grouped by level, and its action is HeroSwitchTask id 3 carrying the
        // roleId. The self and friend rows have no action.
        assertEquals("\u7b49\u7ea7 12", stranger.group);
        assertEquals(3, ((HeroSwitchTask) stranger.action).actionId);
        assertEquals("r1", ((HeroSwitchTask) stranger.action).heroName);
        assertEquals(null, ((TaggedAction) panel.entries.get(1)).action);
        assertEquals(null, ((TaggedAction) panel.entries.get(2)).action);
    }
}
