/*
 * Android start: the libGDX Android launcher Activity of BattleScreen, and its PlatformBridge.
 * Prompts are Android dialogs, read and save go to SharedPreferences, audio pauses and resumes
 * with the Activity, and the hybrid Web UI (a WebView shell over the game view) talks to the game
 * through HybridAndroidBridge.
 */
package com.valvavo.game;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.JsonReader;

import java.util.function.Consumer;

public class AndroidGame extends AndroidApplication implements PlatformBridge {
    public static final String FONT = "/system/fonts/NotoSansCJK-Regular.ttc";

    public BattleScreen game;
    public SharedPreferences store;
    public volatile boolean prompting;
    public HybridAndroidBridge hybrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = getSharedPreferences("valvavo", MODE_PRIVATE);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        game = new BattleScreen(this);
        initialize(game, config);
        if (Build.VERSION.SDK_INT >= 30 && getWindow().getInsetsController() != null) {
            ImmersiveMode.applySwipeBehavior(getWindow().getInsetsController());
        }
    }

    @Override
    protected void onPause() {
        if (Gdx.app != null) Gdx.app.postRunnable(new AndroidGameTask(this, 0));
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Gdx.app != null) Gdx.app.postRunnable(new AndroidGameTask(this, 1));
    }

    /** Runs on the GL thread (AndroidGameTask 0). */
    public static void pauseAudio(AndroidGame androidGame) {
        if (androidGame.game.audioManager != null) androidGame.game.audioManager.pause();
    }

    /** Runs on the GL thread (AndroidGameTask 1). */
    public static void resumeAudio(AndroidGame androidGame) {
        if (androidGame.game.audioManager != null) androidGame.game.audioManager.resume();
    }

    /** Runs on the UI thread (DeferredTask 0): one text field per label; no labels is a confirmation. The title
     *  is the dialog's message (a dialog title shows one line only); password fields are masked as on the desktop. */
    public static void showPromptDialog(AndroidGame androidGame, String[] labels, String title, Consumer onSubmit) {
        LinearLayout form = new LinearLayout(androidGame);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[labels.length];
        for (int i = 0; i < labels.length; i++) {
            fields[i] = new EditText(androidGame);
            fields[i].setHint(labels[i]);
            if (labels[i].contains("密码")) fields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            form.addView(fields[i]);
        }
        new AlertDialog.Builder(androidGame)
                .setMessage(title)
                .setView(form)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String[] values = new String[fields.length];
                    for (int i = 0; i < fields.length; i++) values[i] = fields[i].getText().toString();
                    Gdx.app.postRunnable(new MultiActionRunnable(onSubmit, 1, values));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> androidGame.prompting = false)
                .show();
    }

    /** Runs on the GL thread (MultiActionRunnable 1): hands the dialog's values to the game. */
    public static void acceptPrompt(Consumer onSubmit, String[] values) {
        onSubmit.accept(values);
    }

    /** Runs on the UI thread (MultiActionRunnable 2): tells the Web UI the battle ended and shows it again. */
    public static void notifyBattleEnded(AndroidGame androidGame, String result) {
        if (androidGame.hybrid != null && androidGame.hybrid.webView != null) {
            androidGame.hybrid.webView.setVisibility(View.VISIBLE);
            androidGame.hybrid.webView.evaluateJavascript("window.onBattleEnded && window.onBattleEnded(" + result + ")", null);
        }
    }

    @Override public String font() { return FONT; }

    @Override public String device() { return "mobile"; }

    @Override public boolean smoke() { return false; }

    @Override public String gameOrigin() {
        String origin = getIntent() == null ? null : getIntent().getStringExtra("origin");
        return origin == null ? "" : origin;
    }

    @Override public void toggleFullscreen() { }

    @Override public void prompt(String title, String[] fieldLabels, Consumer<String[]> onSubmit) {
        prompting = true;
        runOnUiThread(new DeferredTask(this, fieldLabels, title, onSubmit));
    }

    @Override public boolean prompting() { return prompting; }

    @Override public boolean silent() { return false; }

    @Override public void save(String type, String value) { store.edit().putString(type, value).apply(); }

    @Override public String read(String key) { return store.getString(key, ""); }

    @Override public String[] inspectArgs() { return null; }

    @Override public void applyDisplay(int cap, boolean vsync) { }

    @Override public void recordError(String msg, Throwable exc) { Log.e("valvavo", msg, exc); }

    @Override public boolean hybridWebUi() {
        return getIntent() != null && getIntent().getBooleanExtra("hybrid", false);
    }

    @Override public void onHybridAttach(BattleScreen host) {
        runOnUiThread(() -> {
            hybrid = new HybridAndroidBridge(this, new WebView(this));
            hybrid.webView.getSettings().setJavaScriptEnabled(true);
            hybrid.webView.addJavascriptInterface(hybrid, "NativeGame");
            addContentView(hybrid.webView, new LinearLayout.LayoutParams(-1, -1));
            hybrid.webView.loadUrl(getIntent().getStringExtra("webUi"));
        });
    }

    @Override public void onHybridResize(int width, int height) { }

    @Override public void onHybridBattleEnded(String endType) {
        runOnUiThread(new MultiActionRunnable(this, 2, endType));
    }

    @Override public void onHybridDispose() {
        runOnUiThread(() -> {
            if (hybrid != null) {
                ((ViewGroup) hybrid.webView.getParent()).removeView(hybrid.webView);
                hybrid.webView.destroy();
            }
            hybrid = null;
        });
    }

    /** The Web UI's handle on the game: JavaScript calls arrive on a binder thread and are handed on. */
    public static final class HybridAndroidBridge {
        public final AndroidGame activity;
        public final WebView webView;

        public HybridAndroidBridge(AndroidGame activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        @JavascriptInterface public void startBattle(String json) {
            Gdx.app.postRunnable(new MultiActionRunnable(this, 0, json));
            activity.runOnUiThread(new ActionRunnable(this, 0));
        }

        @JavascriptInterface public void setAudioEnabled(boolean enabled) {
            Gdx.app.postRunnable(new DelayedAction(this, enabled, 0));
        }

        /** GL thread (MultiActionRunnable 0): the Web UI's match JSON, or empty for a local battle. */
        public static void runStartBattle(HybridAndroidBridge bridge, String json) {
            bridge.activity.game.startMatch(json == null || json.isEmpty() ? null : new JsonReader().parse(json));
        }

        /** UI thread (ActionRunnable 0): the game view comes to the front while a battle runs. */
        public static void showGameView(HybridAndroidBridge bridge) {
            bridge.webView.setVisibility(View.GONE);
        }

        /** GL thread (DelayedAction 0). */
        public static void setAudioEnabledOnGl(HybridAndroidBridge bridge, boolean enabled) {
            AudioManager2 audio = bridge.activity.game.audioManager;
            if (audio != null && audio.enabled != enabled) audio.toggleEnabled();
        }
    }
}
