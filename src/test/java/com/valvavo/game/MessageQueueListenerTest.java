/*
 * Checks how MessageQueueListener turns socket events into QueuedMessage entries on a bounded
 * queue, and what it does once that queue is full. A dynamic proxy implements WebSocket, records
 * each method name called on it, and answers true to boolean methods.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import okhttp3.WebSocket;
import okio.ByteString;
import org.junit.Test;

public class MessageQueueListenerTest {
    @Test
    public void overflowLeavesOnlyACloseAndCancelsTheSocket() {
        List<String> calls = new ArrayList<>();
        WebSocket socket = (WebSocket) Proxy.newProxyInstance(WebSocket.class.getClassLoader(),
            new Class<?>[] {WebSocket.class}, (proxy, method, args) -> {
                calls.add(method.getName());
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });
        // Capacity 3 is filled exactly by the open event, one text message and one binary message,
        // so the fourth event overflows.
        ArrayBlockingQueue<QueuedMessage> queue = new ArrayBlockingQueue<>(3);
        MessageQueueListener listener = new MessageQueueListener(queue);

        listener.onOpen(socket, null);
        listener.onMessage(socket, "{\"t\":1}");
        listener.onMessage(socket, ByteString.of((byte) 0xe9, (byte) 0x41));
        assertEquals(new QueuedMessage("data", "\u00e9A"), new ArrayList<>(queue).get(2));

        listener.onMessage(socket, "one too many");
        // On overflow, the queue is cut down to a single close entry, closed is set, and cancel is
        // the only socket call made.
        assertEquals(1, queue.size());
        assertEquals(new QueuedMessage("close", ""), queue.peek());
        assertTrue(listener.closed);
        assertEquals(List.of("cancel"), calls);

        // A failure after closing adds nothing, and the queue still holds only the close.
        listener.onFailure(socket, new java.io.IOException("late"), null);
        assertEquals(1, queue.size());
    }
}
