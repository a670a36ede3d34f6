/*
 * Tests CloudSave's local storage through the map behind TestBridge. The base key holds the active
 * slot letter, the key plus slot holds that slot's chunk count, and the key plus slot plus "/i"
 * holds chunk i. sync writes new text into the other slot and then points the base key at it. load
 * follows the pointer and joins the chunks.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class CloudSaveTest {
    private final Map<String, String> store = new HashMap<>();
    private final PlatformBridge bridge = TestBridge.create(store, new ArrayList<>());

    /**
     * Wraps the text as the "save" field of an object, the shape sync reads.
     */
    private static JsonValue frame(String save) {
        JsonValue state = new JsonValue(JsonValue.ValueType.object);
        state.addChild("save", new JsonValue(save));
        return state;
    }

    @Test
    public void longSaveIsWrittenInChunksAndReadBack() {
        StringBuilder text = new StringBuilder();
        // 1699 letters followed by a two-char emoji put the 1700-char boundary between the pair's
        // halves. The first chunk stops at 1699, so the pair moves whole into chunk 1.
        for (int i = 0; i < 1699; i++) {
            text.append((char) ('a' + i % 26));
        }
        text.append("\uD83D\uDE00"); // a surrogate pair across the 1700-char boundary
        for (int i = 0; i < 1800; i++) {
            text.append((char) ('0' + i % 10));
        }
        String save = text.toString();
        CloudSave cloud = new CloudSave(null, bridge, null, false, "kunlun_1");
        String key = "adventure.v1/local/kunlun_1";

        cloud.sync(frame(save));

        // The first sync fills slot "a" with 3 chunks for the 3501-char text.
        assertEquals("a", store.get(key));
        assertEquals("3", store.get(key + "a"));
        assertEquals(1699, store.get(key + "a/0").length());
        assertTrue(store.get(key + "a/1").startsWith("\uD83D\uDE00"));
        // A new instance reads the text back from the store alone, equal char for char.
        assertEquals(save, new CloudSave(null, bridge, null, false, "kunlun_1").load());

        // The next different save goes to the other slot and moves the pointer last.
        cloud.sync(frame("short"));
        // The pointer now names slot "b", which holds "short".
        assertEquals("b", store.get(key));
        assertEquals("short", new CloudSave(null, bridge, null, false, "kunlun_1").load());
    }

    @Test
    public void loadedTextIsNotWrittenAgainAndACorruptCountReadsEmpty() {
        String key = "adventure.v1/local/adv";
        // Slot "b" is set up by hand with one chunk, and the pointer names it.
        store.put(key, "b");
        store.put(key + "b", "1");
        store.put(key + "b/0", "saved");
        CloudSave cloud = new CloudSave(null, bridge, null, false, "adv");
        assertEquals("saved", cloud.load());
        // Syncing the text that was just loaded writes nothing, so the pointer stays on "b".
        cloud.sync(frame("saved"));
        assertEquals("b", store.get(key));

        // A count of 5000 with only one chunk present makes load return the empty string.
        store.put(key + "b", "5000");
        assertEquals("", new CloudSave(null, bridge, null, false, "adv").load());
    }
}
