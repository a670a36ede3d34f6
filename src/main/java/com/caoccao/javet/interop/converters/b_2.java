/*
 * Provides one class that serves as several callbacks, with the behaviour chosen by the kind in a.
 * As a V8 consumer, it forwards each value to a JavetObjectConverter helper along with a stored
 * collection or entity and the index c. As a runnable task, it makes one request through an
 * ApiClient and stores the parsed JSON in slot 0 of a caller-supplied array. The caller reads that
 * slot only after run returns.
 */
package com.caoccao.javet.interop.converters;

import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.JsonValue;
import com.caoccao.javet.interfaces.IJavetBiConsumer;
import com.caoccao.javet.interfaces.IJavetEntityError;
import com.caoccao.javet.interfaces.IJavetUniConsumer;
import com.caoccao.javet.values.V8Value;
import com.valvavo.game.ApiClient;
import com.valvavo.game.BattleScreen;
import com.valvavo.game.IoRunnable;
import com.valvavo.game.IoTask;
import com.valvavo.game.Palette;
import com.valvavo.game.SocialPanel;
import com.valvavo.game.WelfareInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public final class b_2
implements
        IJavetUniConsumer,
        IJavetBiConsumer,
        IoRunnable,
        IoTask {

    /**
     * Kind selector. b and d hold two context objects whose types depend on it, and c is an index
     * or number passed along.
     */
    public final int a;
    public final Object b;
    public final Object d;
    public final int c;

    /**
     * Note the argument order: index goes to c and kind goes to a.
     */
    public b_2(int index, int kind, Object source, Object target) {
        this.a = kind;
        this.b = source;
        this.d = target;
        this.c = index;
    }

    /**
     * Kind 0 treats d as a List and any other kind treats it as a HashSet. In both cases b must be
     * the JavetObjectConverter.
     */
    @Override
    public final void accept(V8Value v8Value) {
        switch (a) {
            // Left out: both bodies are private lambdas inside the Javet jar.
            // case 0: JavetObjectConverter.c((JavetObjectConverter) b, (List) d, c, v8Value); return;
            // default: JavetObjectConverter.e((JavetObjectConverter) b, (HashSet) d, c, v8Value);
        }
    }

    /**
     * Fixes kind 5, which run handles in its default case, with b as the result array and d as the
     * screen.
     */
    public b_2(int index, JsonValue[] results, BattleScreen screen) {
        this.a = 5;
        this.c = index;
        this.b = results;
        this.d = screen;
    }

    /**
     * Ignores a and always forwards to JavetObjectConverter.a with d as the error entity.
     */
    @Override
    public final void accept(V8Value v8Value, V8Value v8ValueError) {
        // Left out: the body is a private lambda inside the Javet jar.
        // JavetObjectConverter.a((JavetObjectConverter) b, (IJavetEntityError) d, c, v8Value, v8ValueError);
    }

    @Override
    public final void run() throws IOException {
        switch(a) {
            // Kind 3: when c is 0 it fetches the status. Any other c fetches a milestone, with c
            // sent as text; for example, c = 3 sends target "3".
            case 3:
                final BattleScreen screen = (BattleScreen) b;
                final WelfareInfo[] infos = (WelfareInfo[]) d;
                final ApiClient client = screen.account;
                final JsonValue infosJson = c == 0
                    ? client.requestWithRetry("ads/status", false)
                    : client.requestWithRetry("ads/milestone", true, "target", Integer.toString(c));
                // Only slot 0 is written, and if the request throws, the slot keeps its old value.
                infos[0] = new WelfareInfo(infosJson);
                break;

            case 4:
                final Palette panel = (Palette) b;
                final JsonValue payload = (JsonValue) d;
                // The Palette is cast to BattleScreen to reach its account, so b must actually be
                // a BattleScreen.
                final ApiClient panelClient = ((BattleScreen) panel).account;
                final JsonValue body = new JsonValue(JsonValue.ValueType.object);
                body.addChild("pages", payload);
                // c is sent as the active page index, widened to long.
                body.addChild("activeIndex", new JsonValue((long) c));
                final JsonWriter.OutputType format = JsonWriter.OutputType.json;
                panelClient.callAuthorized("PUT", "rune-pages", body.toJson(format));
                break;

            default:
                final JsonValue[] expand = (JsonValue[]) b;
                final BattleScreen theScreen = (BattleScreen) d;
                final int[] values = SocialPanel.ACTION_IDS;
                // c picks the request: 0 lists friends, 1 fetches the sect, and any other value
                // fetches mails for the client's region.
                final int index = this.c;
                try {
                    if (index == 0) {
                        expand[0] = theScreen.account.listFriends();
                    } else if (index == 1) {
                        expand[0] = theScreen.account.getSocialSect();
                    } else {
                        final ApiClient theClient = theScreen.account;
                        expand[0] = theClient.getJson("mails?regionId=" + theClient.regionId);
                    }
                } catch (Exception ignored) {}
                break;
        }
    }
}
