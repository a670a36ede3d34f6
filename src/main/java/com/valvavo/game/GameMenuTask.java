/*
 * Runnable that dispatches one menu action on a BattleScreen by code. Most codes go back, change
 * phase, end the battle, send command 0, or open a prompt whose answers go to a DialogResultHandler with
 * its own code. Codes 7 and 12 start a loading task, and 18 opens the stored mini-program link.
 * Codes 2, 3, 10, 16, 20, 21 and any unknown code just go back.
 */
package com.valvavo.game;

import com.badlogic.gdx.Gdx;

public final class GameMenuTask
        implements Runnable {
    public final int action;
    public final BattleScreen owner;

    public GameMenuTask(int action, BattleScreen owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            default: {
                owner.goBack();
                return;
            }
            case 0: {
                owner.loggedIn = false;
                owner.phase = 3;
                return;
            }
            case 1: {
                owner.phase = 6;
                return;
            }
            case 2: {
                owner.goBack();
                return;
            }
            case 3: {
                owner.goBack();
                return;
            }
            case 4: {
                // The prompts for codes 4, 5, 6 and 8 pass their fields to DialogResultHandler codes 7,
                // 8, 2 and 1 respectively; the labels state the account and password length rules,
                // but nothing here enforces them.
                owner.showPrompt("绑定当前进度",
                        new String[]{"账号（4 至 20 位字母、数字或下划线）",
                                "密码（8 至 64 位，包含字母和数字）"},
                        new DialogResultHandler(7, owner));
                return;
            }
            case 5: {
                owner.showPrompt("新密钥将替换旧密钥",
                        new String[]{"当前密码"}, new DialogResultHandler(8, owner));
                return;
            }
            case 6: {
                owner.showPrompt("修改后重新登录",
                        new String[]{"当前密码", "新密码"}, new DialogResultHandler(2, owner));
                return;
            }
            case 7: {
                owner.startLoading(new LoadStep(6, owner),
                        new DefaultTask(0));
                return;
            }
            case 8: {
                owner.showPrompt("仅限绑定本人的微信，确认生成微信绑定码？",
                        owner.account.isGuest
                                ? new String[]{}
                                : new String[]{"当前密码"},
                        new DialogResultHandler(1, owner));
                return;
            }
            case 9: {
                // The continuation is built first so it can either run at once or be wrapped in a
                // ChatSender behind the warning.
                GameActionTask cont = new GameActionTask(8, owner);
                // a guest without stored credentials is warned before leaving
                if (owner.account.isGuest && !owner.autoLogin) {
                    owner.showPrompt("本机没有长期游客凭据，退出后可能无法找回。确认退出？",
                            new String[]{}, new ChatSender(cont, 3));
                    return;
                }
                cont.run();
                return;
            }
            case 10: {
                owner.goBack();
                return;
            }
            case 11: {
                owner.sendCommand(0);
                return;
            }
            case 12: {
                owner.startLoading(new LoadStep(4, owner),
                        new GameActionTask(16, owner));
                return;
            }
            case 13: {
                owner.endBattle();
                return;
            }
            case 14: {
                owner.startLocalBattle(owner.modeKey, owner.aiTier);
                return;
            }
            case 15: {
                owner.endBattle();
                return;
            }
            case 16: {
                owner.goBack();
                return;
            }
            case 17: {
                owner.goBack();
                // Phase is set after onBackPressed, so 6 replaces any phase that call leaves.
                owner.phase = 6;
                return;
            }
            case 18: {
                // An empty link does nothing; otherwise the search hint appears only when openURI
                // returns false or throws a RuntimeException.
                if (!owner.welfare.wechatUrl.isEmpty()) {
                    try {
                        if (Gdx.net.openURI(owner.welfare.wechatUrl)) {
                            return;
                        }
                    }
                    catch (RuntimeException runtimeException) {
                        // falls back to the search hint below
                    }
                    owner.showMessage("请在微信中搜索小游戏《凌霄冲突》");
                }
                return;
            }
            case 19: {
                owner.sendCommand(0);
                return;
            }
            case 20: {
                owner.goBack();
                return;
            }
            case 21: {
                owner.goBack();
                return;
            }
            case 22: {
                owner.phase = 7;
                return;
            }
            case 23: {
                owner.endBattle();
                return;
            }
            case 24: {
                // XOR with true flips connected on each run.
                owner.connected = owner.connected ^ true;
                return;
            }
            case 25: {
                owner.confirmLeave();
                return;
            }
            case 26: {
                // Codes 26 and 27 both load tickets from offset 0 and differ only in the boolean
                // passed.
                owner.loadTickets(0, false);
                return;
            }
            case 27: {
                owner.loadTickets(0, true);
                return;
            }
        }
    }
}
