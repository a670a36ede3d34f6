/*
 * Runs LobbyClient against a MockWebServer WebSocket lobby. lobby() scripts the server: it records
 * every frame it receives, answers hello with welcome, and after any party.* request sends the
 * given frames in order. pumpUntil calls pumpMessages on the test thread every 10 ms for up to 5
 * s, so any failure the client reports comes out of the pump as an exception. The tests check the
 * handshake, the join request, the party state built from pushes, and which exception type each
 * failure raises.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LobbyClientTest {
    private MockWebServer server;
    private ApiClient api;
    /** Frames the stand-in lobby received, in order. */
    private final List<JsonValue> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Hides MockWebServer's per-request info logging.
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.start();
        // ApiClient accepts this loopback http origin, with the port the mock server was given.
        api = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), "http://127.0.0.1:" + server.getPort());
        // The token and region are sent in the hello frame.
        api.accessToken = "tok";
        api.regionId = "s1";
        api.roleId = "r1";
    }

    @After
    public void tearDown() throws Exception {
        // The client is shut down before the server it is connected to.
        api.shutdown();
        server.shutdown();
    }

    /** A lobby that welcomes the hello and answers party.create or party.join with the given frames. */
    private void lobby(String... afterCreate) {
        // One queued response, so only the first connection is upgraded to a WebSocket.
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onMessage(WebSocket socket, String text) {
                JsonValue frame = new JsonReader().parse(text);
                received.add(frame);
                if ("hello".equals(frame.getString("t"))) {
                    socket.send("{\"t\":\"welcome\",\"roleId\":\"r1\"}");
                } else if (frame.getString("t").startsWith("party.")) {
                    for (String f : afterCreate) {
                        socket.send(f);
                    }
                }
            }
        }));
    }

    private static void pumpUntil(LobbyClient client, java.util.function.BooleanSupplier done) throws Exception {
        // The 5 s deadline turns a client that never finishes into a "timed out" failure.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Incoming frames are handled here, so state changes and errors appear only on this
            // thread.
            client.pumpMessages();
            Thread.sleep(10);
        }
    }

    @Test
    public void joinedPartyFollowsItsPushesUntilAKickEndsWithApiException() throws Exception {
        lobby("{\"t\":\"party\",\"party\":{\"leaderRoleId\":\"r2\",\"modeId\":\"ranked_5v5\",\"members\":["
                + "{\"roleId\":\"r2\",\"name\":\"B\",\"level\":12},{\"roleId\":\"r1\",\"name\":\"A\",\"level\":20}]}}",
            "{\"t\":\"chat\",\"line\":{\"channel\":\"party\",\"fromName\":\"B\",\"text\":\"hi\"}}",
            "{\"t\":\"kicked\",\"reason\":\"other_device_login\"}");
        // Given a party code, the client follows hello with a party.join that carries the code.
        LobbyClient client = new LobbyClient(api, "", "CODE1");
        try {
            // done is always false, so only an exception can end the loop. Here the kick for a
            // login on another device becomes ApiException code 11013.
            pumpUntil(client, () -> false);
            fail("no kick");
        } catch (ApiException e) {
            assertEquals(11013, e.code);
        }
        assertEquals("hello", received.get(0).getString("t"));
        assertEquals("tok", received.get(0).getString("token"));
        assertEquals("s1", received.get(0).getString("regionId"));
        assertEquals("party.join", received.get(1).getString("t"));
        assertEquals("CODE1", received.get(1).getString("code"));
        // The join is the second frame and uses request id 2.
        assertEquals(2, received.get(1).getInt("rid"));
        // Leader r2 is not self r1. The mode and members come from the pushed party, and B at
        // level 12 is listed as low level while A at level 20 is not.
        assertFalse(client.isLeader());
        assertEquals("ranked_5v5", client.getMode());
        assertEquals("A", client.findSelfMember().getString("name"));
        assertEquals("B(12级)", client.describeLowLevelPlayers());
        // The party chat line is stored as the sender's name and the text.
        assertEquals("B：hi", client.partyChat);
        client.close();
    }

    @Test
    public void droppedConnectionSurfacesAsIOException() throws Exception {
        // A 500 reply refuses the upgrade, so no socket ever opens.
        server.enqueue(new MockResponse().setResponseCode(500));
        LobbyClient client = new LobbyClient(api, "", "");
        try {
            pumpUntil(client, () -> false);
            fail("no failure");
        } catch (ApiException e) {
            fail("wrong kind: " + e);
        } catch (IOException expected) {
            assertTrue(client.failed);
        }
    }
}
