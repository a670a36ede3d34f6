/*
 * Provides one class that serves as several callbacks, with the behaviour chosen by kind.
 * As a V8 consumer, it forwards each value to a JavetObjectConverter helper along with a stored
 * collection or entity and the index. As a runnable task, it makes one request through an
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
import com.valvavo.game.WelfareInfo;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public final class CallbackDispatcher
implements
        IJavetUniConsumer,
        IJavetBiConsumer,
        IoRunnable,
        IoTask {

    /**
     * Kind selector. source and target hold two context objects whose types depend on it, and
     * index is an index or number passed along.
     */
    public final int kind;
    public final Object source;
    public final Object target;
    public final int index;

    /**
     * Note the argument order: index comes first and kind second.
     */
    public CallbackDispatcher(int index, int kind, Object source, Object target) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.index = index;
    }

    /**
     * Kind 0 treats target as a List and any other kind treats it as a HashSet. In both cases
     * source must be the JavetObjectConverter.
     */
    @Override
    public final void accept(V8Value v8Value) {
        switch (kind) {
            // Left out: both bodies are private lambdas inside the Javet jar.
            // case 0: JavetObjectConverter.c((JavetObjectConverter) source, (List) target, index, v8Value); return;
            // default: JavetObjectConverter.e((JavetObjectConverter) source, (HashSet) target, index, v8Value);
        }
    }

    /**
     * Fixes kind 5, which run handles in its default case, with source as the result array and target as the
     * screen.
     */
    public CallbackDispatcher(int index, JsonValue[] results, BattleScreen screen) {
        this.kind = 5;
        this.index = index;
        this.source = results;
        this.target = screen;
    }

    /**
     * Ignores kind and always forwards to JavetObjectConverter.a with target as the error entity.
     */
    @Override
    public final void accept(V8Value v8Value, V8Value v8ValueError) {
        // Left out: the body is a private lambda inside the Javet jar.
        // JavetObjectConverter.a((JavetObjectConverter) source, (IJavetEntityError) target, index, v8Value, v8ValueError);
    }

    @Override
    public final void run() throws IOException {
        switch(kind) {
            // Kind 3: when index is 0 it fetches the status. Any other index fetches a milestone, with
            // index sent as text; for example, index 3 sends target "3".
            case 3:
                final BattleScreen screen = (BattleScreen) source;
                final WelfareInfo[] infos = (WelfareInfo[]) target;
                final ApiClient client = screen.account;
                final JsonValue infosJson = index == 0
                    ? client.requestWithRetry("ads/status", false)
                    : client.requestWithRetry("ads/milestone", true, "target", Integer.toString(index));
                // Only slot 0 is written, and if the request throws, the slot keeps its old value.
                infos[0] = new WelfareInfo(infosJson);
                break;

            case 4:
                final Palette panel = (Palette) source;
                final JsonValue payload = (JsonValue) target;
                // The Palette is cast to BattleScreen to reach its account, so source must actually be
                // a BattleScreen.
                final ApiClient panelClient = ((BattleScreen) panel).account;
                final JsonValue body = new JsonValue(JsonValue.ValueType.object);
                body.addChild("pages", payload);
                // index is sent as the active page index, widened to long.
                body.addChild("activeIndex", new JsonValue((long) index));
                final JsonWriter.OutputType format = JsonWriter.OutputType.json;
                panelClient.callAuthorized("PUT", "rune-pages", body.toJson(format));
                break;

            default:
                final JsonValue[] expand = (JsonValue[]) source;
                final BattleScreen theScreen = (BattleScreen) target;
                // index picks the request: 0 lists friends, 1 fetches the sect, and any other value
                // fetches mails for the client's region.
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
