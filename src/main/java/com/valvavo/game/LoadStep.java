/*
 * Runs one blocking load step, chosen by phase, that calls the account API and stores the result
 * in a BattleScreen field. Any IOException from the API propagates to the caller. The practice
 * phases reuse an active match and request a new bot practice battle only when none exists.
 */
package com.valvavo.game;


import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;

public final class LoadStep implements IoRunnable {
    public final int phase;
    public final BattleScreen game;

    public LoadStep(int phase, BattleScreen game) {
        this.phase = phase;
        this.game = game;
    }

    @Override
    public void run() throws IOException {
        switch (phase) {
            case 0:
                // Phases 0 and 1 both just refresh roomConfig from the active match, which can be
                // null, as the practice phases' null check shows.
                game.roomConfig = game.account.getActiveMatch();
                return;
            case 1:
                game.roomConfig = game.account.getActiveMatch();
                return;
            case 2:
                ApiClient api = game.account;
                String heroId = game.heroId;
                JsonValue existing = api.getActiveMatch();
                // Phases 2, 4 and 5 send the same fixed request: 5v5 map, bot ruleset, normal AI
                // tier and native roster. Only the screen's heroId varies.
                game.roomConfig = existing == null
                        ? api.requestWithRetry("battle/practice", true, "heroId", heroId, "mapMode", "5v5",
                                "ruleset", "bot", "aiTier", "normal", "roster", "native")
                        : existing;
                return;
            case 3:
                game.balanceData = game.account.requestWithRetry("assets", false);
                // Only the items child of the five-entry history response is kept as cachedInfo.
                game.cachedInfo = game.account.requestWithRetry("history?limit=5", false).get("items");
                return;
            case 4:
                ApiClient api2 = game.account;
                String heroId2 = game.heroId;
                JsonValue existing2 = api2.getActiveMatch();
                game.roomConfig = existing2 == null
                        ? api2.requestWithRetry("battle/practice", true, "heroId", heroId2, "mapMode", "5v5",
                                "ruleset", "bot", "aiTier", "normal", "roster", "native")
                        : existing2;
                return;
            case 5:
                ApiClient api3 = game.account;
                String heroId3 = game.heroId;
                JsonValue existing3 = api3.getActiveMatch();
                game.roomConfig = existing3 == null
                        ? api3.requestWithRetry("battle/practice", true, "heroId", heroId3, "mapMode", "5v5",
                                "ruleset", "bot", "aiTier", "normal", "roster", "native")
                        : existing3;
                return;
            case 6:
                // Requests a transfer code and shows it with a countdown and a prompt telling the
                // player to choose transfer login on the new device.
                game.setCountdown(300, "在新设备选择「换机登录」", game.account.createTransferCode("", false));
                return;
            case 7:
                game.activeCells = game.account.requestWithRetry("roles", false).get("roles");
                return;
            default:
                ApiClient api4 = game.account;
                String heroId4 = game.heroId;
                String formatKey = game.formatKey;
                String opponentKey = game.opponentKey;
                String qualityKey = game.qualityKey;
                JsonValue existing4 = api4.getActiveMatch();
                // Any other phase takes map mode, ruleset and AI tier from the screen's formatKey,
                // opponentKey and qualityKey instead of the fixed values.
                game.roomConfig = existing4 == null
                        ? api4.requestWithRetry("battle/practice", true, "heroId", heroId4,
                                "mapMode", formatKey, "ruleset", opponentKey, "aiTier", qualityKey, "roster", "native")
                        : existing4;
                return;
        }
    }
}
