/*
 * Checks ApiClient's origin rules: isValidOrigin accepts only a bare https scheme and host, and
 * the constructor refuses plain http unless it points at loopback.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ApiClientTest {
    @Test
    public void acceptsOnlyABareHttpsOrigin() {
        assertTrue(ApiClient.isValidOrigin("https://game.example.com"));
        // A path, a trailing slash and a query string each make the origin invalid.
        assertFalse(ApiClient.isValidOrigin("https://game.example.com/api"));
        assertFalse(ApiClient.isValidOrigin("https://game.example.com/"));
        assertFalse(ApiClient.isValidOrigin("https://game.example.com?x=1"));
        assertFalse(ApiClient.isValidOrigin("http://game.example.com"));
        assertFalse(ApiClient.isValidOrigin("not a url"));
    }

    @Test
    public void constructorRejectsPlainHttpExceptTheLoopbackStandIn() {
        try {
            // A null bridge is passed here, yet the non-loopback http origin must still be refused
            // with IllegalArgumentException.
            new ApiClient(null, "http://game.example.com");
            fail("plain http accepted");
        } catch (IllegalArgumentException expected) {
        }
        // The loopback http origin is accepted and kept as the base URL without change.
        assertEquals("http://127.0.0.1:8080", new ApiClient(null, "http://127.0.0.1:8080").baseUrl);
    }
}
