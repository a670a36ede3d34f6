/*
 * Runs the client's online flows end to end against a local GameService, plus two BattleScreen
 * navigation cases that need no server. start creates the service with a chosen access-token
 * lifetime and returns a first client. client builds further ApiClients on that service, and
 * clients given the same store map act as the same device. Every client is kept in a list so that
 * tearDown shuts each one down before the service closes. Lobby and room tests poll with a
 * 20-second deadline and 20 ms sleeps.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import stubs.GameService;

/** The client's online jobs, through ApiClient, LobbyClient and LobbyClient2, against the local game-service stand-in. */
public class OnlineJobsTest {
    private GameService service;
    /**
     * Every ApiClient made through client goes here so tearDown can shut them all down.
     */
    private final ArrayList<ApiClient> clients = new ArrayList<>();

    private ApiClient start(long accessTtlSeconds) throws Exception {
        // Only the access-token lifetime, in seconds, varies between tests.
        service = new GameService(0, accessTtlSeconds, 1, 0);
        return client(new HashMap<>());
    }

    private ApiClient client(Map<String, String> store) {
        // The store map backs the client's stored values, so two clients on one map share the
        // guest credential.
        ApiClient api = new ApiClient(TestBridge.create(store, new ArrayList<>()), service.origin());
        clients.add(api);
        return api;
    }

    /** What GuestLoginTask does for a device without a stored session. */
    private static void guestLogin(ApiClient api) throws IOException {
        String guest = api.readStored("guest");
        if (guest.isEmpty()) api.saveSession(api.doRequest("auth/guest", false, true), "");
        else api.saveSession(api.doRequest("auth/guest", false, true, "guestToken", guest.split(":", 2)[1]), guest.split(":", 2)[0]);
        api.loadAccount();
    }

    private static void pumpUntil(LobbyClient lobby, BooleanSupplier done) throws Exception {
        // If the condition is not met within 20 s, fail throws and ends the loop.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("lobby state not reached");
            lobby.pumpMessages();
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        for (ApiClient api : clients) api.shutdown();
        if (service != null) service.close();
    }

    @Test
    public void guestLoginReachesTheLobbyAndTheSameDeviceComesBackToTheSameAccount() throws Exception {
        Map<String, String> store = new HashMap<>();
        start(900);
        ApiClient api = client(store);
        guestLogin(api);
        assertTrue(api.isGuest);
        // The guest credential is stored under baseUrl plus /guest as the account id, a colon, and
        // 64 hex digits.
        assertTrue(store.get(api.baseUrl + "/guest").matches(api.accountId + ":[0-9a-f]{64}"));
        assertFalse(api.roleId.isEmpty());
        assertEquals(2000L, api.getJson("assets").get("balances").getLong("spirit_stone"));
        String first = api.accountId;
        // A second client on the same store is the same device returning, and it must land on the
        // same account.
        ApiClient again = client(store);
        guestLogin(again);
        assertEquals(first, again.accountId);
    }

    @Test
    public void buyingAHeroLowersTheBalanceAndOwnsIt() throws Exception {
        ApiClient api = start(900);
        guestLogin(api);
        JsonValue assets = api.getJson("assets");
        JsonValue hero = null;
        // The first catalog hero not listed in ownedHeroes is picked, and the loop stops once one
        // is found.
        for (JsonValue h = api.getJson("store/catalog").get("heroes").child; h != null && hero == null; h = h.next) {
            boolean owned = false;
            for (JsonValue o = assets.get("ownedHeroes").child; o != null; o = o.next) owned |= o.asString().equals(h.getString("id"));
            if (!owned) hero = h;
        }
        assertNotNull(hero);
        JsonValue offer = hero.get("offers").child;
        assertEquals("spirit_stone", offer.getString("currency"));
        api.buyStoreItem("hero", hero.getString("id"), "spirit_stone");
        JsonValue after = api.getJson("assets");
        // The balance must drop by exactly the first offer's amount.
        assertEquals(assets.get("balances").getLong("spirit_stone") - offer.getLong("amount"), after.get("balances").getLong("spirit_stone"));
        boolean owned = false;
        for (JsonValue o = after.get("ownedHeroes").child; o != null; o = o.next) owned |= o.asString().equals(hero.getString("id"));
        assertTrue(owned);
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        ApiClient api = start(1);
        guestLogin(api);
        String token = api.accessToken;
        String refresh = api.readStored("refresh");
        // A 1 s lifetime and a 1.2 s sleep make the token stale before the next call. The call
        // must still succeed, and both the access token and the stored refresh token must change.
        Thread.sleep(1200);
        assertNotNull(api.getJson("tasks").get("tasks"));
        assertNotEquals(token, api.accessToken);
        assertNotEquals(refresh, api.readStored("refresh"));
    }

