/*
 * Connects to the lobby websocket to create or join a native five-player room, then waits for the
 * match to start. Socket callbacks only queue raw text into inbox or raise failed. The owning loop
 * calls processIncoming again and again; it sends keep-alive pings, parses queued messages in
 * order and throws IOException for every terminal condition. The expected sequence is hello, a
 * welcome reply, a create or join request chosen by roomCode, room updates, and finally
 * match.start, after which processIncoming returns with matchInfo set.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import app.support.ThreadQueueAccess;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public final class LobbyClient2 extends ThreadQueueAccess implements AutoCloseable
{
    /**
     * Holds at most 128 queued messages; onMessage drops the connection rather than block when
     * it is full.
     */
    public final ArrayBlockingQueue inbox = new ArrayBlockingQueue(128);
    
    public final JsonReader jsonParser = new JsonReader();
    
    public final ApiClient client;
    
    /**
     * Set 15 seconds from construction, before the socket is opened, so connection time counts
     * against it; processIncoming fails if no room has arrived by then.
     */
    public final long deadline;
    
    public final WebSocket socket;
    
    public final String roomCode;
    
    /**
     * The first ping is due 12 seconds after construction and is sent only once welcomed; each
     * ping pushes the time 12 seconds ahead.
     */
    public long nextPingTime;
    
    /**
     * Incremented before each message is built, so the first message carries rid 1.
     */
    public int requestSeq;
    
    public JsonValue room;
    
    public JsonValue matchInfo;
    
    /**
     * Volatile because socket callbacks may set it on a different thread from the one calling
     * processIncoming; it is only acted on at the end of processIncoming.
     */
    public volatile boolean failed;
    
    public boolean welcomed;
    
    /**
     * Holds the text for the last rejected request once a room exists; before that, a rejection is
     * thrown instead.
     */
    public String lastError;
    
    public LobbyClient2(ApiClient client, String roomCode)
    {
        this.deadline = System.currentTimeMillis() + 15000L;
        this.nextPingTime = System.currentTimeMillis() + 12000L;
        this.lastError = "";
        this.client = client;
        this.roomCode = roomCode;
        
        Request.Builder builder = new Request.Builder();
        builder.url(client.battleWebSocketUrl("/ws/lobby"));
        this.socket = client.httpClient.newWebSocket(builder.build(), this);
    }
    
    @Override
    public final void onClosing(WebSocket socket, int code, String reason)
    {
        this.failed = true;
        // Marks the failure and closes with the normal-closure code 1000.
        socket.close(1000, null);
    }
    
    @Override
    public final void onFailure(WebSocket socket, Throwable throwable, Response response)
    {
        this.failed = true;
    }
    
    @Override
    public final void onMessage(WebSocket socket, String message)
    {
        // A full inbox means messages would be lost, so the connection is abandoned
        if(!this.inbox.offer(message))
        {
            this.failed = true;
            socket.cancel();
        }
    }
    
    @Override
    public final void onOpen(WebSocket socket, Response response)
    {
        // Sends hello with the client's access token and region id.
        socket.send(this.buildMessage("hello", new Object[] {"token", this.client.accessToken,
                "regionId", this.client.regionId}));
    }
    
    /**
     * Builds one JSON message: "t" holds the type and "rid" the next sequence number, followed by
     * the pairs. Booleans and Integers keep their JSON type, every other value is cast to String,
     * and the array must have an even length. For example, hello with token T gives t "hello", rid
     * 1, token "T", regionId.
     */
    public final String buildMessage(String sentinel, Object... request)
    {
        JsonValue root = new JsonValue(JsonValue.ValueType.object);
        JsonValue type = new JsonValue(sentinel);
        root.addChild("t", type);
        ++this.requestSeq;
        JsonValue requestNum = new JsonValue((long) this.requestSeq);
        root.addChild("rid", requestNum);
    
        // Arguments come as key/value pairs
        for(int index = 0; index < request.length; index += 2)
        {
            Object value = request[index + 1];
            String key = (String) request[index];
            JsonValue valNode;
            if(value instanceof Boolean)
            {
                valNode = new JsonValue(((Boolean) value).booleanValue());
            }
            else if(value instanceof Integer)
            {
                valNode = new JsonValue(((Integer) value).longValue());
            }
            else
            {
                valNode = new JsonValue((String) value);
            }
    
            root.addChild(key, valNode);
        }
    
        return root.toJson(JsonWriter.OutputType.json);
    }
    
    public final JsonValue findOwnSeat()
    {
        if(this.room != null)
        {
            // Searches the blue seats, then the red ones, for this client's role id; the room is
            // expected to hold both lists.
            for(String side : new String[] {"blue", "red"})
            {
                JsonValue seats = this.room.get(side);
                JsonValue next;
                for(JsonValue node = seats.child; node != null; node = next)
                {
                    next = node.next;
                    if(node.getString("roleId", "").equals(this.client.roleId))
                    {
                        return node;
                    }
                }
            }
        }
    
        return null;
    }
    
    public final boolean isOwner()
    {
        return this.room != null && this.room.getString("ownerRoleId").equals(this.client.roleId);
    }
    
    /**
     * A failed send is not thrown here. It sets failed, which the next processIncoming turns into
     * an IOException.
     */
    public final void sendCustom(String command, Object... args)
    {
        String message = this.buildMessage("custom.".concat(command), args);
        if(!this.socket.send(message))
        {
            this.failed = true;
        }
    }
    
    public final void processIncoming() throws IOException
    {
        long currentTime = System.currentTimeMillis();
        if(this.welcomed && currentTime >= this.nextPingTime)
        {
            this.nextPingTime = currentTime + 12000L;
            String value = String.valueOf(currentTime);
            String message = this.buildMessage("ping", new Object[] {"at", value});
            if(!this.socket.send(message))
            {
                this.failed = true;
            }
        }
        
        while(true)
        {
            String rawMessage = (String)this.inbox.poll();
            if(rawMessage == null)
            {
                break;
            }
            
            char[] chars = rawMessage.toCharArray();
            JsonValue node = this.jsonParser.parse(chars, 0, chars.length);
            String type = node.getString("t");
            
            JsonValue matchNode;
            switch(type)
            {
                case "custom":
                    this.room = node.get("room");
                    // Every room update is checked. Leaving the room, a room that is not a native
                    // 5v5 room, or no seat for this client each end the session with an
                    // IOException.
                    if(this.room == null || this.room.isNull())
                    {
                        throw new IOException("已离开房间");
                    }
                    
                    if(!"5v5".equals(this.room.getString("mapMode")) || !"native".equals(this.room.getString("roster", "")))
                    {
                        throw new IOException("请加入原生客户端创建的五人房间");
                    }
                    
                    if(this.findOwnSeat() == null)
                    {
                        throw new IOException("房间已满，请更换房间");
                    }
                    break;
                case "kicked":
                    String reason = node.getString("reason", "other_device_login");
                    // The four listed reasons raise ApiException 11013, which MultiActionRunnable
                    // case 6 sends to exitRoom; any other kick reason becomes a plain IOException.
                    if(!"other_device_login".equals(reason) && !"logout_all".equals(reason) && !"password_changed".equals(reason) && !"reuse_detected".equals(reason))
                    {
                        throw new IOException("房间连接已结束，请重新登录");
                    }
                    
                    throw new ApiException(11013);
                case "reply":
                    if(!node.getBoolean("ok"))
                    {
                        this.lastError = ApiException.messageFor(node.getInt("code"));
                        // A rejected request is fatal only while there is no room yet; later
                        // rejections just update lastError.
                        if(this.room == null)
                        {
                            throw new IOException(this.lastError);
                        }
                    }
                    break;
                case "match.start":
                    matchNode = node.get("match");
                    this.matchInfo = matchNode;
                    // The match must assign this client as a player whose id is "r_" plus its role
                    // id; spectating or any other id is rejected.
                    if(matchNode.getBoolean("spectate", false) || !matchNode.getString("playerId").equals("r_" + this.client.roleId))
                    {
                        throw new IOException("未获得有效的对局位置");
                    }
                    
                    // Returns at once, leaving any later queued messages unread and skipping the
                    // failure and deadline check.
                    return;
                case "welcome":
                    if(!this.client.roleId.equals(node.getString("roleId")))
                    {
                        throw new IOException("角色不一致，请重新登录");
                    }
                    
                    this.welcomed = true;
                    // An empty room code means a new room is created; otherwise the given code is
                    // joined.
                    if(this.roomCode.isEmpty())
                    {
                        this.sendCustom("create", new Object[] {"mapMode", "5v5", "ruleset", "match", "roster", "native"});
                    }
                    else
                    {
                        this.sendCustom("join", new Object[] {"code", this.roomCode});
                    }
                    break;
                default:
                    break;
            }
        }
        
        // Runs after draining, so messages that arrived before a failure are still applied. &&
        // binds tighter than ||, so the deadline only matters while room is null.
        if(this.failed || this.room == null && System.currentTimeMillis() > this.deadline)
        {
            throw new IOException("房间连接中断，请重试");
        }
    }
    
    @Override
    public final void close()
    {
        this.socket.close(1000, "leave");
    }
}
