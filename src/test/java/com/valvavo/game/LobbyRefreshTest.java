/*
 * Runs one lobby refresh against a local GameService and checks what it writes into a
 * BattleScreen. A headless libGDX application is started once per class so that Gdx.app and its
 * render thread exist. The test logs in a guest, runs StartupTask directly on the test thread,
 * then drains the render thread so that anything the task posted has been applied before
 * asserting.
 */
package com.valvavo.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.GameService;

/** The lobby's background refresh (queueAsyncLoad -> StartupTask 0) against the game-service stand-in. */
public class LobbyRefreshTest {
    private static HeadlessApplication app;
    private GameService service;
    private ApiClient api;

    @BeforeClass
    public static void startHeadless() {
        // An empty ApplicationAdapter is enough, because the test needs only Gdx.app and its
        // runnable queue and draws nothing.
        app = new HeadlessApplication(new ApplicationAdapter() { });
    }

    @AfterClass
    public static void stop() {
        app.exit();
    }

    @After
    public void tearDown() {
        if (api != null) api.shutdown();
        if (service != null) service.close();
    }

    /** Waits until the render thread has run everything posted so far. */
    private static void drainRenderThread() throws InterruptedException {
        // Posted runnables run in order, so once this countdown has run, every earlier post has
        // run too.
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(done::countDown);
        // The 10-second bound turns a stalled render loop into a failed assertion instead of a
        // hang.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void refreshStoresAssetsRankAndFriendsOnlyForTheScreensCurrentAccount() throws Exception {
        // The second argument is the access-token lifetime in seconds, as in OnlineJobsTest.start.
        service = new GameService(0, 900, 1, 0);
        api = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), service.origin());
        // This is the first-login form of the guest call, with no stored guest token and an empty
        // account argument.
        api.saveSession(api.doRequest("auth/guest", false, true), "");
        api.loadAccount();
        BattleScreen screen = new BattleScreen(TestBridge.create(new HashMap<>(), new ArrayList<>()));
        // The screen's account is set to the same client that is handed to the task, so this
        // refresh counts as current.
        screen.account = api;

        new StartupTask(screen, api, 0).run();
        drainRenderThread();
        // A fresh guest starts with 2000 spirit_stone and no friends.
        assertEquals(2000L, screen.balanceData.get("balances").getLong("spirit_stone"));
        assertTrue(screen.lastTarget.has("rank"));
        assertEquals(0, screen.fallbackLayer.get("friends").size);

        // A refresh that finishes after the screen moved to another account is dropped.
        screen.balanceData = null;
        // The new client is never logged in and differs from api only as a separate object.
        screen.account = new ApiClient(TestBridge.create(new HashMap<>(), new ArrayList<>()), service.origin());
        new StartupTask(screen, api, 0).run();
        drainRenderThread();
        assertNull(screen.balanceData);
        // This client is not held in the api field, so tearDown would not shut it down.
        screen.account.shutdown();
    }
}
