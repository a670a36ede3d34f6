/*
 * Keeps one lobby WebSocket session for party and quick-match play. The constructor opens the
 * socket to /ws/lobby. The socket overrides either push raw text frames into a bounded inbox or
 * set the failed flag. pumpMessages is called repeatedly by the owner: it drains the inbox on the
 * caller's thread and updates the party, queue, ready, draft and match snapshots. After a welcome
 * for the matching role, it joins by code or creates a party, and it pings every 12 seconds. Fatal
 * conditions surface from pumpMessages as IOException or ApiException, and close() backs out of
 * the active stage before closing the socket.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import app.support.AppUtils;
import app.support.ThreadQueueAccess;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 组队 / 快速匹配（WebSocket）。
 *
 * <p>连接 {@code /ws/lobby}：发送 hello / party.create / party.join / ping / ready.decline /
 * queue.cancel / party.leave，处理 welcome / reply / party / queue / ready / draft / draft.end /
 * match.start / chat / kicked 等推送。
 *
 * <p>调用方需反复调用 {@link #pumpMessages()} 处理累积的消息。
 */
public final class LobbyClient extends ThreadQueueAccess implements AutoCloseable {

    public final ApiClient client;
    public final String defaultMode;
    public final String partyCode;
    /**
     * Holds at most 192 unread frames; when a frame cannot be offered, the connection is marked
     * failed and cancelled instead of blocking the socket side.
     */
    public final ArrayBlockingQueue<String> inbox = new ArrayBlockingQueue<>(192);
    public final WebSocket socket;
    public final JsonReader parser = new JsonReader();
    /**
     * Fixed at construction to 15 seconds later; if no welcome has arrived by then, pumpMessages
     * throws.
     */
    public final long authDeadline = System.currentTimeMillis() + 15000L;

    public boolean welcomed;
    /**
     * Written by the socket overrides and read by pumpMessages, hence volatile; nothing here ever
     * resets it, so once true every later pump throws.
     */
    public volatile boolean failed;
    public int requestCounter;

    /**
     * Latest snapshots from the matching pushes; a JSON null in a push is stored as Java null, so
     * callers only test for null.
     */
    public JsonValue partyState;
    public JsonValue queueState;
    public JsonValue readyState;
    public JsonValue draftState;
    public JsonValue matchState;
    public JsonValue seatsState;
    /**
     * Server clock minus local clock in milliseconds, refreshed from serverTime in queue, ready
     * and draft pushes and used by remainingSeconds.
     */
    public long serverTimeOffset;
    /**
     * The first ping falls due 12 seconds after construction, but pumpMessages only sends it once
     * welcomed is true.
     */
    public long nextPingAt = System.currentTimeMillis() + 12000L;
    /**
     * Each chat push replaces the stored line for its channel, so only the latest line per channel
     * is kept; notice is set by failed replies and aborted drafts and never cleared here.
     */
    public String partyChat = "";
    public String draftChat = "";
    public String notice = "";

    public LobbyClient(ApiClient client, String mode, String partyCode) {
        this.client = client;
        // A null or empty mode falls back to match_5v5, and a null code becomes empty, which later
        // means create a party instead of joining one.
        this.defaultMode = (mode == null || mode.isEmpty()) ? "match_5v5" : mode;
        this.partyCode = partyCode == null ? "" : partyCode;
        Request.Builder request = new Request.Builder();
        request.url(client.battleWebSocketUrl("/ws/lobby"));
        // This object is passed to newWebSocket together with the request, and incoming frames and
        // errors then reach the overrides below with the session.
        this.socket = client.httpClient.newWebSocket(request.build(), this);
    }

    /**
     * Marks the connection failed and closes the session with the normal-closure code 1000.
     */
    @Override
    public final void onClosing(WebSocket session, int code, String reason) {
        failed = true;
        session.close(1000, null);
    }

    /**
     * An error reported here only sets failed; the next pumpMessages call turns that into an
     * IOException.
     */
    @Override
    public final void onFailure(WebSocket session, Throwable error, Response response) {
        failed = true;
    }

    /**
     * Queues a text frame for pumpMessages to parse.
     */
    @Override
    public final void onMessage(WebSocket session, String text) {
        // offer never blocks; a full queue means pumpMessages has fallen 192 frames behind, so the
        // session is cancelled and marked failed.
        if (!inbox.offer(text)) {
            failed = true;
            session.cancel();
        }
    }

    /**
     * Sends the hello frame with the access token and region id; pumpMessages then expects a
     * welcome before authDeadline.
     */
    @Override
    public final void onOpen(WebSocket session, Response response) {
        session.send(buildMessage("hello",
            "token", client.accessToken,
            "regionId", client.regionId));
    }

