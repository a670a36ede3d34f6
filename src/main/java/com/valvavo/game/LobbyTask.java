/*
 * Serves as a lobby button action. The kind selects the behaviour, and a flag fixed at
 * construction chooses between two branches. Several kinds show a hint message when flag is false.
 * The two constructors differ only in argument order and fill the same fields.
 */
package com.valvavo.game;

/** Runs one of the lobby actions, chosen by kind, depending on a flag. */
public final class LobbyTask implements Runnable {
    public final int kind;
    public final BattleScreen screen;
    public final boolean flag;

    public LobbyTask(BattleScreen screen, boolean flag, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.flag = flag;
    }

    public LobbyTask(boolean flag, BattleScreen screen, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.screen = screen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                if (flag) {
                    // With flag set, kind 0 only sets screen.accountDialogOpen to true. Without flag, it
                    // shows the server setup notice.
                    screen.accountDialogOpen = true;
                } else {
                    screen.showServerSetupNotice();
                }
            }
            case 1 -> {
                if (!flag) {
                    screen.showMessage("请等待队友准备");
                } else {
                    // Kind 1 sends start only when flag is true. Otherwise it asks the player to
                    // wait for teammates.
                    screen.inputController.sendCustom("start");
                }
            }
            // Kind 2 sends the negation of flag as the new ready value, so a task built with flag
            // true sends ready false.
            case 2 -> screen.inputController.sendCustom("update", "ready", !flag);
            case 3 -> {
                screen.connecting2 = false;
                // Kind 3 restarts a local battle from hintText2 and aiTier only when flag is
                // false. With flag true it shows a message instead.
                if (!flag) {
                    screen.startLocalBattle(screen.modeKey, screen.aiTier);
                } else {
                    screen.showMessage("联机对局暂不支持单人重开");
                }
            }
            case 4 -> screen.reportAction(0, flag ? "map" : "menu");
            case 5 -> {
                if (flag) {
                    screen.sendCommand(0);
                } else {
                    screen.showMessage("登录联网账号后查看实时灵石、灵玉与福利");
                }
            }
            case 6 -> {
                if (flag) {
                    screen.openRanking();
                } else {
                    screen.showMessage("登录联网账号后查看角色与战绩");
                }
            }
            case 7 -> {
                // With flag true, kinds 7 and 9 send command 0 and kind 8 joins match_5v5. Without
                // flag, kinds 7, 8 and 9 call handleResize with (4, 0), (2, 0) and (4, 1)
                // respectively.
                if (flag) {
                    screen.sendCommand(0);
                } else {
                    screen.handleResize(4, 0);
                }
            }
            case 8 -> {
                if (flag) {
                    screen.joinTeam("match_5v5", "");
                } else {
                    screen.handleResize(2, 0);
                }
            }
            case 9 -> {
                if (flag) {
                    screen.sendCommand(0);
                } else {
                    screen.handleResize(4, 1);
                }
            }
            default -> {
                // Any kind above 9 opens the custom room when flag is true, and otherwise shows a
                // message.
                if (flag) {
                    screen.startMatch();
                } else {
                    screen.showMessage("自定义联机房需登录联网账号");
                }
            }
        }
    }
}
