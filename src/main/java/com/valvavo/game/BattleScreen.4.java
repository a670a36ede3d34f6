/*
 * Holds the state of the game's entry screen and draws it on each call to drawHome, rebuilding the
 * clickable regions as it goes. drawHome picks one of two layouts from compactLayout, and treats
 * the service as online exactly when account.baseUrl is non-empty; that flag changes labels,
 * colors and which action each button gets. Each control is drawn with the screen's drawing
 * helpers and registered through addClickTarget or a drawButton-style helper, together with a
 * Runnable action object. Modal dialogs are drawn last, after the base layer. Opening one clears
 * clickTargets, so only the dialog's own buttons respond.
 */
package com.valvavo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;

import app.support.AppUtils;

/**
 * Most fields are public and non-final, so drawHome uses whatever values they hold when it runs.
 * Only the three colors, menuState, clickTargets, logEntries, inputHandler and
 * compactLayout are final.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color ACCENT_COLOR = shadowColor;
    public static final Color FOOTER_COLOR = mutedTextColor;
    public static final Color NOTICE_TEXT_COLOR = COLOR_TEXT_BRIGHT;
    /**
     * These four flags choose the compact-layout modal; drawHome checks them in the order region,
     * account, age notice, announcement and draws only the first one set.
     */
    public boolean drawn;
    public boolean accountDialogOpen;
    public boolean busy2;
    /**
     * Vertical margin around the 720-unit design height: overlays span from -scrollY with
     * height 720 + 2 * scrollY, and top or bottom anchored elements are shifted by it.
     */
    public float scrollY;
    public boolean announcementOpen;
    public float cameraY;
    /**
     * Decides whether the desktop account dialog shows a server-address button or a hint line in
     * its place.
     */
    public boolean originEmpty;
    /**
     * Together with hasRefreshCredential and the online flag, picks the start button label and whether
     * the guest buttons appear in the account dialogs.
     */
    public boolean hasGuestCredential;
    public boolean hasRefreshCredential;
    public float scrollOffset;
    public boolean paused;
    public boolean dirty;
    public boolean busy;
    public ApiClient account;
    public float screenWidth;
    public AudioManager2 audioManager;
    public FreeTypeFontGenerator fontGenerator;
    public com.badlogic.gdx.utils.JsonValue settingsJson;
    public com.badlogic.gdx.utils.JsonValue profileJson;
    public com.badlogic.gdx.graphics.Texture backgroundTexture;
    public com.badlogic.gdx.graphics.Texture portalTexture;
    public com.badlogic.gdx.graphics.g2d.NinePatch frameNinePatch;
    public com.badlogic.gdx.graphics.g2d.NinePatch atlas3;
    public com.badlogic.gdx.utils.JsonValue heroesJson;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public com.badlogic.gdx.utils.JsonValue itemsJson;
    public float touchX;
    public float touchY;
    public boolean initialized;
    public boolean connecting;
    public com.badlogic.gdx.Preferences preferences;
    public final LoginState menuState;
    public String version;
    public float elapsed;
    public int frameCount;
    /**
     * Receives every click region registered during a draw; both layouts empty it when a modal
     * opens so the screen behind the dialog cannot be clicked.
     */
    public final ArrayList clickTargets;
    /**
     * Elements are cast to String, and only the first five are listed in either region dialog.
     */
    public final ArrayList logEntries;
    public String accountName;
    public String statusMessage;
    public String adventureId;
    public boolean showLog;
    public int selectedIndex;
    public int retryCount;
    public String caption;
    public final PlatformBridge inputHandler;
    /**
     * Chooses the layout for the whole call: false runs the compact branch and returns early, true
     * falls through to the desktop branch.
     */
    public final boolean compactLayout;

    // Draws the home/login screen: the compact layout with side buttons, or the desktop layout.
    public final void drawHome() {
        // Copied to a local up front because both layouts' region dialogs iterate it.
        ArrayList regions = logEntries;
        if (!compactLayout) {
            float left = getLeftInset();
            float right = screenWidth - getRightInsetScale();
            // An empty baseUrl means offline. This one flag switches labels, the status dot color
            // and the action attached to several buttons.
            boolean online = !account.baseUrl.isEmpty();
            float cardX = left + 18.0F;
            // The top card is anchored to the top margin: with scrollY 0 it sits at y 640 and
            // its 62-unit height reaches 702, just under the 720 design top.
            float cardY = scrollY + 640.0F;
            Color panelFill = ShopStyle.PANEL_FILL;
            Color panelBorder = ShopStyle.PANEL_BORDER;
            drawSmallButton(cardX, cardY, 294.0F, 62.0F, panelFill);
            // Border colors are null-checked before stroking, so a null border color skips the
            // outline rather than passing null to the stroke helper.
            if (panelBorder != null) {
                drawMediumButton(cardX, cardY, 294.0F, 62.0F, panelBorder);
            }
            float stripeX = cardX + 1.0F;
            float stripeY = cardY + 8.0F;
            Color accent = ACCENT_COLOR;
            // The accent stripe runs 46 of the card's 62 units, inset 8 at the bottom and 8 at the
            // top, one unit from the card's left edge.
            drawRegion(stripeX, stripeY, 3.2F, 46.0F, accent);
            Color primary = ShopStyle.TEXT_PRIMARY;
            drawDisc(cardX + 20.0F, cardY + 44.0F, 6.0F, primary);
            float textX = cardX + 34.0F;
            drawScaledText("\u51cc \u9704 \u51b2 \u7a81", textX, cardY + 54.0F, 0.64F, primary);
            drawScaledText("\u4ed9\u4fa0 5V5", cardX + 182.0F, cardY + 50.0F, 0.38F, 96.0F, ShopStyle.TEXT_ACCENT);
            drawScaledText(AppUtils.concatPair("Ver ", version), textX, cardY + 23.0F, 0.34F, ShopStyle.TEXT_SUBTLE);
            float badgeX = cardX + 114.0F;
            float badgeY = cardY + 7.0F;
            Color badgeFill = ShopStyle.BADGE_FILL;
            Color highlight = ShopStyle.HIGHLIGHT;
            drawLargeButton(badgeX, badgeY, 118.0F, 22.0F, badgeFill);
            if (highlight != null) {
                drawFrame(badgeX, badgeY, 118.0F, 22.0F, highlight);
            }
            // The badge text is centred at cardX + 173, the middle of the 118-wide badge that
            // starts at cardX + 114.
            drawCenteredText(online ? "\u8de8\u7aef\u8054\u673a\u5c31\u7eea" : "\u79bb\u7ebf\u6f14\u6b66\u53ef\u7528", cardX + 173.0F,
                    cardY + 22.0F, 0.3F, 108.0F, highlight);
            // The login button is right-aligned with an 18-unit margin: it spans right - 146 to
            // right - 18.
            float loginX = right - 128.0F - 18.0F;
            float loginY = scrollY + 656.0F;
            drawLargeButton(loginX, loginY, 128.0F, 40.0F, panelFill);
            if (accent != null) {
                drawFrame(loginX, loginY, 128.0F, 40.0F, accent);
            }
            // The label depends on two flags: offline gets one fixed label, and online picks
            // between two labels by hasRefreshCredential.
            drawCenteredText(online ? hasRefreshCredential ? "\u5207\u6362\u8d26\u53f7" : "\u8d26\u53f7\u767b\u5f55" : "\u8fde\u63a5\u670d\u52a1",
                    loginX + 64.0F, loginY + 26.0F, 0.4F, 110.0F, primary);
            // The click target is registered with the same rectangle as the drawn button, so what
            // is drawn and what can be clicked match.
            addClickArea(loginX, loginY, 128.0F, 40.0F, new LobbyTask(this, online, 0));
            float sideX = right - 64.0F - 18.0F;
            // The side column starts 54 below scrollY + 582 so the first 54-high button ends
            // at that line; with scrollY 0 the buttons sit at y 528, 466, 404, 342 and 280.
            float sideTop = scrollY + 582.0F - 54.0F;
            String[] labels = new String[5];
            labels[0] = "\u516c\u544a";
            labels[1] = "\u79bb\u7ebf5V5";
            AudioManager2 audio = audioManager;
            // This label is read from audio.muted during the draw, so it follows the current mute
            // state every frame.
            labels[2] = !audio.enabled ? "\u9759\u97f3" : "\u97f3\u6548";
            labels[3] = "\u4fee\u590d";
            labels[4] = "\u65e5\u5fd7";
            String[] icons = {"icon_mail.png", "nav_heroes.png", "icon_audio.png", "icon_settings.png",
                    "icon_scoreboard.png"};
            // labels, icons and actions are parallel arrays indexed by the same i, so reordering
            // one requires reordering all three.
            Runnable[] actions = {new MenuActions(12, this), new MenuActions(23, this), new MenuAction(8, this),
                    new MenuActions(25, this), new MenuActions(26, this)};
            for (int i = 0; i < 5; i++) {
                // Buttons step down by 62 while each is 54 high, leaving an 8-unit gap between
                // them.
                float buttonY = sideTop - i * 62.0F;
                Color fill = ShopStyle.PANEL_FILL;
                Color border = ShopStyle.PANEL_BORDER;
                drawSmallButton(sideX, buttonY, 64.0F, 54.0F, fill);
                if (border != null) {
                    drawMediumButton(sideX, buttonY, 64.0F, 54.0F, border);
                }
                // When the icon cannot be loaded, the label alone is drawn, lower in the button
                // and at a slightly larger scale, so the button still shows text.
                com.badlogic.gdx.graphics.Texture icon = loadMobileTexture(icons[i]);
                if (icon != null) {
                    float iconCenterX = sideX + 32.0F;
                    // The halo behind the icon uses the panel border color and is centred on the
                    // same point as the 22x22 icon, which is drawn from iconCenterX - 11.
                    drawRing(iconCenterX, buttonY + 36.0F, 12.5F, border);
                    batch.draw(icon, iconCenterX - 11.0F, buttonY + 25.0F, 22.0F, 22.0F);
                    drawCenteredText(labels[i], iconCenterX, buttonY + 17.0F, 0.31F, 56.0F, ShopStyle.TEXT_PRIMARY);
                } else {
                    drawCenteredText(labels[i], sideX + 32.0F, buttonY + 34.0F, 0.34F, 56.0F, ShopStyle.TEXT_PRIMARY);
                }
                String label = labels[i];
                addClickArea(sideX, buttonY, 64.0F, 54.0F, actions[i]);
            }
            // The lower controls are centred horizontally on half the screen width but use fixed y
            // values, so unlike the top card they do not move with scrollY.
            float centerX = screenWidth * 0.5F;
            float regionX = centerX - 172.0F;
            Color barFill = ShopStyle.PANEL_FILL;
            Color barBorder = ShopStyle.PANEL_BORDER;
            drawLargeButton(regionX, 186.0F, 344.0F, 36.0F, barFill);
            if (barBorder != null) {
                drawFrame(regionX, 186.0F, 344.0F, 36.0F, barBorder);
            }
            String regionLabel = AppUtils.concatTriple(online ? "\u6d41\u7545 \u00b7 " : "\u6f14\u6b66 \u00b7 ",
                    getRegionName(adventureId), "   \u6362\u533a >");
            // The status dot sits 8 units left of the label's left edge. The width is capped at
            // 300, matching the text's max width; a 200-wide label centred at centerX puts the dot
            // at centerX - 108.
            drawDisc(centerX - Math.min(300.0F, measureText(regionLabel, 0.4F)) * 0.5F - 8.0F, 204.0F, 4.5F,
                    online ? ShopStyle.STATUS_ONLINE : ACCENT_COLOR);
            Color bodyColor = ShopStyle.TEXT_BODY;
            drawCenteredText(regionLabel, centerX + 6.0F, 210.0F, 0.4F, 300.0F, bodyColor);
            addClickArea(regionX, 186.0F, 344.0F, 36.0F, new MenuActions(27, this));
            float startX = centerX - 164.0F;
            // The hover state is computed from the same rectangle that is registered as the click
            // target a few lines later.
            ShopStyle.drawPrimaryButton(this, startX, 116.0F, 328.0F, 60.0F, isHovered(startX, 116.0F, 328.0F, 60.0F));
            // Online, the main label falls back from previous game to guest credentials to a
            // default label. Offline always shows the lobby label and attaches a different
            // MenuAction.
            if (online) {
                drawCenteredText(hasRefreshCredential ? "\u7ee7\u7eed\u4e0a\u6b21\u6e38\u620f"
                        : hasGuestCredential ? "\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2" : "\u8fdb\u5165\u6f14\u6b66\u5927\u5385", centerX,
                        162.0F, 0.54F, 304.0F, ShopStyle.BUTTON_LABEL);
                drawCenteredText("\u5b98\u65b9\u8054\u673a\u4e92\u901a \u00b7 \u6781\u901f\u767b\u5f55", centerX, 136.0F, 0.3F, 304.0F,
                        ShopStyle.BUTTON_SUBLABEL);
                addClickArea(startX, 116.0F, 328.0F, 60.0F, new MenuActions(28, this));
            } else {
                drawCenteredText("\u8fdb\u5165\u6f14\u6b66\u5927\u5385", centerX, 162.0F, 0.54F, 304.0F, ShopStyle.BUTTON_LABEL);
                drawCenteredText("\u672c\u5730\u6f14\u6b66 \u00b7 \u4e0d\u540c\u6b65", centerX, 136.0F, 0.3F, 304.0F, ShopStyle.BUTTON_SUBLABEL);
                addClickArea(startX, 116.0F, 328.0F, 60.0F, new MenuActions(29, this));
            }
            // The secondary bar below the start button swaps meaning with the online flag: online
            // it offers offline entry, offline it attaches MenuAction 3 under a highlighted label.
            float offlineX = centerX - 122.0F;
            drawLargeButton(offlineX, 74.0F, 244.0F, 34.0F, ShopStyle.SECONDARY_FILL);
            if (barBorder != null) {
                drawFrame(offlineX, 74.0F, 244.0F, 34.0F, barBorder);
            }
            if (online) {
                drawCenteredText("\u79bb\u7ebf\u8fdb\u5165 \u00b7 \u672c\u5730\u6f14\u6b66", centerX, 97.0F, 0.36F, 224.0F, bodyColor);
                addClickArea(offlineX, 74.0F, 244.0F, 34.0F, new MenuAction(15, this));
            } else {
                drawCenteredText("\u5c1d\u8bd5\u91cd\u8fde\u8054\u673a\u670d", centerX, 97.0F, 0.36F, 224.0F, ShopStyle.HIGHLIGHT);
                addClickArea(offlineX, 74.0F, 244.0F, 34.0F, new MenuActions(3, this));
            }
            // The footer width is clamped between 460 and 860. If right - left is 1280 the width
            // is 860; if it is 500, min gives 300 and max raises it to 460.
            float footerWidth = Math.max(460.0F, Math.min(right - left - 200.0F, 860.0F));
            // The footer moves down by scrollY so it stays at the bottom edge of the extended
            // area.
            float footerY = 14.0F - scrollY;
            float footerX = centerX - footerWidth * 0.5F;
            drawSmallButton(footerX, footerY, footerWidth, 44.0F, barFill);
            if (barBorder != null) {
                drawMediumButton(footerX, footerY, footerWidth, 44.0F, barBorder);
            }
            // The text width leaves 11 units of padding on each side inside the footer panel.
            float textWidth = footerWidth - 22.0F;
            drawCenteredText("\u62b5\u5236\u4e0d\u826f\u6e38\u620f\uff0c\u62d2\u7edd\u76d7\u7248\u6e38\u620f\u3002\u6ce8\u610f\u81ea\u6211\u4fdd\u62a4\uff0c\u8c28\u9632\u53d7\u9a97\u4e0a\u5f53\u3002\u9002\u5ea6\u6e38\u620f\u76ca\u8111\uff0c\u6c89\u8ff7\u6e38\u620f\u4f24\u8eab\u3002\u5408\u7406\u5b89\u6392\u65f6\u95f4\uff0c\u4eab\u53d7\u5065\u5eb7\u751f\u6d3b\u3002",
                    centerX, footerY + 37.0F, 0.33F, textWidth, bodyColor);
            String credits = AppUtils.concatPair("\u300a\u51cc\u9704\u51b2\u7a81\u300b \u00b7 \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u8de8\u7aef\u4e92\u901a\u7248 \u00b7 Ver ",
                    version);
            Color footerColor = FOOTER_COLOR;
            drawCenteredText(credits, centerX, footerY + 19.0F, 0.31F, textWidth, footerColor);
            // The corner button shares the footer's baseline of 14 - scrollY and sits 78 units
            // in from the right inset.
            ShopStyle.drawCornerButton(this, right - 78.0F, 14.0F - scrollY, new MenuActions(4, this));
            boolean regionOpen = drawn;
            ArrayList targets = clickTargets;
            if (regionOpen) {
                // Clearing after the base layer was drawn drops every target registered so far
                // this frame, so only the dialog's buttons added below stay clickable.
                targets.clear();
                float inset = scrollY;
                // The dim overlay starts at -scrollY with height 720 + 2 * scrollY,
                // covering the whole extended viewport behind the dialog.
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                // The dialog is centred horizontally; on a 1280-wide screen dialogX is 330.
                float dialogX = (screenWidth - 620.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 120.0F, 620.0F, 480.0F, new MenuActions(5, this));
                drawPanel(dialogX, 120.0F, 620.0F, 480.0F);
                drawTitle("\u9009\u62e9\u4ed9\u57df\u5927\u533a", screenWidth * 0.5F, 576.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, 620.0F + dialogX - 28.0F, 572.0F, 14.0F, new MenuActions(6, this));
                // At most five regions are listed, at y 472, 410, 348, 286 and 224; any extra
                // entries in regionNames are not shown.
                for (int i = 0; i < Math.min(5, regions.size()); i++) {
                    String region = (String) regions.get(i);
                    // The current region is found by String equality and marked with a prefix and
                    // the selected style; a null adventureId simply leaves every row unselected.
                    boolean selected = region.equals(adventureId);
                    drawLabeledButton(AppUtils.concatTriple(selected ? "\u25cf " : "", getRegionName(region),
                            online ? "  \u00b7  \u6d41\u7545" : "  \u00b7  \u79bb\u7ebf\u6f14\u6b66"), dialogX + 34.0F,
                            472.0F - i * 62, 552.0F, 50.0F, selected, new RoomCommandTask(0, this, region));
                }
                drawLabeledButton("\u5173\u95ed", screenWidth * 0.5F - 100.0F, 140.0F, 200.0F, 44.0F, false, new MenuActions(7, this));
            } else if (accountDialogOpen) {
                targets.clear();
                float inset = scrollY;
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                float dialogX = (screenWidth - 620.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 125.0F, 620.0F, 470.0F, new MenuActions(8, this));
                drawPanel(dialogX, 125.0F, 620.0F, 470.0F);
                drawTitle("\u8d26\u53f7\u4e0e\u8de8\u7aef\u767b\u5f55", screenWidth * 0.5F, 571.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, 620.0F + dialogX - 28.0F, 567.0F, 14.0F, new MenuActions(9, this));
                // The two 268-wide columns sit at dialogX + 34 and dialogX + 318, leaving a
                // 16-unit gap and 34 units of margin on both sides of the 620-wide dialog.
                float leftColumnX = dialogX + 34.0F;
                drawLabeledButton("\u8d26\u53f7\u5bc6\u7801\u767b\u5f55", leftColumnX, 451.0F, 268.0F, 54.0F, true, new MenuActions(10, this));
                float rightColumnX = dialogX + 50.0F + 268.0F;
                drawLabeledButton("\u6362\u673a\u7801\u767b\u5f55", rightColumnX, 451.0F, 268.0F, 54.0F, false, new MenuActions(11, this));
                drawLabeledButton("\u65b0\u5efa\u8d26\u53f7", leftColumnX, 381.0F, 268.0F, 54.0F, false, new MenuActions(13, this));
                drawLabeledButton("\u627e\u56de\u5bc6\u7801", rightColumnX, 381.0F, 268.0F, 54.0F, false, new MenuActions(14, this));
                // The guest row is drawn only when guest credentials exist; otherwise that row is
                // left empty.
                if (hasGuestCredential) {
                    drawLabeledButton("\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2", leftColumnX, 311.0F, 268.0F, 50.0F, false, new MenuActions(15, this));
                    drawLabeledButton("\u79fb\u9664\u6e38\u5ba2\u51ed\u636e", rightColumnX, 311.0F, 268.0F, 50.0F, false, new MenuActions(16, this));
                }
                drawCenteredText("\u6e38\u5ba2\u8bf7\u5728\u6e05\u6570\u636e\u6216\u6362\u673a\u524d\u7ed1\u5b9a\u8d26\u53f7\u4ee5\u4fdd\u7559\u8de8\u7aef\u8d44\u4ea7",
                        screenWidth * 0.5F, 241.0F, 0.44F, 560.0F, footerColor);
                drawLabeledButton("\u5173\u95ed", screenWidth * 0.5F - 100.0F, 149.0F, 200.0F, 46.0F, false, new MenuActions(17, this));
            } else if (busy2) {
                targets.clear();
                float inset = scrollY;
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                float dialogX = (screenWidth - 680.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 180.0F, 680.0F, 360.0F, new MenuActions(18, this));
                drawPanel(dialogX, 180.0F, 680.0F, 360.0F);
                drawTitle("\u9002\u9f84\u63d0\u793a\uff08CADPA 16+\uff09", screenWidth * 0.5F, 516.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, dialogX + 680.0F - 28.0F, 512.0F, 14.0F, new MenuActions(19, this));
                float dialogCenterX = screenWidth * 0.5F;
                Color noticeText = NOTICE_TEXT_COLOR;
                drawCenteredText("1. \u300a\u51cc\u9704\u51b2\u7a81\u300b\u662f\u4e00\u6b3e\u4e1c\u65b9\u4ed9\u4fa0\u9898\u6750\u7acb\u4f53\u7ade\u6280\u5bf9\u6297\u6e38\u620f\uff0c\u9002\u7528\u4e8e\u5e74\u6ee1 16 \u5468\u5c81\u53ca\u4ee5\u4e0a\u7528\u6237\u3002",
                        dialogCenterX, 430.0F, 0.44F, 624.0F, noticeText);
                drawCenteredText("2. \u5efa\u8bae\u672a\u6210\u5e74\u4eba\u5728\u5bb6\u957f\u76d1\u62a4\u4e0b\u5408\u7406\u5b89\u6392\u6e38\u620f\u65f6\u95f4\uff0c\u6ce8\u610f\u52b3\u9038\u7ed3\u5408\u3001\u9002\u5ea6\u7ade\u6280\u3002",
                        screenWidth * 0.5F, 386.0F, 0.44F, 624.0F, noticeText);
                drawCenteredText("3. \u6e38\u620f\u5185\u5305\u542b\u56e2\u961f\u534f\u4f5c\u3001\u7b56\u7565\u5bf9\u6297\u4e0e\u5b9e\u65f6\u6c9f\u901a\u529f\u80fd\uff0c\u8bf7\u6587\u660e\u7ade\u6280\u3001\u62d2\u7edd\u6c89\u8ff7\u3002",
                        screenWidth * 0.5F, 342.0F, 0.44F, 624.0F, footerColor);
                drawLabeledButton("\u6211\u77e5\u9053\u4e86", screenWidth * 0.5F - 110.0F, 208.0F, 220.0F, 48.0F, true, new MenuActions(20, this));
            } else if (announcementOpen) {
                targets.clear();
                float inset = scrollY;
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                float dialogX = (screenWidth - 680.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 170.0F, 680.0F, 380.0F, new MenuActions(21, this));
                drawPanel(dialogX, 170.0F, 680.0F, 380.0F);
                drawTitle("\u300a\u51cc\u9704\u51b2\u7a81\u300bS1 \u8d5b\u5b63\u516c\u544a", screenWidth * 0.5F, 526.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, dialogX + 680.0F - 28.0F, 522.0F, 14.0F, new MenuActions(22, this));
                float dialogCenterX = screenWidth * 0.5F;
                Color noticeText = NOTICE_TEXT_COLOR;
                drawCenteredText("\u00b7 S1\u300c\u6708\u7167\u51cc\u9704\u300d\u8d5b\u5b63\u5168\u9762\u5f00\u542f\uff0c\u652f\u6301 5v5 / 10v10 / 3v3 / 1v1 / \u65e0\u9650\u706b\u529b\u5168\u73a9\u6cd5\u3002",
                        dialogCenterX, 442.0F, 0.42F, 624.0F, noticeText);
                drawCenteredText("\u00b7 \u539f\u751f\u5b89\u5353\u5f15\u64ce\u5df2\u542f\u7528 GLES3 \u6781\u901f\u6e32\u67d3\u300160\u5e27\u5e73\u6ed1\u6447\u6746\u4e0e 104 \u4ef6\u4ed9\u5668\u5b8c\u6574\u5408\u6210\u6811\u3002",
                        screenWidth * 0.5F, 398.0F, 0.42F, 624.0F, footerColor);
                drawCenteredText("\u00b7 \u7eaf\u5e7f\u544a\u53d8\u73b0\uff08IAA\uff09\u5408\u89c4\u6a21\u5f0f\uff0c\u516c\u5e73\u7ade\u6280\u65e0\u6570\u503c\u4ed8\u8d39\uff0c\u5168\u82f1\u96c4\u56fe\u9274\u4e0e\u8bad\u7ec3\u8425\u514d\u8d39\u5f00\u653e\u3002",
                        screenWidth * 0.5F, 354.0F, 0.42F, 624.0F, noticeText);
                drawCenteredText("\u00b7 \u79bb\u7ebf\u6f14\u6b66\u6a21\u5f0f\u65e0\u9700\u8054\u7f51\u5373\u53ef\u7545\u73a9\u5b8c\u6574 AI 5v5 \u5bf9\u6218\u3001\u4e5d\u5dde\u63a2\u7d22\u4e0e\u6e21\u52ab\u95ef\u5173\u3002",
                        screenWidth * 0.5F, 310.0F, 0.42F, 624.0F, ShopStyle.TEXT_ACCENT);
                drawLabeledButton("\u77e5\u9053\u4e86", screenWidth * 0.5F - 110.0F, 198.0F, 220.0F, 48.0F, true, new MenuActions(24, this));
            }
            // Returning here keeps the compact layout from falling through into the desktop
            // drawing below.
            return;
        }
        // In the desktop layout the dialog state lives in menuState's flags rather than in this
        // screen's own dialog booleans.
        LoginState menu = menuState;
        float width = screenWidth;
        float inset = scrollY;
        // top is the upper edge of the extended area; the status line and toolbar hang below it,
        // so they follow scrollY.
        float top = inset + 720.0F;
        float centerX = width * 0.5F;
        boolean online = !account.baseUrl.isEmpty();
        // The backdrop covers from -scrollY upward by scrollY + 250, so it grows with the
        // margin and always reaches the bottom edge.
        ShopStyle.drawBackground(this, 118.0F, 0.88F);
        drawIcon(0.0F, -scrollY, screenWidth, inset + 250.0F, 0.9F, true);
        float statusY = top - 44.0F;
        drawRing(26.0F, statusY + 11.0F, 4.5F, online ? ShopStyle.STATUS_ONLINE : ShopStyle.TEXT_PRIMARY);
        String status = online ? AppUtils.concatTriple("Ver ", version, " \u00b7 \u8de8\u7aef\u4e92\u901a")
                : AppUtils.concatTriple("Ver ", version, " \u00b7 \u79bb\u7ebf\u6f14\u6b66\u53ef\u7528");
        float statusTextY = statusY + 17.0F;
        Color bodyColor = ShopStyle.TEXT_BODY;
        drawScaledText(status, 38.0F, statusTextY, 0.37F, 210.0F, bodyColor);
        // The toolbar icons are laid out right to left, 46 units apart: fullscreen at width - 34,
        // then width - 80, width - 126 and width - 172.
        float toolbarY = top - 30.0F;
        float fullscreenX = width - 34.0F;
        // The label and the active state both come from the current fullscreen state, read twice
        // in the same call.
        ShopStyle.drawIconButton(this, fullscreenX, toolbarY, 17.5F, "icon_fullscreen",
                Gdx.graphics.isFullscreen() ? "\u7a97\u53e3" : "\u5168\u5c4f",
                Gdx.graphics.isFullscreen(), new MenuAction(12, this));
        float practiceX = fullscreenX - 46.0F;
        ShopStyle.drawIconButton(this, practiceX, toolbarY, 17.5F, "act_recall", "\u6f14\u6b66", false, new MenuAction(13, this));
        float noticeX = practiceX - 46.0F;
        ShopStyle.drawIconButton(this, noticeX, toolbarY, 17.5F, "icon_mail", "\u516c\u544a", menu.loginBusy, new FlagSetTask(menu, 0));
        ShopStyle.drawIconButton(this, noticeX - 46.0F, toolbarY, 17.5F, "icon_friends", online ? "\u8d26\u53f7" : "\u670d\u52a1", menu.dialogPending,
                new ActionTask4(menu, online, this, 3));
        float titleY = top - 52.0F;
        // The glow is placed 22 units below the title baseline.
        drawShadow(centerX, titleY - 22.0F, 236.0F, 52.0F, LoginState.MUTED_COLOR);
        float shadowX = centerX + 2.0F;
        Color titleShadow = darkPanel;
        // The title is drawn twice: first a shadow copy shifted 2 right and 2 down, then the
        // primary copy on top.
        drawTitle("\u51cc  \u9704  \u51b2  \u7a81", shadowX, titleY - 2.0F, 1.56F, titleShadow);
        Color primary = ShopStyle.TEXT_PRIMARY;
        drawTitle("\u51cc  \u9704  \u51b2  \u7a81", centerX, titleY, 1.56F, primary);
        float subtitleY = titleY - 62.0F;
        // Half the subtitle's measured width anchors the ornaments on both sides, so they stay
        // symmetric whatever the text width.
        float halfSubtitle = measureText("\u5929\u5ead VS \u5996\u76df  \u00b7  \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280",
                0.42F) * 0.5F;
        float subtitleLeft = centerX - halfSubtitle;
        float lineY = subtitleY - 7.0F;
        Color accentText = ShopStyle.TEXT_ACCENT;
        // Each 56-unit rule ends 12 units from the text, and the radius-3 dot at 8 units fills the
        // gap next to the text; the right side mirrors this.
        drawRegion(subtitleLeft - 68.0F, lineY, 56.0F, 1.2F, accentText);
        float dotY = subtitleY - 6.5F;
        drawDisc(subtitleLeft - 8.0F, dotY, 3.0F, primary);
        float subtitleRight = centerX + halfSubtitle;
        drawRegion(subtitleRight + 12.0F, lineY, 56.0F, 1.2F, accentText);
        drawDisc(subtitleRight + 8.0F, dotY, 3.0F, primary);
        drawTitle("\u5929\u5ead VS \u5996\u76df  \u00b7  \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280", centerX + 1.0F,
                subtitleY - 1.0F, 0.42F, titleShadow);
        drawTitle("\u5929\u5ead VS \u5996\u76df  \u00b7  \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280", centerX, subtitleY,
                0.42F, primary);
        float regionX = centerX - 156.0F;
        // lift grows with the margin and pulls the region bar and portal down. With scrollY
        // 50, lift is 10, so regionY is 190 and portalY is 96.
        float lift = inset * 0.2F;
        float regionY = 200.0F - lift;
        ShopStyle.drawRegionBar(this, regionX, regionY, 312.0F, 34.0F, isHovered(regionX, regionY, 312.0F, 34.0F));
        Color highlight = ShopStyle.HIGHLIGHT;
        drawDisc(regionX + 20.0F, regionY + 17.0F, 4.5F, highlight);
        float regionTextY = regionY + 23.0F;
        drawScaledText(online ? "\u6d41\u7545" : "\u79bb\u7ebf", regionX + 32.0F, regionTextY, 0.36F, 40.0F, highlight);
        // The region name is centred at shadowX (centerX + 2) within 152 units, between the left
        // status text and the right-aligned switch label.
        drawCenteredText(getRegionName(adventureId), shadowX, regionY + 23.5F, 0.41F, 152.0F, bodyColor);
        drawFittedText("\u6362\u533a >", regionX + 312.0F - 14.0F, regionTextY, 0.36F, 56.0F, primary);
        // The whole 312x34 bar is one click target, regardless of which part of the text is
        // clicked.
        addClickArea(regionX, regionY, 312.0F, 34.0F, new FlagSetTask(menu, 1));
        float portalX = centerX - 158.0F;
        float portalY = 106.0F - lift;
        String portalLabel;
        // Online, the label prefers the previous game, then guest credentials, then a default;
        // offline always shows the local-practice label.
        if (online) {
            if (hasRefreshCredential) {
                portalLabel = "\u7ee7\u7eed\u4e0a\u6b21\u6e38\u620f";
            } else if (hasGuestCredential) {
                portalLabel = "\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2";
            } else {
                portalLabel = "\u514d\u6ce8\u518c\u5feb\u901f\u8fdb\u5165";
            }
        } else {
            portalLabel = "\u672c\u5730\u6f14\u6b66 5V5";
        }
        // The action is built once and shared by the texture path and the fallback button, so both
        // paths do the same thing.
        MenuAction startAction = online ? new MenuAction(14, this) : new MenuAction(15, this);
        boolean hovered = isHovered(portalX, portalY, 316.0F, 82.0F);
        com.badlogic.gdx.graphics.Texture portal = loadTexture("btn_pc_v4_login_portal");
        if (portal != null) {
            // When hovered, the portal grows by 8 in width and 4 in height around the same centre.
            // The click target below keeps the unhovered 316x82 rectangle.
            float drawX = portalX - (hovered ? 4 : 0);
            float drawY = portalY - (hovered ? 2 : 0);
            float drawWidth = (hovered ? 8 : 0) + 316.0F;
            float drawHeight = (hovered ? 4 : 0) + 82.0F;
            Color tint = hovered ? Color.WHITE : bodyColor;
            // tint is Color.WHITE when hovered and bodyColor otherwise; after the portal draw the
            // same call is made again with Color.WHITE.
            batch.setColor(tint);
            batch.draw(portal, drawX, drawY, drawWidth, drawHeight);
            batch.setColor(Color.WHITE);
            // The label baseline is portalY + 49.5, based on the unhovered position, so it does
            // not move when the image grows.
            drawCenteredText(portalLabel, centerX, 41.0F + portalY + 8.5F, 0.52F, 232.0F, LoginState.ACCENT_COLOR);
            addClickArea(portalX, portalY, 316.0F, 82.0F, startAction);
        } else {
            // Without the portal texture, a standard primary button with the same rectangle, label
            // and action takes its place.
            drawLabeledButton(portalLabel, portalX, portalY, 316.0F, 82.0F, true, startAction);
        }
        // The link row moves down by a quarter of the margin, a little more than the region bar
        // and portal, which move by a fifth.
        float linksY = 66.0F - inset * 0.24F;
        // The two small links are shown only online; offline, the portal itself already starts
        // local practice.
        if (online) {
            ShopStyle.drawSmallButton(this, centerX - 124.0F - 6.0F, linksY, 124.0F, 28.0F, "\u8d26\u53f7\u7ba1\u7406", false, new FlagSetTask(menu, 2));
            ShopStyle.drawSmallButton(this, centerX + 6.0F, linksY, 124.0F, 28.0F, "\u672c\u5730\u6f14\u6b66", false, new MenuAction(16, this));
        }
        // Unlike the compact footer there is no lower bound here: the width is width - 190, capped
        // at 880.
        float footerWidth = Math.min(width - 190.0F, 880.0F);
        drawCenteredText("\u62b5\u5236\u4e0d\u826f\u6e38\u620f\uff0c\u62d2\u7edd\u76d7\u7248\u6e38\u620f\u3002\u6ce8\u610f\u81ea\u6211\u4fdd\u62a4\uff0c\u8c28\u9632\u53d7\u9a97\u4e0a\u5f53\u3002\u9002\u5ea6\u6e38\u620f\u76ca\u8111\uff0c\u6c89\u8ff7\u6e38\u620f\u4f24\u8eab\u3002\u5408\u7406\u5b89\u6392\u65f6\u95f4\uff0c\u4eab\u53d7\u5065\u5eb7\u751f\u6d3b\u3002",
                centerX, 44.0F - inset, 0.34F, footerWidth, bodyColor);
        String credits = AppUtils.concatPair("\u300a\u51cc\u9704\u51b2\u7a81\u300b \u00b7 \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280 \u00b7 \u8de8\u7aef\u4e92\u901a\u7248 Ver ",
                version);
        Color muted = mutedTextColor;
        drawCenteredText(credits, centerX, 24.0F - inset, 0.32F, footerWidth, muted);
        ShopStyle.drawCornerButton(this, width - 82.0F, 14.0F - inset, new FlagSetTask(menu, 3));
        // Only one desktop dialog is drawn per frame, checked in the order region, account,
        // notice, age notice.
        if (menu.recovering) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            // Clearing after the base layer discards its targets, so the dialog buttons registered
            // below are the only clickable ones.
            clearPending();
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
            float dialogX = (viewWidth - 540.0F) * 0.5F;
            drawPanel(dialogX, 144.0F, 540.0F, 432.0F);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle("\u9009\u62e9\u4ed9\u57df\u5927\u533a", dialogCenterX, 556.0F, 0.68F, primary);
            // Up to five rows at y 454, 400, 346, 292 and 238; each is 44 high, leaving 10-unit
            // gaps.
            for (int i = 0; i < Math.min(5, regions.size()); i++) {
                String region = (String) regions.get(i);
                boolean selected = region.equals(adventureId);
                ShopStyle.drawSmallButton(this, dialogX + 32.0F, 454.0F - i * 54, 476.0F, 44.0F,
                        AppUtils.concatTriple(selected ? "\u25cf " : "", getRegionName(region),
                        online ? " \u00b7 \u6d41\u7545" : " \u00b7 \u79bb\u7ebf\u6f14\u6b66"), selected,
                        new GameActionTask2(menu, this, region, 7));
            }
            drawLabeledButton("\u5173\u95ed", dialogCenterX - 96.0F, 166.0F, 192.0F, 40.0F, false, new FlagSetTask(menu, 4));
        } else if (menu.dialogPending) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            clearPending();
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
            float dialogX = (viewWidth - 580.0F) * 0.5F;
            drawPanel(dialogX, 155.0F, 580.0F, 410.0F);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle("\u8d26\u53f7\u4e0e\u8de8\u7aef\u767b\u5f55", dialogCenterX, 545.0F, 0.68F, primary);
            ShopStyle.drawCloseButton(this, 580.0F + dialogX - 28.0F, 537.0F, 15.0F, new FlagSetTask(menu, 7));
            float leftColumnX = dialogX + 32.0F;
            drawLabeledButton("\u8d26\u53f7\u767b\u5f55", leftColumnX, 439.0F, 250.0F, 48.0F, true, new LoginMenuActions(menu, this, 0));
            // The columns sit at dialogX + 32 and dialogX + 298, each 250 wide; the right column
            // ends 32 from the 580-wide dialog's edge.
            float rightColumnX = dialogX + 48.0F + 250.0F;
            drawLabeledButton("\u6362\u673a\u767b\u5f55", rightColumnX, 439.0F, 250.0F, 48.0F, false, new LoginMenuActions(menu, this, 1));
            drawLabeledButton("\u53e6\u5efa\u65b0\u8d26\u53f7", leftColumnX, 377.0F, 250.0F, 48.0F, false, new LoginMenuActions(menu, this, 2));
            drawLabeledButton("\u627e\u56de\u5bc6\u7801", rightColumnX, 377.0F, 250.0F, 48.0F, false, new LoginMenuActions(menu, this, 3));
            // With guest credentials, the continue button appears only if hasRefreshCredential is also
            // set, otherwise a note is shown; the remove button appears whenever credentials
            // exist.
            if (hasGuestCredential) {
                if (hasRefreshCredential) {
                    drawLabeledButton("\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2", leftColumnX, 315.0F, 250.0F, 44.0F, false, new LoginMenuActions(menu, this, 4));
                } else {
                    drawCenteredText("\u5df2\u4fdd\u7559\u672c\u673a\u6e38\u5ba2\u8fdb\u5ea6", leftColumnX + 125.0F, 343.0F, 0.4F, 250.0F, muted);
                }
                ShopStyle.drawDangerButton(this, rightColumnX, 315.0F, 250.0F, 44.0F, "\u79fb\u9664\u6e38\u5ba2\u51ed\u636e", new LoginMenuActions(menu, this, 5));
            } else {
                drawTitle("\u540c\u4e00\u8d26\u53f7\u5728 Windows / \u7f51\u9875 / \u79fb\u52a8\u7aef\u89d2\u8272\u4e0e\u8d44\u4ea7\u4e92\u901a",
                        dialogCenterX, 337.0F, 0.4F, muted);
            }
            // The full-width 516 button spans both columns (250 + 16 + 250); without permission, a
            // hint line takes its place.
            if (originEmpty) {
                drawLabeledButton("\u8bbe\u7f6e\u6e38\u620f\u670d\u52a1\u5730\u5740", leftColumnX, 241.0F, 516.0F, 42.0F, false,
                        new LoginMenuActions(menu, this, 6));
            } else {
                drawTitle("\u6e38\u5ba2\u8bf7\u5728\u91cd\u88c5\u6216\u6362\u673a\u524d\u7ed1\u5b9a\u8d26\u53f7\u4e0e\u5bc6\u7801",
                        dialogCenterX, 259.0F, 0.38F, slateText);
            }
            drawLabeledButton("\u5173\u95ed", dialogCenterX - 96.0F, 179.0F, 192.0F, 40.0F, false, new FlagSetTask(menu, 8));
        } else if (menu.loginBusy) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            clearPending();
            Color overlay = ShopStyle.OVERLAY_DIM;
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, overlay);
            float dialogX = (viewWidth - 600.0F) * 0.5F;
            drawPanel(dialogX, 180.0F, 600.0F, 360.0F);
            // The notice title appends version through util.Strings.join, so it always shows the
            // running version.
            String noticeTitle = AppUtils.concatPair("\u6606\u4ed1\u4ed9\u57df\u516c\u544a \u00b7 Ver ", version);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle(noticeTitle, dialogCenterX, 520.0F, 0.68F, primary);
            String[] lines = {"1. \u684c\u9762\u5ba2\u6237\u7aef\u5168\u9762\u5bf9\u9f50 PC \u4ed9\u4fa0\u754c\u9762\u4e0e\u5b8c\u6574\u952e\u9f20\u64cd\u4f5c\u4f53\u9a8c\u3002",
                    "2. \u5347\u7ea7\u9752\u7eff\u6606\u4ed1\u4e09\u70b9\u5149\u7167\u4e0e GPU \u9aa8\u9abc\u63d2\u503c\uff0c\u9ad8\u5237\u9ad8\u5206\u66f4\u6d41\u7545\u3002",
                    "3. \u6218\u573a\u65b0\u589e\u5b8c\u6574\u767e\u4ef6\u88c5\u5907\u5546\u5e97\u3001\u56db\u9875\u6218\u7ee9\u9762\u677f\u4e0e\u516b\u5411\u4fe1\u53f7\u8f6e\u76d8\u3002",
                    "4. \u79bb\u7ebf 5V5 \u6f14\u6b66\u4e0e\u8054\u673a\u8de8\u7aef\u5927\u5385\u8d26\u53f7\u8fdb\u5ea6\u4e92\u901a\uff0c\u7545\u73a9\u65e0\u5fe7\u3002"};
            // The four notice lines are left-aligned at y 446, 404, 362 and 320, each limited to
            // 528 units wide.
            for (int i = 0; i < 4; i++) {
                drawScaledText(lines[i], dialogX + 36.0F, 446.0F - i * 42, 0.42F, 528.0F, ShopStyle.TEXT_BODY);
            }
            drawLabeledButton("\u77e5\u9053\u4e86", dialogCenterX - 100.0F, 204.0F, 200.0F, 42.0F, true, new FlagSetTask(menu, 5));
        } else if (menu.removing) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            clearPending();
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
            float dialogX = (viewWidth - 600.0F) * 0.5F;
            drawPanel(dialogX, 180.0F, 600.0F, 360.0F);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle("\u9002\u9f84\u63d0\u793a \u00b7 CADPA 16+", dialogCenterX, 520.0F, 0.68F, primary);
            String[] lines = {"1. \u672c\u6e38\u620f\u4e3a\u4e1c\u65b9\u4ed9\u4fa0\u9898\u6750 5V5 \u591a\u4eba\u7ade\u6280\u6e38\u620f\uff0c\u9002\u7528\u4e8e\u5e74\u6ee1 16 \u5468\u5c81\u53ca\u4ee5\u4e0a\u7528\u6237\u3002",
                    "2. \u6e38\u620f\u57fa\u4e8e\u67b6\u7a7a\u795e\u8bdd\u4e16\u754c\u89c2\uff0c\u753b\u9762\u8272\u5f69\u660e\u5feb\uff0c\u65e0\u8840\u8165\u6050\u6016\u5185\u5bb9\u3002",
                    "3. \u8bbe\u6709\u5b9e\u540d\u8ba4\u8bc1\u4e0e\u9632\u6c89\u8ff7\u5065\u5eb7\u7cfb\u7edf\uff0c\u8bf7\u5408\u7406\u5b89\u6392\u65f6\u95f4\uff0c\u6ce8\u610f\u4f11\u606f\u3002",
                    "4. \u6e38\u620f\u5021\u5bfc\u56e2\u961f\u534f\u4f5c\u4e0e\u516c\u5e73\u7ade\u6280\uff0c\u4e25\u7981\u4f7f\u7528\u7b2c\u4e09\u65b9\u4f5c\u5f0a\u7a0b\u5e8f\u3002"};
            for (int i = 0; i < 4; i++) {
                drawScaledText(lines[i], dialogX + 36.0F, 446.0F - i * 42, 0.42F, 528.0F, ShopStyle.TEXT_BODY);
            }
            drawLabeledButton("\u6211\u5df2\u77e5\u6653", dialogCenterX - 100.0F, 204.0F, 200.0F, 42.0F, true, new FlagSetTask(menu, 6));
        }
    }
}
