/*
 * Sends one draft command through the lobby client, chosen from state flags fixed at construction.
 * The flags are not reread from draft when run is called, but selectedHeroId is.
 */
package com.valvavo.game;

public final class DraftPickTask implements Runnable {
  public final LobbyUi draft;
  public final boolean isDone;
  public final boolean isReady;
  public final LobbyClient lobby;
  public final BattleScreen m;
  public final boolean isOurTurn;
  public final boolean isBan;
  public final boolean isIntent;
  public final boolean isLocked;

  public DraftPickTask(LobbyUi draft, boolean isDone, boolean isReady, LobbyClient lobby, BattleScreen m, boolean isOurTurn, boolean isBan, boolean isIntent, boolean isLocked) {
    this.draft = draft;

    this.isDone = isDone;
    this.isReady = isReady;
    this.lobby = lobby;
    this.m = m;
    this.isOurTurn = isOurTurn;
    this.isBan = isBan;
    this.isIntent = isIntent;
    this.isLocked = isLocked;
  }

  @Override
  public final void run() {
    // Once the draft is done, the only action is to send ready, and only if not already ready.
    if (isDone) {
      if (!isReady) {
        lobby.send("draft.ready");
      }
    } else if (!draft.selectedHeroId.isEmpty()) {
      if (!isOurTurn) {
        m.showMessage("当前非己方操作顺位，请稍候");
      } else if (isBan) {
        lobby.send("draft.ban", "heroId", draft.selectedHeroId);
      } else if (isIntent) {
        lobby.send("draft.intent", "heroId", draft.selectedHeroId);
      } else if (!isLocked) {
        lobby.send("draft.pick", "heroId", draft.selectedHeroId);
      }
    } else {
      // Without a selected hero, a prompt to pick a hero from the list is shown and nothing is
      // sent.
      m.showMessage("请先在英雄列表中选择一位英雄");
    }
  }
}