    /**
     * Builds a JSON object with t set to the type and rid set to the next counter value. fields is
     * read as alternating key/value pairs: Boolean, Integer and Long become JSON booleans or
     * numbers, JsonValue is embedded, String[] becomes an array, other non-null values are
     * stringified, and null values are left out. For example, buildMessage("party.join", "code",
     * "AB12") as the third message gives t=party.join, rid=3 and code=AB12. An odd-length fields
     * array throws ArrayIndexOutOfBoundsException at its last key.
     */
    public final String buildMessage(String type, Object... fields) {
        JsonValue message = new JsonValue(JsonValue.ValueType.object);
        message.addChild("t", new JsonValue(type));
        message.addChild("rid", new JsonValue((long) ++requestCounter));
        for (int i = 0; i < fields.length; i += 2) {
            String key = (String) fields[i];
            Object value = fields[i + 1];
            if (value instanceof Boolean) {
                message.addChild(key, new JsonValue((boolean) (Boolean) value));
            } else if (value instanceof Integer) {
                message.addChild(key, new JsonValue(((Integer) value).longValue()));
            } else if (value instanceof Long) {
                message.addChild(key, new JsonValue((long) (Long) value));
            } else if (value instanceof JsonValue) {
                message.addChild(key, (JsonValue) value);
            } else if (value instanceof String[]) {
                JsonValue arr = new JsonValue(JsonValue.ValueType.array);
                for (String s : (String[]) value) {
                    arr.addChild(new JsonValue(s));
                }
                message.addChild(key, arr);
            } else if (value != null) {
                message.addChild(key, new JsonValue(String.valueOf(value)));
            }
        }
        return message.toJson(JsonWriter.OutputType.json);
    }

    /**
     * True only when a party snapshot exists and its leaderRoleId equals this client's roleId; a
     * missing leaderRoleId compares as empty and so never matches.
     */
    public final boolean isLeader() {
        return partyState != null && client.roleId.equals(partyState.getString("leaderRoleId", ""));
    }

    /**
     * Walks the members' linked children and returns the first one whose roleId matches this
     * client. Returns null when there is no party, no members list or no match.
     */
    public final JsonValue findSelfMember() {
        if (partyState == null) {
            return null;
        }
        JsonValue members = partyState.get("members");
        if (members == null) {
            return null;
        }
        for (JsonValue m = members.child; m != null; m = m.next) {
            if (client.roleId.equals(m.getString("roleId", ""))) {
                return m;
            }
        }
        return null;
    }

    /**
     * Once a party snapshot exists, its modeId wins. Before that, or when modeId is absent, the
     * constructor default is used.
     */
    public final String getMode() {
        return partyState != null ? partyState.getString("modeId", defaultMode) : defaultMode;
    }

    /**
     * Converts a server-time deadline in milliseconds to whole seconds left, rounding up with +999
     * so a partial second still shows as 1. Null, JSON null, non-positive and past deadlines give
     * 0. Example: deadline 10500, local time 8000 and offset 1000 give now 9000, and (1500 + 999)
     * / 1000 = 2.
     */
    public final int remainingSeconds(JsonValue pendingState) {
        if (pendingState == null || pendingState.isNull()) {
            return 0;
        }
        long deadline = pendingState.getLong("deadline", 0L);
        if (deadline <= 0) {
            return 0;
        }
        long now = System.currentTimeMillis() + serverTimeOffset;
        return (int) Math.max(0L, (deadline - now + 999L) / 1000L);
    }

    /**
     * When the socket refuses the frame, the connection is marked failed instead of throwing, so
     * the error surfaces on the next pump.
     */
    public final void send(String type, Object... fields) {
        if (!socket.send(buildMessage(type, fields))) {
            failed = true;
        }
    }

    /**
     * Only a positive serverTime updates the offset, so a push without one keeps the previous
     * estimate.
     */
    public final void syncServerTime(JsonValue pendingState) {
        if (pendingState == null || pendingState.isNull()) {
            return;
        }
        long st = pendingState.getLong("serverTime", 0L);
        if (st > 0) {
            serverTimeOffset = st - System.currentTimeMillis();
        }
    }

    /**
     * Only for modes starting with ranked_: lists the party members whose level is under 15,
     * joined by the Chinese enumeration comma, as name(level级). Unnamed members use the 道友 label.
     * Returns empty when no member qualifies.
     */
    public final String describeLowLevelPlayers() {
        if (!getMode().startsWith("ranked_") || partyState == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        JsonValue members = partyState.get("members");
        if (members == null) {
            return "";
        }
        for (JsonValue member = members.child; member != null; member = member.next) {
            int level = member.getInt("level", 1);
            if (level < 15) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(member.getString("name", "道友"));
                sb.append("(").append(level).append("级)");
            }
        }
        return sb.toString();
    }

