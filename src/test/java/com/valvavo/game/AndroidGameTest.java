/*
 * Drives the AndroidGame activity under Robolectric, where there is no render loop, so the tests
 * step it by hand. frame() runs the runnables posted for the GL thread and then delivers queued
 * input, and ui() idles the main looper so work posted to the UI thread runs. Work crosses between
 * the two threads, so the order of these calls matters. A dialog answer or a Web UI call reaches
 * the game only after frame(), while changes to views, such as dialogs, WebView visibility or
 * finishing, show only after ui(). The tests cover lifecycle audio, the back key, the prompt
 * dialog, stored preferences and the hybrid Web UI.
 */
package com.valvavo.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.webkit.WebView;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Android start under Robolectric. There is no GL thread here: frame() does what a frame does first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidGameTest.ShadowAndroidGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android.AndroidGraphics")
public class AndroidGameTest {
    /** The JVM has no EGL: libGDX's check for OpenGL ES 2.0 passes, and the GL thread waits for a surface. */
    @Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
    public static class ShadowAndroidGraphics {
        /**
         * Always reports OpenGL ES 2.0 support, so AndroidGraphics can be set up on a JVM that has
         * no EGL and the activity can start.
         */
        @Implementation protected boolean checkGL20() { return true; }
    }

    /** Runs the runnables posted to the GL thread and the queued input, as each frame does before render. */
    static void frame(AndroidApplication app) {
        // The runnables are copied and the shared list is cleared before any of them runs. A
        // runnable that posts another one then adds it to the emptied list for the next frame()
        // instead of to the list being walked.
        List<Runnable> posted = new ArrayList<>();
        for (Runnable runnable : app.getRunnables()) posted.add(runnable);
        app.getRunnables().clear();
        for (Runnable runnable : posted) runnable.run();
        // Key events dispatched to the view wait in libGDX's queue and reach the input processor
        // only here, after the posted runnables.
        app.getInput().processEvents();
    }

    static void ui() {
        // Runs every task already queued on the main looper, such as a dialog being shown or a
        // finish() call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A playing track whose state the test can read. */
    static Music track(boolean[] playing) {
        // A dynamic proxy for Music that answers only isPlaying, play and pause, through the
        // one-element array it shares with the test. Every other call does nothing and returns
        // null.
        return (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] {Music.class}, (proxy, method, args) -> {
            if (method.getName().equals("isPlaying")) return playing[0];
            if (method.getName().equals("play")) playing[0] = true;
            if (method.getName().equals("pause")) playing[0] = false;
            return null;
        });
    }

    static void press(AndroidGame game, int keyCode) {
        // Keys go to the libGDX view rather than to the activity, so they enter the game's input
        // queue.
        View view = ((AndroidGraphics) game.getGraphics()).getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // frame() hands the key to the input processor, and ui() then runs anything that processor
        // posted to the main thread.
        frame(game);
        ui();
    }

    @Test
    public void startsPausesAndResumesAudioAndLeavesOnBack() {
        // setup() takes the activity through create, start, resume and visible, so the game is
        // already its running listener.
        ActivityController<AndroidGame> controller = Robolectric.buildActivity(AndroidGame.class).setup();
        AndroidGame activity = controller.get();
        assertSame(activity, Gdx.app);
        assertSame(activity.game, activity.getApplicationListener());
        assertFalse(activity.game.compactLayout);
        // The window keeps system bars hidden until the user swipes.
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                activity.getWindow().getInsetsController().getSystemBarsBehavior());

        // The track starts as playing, so that pausing the activity has a visible effect on it.
        boolean[] playing = {true};
        activity.game.audioManager = new AudioManager2();
        activity.game.audioManager.music = track(playing);
        // Each check comes after frame(), so whatever the pause or resume posted for the GL thread
        // has run before the track state is read.
        controller.pause();
        frame(activity);
        assertFalse(playing[0]);
        controller.resume();
        frame(activity);
        assertTrue(playing[0]);

