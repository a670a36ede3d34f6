/*
 * Draws the lobby home screen in immediate mode: each call paints textures, panels and text
 * directly and registers a click area holding a task object for every interactive element, so the
 * hit regions are rebuilt together with the visuals. Layout comes from screenWidth and a fixed
 * 720-unit height shifted by scrollY, with some groups anchored to the top edge (topY) and others
 * to the bottom. Login state (loggedIn plus account) picks between real account values and offline
 * placeholder text. The SocialPanel in assets holds the toggle flags and counters that the drawn
 * switches change through CycleTask and PageTask, and ui.dirty also decides which overlays appear.
 * When compactLayout is false, the whole drawing is handed to drawHomeLayout.
 */
package com.valvavo.game;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import app.support.AppUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

/**
 * Implements Palette so its color constants such as GOLD and DEEP_GREEN are in scope; the drawing
 * and hit-test helpers are called unqualified on this object.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public boolean drawn;
    public boolean loggedIn;
    /**
     * Vertical scroll offset: added to the top anchor and subtracted from the bottom-anchored
     * rows, so the two groups move apart as it grows.
     */
    public float scrollY;
    public float baseY;
    public float panelOffset;
    public boolean dirty;
    public boolean dirty2;
    public boolean isSpectating;
    public float panelAlpha;
    /**
     * Read only when loggedIn is true; offline drawing never touches it, so it may be unset in
     * that state.
     */
    public ApiClient account;
    public float screenWidth;
    public AudioManager2 audioManager;
    /**
     * Drives the pulsing size of the shadow under the match orb.
     */
    public float elapsedTime;
    public JsonValue gameState;
    public JsonValue playerData;
    public Texture bagIcon;
    public Texture accountIcon;
    public JsonValue currentOpponent;
    public JsonValue scoreboard;
    /**
     * Friend data used for the friend count when the SocialPanel has no friendsData of its own.
     */
    public JsonValue fallbackLayer;
    public com.badlogic.gdx.graphics.g2d.NinePatch largeFrameNinePatch;
    public JsonValue roomData;
    public final CounterState renderer;
    public float transitionTime;
    public boolean ready;
    public boolean shown;
    public com.badlogic.gdx.Preferences preferences;
    /**
     * Holds the view toggles (friendsLoaded, panelOpen, sectLoaded, dirty), the cycled label
     * indices and the roster page in scrollY, all read and written while drawing.
     */
    public final SocialPanel assets;
    public final PlatformBridge inputHandler;
    public final ScoreboardRenderer effects = new ScoreboardRenderer();
    public int selectedIndex;
    public final ExecutorService executor;
    /**
     * Hero id strings in roster order; elements are cast to String when read, and their order sets
     * both the "换将 n/m" counter and the roster pages.
     */
    public final ArrayList heroIds;
    /**
     * Id of the hero currently shown; it keys the card texture, the avatar, the config lookups and
     * the roster highlight.
     */
    public String heroId;
    public String networkMode;
    public String formatKey;
    public String guideMessage;
    public int tabIndex;
    public int pageIndex;
    public int modeIndex;
    public String hintText;
    /**
     * Chooses between the inline compact drawing below and drawHomeLayout.
     */
    public final boolean compactLayout;

    /**
     * Renders one pass of the home screen. Every element checks hover through isHovered with the
     * same rectangle it later passes to addClickArea, so highlight and click region always line
     * up.
     */
    public final void drawHomeScreen() {

            if (compactLayout) {
                SocialPanel ui = assets;
                float width = screenWidth;
                float s = scrollY;
                float height = 720F;
                // With scrollY 0 this is 720; with scrollY 20 it becomes 740, so top-anchored
                // elements rise while bottom rows such as the roster (64 - s) drop.
                float topY = height + s;
                boolean loggedIn = this.loggedIn;
                String hero = heroId;

                // 1. 绘制立绘 (画在最底层)
                if (ui.friendsLoaded) {
                    // The card is drawn first so every later panel overlaps it; a null texture
                    // simply skips the card and its frame.
                    Texture cardTex = loadTexture2("card_" + hero);
                    if (cardTex != null) {
                        float fw = width; float fh = height;
                        // fh is always 720, so contentH is always min(520, 540) = 520.
                        float contentH = Math.min(fh - 200F, 540F);
                        // Width keeps the region's aspect ratio, e.g. a 400x800 region gives 520 *
                        // 400 / 800 = 260. The max with 1 guards a zero-height region from
                        // dividing by zero.
                        float contentW = contentH * cardTex.getWidth() / Math.max(1F, cardTex.getHeight());
                        // Centers the card horizontally: on a 1280-wide screen with width 260, cx
                        // = 640 - 130 = 510.
                        float cx = fw * 0.5F - contentW * 0.5F;
                        float cy = 110F;
                        // The shadow rectangle is 4 units larger on every side, so the part that
                        // remains visible after the card is drawn forms a dark margin.
                        drawRegion(cx - 4F, cy - 4F, contentW + 8F, contentH + 8F, ShopStyle.SHADOW);
                        drawRegion(cardTex, cx, cy, contentW, contentH);
                        drawBorder(cx, cy, contentW, contentH, 1.8F, Palette.GOLD);
                    }
                }

                // 2. 顶边 Allbar (Top Shadowbar)
                float allbarHeight = 64F;
                // Bottom edge of the 64-unit top bar, 656 when unscrolled; the currency row, tabs
                // and nav underline are all placed from it.
                float allbarY = topY - allbarHeight;
                drawRegion(0, allbarY, width, allbarHeight, SocialPanel.SHADE_DEEP);
                ShopStyle.drawBackdrop(this, 108F, 0.92F);
                drawRegion(0, allbarY, width, 1.2F, ShopStyle.DIVIDER);

                // 左侧头像
                float avatarCenterX = 44F;
                float avatarCenterY = topY - 30F;
                float avatarRadius = 20.5F;
                float avatarTextY = avatarCenterY - 27F;
                float avatarBoxWidth = 36F;
                float avatarBoxHeight = 15F;
                float nicknameX = 78F;
                float nicknameY = topY - 14F;
                float nicknameBoxWidth = 120F;
                float nicknameSize = 0.46F;
                float rankX = nicknameX;
                float rankY = topY - 37F;
                float rankBoxWidth = nicknameBoxWidth;
                float rankSize = 0.35F;
                float avatarBoxHitX = 16F;
                float avatarBoxHitY = topY - 60F;
                float avatarBoxHitWidth = 184F;
                float avatarBoxHitHeight = 54F;
                
                // One hit box spans the avatar, nickname and rank text (x 16 to 200, topY-60 to
                // topY-6), so hovering any of them tints the outer ring and the nickname together.
                boolean localHov = isHovered(avatarBoxHitX, avatarBoxHitY, avatarBoxHitWidth, avatarBoxHitHeight);
                // Two rings of radius 24.5 and 22 frame the 20.5-radius avatar drawn next.
                drawRing(avatarCenterX, avatarCenterY, avatarRadius + 4F, localHov ? ShopStyle.TEXT_LIGHT : Palette.GOLD);
                drawRing(avatarCenterX, avatarCenterY, avatarRadius + 1.5F, Palette.DEEP_GREEN);
                drawAvatar(hero, avatarCenterX, avatarCenterY, avatarRadius);

                drawSmallButton(26F, avatarTextY, avatarBoxWidth, avatarBoxHeight, Palette.DEEP_GREEN);
                if (Palette.GOLD != null) {
                    drawMediumButton(26F, avatarTextY, avatarBoxWidth, avatarBoxHeight, Palette.GOLD);
                }
                // Level is at least 1, and offline it is always 1.
                int lvl = loggedIn ? Math.max(1, account.level) : 1;
                drawCenteredText(AppUtils.joinWithInt("Lv.", lvl, ""), 44F, avatarCenterY - 15.5F, 0.28F, 32F, ShopStyle.TEXT_LIGHT);

                String familyTitle = loggedIn ? account.roleName : "本地演武"; // 昵称
                drawScaledText(familyTitle, nicknameX, nicknameY, nicknameSize, nicknameBoxWidth,
                        localHov ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                drawScaledText(getRankText(), rankX, rankY, rankSize, rankBoxWidth,
                        ShopStyle.CYAN);
                
                // The task captures loggedIn as it was during this draw.
                addClickArea(avatarBoxHitX, avatarBoxHitY, avatarBoxHitWidth, avatarBoxHitHeight, new LobbyTask(loggedIn, this, 6));

                // 货币栏（胶囊按钮样式）
                float blockRight = 18F;
                float currenciesY = allbarY - 34F;
                float currencyHeight = 25F;
                String[] cLabels = { "灵石", "灵玉", "点券" };
                // Online values are raw numbers from getBalance with no grouping; offline shows
                // fixed placeholder strings.
                String[] cValues = {
                    loggedIn ? Long.toString(getBalance("spirit_stone")) : "2,000",
                    loggedIn ? Long.toString(getBalance("jade")) : "120",
                    loggedIn ? Long.toString(getBalance("coupon")) : "0",
                };
                Color[] cColors = { ShopStyle.TEXT_LIGHT, ShopStyle.CYAN, ShopStyle.OFF_WHITE };
                
                float cursorX = blockRight;
                // Pills are laid left to right from x 18 with 6-unit gaps. Each is at least 82
                // wide, or the text width plus 20; e.g. text measuring 70 gives 90, so the next
                // pill starts at 18 + 90 + 6 = 114.
                for (int i = 0; i < 3; i++) {
                    String txt = cLabels[i] + " " + cValues[i] + " +";
                    float w = Math.max(52F + 30F, measureText(txt, 0.32F) + 20F);
                    boolean ctHov = isHovered(cursorX, currenciesY, w, currencyHeight);
                    ShopStyle.drawSwitchBackground(this, cursorX, currenciesY, w, currencyHeight, ctHov);
                    drawCenteredText(txt, cursorX + w * 0.5F, currenciesY + 17.5F, 0.32F, w - 10F, cColors[i]);
                    
                    final String kind = cLabels[i];
                    final float clickX = cursorX, clickY = currenciesY, clickW = w, clickH = currencyHeight;
                    // All three pills register a LobbyTask with the same code 7.
                    addClickArea(clickX, clickY, clickW, clickH, new LobbyTask(loggedIn, this, 7));
                    cursorX += w + 6F;
                }
                
                // 视频福利按钮
                float benefitsX = cursorX;
                float benefitsY = currenciesY;
                float benefitsW = 76F, benefitsH = currencyHeight;
                ShopStyle.drawPanel(this, benefitsX, benefitsY, benefitsW, benefitsH, isHovered(benefitsX, benefitsY, benefitsW, benefitsH));
                drawCenteredText("视频福利", benefitsX + (benefitsW * 0.5F), benefitsY + 17.5F, 0.31F, benefitsW - 10F, SocialPanel.DARK_BROWN);
                addClickArea(benefitsX, benefitsY, benefitsW, benefitsH, new LobbyTask(loggedIn, this, 9));

            	// 右上角图标按钮组
                float iconSize = 16F;
                // Icons run leftward from the right edge in 38-unit steps: on a 1280-wide screen
                // at x 1254, 1216, 1178, 1140 and 1102.
                float tX = width - 26F;
                float tY = topY - 28F;
                float tStride = 38F;
                
                // 退回
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "act_recall", "退回", false, new MenuAction(6, this));
                
                // 全屏
                tX -= tStride;
                boolean isFull = Gdx.graphics.isFullscreen();
                // The label names the mode a click switches to ("窗口" while fullscreen), and the
                // highlight flag marks fullscreen as active.
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_fullscreen", isFull ? "窗口" : "全屏", isFull, new MenuAction(7, this));
                
                // 音效
                tX -= tStride;
                boolean isAudioOn = audioManager.enabled;
                // The label offers the opposite action, and the button is highlighted while audio
                // is off.
                String audioTitle = isAudioOn ? "静音" : "音效";
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_audio", audioTitle, !isAudioOn, new MenuAction(8, this));
                
                // 设置
                tX -= tStride;
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_settings", "设置", false, new MenuAction(9, this));
                
                // 邮件
                tX -= tStride;
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_mail", "邮件", false, new MenuAction(10, this));
                
                // 好友按钮
                float friendsW = 74F, friendsH = 28F;
                // After four decrements tX is width - 178, so friendsX = width - 276 (1004 on a
                // 1280-wide screen), 24 units left of the mail icon.
                float friendsX = tX - 24F - friendsW;
                float friendsY = topY - 42F;
                JsonValue fData = ui.friendsData != null ? ui.friendsData : fallbackLayer;
                // Count is 0 when neither source exists or the node has no "friends" key.
                int fCount = fData != null && fData.has("friends") ? fData.get("friends").size : 0;
                // The button stays highlighted while ui.dirty is set, not only on hover.
                boolean showActive = ui.dirty || isHovered(friendsX, friendsY, friendsW, friendsH);
                Color friendsBg = showActive ? ShopStyle.TEAL_LIGHT : ShopStyle.PANEL_TEAL;
                Color friendsOut = showActive ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                drawLargeButton(friendsX, friendsY, friendsW, friendsH, friendsBg);
                if (friendsOut != null) {
                	drawFrame(friendsX, friendsY, friendsW, friendsH, friendsOut);
                }
                drawRing(friendsX + 13F, friendsY + 14F, 4F, loggedIn ? ShopStyle.LIME : ShopStyle.CYAN);
                drawCenteredText(AppUtils.joinWithInt("道友 ", fCount, ""), friendsX + 43F, friendsY + 19.5F, 0.33F, friendsW - 22F, ui.dirty ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                addClickArea(friendsX, friendsY, friendsW, friendsH, new MatchToggleTask(ui, this, loggedIn));

                // Right limit for the navigation tabs, keeping them 14 units clear of the friends
                // button.
                float homeTabsMaxRight = friendsX - 14F;

                // 客服 / 绑定 / 切区
                if (loggedIn && !ui.dirty) {
                    float sBtnOffX = width - 18F;
                    float sBtnOffY = currenciesY;
                    float sBtnOffWidth = 60F, sBtnOffHeight = 26F;
                    
                    // 客服
                    ShopStyle.drawToggleSwitch(this, sBtnOffX - sBtnOffWidth, sBtnOffY, sBtnOffWidth, sBtnOffHeight, "客服", false, new MenuAction(11, this));
                    
                    // 绑定/账号
                    float accX = sBtnOffX - sBtnOffWidth - 6F;
                    ShopStyle.drawToggleSwitch(this, accX - sBtnOffWidth, sBtnOffY, sBtnOffWidth, sBtnOffHeight, account.isGuest ? "绑定" : "账号", false, new MenuActionTask(24, this));
                    
                    accX -= sBtnOffWidth + 6F;
                    // 切区
                    ShopStyle.drawToggleSwitch(this, accX - sBtnOffWidth, sBtnOffY, sBtnOffWidth, sBtnOffHeight, "切区", false, new MenuActionTask(25, this));
                }

                // 顶部导航标签
                String[] topTabs = { "仙阙", "仙将", "灵纹", "商城", "仙友", "观战", "福利" };
                
                // Tabs fill the span from x 204 to homeTabsMaxRight, never narrower than 250. At
                // width 1280: limit = 990 - 204 = 786, tBase = min(72, 112.3) = 72, start = 204 +
                // (786 - 504) / 2 = 345. When the 250 floor applies, tBase is about 35.7 and the
                // tabs start at 204.
                float tWidthLimit = Math.max(250F, homeTabsMaxRight - 204F);
                float tBase = Math.min(72F, tWidthLimit / 7F);
                float tStartX = 204F + (tWidthLimit - (tBase * 7)) * 0.5F;
                
                for (int i = 0; i < topTabs.length; i++) {
                    float thisXRaw = tStartX + i * tBase;
                    float tSquareW = tBase;
                    float thisX = thisXRaw;
                    float thisW = tSquareW;
                    
                    float posCx = thisX + thisW * 0.5F;
                    float posCy = topY - 22F;
                    float posY = allbarY + 6F;
                    float posH = 48F;
                    // The first tab is always drawn as the active one.
                    boolean isActive = i == 0;
                    boolean tHov = isHovered(thisX, posY, thisW, posH);
                    
                    // Small dots mark the left edge of every tab after the first, at the avatar's
                    // height.
                    if (i > 0) drawDisc(thisXRaw, avatarCenterY, 2.8F, ShopStyle.FRAME_GLOW);
                    drawCenteredText(topTabs[i], posCx, posCy, isActive ? 0.54F : 0.48F, thisW - 10F, isActive ? ShopStyle.TEXT_LIGHT : (tHov ? Palette.GOLD : ShopStyle.OFF_WHITE));
                    
                    if (isActive) {
                        Color accColor = ShopStyle.TEXT_LIGHT;
                        drawRegion(posCx - 22F, allbarY + 1.5F, 44F, 2.4F, accColor);
                        drawDisc(posCx, allbarY + 2F, 3.8F, accColor);
                    } else if (tHov) {
                        drawRegion(posCx - 16F, allbarY + 1.5F, 32F, 1.5F, Palette.GOLD);
                    }

                    final String tLabelName = topTabs[i];
                    // GameStateTask receives the tab index, which is what distinguishes the seven
                    // click areas.
                    addClickArea(thisX, posY, thisW, posH, new GameStateTask(this, loggedIn, i));
                }

                // 左右切换箭头
                float cBtnSize = 19F;
                // Left arrow sits at 31% of the width but no further left than 274; the right
                // arrow sits at 69% but at least 278 (or 336 when ui.dirty) from the right edge.
                // At 1280 that gives 396.8 and 883.2.
                float cLeftX = Math.max(274F, width * 0.31F);
                float cRightX = Math.min(width - (ui.dirty ? 336F : 278F), width * 0.69F);
                float cBtnY = 354F;
                ShopStyle.drawIconButton(this, cLeftX, cBtnY, cBtnSize + 0, null, "<", false, new MenuActionTask(26, this));
                ShopStyle.drawIconButton(this, cRightX, cBtnY, cBtnSize + 0, null, ">", false, new MenuActionTask(27, this));

                // 英雄信息面板
                float infoW = 244F, infoH = 224F;
                float infoX = 20F, infoY = 292F;
                Color leftInfoBg = SocialPanel.SHADE_MID;
                Color leftInfoBr = ShopStyle.DIVIDER;
                drawSmallButton(infoX, infoY, infoW, infoH, leftInfoBg);
                if (leftInfoBr != null) {
                    drawMediumButton(infoX, infoY, infoW, infoH, leftInfoBr);
                }
                // Gold bar along the panel's left edge, capped by discs at both ends.
                drawRegion(infoX + 1F, infoY + 10F, 2.8F, infoH - 20F, Palette.GOLD);
                drawDisc(infoX + 2.4F, infoY + infoH - 10F, 3.8F, ShopStyle.TEXT_LIGHT);
                drawDisc(infoX + 2.4F, infoY + 10F, 3.8F, ShopStyle.TEXT_LIGHT);

                // Each hero field falls back to the given default when the config has no value.
                String r = getConfigOrDefault(hero, "role", "战士");
                String l = getConfigOrDefault(hero, "lanes", "全能分路");
                String tt = getConfigOrDefault(hero, "title", "昆仑仙将");
                String fullName = localizeKey(hero);
                
                // The badge is at least 52 wide, and the lanes text starts right after it, so a
                // long role name pushes the lanes text right and narrows it.
                float roleBadgeW = Math.max(52F, measureText(r, 0.33F) + 16F);
                drawSmallButton(infoX + 14F, infoY + infoH - 32F, roleBadgeW, 22F, ShopStyle.RUST);
                if (leftInfoBr != null) {
                    drawMediumButton(infoX + 14F, infoY + infoH - 32F, roleBadgeW, 22F, leftInfoBr);
                }
                drawCenteredText(r, infoX + 14F + roleBadgeW * 0.5F, infoY + infoH - 16F, 0.33F, roleBadgeW - 8F, ShopStyle.TEXT_LIGHT);
                drawScaledText(l, infoX + 20F + roleBadgeW, infoY + infoH - 16F, 0.34F, infoW - roleBadgeW - 30F, Palette.MINT);
                
                // Name
                drawScaledText(fullName, infoX + 14F, infoY + infoH - 44F, 1.06F, infoW - 24F, ShopStyle.TEXT_LIGHT);
                // Title
                drawScaledText(tt, infoX + 14F, infoY + infoH - 94F, 0.44F, infoW - 24F, ShopStyle.GOLD);
                // Line and Weapon
                drawRegion(infoX + 14F, infoY + infoH - 118F, infoW - 28F, 1F, leftInfoBr);
                drawScaledText(AppUtils.concatPair("仙装 · ", getConfigOrDefault(hero, "weapon", "默认原皮")), infoX + 14F, infoY + infoH - 127F, 0.32F, infoW - 28F, Palette.MINT);

                // 操作控制区
                float ctrlButtonY = 342F;
                float ctrlButtonH = 30F;
                drawLabeledButton("更换英雄", infoX + 12F, ctrlButtonY, 94F, ctrlButtonH, true, new MenuActionTask(28, this));
                
                float actBtnX = 131F;
                float actBtnW = 60F;
                // The label index comes straight from ui.dataVersion (and ui.counter on the next
                // switch), so these must stay valid indices into their label arrays. A switch
                // shows as on whenever its index is non-zero.
                ShopStyle.drawToggleSwitch(this, actBtnX, ctrlButtonY, actBtnW, ctrlButtonH, SocialPanel.ACTION_NAMES[ui.dataVersion], ui.dataVersion != 0, new CycleTask(ui, 0));
                
                float partBtnX = actBtnX + actBtnW + 5F;
                float partBtnW = 56F;
                ShopStyle.drawToggleSwitch(this, partBtnX, ctrlButtonY, partBtnW, ctrlButtonH, SocialPanel.FRAMING_NAMES[ui.counter], ui.counter != 0, new CycleTask(ui, 1));

                // Second control row, 36 below the first at y 306; the 66, 64 and 80-wide switches
                // start at 32, 103 and 172 with 5-unit gaps.
                float ctlY = ctrlButtonY - 36F;
                float ctlH = 28F;
                float ctlX = infoX + 12F;
                float w3 = 66F;
                ShopStyle.drawToggleSwitch(this, ctlX, ctlY, w3, ctlH, ui.friendsLoaded ? "3D舞台" : "立绘", ui.friendsLoaded, new CycleTask(ui, 2));
                ctlX += w3 + 5F;
                
                float w4 = 64F;
                ShopStyle.drawToggleSwitch(this, ctlX, ctlY, w4, ctlH, ui.panelOpen ? "停转" : "旋转", ui.panelOpen, new CycleTask(ui, 3));
                ctlX += w4 + 5F;
                
                float w5 = 80F;
                int lanesCount = Math.max(1, heroIds.size());
                // A hero missing from the list gives indexOf -1, clamped to 0, so the counter
                // shows "1/n"; an empty list shows "1/1".
                int idx = Math.max(0, heroIds.indexOf(hero));
                ShopStyle.drawToggleSwitch(this, ctlX, ctlY, w5, ctlH, "换将 " + (idx + 1) + "/" + lanesCount, ui.sectLoaded, new CycleTask(ui, 4));
                
                // 下方英雄头像选择栏
                if (ui.sectLoaded && !heroIds.isEmpty()) {
                    int colsPerPage = 5;
                    // Paging example: 12 heroes make 3 pages. scrollY is clamped to 0..2 and
                    // written back, which corrects a page left out of range after the list
                    // shrinks. On page 2, startIdx is 10 and endIdx = min(5, 2) = 2. endIdx is the
                    // count on this page, not an end index.
                    int totalPages = Math.max(1, (heroIds.size() + colsPerPage - 1) / colsPerPage);
                    ui.scrollY = MathUtils.clamp(ui.scrollY, 0, totalPages - 1);
                    int startIdx = ui.scrollY * colsPerPage;
                    int endIdx = Math.min(colsPerPage, heroIds.size() - startIdx);
                    
                    boolean scrollable = totalPages > 1;
                    float navPad = scrollable ? 34F : 10F;
                    
                    float rosterY = 64F - s;
                    float rosterH = 66F;
                    // A full scrollable page is 68 + 5 * 52 = 328 wide. Two heroes without paging
                    // give 20 + 104 = 124, raised to the 180 minimum.
                    float rosterW = Math.max(180F, navPad * 2.0F + endIdx * 26.0F * 2.0F);
                    float rosterX = 20F;
                    
                    drawSmallButton(rosterX, rosterY, rosterW, rosterH, ShopStyle.PANEL_BG);
                    if (Palette.GOLD != null) {
                        drawMediumButton(rosterX, rosterY, rosterW, rosterH, Palette.GOLD);
                    }
                    
                    if (scrollable) {
                        PageTask leftAction = new PageTask(ui, totalPages, 0);
                        ShopStyle.drawToggleSwitch(this, rosterX + 6F, rosterY + 15F, 22F, 36F, "<", false, leftAction);
                        
                        PageTask rightAction = new PageTask(ui, totalPages, 1);
                        ShopStyle.drawToggleSwitch(this, rosterX + rosterW - 28F, rosterY + 15F, 22F, 36F, ">", false, rightAction);
                    }
                    
                    for (int i = 0; i < endIdx; i++) {
                        String h = (String) heroIds.get(startIdx + i);
                        boolean selectedBtn = h.equals(hero);
                        // Avatar centers are 52 apart, starting navPad + 26 from the roster's left
                        // edge so the arrows keep their space.
                        float cx = rosterX + navPad + 26F + i * (26F * 2.0F);
                        float cy = rosterY + 38F;
                        drawRing(cx, cy, 19.5F, selectedBtn ? ShopStyle.TEXT_LIGHT : Palette.SAGE);
                        drawAvatar(h, cx, cy, 17.5F);
                        
                        float nameLen = 48.0F;
                        String heroName = localizeKey(h);
                        drawCenteredText(heroName, cx, rosterY + 15F, 0.28F, nameLen, selectedBtn ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                        localizeKey(h);
                        
                        final String targetH = h;
                        // The 40x58 hit area covers the avatar and its name, and the task carries
                        // the hero id it was drawn for.
                        addClickArea(cx - 20F, rosterY + 4F, 40F, 58.0F, new RoomCommandTask(9, this, targetH));
                    }
                }

                // 底部聊天栏
                float cta2Y = 14F - s;
                float cta2H = 36F;
                // The chat bar takes 30% of the width, capped at 308: 308 at width 1280, 270 at
                // width 900.
                float cta2W = Math.min(308F, width * 0.30F);
                boolean cta2Over = isHovered(20F, cta2Y, cta2W, cta2H);
                ShopStyle.drawSwitchBackground(this, 20F, cta2Y, cta2W, cta2H, cta2Over);
                drawRing(35F, cta2Y + 18F, 4.5F, loggedIn ? ShopStyle.LIME : ShopStyle.CYAN);
                drawScaledText(loggedIn ? "【传音】世界 · 招募 · 宗门实时聊天" : "【本地演武】离线畅玩全英雄全模式", 47F, cta2Y + 23F, 0.35F, cta2W - 36F, Palette.MINT);
                addClickArea(20F, cta2Y, cta2W, cta2H, new MenuActionTask(29, this));

                // 启动对战与多种模式入口
                float mainBtnW = 224F;
                float mainBtnH = 44F;
                float pad = 22F;
                // Right-aligned with 22 padding: x 1034 on a 1280-wide screen.
                float mainBtnX = width - pad - mainBtnW;
                float mainBtnY = cta2Y; 
                
                float matchY2 = mainBtnY;
                float matchX2 = mainBtnX;
                float matchW2 = mainBtnW;
                float matchH2 = mainBtnH;
                float rightX = width - pad;
                float fullSize = 122F;
                float r1Size = 112F;
                // 宝珠贴图的底边与顶边；对战按钮的点击区一直延伸到宝珠顶部
                float orbY = matchY2 + matchH2 - 10F;
                float orbTop = orbY + fullSize;
                float hitH = orbTop - matchY2;
                boolean isMatchOver = isHovered(matchX2, matchY2, matchW2, hitH);
                // Scales the orb shadow around 1.0 with an amplitude of 0.035 as animationTime
                // advances.
                float impulse = 1.0F + MathUtils.sin(elapsedTime * 3.0F) * 0.035F;
                float boxX = mainBtnX;
                float boxY = mainBtnY; 
                float boxW = 224F;
                float boxH = 44F;

                // Horizontal center of the orb and both title lines. Because boxW / 2 equals
                // r1Size and the box ends at rightX, this is also the button's center (1146 at
                // width 1280).
                float orbShadowX = rightX - r1Size;
                float orbShadowY = orbY + fullSize * 0.5F;
                float orbShadowSize = fullSize * 0.62F * impulse;
                drawShadow(orbShadowX, orbShadowY, orbShadowSize, orbShadowSize, isMatchOver ? ShopStyle.DIVIDER : ShopStyle.BORDER_DARK);
                Texture orbTex = loadTexture2("orb_pc_v4_dragon_phoenix_taiji");
                if (orbTex != null) {
                    float hoverPop = isMatchOver ? 3F : 0F;
                    // On hover the orb grows by 3 on each side (128 instead of 122), keeping the
                    // same center.
                    float sz = fullSize + hoverPop * 2F;
                    float orbX = orbShadowX - fullSize * 0.5F;
                    drawRegion(orbTex, orbX - hoverPop, orbY - hoverPop, sz, sz);
                }
                
                ShopStyle.drawPanel(this, boxX, boxY, boxW, boxH, isMatchOver);
                Color matchHL = SocialPanel.DARK_BROWN;
                drawDisc(boxX + 12F, boxY + boxH * 0.5F, 3.8F, matchHL);
                drawDisc(boxX + boxW - 12F, boxY + boxH * 0.5F, 3.8F, matchHL);
                drawCenteredText("开始对战 · 5V5", orbShadowX, matchY2 + matchH2 - 7F, 0.48F, boxW - 40F, matchHL);
                drawCenteredText("天庭 × 妖盟 仙魔对决", orbShadowX, matchY2 + 15.5F, 0.28F, boxW - 40F, matchHL);
                // Uses hitH rather than boxH, so clicking the orb also starts the match action.
                addClickArea(boxX, boxY, boxW, hitH, new MenuAction(0, this));

                // The three mode cards are stacked upward from 12 above the orb top, at offsets 0,
                // 58 and 116, and are hidden while ui.dirty is set.
                if (!ui.dirty) {
                    float mStartY = orbTop + 12F;
                    float modeX = rightX - 242F;
                    // 排位
                    boolean rankLocked = loggedIn && account.level < 15;
                    SocialPanel.drawEntryCard(this, modeX, mStartY + 116F, "bg_ranked_hall", rankLocked ? "问道排位(15级)" : "问道排位", rankLocked ? "15级解锁" : "仙途定段", Palette.GOLD, new MenuAction(1, this));
                    
                    // 演武
                    SocialPanel.drawEntryCard(this, modeX, mStartY + 58F, "mode_5v5", "万象演武", "5V5 · 3V3 · 乱斗", ShopStyle.CYAN, new MenuAction(2, this));
                    
                    // 组队
                    SocialPanel.drawEntryCard(this, modeX, mStartY, "mode_3v3", loggedIn ? "组队匹配" : "多模式演武", loggedIn ? "跨端开黑" : "1V1 · 训练营", ShopStyle.GOLD, new LobbyTask(loggedIn, this, 8));
                    
                }
                
                // 底部模式栏（水平排列）
                float sideY = 14F - s;
                float sideH = 36F;
                // The mode bar fits between the chat bar and the match button and is right-aligned
                // to the button. At 1280: start 342, room 676, width 348, x 670. At 900: start
                // 304, room 334, so width 334. If the room is below 160 the bar is skipped.
                float sideStartX = cta2W + 20F + 14F;
                float sideMaxW = (boxX - 16F) - sideStartX;
                float baseSideW = 348F;
                float sideW = Math.min(baseSideW, sideMaxW);
                if (sideW >= 160F) {
                    float sideX = boxX - 16F - sideW;
                    ShopStyle.drawSwitchBackground(this, sideX, sideY, sideW, sideH, false);
                    
                    String[] sideModes = { 
                        "九州世界", 
                        "渡劫闯关", 
                        "自定义房",
                        "活动任务" 
                    };
                    // Parallel to sideModes by index, so both arrays must keep the same length and
                    // order.
                    Runnable[] sideActions = {
                        new MenuAction(3, this),
                        new MenuAction(4, this),
                        new LobbyTask(loggedIn, this, 10),
                        new MenuAction(5, this)
                    };
                    
                    // A 348-wide bar gives four cells of 87.
                    float cellW = sideW / sideModes.length;
                    for (int i = 0; i < sideModes.length; i++) {
                        float cellXRaw = sideX + i * cellW;
                        float cellX = cellXRaw;
                        float cellH = sideH;
                        boolean cellHov = isHovered(cellX, sideY, cellW, cellH);
                        
                        // Thin dividers go between cells only, and the hover fill is inset 3 units
                        // on every side.
                        if (i > 0) drawRegion(cellX, sideY + 8F, 1F, sideH - 16F, ShopStyle.DIVIDER);
                        if (cellHov) drawSmallButton(cellXRaw + 3F, sideY + 3F, cellW - 6F, sideH - 6F, ShopStyle.ACCENT_DARK);
                        
                        drawCenteredText(sideModes[i], cellX + cellW * 0.5F, sideY + 24F, 0.36F, cellW - 8F, cellHov ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                        addClickArea(cellXRaw, sideY, cellW, cellH, sideActions[i]);
                    }
                }


                // 好友面板最后绘制，盖在其余内容之上
                if (ui.dirty) {
                    // Drawn after everything else so it covers the lobby. It receives the screen
                    // width, the top edge and a y 10 above the orb's top.
                    ui.render(this, width, topY, orbTop + 10F, loggedIn);
                }
                
            } else {
                // The non-compact path draws nothing here and leaves everything to drawHomeLayout.
                drawHomeLayout();
            }
        
    }

}
