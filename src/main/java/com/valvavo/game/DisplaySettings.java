/*
 * Loads display and control settings from the libGDX preferences store when constructed and keeps
 * them in public fields. The FPS cap can be stepped through a fixed list. Each step is saved and
 * flushed at once, then passed to the platform bridge together with the current vsync flag.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * 显示与操作设置：FPS 上限 / 垂直同步 / 边缘平移及其速度 / 默认镜头锁定 / 小地图位置 / 施法方式 / 攻击范围显示，
 * 均持久化到本地偏好。
 */
public final class DisplaySettings {
    public static final int[] fpsCapOptions = {0, 60, 120, 144};
    public final Preferences preferences;
    public int fpsCap;
    public boolean vsync;
    public boolean edgePan;
    public float edgePanSpeed;
    public boolean cameraLockDefault;
    public boolean minimapLeft;
    public boolean quickCast;
    public boolean showAttackRange;

    public DisplaySettings() {
        this.preferences = Gdx.app.getPreferences("valvavo-pc-settings");
        this.fpsCap = this.preferences.getInteger("fpsCap", 0);
        this.vsync = this.preferences.getBoolean("vsync", true);
        this.edgePan = this.preferences.getBoolean("edgePan", true);
        // Only the pan speed is clamped on load: a stored 3.0 becomes 2.0 and 0.1 becomes 0.5.
        // Every other value is used as stored.
        this.edgePanSpeed = MathUtils.clamp(this.preferences.getFloat("edgePanSpeed", 1.0f), 0.5f, 2.0f);
        this.cameraLockDefault = this.preferences.getBoolean("cameraLockDefault", true);
        this.minimapLeft = this.preferences.getBoolean("minimapLeft", false);
        this.quickCast = this.preferences.getBoolean("quickCast", true);
        this.showAttackRange = this.preferences.getBoolean("showAttackRange", true);
    }

    public final void cycleFpsCap(PlatformBridge platformBridge) {
        // If the stored cap is not in the list (say 90), the index stays 0 and the next cap is 60.
        // From 144 (index 3) it wraps to (3+1)%4 = 0.
        int fpsIndex = 0;
        for (int fpsI = 0; fpsI < fpsCapOptions.length; ++fpsI) {
            if (fpsCapOptions[fpsI] == this.fpsCap) {
                fpsIndex = fpsI;
                break;
            }
        }
        this.fpsCap = fpsCapOptions[(fpsIndex + 1) % fpsCapOptions.length];
        this.preferences.putInteger("fpsCap", this.fpsCap).flush();
        if (platformBridge != null) {
            platformBridge.applyDisplay(this.fpsCap, this.vsync);
        }
    }

    public final String fpsCapLabel() {
        return this.fpsCap <= 0 ? "随显示器" : this.fpsCap + " FPS";
    }
}
