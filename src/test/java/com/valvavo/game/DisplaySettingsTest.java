/*
 * Starts a headless libGDX application so that Gdx.app.getPreferences works, with the preference
 * files placed in a new temporary folder. The tests check that cycling the FPS cap steps through a
 * fixed list, stores each value and reports it to the platform bridge, and that settings toggle
 * tasks and volume sliders write their preferences at once.
 */
package com.valvavo.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DisplaySettingsTest {
    private static HeadlessApplication app;

    @BeforeClass
    public static void startHeadless() throws Exception {
        // Preferences live under user.home; point them at a fresh temporary folder.
        Path home = Path.of(System.getProperty("user.home")).toAbsolutePath();
        Path prefs = Files.createTempDirectory("prefs");
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = home.relativize(prefs) + "/";
        // An empty listener is enough, because only Gdx.app and its preferences are used.
        app = new HeadlessApplication(new ApplicationAdapter() { }, config);
    }

    @AfterClass
    public static void stop() {
        // One application serves every test in the class and is stopped after the last one.
        app.exit();
    }

    @Test
    public void cyclingTheFpsCapStoresItAndHandsItToThePlatform() {
        List<Object[]> calls = new ArrayList<>();
        // TestBridge records each bridge call as an array of the method name and its arguments.
        PlatformBridge bridge = TestBridge.create(new HashMap<>(), calls);
        DisplaySettings settings = new DisplaySettings();
        settings.vsync = false;
        settings.fpsCap = 90; // not in the list: the next step is 60

        // From 90, which is not in the list, the cap steps to 60, then two more steps reach 144,
        // and the step after 144 wraps to 0.
        settings.cycleFpsCap(bridge);
        assertEquals(60, settings.fpsCap);
        assertEquals("60 FPS", settings.fpsCapLabel());
        settings.cycleFpsCap(bridge);
        settings.cycleFpsCap(bridge);
        assertEquals(144, settings.fpsCap);
        settings.cycleFpsCap(bridge);
        assertEquals(0, settings.fpsCap);
        assertEquals("随显示器", settings.fpsCapLabel());

        // Each of the four cycles makes one applyDisplay call. The last call carries cap 0 and
        // vsync false.
        assertEquals(4, calls.size());
        assertEquals("applyDisplay", calls.get(3)[0]);
        assertArrayEquals(new Object[] {0, false}, (Object[]) calls.get(3)[1]);
        // The cap is stored in the settings preferences, and a new DisplaySettings loads 0 from
        // them.
        assertEquals(0, Gdx.app.getPreferences("valvavo-pc-settings").getInteger("fpsCap", -1));
        assertEquals(0, new DisplaySettings().fpsCap);
    }

    @Test
    public void controlTogglesAndVolumeSlidersPersistAtOnce() {
        DisplaySettings settings = new DisplaySettings();
        settings.edgePanSpeed = 1.0f;
        // Task 5 steps the edge pan speed: 1.0 becomes 1.4, and the next step wraps it to 0.7.
        new SettingsToggleTask(settings, 5).run();
        assertEquals(1.4f, settings.edgePanSpeed, 0f);
        new SettingsToggleTask(settings, 5).run();
        assertEquals(0.7f, settings.edgePanSpeed, 0f);
        // The new speed is already in the preferences, with no separate save call.
        assertEquals(0.7f, Gdx.app.getPreferences("valvavo-pc-settings").getFloat("edgePanSpeed", 0f), 0f);
        boolean range = settings.showAttackRange;
        // Task 9 flips showAttackRange. The old value is used as the default, so the check passes
        // only if the flipped value was written.
        new SettingsToggleTask(settings, 9).run();
        assertEquals(!range, Gdx.app.getPreferences("valvavo-pc-settings").getBoolean("showAttackRange", range));

        AudioManager2 audio = new AudioManager2();
        // Slider 0 sets master volume and slider 2 sets sfx. Values are clamped to the range 0 to
        // 1, so 1.3 becomes 1 and -0.2 becomes 0.
        new VolumeSliderListener(audio, 0).accept(1.3f);
        new VolumeSliderListener(audio, 2).accept(-0.2f);
        assertEquals(1f, audio.masterVolume, 0f);
        assertEquals(0f, audio.sfxVolume, 0f);
        // The default is 1, so this passes only if the clamped 0 was stored.
        assertEquals(0f, Gdx.app.getPreferences("valvavo-audio").getFloat("sfx", 1f), 0f);
    }
}
