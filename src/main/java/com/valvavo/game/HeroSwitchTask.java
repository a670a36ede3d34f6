/*
 * Runnable that sends a seat command or switches the selected hero on its host. The host is cast
 * to BattleScreen, so a host of any other type fails with ClassCastException when run.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;

public final class HeroSwitchTask implements Runnable {
  public final int actionId;
  public final Palette host;
  public final String heroName;

  public HeroSwitchTask(int actionId, Palette host, String heroName) {
    this.actionId = actionId;
    this.host = host;
    this.heroName = heroName;
  }

  /**
   * The two-argument form always runs case 0.
   */
  public HeroSwitchTask(Palette host, String heroName) {
    actionId = 0;
    this.heroName = heroName;
    this.host = host;
  }

  @Override
  public final void run() {
    switch (actionId) {
      case 0:
        {
          var payload = new JsonValue(JsonValue.ValueType.object);
          // heroName is sent here as the matchId value.
          payload.addChild("matchId", new JsonValue(heroName));
          payload.addChild("wsPath", new JsonValue("/ws/battle"));
          SectTask heroTask = new SectTask(host, 2);
          MultiActionRunnable action = new MultiActionRunnable(host, 7, payload);
          ((BattleScreen) host).sendSeatCommand(heroTask, action);
          return;
        }
      case 1:
      case 2:
        {
          BattleScreen screen = (BattleScreen) host;
          // Cases 1 and 2 act locally and send no command.
          screen.selectHero(heroName);
          screen.showMessage("已切换出战英雄：" + screen.localizeKey(heroName));
          return;
        }
      default:
        {
          SocialActionTask task = new SocialActionTask(10, host, heroName);
          MenuActionRunnable callback = new MenuActionRunnable(19, host);
          ((BattleScreen) host).sendSeatCommand(task, callback);
          return;
        }
    }
  }
}
