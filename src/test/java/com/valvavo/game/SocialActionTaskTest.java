/*
 * Runs SocialActionTask on the test thread against a MockWebServer and checks the HTTP request
 * each task kind produces: method, path, bearer header and JSON body. It also checks that a
 * refused call throws ApiException carrying the server's code. setUp points a BattleScreen's
 * ApiClient at the mock server with a fixed token and region.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SocialActionTaskTest {
    private MockWebServer server;
    private BattleScreen screen;

    @Before
    public void setUp() throws Exception {
        // Turns MockWebServer's own logger down to WARNING, keeping its per-request lines out of
        // the test output.
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.start();
        PlatformBridge bridge = TestBridge.create(new HashMap<>(), new ArrayList<>());
        screen = new BattleScreen(bridge);
        screen.account = new ApiClient(bridge, "http://127.0.0.1:" + server.getPort());
        // The token becomes the Bearer header, and the region becomes the regionId query the sect
        // test expects.
        screen.account.accessToken = "t1";
        screen.account.regionId = "s1";
    }

    @After
    public void tearDown() throws Exception {
        screen.account.shutdown();
        server.shutdown();
    }

    @Test
    public void usingABagItemPostsItsIdAndCountOne() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        // The response is queued before run, since MockWebServer answers requests in enqueue
        // order.
        new SocialActionTask(2, screen, "elixir").run();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/api/v1/inventory/use", request.getPath());
        assertEquals("Bearer t1", request.getHeader("Authorization"));
        JsonValue body = new JsonReader().parse(request.getBody().readUtf8());
        assertEquals("elixir", body.getString("itemId"));
        assertEquals(1, body.getInt("count"));
    }

    @Test
    public void creatingASectSendsTheNameWithAutoApproveToTheRegion() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        new SocialActionTask(5, screen, "Kunlun").run();

        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/social/sects/create?regionId=s1", request.getPath());
        JsonValue body = new JsonReader().parse(request.getBody().readUtf8());
        assertEquals("Kunlun", body.getString("nameZh"));
        assertEquals(true, body.getBoolean("autoApprove"));
    }

    @Test
    public void aRefusedClaimSurfacesTheServerCode() throws Exception {
        // A 400 reply with ok false makes run throw. The request is checked afterwards, because
        // the server recorded it either way.
        server.enqueue(new MockResponse().setResponseCode(400).setBody("{\"ok\":false,\"code\":14022}"));
        try {
            new SocialActionTask(7, screen, "m1").run();
            fail("refused claim passed");
        } catch (ApiException expected) {
            assertEquals(14022, expected.code);
        }
        assertEquals("/api/v1/mails/m1/claim", server.takeRequest().getPath());
    }
}
