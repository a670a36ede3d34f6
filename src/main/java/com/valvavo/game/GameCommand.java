/*
 * Runs one blocking task chosen by op: 0 redeems transfer code value then re-enters
 * game.adventureId, 1 saves value under "game.service", any other op claims milestone value.
 */
package com.valvavo.game;

import java.io.IOException;

/** Background tasks run for the game screen. */
public final class GameCommand implements IoRunnable, IoTask {
  public final int op;
  public final BattleScreen game;
  public final String value;
  public GameCommand(int op, BattleScreen game, String value) { this.op = op; this.game = game; this.value = value; }

  @Override public final void run() throws IOException {
    switch (op) {
      case 0 -> { game.account.authenticate("transfer", "transferCode", value);
      game.account.enterAdventure(game.adventureId); }
      case 1 -> game.inputHandler.save("game.service", value);
      default -> game.account.claimMilestone(value);
    }
  }
}
