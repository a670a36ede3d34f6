/*
 * Draws two hero-profile pages through BattleScreen drawing calls. drawBuildPanel shows six
 * recommended item cards above a strategy tips box. drawComboPanel shows a combo box, a
 * skill-order row of up to 18 chips and a tips box. Both pages stack boxes downward from top, let
 * the last box fill the space down to y, and fall back to fixed text whenever builds or one of its
 * entries is absent.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

/** 英雄资料中“备战出装”与“实战连招”两页的绘制。 */
public final class BuildPanels {
    public static final String[] SKILL_KEYS = { "Q", "W", "E", "R" };
    public static final String[] CLASS_FILTERS = { "全部", "战士", "刺客", "法师", "射手", "坦克", "辅助" };
    public static final String[] TAB_NAMES = { "技能情报", "备战出装", "实战连招", "神将传记" };
    public static final Color SHADOW_COLOR = Color.valueOf("061e2664");
    public int selectedTab; public int pageIndex; public int hoverIndex; public int lastIndex;
    public static void drawBuildPanel(BattleScreen client, String hero, com.badlogic.gdx.utils.JsonValue builds, float x, float y, float width, float top) {
        // px and pw inset the content by 16 on each side of the given width.
        float px = x + 16f, pw = width - 32f;
        com.badlogic.gdx.utils.JsonValue catalog = client.getCatalog();
        // Every lookup is null-guarded, so a missing catalog or table just leaves recommended or
        // items null and the cards fall back.
        com.badlogic.gdx.utils.JsonValue buildTable = catalog != null ? catalog.get("builds") : null;
        com.badlogic.gdx.utils.JsonValue recommended = buildTable != null ? buildTable.get(hero) : null;
        com.badlogic.gdx.utils.JsonValue items = catalog != null ? catalog.get("items") : null;
        com.badlogic.gdx.utils.JsonValue snapshot = builds != null ? builds.get("buildItems") : null;

        float equipHeight = 128f, equipY = top - equipHeight;
        Color equipBg = ShopStyle.DEEP_TEAL, equipBorder = Palette.GOLD;
        client.drawSmallButton(px, equipY, pw, equipHeight, equipBg);    if (equipBorder != null) client.drawMediumButton(px, equipY, pw, equipHeight, equipBorder);
        String equipTitle = "当前推荐备战六神装 · " + client.localizeKey(hero);
        client.drawScaledText(equipTitle, px + 14f, equipY + equipHeight - 14f, 0.42f, pw - 28f, ShopStyle.TEXT_LIGHT);

        // Six cards share the inner width after 28 of padding and five gaps of 8 (40). For
        // example, pw 668 gives (668 - 68) / 6 = 100 per card.
        float colSpan = (pw - 28f - 40f) / 6f;
        for (int slot = 0; slot < 6; slot += 1) {
            // With a span of 100, slot 2 lands at px + 14 + 2 × (100 + 8) = px + 230.
            float cardX = 8f * slot + colSpan * slot + px + 14f;
            // Slots past the end of the recommended list start with an empty id.
            String itemId = recommended != null && slot < recommended.size ? recommended.getString(slot) : ""; String itemName = itemId; int cost = 0;
            // 优先用目录中的名称和价格，找不到时退回快照里的装备
            boolean found = false;
            if (!itemId.isEmpty() && items != null) { for (com.badlogic.gdx.utils.JsonValue entry = items.child; entry != null; entry = entry.next) if (itemId.equals(entry.getString("id", ""))) { itemName = entry.getString("name", itemId); cost = entry.getInt("cost", 0); found = true; break; } }
            if (!found && snapshot != null && slot < snapshot.size) { com.badlogic.gdx.utils.JsonValue entry = snapshot.get(slot); itemId = entry.getString("id", ""); itemName = entry.getString("name", itemId); cost = entry.getInt("cost", 0); }
            float cardY = equipY + 12f, cardHeight = 84f;
            Color cardBg = ShopStyle.PANEL_BG, cardBorder = ShopStyle.DIVIDER;
            client.drawSmallButton(cardX, cardY, colSpan, cardHeight, cardBg);
            if (cardBorder != null) client.drawMediumButton(cardX, cardY, colSpan, cardHeight, cardBorder);
            // The 40-wide icon is centered in its card. An empty id draws no icon, but the card
            // frame and name still draw.
            if (!itemId.isEmpty()) client.drawMapIcon(itemId, 0.5f * colSpan + cardX - 40f * 0.5f, equipY + 48f, 40f, false);
            float nameY = equipY + 42f, costY = equipY + 24f;
            client.drawCenteredText(itemName, cardX + 0.5f * colSpan, nameY, 0.27f, colSpan - 6f, ShopStyle.OFF_WHITE);
            // Cost stays 0 when no entry matched, and the price line is then left out.
            if (cost > 0) client.drawCenteredText(cost + "金", cardX + 0.5f * colSpan, costY, 0.25f, colSpan - 6f, ShopStyle.GOLD);
        }

        // The tips box fills from y + 10 up to 12 below the item row, but it never gets shorter
        // than 180.
        float tipY = y + 10f, tipHeight = Math.max(180f, equipY - 12f - tipY);
        Color tipBg = ShopStyle.DEEP_TEAL, tipBorder = ShopStyle.DIVIDER;
        client.drawSmallButton(px, tipY, pw, tipHeight, tipBg);    if (tipBorder != null) client.drawMediumButton(px, tipY, pw, tipHeight, tipBorder);
        float textY = tipY + tipHeight - 18f;
        client.drawScaledText("出装思路与局内节奏", px + 16f, textY, 0.42f, pw - 32f, ShopStyle.CYAN);
        float underlineY = textY - 26f, bodyWidth = pw - 32f;
        String combo = builds != null ? builds.getString("comboSeq", "Q → A → W → E → R") : "Q → A → W → E → R";
        Color bodyCol = ShopStyle.OFF_WHITE, speedCol = Palette.MINT;
        // Each paragraph starts at the y returned by the one before it, minus 10 of spacing, so
        // the text stacks without fixed offsets.
        float nextY = ShopStyle.drawWrappedText(client, "【前期对线】优先合成鞋履与核心散件，保证支援与对拼容错。", px + 16f, underlineY, bodyWidth, 0.34f, 19f, 2, bodyCol) - 10f;
        // The combo comes from the same comboSeq key and default that drawComboPanel uses.
        float comboLine = ShopStyle.drawWrappedText(client, "【中期成型】围绕主属性神装快速发力，配合招牌连招（" + combo + "）接管小龙团战。", px + 16f, nextY, bodyWidth, 0.34f, 19f, 3, speedCol) - 10f;
        ShopStyle.drawWrappedText(client, "【后期团战】根据敌方伤害构成在局内 104 件仙宝库灵活补足护甲、魔抗或穿透神装。", px + 16f, comboLine, bodyWidth, 0.34f, 19f, 3, bodyCol);
    }

