/*
 * Runnable that carries out one menu command on a BattleScreen, chosen by actionId when run.
 * Several IDs share the same behaviour, and any ID outside 0 to 28 reports a ward action.
 */
package com.valvavo.game;

public final class MenuAction2 implements Runnable {
  public final int actionId;
  public final BattleScreen game;

  public MenuAction2(int actionId, BattleScreen game) {
    this.actionId = actionId;
    this.game = game;
  }

  @Override
  public final void run() {
      switch (actionId) {
        case 0:
          BattleScreen.reloadSession(game);
          break;
        case 1:
          game.compactMode = !game.compactMode;
          break;
        case 2:
          BattleScreen.reloadSession(game);
          break;
        case 3:
          game.showMessage("已移除本机游客凭据");
          break;
        case 4:
          // Logging out drops the login state, cached data and assets and sets phase 2; case 10
          // does the same and then shows a message.
          game.loggedIn = false;
          game.balanceData = null;
          game.lastTarget = null;
          game.fallbackLayer = null;
          game.assets.reset();
          game.phase = 2;
          break;
        case 5:
        case 6:
          BattleScreen.reloadSession(game);
          break;
        case 7:
          // Case 7 passes roomConfig to startMatch, while 16 and 19 call the no-argument form.
          game.startMatch(game.roomConfig);
          break;
        case 8:
          BattleScreen.reloadSession(game);
          break;
        case 9:
          game.showMessage("绑定成功，建议生成找回密钥");
          break;
        case 10:
          game.phase = 2;
          game.loggedIn = false;
          game.balanceData = null;
          game.lastTarget = null;
          game.fallbackLayer = null;
          game.assets.reset();
          game.showMessage("密码已更新，请重新登录");
          break;
        case 11:
        case 12:
          game.showMessage("密码已更新，请重新登录");
          break;
        case 13:
          game.showMessage("已移除本机游客凭据");
          break;
        case 14:
          game.sendCommand(0);
          break;
        case 15:
          // Online actions check loggedIn and show a message when signed out; cases 22 and 23 call
          // joinTeam without this check.
          if (game.loggedIn) game.joinTeam("match_5v5", "");
          else game.showMessage("请先登录联网账号");
          break;
        case 16:
          if (game.loggedIn) game.startMatch();
          else game.showMessage("自定义联机房需登录联网账号");
          break;
        case 17:
          game.startAdventure("stage");
          break;
        case 18:
          game.startAdventure("world");
          break;
        case 19:
          if (game.loggedIn) game.startMatch();
          else game.showMessage("自定义联机房需登录联网账号");
          break;
        case 20:
          game.startAdventure("stage");
          break;
        case 21:
          game.startAdventure("world");
          break;
        case 22:
        case 23:
          game.joinTeam("match_5v5", "");
          break;
        case 24:
        case 25:
        case 26:
          game.goBack();
          break;
        case 27:
          {
            // 切换镜头跟随, 开启时立即复位镜头
            var cameraBattle = game.battleView;
            // The assignment inside the condition flips the flag first, so resetCamera runs only
            // when following turns on, and a null battleView skips both.
            if (cameraBattle != null && (cameraBattle.cameraUntouched = !cameraBattle.cameraUntouched))
              cameraBattle.resetCamera();
            break;
          }
        case 28:
          {
            var battle = game.battleView;
            // Unlike case 27, this resets the camera without changing the follow flag.
            if (battle != null) battle.resetCamera();
            break;
          }
        default:
          game.reportAction(0, "ward");
          break;
      }
  }
}
