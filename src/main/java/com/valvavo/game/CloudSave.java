/*
 * Persists a save string to local key-value storage in fixed-size chunks across two alternating
 * slots, reads it back, and hands a pending cloud request to a background executor. sync writes
 * only when the new save differs from savedData. load also fills savedData, so syncing the text
 * that was just loaded writes nothing. All keys share keyPrefix, so saves for different users or
 * servers never overlap.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;

import java.util.concurrent.ExecutorService;

public final class CloudSave {
    public final ApiClient client;
    public final PlatformBridge storage;
    public final ExecutorService executor;
    public final boolean enabled;
    public final String userId;
    public final String keyPrefix;
    public int lastRequestId = -1;
    public volatile boolean active;
    public volatile SlotKey pendingRequest;
    public String savedData;

    public CloudSave(ApiClient client, PlatformBridge storage, ExecutorService executor, boolean enabled, String userId) {
        this.client = client;
        this.storage = storage;
        this.executor = executor;
        this.enabled = enabled;
        this.userId = userId;
        // Disabled instances use the literal "local" segment in place of server and role, so their
        // saves sit under a separate key tree.
        this.keyPrefix = "adventure.v1/" + (enabled ? AppUtils.concatTriple(client.baseUrl, "/", client.roleId) : "local") + "/" + userId;
    }

    public final String load() {
        try {
            String slot = storage.read(keyPrefix);
            if (slot.isEmpty()) return "";
            int count = Integer.parseInt(storage.read(keyPrefix + slot));
            // Counts outside 1 to 4096 count as corrupt and give an empty result. A non-numeric
            // count throws NumberFormatException, which the catch below also turns into "".
            if (count < 1 || count > 4096) return "";
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < count; i++) {
                String chunk = storage.read(keyPrefix + slot + "/" + i);
                if (chunk.isEmpty()) return "";
                builder.append(chunk);
            }
            return savedData = builder.toString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public final void sync(JsonValue state) {
        String save = state.getString("save", "");
        if (!save.isEmpty() && !save.isEmpty() && !save.equals(savedData)) {
            // Chunks go into the slot not currently active ("a" / "b"); the pointer is switched last.
            String slot = "a".equals(storage.read(keyPrefix)) ? "b" : "a";
            int count = 0;
            for (int offset = 0; offset < save.length(); count++) {
                // Chunks hold at most 1700 chars, so a 3500-char save is written as 0-1700,
                // 1700-3400 and 3400-3500, and count ends at 3. Ending a chunk one char early at a
                // high surrogate keeps each surrogate pair inside one chunk.
                int end = Math.min(save.length(), offset + 1700);
                if (Character.isHighSurrogate(save.charAt(end - 1))) end--;
                storage.save(keyPrefix + slot + "/" + count, save.substring(offset, end));
                offset = end;
            }
            storage.save(AppUtils.concatPair(keyPrefix, slot), Integer.toString(count));
            storage.save(keyPrefix, slot);
            savedData = save;
        }
        JsonValue request = state.get("request");
        // Only one request is in flight at a time: while lastRequestId is anything but -1 the
        // request is ignored. The id is recorded before the task is submitted.
        if (!enabled || request == null || request.isNull() || lastRequestId != -1) return;
        int requestId = request.getInt("id");
        String path = request.getString("path");
        JsonValue body = request.get("body");
        String raw = body == null || body.isNull() ? null : body.toJson(com.badlogic.gdx.utils.JsonWriter.OutputType.json);
        lastRequestId = requestId;
        executor.submit(new ActionTask3(this, path, raw, requestId, 0));
    }
}
