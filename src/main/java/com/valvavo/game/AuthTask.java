/*
 * Authenticates the owner's account with the stored username and password, using the "login"
 * action when mode is 0 and "register" for any other mode. It then enters the region given by the
 * owner's adventureId.
 */
package com.valvavo.game;

import java.io.IOException;

public final class AuthTask implements IoRunnable {

  public final int mode;
  public final BattleScreen owner;
  public final String username;
  public final String password;

  public AuthTask(BattleScreen owner, String username, String password, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.username = username;
    this.password = password;
  }

  @Override
  public final void run() throws IOException {
    switch (mode) {
      case 0:
        // If authenticate throws, the IOException leaves run and enterAdventure is never called.
        owner.account.authenticate("login", "username", username, "password", password);
        owner.account.enterAdventure(owner.adventureId);
        break;
      default:
        owner.account.authenticate("register", "username", username, "password", password);
        owner.account.enterAdventure(owner.adventureId);
    }
  }

}
