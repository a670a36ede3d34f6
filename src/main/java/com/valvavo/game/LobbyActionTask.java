/*
 * Runs one lobby action chosen by op, with arg as the mode, channel, id or display name. Ops 3 to
 * 8 hand BattleScreen.run a SocialActionTask and a follow-up task, and ops 9 to 13 and up report
 * success and reload the panel. Every op except 0 and 1 casts player to BattleScreen, so that cast
 * fails for any other Palette.
 */
package com.valvavo.game;

/** Lobby panel actions, selected by index. */
public final class LobbyActionTask implements Runnable {
  public final int op;
  public final LobbyPanel owner;
  public final Palette player;
  public final String arg;
  public LobbyActionTask(LobbyPanel owner, Palette player, String arg, int op) { this.op = op; this.owner = owner; this.player = player; this.arg = arg; }

  /**
   * Sets the same fields as the first constructor; only the parameter order differs.
   */
  public LobbyActionTask(LobbyPanel owner, String arg, Palette player, int op) { this.op = op; this.owner = owner; this.arg = arg; this.player = player; }

  @Override public final void run() {
    switch (op) {
      // Stores the choice on the panel before reloading, so the reload uses the new value.
      case 0 -> { owner.rankedMode = arg; owner.loadRankInfo(player); }
      case 1 -> { owner.chatChannel = arg; owner.requestData(player); }
      // Starts a local battle with the panel's current difficulty.
      case 2 -> ((BattleScreen) player).startLocalBattle(arg, owner.difficulty);
      case 3 -> ((BattleScreen) player).sendSeatCommand(new SocialActionTask(1, player, arg), new ActionTask(13, owner, player));
      case 4 -> ((BattleScreen) player).sendSeatCommand(new SocialActionTask(7, player, arg), new ActionTask(16, owner, player));
      case 5 -> ((BattleScreen) player).sendSeatCommand(new SocialActionTask(9, player, arg), new ActionTask(21, owner, player));
      case 6 -> ((BattleScreen) player).sendSeatCommand(new SocialActionTask(8, player, arg), new ActionTask(19, owner, player));
      case 7 -> ((BattleScreen) player).sendSeatCommand(new SocialActionTask(4, player, arg), new ActionTask(15, owner, player));
      // Op 8 follows up with op 9 of this class, which reports the item used and reloads the
      // panel.
      case 8 -> ((BattleScreen) player).sendSeatCommand(new SocialActionTask(2, player, arg), new LobbyActionTask(owner, player, arg, 9));
      case 9 -> { BattleScreen screen = (BattleScreen) player; screen.showMessage("已使用道具：" + arg); owner.requestData(screen); }
      case 10 -> { BattleScreen screen = (BattleScreen) player; screen.showMessage("已提交加入宗门：" + arg); owner.requestData(screen); }
      case 11 -> { BattleScreen screen = (BattleScreen) player; screen.showMessage("宗门创建成功：" + arg); owner.requestData(screen); }
      // Store and unlock results also queue an asynchronous reload on the screen before the panel
      // refresh.
      case 12 -> { BattleScreen screen = (BattleScreen) player; screen.showMessage("仙装购买成功：" + arg); screen.queueAsyncLoad(); owner.requestData(screen); }
      // Every op from 13 up reports an unlock, with arg passed through localizeKey.
      default -> { BattleScreen screen = (BattleScreen) player; screen.showMessage("已解锁仙将：" + screen.localizeKey(arg)); screen.queueAsyncLoad(); owner.requestData(screen); }
    }
  }
}
