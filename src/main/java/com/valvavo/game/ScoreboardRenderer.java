/*
 * Draws up to five scoreboard rows for one team column, using BattleScreen drawing helpers and
 * player data read from JsonValue rows, with defaults for missing keys. Every row shows avatar,
 * level, spells and name, and tabIndex picks which stats fill the rest of the row. The caller
 * passes maxDamage, and damage bars are scaled against it.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;

import app.support.AppUtils;

import java.util.ArrayList;

/** 记分板行绘制：每行显示英雄 / 等级 / 仙术，其余内容按当前标签页（战绩 / 属性 / 经济 / 输出）。 */
public final class ScoreboardRenderer {
    /**
     * Indexes match tabIndex: 0 record, 1 attributes, 2 economy, 3 damage.
     */
    public static final String[] TAB_LABELS = {"战绩", "属性", "经济", "输出"};
    public static final Color BORDER_COLOR = Color.valueOf("072027dc");
    public int tabIndex;
    public boolean compactMode;

    /** 将数值压缩为计分板使用的短标签（如 18132 → "18.1k"）。 */
    public static String formatCompact(int value) {
        // Rounds to the nearest hundred: 1950 gives 20 tenths, printed as 2.0k. Values under 1000,
        // negatives included, print unchanged.
        if (value < 1000) {
            return "" + value;
        }
        int tenths = Math.round(value / 100.0f);
        return (tenths / 10) + "." + (tenths % 10) + "k";
    }

    /**
     * Result-screen team column: the rows of drawPlayerRows, plus the badge (MVP or SVP) on the row
     * whose "id" is mvpId; an empty badge draws none.
     */
    public final void drawTeam(BattleScreen game, ArrayList<JsonValue> players, float x, float panelTop, float width, boolean allyColumn, int mvpId, String badge, int maxDamage) {
        drawPlayerRows(game, players, x, panelTop, width, allyColumn, maxDamage);
        for (int row = 0; row < Math.min(5, players.size()) && !badge.isEmpty(); ++row) {
            if (players.get(row).getInt("id", -2) == mvpId) {
                float rowY = panelTop - (float) (row * 67);
                game.drawLargeButton(x + width - 46.0f, rowY + 8.0f, 38.0f, 18.0f, ShopStyle.YELLOW);
                game.drawCenteredText(badge, x + width - 27.0f, rowY + 22.0f, 0.3f, 34.0f, ShopStyle.TEXT_BROWN);
            }
        }
    }

