/*
 * Maps a menu button id to an action on the game screen, such as going back, joining a 5v5 match,
 * opening the shop or ranking, or toggling settings. The target field is declared as Palette, but
 * every case casts it to BattleScreen, so it must be a BattleScreen at runtime. Several ids share one
 * behaviour: 0, 1, 2, 20 and any unknown id go back, and 4 and 18 both send command 0.
 */
package com.valvavo.game;

public final class MenuActionRunnable implements Runnable
{
    public final int actionId;
    public final Palette target;
    
    public MenuActionRunnable(int actionId, Palette target)
    {
        this.actionId = actionId;
        this.target = target;
    }
    
    @Override
    public final void run()
    {
        switch(actionId)
        {
            case 0: ((BattleScreen) target).goBack(); break;
            case 1: ((BattleScreen) target).goBack(); break;
            case 2: ((BattleScreen) target).goBack(); break;
            case 3: ((BattleScreen) target).joinTeam("match_5v5", ""); break;
            case 4: ((BattleScreen) target).sendCommand(0); break;
            
            // The online actions 5, 6, 12 and 15 check loggedIn first; otherwise they only show a
            // message and leave phase unchanged.
            case 5:
            {
                var gameScreen = (BattleScreen) target;
                if(gameScreen.loggedIn)
                {
                    gameScreen.joinTeam("match_5v5", "");
                    return;
                }

                gameScreen.showMessage("请先登录联网账号");
                return;
            }
            
            case 6:
            {
                var gameScreen = (BattleScreen) target;
                if(gameScreen.loggedIn)
                {
                    gameScreen.startMatch();
                    return;
                }

                gameScreen.showMessage("自定义联机房需登录联网账号");
                return;
            }

            case 7: ((BattleScreen) target).startAdventure("stage"); break;
            case 8: ((BattleScreen) target).startAdventure("world"); break;
            case 9: ((BattleScreen) target).audioManager.toggleEnabled(); break;
            case 10: ((BattleScreen) target).openRanking(); break;
            case 11: ((BattleScreen) target).inputHandler.toggleFullscreen(); break;

            case 12:
            {
                var gameScreen = (BattleScreen) target;
                if(gameScreen.loggedIn)
                {
                    // Starts a support ticket from the account and the current input device, with
                    // an empty third argument, then switches to phase 14. MultiActionRunnable case
                    // 4 later reads this config and its channel.
                    gameScreen.config = new SupportTicket(gameScreen.account, gameScreen.inputHandler.device(), "");
                    gameScreen.phase = 14;
                    return;
                }

                gameScreen.showMessage("请先登录联网账号提交工单");
                return;
            }

            case 13: ((BattleScreen) target).toggleFloatingJoystick(); break;
            case 14: ((BattleScreen) target).toggleShowFps(); break;
            
            case 15:
            {
                var gameScreen = (BattleScreen) target;
                if(gameScreen.loggedIn)
                {
                    gameScreen.phase = 6;
                    return;
                }

                gameScreen.showMessage("已自动适配刘海屏与横屏沉浸模式");
                return;
            }
            
            case 16: ((BattleScreen) target).openShop(); break;
            // Sets phase 6 directly, the same result case 15 gives a logged-in user.
            case 17: ((BattleScreen) target).phase = 6; break;
            case 18: ((BattleScreen) target).sendCommand(0); break;
            case 19: ((BattleScreen) target).showMessage("好友申请已发送"); break;
            case 20: ((BattleScreen) target).goBack(); break;
            default: ((BattleScreen) target).goBack(); break;
        }
    }
}
