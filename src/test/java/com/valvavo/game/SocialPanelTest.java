/*
 * Checks SocialPanel's per-tab cache. A ListenerTask result is stored for the tab it was fetched
 * for and ends loading, while requestTab on a fresh cache starts no request.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;

public class SocialPanelTest {
    @Test
    public void fetchResultBecomesTheCacheOfItsTab() {
        SocialPanel panel = new SocialPanel();
        panel.loading = true;
        JsonValue mails = new JsonReader().parse("{mails:[{title:hi}]}");
        // With these arguments the result goes to mails and leaves friendsData untouched. run also
        // stamps mailAt.
        new ListenerTask(panel, new JsonValue[] {mails}, 2, 6).run();

        assertSame(mails, panel.mails);
        assertNull(panel.friendsData);
        assertFalse(panel.loading);
        assertEquals(true, panel.mailAt > 0);
    }

    @Test
    public void aFreshListIsReusedWithoutANewRequest() {
        BattleScreen screen = new BattleScreen(TestBridge.create(new HashMap<>(), new ArrayList<>()));
        SocialPanel panel = new SocialPanel();
        panel.tabIndex = 0;
        panel.friendsData = new JsonReader().parse("{friends:[]}");
        // loadedAt set to now makes the friends list count as fresh. requestTab then leaves both
        // loading and the screen's busy flag false.
        panel.loadedAt = System.currentTimeMillis();
        panel.requestTab(screen, true);

        assertFalse(panel.loading);
        assertFalse(screen.busy);
    }
}
