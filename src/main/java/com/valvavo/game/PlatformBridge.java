/*
 * Hooks that each platform supplies to the shared game code: storage, fonts, input dialogs,
 * display settings, error recording and an optional hybrid Web UI lifecycle tied to a
 * BattleScreen.
 */
package com.valvavo.game;

import java.util.function.Consumer;

/** 移动端 / 桌面端的差异由对应的平台桥接注入。 */
public interface PlatformBridge {
    String font();

    String device();

    boolean smoke();

    String gameOrigin();

    void toggleFullscreen();

    /** 请求异步输入对话框，提交后回调各输入框的值。 */
    void prompt(String title, String[] fieldLabels, Consumer<String[]> onSubmit);

    boolean prompting();

    boolean silent();

    void save(String type, String value);

    String read(String key);

    String[] inspectArgs();

    /**
     * DisplaySettings.cycleFpsCap calls this with the new cap and the current vsync flag.
     */
    void applyDisplay(int cap, boolean vsync);

    void recordError(String msg, Throwable exc);

    // —— 混合 Web UI 支持 —— //

    boolean hybridWebUi();

    void onHybridAttach(BattleScreen host);

    void onHybridResize(int width, int height);

    void onHybridBattleEnded(String endType);

    void onHybridDispose();
}
