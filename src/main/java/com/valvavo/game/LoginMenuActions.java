/*
 * Runs a login-screen menu choice: clears ctx.dialogPending, then opens the matching prompt or
 * notice. The prompts match those in MenuActions but use handler codes 13 to 17. Codes 13 and 14
 * start the same AuthTask modes as 6 and 5.
 */
package com.valvavo.game;

public final class LoginMenuActions implements Runnable {
    public final int mode;
    public final LoginState ctx;
    public final BattleScreen screen;

    public LoginMenuActions(LoginState ctx, BattleScreen screen, int mode) {
        this.mode = mode;
        this.ctx = ctx;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (mode) {
            // Field order matters: DialogResultHandler code 14 reads index 0 as username and index
            // 1 as password.
            case 0 -> { ctx.dialogPending = false; screen.showPrompt("账号登录", new String[]{"账号", "密码"}, new DialogResultHandler(14, screen)); }
            case 1 -> { ctx.dialogPending = false; screen.showPrompt("在原设备的账号与进度中生成换机码", new String[]{"一次性换机码"}, new DialogResultHandler(16, screen)); }
            case 2 -> { ctx.dialogPending = false; screen.showPrompt("新建账号 · 不继承游客进度", new String[]{"账号（4 至 20 位字母、数字或下划线）", "密码（8 至 64 位，包含字母和数字）"}, new DialogResultHandler(13, screen)); }
            case 3 -> { ctx.dialogPending = false; screen.showPrompt("找回密码", new String[]{"账号", "找回密钥", "新密码"}, new DialogResultHandler(17, screen)); }
            case 4 -> { ctx.dialogPending = false; screen.setPaused(true); }
            // Code 15 runs SessionTask mode 4 on screen.account, which must be non-null or
            // requireNonNull throws.
            case 5 -> { ctx.dialogPending = false; screen.showPrompt("移除后未绑定的游客可能无法找回，确认移除？", new String[0], new DialogResultHandler(15, screen)); }
            default -> { ctx.dialogPending = false; screen.showServerSetupNotice(); }
        }
    }
}