    /**
     * Sends a ping when one is due, drains queued frames in arrival order dispatching on t, then
     * checks the failure flag and auth deadline. On match.start it returns at once, leaving later
     * frames for the next call. Unknown types are ignored.
     */
    public final void pumpMessages() throws IOException {
        long now = System.currentTimeMillis();
        // The next ping is scheduled before sending, so a refused send does not cause a retry on
        // every pump.
        if (welcomed && now >= nextPingAt) {
            nextPingAt = now + 12000L;
            send("ping", "at", now);
        }
        String text;
        while ((text = inbox.poll()) != null) {
            JsonValue msg = parser.parse(text.toCharArray(), 0, text.length());
            String type = msg.getString("t", "");
            switch (type) {
                case "welcome":
                    // A welcome for a role other than the logged-in one is fatal, because every
                    // party check here compares against client.roleId.
                    if (!client.roleId.equals(msg.getString("roleId", ""))) {
                        throw new IOException("大区角色不一致，请重新登录");
                    }
                    welcomed = true;
                    // Joins by code when one was given; otherwise creates a party in the default
                    // mode.
                    if (!partyCode.isEmpty()) {
                        send("party.join", "code", partyCode);
                    } else {
                        send("party.create", "modeId", defaultMode);
                    }
                    break;
                case "reply":
                    // A reply counts as ok when the flag is missing. A failure sets a notice from
                    // its code, and before the welcome it is treated as an authentication failure.
                    if (!msg.getBoolean("ok", true)) {
                        notice = ApiException.messageFor(msg.getInt("code", 0));
                        if (!welcomed) {
                            throw new IOException("组队鉴权失败，请重新登录");
                        }
                    }
                    break;
                case "party":
                    partyState = msg.get("party");
                    if (partyState != null && partyState.isNull()) {
                        partyState = null;
                    }
                    // A null party is fatal only when there is no draft or match snapshot.
                    if (partyState == null && draftState == null && matchState == null) {
                        throw new IOException("已退出队伍");
                    }
                    break;
                case "queue":
                    queueState = msg.get("queue");
                    if (queueState != null && queueState.isNull()) {
                        queueState = null;
                    }
                    syncServerTime(queueState);
                    break;
                case "ready":
                    readyState = msg.get("ready");
                    if (readyState != null && readyState.isNull()) {
                        readyState = null;
                    }
                    // A ready check replaces the queue. Seats are kept only when the list is
                    // non-empty, so an empty list leaves the previous seating in place.
                    if (readyState != null) {
                        queueState = null;
                        syncServerTime(readyState);
                        JsonValue seats = readyState.get("seats");
                        if (seats != null && seats.size > 0) {
                            seatsState = seats;
                        }
                    }
                    break;
                case "draft":
                    draftState = msg.get("draft");
                    if (draftState != null && draftState.isNull()) {
                        draftState = null;
                    }
                    // A draft clears both queue and ready. seatsMeta is read from the message
                    // root, not from the draft, and replaces seats only when non-empty.
                    if (draftState != null) {
                        queueState = null;
                        readyState = null;
                        syncServerTime(draftState);
                        JsonValue seatsMeta = msg.get("seatsMeta");
                        if (seatsMeta != null && seatsMeta.size > 0) {
                            seatsState = seatsMeta;
                        }
                    }
                    break;
                case "draft.end":
                    // The draft is always cleared; only the aborted reason sets a notice.
                    draftState = null;
                    if ("aborted".equals(msg.getString("reason", ""))) {
                        notice = "本次选将已中止，请重新匹配";
                    }
                    break;
                case "match.start":
                    // Returns so the caller can act on matchState before any later frame is
                    // processed.
                    matchState = msg.get("match");
                    return;
                case "chat": {
                    JsonValue line = msg.get("line");
                    if (line != null) {
                        String channel = line.getString("channel", "");
                        // Formats the line as name：text; channels other than party and draft are
                        // dropped.
                        String formatted = AppUtils.concatTriple(
                            line.getString("fromName", ""), "：", line.getString("text", ""));
                        if ("party".equals(channel)) {
                            partyChat = formatted;
                        } else if ("draft".equals(channel)) {
                            draftChat = formatted;
                        }
                    }
                    break;
                }
                case "kicked": {
                    // A missing reason counts as other_device_login. The four session-ending
                    // reasons raise ApiException(11013), and any other reason raises an
                    // IOException.
                    String reason = msg.getString("reason", "other_device_login");
                    if ("other_device_login".equals(reason) || "logout_all".equals(reason)
                        || "password_changed".equals(reason) || "reuse_detected".equals(reason)) {
                        throw new ApiException(11013);
                    }
                    throw new IOException("当前角色已在其他设备连接");
                }
                default:
                    break;
            }
        }
        // Checked after draining, so frames that arrived before the failure are still applied.
        // Without a welcome by authDeadline, the connection counts as lost.
        if (failed || (!welcomed && now > authDeadline)) {
            throw new IOException("组队匹配连接已断开，请重试");
        }
    }

    /**
     * When welcomed and not failed, backs out in order: declines a pending ready check, cancels
     * the queue, and leaves the party unless a draft or match is under way. The socket is closed
     * with code 1000 in every case.
     */
    @Override
    public final void close() {
        if (welcomed && !failed) {
            if (readyState != null) {
                send("ready.decline");
            }
            if (queueState != null) {
                send("queue.cancel");
            }
            if (draftState == null && matchState == null) {
                send("party.leave");
            }
        }
        socket.close(1000, "leave");
    }
}
