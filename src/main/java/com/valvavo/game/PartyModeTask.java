/*
 * Sends one lobby command carrying value, then closes the matching menu: mode 0 sends it as
 * party.mode modeId, and any other mode sends it as draft-channel chat text.
 */
package com.valvavo.game;

/**
 * mode 0 切换组队模式并收起模式菜单，其他值发送聊天消息并收起快捷聊天。
 */
public final class PartyModeTask implements Runnable {
    public final int mode;
    public final LobbyUi panel;
    public final LobbyClient client;
    public final String value;

    public PartyModeTask(LobbyUi panel, LobbyClient client, String value, int mode) { this.mode = mode; this.panel = panel; this.client = client; this.value = value; }

    @Override public final void run() {
        switch(mode) {
            case 0: client.send("party.mode", "modeId", value); panel.modeMenuOpen = false; break;
            default: client.send("chat.send", "channel", "draft", "text", value); panel.quickChatOpen = false; break;
        }
    }
}
