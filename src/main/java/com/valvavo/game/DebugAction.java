/*
 * Runs one BattleScreen action chosen by code: 0 shows the edition notice, 1 frees old textures
 * and confirms it, 2 sends command 0, 3 and 5 reconnect, and 4 or any other code ends the battle.
 */
package com.valvavo.game;

public final class DebugAction implements Runnable {
    public final int code;
    public final BattleScreen game;

    public DebugAction(int code, BattleScreen game) {
        this.code = code;
        this.game = game;
    }

    @Override
    public void run() {
        switch (code) {
            case 0 -> game.showMessage("《凌霄冲突》当前为官方简体中文 CADPA 16+ 版本");
            case 1 -> {
                game.disposeOldTextures();
                game.showMessage("已清理 3D 显存缓存");
            }
            case 2 -> game.sendCommand(0);
            case 3 -> game.reconnect();
            case 4 -> game.endBattle();
            case 5 -> game.reconnect();
            default -> game.endBattle();
        }
    }
}
