/*
 * Runnable that either switches a LobbyPanel tab and reloads its data (actions 0 to 2), or announces
 * a claimed activity reward, queues an async load and reloads (action 3, set by the three-argument
 * constructor, and any other code).
 */
package com.valvavo.game;

public final class RewardTask implements Runnable {
    public final int action;
    public final LobbyPanel room;
    public final Palette player;
    public final int value;

    public RewardTask(int value, LobbyPanel room, Palette player) {
        action = 3;
        this.room = room;
        this.player = player;
        this.value = value;
    }

    /**
     * This constructor takes the room first and the action last, unlike the reward constructor.
     */
    public RewardTask(LobbyPanel room, int value, Palette player, int action) {
        this.action = action;
        this.room = room;
        this.value = value;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (action) {
            case 1: {
                room.tabIndex = value;
                room.requestData(player);
                return;
            }
            case 0: {
                room.tabIndex = value;
                room.requestData(player);
                return;
            }
            case 2: {
                room.tabIndex = value;
                room.requestData(player);
                return;
            }
        }

        // The reward path casts player to BattleScreen, so it must be one; a value of 50 shows
        // 活动奖励已领取 (+50 派对币).
        String message = "活动奖励已领取 (+" + value + " 派对币)";
        ((BattleScreen)player).showMessage(message);
        ((BattleScreen)player).queueAsyncLoad();
        room.requestData(player);
    }
}
