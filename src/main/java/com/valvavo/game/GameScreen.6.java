/*
 * A libGDX screen that draws the lobby, profile and feedback pages, handles battle entry failures
 * and battle exit, opens input prompts and manages cached textures and hero animations. Drawing is
 * layered out of fillRect, drawPanel and the text helpers. Clickable regions come from button
 * calls and from hitAreas entries added while drawing, so input lines up with what was last drawn.
 * Several boolean flags together decide whether a game is in progress. exitBattle clears those
 * flags, and releaseCaches trims memory, but only on non-mobile layouts.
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
    public static final Color ACCENT_COLOR;
    public static final Color TITLE_COLOR;
    public static final Color MUTED_COLOR;
    public static final Color DIVIDER_COLOR;
    public static final Color TEXT_COLOR;
    public static final Color ROW_COLOR;
    public static final Color ROW_HOVER_COLOR;
    public float elapsedTime;
    public boolean loadingAssets;
    public float mainFontScale;
    public float smallFontScale;
    public boolean hasGuestCredential;
    public boolean battleActive;
    public boolean hasRefreshCredential;
    public boolean battleEnding;
    public boolean quickLoginAvailable;
    public boolean soundMuted;
    public boolean matchActive;
    public boolean matchLoading;
    public AccountSession account;
    public float screenWidth;
    public FreeTypeFontGenerator fontGenerator;
    public BitmapFont mainFont;
    public BitmapFont smallFont;
    public com.badlogic.gdx.graphics.Texture whitePixel;
    public com.badlogic.gdx.graphics.Texture backgroundTexture;
    public com.badlogic.gdx.utils.JsonValue heroNames;
    public com.badlogic.gdx.graphics.Texture logoTexture;
    public com.badlogic.gdx.utils.JsonValue rulesData;
    public com.badlogic.gdx.graphics.Texture frameTexture;
    public com.badlogic.gdx.graphics.Texture iconTexture;
    public com.badlogic.gdx.utils.JsonValue profile;
    public com.badlogic.gdx.graphics.Texture cardTexture;
    public com.badlogic.gdx.utils.JsonValue matchHistory;
    public com.badlogic.gdx.graphics.Texture avatarTexture;
    public com.badlogic.gdx.utils.JsonValue progress;
    public com.badlogic.gdx.graphics.g2d.NinePatch spriteSheet;
    public FeedbackState feedback;
    public com.badlogic.gdx.utils.JsonValue settings;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public SpriteCache spriteCache;
    public BattleConnection connection;
    public AdventureState adventure;
    public com.badlogic.gdx.graphics.Texture backdropTexture;
    public com.badlogic.gdx.utils.JsonValue battleSetup;
    public float offsetX;
    public float offsetY;
    public com.badlogic.gdx.Preferences camera;
    public final InputState inputState = new InputState();
    public final PromptDialog prompt;
    public final BattleState battleState;
    /**
     * Keyed by asset path. trimTextureCache decides which entries to dispose by matching these
     * keys against fixed prefixes such as "bg_" or "mobile/lobby_".
     */
    public final HashMap textures;
    public float stateTimer;
    public int frameCount;
    public int screenId;
    /**
     * drawProfileScreen appends one entry per match-history row every time it draws.
     */
    public final ArrayList hitAreas;
    public final HashMap iconCache;
    public final HashMap labelCache;
    public final ArrayList pendingRuns;
    public final ArrayList overlayItems;
    /**
     * A shared scratch layout for measuring text. It is not safe to measure two strings at once.
     */
    public final GlyphLayout glyphLayout;
    public String selectedHeroId;
    public String selectedMode;
    public String statusText;
    public String exitMessage;
    public final PlatformBridge platform;
    /**
     * When true, releaseCaches does nothing, exitBattle skips the sprite cache reset, and
     * showPrompt may use the in-game dialog.
     */
    public final boolean mobileLayout;

    /** Disposes cached lobby and menu textures so they are reloaded on demand. */
    public final void trimTextureCache() {
        // An empty map returns at once, before any iterator is created.
        HashMap map = textures;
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
        fillPanelRect(x - 5.0F, y - 6.0F, width + 10.0F, height + 10.0F, Palette.shadow);
        fillPanelRect(x, y, width, height, Palette.panel);
        float top = y + height;
        fillRect(x + 4.0F, top - 54.0F, width - 8.0F, 50.0F, Palette.header);
        drawGradient(x + 2.0F, y + 2.0F, width - 4.0F, Math.min(180.0F, 0.45F * height), 0.34F, true);
        float innerY = y + 5.0F;
        drawOutline(x + 5.0F, innerY, width - 10.0F, height - 10.0F, Palette.inner);
        drawOutline(x, y, width, height, TITLE_COLOR);
        fillRect(x + 12.0F, top - 2.0F, width - 24.0F, 2.0F, Palette.accent);
        if (width >= 140.0F) {
            drawEmblem(width / 2.0F + x, innerY, Math.min(48.0F, 0.22F * width));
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
        PlatformBridge bridge = platform;
        bridge.recordError("battle", error);
        // Boolean.getBoolean is true only if the system property valvavo.failFast is set to
        // "true", ignoring case.
        if (!bridge.smoke() && !Boolean.getBoolean("valvavo.failFast")) {
            showToast(error instanceof OutOfMemoryError
                    ? "\u8bbe\u5907\u5185\u5b58\u4e0d\u8db3\uff0c\u8bf7\u5173\u95ed\u540e\u53f0\u5e94\u7528\u540e\u91cd\u8bd5"
                    : "\u672a\u80fd\u8fdb\u5165\u5bf9\u5c40\uff0c\u8bf7\u91cd\u8bd5");
            returnToLobby();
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
        // the result is true only if progress and adventure are both loaded and the adventure node
        // has "cells".
        if (!matchActive && !matchLoading && !battleActive && !battleState.active) {
            com.badlogic.gdx.utils.JsonValue progressData = progress;
            if (progressData == null || adventure == null || !progressData.get("adventure").has("cells")) {
                return false;
            }
        }
        return true;
    }

    public final void drawFeedbackScreen() {
        FeedbackState state = feedback;
        // Content is 800 wide and starts at center-400. The panel starts 30 to the left and is 860
        // wide, leaving a 30 margin on each side. The three 254-wide tabs at offsets 0, 273 and
        // 546 end exactly at 800.
        float center = screenWidth / 2.0F;
        float left = center - 400.0F;
        drawPanel(left - 30.0F, 35.0F, 860.0F, 614.0F);
        AccountSession session = account;
        String title = app.support.StringUtil.join3(session.nickname, "    \u00b7    ", serverName(session.serverKey));
        drawCenteredFit(title, center, 627.0F, 0.59F, 790.0F, TITLE_COLOR);
        // The boolean argument is true only on the tab that matches the state. The first tab
        // matches when page is negative (composing). The second matches a ticket list (page >= 0,
        // no announcements). The third matches announcements.
        button("\u65b0\u5efa\u53cd\u9988", left, 528.0F, 254.0F, state.page < 0, new FeedbackAction(state, 0));
        button("\u6211\u7684\u5de5\u5355", left + 273.0F, 528.0F, 254.0F, state.page >= 0 && !state.announcements, new ScreenAction(26, this));
        button("\u7cfb\u7edf\u516c\u544a", left + 546.0F, 528.0F, 254.0F, state.page >= 0 && state.announcements, new ScreenAction(27, this));
        button(state.selected >= 0 ? "\u8fd4\u56de\u5217\u8868" : "\u8fd4\u56de", left, 65.0F, 165.0F, false, new ScreenAction(28, this));
        // A negative page means the category picker; otherwise a list or one opened item is shown.
        if (state.page < 0) {
            String match = state.linkedMatch;
            drawCentered(match.isEmpty() ? "\u8bf7\u9009\u62e9\u95ee\u9898\u7c7b\u578b"
                    : app.support.StringUtil.join("\u5df2\u5173\u8054\u5bf9\u5c40    ", match), center, 489.0F, 0.59F, MUTED_COLOR);
            // Two columns of category buttons.
            for (int i = 0; i < 6; i++) {
                String[] category = FeedbackState.CATEGORIES[i];
                // This grid needs CATEGORIES to have at least six entries. Element 1 is the label,
                // and the whole array is handed to the action. i%2 picks the column (0 or 411
                // across) and i/2 the row (82 down per row), so i=5 lands at left+411, y 226.
                button(category[1], i % 2 * 411 + left, 390 - i / 2 * 82, 389.0F, false, new ScreenArgAction(this, 4, category));
            }
            drawCentered("\u8bf7\u52ff\u586b\u5199\u5bc6\u7801\u3001\u9a8c\u8bc1\u7801\u6216\u8eab\u4efd\u8bc1\u53f7\u3002\u56de\u590d\u53ef\u5728\u6211\u7684\u5de5\u5355\u67e5\u770b\u3002",
                    center, 187.0F, 0.52F, TEXT_COLOR);
            // The retry button appears only while an earlier submission is still held in
            // pendingSubmit.
            if (state.pendingSubmit != null) {
                button("\u91cd\u8bd5\u4e0a\u6b21\u63d0\u4ea4", left + 515.0F, 65.0F, 285.0F, true, new FeedbackScreenAction(this, state, 0));
            }
        } else {
            // A selected index of zero or more shows that item's detail; a negative one shows the
            // list.
            int selected = state.selected;
            ArrayList items = state.items;
            if (selected >= 0) {
                com.badlogic.gdx.utils.JsonValue ticket = (com.badlogic.gdx.utils.JsonValue) items.get(selected);
                drawCenteredFit(state.announcements ? "\u7cfb\u7edf\u516c\u544a"
                                : FeedbackState.categoryLabel(ticket) + "    " + ticket.getString("id") + "    " + ticket.optString("matchId", ""),
                        center, 493.0F, 0.57F, 795.0F, TITLE_COLOR);
                // Show up to eight lines of the conversation at the current offset.
                int line = 0;
                ArrayList lines;
                while (true) {
                    lines = state.lines;
                    // Stops after eight lines or at the end of lines, whichever comes first, so a
                    // short conversation needs no padding.
                    if (line >= 8 || state.lineOffset + line >= lines.size()) {
                        break;
                    }
                    drawText((String) lines.get(state.lineOffset + line), left, 451 - line * 30, 0.55F, TEXT_COLOR);
                    line++;
                }
                if (state.lineOffset > 0) {
                    button("\u4e0a\u4e00\u6bb5", left + 200.0F, 65.0F, 173.0F, false, new FeedbackAction(state, 1));
                }
                // Shows the page as lineOffset/8+1 out of the ceiling of size/8, at least 1. For
                // example, offset 8 with 17 lines gives "2 / 3", and no lines gives "1 / 1".
                String pageText = state.lineOffset / 8 + 1 + " / " + Math.max(1, (lines.size() + 7) / 8);
                drawCentered(pageText, left + 476.0F, 105.0F, 0.55F, MUTED_COLOR);
                // "Next" appears only when at least one line lies past the eight being shown.
                if (state.lineOffset + 8 < lines.size()) {
                    button("\u4e0b\u4e00\u6bb5", left + 627.0F, 65.0F, 173.0F, false, new FeedbackAction(state, 2));
                }
                // Announcements are read-only, so there are no reply or rating controls after the
                // pager.
                if (state.announcements) {
                    return;
                }
                boolean resolved = ticket.getString("status").equals("resolved");
                String replyLabel = resolved ? "\u91cd\u65b0\u6253\u5f00" : "\u8865\u5145\u8bf4\u660e";
                // Replies stay open while the ticket has fewer than 80 messages. At 80 or more, a
                // notice is drawn instead of the reply button.
                if (ticket.get("messages").size < 80) {
                    button(replyLabel, left, 151.0F, 225.0F, true, new ReplyAction(this, replyLabel, ticket, resolved));
                } else {
                    drawCenteredFit("\u4f1a\u8bdd\u5df2\u6ee1\uff0c\u8bf7\u65b0\u5efa\u5de5\u5355", left + 113.0F, 190.0F, 0.5F, 220.0F,
                            TITLE_COLOR);
                }
                if (resolved) {
                    // Only a rating above zero counts as already rated and hides the star buttons.
                    int rating = ticket.optInt(0, "rating");
                    if (rating > 0) {
                        drawCentered(app.support.StringUtil.joinInt("\u5df2\u8bc4\u4ef7    ", rating, " \u661f"), left + 531.0F, 190.0F, 0.56F, MUTED_COLOR);
                        return;
                    }
                    // Draws five star buttons 109 apart, starting at left+264. Star s sits at
                    // left+264+(s-1)*109 and passes s to its action.
                    for (int stars = 1; stars <= 5; stars++) {
                        button(stars + " \u661f", (stars - 1) * 109 + (264.0F + left), 151.0F, 100.0F, false,
                                new f.IndexedAction(stars, 2, this, ticket));
                    }
                }
                return;
            }
            // The empty message is drawn, and then the loop below draws nothing.
            if (items.isEmpty()) {
                drawCentered(state.announcements ? "\u5f53\u524d\u6ca1\u6709\u751f\u6548\u7684\u516c\u544a" : "\u6682\u65e0\u5de5\u5355", center,
                        343.0F, 0.64F, MUTED_COLOR);
            }
            for (int i = 0; i < items.size(); i++) {
                com.badlogic.gdx.utils.JsonValue item = (com.badlogic.gdx.utils.JsonValue) items.get(i);
                String label;
                if (state.announcements) {
                    label = item.getString("title");
                } else {
                    String category = FeedbackState.categoryLabel(item);
                    // Runs of whitespace, line breaks included, are collapsed to single spaces so
                    // each preview fits on one row.
                    String preview = item.getString("content").replaceAll("\\s+", " ");
                    // Previews are cut to 15 code points.
                    if (preview.codePointCount(0, preview.length()) > 15) {
                        // offsetByCodePoints keeps the cut from splitting a surrogate pair. A
                        // preview of exactly 15 code points gets no ellipsis.
                        preview = app.support.StringUtil.append(preview.substring(0, preview.offsetByCodePoints(0, 15)), "\u2026");
                    }
                    label = app.support.StringUtil.join3(category, "    ", preview);
                }
                // Rows are 68 apart, starting at 446. Each action carries the row index i, which
                // matches the position in items.
                button(label, left, 446 - i * 68, 800.0F, false, new TicketOpenAction(state, i, 0));
            }
            // "Previous" needs page > 0, and "next" needs hasMore. Refresh is always shown.
            if (state.page > 0) {
                button("\u4e0a\u4e00\u9875", left + 211.0F, 65.0F, 175.0F, false, new FeedbackScreenAction(this, state, 1));
            }
            button("\u5237\u65b0", left + 418.0F, 65.0F, 175.0F, false, new FeedbackScreenAction(this, state, 2));
            if (state.hasMore) {
                button("\u4e0b\u4e00\u9875", left + 625.0F, 65.0F, 175.0F, false, new FeedbackScreenAction(this, state, 3));
            }
        }
    }

    /** Frees cached textures and every hero animation except the selected hero's. */
    public final void releaseCaches() {
        // Mobile layouts keep all caches, so nothing is disposed there.
        if (mobileLayout) {
            return;
        }
        trimTextureCache();
        SpriteCache cache = spriteCache;
        if (cache != null) {
            // Only the animation under "hero_" plus selectedHeroId survives.
            String keepKey = app.support.StringUtil.join("hero_", selectedHeroId);
            // Every frame of an evicted animation is disposed before its entry is removed through
            // the iterator.
            Iterator iterator = cache.animations.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getKey()).equals(keepKey)) {
                    continue;
                }
                AnimationFrame[] frames = (AnimationFrame[]) entry.getValue();
                for (AnimationFrame frame : frames) {
                    frame.dispose();
                }
                iterator.remove();
            }
            // If currentKey named an animation that was just disposed, it is cleared so nothing
            // keeps pointing at freed frames.
            String current = cache.currentKey;
            if (current != null && !current.equals(keepKey)) {
                cache.currentKey = null;
            }
        }
    }

    /**
     * Starts an asynchronous load of one page of tickets or announcements into the feedback state.
     */
    public final void loadTickets(int page, boolean announcements) {
        FeedbackState state = feedback;
        // The task and the callback share this one-element array: the task fills the slot and the
        // callback reads it.
        com.badlogic.gdx.utils.JsonValue[] result = new com.badlogic.gdx.utils.JsonValue[1];
        runTask(new TicketLoadTask(this, result, announcements, state, page), new TicketLoadCallback(page, state, announcements, result));
    }

    public final void drawProfileScreen() {
        // Content is 720 wide, centered. The panel starts 36 to the left and is 792 wide, leaving
        // a 36 margin on each side.
        float left = screenWidth / 2.0F - 360.0F;
        drawPanel(left - 36.0F, 63.0F, 792.0F, 594.0F);
        AccountSession session = account;
        String title = app.support.StringUtil.join3(session.nickname, "    \u00b7    ", serverName(session.serverKey));
        drawCentered(title, screenWidth / 2.0F, 612.0F, 0.78F, TITLE_COLOR);
        AccountSession ids = account;
        String idLine = "\u73a9\u5bb6 ID  " + ids.playerId + "     \u89d2\u8272 ID  " + ids.roleId;
        drawCentered(idLine, screenWidth / 2.0F, 563.0F, 0.5F, MUTED_COLOR);
        drawCenteredFit(Balances.format(profile.get("balances")) + "       \u82f1\u96c4  " + profile.get("heroes").size + "        \u5916\u89c2  "
                + profile.get("skins").size, screenWidth / 2.0F, 508.0F, 0.62F, 712.0F, TEXT_COLOR);
        fillRect(left, 454.0F, 720.0F, 1.0F, DIVIDER_COLOR);
        drawCentered("\u8fd1\u671f\u8054\u7f51\u6218\u7ee9    \u00b7    \u70b9\u9009\u5bf9\u5c40\u53cd\u9988", screenWidth / 2.0F, 429.0F,
                0.62F, TITLE_COLOR);
        // With an empty history, the message is drawn and the loop below does nothing.
        if (matchHistory.size == 0) {
            drawCentered("\u5c1a\u65e0\u8054\u7f51\u6218\u7ee9", screenWidth / 2.0F, 326.0F, 0.57F, MUTED_COLOR);
        }
        com.badlogic.gdx.utils.JsonValue entry = matchHistory.child;
        int row = 0;
        while (entry != null) {
            // The next sibling is read before drawing this entry, so the walk does not depend on
            // the drawing code.
            com.badlogic.gdx.utils.JsonValue next = entry.next;
            boolean win = entry.optBoolean("win", false);
            float rowY = 383 - row * 40;
            // Rows are 40 apart, starting at 383. Only mobile layouts draw a row background, which
            // switches to ROW_HOVER_COLOR while the pointer is over the row.
            if (mobileLayout) {
                float rowBottom = rowY - 26.0F;
                fillRect(left, rowBottom, 720.0F, 38.0F, isHovered(left, rowBottom, 720.0F, 40.0F) ? ROW_HOVER_COLOR : ROW_COLOR);
            }
            // "invalid" takes priority over the win flag when choosing the result label.
            String result = entry.getBoolean("invalid") ? "\u65e0\u6548" : win ? "\u80dc\u5229" : "\u6218\u8d25";
            drawText(result, left + 24.0F, rowY, 0.52F, win ? TITLE_COLOR : MUTED_COLOR);
            String heroName = heroNames.optString(entry.getString("heroId"), "\u82f1\u96c4");
            drawText(heroName, left + 145.0F, rowY, 0.52F, TEXT_COLOR);
            String mapMode = entry.getString("mapMode");
            drawCenteredFit(mapMode, left + 294.0F, rowY, 0.51F, 95.0F, MUTED_COLOR);
            drawText(entry.getInt("kills") + " / " + entry.getInt("deaths") + " / " + entry.getInt("assists"), left + 355.0F, rowY, 0.52F, TEXT_COLOR);
            // Keeps the first ten characters of createdAt, so the value must be at least ten
            // characters long.
            drawText(entry.getString("createdAt").substring(0, 10), left + 537.0F, rowY, 0.51F, MUTED_COLOR);
            // The clickable area matches the row band: 720 wide and 40 high, starting 26 below the
            // text baseline.
            hitAreas.add(new HitArea(new com.badlogic.gdx.math.Rectangle(left, rowY - 26.0F, 720.0F, 40.0F), new RecordAction(1, entry, this)));
            entry = next;
            row++;
        }
        button("\u8d26\u53f7\u4e0e\u8fdb\u5ea6", left, 109.0F, 352.0F, false, new ScreenAction(1, this));
        button("\u8fd4\u56de\u5927\u5385", left + 368.0F, 109.0F, 352.0F, true, new ScreenAction(2, this));
    }

    /**
     * Leaves any battle: clears every match and battle flag, drops the battle state and setup, and
     * closes the connection. The message is kept for the screen shown next.
     */
    public final void exitBattle(String message) {
        exitMessage = message;
        matchActive = false;
        matchLoading = false;
        battleActive = false;
        battleEnding = false;
        clearBattle();
        battleSetup = null;
        // The sprite cache is reset only on non-mobile layouts, the same ones releaseCaches trims.
        if (!mobileLayout) {
            SpriteCache cache = spriteCache;
            if (cache != null) {
                cache.reset();
            }
        }
        // The connection is closed before the reference is cleared, so it is not left open with no
        // owner.
        BattleConnection activeConnection = connection;
        if (activeConnection != null) {
            activeConnection.close();
        }
        connection = null;
        // Switches to screen 13 last, after all battle state has been torn down.
        screenId = 13;
    }

    /** Opens an input prompt, in-game on mobile layouts, otherwise through the platform. */
    public final void showPrompt(String title, String[] labels, Consumer callback) {
        // labels must be non-null, because its length sizes the input buffers.
        boolean mobile = mobileLayout;
        PlatformBridge bridge = platform;
        // The in-game dialog is used only on mobile layouts when the platform is not silent; every
        // other case goes to the platform's prompt.
        if (mobile && !bridge.silent()) {
            PromptDialog dialog = prompt;
            dialog.visible = true;
            dialog.title = title == null ? "" : title;
            dialog.labels = labels;
            // Each label gets a fresh, empty buffer, and focus starts on the first field.
            dialog.inputs = new StringBuilder[labels.length];
            for (int i = 0; i < dialog.labels.length; i++) {
                dialog.inputs[i] = new StringBuilder();
            }
            dialog.focusIndex = 0;
            dialog.callback = callback;
        } else {
            // The title is passed on as given, even if null; only the in-game dialog turns null
            // into "".
            bridge.prompt(title, labels, callback);
        }
    }

    /** Draws text centered on x, shrinking it to fit within maxWidth. */
    public final void drawCenteredFit(String text, float x, float y, float scale, float maxWidth, Color color) {
        // Null or empty text draws nothing.
        if (text != null && !text.isEmpty()) {
            BitmapFont font = smallFont;
            // smallFont is used only when it exists and the scale is below 0.64; otherwise
            // mainFont is used.
            if (font == null || !(scale < 0.64F)) {
                font = mainFont;
            }
            // The font is scaled here so that the measurement below matches the size it will be
            // drawn at.
            font.getData().setScale((font == smallFont ? smallFontScale : mainFontScale) * scale);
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
            drawText(text, x - maxWidth / 2.0F, y, scale, color);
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
        if (!account.accountKey.isEmpty() && !platform.smoke()) {
            // If a read throws partway through, flags already set stay set. For example, a
            // successful "refresh" read followed by a failed "guest" read leaves only
            // hasRefreshCredential true.
            try {
                hasRefreshCredential = !account.readCredential("refresh").isEmpty();
                hasGuestCredential = !account.readCredential("guest").isEmpty();
                AccountSession session = account;
                quickLoginAvailable = session.quickLoginEnabled && session.canQuickLogin();
            } catch (RuntimeException e) {
                showToast("\u65e0\u6cd5\u8bfb\u53d6\u672c\u673a\u51ed\u636e\uff0c\u8bf7\u4f7f\u7528\u8d26\u53f7\u767b\u5f55");
            }
        }
    }

    /** Draws left-aligned text, shrinking it to fit within maxWidth. */
    public final void drawTextFit(String text, float x, float y, float scale, float maxWidth, Color color) {
        // Null or empty text draws nothing.
        if (text != null && !text.isEmpty()) {
            float width = textWidth(text, scale);
            // Shrinks the scale by maxWidth/width only when the text is too wide. For example, 300
            // wide with a 240 limit at scale 0.5 draws at 0.4. Unlike drawCenteredFit, x stays the
            // left edge.
            drawText(text, x, y, width > maxWidth && width > 0.0F ? scale * (maxWidth / width) : scale, color);
        }
    }

    public final void fillRect(float x, float y, float width, float height, Color color) {
        batch.t(color);
        batch.n(whitePixel, x, y, width, height);
        batch.t(Color.WHITE);
    }
}
