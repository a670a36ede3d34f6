package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ApiClientTest {
    private MockWebServer server;
    private Map<String, String> store;
    private ApiClient client;

    @Before
    public void setUp() throws Exception {
        java.util.logging.Logger.getLogger(MockWebServer.class.getName()).setLevel(java.util.logging.Level.WARNING);
        server = new MockWebServer();
        server.start();
        store = new HashMap<>();
        client = new ApiClient(TestBridge.create(store, new ArrayList<>()), "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        client.shutdown();
        server.shutdown();
    }

    @Test
    public void acceptsOnlyABareHttpsOrigin() {
        assertTrue(ApiClient.isValidOrigin("https://game.example.com"));
        assertFalse(ApiClient.isValidOrigin("https://game.example.com/api"));
        assertFalse(ApiClient.isValidOrigin("https://game.example.com/"));
        assertFalse(ApiClient.isValidOrigin("https://game.example.com?x=1"));
        assertFalse(ApiClient.isValidOrigin("http://game.example.com"));
        assertFalse(ApiClient.isValidOrigin("not a url"));
    }

    @Test
    public void constructorRejectsPlainHttpExceptTheLoopbackStandIn() {
        try {
            new ApiClient(null, "http://game.example.com");
            fail("plain http accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("http://127.0.0.1:" + server.getPort(), client.baseUrl);
    }

    @Test
    public void signInStoresTheSessionAndLoadsAccountAndRole() throws Exception {
        server.enqueue(json("{ok:true,accountId:\"a1\",accessToken:\"t1\",refreshToken:\"r1\",guestToken:\"g1\"}"));
        server.enqueue(json("{ok:true,account:{accountId:\"a1\",username:\"hero\",isGuest:true,wechatLinked:false,level:7,hasRecoveryKey:false}}"));
        server.enqueue(json("{ok:true,role:{name:\"Qing\",roleId:\"ro1\",regionId:\"s1\"}}"));

        client.authenticate("guest");

        RecordedRequest login = server.takeRequest();
        assertEquals("POST", login.getMethod());
        assertEquals("/api/v1/auth/guest", login.getPath());
        JsonValue body = new JsonReader().parse(login.getBody().readUtf8());
        assertEquals("desktop", body.getString("deviceClass"));
        assertEquals(null, login.getHeader("Authorization"));
        RecordedRequest me = server.takeRequest();
        assertEquals("/api/v1/account/me", me.getPath());
        assertEquals("Bearer t1", me.getHeader("Authorization"));
        assertEquals("/api/v1/roles/resume", server.takeRequest().getPath());

        assertEquals("a1", client.accountId);
        assertEquals("hero", client.username);
        assertTrue(client.isGuest);
        assertEquals(7, client.level);
        assertEquals("ro1", client.roleId);
        assertEquals("s1", client.regionId);
        assertEquals("a1:r1", store.get(client.baseUrl + "/refresh"));
        assertEquals("a1:g1", store.get(client.baseUrl + "/guest"));
        assertTrue(client.hasGuestSession());
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheRequestRetried() throws Exception {
        client.accountId = "a1";
        client.accessToken = "old";
        store.put(client.baseUrl + "/refresh", "a1:r1");
        server.enqueue(json("{ok:false,code:11003}").setResponseCode(401));
        server.enqueue(json("{ok:true,accountId:\"a1\",accessToken:\"new\",refreshToken:\"r2\"}"));
        server.enqueue(json("{ok:true,friends:[]}"));

        JsonValue result = client.listFriends();

        assertTrue(result.getBoolean("ok"));
        assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"));
        RecordedRequest refresh = server.takeRequest();
        assertEquals("/api/v1/auth/refresh", refresh.getPath());
        assertEquals("r1", new JsonReader().parse(refresh.getBody().readUtf8()).getString("refreshToken"));
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"));
        assertEquals("a1:r2", store.get(client.baseUrl + "/refresh"));
    }

    @Test
    public void serverErrorCodeBecomesApiException() throws Exception {
        server.enqueue(json("{ok:false,code:14004}").setResponseCode(409));
        try {
            client.getJson("parties/recommended");
            fail("no exception");
        } catch (ApiException e) {
            assertEquals(14004, e.code);
            assertEquals(ApiException.messageFor(14004), e.getMessage());
        }
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
