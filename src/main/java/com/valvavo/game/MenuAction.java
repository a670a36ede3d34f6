/*
 * Maps a menu mode number to one action on the BattleScreen. Several numbers share an action: 7, 12
 * and 27 toggle fullscreen, 8 and 26 toggle music, and 13, 15 and 16 reset state. Some modes
 * change fields such as phase and config directly instead of calling a method. Any number not
 * listed, including negatives and values above 28, toggles the FPS display.
 */
package com.valvavo.game;

public final class MenuAction implements Runnable {
  public final int mode;
  public final BattleScreen m;

  public MenuAction(int mode, BattleScreen m) {
    this.mode = mode;
    this.m = m;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0: {
        // Logged in, the format, opponent and quality keys are set before startLoading is called.
        // Otherwise a local classic 5v5 normal battle starts and the keys stay unchanged.
        if (m.loggedIn) {
          m.formatKey = "5v5";
          m.opponentKey = "bot";
          m.qualityKey = "normal";
          m.startLoading(new LoadStep(5, m), new GameActionTask(17, m));
        } else {
          m.startLocalBattle("classic_5v5", "normal");
        }
        break;
      }
      case 1: {
        m.handleResize(1, 0);
        break;
      }
      case 2: {
        m.handleResize(2, 0);
        break;
      }
      case 3: {
        m.startAdventure("world");
        break;
      }
      case 4: {
        m.startAdventure("stage");
        break;
      }
      case 5: {
        m.handleResize(4, 2);
        break;
      }
      case 6: {
        m.goBack();
        break;
      }
      case 7: {
        m.inputHandler.toggleFullscreen();
        break;
      }
      case 8: {
        m.audioManager.toggleEnabled();
        break;
      }
      case 9: {
        m.handleResize(7, 0);
        break;
      }
      case 10: {
        m.handleResize(5, 2);
        break;
      }
      case 11: {
        // Opens a support ticket with empty text by setting config, then sets phase to 14. Mode 17
        // does the same but only when logged in.
        m.config = new SupportTicket(m.account, m.inputHandler.device(), "");
        m.phase = 14;
        break;
      }
      case 12: {
        m.inputHandler.toggleFullscreen();
        break;
      }
      case 13: {
        m.resetState();
        break;
      }
      case 14: {
        m.setPaused(false);
        break;
      }
      case 15: {
        m.resetState();
        break;
      }
      case 16: {
        m.resetState();
        break;
      }
      case 17: {
        if (m.loggedIn) {
          m.config = new SupportTicket(m.account, m.inputHandler.device(), "");
          m.phase = 14;
        } else {
          // Offline players get a message saying they must log in to an online account before
          // submitting a ticket.
          m.showMessage("登录联网账号后可提交客服工单");
        }
        break;
      }
      case 18: {
        m.openRanking();
        break;
      }
      case 19: {
        m.phase = 6;
        break;
      }
      case 20: {
        m.openShop();
        break;
      }
      case 21: {
        m.showMessage("离线演武模式 · 返回登录门即可绑定联网账号");
        break;
      }
      case 22: {
        m.toggleFloatingJoystick();
        break;
      }
      case 23: {
        m.showMessage("拖动技能至右上角取消区即可取消施法");
        break;
      }
      case 24: {
        m.showMessage("已默认开启推塔与补兵独立按键");
        break;
      }
      case 25: {
        m.showMessage("战场内支持快捷买装与一键打开完整商店");
        break;
      }
      case 26: {
        m.audioManager.toggleEnabled();
        break;
      }
      case 27: {
        m.inputHandler.toggleFullscreen();
        break;
      }
      case 28: {
        m.showMessage("手机端已自动锁定沉浸式横屏并避开刘海安全区");
        break;
      }
      // The default branch catches every number not listed above, so a new mode needs its own case
      // or it will toggle FPS.
      default:
        m.toggleShowFps();
        break;
    }
  }
}
