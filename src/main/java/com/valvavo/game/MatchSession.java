/*
 * Runs one match by loading battle.js into a Javet V8 runtime and calling its global Battle
 * object. The constructor starts the engine with a config string, then each advanceFrame call
 * feeds queued socket messages in, pulls one frame as JSON and parses it. In network mode
 * (socketUrl set), epoch numbers in the frame decide when to drop or replace the WebSocket. Packet
 * strings and outgoing byte arrays from the frame are forwarded to the live socket. close releases
 * the socket, the Battle object and the runtime in that order.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.caoccao.javet.exceptions.JavetException;
import com.caoccao.javet.interop.V8Host;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.options.V8Flags;
import com.caoccao.javet.interop.options.V8RuntimeOptions;
import com.caoccao.javet.utils.JavetOSUtils;
import com.caoccao.javet.values.reference.V8ValueObject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;
import com.badlogic.gdx.Gdx;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Owns a running match: the battle.js engine in a Javet {@link V8Runtime}, ticked once per
 * {@link #advanceFrame(float)} call. A frame may ask for a WebSocket to be opened or closed
 * (socketEpoch / closeSocketEpoch); packets and outgoing bytes from the frame are forwarded to it.
 */
public final class MatchSession implements AutoCloseable {
    /** battle.js 源码缓存；Android 上不缓存，每次重读。 */
    public static volatile String cachedScript;

    /** 已到但还没喂给引擎的消息（按到达顺序）。 */
    public ArrayBlockingQueue pendingMessages;
    /** 上一次起 socket 的 epoch。 */
    public int lastSocketEpoch;
    public WebSocket socket;
    public JsonValue lastFrame;
    /** 上一帧 JSON 字符串长度（chars）。 */
    public int frameLength;
    public final JsonReader parser = new JsonReader();
    public String statusText = "";
    /** Access token last pushed to the script, and the parsed catalog; see BattleScreen.update / getCatalog. */
    public String lastAccess = "";
    public JsonValue catalog;
    public final OkHttpClient socketFactory;
    /** 非空时为网络模式。 */
    public final String socketUrl;
    public final V8Runtime runtime;
    public final V8ValueObject battleObject;

    // V8 堆上限：Android 128MB，其余 256MB；另设 --stack-size=384。
    static {
        // Flags can only be changed while unsealed, so this only takes effect if it runs before
        // the V8 options are sealed.
        V8Flags flags = V8RuntimeOptions.V8_FLAGS;
        if (!flags.isSealed()) {
            flags.setMaxOldSpaceSize(JavetOSUtils.IS_ANDROID ? 128 : 256).setCustomFlags("--stack-size=384");
        }
    }

    public MatchSession(String battleConfig,
                            OkHttpClient socketFactory, String socketUrl) throws Exception {
        this.socketFactory = socketFactory;
        this.socketUrl = socketUrl;
        this.runtime = V8Host.getV8Instance().createV8Runtime();
        // If script loading, lookup or start fails, the runtime is closed so it is not leaked, and
        // the original exception or error is rethrown unchanged. Any other Throwable is wrapped.
        try {
            // 执行 battle.js，取全局 Battle 并以配置启动。
            runtime.getExecutor(loadScript()).executeVoid();
            this.battleObject = (V8ValueObject) runtime.getGlobalObject().get("Battle");
            battleObject.invokeVoid("start", (Object) battleConfig);
            // Lets pending asynchronous work started by Battle.start run before the constructor
            // returns.
            runtime.await();
        } catch (Throwable t) {
            try { runtime.close(); } catch (Throwable suppressed) { /* best effort */ }
            if (t instanceof Exception e) { throw e; }
            if (t instanceof Error e) { throw e; }
            throw new RuntimeException(t);
        }
    }

