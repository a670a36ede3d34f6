/*
 * Performs one screen action chosen by kind, using two untyped operands that are cast back in run.
 * The (BattleScreen, Object, Object, int) constructor stores the operands in order. The (Object,
 * BattleScreen, String, int) constructor stores the String as first, and kind 6 and the default
 * rely on that. Kind 1 is the background half of a load and posts its outcome back to the render
 * thread.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.Gdx;


public final class GameActionTask2 implements Runnable {
    public final int kind;
    public final BattleScreen game;
    public final Object first;
    public final Object second;

    public GameActionTask2(BattleScreen battleScreen, Object obj, Object obj2, int type) {
        kind = type;
        game = battleScreen;
        first = obj;
        second = obj2;
    }

    public GameActionTask2(LobbyPanel lobbyPanel, BattleScreen battleScreen, String[] strArr) {
        this.kind = 4;
        this.first = lobbyPanel;
        this.game = battleScreen;
        this.second = strArr;
    }

    public GameActionTask2(Object obj, BattleScreen battleScreen, String str, int type) {
        kind = type;
        second = obj;
        game = battleScreen;
        first = str;
    }

    public GameActionTask2(String str, LobbyClient lobbyClient, BattleScreen battleScreen) {
        this.kind = 5;
        this.first = str;
        this.second = lobbyClient;
        this.game = battleScreen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String channel = (String) first;
                String session = (String) second;
                JsonValue roomConfig = game.roomConfig;
                // A room config that is already loaded starts the match directly. Otherwise the
                // old resource is closed, a LobbyClient is created for this channel and session,
                // and the screen enters phase 5.
                if (roomConfig != null) {
                    game.startMatch(roomConfig);
                    return;
                }
                game.closeResource();
                game.chatPanel = new LobbyClient(game.account, channel, session);
                game.phase = 5;
                return;
            }
            case 1: {
                IoRunnable task = (IoRunnable) first;
                Runnable done = (Runnable) second;
                try {
                    // Catching Exception rather than only IOException means runtime failures in
                    // the task are also reported through the failure runnable.
                    task.run();
                    // Gdx.app.postRunnable passes the completion, or the exception below, to the
                    // render thread, so screen state is touched there.
                    Gdx.app.postRunnable(new MultiActionRunnable(game, 5, done));
                    return;
                } catch (Exception exception) {
                    Gdx.app.postRunnable(new MultiActionRunnable(game, 6, exception));
                    return;
                }
            }
            case 2: {
                SupportTicket supportTicket = (SupportTicket) first;
                String[] submitValues = (String[]) second;
                // Clears the ticket's payload and shows the first entry of the message array that
                // RequestCallback also gave to PresenceTask.
                supportTicket.payload = null;
                game.showMessage("已提交  " + submitValues[0] + "    ·    可在我的工单查看");
                return;
            }
            case 3: {
                SupportTicket supportTicket = (SupportTicket) first;
                JsonValue[] selections = (JsonValue[]) second;
                // Replaces the selected ticket with the first refreshed bundle, then calls select
                // again with the same index.
                supportTicket.tickets.set(supportTicket.selected, selections[0]);
                supportTicket.select(supportTicket.selected);
                game.showMessage("工单已更新");
                return;
            }
            case 4: {
                LobbyPanel lobby = (LobbyPanel) first;
                String[] actionType = (String[]) second;
                game.startLocalBattle(actionType[0], lobby.difficulty);
                return;
            }
            case 5: {
                String gameCode = (String) first;
                LobbyClient client = (LobbyClient) second;
                // A non-empty code joins directly. An empty one opens a room-number prompt whose
                // answer goes to PartyCodeHandler.
                if (!gameCode.isEmpty()) {
                    client.send("party.join", "code", gameCode);
                    return;
                }
                game.showPrompt("加入好友队伍", new String[] {"队伍房号"}, new PartyCodeHandler(client, game, 1));
                return;
            }
            case 6: {
                BuildPanels panels = (BuildPanels) second;
                String heroId = (String) first;
                // The panel selection is reset to 0 before selectHero runs.
                panels.hoverIndex = 0;
                game.selectHero(heroId, false);
                return;
            }
            default: {
                LoginState loginState = (LoginState) second;
                String adventureId = (String) first;
                // Stores the chosen region id on the screen and closes the login state's region picker (recovering)
                // before confirming by region name.
                game.adventureId = adventureId;
                loginState.recovering = false;
                game.showMessage("已选择大区：" + game.getRegionName(adventureId));
                return;
            }
        }
    }
}
