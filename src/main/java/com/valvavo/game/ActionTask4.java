/*
 * Runs one of four button actions chosen by mode, casting panel to the type that mode expects: a
 * ranked start from a LobbyPanel, a mode toggle on a LobbyUi, a sale from a CounterState, or an
 * account button on the gate's LoginState. The local flag means something different in each mode. Each branch
 * either reports a refusal through ui.showMessage or calls into ui or the panel.
 */
package com.valvavo.game;

// ActionTask4
public final class ActionTask4 implements Runnable {
    public final int mode;
    public final Object panel;
    public final BattleScreen ui;
    public final boolean local;

    /**
     * Shop constructor; mode is always 2.
     */
    public ActionTask4(CounterState panel, BattleScreen ui, boolean local) {
        this.mode = 2;
        this.panel = panel;
        this.ui = ui;
        this.local = local;
    }

    /**
     * General constructor; panel must match the type that mode casts to, or run throws
     * ClassCastException.
     */
    public ActionTask4(Object panel, boolean local, BattleScreen ui, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.local = local;
        this.ui = ui;
    }

    @Override public void run() {
        switch (mode) {
            case 0: {
                LobbyPanel lobby = (LobbyPanel) panel;
                if (local) {
                    // Local play maps ranked_3v3 and ranked_1v1 to their classic modes and
                    // anything else to classic_5v5, all at difficulty hard.
                    ui.startLocalBattle(
                        lobby.rankedMode.equals("ranked_3v3") ? "classic_3v3" :
                        lobby.rankedMode.equals("ranked_1v1") ? "classic_1v1" : "classic_5v5",
                        "hard");
                } else if (!ui.loggedIn) {
                    ui.showMessage("\u6392\u4f4d\u8d5b\u9700\u767b\u5f55\u5b98\u65b9\u8054\u7f51\u8d26\u53f7");
                } else if (ui.account.level >= lobby.rankedMinLevel && !"LEVEL_TOO_LOW".equals(lobby.ineligibleReason)) {
                    if ("ANTI_ADDICTION_BLOCKED".equals(lobby.ineligibleReason)) {
                        ui.showMessage("\u5f53\u524d\u5904\u4e8e\u672a\u6210\u5e74\u4eba\u9632\u6c89\u8ff7\u53d7\u9650\u65f6\u6bb5");
                    } else if ("MODE_UNAVAILABLE".equals(lobby.ineligibleReason)) {
                        ui.showMessage("\u5f53\u524d\u6392\u4f4d\u6a21\u5f0f\u6682\u672a\u5f00\u653e");
                    } else {
                        ui.joinTeam(lobby.rankedMode, "");
                    }
                } else {
                    ui.showMessage("\u6392\u4f4d\u8d5b\u9700\u8fbe\u5230 " + lobby.rankedMinLevel
                            + " \u7ea7\u89e3\u9501\uff08\u5f53\u524d " + ui.account.level
                            + " \u7ea7\uff09\uff0c\u53ef\u5148\u53c2\u4e0e\u666e\u901a\u5339\u914d\u5347\u7ea7");
                }
                return;
            }
            case 1: {
                LobbyUi lobbyUi = (LobbyUi) panel;
                if (!local) {
                    ui.showMessage("\u4ec5\u961f\u957f\u53ef\u5207\u6362\u6a21\u5f0f");
                } else {
                    // Toggles the mode menu and closes the lane picker in the same step.
                    lobbyUi.modeMenuOpen ^= true;
                    lobbyUi.lanePickerOpen = false;
                }
                return;
            }
            case 2: {
                CounterState shop = (CounterState) panel;
                int slot = shop.slot;
                if (slot < 0) {
                    ui.showMessage("\u8bf7\u5148\u70b9\u9009\u4e0b\u65b9\u88c5\u5907\u680f\u4e2d\u8981\u51fa\u552e\u7684\u88c5\u5907");
                } else if (!local) {
                    ui.showMessage("\u8bf7\u5728\u6cc9\u53f0\u5546\u5e97\u533a\u57df\u51fa\u552e\u88c5\u5907");
                } else {
                    ui.reportAction(slot, "sell");
                    // Clearing the selection means that running again shows the select-first
                    // message instead of selling a second time.
                    shop.slot = -1;
                }
                return;
            }
            default: {
                LoginState prompt = (LoginState) panel;
                if (local) {
                    // Online, the desktop gate's account button opens the account dialog;
                    // offline it asks for the game service address instead.
                    prompt.dialogPending = true;
                } else {
                    ui.showServerSetupNotice();
                }
                return;
            }
        }
    }
}
