/*
 * Packs one deferred UI action into a Runnable. The kind set at construction picks the branch of
 * run(), and that branch casts the untyped first, second and third fields back to the types it
 * expects. The branches cover a cloud-save fetch, hero or tab switching, a seat command, a
 * ranked-reward notice and a lobby tab change; any other kind previews a build item. A kind paired
 * with the wrong objects fails with ClassCastException in run().
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;

import java.io.IOException;

public final class ActionTask3 implements Runnable {
    public final Object second;
    public final int index;
    public final Object third;
    public final int kind;
    public final Object first;
    /**
     * Fixes kind 3, storing the screen in second and the message in third, which matches the casts
     * in case 3.
     */
    public ActionTask3(LobbyPanel first, BattleScreen second, int index, String third) {
        kind = 3;
        this.first = first;
        this.second = second;
        this.index = index;
        this.third = third;
    }

    /**
     * Fixes kind 5, which falls to the default branch; second holds the screen and third the item
     * name.
     */
    public ActionTask3(BuildPanels first, int index, BattleScreen second, String third) {
        kind = 5;
        this.first = first;
        this.index = index;
        this.second = second;
        this.third = third;
    }


    /**
     * Generic form that stores the screen as third, the layout cases 1 and 4 cast from.
     */
    public ActionTask3(Object first, int index, BattleScreen third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.index = index;
        this.third = third;
        this.second = second;
    }

    /**
     * Generic form with an untyped third, as case 0 needs for its key string and case 2 for its
     * Palette.
     */
    public ActionTask3(Object first, Object third, Object second, int index, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                final var save = (CloudSave) first;
                final var key = (String) third;
                String json = "";
                // Any fetch failure is swallowed and leaves json empty. The result becomes the
                // pending request only while the save is not active.
                try {
                    json = save.client.requestScene(key, (String) second);
                } catch (IOException | RuntimeException ignored) {
                }
                if (!save.active) {
                    save.pendingRequest = new SlotKey(index, json);
                }
            }
            case 1 -> {
                final var lobbyPanel = (LobbyPanel) first;
                final var battleScreen = (BattleScreen) third;
                final var strings = (String[]) second;
                // Indexes 0 and 1 pick a hero from strings and set rotationSeed to index + 1.
                // Index 2 opens tab 1 outside the sect; any higher index opens tab 0 inside it.
                // Both of these refresh the data.
                if (index < 2) {
                    lobbyPanel.rotationSeed = index + 1;
                    battleScreen.selectHero(strings[index], false);
                    battleScreen.showMessage("已切换展示仙将：" + battleScreen.localizeKey(strings[index]));
                } else if (index == 2) {
                    lobbyPanel.tabIndex = 1;
                    lobbyPanel.inSect = false;
                    lobbyPanel.requestData(battleScreen);
                } else {
                    lobbyPanel.tabIndex = 0;
                    lobbyPanel.inSect = true;
                    lobbyPanel.requestData(battleScreen);
                }
            }
            case 2 -> {
                final var lobbyPanel = (LobbyPanel) first;
                final var battleScreen = (Palette) third;
                // Forwards index, the screen and the JsonValue held in second into the seat
                // command, with an ActionTask of kind 20 over the same panel and screen as the
                // second argument.
                lobbyPanel.getClass();
                ((BattleScreen) battleScreen).sendSeatCommand(new com.caoccao.javet.interop.converters.CallbackDispatcher(index, 4, battleScreen, (JsonValue) second), new ActionTask(20, lobbyPanel, battleScreen));
            }
            case 3 -> {
                final var lobbyPanel = (LobbyPanel) first;
                final var battleScreen = (BattleScreen) second;
                final var message = (String) third;
                lobbyPanel.getClass();
                // index carries the number of ranked matches the reward was for. The lobby data is
                // refreshed after the message.
                battleScreen.showMessage("已领取 " + index + " 场排位奖励：" + message);
                lobbyPanel.requestData(battleScreen);
            }
            case 4 -> {
                final var lobbyUi = (LobbyUi) first;
                final var battleScreen = (BattleScreen) third;
                // Switching to tab 1 or 2 resets that tab's request timestamp to 0 before
                // refreshSocialData runs.
                lobbyUi.tabIndex = index;
                if (index == 1) {
                    lobbyUi.lastGuildRequestTime = 0;
                }
                if (index == 2) {
                    lobbyUi.lastRequestTime = 0;
                }
                lobbyUi.refreshSocialData(battleScreen, (LobbyClient) second);
            }
            default -> {
                final var buildPanels = (BuildPanels) first;
                final var battleScreen = (BattleScreen) second;
                // Hover index 0 reports the item as selected. Any other index reports a preview,
                // with a hint that depends on whether the player is logged in.
                buildPanels.hoverIndex = index;
                battleScreen.showMessage(buildPanels.hoverIndex == 0 ? AppUtils.appendOne("已选仙装：", (String) third) : AppUtils.appendTwo("已预览仙装：", (String) third, battleScreen.loggedIn ? "（可在商城获取）" : "（登录联网商城解锁）"));
            }
        }
    }
}
