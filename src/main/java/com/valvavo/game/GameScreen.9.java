/*
 * Holds the state of a hero-selection screen and draws it through drawContent. That method lays
 * the screen out as a hero roster with class-filter tabs and a paged card grid, a detail column
 * with portrait, stats, ratings, skins and a trial button, a right panel with four tab pages, and
 * a bottom command button. Each clickable element receives a task object that carries this screen
 * or hud plus an integer code. Those tasks are the only link from drawing to input. drawContent
 * reads hud.selectedTab, hud.lastIndex, hud.pageIndex and hud.hoverIndex on every call, and it
 * writes hud.lastIndex back after clamping it to the valid page range.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import app.support.AppUtils;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    /**
     * Extra vertical margin: the full-screen layers start at -scrollY and are 720 + 2*scrollY
     * tall, so they extend past the 720-unit design height by scrollY at both top and bottom.
     */
    public float scrollY;
    public float elapsedTime;
    public boolean initialized;
    public boolean paused;
    public float screenWidth;
    public FreeTypeFontGenerator fontGenerator;
    /**
     * drawContent uses this node as the lookup table from a hero id to that hero's record; a null
     * table means every hero is drawn with defaults.
     */
    public JsonValue bodyFont;
    public Texture backgroundTexture;
    public Texture logoTexture;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public JsonValue lastTarget;
    public Texture avatarTexture;
    public final LobbyPanel inputState = new LobbyPanel();
    /**
     * Per-screen selection state: selectedTab picks the class filter, lastIndex the roster page,
     * pageIndex the right-panel tab and hoverIndex the highlighted skin.
     */
    public final BuildPanels hud;
    public float animationSpeed;
    public int frameCount;
    public final ArrayList clickTargets;
    /**
     * Read as a list of String hero ids through an unchecked cast, so any other element type fails
     * inside drawContent.
     */
    public final ArrayList heroIds;
    public String heroId;
    public boolean dirty;
    public int selectedIndex;
    /**
     * Chooses between a centred, size-capped panel and a full-width panel drawn over a background
     * image.
     */
    public final boolean compactLayout;

    // Draws the hero roster, the selected hero's details and the tabbed info panel.
    public final void drawContent() {
        float panelW;
        float panelH;
        float panelX;
        float panelY;
        // Compact case, for example with screenWidth 1600 and scrollY 0: panelW = min(1260, 1572)
        // = 1260, panelH = min(664, 694) = 664, panelX = 170, panelY = 28.
        if (compactLayout) {
            panelW = Math.min(1260f, screenWidth - 28f);
            panelH = Math.min(664f, 720f + scrollY - 26f);
            panelX = (screenWidth - panelW) * 0.5f;
            panelY = (720f - panelH) * 0.5f;
            drawPanel(panelX, panelY, panelW, panelH);
        } else {
            // Wide case: the panel runs from the left inset to the right inset, is never narrower
            // than 540, and always spans the full 720 height. It sits on a 0.35-alpha background,
            // a translucent overlay and a top band starting at 666.
            final float leftInset = getLeftInset();
            final float rightInset = getRightInsetScale();
            final Texture background = loadMobileTexture("lobby_hall_xianxia.jpg");
            if (background != null) {
                drawRegionFit(background, 0f, -scrollY, screenWidth, 720f + 2f * scrollY, 0.35f);
            }
            drawRegion(0f, -scrollY, screenWidth, 720f + 2f * scrollY, Color.valueOf("061f26e0"));
            drawRegion(0f, 666f, screenWidth, 54f + scrollY, ShopStyle.TEAL_MID);
            panelX = leftInset;
            panelY = 0f;
            panelW = Math.max(540f, screenWidth - panelX - rightInset);
            panelH = 720f;
        }
        // This local copy shadows the field. hero is null when the table is missing or has no
        // entry, and every later read checks for null and falls back to a literal default.
        final String heroId = this.heroId;
        final JsonValue hero = bodyFont != null ? bodyFont.get(heroId) : null;
        final float contentX = panelX + 18f;
        final float titleY = panelY + panelH - 46f;
        drawLabeledButton("← 返回大厅", contentX, titleY, 122f, 34f, false, new MenuActionTask(21, this));

        // Panel header.
        drawScaledText("仙将与备战 (" + heroIds.size() + ")", panelX + 148f, panelY + panelH - 20f, 0.60f, 240f, ShopStyle.TEXT_LIGHT);
        final String currentLine = "当前出战：" + localizeKey(heroId) + " · " + getConfigOrDefault(heroId, "title", "");
        drawFittedText(currentLine, panelX + panelW - 56f, panelY + panelH - 22f, 0.40f, 320f, Palette.MINT);
        ShopStyle.drawCloseButton(this, panelX + panelW - 28f, panelY + panelH - 28f, 14f, new MenuActionTask(22, this));
        drawRegion(panelX + 16f, panelY + panelH - 54f, panelW - 32f, 1.2f, ShopStyle.DIVIDER);

        // The roster is 23% of the panel width, capped at 248; with panelW 1260 that is 289.8, so
        // 248 is used. Its height runs from 64 above the panel bottom to 62 below the panel top.
        final float roster_w = Math.min(248f, panelW * 0.23f);
        final float roster_x = contentX, roster_y = panelY + 64f, roster_top = panelY + panelH - 62f, roster_h = roster_top - roster_y;
        drawSmallButton(roster_x, roster_y, roster_w, roster_h, ShopStyle.DEEP_TEAL);
        if (ShopStyle.DIVIDER != null) drawMediumButton(roster_x, roster_y, roster_w, roster_h, ShopStyle.DIVIDER);

        // The first row holds filter tabs 0–3 with 3-unit gaps; with roster_w 248 each tab is
        // (248-16-9)/4 = 55.75 wide. Each tab carries its own index, and it is drawn as selected
        // when that index equals hud.selectedTab.
        final float tab_w = (roster_w - 16f - 9f) / 4f, tab_y = roster_top - 30f;
        for (int i = 0; i < 4; i++) ShopStyle.drawToggleSwitch(this, roster_x + 8f + i * (tab_w + 3f), tab_y, tab_w, 22f, BuildPanels.CLASS_FILTERS[i], hud.selectedTab == i, new IntAssignTask(hud, i, 0));
        // The second row holds filter tabs 4–6, three per row, 25 units below the first.
        final float tab_w_2 = (roster_w - 16f - 6f) / 3f, tab_y_2 = tab_y - 25f;
        for (int i = 4; i < 7; i++) ShopStyle.drawToggleSwitch(this, roster_x + 8f + (i - 4) * (tab_w_2 + 3f), tab_y_2, tab_w_2, 22f, BuildPanels.CLASS_FILTERS[i], hud.selectedTab == i, new IntAssignTask(hud, i, 1));

        final ArrayList filtered = new ArrayList();
        // Tab 0 keeps every hero. Any other tab keeps heroes whose "role" value contains that
        // tab's label as a substring.
        for (final String id : (ArrayList<String>) heroIds) {
            if (hud.selectedTab == 0 || getConfigOrDefault(id, "role", "").contains(BuildPanels.CLASS_FILTERS[hud.selectedTab])) filtered.add(id);
        }
        // When no hero matches, the grid falls back to the full list instead of showing nothing.
        if (filtered.isEmpty()) filtered.addAll(heroIds);

        // Paged card grid.
        final int cols = filtered.size() > 3 ? 2 : 1;
        final int rows = cols == 2 ? 4 : 3, perPage = cols * rows;
        final int pages = Math.max(1, (filtered.size() + perPage - 1) / perPage);
        // The stored page is clamped on every draw, so a filter that shrinks the list cannot leave
        // the grid on a page past the end.
        hud.lastIndex = MathUtils.clamp(hud.lastIndex, 0, pages - 1);
        final float page_h = pages > 1 ? 30f : 0f;
        final float content_bottom = roster_y + 10f;
        final float grid_top = tab_y_2 - 8f, grid_bottom = content_bottom + page_h;
        final float card_w = (roster_w - 16f - (cols - 1) * 6f) / cols;
        // Card height is the smaller of the column-specific cap and an equal share of the grid
        // height after 6-unit row gaps.
        final float card_h = Math.min(cols == 2 ? 116f : 138f, (grid_top - grid_bottom - Math.max(0, rows - 1) * 6f) / rows);
        final int start = hud.lastIndex * perPage;
        final int end = Math.min(filtered.size(), start + perPage);
        for (int index = start; index < end; index++) {
            final int slot = index - start, col = slot % cols, row = slot / cols;
            final String id = (String) filtered.get(index);
            final boolean active = id.equals(heroId);
            final float x = roster_x + 8f + col * (card_w + 6f), y = grid_top - card_h - row * (card_h + 6f);
            // Rows are laid out top-down with falling y, so the first card that would overlap the
            // page-control band ends the loop for all later cards.
            if (y < roster_y + page_h + 4f) break;
            final boolean hovered = isHovered(x, y, card_w, card_h);
            final Texture portrait = loadCardTexture(id);
            // With a portrait, the card shows the image, then a shadow overlay when the card is
            // not the selected hero. Without one, it gets a flat fill whose colour marks the
            // active or hovered state.
            if (portrait != null) {
                drawRegionFit(portrait, x + 1f, y + 1f, card_w - 2f, card_h - 2f, 0.08f);
                if (!active) drawRegion(x + 1f, y + 1f, card_w - 2f, card_h - 2f, BuildPanels.SHADOW_COLOR);
                drawIcon(x + 1f, y + 1f, card_w - 2f, card_h * 0.58f, 0.94f, true);
            } else {
                drawSmallButton(x, y, card_w, card_h, active ? ShopStyle.TEAL_LIGHT : hovered ? ShopStyle.ACCENT_DARK : ShopStyle.PANEL_BG);
            }
            drawMediumButton(x, y, card_w, card_h, active ? ShopStyle.TEXT_LIGHT : hovered ? Palette.GOLD : ShopStyle.DIVIDER);
            if (active) drawRegion(x + 1f, y + 8f, 3f, card_h - 16f, ShopStyle.TEXT_LIGHT);

            // Role badge, name and title.
            final String role = getConfigOrDefault(id, "role", "战士");
            drawSmallButton(x + 5f, y + card_h - 21f, 34f, 16f, ShopStyle.RUST);
            if (ShopStyle.DIVIDER != null) drawMediumButton(x + 5f, y + card_h - 21f, 34f, 16f, ShopStyle.DIVIDER);
            drawCenteredText(role, x + 22f, y + card_h - 9.5f, 0.24f, 30f, ShopStyle.TEXT_LIGHT);
            drawScaledText(localizeKey(id), x + 7f, y + 30f, cols == 2 ? 0.38f : 0.48f, card_w - 14f, active ? ShopStyle.TEXT_LIGHT : Color.WHITE);
            drawScaledText(getConfigOrDefault(id, "title", ""), x + 7f, y + 13f, cols == 2 ? 0.25f : 0.31f, card_w - 14f, Palette.MINT);
            localizeKey(id);
            // The whole card area gets a click target that carries the hero id and code 6.
            addClickArea(x, y, card_w, card_h, new GameActionTask2(hud, this, id, 6));
        }
        // Page controls appear only for multi-page lists. The counter is 1-based, and the
        // next-page task is handed the total page count.
        if (pages > 1) {
            final float page_control_y = roster_y + 6f;
            ShopStyle.drawToggleSwitch(this, roster_x + 8f, page_control_y, 54f, 24f, "上页", false, new ActionRunnable(hud, 4));
            drawCenteredText((hud.lastIndex + 1) + " / " + pages, roster_x + roster_w * 0.5f, page_control_y + 17f, 0.30f, 64f, ShopStyle.GOLD);
            ShopStyle.drawToggleSwitch(this, roster_x + roster_w - 62f, page_control_y, 54f, 24f, "下页", false, new IntAssignTask(hud, pages, 2));
        }

        final float portrait_panel_x = roster_x + roster_w + 12f;
        // The detail column takes 36% of the width left after the roster, capped at 312. With
        // panelW 1260 and roster_w 248, (1260-248-56)*0.36 = 344.16, so 312 is used.
        final float portrait_panel_w = Math.min(312f, (panelW - roster_w - 56f) * 0.36f);
        drawSmallButton(portrait_panel_x, roster_y, portrait_panel_w, roster_h, ShopStyle.PANEL_BG);
        if (Palette.GOLD != null) drawMediumButton(portrait_panel_x, roster_y, portrait_panel_w, roster_h, Palette.GOLD);
        final Texture detailPortrait = loadCardTexture(heroId);
        final float portrait_h = roster_h * 0.44f, portrait_y = roster_top - portrait_h - 8f;
        if (detailPortrait != null) {
            drawRegionFit(detailPortrait, portrait_panel_x + 8f, portrait_y, portrait_panel_w - 16f, portrait_h, 0.10f);
            drawIcon(portrait_panel_x + 8f, portrait_y, portrait_panel_w - 16f, portrait_h * 0.52f, 0.96f, true);
            drawMediumButton(portrait_panel_x + 8f, portrait_y, portrait_panel_w - 16f, portrait_h, ShopStyle.DIVIDER);
        } else {
            drawHeroIcon(heroId, portrait_panel_x + portrait_panel_w * 0.5f - 60f, portrait_y + 24f, 120f);
        }
        // A missing "difficulty" reads as 2, and any value is clamped into 1..5. With no hero
        // record the value is 2.
        final int difficulty = hero != null ? MathUtils.clamp(hero.getInt("difficulty", 2), 1, 5) : 2;
        drawScaledText(localizeKey(heroId), portrait_panel_x + 16f, portrait_y + 46f, 0.58f, portrait_panel_w * 0.54f, ShopStyle.TEXT_LIGHT);
        drawScaledText(AppUtils.concatTriple(getConfigOrDefault(heroId, "title", ""), " · ", getConfigOrDefault(heroId, "lanes", "")), portrait_panel_x + 16f, portrait_y + 21f, 0.30f, portrait_panel_w - 32f, Palette.MINT);
        drawLargeButton(portrait_panel_x + portrait_panel_w - 86f, portrait_y + 28f, 72f, 22f, ShopStyle.PANEL_TEAL);
        if (ShopStyle.DIVIDER != null) drawFrame(portrait_panel_x + portrait_panel_w - 86f, portrait_y + 28f, 72f, 22f, ShopStyle.DIVIDER);
        drawCenteredText("难度 " + difficulty + "/5", portrait_panel_x + portrait_panel_w - 50f, portrait_y + 43f, 0.29f, 64f, ShopStyle.TEXT_LIGHT);

        // Base stats, with defaults when the hero record has none.
        final float stats_y = portrait_y - 10f;
        final JsonValue stats = hero != null ? hero.get("baseStats") : null;
        drawSmallButton(portrait_panel_x + 10f, stats_y - 48f, portrait_panel_w - 20f, 48f, ShopStyle.DEEP_TEAL);
        if (ShopStyle.DIVIDER != null) drawMediumButton(portrait_panel_x + 10f, stats_y - 48f, portrait_panel_w - 20f, 48f, ShopStyle.DIVIDER);
        // Six stats drawn in two rows of three. Each stat falls back to its default when the
        // record or the field is missing. Row one uses off-white and row two mint.
        final String[] stat_lines = {AppUtils.joinWithInt("生命 ", stats != null ? stats.getInt("hp", 600) : 600, ""), AppUtils.joinWithInt("攻击 ", stats != null ? stats.getInt("ad", 60) : 60, ""), AppUtils.joinWithInt("护甲 ", stats != null ? stats.getInt("armor", 30) : 30, ""), AppUtils.joinWithInt("魔抗 ", stats != null ? stats.getInt("mr", 30) : 30, ""), AppUtils.joinWithInt("移速 ", stats != null ? stats.getInt("ms", 340) : 340, ""), AppUtils.joinWithInt("射程 ", stats != null ? stats.getInt("range", 175) : 175, "")};
        final float stat_w = (portrait_panel_w - 32f) / 3f;
        for (int index = 0; index < stat_lines.length; index++) drawScaledText(stat_lines[index], portrait_panel_x + 16f + (index % 3) * stat_w, stats_y - 12f - (index / 3) * 20f, 0.29f, stat_w - 4f, index < 3 ? ShopStyle.OFF_WHITE : Palette.MINT);

        // Capability ratings, clamped to 1..10.
        final float ratings_y = stats_y - 62f;
        final JsonValue ratings = hero != null ? hero.get("ratings") : null;
        final String[] rating_names = {"输出", "生存", "控制", "机动"};
        final String[] rating_keys = {"damage", "toughness", "control", "mobility"};
        final Color[] rating_colors = {ShopStyle.GOLD, ShopStyle.LIME, ShopStyle.CYAN, ShopStyle.LIGHT_RED};
        for (int index = 0; index < 4; index++) {
            // Ratings default to 6 and are clamped to 1..10. The bar length scales with value/10;
            // with portrait_panel_w 312 the track is 226 wide, so a 6 fills 135.6.
            final int value = ratings != null ? MathUtils.clamp(ratings.getInt(rating_keys[index], 6), 1, 10) : 6;
            drawScaledText(rating_names[index], portrait_panel_x + 12f, ratings_y - index * 19f, 0.31f, 34f, ShopStyle.OFF_WHITE);
            drawRegion(portrait_panel_x + 48f, ratings_y - index * 19f - 9f, portrait_panel_w - 86f, 8f, Palette.DEEP_GREEN);
            drawRegion(portrait_panel_x + 48f, ratings_y - index * 19f - 9f, (value / 10f) * (portrait_panel_w - 86f), 8f, rating_colors[index]);
            drawFittedText(value + "/10", portrait_panel_x + portrait_panel_w - 12f, ratings_y - index * 19f, 0.28f, 32f, rating_colors[index]);
        }

        final float skin_y = roster_y + 48f;
        final JsonValue skins = hero != null ? hero.get("skins") : null;
        // At most the first two skins get buttons, sharing the column width. The one whose index
        // equals hud.hoverIndex is drawn as selected.
        if (skins != null && skins.size > 0) {
            final int shown = Math.min(2, skins.size);
            final float skin_w = (portrait_panel_w - 24f - (shown - 1) * 6f) / shown;
            for (int index = 0; index < shown; index++) {
                final String skin = skins.get(index).getString("name", "原皮");
                ShopStyle.drawToggleSwitch(this, portrait_panel_x + 12f + index * (skin_w + 6f), skin_y, skin_w, 26f, AppUtils.appendOne("仙装 · ", skin), hud.hoverIndex == index, new ActionTask3(hud, index, this, skin));
            }
        }
        // The trial button sits on content_bottom, the same baseline the roster grid and the right
        // panel end on.
        ShopStyle.drawToggleSwitch(this, portrait_panel_x + 12f, content_bottom, portrait_panel_w - 24f, 30f, "英雄试玩 · 进入训练营", false, new MenuActionTask(23, this));

        // Right panel with tabbed detail pages.
        final float right_x = portrait_panel_x + portrait_panel_w + 12f, right_w = panelX + panelW - 18f - right_x;
        drawSmallButton(right_x, roster_y, right_w, roster_h, ShopStyle.PANEL_BG);
        if (ShopStyle.DIVIDER != null) drawMediumButton(right_x, roster_y, right_w, roster_h, ShopStyle.DIVIDER);
        // Page tabs are capped at 96 wide; with right_w 640, (640-130)/4 = 127.5, so 96 is used.
        final float page_tab_w = Math.min(96f, (right_w - 130f) / 4f), page_tab_y = roster_top - 38f;
        for (int index = 0; index < 4; index++) ShopStyle.drawToggleSwitch(this, right_x + 14f + index * (page_tab_w + 5f), page_tab_y, page_tab_w, 28f, BuildPanels.TAB_NAMES[index], hud.pageIndex == index, new IntAssignTask(hud, index, 3));
        final String weapon = getConfigOrDefault(heroId, "weapon", "昆仑仙器");
        // The weapon label is given whatever width the four tabs leave, but never less than 80.
        drawFittedText(AppUtils.appendOne("兵器：", weapon), right_x + right_w - 14f, page_tab_y + 20f, 0.30f, Math.max(80f, right_w - page_tab_w * 4f - 50f), ShopStyle.GOLD);
        drawRegion(right_x + 14f, page_tab_y - 8f, right_w - 28f, 1f, ShopStyle.DIVIDER);
        final float content_y = page_tab_y - 14f;
        final float build_x = right_x + 14f, build_w = right_w - 28f;
        if (hud.pageIndex == 0) {
            // Passive row on top, then four skill rows.
            final float passive_h = Math.min(72f, (content_y - content_bottom) * 0.155f);
            final float passive_y = content_y - passive_h;
            drawSmallButton(build_x, passive_y, build_w, passive_h, ShopStyle.DEEP_TEAL);
            if (Palette.GOLD != null) drawMediumButton(build_x, passive_y, build_w, passive_h, Palette.GOLD);
            drawMapIcon(heroId + "_P", right_x + 22f, passive_y + passive_h * 0.5f - 21f, 42f, true);
            final String passive_name = hero != null ? hero.getString("passiveName", "天生被动") : "天生被动";
            // The description falls back to the "passive" field when "passiveDesc" is missing.
            final String passive_desc = hero != null ? hero.getString("passiveDesc", hero.getString("passive", "")) : "";
            drawScaledText(AppUtils.appendOne("[被动] ", passive_name), right_x + 74f, passive_y + passive_h - 10f, 0.38f, right_w - 100f, ShopStyle.TEXT_LIGHT);
            ShopStyle.drawWrappedText(this, passive_desc, right_x + 74f, passive_y + passive_h - 29f, right_w - 100f, 0.31f, 15f, 3, ShopStyle.OFF_WHITE);

            final JsonValue skills = hero != null ? hero.get("skills") : null;
            // Four skill rows share the height below the passive row. Because 4*(skill_h+6) equals
            // passive_y - content_bottom, the last row's bottom lands exactly on content_bottom.
            final float skill_gap = 6f, skill_h = (passive_y - content_bottom - 24f) / 4f;
            for (int index = 0; index < 4; index++) {
                final float item_y = passive_y - (index + 1) * (skill_h + skill_gap);
                drawSmallButton(build_x, item_y, build_w, skill_h, ShopStyle.DEEP_TEAL);
                final Color border = index == 3 ? Palette.GOLD : ShopStyle.DIVIDER;
                if (border != null) drawMediumButton(build_x, item_y, build_w, skill_h, border);
                final float icon_size = Math.min(46f, skill_h - 16f);
                drawMapIcon(heroId + "_" + BuildPanels.SKILL_KEYS[index], right_x + 22f, item_y + skill_h * 0.5f - icon_size * 0.5f, icon_size, false);
                // A skills array shorter than four leaves the remaining rows with the skill key as
                // name and an empty description.
                final JsonValue skill = skills != null && index < skills.size ? skills.get(index) : null;
                final String skill_name = skill != null ? skill.getString("name", BuildPanels.SKILL_KEYS[index]) : BuildPanels.SKILL_KEYS[index];
                final String skill_desc = skill != null ? skill.getString("desc", "") : "";
                final StringBuilder skill_meta = new StringBuilder("[").append(BuildPanels.SKILL_KEYS[index]).append("] ").append(skill_name);
                final String cooldown = skill != null ? skill.getString("cd", "") : "";
                final String cost = skill != null ? skill.getString("cost", "") : "";
                // Cooldown is omitted when it is empty or "0". Cost is also omitted when it is an
                // all-zero slash list such as "0/0/0".
                if (!cooldown.isEmpty() && !"0".equals(cooldown)) skill_meta.append(" · 冷却 ").append(cooldown).append("s");
                if (!cost.isEmpty() && !"0".equals(cost) && !cost.matches("0(/0)*")) skill_meta.append(" · 消耗 ").append(cost);
                drawScaledText(skill_meta.toString(), right_x + 76f, item_y + skill_h - 9f, 0.36f, right_w - 100f, ShopStyle.CYAN);
                // Rows at least 90 tall allow four wrapped lines instead of three.
                ShopStyle.drawWrappedText(this, skill_desc, right_x + 76f, item_y + skill_h - 27f, right_w - 100f, 0.30f, 14.5f, skill_h >= 90f ? 4 : 3, ShopStyle.OFF_WHITE);
            }
        } else if (hud.pageIndex == 1) {
            // Tab pages 1 and 2 are drawn by HeroSelectState from the same panel bounds.
            BuildPanels.drawBuildPanel(this, heroId, hero, right_x, roster_y, right_w, content_y);
        } else if (hud.pageIndex == 2) {
            BuildPanels.drawComboPanel(this, hero, right_x, roster_y, right_w, content_y);
        } else {
            // This branch handles page 3 and any other pageIndex value. Lore text is empty when
            // there is no hero record, but uses a default sentence when the record lacks "lore".
            final float lore_x = right_x + 16f, lore_w = right_w - 32f, lore_h = content_y - content_bottom;
            drawSmallButton(lore_x, content_bottom, lore_w, lore_h, ShopStyle.DEEP_TEAL);
            if (ShopStyle.DIVIDER != null) drawMediumButton(lore_x, content_bottom, lore_w, lore_h, ShopStyle.DIVIDER);
            drawScaledText(AppUtils.concatTriple(localizeKey(heroId), " · ", getConfigOrDefault(heroId, "title", "昆仑仙将")), lore_x + 18f, content_y - 22f, 0.56f, lore_w - 36f, ShopStyle.TEXT_LIGHT);
            drawScaledText("阵营：" + getConfigOrDefault(heroId, "faction", "昆仑仙域") + "  ·  定位：" + getConfigOrDefault(heroId, "role", "战士") + "  ·  分路：" + getConfigOrDefault(heroId, "lanes", "全能分路"), lore_x + 18f, content_y - 50f, 0.36f, lore_w - 36f, ShopStyle.CYAN);
            drawRegion(lore_x + 18f, content_y - 76f, lore_w - 36f, 1f, ShopStyle.DIVIDER);
            ShopStyle.drawWrappedText(this, hero != null ? hero.getString("lore", "昆仑仙域上古修士，秉天道正气镇守灵脉。") : "", lore_x + 18f, content_y - 96f, lore_w - 36f, 0.38f, 22f, 10, ShopStyle.OFF_WHITE);
        }
        // Bottom command bar.
        final String selectId = heroId;
        // The confirm button's task carries code 8 and the hero id captured at draw time.
        drawLabeledButton(AppUtils.appendOne("设为出战英雄 · ", localizeKey(heroId)), panelX + panelW - 304f, panelY + 14f, 286f, 40f, true, new RoomCommandTask(8, this, selectId));
        drawScaledText("已解锁全技能数值、实战连招与训练营试玩 · 点选左侧仙将可即时切换检视", panelX + 22f, panelY + 38f, 0.33f, panelW - 346f, ShopStyle.GREY_TEAL);
    }

}