    public final void drawPlayerRows(BattleScreen game, ArrayList<JsonValue> players, float x, float panelTop, float width, boolean allyColumn, int maxDamage) {
        // Rows beyond the fifth are ignored. Rows stack downward 67 units apart and each is 60
        // tall, leaving a 7-unit gap.
        int rowCount = Math.min(5, players.size());
        for (int row = 0; row < rowCount; ++row) {
            JsonValue row2 = players.get(row);
            float rowY = panelTop - (float) (row * 67);
            boolean self = row2.getBoolean("self", false);
            boolean alive = row2.getBoolean("alive", true);
            // The local player's row is highlighted whichever column it is in. Other rows take the
            // team colour.
            Color fill = self ? ShopStyle.TEAL_LIGHT : (allyColumn ? ShopStyle.TEAL_BUTTON : ShopStyle.RED_DARK);
            Color edge = self ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
            game.drawSmallButton(x, rowY, width, 60.0f, fill);
            if (edge != null) {
                game.drawMediumButton(x, rowY, width, 60.0f, edge);
            }
            game.drawRegion(x + 1.0f, rowY + 5.0f, 3.0f, 50.0f, allyColumn ? ShopStyle.CYAN : ShopStyle.LIGHT_RED);
            float avatarCenterX = x + 28.0f;
            float avatarCenterY = rowY + 30.0f;
            game.drawAvatar(row2.getString("heroId", "pk_jianxian"), avatarCenterX, avatarCenterY, 19.0f);
            if (!alive) {
                game.drawRing(avatarCenterX, avatarCenterY, 19.0f, ShopStyle.SHADOW_ALT);
                // Dead players show the remaining respawn time rounded up, with a minimum of 1:
                // 3.2 shows 4, and 0 shows 1.
                game.drawCenteredText(Integer.toString(Math.max(1, (int) Math.ceil(row2.getFloat("respawn", 0.0f)))), avatarCenterX, avatarCenterY + 6.0f, 0.34f, 28.0f, ShopStyle.LIGHT_RED);
            }
            float levelCx = avatarCenterX + 14.0f;
            float levelCy = avatarCenterY - 14.0f;
            game.drawRing(levelCx, levelCy, 8.5f, Palette.DEEP_GREEN);
            game.drawCenteredText(Integer.toString(row2.getInt("level", 1)), levelCx, levelCy + 4.0f, 0.25f, 16.0f, ShopStyle.TEXT_LIGHT);
            JsonValue spells = row2.get("spells");
            // Spell icons are drawn only when at least two spells are present. They are stacked 32
            // and 10 units above the row bottom.
            if (spells != null && spells.size >= 2) {
                String spell1Icon = ShopStyle.getChildNameOrDefault(spells, 0, "s_flash");
                String spell2Icon = ShopStyle.getChildNameOrDefault(spells, 1, "s_ignite");
                float spellX = x + 52.0f;
                game.drawMapIcon(spell1Icon, spellX, rowY + 32.0f, 18.0f, false);
                game.drawMapIcon(spell2Icon, spellX, rowY + 10.0f, 18.0f, false);
            }
            float textX = x + 76.0f;
            String heroLabel = row2.getString("hero", row2.getString("heroId", "pk_jianxian"));
            String playerName = row2.getString("name", "");
            // The player name is added only when it is present and differs from the hero label,
            // giving "hero · name". Otherwise the hero label stands alone.
            String displayName = (playerName.isEmpty() || playerName.equals(heroLabel)) ? heroLabel : AppUtils.concatTriple(heroLabel, " · ", playerName);
            float nameY = rowY + 52.0f;
            // width - 196 leaves room for the 76-unit left offset and for the record stats, which
            // start 116 units before the right edge.
            game.drawScaledText(displayName, textX, nameY, 0.35f, width - 196.0f, self ? ShopStyle.TEXT_LIGHT : (alive ? ShopStyle.OFF_WHITE : ShopStyle.GREY_TEAL));
            if (tabIndex == 0) {
                int kills = row2.getInt("k", 0);
                int deaths = row2.getInt("d", 0);
                int assists = row2.getInt("a", 0);
                String kdaText = kills + "/" + deaths + "/" + assists;
                // Record stats are placed leftward from the row's right edge, so they stay aligned
                // whatever the column width.
                float statRight = x + width;
                float statY = rowY + 51.0f;
                game.drawScaledText(kdaText, statRight - 116.0f, statY, 0.31f, 44.0f, ShopStyle.OFF_WHITE);
                int cs = row2.getInt("cs", 0);
                String csText = cs + "刀";
                game.drawScaledText(csText, statRight - 70.0f, statY, 0.29f, 30.0f, Palette.MINT);
                int gold = row2.getInt("gold", 0);
                String goldText = "" + gold;
                game.drawFittedText(goldText, statRight - 8.0f, statY, 0.30f, 38.0f, ShopStyle.TEXT_LIGHT);
                JsonValue equips = row2.get("items");
                // Six empty slots are always drawn, 23 apart (21 wide plus a gap of 2). An icon is
                // added only for slots the items list covers and whose name is non-empty.
                for (int slot = 0; slot < 6; ++slot) {
                    float slotX = textX + (float) (23 * slot);
                    float slotY = rowY + 8.0f;
                    game.drawRegion(slotX, slotY, 21.0f, 21.0f, ShopStyle.BUTTON_DARK);
                    game.drawBorder(slotX, slotY, 21.0f, 21.0f, 0.8f, Palette.SAGE);
                    if (equips != null && slot < equips.size) {
                        String equipIcon = ShopStyle.getChildNameOrDefault(equips, slot, "");
                        if (!equipIcon.isEmpty()) {
                            game.drawMapIcon(equipIcon, slotX + 1.0f, rowY + 9.0f, 19.0f, false);
                        }
                    }
                }
                // The ward sits 4 units after the sixth slot. When drawMapIcon returns false, a
                // text glyph is drawn inside the ring instead.
                float wardX = textX + (float) (23 * 6) + 4.0f;
                float eyeBaseX = wardX + 10.0f;
                float eyeBaseY = rowY + 18.5f;
                game.drawRing(eyeBaseX, eyeBaseY, 10.5f, Palette.GOLD);
                game.drawRing(eyeBaseX, eyeBaseY, 9.2f, ShopStyle.DEEP_TEAL);
                if (!game.drawMapIcon("act_ward", wardX + 1.0f, rowY + 9.5f, 18.0f, true)) {
                    game.drawCenteredText("眼", eyeBaseX, rowY + 23.0f, 0.24f, 14.0f, ShopStyle.TEXT_LIGHT);
                }
            } else if (tabIndex == 1) {
                int hp = row2.getInt("hp", 0);
                // Maxima are floored at 1, so a missing or zero maxHp or maxMp never passes a zero
                // maximum to the bar.
                int maxHp = Math.max(1, row2.getInt("maxHp", 1));
                int mp = row2.getInt("mp", 0);
                int maxMp = Math.max(1, row2.getInt("maxMp", 1));
                ShopStyle.drawProgressBar(game, textX, rowY + 20.0f, width - 142.0f, 13.0f, hp, maxHp, 0.0f, ShopStyle.LIME, ShopStyle.GREEN_DEEP, false, hp + "/" + maxHp);
                ShopStyle.drawProgressBar(game, textX, rowY + 6.0f, width - 142.0f, 10.0f, mp, maxMp, 0.0f, ShopStyle.SKY_BLUE, ShopStyle.NAVY, false, null);
                float flagX = x + width - 10.0f;
                float flagY2 = rowY + 28.0f;
                float flagW = 52.0f;
                String flagText = alive ? "存活" : "阵亡";
                game.drawFittedText(flagText, flagX, flagY2, 0.32f, flagW, alive ? ShopStyle.LIME : ShopStyle.LIGHT_RED);
            } else if (tabIndex != 2) {
                int dmg = row2.getInt("dmg", 0);
                String dmgText = AppUtils.joinWithInt("对英雄输出 ", dmg, "");
                float dmgBarW = width - 88.0f;
                game.drawScaledText(dmgText, textX, rowY + 26.0f, 0.33f, dmgBarW, ShopStyle.TEXT_LIGHT);
                float barY = rowY + 8.0f;
                game.drawRegion(textX, barY, dmgBarW, 8.0f, Palette.DEEP_GREEN);
                if (dmg > 0) {
                    // The fill is damage over maxDamage, with a 3% floor so small damage stays
                    // visible: 500 of 20000 is 2.5% and is drawn as 3%. Zero damage draws no fill.
                    float barFill = MathUtils.clamp(dmg / (float) Math.max(1, maxDamage), 0.03f, 1.0f) * dmgBarW;
                    game.drawRegion(textX, barY, barFill, 8.0f, allyColumn ? ShopStyle.CYAN : ShopStyle.LIGHT_RED);
                }
            } else {
                int gold = row2.getInt("gold", 0);
                int cs = row2.getInt("cs", 0);
                String econText = "经济 " + gold + " 金   ·   补刀 " + cs;
                float econBarW = width - 88.0f;
                game.drawScaledText(econText, textX, rowY + 26.0f, 0.33f, econBarW, ShopStyle.TEXT_LIGHT);
                float barY = rowY + 8.0f;
                game.drawRegion(textX, barY, econBarW, 8.0f, Palette.DEEP_GREEN);
                // Gold is scaled against a fixed 15000, so 7500 fills half the bar. Even 0 gold
                // draws the 2% minimum, because this fill has no zero check.
                float barFill = MathUtils.clamp((float) gold / 15000.0f, 0.02f, 1.0f) * econBarW;
                game.drawRegion(textX, barY, barFill, 8.0f, Palette.GOLD);
            }
        }
    }
}
