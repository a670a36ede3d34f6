/*
 * Handles a tap on a season milestone reward. It checks login, whether the reward is already
 * claimed and whether it is ready, then either shows an explanatory message or sends a claim
 * command. Kind 0 and every other kind make the same checks but build different commands and
 * follow-up tasks. The default branch pairs a GameCommand with an ActionTask3 of kind 3, which
 * reports the claim and refreshes the lobby.
 */
package com.valvavo.game;

public final class RewardClaimTask implements Runnable {
    public final LobbyPanel handler;
    public final Palette player;
    public final boolean claimed;
    public final boolean ready;
    public final int totalMatches;
    public final String rewardName;
    public final int currentMatches;
    public final String token;
    public final int kind;


    public RewardClaimTask(LobbyPanel handler, Palette player, boolean claimed, boolean ready, int totalMatches, String rewardName, int currentMatches, String token, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.player = player;
        this.claimed = claimed;
        this.ready = ready;
        this.totalMatches = totalMatches;
        this.rewardName = rewardName;
        this.currentMatches = currentMatches;
        this.token = token;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                handler.getClass();
                final var battleScreen = (BattleScreen) player;
                // Order matters: a logged-out player sees the login prompt even when the reward is
                // claimed, and claimed takes precedence over ready.
                if (!battleScreen.loggedIn) {
                    battleScreen.showMessage("请先登录联网账号");
                } else if (claimed) {
                    battleScreen.showMessage("该赛季里程碑奖励已领取");
                } else if (ready) {
                    battleScreen.sendSeatCommand(new SocialActionTask(0, player, token), new MatchRewardTask(handler, player, totalMatches, rewardName));
                } else {
                    // Example: totalMatches 20 and currentMatches 12 tell the player that 20
                    // ranked matches unlock the reward, with 12 played so far.
                    battleScreen.showMessage("本赛季完成 " + totalMatches + " 场排位即可领取 " + rewardName + "（当前 " + currentMatches + " 场）");
                }
            }
            default -> {
                final var battleScreen = (BattleScreen) player;
                handler.getClass();
                if (battleScreen.loggedIn) {
                    if (claimed) {
                        battleScreen.showMessage("该赛季里程碑奖励已领取");
                    } else if (ready) {
                        // totalMatches becomes the ActionTask3 index, which its kind-3 branch
                        // shows as the match count in the confirmation.
                        battleScreen.sendSeatCommand(new GameCommand(2, battleScreen, token), new ActionTask3(handler, battleScreen, totalMatches, rewardName));
                    } else {
                        battleScreen.showMessage("本赛季完成 " + totalMatches + " 场排位即可领取 " + rewardName + "（当前 " + currentMatches + " 场）");
                    }
                } else {
                    battleScreen.showMessage("请先登录联网账号");
                }
            }
        }
    }
}
