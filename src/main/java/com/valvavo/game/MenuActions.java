/*
 * Maps a numeric menu action to a change on BattleScreen, run as a Runnable. Most actions flip one
 * screen flag. Several clear accountDialogOpen and then open a text prompt whose answers go to a
 * DialogResultHandler with a fixed code, and that code picks the account task to start.
 */
package com.valvavo.game;

public final class MenuActions implements Runnable {
    public final int action;
    public final BattleScreen screen;

    public MenuActions(int action, BattleScreen screen) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> screen.handleResize(7, 0);
            case 1 -> screen.goBack();
            case 2 -> {
                // friendsManaging is set before the load is queued; ButtonActions action 4 clears
                // it again.
                screen.friendsManaging = true;
                screen.queueAsyncLoad();
            }
            case 3 -> screen.showServerSetupNotice();
            case 4 -> screen.busy2 = true;
            case 5 -> screen.drawn = false;
            case 6 -> screen.drawn = false;
            case 7 -> screen.drawn = false;
            case 8 -> screen.accountDialogOpen = false;
            case 9 -> screen.accountDialogOpen = false;
            case 10 -> {
                screen.accountDialogOpen = false;
                // Handler code 5 starts AuthTask mode 0 with field 0 as username and field 1 as
                // password, so this field order must stay in step with it.
                screen.showPrompt("账号登录", new String[]{"账号", "密码"}, new DialogResultHandler(5, screen));
            }
            case 11 -> {
                screen.accountDialogOpen = false;
                // Handler 3 uses only the first field, the one-time transfer code.
                screen.showPrompt("在原设备的账号与进度中生成换机码", new String[]{"一次性换机码"}, new DialogResultHandler(3, screen));
            }
            case 12 -> screen.announcementOpen = true;
            case 13 -> {
                screen.accountDialogOpen = false;
                // Handler 6 starts AuthTask mode 1 with the same username and password pair as
                // login.
                screen.showPrompt("新建账号 · 不继承游客进度", new String[]{"账号（4 至 20 位字母、数字或下划线）", "密码（8 至 64 位，包含字母和数字）"}, new DialogResultHandler(6, screen));
            }
            case 14 -> {
                screen.accountDialogOpen = false;
                // Handler 0 passes all three fields, in this order, to AccountTask mode 4.
                screen.showPrompt("找回密码", new String[]{"账号", "找回密钥", "新密码"}, new DialogResultHandler(0, screen));
            }
            case 15 -> {
                screen.accountDialogOpen = false;
                screen.setPaused(true);
            }
            case 16 -> {
                screen.accountDialogOpen = false;
                // The prompt has no input fields, so it only asks for confirmation. Handler 10
                // then starts SessionTask mode 2 on screen.account.
                screen.showPrompt("移除后未绑定的游客可能无法找回，确认移除？", new String[0], new DialogResultHandler(10, screen));
            }
            case 17 -> screen.accountDialogOpen = false;
            case 18 -> screen.busy2 = false;
            case 19 -> screen.busy2 = false;
            case 20 -> screen.busy2 = false;
            case 21 -> screen.announcementOpen = false;
            case 22 -> screen.announcementOpen = false;
            // Same as the default branch: clears loggedIn and moves to phase 3.
            case 23 -> {
                screen.loggedIn = false;
                screen.phase = 3;
            }
            case 24 -> screen.announcementOpen = false;
            case 25 -> {
                screen.disposeOldTextures();
                screen.showMessage("已完成本地资源校验与显存清理");
            }
            case 26 -> screen.showMessage("《凌霄冲突》v" + screen.version + " · GLES3 原生引擎运行正常");
            case 27 -> screen.drawn = true;
            case 28 -> screen.setPaused(false);
            default -> {
                screen.loggedIn = false;
                screen.phase = 3;
            }
        }
    }
}
