/*
 * Runnable that performs one lobby action, chosen by its action code, against a LobbyPanel and a
 * Palette that most branches cast to BattleScreen. Codes 0 to 11 start things: refreshing lobby
 * data, opening input prompts whose answers go to ButtonAction, checking ranked eligibility, or
 * sending sect commands paired with a follow-up ActionTask. Codes 12 to 20 each show a success
 * message and then reload the panel's data.
 */
package com.valvavo.game;

public final class ActionTask implements Runnable {
    public final int action;

    public final LobbyPanel panel;

    public final Palette palette;

    public ActionTask(int action, LobbyPanel panel, Palette palette) {
        this.action = action;
        this.panel = panel;
        this.palette = palette;
    }

    @Override
    public final void run() {
        LobbyPanel lobbyPanel = this.panel;
        switch (this.action) {
            case 0:
                lobbyPanel.requestData(palette);
                return;
            case 1: {
                // The result of getClass() is unused; the call makes a null panel fail with
                // NullPointerException before the screen is touched, and later branches use it the
                // same way.
                lobbyPanel.getClass();
                // The cast needs palette to be a BattleScreen; any other Palette throws
                // ClassCastException.
                BattleScreen screen = (BattleScreen) palette;
                if (!screen.loggedIn) {
                    screen.showMessage("请先登录联网账号");
                } else {
                    // The prompt has one field, the team room number, and hands the input to
                    // ButtonAction kind 1 with this panel and palette.
                    screen.showPrompt("加入排位队伍", new String[]{"队伍房号"}, new ButtonAction(1, lobbyPanel, palette));
                }
                return;
            }
            case 2: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                // Checks run in order and the first failure returns, so a logged-out player never
                // sees the level or restriction messages.
                if (!screen.loggedIn) {
                    screen.showMessage("排位赛需登录官方联网账号");
                    return;
                } else if (screen.account.level < lobbyPanel.rankedMinLevel || "LEVEL_TOO_LOW".equals(lobbyPanel.ineligibleReason)) {
                    screen.showMessage("排位赛需达到 " + lobbyPanel.rankedMinLevel + " 级解锁（当前 " + screen.account.level + " 级），可先参与普通匹配升级");
                    return;
                } else if ("ANTI_ADDICTION_BLOCKED".equals(lobbyPanel.ineligibleReason)) {
                    screen.showMessage("当前处于未成年人防沉迷受限时段");
                    return;
                } else if ("MODE_UNAVAILABLE".equals(lobbyPanel.ineligibleReason)) {
                    screen.showMessage("当前排位模式暂未开放");
                    return;
                } else {
                    screen.joinTeam(lobbyPanel.rankedMode, "");
                    return;
                }
            }
            case 3:
                lobbyPanel.requestData(palette);
                return;
            case 4:
                lobbyPanel.requestData(palette);
                return;
            case 5:
                lobbyPanel.getClass();
                ((BattleScreen) palette).showPrompt("搜索并添加仙友", new String[]{"输入道友角色名"}, new ButtonAction(3, lobbyPanel, palette));
                return;
            case 6:
                ((BattleScreen) palette).sendSeatCommand(new SectTask(palette, 0), new ActionTask(12, lobbyPanel, palette));
                return;
            case 7:
                lobbyPanel.getClass();
                ((BattleScreen) palette).showPrompt("创建仙门宗派", new String[]{"宗门名称（2-16字）"}, new ButtonAction(2, lobbyPanel, palette));
                return;
            case 8:
                lobbyPanel.getClass();
                ((BattleScreen) palette).showPrompt("发送传音消息", new String[]{"消息内容"}, new ButtonAction(0, lobbyPanel, palette));
                return;
            case 9:
                lobbyPanel.setMode(palette, 1, 0);
                return;
            case 10:
                ((BattleScreen) palette).sendSeatCommand(new SectTask(palette, 3), new ActionTask(18, lobbyPanel, palette));
                return;
            case 11:
                ((BattleScreen) palette).sendSeatCommand(new SectTask(palette, 1), new ActionTask(14, lobbyPanel, palette));
                return;
            case 12: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("已退出当前宗门");
                lobbyPanel.requestData(screen);
                return;
            }
            case 13: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("已同意好友申请");
                lobbyPanel.requestData(screen);
                return;
            }
            case 14: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("签到成功，奖励已入账");
                // Only the check-in branch also calls queueAsyncLoad, ahead of the refresh.
                screen.queueAsyncLoad();
                lobbyPanel.requestData(screen);
                return;
            }
            case 15: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("任务奖励已领取");
                lobbyPanel.requestData(screen);
                return;
            }
            case 16: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("邮件附件已领取");
                lobbyPanel.requestData(screen);
                return;
            }
            case 17: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("传音已发送");
                lobbyPanel.requestData(screen);
                return;
            }
            case 18: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("宗门签到成功");
                lobbyPanel.requestData(screen);
                return;
            }
            case 19: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("铭文升级成功");
                lobbyPanel.requestData(screen);
                return;
            }
            case 20: {
                lobbyPanel.getClass();
                BattleScreen screen = (BattleScreen) palette;
                screen.showMessage("命符页已保存并启用");
                lobbyPanel.requestData(screen);
                return;
            }
            default:
                // Unrecognised codes fall back to a plain refresh, like codes 0, 3 and 4, so they
                // never throw here.
                lobbyPanel.requestData(palette);
                return;
        }
    }
}
