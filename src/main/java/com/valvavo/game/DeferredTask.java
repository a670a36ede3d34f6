/*
 * Carries one of three deferred actions, with kind set by the constructor used. The actions are
 * showing an Android prompt dialog, filling a lobby panel with player search results, or assigning
 * a spell to a draft slot and sending the new loadout. Fields are typed Object and cast back in
 * run, so each kind reads them only in the layout its constructor wrote.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final String message;
    public final Object target;

    public DeferredTask(AndroidGame androidGame, String[] strArr, String str, Consumer consumer) {
        kind = 0;
        owner = androidGame;
        payload = strArr;
        message = str;
        target = consumer;
    }

    public DeferredTask(LobbyPanel lobbyPanel, JsonValue[] aNodeArr, Palette palette, String str) {
        kind = 1;
        owner = lobbyPanel;
        payload = aNodeArr;
        target = palette;
        message = str;
    }

    public DeferredTask(LobbyUi lobbyUi, String str, LobbyClient lobbyClient, BattleScreen battleScreen) {
        kind = 2;
        owner = lobbyUi;
        message = str;
        payload = lobbyClient;
        target = battleScreen;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                AndroidGame.showPromptDialog((AndroidGame) owner, (String[]) payload, message,
                        (Consumer) target);
                return;
            case 1: {
                LobbyPanel lobbyPanel = (LobbyPanel) owner;
                JsonValue[] aNodeArr = (JsonValue[]) payload;
                Palette palette = (Palette) target;
                // The panel's entries are cleared first, so a result with no players leaves the
                // list empty.
                ArrayList arrayList = lobbyPanel.entries;
                arrayList.clear();
                // Only the first array element is read. If it is null, no players are listed.
                JsonValue aNode = aNodeArr[0];
                JsonValue players = null;
                if (aNode != null) {
                    players = aNode.get("players");
                }
                if (players != null) {
                    // Walks the players child list through its child and next links, saving the
                    // next link before building each entry.
                    JsonValue aNodeB = players.child;
                    while (aNodeB != null) {
                        JsonValue k = aNodeB.next;
                        String roleId = aNodeB.getString("roleId", "");
                        // 非好友、非自己、未发送过申请且有角色 ID 时才可加好友
                        boolean canAdd = !aNodeB.getBoolean("isFriend", false) && !aNodeB.getBoolean("isSelf", false) && !aNodeB.getBoolean("requestSent", false) && !roleId.isEmpty();
                        // Each entry shows the name (default 道友) and the level (default 1).
                        // Players who cannot be added get an empty button label and no action.
                        arrayList.add(new TaggedAction(aNodeB.getString("name", "道友"), AppUtils.joinWithInt("等级 ", aNodeB.getInt("level", 1), ""), canAdd ? "加好友" : "", canAdd ? new HeroSwitchTask(3, palette, roleId) : null));
                        aNodeB = k;
                    }
                }
                if (arrayList.isEmpty()) {
                    ((BattleScreen) palette).showMessage(AppUtils.appendOne("未找到匹配道友：", message));
                    return;
                }
                return;
            }
            default: {
                LobbyUi lobbyUi = (LobbyUi) owner;
                LobbyClient lobbyClient = (LobbyClient) payload;
                BattleScreen surface = (BattleScreen) target;
                int i2 = lobbyUi.spellSlot;
                // 选中的仙术若已在另一槽位，则两槽互换
                if (i2 == 0) {
                    if (message.equals(lobbyUi.spell2)) {
                        lobbyUi.spell2 = lobbyUi.spell1;
                    }
                    lobbyUi.spell1 = message;
                } else {
                    if (message.equals(lobbyUi.spell1)) {
                        lobbyUi.spell1 = lobbyUi.spell2;
                    }
                    lobbyUi.spell2 = message;
                }
                Object[] args = new Object[2];
                args[0] = "loadout";
                // The sent arguments are the key "loadout" followed by a bundle whose spells child
                // lists spell1 then spell2.
                JsonValue loadout = new JsonValue(JsonValue.ValueType.object);
                args[1] = loadout;
                JsonValue spells = new JsonValue(JsonValue.ValueType.array);
                spells.addChild(new JsonValue(lobbyUi.spell1));
                spells.addChild(new JsonValue(lobbyUi.spell2));
                loadout.addChild("spells", spells);
                lobbyClient.send("draft.loadout", args);
                surface.showMessage("已装配仙术：" + LobbyUi.spellLabel(lobbyUi.spell1) + " / " + LobbyUi.spellLabel(lobbyUi.spell2));
                // Resetting spellSlot to -1 clears the pending slot choice once the loadout is
                // sent.
                lobbyUi.spellSlot = -1;
                return;
            }
        }
    }
}
