/*
 * Desktop start: opens a Lwjgl3 window on BattleScreen with this class as its PlatformBridge.
 * Options: --mobile (touch layout), --smoke (the automated smoke run), --origin URL (game-service
 * origin, e.g. http://127.0.0.1:8080; none means offline), --font PATH (CJK font file); every
 * argument is also handed to the game through inspectArgs (--capture-dir, --screens, ...).
 */
package com.valvavo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * Starts the desktop game and acts as its platform bridge. main wraps BattleScreen in a 960x720
 * window, and the screen then calls back into this object for command-line options, dialogs,
 * display changes and a key-value store. The store is a Properties file that the constructor loads
 * once and that every save rewrites in full; save and read are synchronized on this object. prompt
 * runs its Swing dialog on a daemon thread and hands the answer to the GL thread through
 * Gdx.app.postRunnable, while the volatile prompting flag tells other threads that a dialog is
 * open.
 */
public final class DesktopLauncher implements PlatformBridge {
    public static final String DEFAULT_FONT = "/usr/share/fonts/truetype/wqy/wqy-microhei.ttc";

    public final String[] args;
    public final Properties store = new Properties();
    public final Path storeFile;
    /**
     * This is volatile because the prompt thread writes it and prompting() reads it from another
     * thread.
     */
    public volatile boolean prompting;

    public DesktopLauncher(String[] args) {
        this.args = args;
        // The system property valvavo.store overrides the default path under user.home. If the
        // file is missing, the store simply starts empty.
        this.storeFile = Paths.get(System.getProperty("valvavo.store",
                System.getProperty("user.home") + "/.valvavo/store.properties"));
        if (Files.exists(storeFile)) {
            try (InputStream in = Files.newInputStream(storeFile)) {
                store.load(in);
            } catch (IOException e) {
                // If reading fails, the error is only reported, so the launcher still starts with
                // whatever the store holds.
                recordError("store", e);
            }
        }
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Valvavo");
        config.setWindowedMode(960, 720);
        // The Lwjgl3Application constructor runs the render loop and returns only once the window
        // has closed.
        new Lwjgl3Application(new BattleScreen(new DesktopLauncher(args)), config);
        // Worker threads of the game (HTTP, sockets) must not keep the process alive after the window closes.
        System.exit(0);
    }

    public String option(String name, String fallback) {
        // Only the first occurrence of the name counts. For args {"--origin"} the fallback is
        // returned; for {"--origin", "x"} the result is "x".
        int i = Arrays.asList(args).indexOf(name);
        return i >= 0 && i + 1 < args.length ? args[i + 1] : fallback;
    }

    public boolean flag(String name) {
        return Arrays.asList(args).contains(name);
    }

    @Override public String font() { return option("--font", DEFAULT_FONT); }

    @Override public String device() { return flag("--mobile") ? "mobile" : "pc"; }

    @Override public boolean smoke() { return flag("--smoke"); }

    @Override public String gameOrigin() { return option("--origin", ""); }

    /**
     * This switches between the fixed 960x720 window and fullscreen at the monitor's current
     * display mode.
     */
    @Override public void toggleFullscreen() {
        if (Gdx.graphics.isFullscreen()) {
            Gdx.graphics.setWindowedMode(960, 720);
        } else {
            Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
        }
    }

    /** A modal Swing dialog with one field per label (none: a confirmation), answered on the GL thread. */
    @Override public void prompt(String title, String[] fieldLabels, Consumer<String[]> onSubmit) {
        prompting = true;
        Thread thread = new Thread(() -> {
            try {
                // The message array alternates label and field, so label i sits at 2i and its
                // field at 2i+1.
                Object[] message = new Object[fieldLabels.length * 2];
                JTextField[] fields = new JTextField[fieldLabels.length];
                for (int i = 0; i < fieldLabels.length; i++) {
                    // Any label containing 密码 gets a masked password field.
                    fields[i] = fieldLabels[i].contains("密码") ? new JPasswordField() : new JTextField();
                    message[i * 2] = fieldLabels[i];
                    message[i * 2 + 1] = fields[i];
                }
                // With no labels, the title itself is the message; OK then submits an empty array.
                int answer = JOptionPane.showConfirmDialog(null, fieldLabels.length == 0 ? title : message, title,
                        JOptionPane.OK_CANCEL_OPTION);
                if (answer == JOptionPane.OK_OPTION) {
                    String[] values = new String[fields.length];
                    for (int i = 0; i < fields.length; i++) values[i] = fields[i].getText();
                    // Cancelling or closing the dialog never calls onSubmit.
                    Gdx.app.postRunnable(() -> onSubmit.accept(values));
                }
            } finally {
                // The finally block clears the flag even if the dialog throws, so prompting()
                // cannot stay true.
                prompting = false;
            }
        }, "prompt");
        // A daemon thread keeps an open dialog from holding the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override public boolean prompting() { return prompting; }

    @Override public boolean silent() { return false; }

    @Override public synchronized void save(String type, String value) {
        store.setProperty(type, value);
        try {
            // The directory is created first so that the very first save succeeds. If writing
            // fails, the value still stays in memory until the next save.
            Files.createDirectories(storeFile.getParent());
            try (OutputStream out = Files.newOutputStream(storeFile)) {
                store.store(out, null);
            }
        } catch (IOException e) {
            recordError("store", e);
        }
    }

    /**
     * A missing key reads as an empty string, never null.
     */
    @Override public synchronized String read(String key) { return store.getProperty(key, ""); }

    @Override public String[] inspectArgs() { return args; }

    @Override public void applyDisplay(int cap, boolean vsync) {
        // cap is passed to setForegroundFPS unchanged.
        Gdx.graphics.setForegroundFPS(cap);
        Gdx.graphics.setVSync(vsync);
    }

    @Override public void recordError(String msg, Throwable exc) {
        System.err.println("[" + msg + "] " + exc);
    }

    @Override public boolean hybridWebUi() { return false; }

    @Override public void onHybridAttach(BattleScreen host) { }

    @Override public void onHybridResize(int width, int height) { }

    @Override public void onHybridBattleEnded(String endType) { }

    @Override public void onHybridDispose() { }
}
