/*
 * Changes the team lobby view held in originalTeam according to mode, then either refreshes it
 * through requestDataIfNeeded or opens a chat prompt. Modes 0 and 3 or higher switch to tab 2, and
 * mode 2 advances rotationIndex. Mode 1 closes quick chat before prompting with a ChatSender built
 * with 2.
 */
package com.valvavo.game;

// TeamSwitchTask
public final class TeamSwitchTask implements Runnable {
    public final int mode;
    public final LobbyUi originalTeam;
    public final BattleScreen ui;
    public final LobbyClient model;

    public TeamSwitchTask(int mode, BattleScreen ui, LobbyUi originalTeam, LobbyClient model) {
        this.mode = mode;
        this.originalTeam = originalTeam;
        this.ui = ui;
        this.model = model;
    }

    @Override public void run() {
        if (mode == 0) {
            originalTeam.tabIndex = 2;
            // lastRequestTime is zeroed right before each requestDataIfNeeded call, so that call
            // sees no earlier request time.
            originalTeam.lastRequestTime = 0L;
            originalTeam.refreshSocialData(ui, model);
            // Only mode 0 confirms with a message; the default branch makes the same switch
            // silently.
            ui.showMessage("已切换到附近公开车队推荐");
            return;
        }
        if (mode == 1) {
            originalTeam.quickChatOpen = false;
            ui.showPrompt("选将频道发言", new String[]{"战术沟通内容"}, new ChatSender(model, 2));
            return;
        }
        if (mode == 2) {
            originalTeam.rotationIndex++;
            originalTeam.lastRequestTime = 0L;
            originalTeam.refreshSocialData(ui, model);
        } else {
            originalTeam.tabIndex = 2;
            originalTeam.lastRequestTime = 0L;
            originalTeam.refreshSocialData(ui, model);
        }
    }
}