    public static void drawComboPanel(BattleScreen client, com.badlogic.gdx.utils.JsonValue builds, float x, float y, float width, float top) {
        float px = x + 16f, pw = width - 32f;
        // Each text falls back to a fixed default when builds is null or lacks the key. The two
        // tip texts default to empty, which leaves only their bracketed headings.
        String comboName = builds != null ? builds.getString("comboName", "核心实战连招") : "核心实战连招";
        String combo = builds != null ? builds.getString("comboSeq", "Q → A → W → E → R") : "Q → A → W → E → R";
        String comboDesc = builds != null ? builds.getString("comboDesc", "") : "";
        String levelTitle = builds != null ? builds.getString("orderTitle", "主Q副E · 有R点R") : "主Q副E · 有R点R";
        String lateGame = builds != null ? builds.getString("lv6Tip", "") : "";
        String laning = builds != null ? builds.getString("counterTip", "") : "";

        float comboHeight = 148f, comboY = top - comboHeight;
        Color comboBg = ShopStyle.DEEP_TEAL, comboBorder = Palette.GOLD;
        client.drawSmallButton(px, comboY, pw, comboHeight, comboBg);    if (comboBorder != null) client.drawMediumButton(px, comboY, pw, comboHeight, comboBorder);
        String comboTitle = "招牌实战连招 · " + comboName;
        client.drawScaledText(comboTitle, px + 14f, comboY + comboHeight - 14f, 0.44f, pw - 28f, ShopStyle.TEXT_LIGHT);

        // The combo strip sits 64 below the box top and is capped at 300 wide; the combo text
        // drawn over it is limited to 270.
        float langY = comboY + comboHeight - 64f, langWidth = Math.min(pw - 28f, 300f);
        Color langBg = ShopStyle.TEAL_LIGHT, langBorder = ShopStyle.CYAN;
        client.drawLargeButton(px + 14f, langY, langWidth, 30f, langBg);    if (langBorder != null) client.drawFrame(px + 14f, langY, langWidth, 30f, langBorder);
        client.drawScaledText(combo, px + 28f, comboY + comboHeight - 44f, 0.44f, 270f, ShopStyle.TEXT_LIGHT);
        ShopStyle.drawWrappedText(client, comboDesc, px + 14f, comboY + comboHeight - 76f, pw - 28f, 0.33f, 17f, 4, ShopStyle.OFF_WHITE);

        float orderHeight = 112f, orderY = comboY - 12f - orderHeight;
        Color orderBg = ShopStyle.DEEP_TEAL, orderBorder = ShopStyle.DIVIDER;
        client.drawSmallButton(px, orderY, pw, orderHeight, orderBg);    if (orderBorder != null) client.drawMediumButton(px, orderY, pw, orderHeight, orderBorder);
        String orderTitle = "功法加点推荐 · " + levelTitle;
        client.drawScaledText(orderTitle, px + 14f, orderY + orderHeight - 14f, 0.42f, pw - 28f, ShopStyle.CYAN);

        int maxLevel = 18; float chipGap = 3f;
        com.badlogic.gdx.utils.JsonValue levelOrder = builds != null ? builds.get("levelOrder") : null;
        // No chips are drawn when levelOrder is missing or empty, which also keeps count above
        // zero for the division below.
        if (levelOrder != null && levelOrder.size > 0) {
            int count = Math.min(maxLevel, levelOrder.size);
            // Chips share the inner width after count - 1 gaps of 3. For example, pw 668 with 18
            // levels gives (640 - 51) / 18 ≈ 32.7 per chip. Entries past 18 are ignored.
            float chipWidth = (pw - 28f - chipGap * (float)(count - 1)) / (float)count;
            for (int level = 0; level < count; level += 1) {
                float chipX = chipWidth * level + chipGap * level + px + 14f;
                String skillKey = levelOrder.getString(level);
                // Level numbers are shown 1-based above each chip.
                client.drawCenteredText(level + 1 + "", chipX + 0.5f * chipWidth, orderY + 62f, 0.25f, chipWidth, ShopStyle.GREY_TEAL);
                float skillY = orderY + 18f, skillHeight = 28f, skillInset = 2f;
                // Chips for R get a rust fill with light border and text, so those levels stand
                // out from the rest.
                Color skillBg = "R".equals(skillKey) ? ShopStyle.RUST : ShopStyle.BUTTON_DARK;
                Color skillBorder = "R".equals(skillKey) ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                client.drawSmallButton(chipX, skillY, chipWidth, skillHeight, skillBg);    if (skillBorder != null) client.drawMediumButton(chipX, skillY, chipWidth, skillHeight, skillBorder);
                Color skillTextCol = "R".equals(skillKey) ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE;
                client.drawCenteredText(skillKey, chipX + 0.5f * chipWidth, orderY + 37f, 0.32f, chipWidth - skillInset, skillTextCol);
            }
        }

        // Same fill-down rule as on the build page, but with a 120 minimum height.
        float tipY = y + 10f, tipHeight = Math.max(120f, orderY - 12f - tipY);
        Color tipBg = ShopStyle.DEEP_TEAL, tipBorder = ShopStyle.DIVIDER;
        client.drawSmallButton(px, tipY, pw, tipHeight, tipBg);    if (tipBorder != null) client.drawMediumButton(px, tipY, pw, tipHeight, tipBorder);
        float lineY = tipY + tipHeight - 16f;
        client.drawScaledText("六级质变与对线心法", px + 14f, lineY, 0.42f, pw - 28f, ShopStyle.TEXT_LIGHT);
        float underline = ShopStyle.drawWrappedText(client, "【六级质变】" + lateGame, px + 14f, lineY - 24f, pw - 28f, 0.33f, 17f, 3, ShopStyle.OFF_WHITE) - 10f;
        ShopStyle.drawWrappedText(client, "【对策要点】" + laning, px + 14f, underline, pw - 28f, 0.33f, 17f, 3, Palette.MINT);
    }
}
