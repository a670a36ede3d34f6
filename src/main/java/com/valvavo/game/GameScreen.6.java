/*
 * A libGDX screen that draws the lobby, profile and feedback pages, handles battle entry failures
 * and battle exit, opens input prompts and manages cached textures and hero animations. Drawing is
 * layered out of drawRegion, drawPanel and the text helpers. Clickable regions come from button
 * calls and from clickTargets entries added while drawing, so input lines up with what was last drawn.
 * Several boolean flags together decide whether a game is in progress. exitBattle clears those
 * flags, and releaseCaches trims memory, but only on non-compact layouts.
 */
package com.valvavo.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements ScreenHost {
    public static final Color TITLE_COLOR = shadowColor;
    public static final Color MUTED_COLOR = mutedTextColor;
    public static final Color DIVIDER_COLOR = accentColor;
    public static final Color TEXT_COLOR = COLOR_TEXT_BRIGHT;
    public static final Color ROW_COLOR = COLOR_CARD;
    public static final Color ROW_HOVER_COLOR = laneColor;
    public float elapsedTime;
    public boolean loadingAssets;
    public float baseX;
    public float baseY;
    public boolean hasGuestCredential;
    public boolean battleActive;
    public boolean hasRefreshCredential;
    public boolean battleEnding;
    public boolean quickLoginAvailable;
    public boolean soundMuted;
    public boolean matchActive;
    public boolean matchLoading;
    public ApiClient account;
    public float screenWidth;
    public FreeTypeFontGenerator fontGenerator;
    public BitmapFont chatBox;
    public BitmapFont smallFont;
    public com.badlogic.gdx.graphics.Texture backgroundTexture;
    public com.badlogic.gdx.utils.JsonValue playerData;
    public com.badlogic.gdx.graphics.Texture logoTexture;
    public com.badlogic.gdx.utils.JsonValue rulesData;
    public com.badlogic.gdx.graphics.Texture frameTexture;
    public com.badlogic.gdx.graphics.Texture iconTexture;
    public com.badlogic.gdx.utils.JsonValue balanceData;
    public com.badlogic.gdx.graphics.Texture cardTexture;
    public com.badlogic.gdx.utils.JsonValue cachedInfo;
    public com.badlogic.gdx.graphics.Texture avatarTexture;
    public com.badlogic.gdx.utils.JsonValue gameState;
    public com.badlogic.gdx.graphics.g2d.NinePatch spriteSheet;
    public SupportTicket config;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public BattleConfig battleView;
    public CloudSave parentScreen;
    public com.badlogic.gdx.graphics.Texture backdropTexture;
    public com.badlogic.gdx.utils.JsonValue roomConfig;
    public float offsetX;
    public float offsetY;
    public com.badlogic.gdx.Preferences preferences;
    public final LobbyPanel inputState = new LobbyPanel();
    public final InputDialog prompt;
    public MatchSession battleState;
    /**
     * Keyed by asset path. trimTextureCache decides which entries to dispose by matching these
     * keys against fixed prefixes such as "bg_" or "mobile/lobby_".
     */
    public final HashMap textureCache;
    public float stateTimer;
    public int frameCount;
    public int phase;
    /**
     * drawProfileScreen appends one entry per match-history row every time it draws.
     */
    public final ArrayList clickTargets;
    public final HashMap iconCache;
    /**
     * A shared scratch layout for measuring text. It is not safe to measure two strings at once.
     */
    public final GlyphLayout glyphLayout;
    public String heroId;
    public String selectedMode;
    public String statusText;
    public String resultText;
    public final PlatformBridge inputHandler;
    /**
     * When true, releaseCaches does nothing, exitBattle skips the sprite cache reset, and
     * showPrompt may use the in-game dialog.
     */
    public final boolean compactLayout;

    /** Disposes cached lobby and menu textures so they are reloaded on demand. */
    public final void trimTextureCache() {
        // An empty map returns at once, before any iterator is created.
        HashMap map = textureCache;
        if (map.isEmpty()) {
            return;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            // A key is kept when it has none of the listed prefixes. Keys starting with "bg_",
            // "card_" or "mode_" are dropped. A "mobile/" key is dropped only if it matches one of
            // the listed sub-prefixes or one of the two exact names. For example, "mobile/lobby_x"
            // is disposed, while "mobile/hero_x" and "ui/x" are kept.
            if (!key.startsWith("bg_") && !key.startsWith("card_") && !key.startsWith("mode_")
                    && (!key.startsWith("mobile/") || !key.startsWith("mobile/lobby_")
                    && !key.startsWith("mobile/promo_") && !key.startsWith("mobile/nav_")
                    && !key.startsWith("mobile/medallion_") && !key.startsWith("mobile/btn_")
                    && !key.startsWith("mobile/avatar_frame_") && !key.startsWith("mobile/currency_")
                    && !key.startsWith("mobile/card_") && !key.startsWith("mobile/mode_")
                    && !key.startsWith("mobile/stage_") && !key.startsWith("mobile/adv_")
                    && !key.startsWith("mobile/victory_") && !key.startsWith("mobile/defeat_")
                    && !key.equals("mobile/icon_events.png") && !key.equals("mobile/icon_friends.png"))) {
                continue;
            }
            // A null value is still removed from the map; it just has nothing to dispose.
            if (entry.getValue() != null) {
                ((com.badlogic.gdx.graphics.Texture) entry.getValue()).dispose();
            }
            // Removing through the iterator, not the map, avoids a ConcurrentModificationException
            // during the loop.
            iterator.remove();
        }
    }

    /**
     * Later fills paint over earlier ones, so the order is: shadow, body, header band, gradient,
     * outlines, accent line, emblem. The shadow spans x-5..x+w+5 and y-6..y+h+4. The gradient
     * height is min(180, 0.45h), so h=614 gives 180 and h=200 gives 90. The emblem appears only
     * when w is at least 140; at w=140 its size is 30.8.
     */
    public final void drawPanel(float x, float y, float width, float height) {
        drawSmallButton(x - 5.0F, y - 6.0F, width + 10.0F, height + 10.0F, ShopStyle.shadow);
        drawSmallButton(x, y, width, height, ShopStyle.panel);
        float top = y + height;
        drawRegion(x + 4.0F, top - 54.0F, width - 8.0F, 50.0F, ShopStyle.header);
        drawIcon(x + 2.0F, y + 2.0F, width - 4.0F, Math.min(180.0F, 0.45F * height), 0.34F, true);
        float innerY = y + 5.0F;
        drawMediumButton(x + 5.0F, innerY, width - 10.0F, height - 10.0F, ShopStyle.inner);
        drawMediumButton(x, y, width, height, TITLE_COLOR);
        drawRegion(x + 12.0F, top - 2.0F, width - 24.0F, 2.0F, ShopStyle.accent);
        if (width >= 140.0F) {
            drawArrows(width / 2.0F + x, innerY, Math.min(48.0F, 0.22F * width));
        }
    }

    /**
     * Logs the failure and reports it to the platform. In normal runs it then shows a toast and
     * goes back to the lobby; in smoke mode or fail-fast mode it rethrows instead.
     */
    public final void handleBattleFailure(Throwable error) {
        // Gdx.app is null when no libGDX application is running, so logging is skipped then.
        Application app = Gdx.app;
        if (app != null) {
            app.error("GameClient", "battle failure", error);
        }
        PlatformBridge bridge = inputHandler;
        bridge.recordError("battle", error);
        // Boolean.getBoolean is true only if the system property valvavo.failFast is set to
        // "true", ignoring case.
        if (!bridge.smoke() && !Boolean.getBoolean("valvavo.failFast")) {
            showMessage(error instanceof OutOfMemoryError
                    ? "\u8bbe\u5907\u5185\u5b58\u4e0d\u8db3\uff0c\u8bf7\u5173\u95ed\u540e\u53f0\u5e94\u7528\u540e\u91cd\u8bd5"
                    : "\u672a\u80fd\u8fdb\u5165\u5bf9\u5c40\uff0c\u8bf7\u91cd\u8bd5");
            endBattle();
            return;
        }
        // An Error is rethrown unchanged. Any other throwable, checked ones included, is wrapped
        // in an IllegalStateException.
        if (error instanceof Error) {
            throw (Error) error;
        }
        throw new IllegalStateException(error);
    }

    public final boolean hasActiveGame() {
        // Any one of the four match or battle flags is enough to count as active. Without them,
        // the result is true only if gameState and parentScreen are both loaded and the adventure node
        // has "cells".
        if (!matchActive && !matchLoading && !battleActive && battleState == null) {
            com.badlogic.gdx.utils.JsonValue progressData = gameState;
            if (progressData == null || parentScreen == null || !progressData.get("adventure").has("cells")) {
                return false;
            }
        }
        return true;
    }

    public final void drawFeedbackScreen() {
        SupportTicket state = config;
        // Content is 800 wide and starts at center-400. The panel starts 30 to the left and is 860
        // wide, leaving a 30 margin on each side. The three 254-wide tabs at offsets 0, 273 and
        // 546 end exactly at 800.
        float center = screenWidth / 2.0F;
        float left = center - 400.0F;
        drawPanel(left - 30.0F, 35.0F, 860.0F, 614.0F);
        ApiClient session = account;
        String title = app.support.AppUtils.concatTriple(session.roleName, "    \u00b7    ", getRegionName(session.regionId));
        drawCenteredText(title, center, 627.0F, 0.59F, 790.0F, TITLE_COLOR);
        // The boolean argument is true only on the tab that matches the state. The first tab
        // matches when page is negative (composing). The second matches a ticket list (page >= 0,
        // no announcements). The third matches announcements.
        drawButton("\u65b0\u5efa\u53cd\u9988", left, 528.0F, 254.0F, state.current < 0, new StatAdjustTask(state, 0));
        drawButton("\u6211\u7684\u5de5\u5355", left + 273.0F, 528.0F, 254.0F, state.current >= 0 && !state.reportMode, new GameMenuTask(26, this));
        drawButton("\u7cfb\u7edf\u516c\u544a", left + 546.0F, 528.0F, 254.0F, state.current >= 0 && state.reportMode, new GameMenuTask(27, this));
        drawButton(state.selected >= 0 ? "\u8fd4\u56de\u5217\u8868" : "\u8fd4\u56de", left, 65.0F, 165.0F, false, new GameMenuTask(28, this));
        // A negative page means the category picker; otherwise a list or one opened item is shown.
        if (state.current < 0) {
            String match = state.channel;
            drawTitle(match.isEmpty() ? "\u8bf7\u9009\u62e9\u95ee\u9898\u7c7b\u578b"
                    : app.support.AppUtils.concatPair("\u5df2\u5173\u8054\u5bf9\u5c40    ", match), center, 489.0F, 0.59F, MUTED_COLOR);
            // Two columns of category buttons.
            for (int i = 0; i < 6; i++) {
                String[] category = SupportTicket.CATEGORIES[i];
                // This grid needs CATEGORIES to have at least six entries. Element 1 is the label,
                // and the whole array is handed to the action. i%2 picks the column (0 or 411
                // across) and i/2 the row (82 down per row), so i=5 lands at left+411, y 226.
                drawButton(category[1], i % 2 * 411 + left, 390 - i / 2 * 82, 389.0F, false, new MultiActionRunnable(this, 4, category));
            }
            drawTitle("\u8bf7\u52ff\u586b\u5199\u5bc6\u7801\u3001\u9a8c\u8bc1\u7801\u6216\u8eab\u4efd\u8bc1\u53f7\u3002\u56de\u590d\u53ef\u5728\u6211\u7684\u5de5\u5355\u67e5\u770b\u3002",
                    center, 187.0F, 0.52F, TEXT_COLOR);
            // The retry button appears only while an earlier submission is still held in
            // pendingSubmit.
            if (state.payload != null) {
                drawButton("\u91cd\u8bd5\u4e0a\u6b21\u63d0\u4ea4", left + 515.0F, 65.0F, 285.0F, true, new ScrollTask(this, state, 0));
            }
        } else {
            // A selected index of zero or more shows that item's detail; a negative one shows the
            // list.
            int selected = state.selected;
            ArrayList items = state.tickets;
            if (selected >= 0) {
                com.badlogic.gdx.utils.JsonValue ticket = (com.badlogic.gdx.utils.JsonValue) items.get(selected);
                drawCenteredText(state.reportMode ? "\u7cfb\u7edf\u516c\u544a"
                                : SupportTicket.categoryLabel(ticket) + "    " + ticket.getString("id") + "    " + ticket.getString("matchId", ""),
                        center, 493.0F, 0.57F, 795.0F, TITLE_COLOR);
                // Show up to eight lines of the conversation at the current offset.
                int line = 0;
                ArrayList lines;
                while (true) {
                    lines = state.lines;
                    // Stops after eight lines or at the end of lines, whichever comes first, so a
                    // short conversation needs no padding.
                    if (line >= 8 || state.scrollOffset + line >= lines.size()) {
                        break;
                    }
                    drawScaledText((String) lines.get(state.scrollOffset + line), left, 451 - line * 30, 0.55F, TEXT_COLOR);
                    line++;
                }
                if (state.scrollOffset > 0) {
                    drawButton("\u4e0a\u4e00\u6bb5", left + 200.0F, 65.0F, 173.0F, false, new StatAdjustTask(state, 1));
                }
                // Shows the page as lineOffset/8+1 out of the ceiling of size/8, at least 1. For
                // example, offset 8 with 17 lines gives "2 / 3", and no lines gives "1 / 1".
                String pageText = state.scrollOffset / 8 + 1 + " / " + Math.max(1, (lines.size() + 7) / 8);
                drawTitle(pageText, left + 476.0F, 105.0F, 0.55F, MUTED_COLOR);
                // "Next" appears only when at least one line lies past the eight being shown.
                if (state.scrollOffset + 8 < lines.size()) {
                    drawButton("\u4e0b\u4e00\u6bb5", left + 627.0F, 65.0F, 173.0F, false, new StatAdjustTask(state, 2));
                }
                // Announcements are read-only, so there are no reply or rating controls after the
                // pager.
                if (state.reportMode) {
                    return;
                }
                boolean resolved = ticket.getString("status").equals("resolved");
                String replyLabel = resolved ? "\u91cd\u65b0\u6253\u5f00" : "\u8865\u5145\u8bf4\u660e";
                // Replies stay open while the ticket has fewer than 80 messages. At 80 or more, a
                // notice is drawn instead of the reply button.
                if (ticket.get("messages").size < 80) {
                    drawButton(replyLabel, left, 151.0F, 225.0F, true, new FeedbackPromptTask(this, replyLabel, ticket, resolved));
                } else {
                    drawCenteredText("\u4f1a\u8bdd\u5df2\u6ee1\uff0c\u8bf7\u65b0\u5efa\u5de5\u5355", left + 113.0F, 190.0F, 0.5F, 220.0F,
                            TITLE_COLOR);
                }
                if (resolved) {
                    // Only a rating above zero counts as already rated and hides the star buttons.
                    int rating = ticket.getInt("rating", 0);
                    if (rating > 0) {
                        drawTitle(app.support.AppUtils.joinWithInt("\u5df2\u8bc4\u4ef7    ", rating, " \u661f"), left + 531.0F, 190.0F, 0.56F, MUTED_COLOR);
                        return;
                    }
                    // Draws five star buttons 109 apart, starting at left+264. Star s sits at
                    // left+264+(s-1)*109 and passes s to its action.
                    for (int stars = 1; stars <= 5; stars++) {
                        drawButton(stars + " \u661f", (stars - 1) * 109 + (264.0F + left), 151.0F, 100.0F, false,
                                new IndexedAction(stars, 2, this, ticket));
                    }
                }
                return;
            }
            // The empty message is drawn, and then the loop below draws nothing.
            if (items.isEmpty()) {
                drawTitle(state.reportMode ? "\u5f53\u524d\u6ca1\u6709\u751f\u6548\u7684\u516c\u544a" : "\u6682\u65e0\u5de5\u5355", center,
                        343.0F, 0.64F, MUTED_COLOR);
            }
            for (int i = 0; i < items.size(); i++) {
                com.badlogic.gdx.utils.JsonValue item = (com.badlogic.gdx.utils.JsonValue) items.get(i);
                String label;
                if (state.reportMode) {
                    label = item.getString("title");
                } else {
                    String category = SupportTicket.categoryLabel(item);
                    // Runs of whitespace, line breaks included, are collapsed to single spaces so
                    // each preview fits on one row.
                    String preview = item.getString("content").replaceAll("\\s+", " ");
                    // Previews are cut to 15 code points.
                    if (preview.codePointCount(0, preview.length()) > 15) {
                        // offsetByCodePoints keeps the cut from splitting a surrogate pair. A
                        // preview of exactly 15 code points gets no ellipsis.
                        preview = app.support.AppUtils.appendOne(preview.substring(0, preview.offsetByCodePoints(0, 15)), "\u2026");
                    }
                    label = app.support.AppUtils.concatTriple(category, "    ", preview);
                }
                // Rows are 68 apart, starting at 446. Each action carries the row index i, which
                // matches the position in items.
                drawButton(label, left, 446 - i * 68, 800.0F, false, new FieldSetTask(state, i, 0));
            }
            // "Previous" needs page > 0, and "next" needs hasMore. Refresh is always shown.
            if (state.current > 0) {
                drawButton("\u4e0a\u4e00\u9875", left + 211.0F, 65.0F, 175.0F, false, new ScrollTask(this, state, 1));
            }
            drawButton("\u5237\u65b0", left + 418.0F, 65.0F, 175.0F, false, new ScrollTask(this, state, 2));
            if (state.loading) {
                drawButton("\u4e0b\u4e00\u9875", left + 625.0F, 65.0F, 175.0F, false, new ScrollTask(this, state, 3));
            }
        }
    }

    /** Frees cached textures and every hero animation except the selected hero's. */
    public final void releaseCaches() {
        // Compact (pc) layouts keep all caches, so nothing is disposed there.
        if (compactLayout) {
            return;
        }
        trimTextureCache();
        BattleConfig cache = battleView;
        if (cache != null) {
            // Only the animation under "hero_" plus heroId survives.
            String keepKey = app.support.AppUtils.concatPair("hero_", heroId);
            // Every frame of an evicted animation is disposed before its entry is removed through
            // the iterator.
            Iterator iterator = cache.modelCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getKey()).equals(keepKey)) {
                    continue;
                }
                CachedAsset[] frames = (CachedAsset[]) entry.getValue();
                for (CachedAsset frame : frames) {
                    frame.dispose();
                }
                iterator.remove();
            }
            // If currentKey named an animation that was just disposed, it is cleared so nothing
            // keeps pointing at freed frames.
            String current = cache.heroKey;
            if (current != null && !current.equals(keepKey)) {
                cache.heroKey = null;
            }
        }
    }

    /**
     * Starts an asynchronous load of one page of tickets or announcements into the feedback state.
     */
    public final void loadTickets(int page, boolean announcements) {
        SupportTicket state = config;
        // The task and the callback share this one-element array: the task fills the slot and the
        // callback reads it.
        com.badlogic.gdx.utils.JsonValue[] result = new com.badlogic.gdx.utils.JsonValue[1];
        startLoading(new FetchAnnouncementsTask(this, result, announcements, state, page), new PageLoadTask(page, state, announcements, result));
    }

    public final void drawProfileScreen() {
        // Content is 720 wide, centered. The panel starts 36 to the left and is 792 wide, leaving
        // a 36 margin on each side.
        float left = screenWidth / 2.0F - 360.0F;
        drawPanel(left - 36.0F, 63.0F, 792.0F, 594.0F);
        ApiClient session = account;
        String title = app.support.AppUtils.concatTriple(session.roleName, "    \u00b7    ", getRegionName(session.regionId));
        drawTitle(title, screenWidth / 2.0F, 612.0F, 0.78F, TITLE_COLOR);
        ApiClient ids = account;
        String idLine = "\u73a9\u5bb6 ID  " + ids.accountId + "     \u89d2\u8272 ID  " + ids.roleId;
        drawTitle(idLine, screenWidth / 2.0F, 563.0F, 0.5F, MUTED_COLOR);
        drawCenteredText(WelfareInfo.describeBalances(balanceData.get("balances")) + "       \u82f1\u96c4  " + balanceData.get("heroes").size + "        \u5916\u89c2  "
                + balanceData.get("skins").size, screenWidth / 2.0F, 508.0F, 0.62F, 712.0F, TEXT_COLOR);
        drawRegion(left, 454.0F, 720.0F, 1.0F, DIVIDER_COLOR);
        drawTitle("\u8fd1\u671f\u8054\u7f51\u6218\u7ee9    \u00b7    \u70b9\u9009\u5bf9\u5c40\u53cd\u9988", screenWidth / 2.0F, 429.0F,
                0.62F, TITLE_COLOR);
        // With an empty history, the message is drawn and the loop below does nothing.
        if (cachedInfo.size == 0) {
            drawTitle("\u5c1a\u65e0\u8054\u7f51\u6218\u7ee9", screenWidth / 2.0F, 326.0F, 0.57F, MUTED_COLOR);
        }
        com.badlogic.gdx.utils.JsonValue entry = cachedInfo.child;
        int row = 0;
        while (entry != null) {
            // The next sibling is read before drawing this entry, so the walk does not depend on
            // the drawing code.
            com.badlogic.gdx.utils.JsonValue next = entry.next;
            boolean win = entry.getBoolean("win", false);
            float rowY = 383 - row * 40;
            // Rows are 40 apart, starting at 383. Only compact (pc) layouts draw a row background, which
            // switches to ROW_HOVER_COLOR while the pointer is over the row.
            if (compactLayout) {
                float rowBottom = rowY - 26.0F;
                drawRegion(left, rowBottom, 720.0F, 38.0F, isHovered(left, rowBottom, 720.0F, 40.0F) ? ROW_HOVER_COLOR : ROW_COLOR);
            }
            // "invalid" takes priority over the win flag when choosing the result label.
            String result = entry.getBoolean("invalid") ? "\u65e0\u6548" : win ? "\u80dc\u5229" : "\u6218\u8d25";
            drawScaledText(result, left + 24.0F, rowY, 0.52F, win ? TITLE_COLOR : MUTED_COLOR);
            String heroName = playerData.getString(entry.getString("heroId"), "\u82f1\u96c4");
            drawScaledText(heroName, left + 145.0F, rowY, 0.52F, TEXT_COLOR);
            String mapMode = entry.getString("mapMode");
            drawCenteredText(mapMode, left + 294.0F, rowY, 0.51F, 95.0F, MUTED_COLOR);
            drawScaledText(entry.getInt("kills") + " / " + entry.getInt("deaths") + " / " + entry.getInt("assists"), left + 355.0F, rowY, 0.52F, TEXT_COLOR);
            // Keeps the first ten characters of createdAt, so the value must be at least ten
            // characters long.
            drawScaledText(entry.getString("createdAt").substring(0, 10), left + 537.0F, rowY, 0.51F, MUTED_COLOR);
            // The clickable area matches the row band: 720 wide and 40 high, starting 26 below the
            // text baseline.
            clickTargets.add(new PendingTask(new com.badlogic.gdx.math.Rectangle(left, rowY - 26.0F, 720.0F, 40.0F), new MatchJoinTask(1, entry, this)));
            entry = next;
            row++;
        }
        drawButton("\u8d26\u53f7\u4e0e\u8fdb\u5ea6", left, 109.0F, 352.0F, false, new GameMenuTask(1, this));
        drawButton("\u8fd4\u56de\u5927\u5385", left + 368.0F, 109.0F, 352.0F, true, new GameMenuTask(2, this));
    }

    /**
     * Leaves any battle: clears every match and battle flag, drops the battle state and setup, and
     * closes the connection. The message is kept for the screen shown next.
     */
    public final void exitBattle(String message) {
        resultText = message;
        matchActive = false;
        matchLoading = false;
        battleActive = false;
        battleEnding = false;
        clearBattle();
        roomConfig = null;
        // The sprite cache is reset only on non-compact layouts, the same ones releaseCaches trims.
        if (!compactLayout) {
            BattleConfig cache = battleView;
            if (cache != null) {
                cache.releaseModels();
            }
        }
        // The connection is closed before the reference is cleared, so it is not left open with no
        // owner.
        MatchSession activeConnection = battleState;
        if (activeConnection != null) {
            activeConnection.close();
        }
        battleState = null;
        // Switches to screen 13 last, after all battle state has been torn down.
        phase = 13;
    }

    /** Opens an input prompt, in-game on compact (pc) layouts, otherwise through the platform. */
    public final void showPrompt(String title, String[] labels, Consumer callback) {
        // labels must be non-null, because its length sizes the input buffers.
        boolean mobile = compactLayout;
        PlatformBridge bridge = inputHandler;
        // The in-game dialog is used only on compact (pc) layouts when the platform is not silent; every
        // other case goes to the platform's prompt.
        if (mobile && !bridge.silent()) {
            InputDialog dialog = prompt;
            dialog.visible = true;
            dialog.message = title == null ? "" : title;
            dialog.options = labels;
            // Each label gets a fresh, empty buffer, and focus starts on the first field.
            dialog.inputs = new StringBuilder[labels.length];
            for (int i = 0; i < dialog.options.length; i++) {
                dialog.inputs[i] = new StringBuilder();
            }
            dialog.selectedIndex = 0;
            dialog.onSubmit = callback;
        } else {
            // The title is passed on as given, even if null; only the in-game dialog turns null
            // into "".
            bridge.prompt(title, labels, callback);
        }
    }

    /** Draws text centered on x, shrinking it to fit within maxWidth. */
    public final void drawCenteredText(String text, float x, float y, float scale, float maxWidth, Color color) {
        // Null or empty text draws nothing.
        if (text != null && !text.isEmpty()) {
            BitmapFont font = smallFont;
            // smallFont is used only when it exists and the scale is below 0.64; otherwise
            // chatBox is used.
            if (font == null || !(scale < 0.64F)) {
                font = chatBox;
            }
            // The font is scaled here so that the measurement below matches the size it will be
            // drawn at.
            font.getData().setScale((font == smallFont ? baseY : baseX) * scale);
            GlyphLayout layout = glyphLayout;
            layout.setText(font, text);
            float width = layout.width;
            // Text that is too wide is shrunk to exactly maxWidth. For example, 1000 wide with
            // maxWidth 790 turns scale 0.59 into about 0.466, and the text starts 395 left of x.
            if (width > maxWidth && width > 0.0F) {
                scale *= maxWidth / width;
            } else {
                // Text that already fits keeps its scale, and its real width is used for
                // centering.
                maxWidth = width;
            }
            drawScaledText(text, x - maxWidth / 2.0F, y, scale, color);
        }
    }

    /**
     * Works out which quick sign-in options to offer from credentials stored on the device.
     */
    public final void loadStoredCredentials() {
        // All three flags are cleared first, so they stay false when the account key is empty, in
        // smoke mode, or after a failure.
        quickLoginAvailable = false;
        hasRefreshCredential = false;
        hasGuestCredential = false;
        if (!account.baseUrl.isEmpty() && !inputHandler.smoke()) {
            // If a read throws partway through, flags already set stay set. For example, a
            // successful "refresh" read followed by a failed "guest" read leaves only
            // hasRefreshCredential true.
            try {
                hasRefreshCredential = !account.readStored("refresh").isEmpty();
                hasGuestCredential = !account.readStored("guest").isEmpty();
                ApiClient session = account;
                quickLoginAvailable = session.hasGuestSession();
            } catch (RuntimeException e) {
                showMessage("\u65e0\u6cd5\u8bfb\u53d6\u672c\u673a\u51ed\u636e\uff0c\u8bf7\u4f7f\u7528\u8d26\u53f7\u767b\u5f55");
            }
        }
    }

    /** Draws left-aligned text, shrinking it to fit within maxWidth. */
    public final void drawScaledText(String text, float x, float y, float scale, float maxWidth, Color color) {
        // Null or empty text draws nothing.
        if (text != null && !text.isEmpty()) {
            float width = measureText(text, scale);
            // Shrinks the scale by maxWidth/width only when the text is too wide. For example, 300
            // wide with a 240 limit at scale 0.5 draws at 0.4. Unlike drawCenteredText, x stays the
            // left edge.
            drawScaledText(text, x, y, width > maxWidth && width > 0.0F ? scale * (maxWidth / width) : scale, color);
        }
    }

    public final void drawRegion(float x, float y, float width, float height, Color color) {
        batch.setColor(color);
        batch.draw(backgroundTexture, x, y, width, height);
        batch.setColor(Color.WHITE);
    }
}
