/*
 * Runnable that lets a party leader flip public recruiting; anyone else only gets a notice, and
 * nothing is sent.
 */
package com.valvavo.game;

public final class RecruitToggleTask implements Runnable {
    public final boolean isLeader;
    public final BattleScreen game;
    public final LobbyClient client;
    public final boolean currentOpen;

    public RecruitToggleTask(boolean isLeader, BattleScreen game, LobbyClient client, boolean currentOpen) {
        this.isLeader = isLeader;
        this.game = game;
        this.client = client;
        this.currentOpen = currentOpen;
    }

    @Override
    public final void run() {
        if (!this.isLeader) {
            game.showMessage("仅队长可切换公开招募状态");
            return;
        }
        // The new state is the inverse of currentOpen: false sends true and shows 已开启公开招募.
        client.send("party.settings", new Object[]{"openRecruit", !currentOpen});
        String message = "已切换为仅房号可见";
        if (!currentOpen) {
            message = "已开启公开招募";
        }
        game.showMessage(message);
    }
}
