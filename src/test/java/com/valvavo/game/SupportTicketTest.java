/*
 * Tests SupportTicket.submit with an ApiClient built with no bridge and an empty origin. Only the
 * payload the submission builds, or the IOException it throws, is checked.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;
import org.junit.Before;
import org.junit.Test;

public class SupportTicketTest {
    private ApiClient client;
    private SupportTicket ticket;

    @Before
    public void setUp() {
        client = new ApiClient(null, "");
        client.accountId = "a1";
        client.roleId = "r1";
        client.regionId = "s1";
        ticket = new SupportTicket(client, "desktop", "feedback");
    }

    @Test
    public void validTicketBuildsThePayloadWithEmptyOptionalsLeftOut() throws IOException {
        ticket.submit("bug", "  画面卡住了  ", "", "");
        // payload alternates names and values, so the odd indexes hold values. The content is
        // trimmed, an empty match id and contact become null, the region comes from the client,
        // and device desktop is sent as windows.
        String[] p = ticket.payload;
        assertEquals("category", p[0]);
        assertEquals("bug", p[1]);
        assertEquals("画面卡住了", p[3]);
        assertNull(p[5]);
        assertNull(p[7]);
        assertEquals("s1", p[9]);
        assertEquals("windows", p[11]);
        assertEquals(36, p[13].length());
    }

    @Test
    public void rejectsBadFieldsAndAChangedIdentity() {
        assertRejected("bug", "abc", "", "");                 // under 4 code points
        assertRejected("bug", "long enough", "m#1", "");      // bad match id
        // A contact of 65 characters, one past the 64 allowed.
        assertRejected("bug", "long enough", "", "x".repeat(65));
        // The ticket was opened for role r1. Switching the client to r2 makes an otherwise valid
        // submission fail, and payload stays null because nothing was accepted.
        client.roleId = "r2";                                 // role switched after opening
        assertRejected("bug", "long enough", "m-1", "");
        assertNull(ticket.payload);
    }

    private void assertRejected(String category, String content, String match, String contact) {
        try {
            ticket.submit(category, content, match, contact);
            fail("accepted: " + content + " / " + match + " / " + contact);
        } catch (IOException expected) {
        }
    }
}
