/*
 * Dispatches a party or chat action by mode. Modes 0 to 2 open a one-field prompt through
 * screen.showPrompt with a handler bound to client. Mode 3 sends party.remindReady, and mode 4 and
 * any higher mode send party.recruit; each of these sends is followed by a message through
 * showMessage.
 */
package com.valvavo.game;

// PartyActionTask
public final class PartyActionTask implements Runnable {
    public final int mode;
    public final LobbyClient client;
    public final BattleScreen screen;

    public PartyActionTask(BattleScreen screen, LobbyClient client, int mode) {
        this.mode = mode;
        this.screen = screen;
        this.client = client;
    }

    /**
     * Differs from the other constructor only in parameter order.
     */
    public PartyActionTask(LobbyClient client, BattleScreen screen, int mode) {
        this.mode = mode;
        this.client = client;
        this.screen = screen;
    }

    @Override public void run() {
        switch (mode) {
            case 0: screen.showPrompt("发送招募频道喊话", new String[]{"消息内容"}, new ChatSender(client, 0)); break;
            case 1: screen.showPrompt("加入好友队伍", new String[]{"队伍房号"}, new PartyCodeHandler(client, screen, 0)); break;
            default:
                if (mode == 2) screen.showPrompt("队内传音", new String[]{"聊天内容"}, new ChatSender(client, 1));
                else if (mode == 3) { client.send("party.remindReady"); screen.showMessage("已向队内道友发送集合提醒"); }
                else if (mode == 4) { client.send("party.recruit"); screen.showMessage("已向全服招募频道发送组队邀请"); }
                else { client.send("party.recruit"); screen.showMessage("已发布公开招募，欢迎周边道友加入！"); }
        }
    }
}
