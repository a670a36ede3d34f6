/*
 * Draws the home lobby and registers its tap regions in one pass. When compactLayout2 is set, only
 * an exit button and a centred hero title are laid out, and the method returns early. Otherwise it
 * goes top to bottom through profile, currencies, action menu, friend panel, hero switcher and
 * plate, promotion cards, mode entries, pulsing match medallion, chat and sign-in bar, and the tab
 * row. Each interactive element is drawn and then passed to addClickArea with the same rectangle
 * and a Runnable (ButtonActions with a numeric code, MenuActions or ShopCommandTask). Layout comes
 * from screenWidth, the insets and scrollY, and the shown content from loggedIn, account,
 * fallbackLayer, heroId, heroIds, friendsManaging and elapsedTime. Fixed demo values stand in when
 * not logged in.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import app.support.AppUtils;
import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.Locale;

/**
 * All fields are public and mutable; drawHomeLayout only reads them and assigns none, so any
 * change in its output has to come from callers updating these fields between frames.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color GLOW = goldGlow;
    public static final Color NAV_BAR_BACKGROUND = darkPanel;
    public static final Color NAV_DIVIDER = goldBorder;
    public static final Color SHADOW = shadowColor;
    public static final Color MUTED_TEXT = mutedTextColor;
    public static final Color BAR_FILL = barFillColor;
    public boolean homeFlag;
    /**
     * Picks real account data over built-in demo text throughout the lobby, and also gates friend
     * loading and the rank lock.
     */
    public boolean loggedIn;
    /**
     * Acts as a vertical inset. It is added to the top bar's base y of 652 and subtracted from the
     * tab row's base y of 6, pushing the two bars apart.
     */
    public float scrollY;
    /**
     * Chooses the expanded friend list over the collapsed tile, and moves the hero area right from
     * leftInset + 98 to leftInset + 268 to clear the wider panel.
     */
    public boolean friendsManaging;
    /**
     * When true, drawHomeLayout draws only the inspect-mode header and registers just one click
     * area.
     */
    public boolean compactLayout2;
    public float scrollOffset;
    public boolean touchFlag;
    public boolean dragFlag;
    public boolean overlayFlag;
    /**
     * Read even when loggedIn is false, because the avatar frame choice reads level
     * unconditionally, so it must not be null.
     */
    public ApiClient account;
    public float screenWidth;
    /**
     * Drives the medallion's pulse radius; the method never advances it.
     */
    public float elapsedTime;
    public JsonValue playerData;
    public JsonValue profileNode;
    public Texture frameRegion;
    public JsonValue configNode;
    public Texture iconRegion;
    public Texture glowRegion;
    /**
     * When logged in, its "friends" child is the friend list; a null value shows zero friends.
     */
    public JsonValue fallbackLayer;
    public JsonValue cacheNode;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public float pulseTime;
    public final SocialPanel assets;
    public final ScoreboardRenderer effects;
    public float layoutScale;
    public int selectedIndex;
    /**
     * With more than one entry, the previous and next hero arrows are drawn and made clickable.
     */
    public final ArrayList heroIds;
    public String heroId;
    public String modeKey;
    public String statusText;
    public boolean assetsReady;

    /** 主页大厅：顶栏、好友面板、英雄铭牌、宣传位、模式入口与底部页签。 */
    public final void drawHomeLayout() {
        // Every horizontal position below is measured from leftInset or rightEdge, so the layout
        // respects both side insets.
        float leftInset = getLeftInset();
        float rightEdge = screenWidth - getRightInsetScale();
        // For example, scrollY 0 puts the top bar at y 652, and scrollY 10 puts it at 662.
        float topBarY = scrollY + 652f;
        float centerX = screenWidth * 0.5f;
        boolean inspecting = compactLayout2;
        Color accent = SHADOW;
        // Returning here means none of the lobby's click areas exist while inspecting, only the
        // exit button's.
        if (inspecting) {
            // ---- 检视模式：左上退出检视按钮 · 居中标题 ----
            float btnX = leftInset + 18f, btnY = topBarY + 6f;
            Color panelTeal = ShopStyle.PANEL_TEAL;
            drawLargeButton(btnX, btnY, 134f, 42f, panelTeal);
            if (accent != null) drawFrame(btnX, btnY, 134f, 42f, accent);
            Color textLight = ShopStyle.TEXT_LIGHT;
            drawCenteredText("\u2190 退出检视", leftInset + 85f, topBarY + 33f, 0.42f, 118f, textLight);
            addClickArea(btnX, btnY, 134f, 42f, new ButtonActions(2, this));

            float titleX = centerX - 150f;
            Color divider = ShopStyle.DIVIDER;
            drawSmallButton(titleX, 26f, 300f, 62f, panelTeal);
            if (divider != null) drawMediumButton(titleX, 26f, 300f, 62f, divider);
            drawCenteredText(playerData.getString(this.heroId), centerX, 74f, 0.66f, 260f, textLight);
            // getConfigOrDefault supplies a fallback title when the hero has no "title" entry.
            drawCenteredText(AppUtils.concatPair(getConfigOrDefault(this.heroId, "title", "昆仑仙将"),
                    " · 拖动屏幕旋转 3D 仙姿"), centerX, 44f, 0.34f, 276f, MUTED_TEXT);
            return;
        }
        ShopStyle.drawBackdrop(this, 68f, 0.36f);
        // ---- 顶部头像区 ----
        float pX = leftInset + 14f, pY = topBarY;
        Color panelTeal = ShopStyle.PANEL_TEAL;
        Color divider = ShopStyle.DIVIDER;
        drawSmallButton(pX, pY, 236f, 54f, panelTeal);
        if (divider != null) drawMediumButton(pX, pY, 236f, 54f, divider);
        float avatarX = pX + 28f, avatarY = pY + 27f;
        drawAvatar(this.heroId, avatarX, avatarY, 21f);
        // 头像边框：等级 20 及以上用传说边框
        Texture avatarFrame = loadMobileTexture(account.level >= 20
                ? "avatar_frame_legendary.png" : "avatar_frame_gold.png");
        if (avatarFrame != null) batch.draw(avatarFrame, pX + 1f, pY, 54f, 54f);
        // 等级徽标
        drawLargeButton(avatarX, pY + 1f, 40f, 16f, ShopStyle.YELLOW);
        // A logged-in level of 0 or below shows as Lv.1, and a logged-out player always shows
        // Lv.15.
        drawCenteredText(AppUtils.joinWithInt("Lv.", loggedIn
                ? Math.max(1, account.level) : 15, ""), pX + 48f, pY + 13.5f, 0.30f, 36f, ShopStyle.TEXT_BROWN);
        String playerName = loggedIn ? account.roleName : "凌霄剑尊";
        float textX = pX + 74f;
        drawScaledText(playerName, textX, pY + 46f, 0.44f, 152f, ShopStyle.TEXT_LIGHT);
        String rankText = loggedIn ? getRankText() : "筑基 IV · 本地演武";
        drawScaledText(rankText, textX, avatarY, 0.33f, 152f, MUTED_TEXT);
        // 经验条
        float expY = pY + 7f;
        drawRegion(textX, expY, 148f, 3.8f, BAR_FILL);
        // The fill is a fixed width of 96 when logged in and 114 otherwise, on the 148-wide track.
        drawRegion(textX, expY, loggedIn ? 96f : 114f, 3.8f, ShopStyle.CYAN);
        addClickArea(pX, pY, 236f, 54f, new ButtonActions(13, this));

        // ---- 货币栏 ----
        float cX = pX + 236f + 8f, cY = pY + 10f;
        Texture stoneIcon = loadMobileTexture("currency_spirit_stone.png");
        Texture jadeIcon = loadMobileTexture("currency_immortal_jade.png");
        Texture eventsIcon = loadMobileTexture("icon_events.png");
        String[] currencyValues = new String[3];
        Locale locale = Locale.US;
        // "%,d" with Locale.US groups thousands with commas regardless of device locale, so 12800
        // becomes "12,800".
        currencyValues[0] = String.format(locale, "%,d", Long.valueOf(loggedIn ? getBalance("spirit_stone") : 12800L));
        currencyValues[1] = String.format(locale, "%,d", Long.valueOf(loggedIn ? getBalance("jade") : 480L));
        currencyValues[2] = String.format(locale, "%,d", Long.valueOf(loggedIn ? getBalance("coupon") : 1680L));
        float[] currencyWidths = {104f, 88f, 94f};
        // cX advances by each width plus a 6 gap, so the three cells use 104 + 88 + 94 + 18 = 304
        // units. Index 1 gets cyan styling, and index 2 draws a text badge in place of an icon.
        for (int index = 0; index < 3; index++) {
            float currencyWidth = currencyWidths[index];
            Color currencyFill = ShopStyle.PANEL_TEAL;
            Color currencyBorderColor = index == 1 ? ShopStyle.CYAN : ShopStyle.DIVIDER;
            drawLargeButton(cX, cY, currencyWidth, 34f, currencyFill);
            if (currencyBorderColor != null) drawFrame(cX, cY, currencyWidth, 34f, currencyBorderColor);
            if (index == 2) {
                float badgeX = cX + 6f, badgeY = cY + 7f;
                Color badgeFill = ShopStyle.YELLOW;
                Color badgeBorder = ShopStyle.TEXT_LIGHT;
                drawSmallButton(badgeX, badgeY, 22f, 20f, badgeFill);
                if (badgeBorder != null) drawMediumButton(badgeX, badgeY, 22f, 20f, badgeBorder);
                drawCenteredText("券", cX + 17f, cY + 22f, 0.30f, 18f, ShopStyle.TEXT_BROWN);
            } else {
                Texture icon = index == 0 ? stoneIcon : jadeIcon;
                if (icon != null) batch.draw(icon, cX + 6f, cY + 6f, 22f, 22f);
            }
            // The value sits in the space between the 31-unit icon area and the plus sign. For
            // width 104, valueWidth is 56, centred at cX + 59.
            float valueWidth = currencyWidth - 48f;
            drawCenteredText(currencyValues[index], valueWidth * 0.5f + (cX + 31f),
                    cY + 23f, 0.36f, valueWidth, index == 1 ? ShopStyle.CYAN : ShopStyle.TEXT_LIGHT);
            Color plusColor = index == 1 ? ShopStyle.CYAN : accent;
            drawCenteredText("+", cX + currencyWidth - 11f, cY + 24f, 0.40f, 14f, plusColor);
            // All three currency cells share action code 24.
            addClickArea(cX, cY, currencyWidth, 34f, new ButtonActions(24, this));
            cX += currencyWidth + 6f;
        }

        // Draws the task button only if it ends before the menu region. With leftInset 0, cX
        // reaches 562 here, so this needs rightEdge greater than 1008.
        if (cX + 102f < rightEdge - 344f) {
            float taskWidth = 98f;
            drawLargeButton(cX, cY, taskWidth, 34f, ShopStyle.TEAL_LIGHT);
            if (accent != null) drawFrame(cX, cY, taskWidth, 34f, accent);
            if (eventsIcon != null) batch.draw(eventsIcon, cX + 7f, cY + 6f, 22f, 22f);
            drawCenteredText("视频福利", cX + 62f, cY + 23f, 0.36f, 64f, ShopStyle.TEXT_LIGHT);
            addClickArea(cX, cY, taskWidth, 34f, new ButtonActions(26, this));
        }
        // The menu is right-aligned 14 units from rightEdge and shares the profile's expY
        // baseline.
        float menuX = rightEdge - 14f - 318f, menuWidth = 318f, menuHeight = 40f;
        Color menuFill = ShopStyle.PANEL_TEAL;
        Color menuBorder = ShopStyle.DIVIDER;
        drawLargeButton(menuX, expY, menuWidth, menuHeight, menuFill);
        if (menuBorder != null) drawFrame(menuX, expY, menuWidth, menuHeight, menuBorder);
        String[] actionLabels = {"好友", "邮件", "裁决", "设置", "退回"};
        String[] actionIcons = {"icon_friends.png", "icon_mail.png", "icon_scoreboard.png",
                "icon_settings.png", null};
        // Indices line up with actionLabels and actionIcons. The fifth entry has a null icon key,
        // so it takes the larger, text-only branch.
        Runnable[] actions = {
                new ButtonActions(27, this),
                new ButtonActions(28, this),
                new ButtonActions(29, this),
                new MenuActions(0, this), new MenuActions(1, this)
        };
        for (int index = 0; index < 5; index++) {
            // Cells are 62 apart starting 6 units in, so five 58-wide hit areas span 306 of the
            // 318-unit menu.
            float optionX = index * 62f + (menuX + 6f);
            String iconKey = actionIcons[index];
            Texture image = iconKey != null ? loadMobileTexture(iconKey) : null;
            if (image != null) {
                batch.draw(image, optionX + 4f, topBarY + 17f, 20f, 20f);
                drawCenteredText(actionLabels[index], optionX + 41f, topBarY + 33f, 0.36f, 34f, ShopStyle.TEXT_LIGHT);
            } else {
                drawCenteredText(actionLabels[index], optionX + 29f, topBarY + 34f, 0.39f, 52f, ShopStyle.TEXT_LIGHT);
            }
            // A divider goes to the left of every cell except the first.
            if (index > 0) drawRegion(optionX - 2f, topBarY + 14f, 1f, 26f, ShopStyle.DIVIDER);
            addClickArea(optionX, expY, 58f, menuHeight, actions[index]);
        }

        // ---- 左侧好友面板 ----
        float panelX = leftInset + 12f;
        // Friends load only when logged in and fallbackLayer is present; otherwise both counts
        // stay 0 and the empty texts are shown.
        JsonValue friendsList = loggedIn && fallbackLayer != null
                ? fallbackLayer.get("friends") : null;
        int totalFriends = friendsList != null ? friendsList.size : 0;
        int onlineCount = 0;
        if (friendsList != null) {
            // Walks the child/next chain. A friend counts as online if its status is anything
            // other than "offline", or if its online flag is true; a missing status counts as
            // "offline".
            for (JsonValue friend = friendsList.child; friend != null; friend = friend.next) {
                if (!"offline".equals(friend.getString("status", "offline"))
                        || friend.getBoolean("online", false)) onlineCount++;
            }
        }
        // The collapsed tile replaces the list entirely, and the whole tile opens the list through
        // MenuActions(2).
        if (!friendsManaging) {
            // 收起态：整个面板作为一个按钮展示（72×136）
            float panelY = 374f, miniW = 72f, miniH = 136f;
            Color miniFill = ShopStyle.PANEL_TEAL;
            Color miniBorder = ShopStyle.DIVIDER;
            drawSmallButton(panelX, panelY, miniW, miniH, miniFill);
            if (miniBorder != null) drawMediumButton(panelX, panelY, miniW, miniH, miniBorder);
            // 左侧竖向品牌条
            drawRegion(panelX + 1f, 382f, 2.8f, 120f, SHADOW);
            float labelX = panelX + 36f;
            drawCenteredText("好友 >", labelX, 498f, 0.38f, 62f, ShopStyle.TEXT_LIGHT);
            drawRegion(panelX + 8f, 476f, 56f, 1f, miniBorder);
            // 中部插画
            Texture friendsIllust = loadMobileTexture("icon_friends.png");
            if (friendsIllust != null) batch.draw(friendsIllust, panelX + 19f, 432f, 34f, 34f);
            drawCenteredText("仙友录", labelX, 422f, 0.35f, 62f, ShopStyle.OFF_WHITE);
            drawCenteredText(onlineCount + " 在线", labelX, 398f, 0.32f, 62f,
                    onlineCount > 0 ? ShopStyle.LIME : MUTED_TEXT);
            // 整个面板可点击
            addClickArea(panelX, panelY, miniW, miniH, new MenuActions(2, this));
        } else {
            float listX = panelX, listY = 368f, listWidth = 236f, listHeight = 228f;
            drawSmallButton(listX, listY, listWidth, listHeight, ShopStyle.PANEL_TEAL);
            if (accent != null) drawMediumButton(listX, listY, listWidth, listHeight, accent);
            drawRegion(listX + 2f, 556f, 232f, 38f, ShopStyle.TEAL_MID);
            drawScaledText(AppUtils.joinWithInt("好友 (", totalFriends, ")"), listX + 14f, 583f, 0.44f, ShopStyle.TEXT_LIGHT);
            ShopStyle.drawToggleSwitch(this, listX + 114f, 562f, 56f, 26f,
                    "管理", false, new ButtonActions(3, this));
            ShopStyle.drawToggleSwitch(this, listX + 176f, 562f, 46f, 26f,
                    "<", false, new ButtonActions(4, this));
            // totalFriends uses the node's size, but at most 3 rows are drawn, at y 530, 506 and
            // 482.
            if (totalFriends > 0) {
                int row = 0;
                for (JsonValue friend = friendsList.child; friend != null; friend = friend.next) {
                    if (row >= 3) break;
                    float rowY = 530f - row * 24;
                    boolean friendOnline = !"offline".equals(friend.getString("status", "offline"))
                            || friend.getBoolean("online", false);
                    drawRing(listX + 20f, rowY - 4f, 3.5f, friendOnline ? ShopStyle.LIME : ShopStyle.OFFLINE_GRAY);
                    // The remark is preferred, then the name, then a default label.
                    String friendName = friend.getString("remark", friend.getString("name", "仙友"));
                    drawScaledText(friendName, listX + 30f, rowY, 0.34f, 130f, ShopStyle.OFF_WHITE);
                    drawFittedText(friendOnline ? "在线" : "离线", listX + listWidth - 14f, rowY,
                            0.30f, 52f, friendOnline ? ShopStyle.LIME : ShopStyle.OFFLINE_GRAY);
                    row++;
                }
            } else {
                // The empty state texts differ by login state so logged-out players are told to
                // log in.
                String emptyText = loggedIn ? "暂无好友，结交同道吧" : "暂无在线好友";
                float emptyX = listX + 118f;
                drawCenteredText(emptyText, emptyX, 528f, 0.38f, 208f, ShopStyle.OFF_WHITE);
                String emptyHint = loggedIn ? "结交道友组队双排上分" : "登录后同步好友与在线状态";
                drawCenteredText(emptyHint, emptyX, 504f, 0.30f, 208f, MUTED_TEXT);
            }
            float listButtonX = listX + 12f, listButtonWidth = 212f;
            ShopStyle.drawToggleSwitch(this, listButtonX, 430f, listButtonWidth, 38f,
                    "结交道友", true, new ButtonActions(5, this));
            drawLabeledButton("创建开黑房间", listButtonX, 382f, listButtonWidth, 40f,
                    false, new ButtonActions(6, this));
        }

        // ---- 英雄切换与铭牌 ----
        float heroX = leftInset + (friendsManaging ? 268 : 98);
        // 208 is the promotion card width, so the hero area stops before the right-hand cards.
        float rightPanelLimit = rightEdge - 208f;
        float heroRightEdge = rightPanelLimit - 24f;
        // Arrows sit 24 units inside heroX and heroRightEdge, each with a 48×44 hit area starting
        // at y 418.
        if (heroIds.size() > 1) {
            float prevX = heroX + 24f;
            Color ringBorder = ShopStyle.DIVIDER;
            Color ringFill = ShopStyle.PANEL_TEAL;
            Color arrowColor = ShopStyle.TEXT_LIGHT;
            drawRing(prevX, 440f, 22f, ringBorder);
            drawRing(prevX, 440f, 20.5f, ringFill);
            drawCenteredText("<", prevX, 451f, 0.62f, 34f, arrowColor);
            addClickArea(heroX, 418f, 48f, 44f, new ButtonActions(7, this));
            float nextX = heroRightEdge - 24f;
            drawRing(nextX, 440f, 22f, ringBorder);
            drawRing(nextX, 440f, 20.5f, ringFill);
            drawCenteredText(">", nextX, 451f, 0.62f, 34f, arrowColor);
            // heroRightEdge - 48 makes this hit area end exactly at heroRightEdge.
            addClickArea(heroRightEdge - 44f - 4f, 418f, 48f, 44f, new ButtonActions(8, this));
        }

        float plateX = heroX + 6f, plateY = 198f, plateW = 244f, plateH = 88f;
        Color plateBorder = ShopStyle.DIVIDER;
        drawSmallButton(plateX, plateY, plateW, plateH, ShopStyle.BUTTON_DARK);
        if (plateBorder != null) drawMediumButton(plateX, plateY, plateW, plateH, plateBorder);
        drawRegion(plateX + 1f, 206f, 3f, 72f, SHADOW);
        String heroRole = AppUtils.concatTriple(getConfigOrDefault(this.heroId, "role", "仙将"),
                " · ", getConfigOrDefault(this.heroId, "lanes", "全能分路"));
        float textLeft = plateX + 14f;
        drawScaledText(heroRole, textLeft, 276f, 0.33f, 220f, Palette.GOLD);
        drawScaledText(playerData.getString(this.heroId), textLeft, 254f, 0.68f, 118f, ShopStyle.TEXT_LIGHT);
        ButtonActions changeCharacter = new ButtonActions(9, this);
        float heroButtonX = plateX + 132f, heroButtonWidth = 50f, heroButtonY = 228f, heroButtonHeight = 28f;
        ShopStyle.drawToggleSwitch(this, heroButtonX, heroButtonY, heroButtonWidth, heroButtonHeight, "换将", false, changeCharacter);
        // An extra ButtonActions(10) click area covers the same rectangle as the toggle drawn with
        // changeCharacter (code 9).
        addClickArea(heroButtonX, heroButtonY, heroButtonWidth, heroButtonHeight, new ButtonActions(10, this));
        ShopStyle.drawToggleSwitch(this, plateX + 186f, heroButtonY, heroButtonWidth, heroButtonHeight,
                "检视", false, new ButtonActions(11, this));
        String heroSubtitle = getConfigOrDefault(this.heroId, "title", "拖动舞台旋转 3D 仙姿");
        drawScaledText(heroSubtitle, textLeft, 218f, 0.32f, 220f, MUTED_TEXT);

        // ---- 右侧宣传位 ----
        String[][] promotions = {
                {"仙宝商城", "传说皮肤 · 限时星盘", "promo_store.jpg", "热卖"},
                {"九州世界", "御剑探索 · 世界首领", "promo_world.jpg", "MMO"},
                {"渡劫闯关", "单人章节 · 无尽试炼", "promo_stage.jpg", ""},
                {"观战回放", "360°视角 · 巅峰复盘", "promo_spectate.jpg", ""},
                {"仙途活动", "每日签到 · 福利好礼", "promo_events.jpg", "福利"}
        };
        // Parallel to promotions by index; code 13 is skipped here because the profile panel uses
        // it.
        Runnable[] tasks = {new ButtonActions(12, this), new ButtonActions(14, this), new ButtonActions(15, this),
                new ButtonActions(16, this), new ButtonActions(17, this)};
        // Cards are 74 high and step down by 82, leaving an 8-unit gap: y is 552, 470, 388, 306
        // and 224.
        float promotionX = rightPanelLimit - 14f, promotionWidth = 208f, promotionHeight = 74f, promotionStep = 82f;
        for (int index = 0; index < 5; index++) {
            float cardY = 552f - index * promotionStep;
            drawSmallButton(promotionX, cardY, promotionWidth, promotionHeight, ShopStyle.PANEL_TEAL);
            Texture banner = loadMobileTexture(promotions[index][2]);
            if (banner != null) batch.draw(banner, promotionX + 2f, cardY + 2f, 204f, 70f);
            // 在封面上叠加 frameRegion
            batch.setColor(1f, 1f, 1f, 0.98f);
            float innerX = promotionX + 2f, innerY = cardY + 2f;
            // frameRegion is passed without a null check, unlike the cover images, so it must be
            // set before this runs.
            batch.draw(frameRegion, innerX, innerY, 204f, 70f);
            // 封面下部叠加文字遮罩
            drawIcon(innerX, innerY, 204f, 41.44f, 0.72f, true);
            batch.setColor(Color.WHITE);
            drawMediumButton(promotionX, cardY, promotionWidth, promotionHeight, SHADOW);
            if (!promotions[index][3].isEmpty()) {
                // The badge hangs 22 units below the card's top edge at the left corner.
                float cardTop = cardY + promotionHeight;
                drawLargeButton(promotionX + 5f, cardTop - 22f, 42f, 18f, ShopStyle.YELLOW);
                drawCenteredText(promotions[index][3], promotionX + 26f, cardTop - 8f,
                        0.31f, 38f, ShopStyle.TEXT_BROWN);
            }
            float textRight = promotionX + promotionWidth - 10f;
            // Titles are given the card's right edge minus 10 as their x, with fitting widths of
            // 126 and 144.
            drawFittedText(promotions[index][0], textRight, cardY + promotionHeight - 16f, 0.48f, 126f, Color.WHITE);
            drawFittedText(promotions[index][1], textRight, cardY + 24f, 0.32f, 144f, ShopStyle.TEXT_LIGHT);
            addClickArea(promotionX, cardY, promotionWidth, promotionHeight, tasks[index]);
        }

        // ---- 模式入口 ----
        float medallionX = centerX - 43f;
        // The mode panels end 21 units either side of centerX, with side buttons 1 unit beyond
        // them. For centerX 640: practice at 258, battle at 395, rank at 661 and hub at 886.
        float startX = medallionX + 22f - 224f, startY = 114f, modeWidth = 224f, modeHeight = 60f;
        float optionWidth = 136f, optionHeight = 56f;
        float practiceX = startX - optionWidth - 1f;
        float rankX = 43f + centerX - 22f;
        float rankRight = rankX + modeWidth;
        float hubX = rankRight + 1f;
        Color sideFill = ShopStyle.BUTTON_DARK;
        Color sideBorder = ShopStyle.CYAN;
        drawSmallButton(practiceX, 116f, optionWidth, optionHeight, sideFill);
        if (sideBorder != null) drawMediumButton(practiceX, 116f, optionWidth, optionHeight, sideBorder);
        float practiceLabelX = practiceX + 68f;
        Color sideTitle = ShopStyle.OFF_WHITE;
        drawCenteredText("英雄测试", practiceLabelX, 159f, 0.46f, 124f, sideTitle);
        drawCenteredText("PRACTICE", practiceLabelX, 135f, 0.31f, 124f, sideBorder);
        addClickArea(practiceX, 116f, optionWidth, optionHeight, new ButtonActions(18, this));
        // Hover state is computed from the same rectangle that gets the click area.
        ShopStyle.drawPanel(this, startX, startY, modeWidth, modeHeight, isHovered(startX, startY, modeWidth, modeHeight));
        Texture startIcon = loadMobileTexture("nav_heroes.png");
        if (startIcon != null) batch.draw(startIcon, startX + 14f, 131f, 26f, 26f);
        float startLabelX = startX + 109.76f;
        drawCenteredText("对战模式", startLabelX, 160f, 0.56f, 162f, ShopStyle.TEXT_BROWN);
        drawCenteredText("BATTLE · 5V5", startLabelX, 134f, 0.32f, 162f, ShopStyle.BROWN);
        addClickArea(startX, startY, modeWidth, modeHeight, new ButtonActions(19, this));

        // Ranked is locked only for logged-in players below level 15, so logged-out play never
        // shows the lock.
        boolean locked = loggedIn && account.level < 15;
        ShopStyle.drawPanel(this, rankX, startY, modeWidth, modeHeight, isHovered(rankX, startY, modeWidth, modeHeight));
        Texture rankIcon = loadMobileTexture("nav_rank.png");
        if (rankIcon != null) batch.draw(rankIcon, rankRight - 40f, 131f, 26f, 26f);
        float rankLabelX = rankX + 112f;
        drawCenteredText(locked ? "问道排位(15级)" : "问道排位",
                rankLabelX, 160f, 0.54f, 162f, ShopStyle.TEXT_BROWN);
        String rankingSubtitle = loggedIn ? "RANKING" : "RANKING · 筑基 IV";
        drawCenteredText(rankingSubtitle, rankLabelX, 134f, 0.32f, 162f, ShopStyle.BROWN);
        addClickArea(rankX, startY, modeWidth, modeHeight, new ButtonActions(20, this));

        drawSmallButton(hubX, 116f, optionWidth, optionHeight, sideFill);
        if (sideBorder != null) drawMediumButton(hubX, 116f, optionWidth, optionHeight, sideBorder);
        float hubLabelX = hubX + 68f;
        drawCenteredText("玩法大厅", hubLabelX, 159f, 0.46f, 124f, sideTitle);
        drawCenteredText("GAME HUB", hubLabelX, 135f, 0.31f, 124f, sideBorder);
        addClickArea(hubX, 116f, optionWidth, optionHeight, new ButtonActions(21, this));

        // ---- 中央匹配徽标（呼吸脉冲）----
        drawRing(centerX, 144f, (MathUtils.sin(elapsedTime * 3.4f) * 0.035f + 1f) * 48.16f, GLOW);
        Texture coreImage = loadMobileTexture("medallion_match.png");
        // If the medallion image is missing, two rings and a glyph stand in, and the same click
        // area is still registered.
        if (coreImage != null) {
            batch.draw(coreImage, medallionX, 101f, 86f, 86f);
        } else {
            Color coreText = ShopStyle.TEXT_LIGHT;
            drawRing(centerX, 144f, 41.28f, coreText);
            drawRing(centerX, 144f, 35.26f, ShopStyle.TEAL_LIGHT);
            drawCenteredText("战", centerX, 158f, 0.76f, 44f, coreText);
        }
        addClickArea(medallionX, 101f, 86f, 86f, new ButtonActions(22, this));

        // ---- 底部传音栏与签到 ----
        float bottomWidth = rightEdge - leftInset - 40f;
        float barWidth = Math.min(828f, bottomWidth);
        float bottomX = centerX - barWidth * 0.5f;
        float chatWidth = barWidth * 0.57f, chatHeight = 34f, chatY = 58f;
        float signWidth = barWidth - chatWidth - 10f;
        Color barFill = ShopStyle.PANEL_TEAL;
        Color barBorder = ShopStyle.DIVIDER;
        drawLargeButton(bottomX, chatY, chatWidth, chatHeight, barFill);
        if (barBorder != null) drawFrame(bottomX, chatY, chatWidth, chatHeight, barBorder);
        String worldLine = loggedIn
                ? "【传音】世界 · 招募 · 宗门实时聊天，点击展开"
                : "【本地演武】离线畅玩全英雄全模式，登录后开启联机传音";
        drawScaledText(worldLine, bottomX + 14f, 81f, 0.38f, chatWidth - 28f, ShopStyle.OFF_WHITE);
        addClickArea(bottomX, chatY, chatWidth, chatHeight, new ButtonActions(23, this));
        float signX = bottomX + chatWidth + 10f;
        drawLargeButton(signX, chatY, signWidth, chatHeight, barFill);
        if (accent != null) drawFrame(signX, chatY, signWidth, chatHeight, accent);
        drawCenteredText("每日签到 · 任务好礼",
                signWidth * 0.5f + signX, 81f, 0.38f, signWidth - 22f, ShopStyle.TEXT_LIGHT);
        addClickArea(signX, chatY, signWidth, chatHeight, new ButtonActions(25, this));

        // ---- 底部 5 个页签 ----
        float inset = scrollY;
        // Tabs move down by scrollY, the opposite of the top bar.
        float tabY = 6f - inset, tabH = 44f;
        // 页签底板铺到屏幕底边
        drawRegion(0f, -inset, screenWidth, 52f + inset, NAV_BAR_BACKGROUND);
        drawRegion(0f, tabY + tabH + 2f, screenWidth, 1f, barBorder);   // 顶沿分隔线
        float navWidth = Math.min(828f, bottomWidth);
        // Five equal cells; each cell's left edge is index × navW + navX.
        float navX = centerX - navWidth * 0.5f, navW = navWidth / 5f;
        String[] navLabels = {"英雄", "定制", "备战", "宗门", "背包"};
        String[] navIcons = {"nav_heroes.png", "nav_custom.png", "nav_prep.png", "nav_sect.png", "nav_bag.png"};
        for (int index = 0; index < 5; index++) {
            float cellX = index * navW + navX;
            if (index > 0) drawRegion(cellX, tabY + 9f, 1f, 26f, NAV_DIVIDER);   // 项间纤细分隔
            Texture image = loadMobileTexture(navIcons[index]);
            if (image != null) {
                // The icon sits 28 left of the cell centre and the label 16 right of it, so labels
                // get navW - 54 of width.
                float iconCenterX = navW * 0.5f + cellX;
                float iconDrawX = iconCenterX - 28f;
                float iconDrawY = tabY + 22f;
                drawRing(iconDrawX, iconDrawY, 14.5f, accent);   // 图标衬底圆
                batch.draw(image, iconDrawX - 13f, iconDrawY - 13f, 26f, 26f);
                drawCenteredText(navLabels[index], iconCenterX + 16f, tabY + 31f, 0.46f, navW - 54f, Color.WHITE);
            } else {
                drawCenteredText(navLabels[index], navW * 0.5f + cellX, tabY + 31f, 0.48f, navW - 12f, Color.WHITE);
            }
            // ShopCommandTask gets the tab index, 0 to 4, matching navLabels order.
            addClickArea(cellX, tabY, navW, tabH, new ShopCommandTask(this, index, 0));
        }
    }
}