    /**
     * 加载 battle.js 源码：先从 classpath 读 /battle.js，找不到再走 Gdx.files 的 internal 资源。
     * 非 Android 上读过一次后缓存。
     */
    public static String loadScript() throws IOException {
        // The cache is checked without locking, so two threads may each load the script once.
        // Either result is the same text.
        String cached = cachedScript;
        if (cached != null) {
            return cached;
        }
        String script;
        try (InputStream in = MatchSession.class.getResourceAsStream("/battle.js")) {
            if (in != null) {
                Reader r = new InputStreamReader(in, "UTF-8");
                // The initial buffer is sized for a large script to cut down on regrowth while
                // reading.
                StringWriter sw = new StringWriter(Math.max(0, 65536));
                char[] buf = new char[1024 * 4];
                int n;
                while ((n = r.read(buf)) != -1) {
                    sw.write(buf, 0, n);
                }
                script = sw.toString();
            } else {
                script = Gdx.files.internal("battle.js").readString("UTF-8");
            }
        }
        if (!JavetOSUtils.IS_ANDROID) {
            cachedScript = script;
        }
        return script;
    }

    /** 先停 socket，再关 Battle 对象与 runtime；关闭失败忽略。 */
    @Override
    public final void close() {
        WebSocket s = socket;
        if (s != null) {
            // The socket is stopped before the engine objects are released. Close errors from the
            // engine are swallowed, so close can be called on a partly failed session. A normal
            // close (not cancel) still sends what the last frame queued, such as the final state.
            s.close(1000, "client");
        }
        try { battleObject.close(); } catch (Throwable ignore) { }
        try { runtime.close(); } catch (Throwable ignore) { }
    }

    /**
     * 走一帧：先把到达的消息喂给引擎，再取一帧 JSON 并解析；按帧里的 epoch 开关 socket，
     * 转发 adventure.packets 与 outgoing。返回解析后的帧。
     */
    public final JsonValue advanceFrame(float dt) throws JavetException {
        if (pendingMessages != null) {
            QueuedMessage m;
            // Messages are delivered in arrival order and before the frame call, so this frame
            // already sees them.
            while ((m = (QueuedMessage) pendingMessages.poll()) != null) {
                battleObject.invokeVoid("incoming", m.type, m.payload);
            }
        }
        runtime.await();
        String frameJson = battleObject.invokeString("frame", (double) dt);
        // The frame's character count is kept for callers.
        frameLength = frameJson.length();
        char[] chars = frameJson.toCharArray();
        JsonValue f = parser.parse(chars, 0, chars.length);
        int openEpoch = f.getInt("socketEpoch", 0);
        int closeEpoch = f.getInt("closeSocketEpoch", 0);
        // closeEpoch >= lastEpoch 且 > 0 时关掉当前 socket。
        if (socketUrl != null && closeEpoch >= lastSocketEpoch && closeEpoch > 0) {
            if (socket != null) {
                socket.close(1000, "client"); // code 1000 = NORMAL_CLOSURE
                socket = null;
            }
        }
        // openEpoch 比上次大：撤旧连接，起新队列和新 socket。
        if (socketUrl != null && openEpoch > lastSocketEpoch) {
            if (socket != null) {
                socket.cancel();
            }
            // The epoch is recorded before connecting, so a failed connect is not retried by later
            // frames that carry the same epoch.
            lastSocketEpoch = openEpoch;
            pendingMessages = new ArrayBlockingQueue<>(128);
            Request.Builder builder = new Request.Builder();
            builder.url(socketUrl);
            Request req = builder.build();
            MessageQueueListener listener = new MessageQueueListener(pendingMessages);
            socket = socketFactory.newWebSocket(req, listener);
        }
        JsonValue adventure = f.get("adventure");
        if (socket != null && adventure != null && adventure.has("packets")) {
            JsonValue packets = adventure.get("packets");
            JsonValue p = packets.child;
            while (p != null) {
                // The next sibling is read before the packet is handed off.
                final JsonValue next = p.next;
                socket.send(p.asString());
                p = next;
            }
        }
        if (socket != null && f.has("outgoing")) {
            JsonValue out = f.get("outgoing");
            JsonValue o = out.child;
            while (o != null) {
                final JsonValue next = o.next;
                // 数字数组 → byte[] 再发出。
                byte[] bytes = new byte[o.size];
                JsonValue b = o.child; int bi = 0;
                while (b != null) {
                    final JsonValue bn = b.next;
                    // Only the low 8 bits are kept, so 255 becomes -1 and 256 becomes 0.
                    bytes[bi++] = (byte) b.asInt();
                    b = bn;
                }
                socket.send(ByteString.of(bytes));
                o = next;
            }
        }
        return f;
    }
}
