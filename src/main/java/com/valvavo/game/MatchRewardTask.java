/*
 * Runnable whose mode is fixed by the constructor used. Mode 0 sends a seat command with
 * SocialActionTask(6, …) and a RewardTask to follow. Any other mode shows the claimed-rank-reward
 * message and requests fresh lobby data.
 */
package com.valvavo.game;

/**
 * 大厅奖励回调：mode 0 发出请求，其他值提示已领取的排位奖励并刷新数据。
 */
public final class MatchRewardTask implements Runnable {
    public final int mode;
    public final LobbyPanel controller;
    public final Palette player;
    public final int rank;
    public final String label;

    /**
     * The two constructors differ only in argument order: (label, rank) selects mode 0 and (rank,
     * label) selects mode 1.
     */
    public MatchRewardTask(LobbyPanel controller, Palette player, String label, int rank) { mode = 0; this.controller = controller; this.player = player; this.label = label; this.rank = rank; }
    public MatchRewardTask(LobbyPanel controller, Palette player, int rank, String label) { mode = 1; this.controller = controller; this.player = player; this.rank = rank; this.label = label; }

    @Override public final void run() {
        switch(mode) {
            case 0: ((BattleScreen) player).sendSeatCommand(new SocialActionTask(6, player, label), new RewardTask(rank, controller, player)); break;
            default: {
                String v = "已领取 " + rank + " 场排位奖励：" + label;
                BattleScreen screen = (BattleScreen) player;
                screen.showMessage(v); controller.requestData(screen);
            }
        }
    }
}