    @Test
    public void aSecondLoginEndsTheFirstSessionWith11013() throws Exception {
        ApiClient first = start(900);
        first.authenticate("register", "username", "daoyou_01", "password", "secret123");
        ApiClient second = client(new HashMap<>());
        // The same credentials are used on a second client with its own store. The first client's
        // next call must then throw ApiException with code 11013.
        second.authenticate("login", "username", "daoyou_01", "password", "secret123");
        assertEquals(first.accountId, second.accountId);
        try {
            first.getJson("assets");
            fail("first session still works");
        } catch (ApiException e) {
            assertEquals(11013, e.code);
        }
    }

    @Test
    public void aStaleTicketRevisionGivesTheTicketUpdatedMessage() throws Exception {
        ApiClient api = start(900);
        guestLogin(api);
        SupportTicket ticket = new SupportTicket(api, "pc", "native");
        ticket.submit("bug", "技能按钮没有反应", "", "");
        // The ticket payload is built locally, then posted through feedbackRequest with an empty
        // path, which returns the new ticket's id.
        String id = api.feedbackRequest("", ticket.payload).getString("ticketId");
        JsonValue listed = api.feedbackRequest("?offset=0").get("items").child;
        assertEquals(id, listed.getString("id"));
        String revision = listed.getString("revision");
        // An append carrying the current revision succeeds and leaves the ticket with one message.
        JsonValue updated = api.feedbackRequest("/" + id, "revision", revision, "action", "append", "text", "重启后仍然如此").get("ticket");
        assertEquals(1, updated.get("messages").size);
        try {
            // The revision sent here predates the first append. An IOException carrying the
            // readable message is expected, so an ApiException means code 10008 was left unmapped.
            api.feedbackRequest("/" + id, "revision", revision, "action", "append", "text", "再补充一句");
            fail("stale revision accepted");
        } catch (ApiException e) {
            fail("10008 not mapped: " + e.code);
        } catch (IOException e) {
            assertEquals("工单已更新，请刷新我的工单后再试", e.getMessage());
        }
    }

    @Test
    public void aPartyQueuesThroughReadyCheckAndDraftToMatchStart() throws Exception {
        ApiClient api = start(900);
        guestLogin(api);
        String hero = api.getJson("assets").get("ownedHeroes").getString(0);
        // Lobby states arrive only when pumpMessages runs, so each send is followed by pumpUntil.
        LobbyClient lobby = new LobbyClient(api, "match_5v5", "");
        try {
            pumpUntil(lobby, () -> lobby.partyState != null);
            assertTrue(lobby.isLeader());
            lobby.send("queue.start");
            pumpUntil(lobby, () -> lobby.readyState != null);
            // The ready check covers all 10 seats of a 5v5 match.
            assertEquals(10, lobby.readyState.getInt("total"));
            lobby.send("ready.accept");
            pumpUntil(lobby, () -> lobby.draftState != null);
            // Picking an owned hero moves the draft to its final phase, and draft.ready then
            // brings the match state.
            lobby.send("draft.pick", "heroId", hero);
            pumpUntil(lobby, () -> "final".equals(lobby.draftState.getString("phase")));
            lobby.send("draft.ready");
            pumpUntil(lobby, () -> lobby.matchState != null);
            assertEquals("/ws/battle", lobby.matchState.getString("wsPath"));
            // The lobby's match id must equal the one the REST side reports as the active match.
            assertEquals(lobby.matchState.getString("matchId"), api.getActiveMatch().getString("matchId"));
        } finally {
            lobby.close();
        }
    }

