/*
 * Dispatches deferred actions that need two operands, picked by actionId. They cover bridge calls,
 * sending a team command, the support ticket prompt, finishing or failing a request on the game
 * screen, starting a spectated battle, joining a party and re-showing an input dialog. Each case
 * casts first and second to the types it expects, so callers must pair them correctly.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;

import java.io.IOException;
import java.util.function.Consumer;

public final class MultiActionRunnable implements Runnable
{
    public final int actionId;
    public final Object first;
    public final Object second;
    
    public MultiActionRunnable(Object first, int actionId, Object second)
    {
        this.actionId = actionId;
        this.first = first;
        this.second = second;
    }
    
    @Override
    public final void run()
    {
        switch(actionId)
        {
            case 0: AndroidGame.HybridAndroidBridge.runStartBattle((AndroidGame.HybridAndroidBridge) first, (String) second); break;
            case 1: AndroidGame.acceptPrompt((Consumer) first, (String[]) second); break;
            case 2: AndroidGame.notifyBattleEnded((AndroidGame) first, (String) second); break;
            case 3: ((BattleScreen) first).sendCommand(((TeamSlotKey) second).id); break;
            
            case 4:
            {
                var gameScreen = (BattleScreen) first;
                var strings = (String[]) second;
                var supportTicket = gameScreen.config;
                // A ticket with a channel asks for two fields; otherwise a match-number field is
                // added in the middle. hasChannel is passed on so RequestCallback knows which
                // layout it received.
                var hasChannel = !supportTicket.channel.isEmpty();     
                var prompts = hasChannel ? new String[] {strings[2], "回访联系方式（选填）"} :
                    new String[] {strings[2], "对局编号（选填）", "回访联系方式（选填）"};
                String message = strings[1];
                String limit = "    ·    4 至 1000 字";
                gameScreen.showPrompt(AppUtils.concatPair(message, limit), prompts, new RequestCallback(gameScreen, supportTicket, strings, hasChannel));
                return;
            }
            
            case 5:
            {
                var gameScreen = (BattleScreen) first;
                var callback = (Runnable) second;
                // Completion is ignored while connecting is set. Otherwise busy is cleared and the
                // credential flags reloaded before the callback runs, and loadingDetail is cleared
                // afterwards if the screen is paused.
                if(!gameScreen.connecting)
                {
                    gameScreen.busy = false;
                    gameScreen.loadStoredCredentials();
                    callback.run();
                    if(gameScreen.paused)
                    {
                        gameScreen.loadingDetail = "";
                    }
                }
                return;
            }
            
            case 6:
            {
                var gameScreen = (BattleScreen) first;
                var error = (Exception) second;
                if(!gameScreen.connecting)
                {
                    gameScreen.busy = false;
                    gameScreen.loadStoredCredentials();
                    if(error instanceof ApiException)
                    {
                        var code = ((ApiException) error).code;
                        // Code 11013, which LobbyClient2 raises for certain kicks, leaves the room
                        // with the error's message and skips the usual message.
                        if(code == 11013)
                        {
                            gameScreen.onKickedOut(error.getMessage());
                            return;
                        }

                        // Codes 11002 and 11003 drop the session and return to phase 2, then still
                        // go on to show a message.
                        if(code == 11002 || code == 11003)
                        {
                            gameScreen.account.clearSession();
                            gameScreen.loggedIn = false;
                            gameScreen.config = null;
                            gameScreen.phase = 2;
                        }
                    }

                    // Only Chinese messages from I/O or state errors are shown to the user
                    var message = error.getMessage();
                    // For example, IOException("timeout") or a NullPointerException gets the
                    // generic text, while an IllegalStateException whose text has a character in
                    // that range is shown as is.
                    if(!(error instanceof IOException) && !(error instanceof IllegalStateException) || (message == null || !message.matches(".*[\u4e00-\u9fa5].*")))
                    {
                        message = "未能连接游戏服务，请稍后重试";
                    }

                    gameScreen.showMessage(message);
                }
                return;
            }
            
            case 7:
            {
                var gameScreen = (BattleScreen) first;
                var jsonNode = (JsonValue) second;
                
                try
                {
                    var matchId = jsonNode.getString("matchId", "");
                    // Without a match id there is nothing to watch, so only a message is shown.
                    if(matchId.isEmpty())
                    {
                        gameScreen.showMessage("该对局暂不可观战");
                        return;
                    }

                    var wsUrl = gameScreen.account.battleWebSocketUrl(jsonNode.getString("wsPath", "/ws/battle"));
                    var node = new JsonValue(JsonValue.ValueType.object);
                    node.addChild("hero", new JsonValue(gameScreen.heroId));
                    node.addChild("matchId", new JsonValue(matchId));
                    node.addChild("token", new JsonValue(gameScreen.account.accessToken));
                    node.addChild("wsUrl", new JsonValue(wsUrl));
                    node.addChild("spectate", new JsonValue(true));
                    // The old battle, the hero cache and the camera flags are reset before the new
                    // session is created, so the view starts at zoom 1 with an uninitialised
                    // camera.
                    gameScreen.ensureBattleView();
                    gameScreen.releaseCaches();
                    gameScreen.battleView.cameraUntouched = false;
                    gameScreen.battleView.manualOverride = false;
                    gameScreen.battleView.zoom = 1f;
                    gameScreen.battleView.cameraInitialized = false;
                    gameScreen.reset();
                    var bodyText = node.toJson(JsonWriter.OutputType.json);
                    // Phase 12 and the camera at 1100, 1100 are set only if the session was built
                    // without throwing.
                    gameScreen.battleState = new MatchSession(bodyText, gameScreen.account.httpClient, wsUrl);
                    gameScreen.phase = 12;
                    gameScreen.cameraY2 = 1100f;
                    gameScreen.cameraX2 = 1100f;
                }
                catch(Throwable e)
                {
                    // Any throwable raised while building the request or the session goes to
                    // handleBattleFailure instead of escaping run.
                    gameScreen.handleBattleFailure(e);
                }
                return;
            }
            
            case 8:
            {
                var lobbyClient = (LobbyClient) first;
                var request = new Object[] {"code", (String) second};
                lobbyClient.send("party.join", request);
                return;
            }

            default:
            {
                var inputDialog = (InputDialog) first;
                var gameScreen = (BattleScreen) second;
                var onSubmit = inputDialog.onSubmit;
                // The dialog is hidden and its onSubmit cleared before the prompt goes to the
                // input handler, so only the new prompt can submit.
                inputDialog.visible = false;
                inputDialog.onSubmit = null;
                gameScreen.inputHandler.prompt(inputDialog.message, inputDialog.options, onSubmit);
            }
        }
    }
}
