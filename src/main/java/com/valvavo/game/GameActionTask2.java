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
import com.badlogic.gdx.graphics.Color;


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
        int i = kind;
        BattleScreen screen = game;
        Object tsx = first;
        Object tsx2 = second;
        switch (i) {
            case 0: {
                String channel = (String) tsx;
                String session = (String) tsx2;
                JsonValue roomConfig = screen.roomConfig;
                // A room config that is already loaded starts the match directly. Otherwise the
                // old resource is closed, a LobbyClient is created for this channel and session,
                // and the screen enters phase 5.
                if (roomConfig != null) {
                    screen.startMatch(roomConfig);
                    return;
                }
                screen.closeResource();
                screen.chatPanel = new LobbyClient(screen.account, channel, session);
                screen.phase = 5;
                return;
            }
            case 1: {
                IoRunnable task = (IoRunnable) tsx;
                Runnable done = (Runnable) tsx2;
                try {
                    // Catching Exception rather than only IOException means runtime failures in
                    // the task are also reported through the failure runnable.
                    task.run();
                    // Gdx.app.postRunnable passes the completion, or the exception below, to the
                    // render thread, so screen state is touched there.
                    Gdx.app.postRunnable(new MultiActionRunnable(screen, 5, done));
                    return;
                } catch (Exception exception) {
                    Gdx.app.postRunnable(new MultiActionRunnable(screen, 6, exception));
                    return;
                }
            }
            case 2: {
                SupportTicket supportTicket = (SupportTicket) tsx;
                String[] submitValues = (String[]) tsx2;
                // Clears the ticket's payload and shows the first entry of the message array that
                // RequestCallback also gave to PresenceTask.
                supportTicket.payload = null;
                screen.showMessage("已提交  " + submitValues[0] + "    ·    可在我的工单查看");
                return;
            }
            case 3: {
                SupportTicket supportTicket = (SupportTicket) tsx;
                JsonValue[] selections = (JsonValue[]) tsx2;
                // Replaces the selected ticket with the first refreshed bundle, then calls select
                // again with the same index.
                supportTicket.tickets.set(supportTicket.selected, selections[0]);
                supportTicket.select(supportTicket.selected);
                screen.showMessage("工单已更新");
                return;
            }
            case 4: {
                LobbyPanel lobby = (LobbyPanel) tsx;
                String[] actionType = (String[]) tsx2;
                screen.startLocalBattle(actionType[0], lobby.difficulty);
                return;
            }
            case 5: {
                String gameCode = (String) tsx;
                LobbyClient client = (LobbyClient) tsx2;
                String[][] submitFields = LobbyUi.MODES;
                // A non-empty code joins directly. An empty one opens a room-number prompt whose
                // answer goes to PartyCodeHandler.
                if (!gameCode.isEmpty()) {
                    client.send("party.join", "code", gameCode);
                    return;
                }
                screen.showPrompt("加入好友队伍", new String[] {"队伍房号"}, new PartyCodeHandler(client, screen, 1));
                return;
            }
            case 6: {
                BuildPanels panels = (BuildPanels) tsx2;
                String heroId = (String) tsx;
                // The panel selection is reset to 0 before selectHero runs.
                panels.hoverIndex = 0;
                screen.selectHero(heroId, false);
                return;
            }
            default: {
                LoginState loginState = (LoginState) tsx2;
                String adventureId = (String) tsx;
                Color color = LoginState.ACCENT_COLOR;
                BattleScreen gameScreen = screen;
                // Stores the chosen region id on the screen and closes the login state's region picker (recovering)
                // before confirming by region name.
                gameScreen.adventureId = adventureId;
                loginState.recovering = false;
                gameScreen.showMessage("已选择大区：" + screen.getRegionName(adventureId));
                return;
            }
        }
    }
}
