/*
 * Flips or steps one control setting in DisplaySettings. It writes the setting to preferences at once,
 * under a key named after the field, and flushes. Kinds 0 and 4 both toggle edge pan, and kinds 1
 * and 2 both toggle the minimap side. Any kind above 6 toggles the attack range display.
 */
package com.valvavo.game;
import com.badlogic.gdx.math.MathUtils;

/** Toggles a control setting and stores it in the preferences, chosen by kind. */
public final class SettingsToggleTask implements Runnable {
    public final int kind;
    public final DisplaySettings settings;

    public SettingsToggleTask(DisplaySettings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                settings.edgePan = !settings.edgePan;
                settings.preferences.putBoolean("edgePan", settings.edgePan).flush();
            }
            case 1 -> {
                settings.minimapLeft = !settings.minimapLeft;
                settings.preferences.putBoolean("minimapLeft", settings.minimapLeft).flush();
            }
            case 2 -> {
                settings.minimapLeft = !settings.minimapLeft;
                settings.preferences.putBoolean("minimapLeft", settings.minimapLeft).flush();
            }
            case 3 -> {
                settings.cameraLockDefault = !settings.cameraLockDefault;
                settings.preferences.putBoolean("cameraLockDefault", settings.cameraLockDefault).flush();
            }
            case 4 -> {
                settings.edgePan = !settings.edgePan;
                settings.preferences.putBoolean("edgePan", settings.edgePan).flush();
            }
            case 5 -> {
                float value = settings.edgePanSpeed;
                // Steps edge-pan speed through 0.7, 1.0 and 1.4. Below 0.85 moves to 1.0, below
                // 1.25 moves to 1.4, and anything else wraps to 0.7. For example, 1.4 gives 0.7,
                // and a stored 2.0 also gives 0.7.
                value = value < 0.85F ? 1.0F : (value < 1.25F ? 1.4F : 0.7F);
                settings.edgePanSpeed = MathUtils.clamp(value, 0.5F, 2.0F);
                // Stored as a float under edgePanSpeed, unlike the boolean keys written by the
                // other kinds.
                settings.preferences.putFloat("edgePanSpeed", settings.edgePanSpeed).flush();
            }
            case 6 -> {
                settings.quickCast = !settings.quickCast;
                settings.preferences.putBoolean("quickCast", settings.quickCast).flush();
            }
            default -> {
                settings.showAttackRange = !settings.showAttackRange;
                settings.preferences.putBoolean("showAttackRange", settings.showAttackRange).flush();
            }
        }
    }
}
