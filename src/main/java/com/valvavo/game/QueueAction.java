/*
 * Runnable that starts or cancels queueing through LobbyClient. cancel takes priority over
 * incomplete, and an incomplete team only shows a message naming detail and sends nothing.
 */
package com.valvavo.game;

public final class QueueAction implements Runnable {
  public final boolean cancel;
  public final LobbyClient client;
  public final boolean incomplete;
  public final BattleScreen screen;
  public final String detail;

  public QueueAction(boolean cancel, LobbyClient client, boolean incomplete, BattleScreen screen, String detail) {
    this.cancel = cancel;
    this.client = client;
    this.incomplete = incomplete;
    this.screen = screen;
    this.detail = detail;
  }

  @Override
  public final void run() {
    if (cancel) {
      client.send("queue.cancel");
    } else if (incomplete) {
      screen.showMessage("队伍存在未满 15 级成员：" + detail);
    } else {
      client.send("queue.start");
    }
  }
}
