/*
 * Runs one button of the desktop gate screen on the gate's dialog flags (LoginState: loginBusy =
 * notice, dialogPending = account, recovering = region, removing = age notice), chosen by kind.
 * Kinds 0 to 3 open a dialog, 4 to 8 close one, 9 is the account button (offline it opens the
 * service setup notice) and 10 picks a region and closes the region dialog.
 */
package com.valvavo.game;

public final class HomeMenuAction implements Runnable {
    public final int kind;
    public final LoginState menu;
    public final BattleScreen screen;
    public final boolean online;
    public final String text;

    public HomeMenuAction(LoginState menu, int kind) {
        this(menu, false, null, null, kind);
    }

    public HomeMenuAction(LoginState menu, boolean online, BattleScreen screen, int kind) {
        this(menu, online, screen, null, kind);
    }

    public HomeMenuAction(LoginState menu, BattleScreen screen, String text, int kind) {
        this(menu, false, screen, text, kind);
    }

    public HomeMenuAction(LoginState menu, boolean online, BattleScreen screen, String text, int kind) {
        this.kind = kind;
        this.menu = menu;
        this.online = online;
        this.screen = screen;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> menu.loginBusy = true;
            case 1 -> menu.recovering = true;
            case 2 -> menu.dialogPending = true;
            case 3 -> menu.removing = true;
            case 4 -> menu.recovering = false;
            case 5 -> menu.loginBusy = false;
            case 6 -> menu.removing = false;
            case 9 -> {
                if (online) {
                    menu.dialogPending = true;
                } else {
                    screen.showServerSetupNotice();
                }
            }
            case 10 -> {
                menu.recovering = false;
                new RoomCommandTask(0, screen, text).run();
            }
            default -> menu.dialogPending = false;
        }
    }
}