        // The end of the game's create(): the back key goes to the game, which leaves the gate on "mobile".
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        // Installing the game's processor is what routes the caught BACK key to the game.
        Gdx.input.setInputProcessor(new GameInputAdapter(activity.game));
        activity.game.message = "shown";
        // While a message is shown, the first BACK only clears the message and the activity stays
        // open.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("", activity.game.message);
        assertFalse(activity.isFinishing());
        // With no message left, BACK finishes the activity.
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptAnswersWithOneStringPerField() {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        // A one-element array lets the lambda store the values it is given.
        String[][] answer = {null};
        activity.prompt("账号登录", new String[] {"账号", "密码"}, values -> answer[0] = values);
        // prompting() is already true before ui() builds the dialog.
        assertTrue(activity.prompting());
        ui();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        // Collects the dialog's text fields in view-tree order, which gives one field per label,
        // in label order.
        collect(dialog.getWindow().getDecorView(), fields);
        assertEquals(2, fields.size());
        fields.get(0).setText("player_1");
        fields.get(1).setText("secret123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ui();
        assertFalse(activity.prompting());
        // Clicking OK does not run the callback on the UI thread. The answer is posted to the game
        // and arrives only at the next frame().
        assertNull(answer[0]);
        frame(activity);
        assertArrayEquals(new String[] {"player_1", "secret123"}, answer[0]);
    }

    /**
     * Depth-first, with each parent checked before its children, so fields are listed in the order
     * they appear in the tree.
     */
    static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) fields.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    @Test
    public void storeReadsBackWhatWasSaved() {
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class).setup().get();
        // A key that was never saved reads as the empty string.
        assertEquals("", activity.read("game.service"));
        activity.save("game.service", "http://127.0.0.1:8080");
        // A second, newly built activity reads the value, so the save outlives the instance that
        // wrote it.
        AndroidGame again = Robolectric.buildActivity(AndroidGame.class).setup().get();
        assertEquals("http://127.0.0.1:8080", again.read("game.service"));
    }

    @Test
    public void hybridWebUiDrivesTheGame() {
        // These extras turn on hybrid mode and give the URL the WebView loads.
        Intent intent = new Intent().putExtra("hybrid", true).putExtra("webUi", "http://127.0.0.1:8080/ui/");
        AndroidGame activity = Robolectric.buildActivity(AndroidGame.class, intent).setup().get();
        BattleScreen game = activity.game;
        assertTrue(activity.hybridWebUi());
        // The end of the game's create() in hybrid mode.
        game.phase = 1;
        // onHybridAttach creates the WebView, but its loading happens on the main thread and is
        // seen only after ui().
        activity.onHybridAttach(game);
        ui();
        WebView webView = activity.hybrid.webView;
        assertEquals("http://127.0.0.1:8080/ui/", shadowOf(webView).getLastLoadedUrl());
        // The hybrid object itself is exposed to page scripts under the name NativeGame.
        assertSame(activity.hybrid, shadowOf(webView).getJavascriptInterface("NativeGame"));

        // The Web UI starts a battle the game can't host here: the game view comes up and the game says why.
        activity.hybrid.startBattle("{\"matchId\":\"m1\",\"wsPath\":\"/ws/world\"}");
        // ui() hides the WebView. frame() then lets the game handle the start request, which moves
        // phase to 3 and sets a non-empty status.
        ui();
        assertEquals(View.GONE, webView.getVisibility());
        frame(activity);
        assertEquals(3, game.phase);
        assertFalse(game.connectStatus.isEmpty());

        // A fresh AudioManager2 gives a known starting state, so the call below flips its default.
        game.audioManager = new AudioManager2();
        boolean enabled = game.audioManager.enabled;
        activity.hybrid.setAudioEnabled(!enabled);
        frame(activity);
        assertEquals(!enabled, game.audioManager.enabled);

        // A battle ended while still running is reported to the Web UI, which shows again.
        game.phase = 12;
        // Ending from phase 12 counts as an abort: phase goes back to 1, the WebView is shown
        // again and the posted script reports aborted as true.
        game.endBattle();
        ui();
        assertEquals(1, game.phase);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("\"aborted\":true"));

        // Disposing destroys the WebView and drops the hybrid reference, both done on the main
        // thread.
        activity.onHybridDispose();
        ui();
        assertNull(activity.hybrid);
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
