/*
 * Changes display settings held in DisplaySettings. Kinds 0 and 2 cycle the frame rate cap through
 * cycleFpsCap. Kind 1 and any kind above 2 flip vsync, persist it, and push both cap and vsync to
 * the input handler. Kinds 2 and above also show a message with the new state.
 */
package com.valvavo.game;

/** Cycles the frame rate cap or toggles vsync, chosen by kind. */
public final class VsyncToggleTask implements Runnable {
    public final int kind;
    public final DisplaySettings settings;
    public final BattleScreen screen;

    public VsyncToggleTask(DisplaySettings settings, BattleScreen screen, int kind) {
        this.kind = kind;
        this.settings = settings;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> settings.cycleFpsCap(screen.inputHandler);
            case 1 -> {
                // The new vsync value is flushed to preferences before the null check. It is
                // stored even when inputHandler is null and nothing can be applied.
                settings.vsync = !settings.vsync;
                settings.preferences.putBoolean("vsync", settings.vsync).flush();
                if (screen.inputHandler != null) {
                    screen.inputHandler.applyDisplay(settings.fpsCap, settings.vsync);
                }
            }
            case 2 -> {
                settings.cycleFpsCap(screen.inputHandler);
                // fpsCapLabel is read after cycleFpsCap, so the message names the new cap, not the
                // old one.
                screen.showMessage("帧率上限已切换为：" + settings.fpsCapLabel());
            }
            default -> {
                settings.vsync = !settings.vsync;
                settings.preferences.putBoolean("vsync", settings.vsync).flush();
                if (screen.inputHandler != null) {
                    screen.inputHandler.applyDisplay(settings.fpsCap, settings.vsync);
                }
                screen.showMessage(settings.vsync ? "已开启垂直同步" : "已关闭垂直同步");
            }
        }
    }
}