    @Test
    public void theDraftLockWithNoHeroChosenYetAsksForOne() {
        BattleScreen screen = new BattleScreen(TestBridge.create(new HashMap<>(), new ArrayList<>()));
        // The task runs directly on the test thread with no hero chosen. Its only checked effect
        // is the prompt left in connectStatus.
        new DraftPickTask(new LobbyUi(), false, false, null, screen, true, false, false, false).run();
        assertEquals("请先在英雄列表中选择一位英雄", screen.connectStatus);
    }

    @Test
    public void backFromTicketsOpenedInTheLobbyGoesToTheLobbyNotTheUnloadedProfile() {
        BattleScreen screen = new BattleScreen(TestBridge.create(new HashMap<>(), new ArrayList<>()));
        screen.account = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), "");
        screen.config = new SupportTicket(screen.account, "pc", "");
        screen.config.tickets.add(new JsonValue("TK-1"));
        // Phase 14 is set with a ticket loaded but no profile. goBack must lead to phase 3, the
        // lobby.
        screen.phase = 14;
        screen.goBack();
        assertEquals(3, screen.phase);
    }

    @Test
    public void aCustomRoomStartsOnlyOnceEveryPlayerIsReady() throws Exception {
        ApiClient api = start(900);
        guestLogin(api);
        // With an empty code, this client ends up as the room's owner, and its room code is later
        // handed to the guest.
        LobbyClient2 room = new LobbyClient2(api, "");
        try {
            long end = System.currentTimeMillis() + 20000;
            while (room.room == null && System.currentTimeMillis() < end) {
                room.processIncoming();
                Thread.sleep(20);
            }
            assertTrue(room.isOwner());
            // A bot is seated in red slot 0 and appears later with kind bot.
            room.sendCustom("addBot", "side", "red", "slot", 0);
            ApiClient other = client(new HashMap<>());
            guestLogin(other);
            // The second account joins by room code and is polled against the same deadline.
            LobbyClient2 guest = new LobbyClient2(other, room.room.getString("code"));
            while (guest.room == null && System.currentTimeMillis() < end) {
                guest.processIncoming();
                Thread.sleep(20);
            }
            // The owner has no ready button: the owner's seat reads ready, the guest's does not yet.
            assertTrue(guest.room.get("blue").child.getBoolean("ready"));
            room.sendCustom("start");
            while (room.lastError.isEmpty() && System.currentTimeMillis() < end) {
                room.processIncoming();
                Thread.sleep(20);
            }
            // Starting before the guest is ready must leave the text mapped from code 14022 in
            // lastError.
            assertEquals(ApiException.messageFor(14022), room.lastError);
            guest.sendCustom("update", "ready", true);
            // Polling continues until the guest's own seat reads ready, and only then does the
            // owner start again.
            while (!guest.findOwnSeat().getBoolean("ready") && System.currentTimeMillis() < end) {
                guest.processIncoming();
                Thread.sleep(20);
            }
            room.sendCustom("start");
            while (room.matchInfo == null && System.currentTimeMillis() < end) {
                room.processIncoming();
                Thread.sleep(20);
            }
            // The match info is addressed to the owner as r_ followed by its role id.
            assertEquals("r_" + api.roleId, room.matchInfo.getString("playerId"));
            assertEquals("bot", room.room.get("red").child.getString("kind"));
            guest.close();
        } finally {
            room.close();
        }
    }
}
