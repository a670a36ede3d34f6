/*
 * Turns WebSocket callbacks into QueuedMessage entries ("open", "data" or "close") in a bounded
 * queue that another thread drains. All entries pass through the synchronized enqueue. After a
 * "close" has been queued, or after overflow, the closed flag makes every later event a no-op. The
 * consumer therefore sees at most one close, and it comes last.
 */
package com.valvavo.game;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;

import app.support.ThreadQueueAccess;
public final class MessageQueueListener extends ThreadQueueAccess {

    public final ArrayBlockingQueue queue;
    public boolean closed;

    public MessageQueueListener(final ArrayBlockingQueue queue) { this.queue = queue; }

    @Override
    public final void onClosing(final WebSocket webSocket, final int code, final String reason) {
        // 1000 is the WebSocket normal-closure code. The close entry is queued after the socket is
        // told to close.
        webSocket.close(1000, null);
        this.enqueue(webSocket, "close", "");
    }

    @Override
    public final void onFailure(final WebSocket socket, final Throwable t, final Response response) {
        this.enqueue(socket, "close", "");
    }

    @Override
    public final void onMessage(final WebSocket webSocket, final String text) {
        this.enqueue(webSocket, "data", text);
    }

    @Override
    public final void onMessage(final WebSocket webSocketClient, final ByteString webSocketFrame) {
        // ISO-8859-1 maps each byte to exactly one char, so the frame bytes survive one to one in
        // the payload string.
        this.enqueue(
        		webSocketClient, "data", webSocketFrame.string(StandardCharsets.ISO_8859_1));
    }

    @Override
    public final void onOpen(final WebSocket webSocket, final Response response) {
        this.enqueue(webSocket, "open", "");
    }

    public final synchronized void enqueue(final WebSocket client, final String type, final String message) {
        if (this.closed)
			return;

        QueuedMessage queuedMessage = new QueuedMessage(type, message);
        // offer does not block, so a full queue is reported here rather than stalling the socket
        // thread.
        if (!this.queue.offer(queuedMessage))
		 {
            // Queue full: drop pending messages, signal close and cancel the socket.
            this.queue.clear();
            // This offer has room because the queue was just cleared. The consumer then sees only
            // the close.
            this.queue.offer(new QueuedMessage("close", ""));
            this.closed = true;
            client.cancel();
        }
		else if (type.equals("close"))
		 {
            // A normal close also shuts the gate, so any events after it are dropped.
            this.closed = true;
        }
    }
}
