/*
 * Draws the team-room lobby, registers clickable areas, looks up config and display text, forwards
 * player actions to the running battle and tears state down when the player is kicked out or the
 * screen is disposed. Drawing code adds PendingTask entries to clickTargets, either as fresh
 * objects (addSeatButton) or as objects recycled from clickPool by addClickArea, with entryCount
 * as the reuse cursor. Seat data is read from inputController.room, display names from playerData
 * and the local identity from account. onKickedOut and dispose both release the minimap texture
 * and call closeResource, but only dispose frees the textures, audio, fonts and executor.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import app.support.AppUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color COLOR_TITLE = goldBorder;
    public static final Color shadowColor;
    public static final Color mutedTextColor;
    /**
     * Raw Chinese string literals in the file are passed straight to drawing calls; only the
     * escaped message in onKickedOut is built from escape sequences.
     */
    public float animationTime;
    public boolean loggedIn;
    public boolean connecting;
    public boolean busy;
    public ApiClient account;
    public float screenWidth;
    public AudioManager2 audioManager;
    /**
     * Cursor into clickPool: entries below this index have already been handed out by
     * addClickArea, so the pool only stops growing if this is lowered between passes.
     */
    public int entryCount;
    public LobbyClient2 inputController;
    public FreeTypeFontGenerator fontGenerator;
    public com.badlogic.gdx.graphics.g2d.BitmapFont chatBox;
    public com.badlogic.gdx.graphics.g2d.BitmapFont smallFont;
    public Texture backgroundTexture;
    public Texture backgroundTexture2;
    public JsonValue playerData;
    public Texture avatarTexture;
    public JsonValue bodyFont;
    public Texture frameRegion;
    public Texture avatarSprite;
    public Texture heroTexture;
    public JsonValue balanceData;
    public Texture cornerRegionSmall;
    public JsonValue heroList;
    public Texture boxRegion;
    public JsonValue boosterList;
    public Texture backTexture;
    public JsonValue boosterResult;
    public Texture backgroundTexture3;
    public JsonValue achievements;
    public JsonValue roomConfig;
    public SupportTicket config;
    public JsonValue gameState;
    public com.badlogic.gdx.graphics.g2d.NinePatch largeFrameNinePatch;
    public InputState touchInput;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public BattleConfig battleView;
    public MatchSession battleState;
    public CloudSave parentScreen;
    public Texture backdropTexture;
    public float cameraX;
    public float cameraY;
    public boolean dirty;
    public final LobbyPanel inputState = new LobbyPanel();
    public final SocialPanel assets;
    public WelfareInfo welfare;
    public final HashMap textureCache;
    public int selectedIndex;
    public int phase;
    public final ExecutorService executor;
    /**
     * Areas registered for the current pass; addClickArea fills it from clickPool, while
     * addSeatButton adds new PendingTask objects that never enter the pool.
     */
    public final ArrayList clickTargets;
    public final ArrayList clickPool;
    public final HashMap textureCache2;
    public final HashMap iconCache;
    public String touchRoot;
    public String activeKey;
    public int currentIndex;
    public float cameraX2;
    public float cameraY2;
    public final PlatformBridge inputHandler;
    /**
     * Switches seat rows to the custom hover drawing in addSeatButton, adds slot numbers to empty
     * seats and makes getLeftInset return 0.
     */
    public final boolean compactLayout;

    // Drops the session after the account was taken over by another device.
    public final void onKickedOut(String message) {
        // Releases resources first, and ends a battle only if one exists, before the session and
        // per-login data are cleared.
        closeResource();
        disposeMinimapTexture();
        if (battleState != null) {
            endBattle();
        }
        account.clearSession();
        loggedIn = false;
        achievements = null;
        roomConfig = null;
        gameState = null;
        assets.reset();
        config = null;
        // Phase 2 is the only phase value this file ever assigns.
        phase = 2;
        // A null or empty server message falls back to the built-in text, so the player always
        // sees a notice.
        showMessage(message == null || message.isEmpty()
                ? "\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u5f53\u524d\u8fde\u63a5\u5df2\u65ad\u5f00\uff1b\u5982\u975e\u672c\u4eba\u64cd\u4f5c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801"
                : message);
    }

    public final void drawRoomScreen() {
        // Left edge of the two team columns: with screenWidth 1280, w = 209, the panel starts at
        // 181, and the red column starts at 209 + 440 = 649.
        float w = screenWidth / 2f - 431f;
        drawPanel(w - 28, 34f, 918f, 652f);
        // Until a room snapshot arrives, only a title and a button wired to GameMenuTask(20) are
        // drawn, and the method returns before any seat data is read.
        if (inputController == null || inputController.room == null) {
            drawTitle("正在连接组队大厅…", screenWidth / 2f, 416f, 0.85f, shadowColor);
            drawButton("取消", screenWidth / 2f - 150f, 164f, 300f, false, new GameMenuTask(20, this));
            return;
        }

        JsonValue root = inputController.room;
        drawTitle(AppUtils.concatPair("房间号   ", root.getString("code")), screenWidth / 2f, 646f, 0.84f, shadowColor);
        drawTitle(AppUtils.concatPair(getRegionName(account.regionId), "    ·    同区好友可使用房间号加入"),
                screenWidth / 2f, 600f, 0.52f, mutedTextColor);

        // Only player seats are ANDed in; empty and bot seats leave it untouched, so a room
        // holding only bots still counts as all ready.
        boolean allReady = true;
        for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
            String teamKey = teamIndex == 0 ? "blue" : "red";
            float panelX = w + teamIndex * 440;
            drawTitle(teamIndex == 0 ? "青玉阵营" : "丹霞阵营",
                    panelX + 211f, 549f, 0.6f, teamIndex == 0 ? mutedTextColor : shadowColor);

            for (int i = 0; i < 5; i++) {
                // Expects each team array to hold at least five seats.
                JsonValue slot = root.get(teamKey).get(i);
                // Seat rows sit 62 units apart: y = 456, 394, 332, 270, 208.
                float y = 456 - i * 62;
                String kind = slot.getString("kind");

                if (kind.equals("empty")) {
                    String text = compactLayout ? (i + 1) + "  号位    ·    移至此处" : "移至此处";
                    // For the owner, the seat button shrinks to 250 so the 161-wide bot button at
                    // +261 fits beside it: 261 + 161 = 422, the full row width.
                    float bw = inputController.isOwner() ? 250f : 422f;
                    // The last argument of SlotActionTask selects the action: 0 here for moving to
                    // the seat, 1 for adding a bot, 2 for removing a bot.
                    addSeatButton(text, panelX, y, bw, teamIndex == 0, new SlotActionTask(this, teamKey, i, 0));

                    if (inputController.isOwner()) {
                        drawButton("加入人机", panelX + 261, y, 161f, false, new SlotActionTask(this, teamKey, i, 1));
                    }
                } else if (kind.equals("bot")) {
                    String text = "人机" + (inputController.isOwner() ? "   ·   点击移除" : "");
                    addSeatButton(text, panelX, y, 422f, teamIndex == 0, new SlotActionTask(this, teamKey, i, 2));
                } else {
                    // Marks the local player's own seat by comparing roleId against the account,
                    // which picks the highlight colours and the prefix on the label.
                    boolean isMe = slot.getString("roleId").equals(account.roleId);
                    String roleHeroId = slot.getString("heroId", "");
                    boolean ready = slot.getBoolean("ready", false);
                    allReady &= ready;

                    // A hero id that is missing from playerData, or empty, shows the default label
                    // instead.
                    String heroName = playerData.getString(roleHeroId, "自动选择");
                    String text = slot.getString("name") + "   ·   " + heroName + "   " + (ready ? "已准备" : "准备中");

                    drawSmallButton(panelX, y, 422f, 56f, isMe ? ShopStyle.TEAL_LIGHT :
                            (teamIndex == 0 ? ShopStyle.TEAL_BUTTON : ShopStyle.RED_DARK));

                    drawMediumButton(panelX, y, 422f, 56f, isMe ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);

                    // The icon is drawn only for a known hero id: the card texture is used when
                    // loadCardTexture returns one, otherwise drawHeroIcon draws it.
                    if (!roleHeroId.isEmpty() && playerData.has(roleHeroId)) {
                        Texture heroIcon = loadCardTexture(roleHeroId);
                        if (heroIcon != null) {
                            drawRegionFit(heroIcon, panelX + 8, y + 6, 44f, 44f, 0.08f);
                        } else {
                            drawHeroIcon(roleHeroId, panelX + 8, y + 6, 44f);
                        }
                    }

                    drawScaledText(AppUtils.concatPair(isMe ? "[我] " : "", text), panelX + 62, y + 37, 0.46f, 348f,
                            isMe ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                }
            }
        }

        drawTitle("点击空位换边，开局后其余空位由人机补齐", screenWidth / 2f, 189f, 0.49f, mutedTextColor);

        // The bottom buttons have widths 222, 240 and 372 with 14-unit gaps, ending at w + 862.
        drawButton("退出房间", w, 86f, 222f, false, new GameMenuTask(21, this));
        drawButton("选择英雄", w + 236, 86f, 240f, false, new GameMenuTask(22, this));

        if (inputController.isOwner()) {
            // The owner's start task receives allReady; a non-owner's task receives its current
            // ready flag, so the same button toggles the flag.
            drawButton("开始对局", w + 490, 86f, 372f, true, new LobbyTask(this, allReady, 1));
        } else {
            boolean myReady = inputController.findOwnSeat().getBoolean("ready", false);
            drawButton(myReady ? "取消准备" : "准备就绪", w + 490, 86f, 372f, !myReady, new LobbyTask(this, myReady, 2));
        }
    }

    public final String getConfigString(String section, String key, String defaultValue) {
        return getConfigOrDefault(section, key, defaultValue);
    }

    public final void addSeatButton(String label, float x, float y, float w, boolean enabled, SlotActionTask task) {
        if (!compactLayout) {
            drawButton(label, x, y, w, false, task);
            return;
        }

        // In debug mode the seat registers its own PendingTask and draws a 3-wide stripe in a
        // colour chosen by enabled, which the caller sets true for the first team.
        boolean hover = isHovered(x, y, w, 56f);
        clickTargets.add(new PendingTask(new Rectangle(x, y, w, 56f), task, 0));

        drawSmallButton(x, y, w, 56f, hover ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL);
        drawRegion(x + 1f, y + 8f, 3f, 40f, enabled ? ShopStyle.CYAN : ShopStyle.CORAL);
        drawMediumButton(x, y, w, 56f, hover ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);
        drawCenteredText(label, x + w / 2f, y + 37f, 0.48f, w - 18f,
                hover ? ShopStyle.TEXT_LIGHT : mutedTextColor);
    }

    @Override
    public final void dispose() {
        // Set before any teardown starts.
        connecting = true;

        if (inputHandler.hybridWebUi()) {
            inputHandler.onHybridDispose();
        }

        disposeMinimapTexture();
        closeResource();

        // Hands control back to the parent screen and drops its pending request.
        if (parentScreen != null) {
            parentScreen.active = true;
            parentScreen.pendingRequest = null;
        }

        // shutdownNow interrupts running tasks and discards queued ones.
        executor.shutdownNow();
        account.shutdown();

        if (battleState != null) {
            battleState.close();
        }

        if (battleView != null) {
            battleView.dispose();
        }

        for (Texture texture : (Collection<Texture>) textureCache2.values()) {
            texture.dispose();
        }

        for (Texture texture : (Collection<Texture>) textureCache.values()) {
            texture.dispose();
        }

        audioManager.dispose();
        batch.dispose();
        // These fields, together with backdropTexture, backgroundTexture, chatBox and
        // fontGenerator, are disposed with no null check, so they must be set before dispose runs;
        // the textures below are guarded because they may be null.
        backgroundTexture2.dispose();

        if (avatarTexture != null) avatarTexture.dispose();
        if (frameRegion != null) frameRegion.dispose();
        if (avatarSprite != null) avatarSprite.dispose();
        if (heroTexture != null) heroTexture.dispose();
        if (cornerRegionSmall != null) cornerRegionSmall.dispose();
        if (boxRegion != null) boxRegion.dispose();
        if (backTexture != null) backTexture.dispose();
        if (backgroundTexture3 != null) backgroundTexture3.dispose();

        backdropTexture.dispose();
        backgroundTexture.dispose();
        chatBox.dispose();

        if (smallFont != null) smallFont.dispose();

        fontGenerator.dispose();
    }

    public final String getConfigOrDefault(String section, String key, String defaultValue) {
        // Returns defaultValue when bodyFont is null or when the section or key is missing.
        if (bodyFont != null && bodyFont.has(section)) {
            JsonValue sectionData = bodyFont.get(section);
            if (sectionData != null && sectionData.has(key)) {
                return sectionData.getString(key, defaultValue);
            }
        }
        return defaultValue;
    }

    public final void sendSeatCommand(IoTask task, Runnable runnable) {
        // Wraps the task in a SeatCommandTask with code 4 and runs it through startLoading, which
        // also receives the runnable.
        startLoading(new SeatCommandTask(task, 4), runnable);
    }

    public final void reportAction(int actionType, String targetId) {
        try {
            // The field is copied to a local so that a concurrent reset to null cannot slip in
            // between the check and the call.
            MatchSession session = battleState;
            if (session != null) {
                // The script's action call takes the target id, the last touch position as doubles
                // and the action type.
                Object[] args = new Object[4];
                args[0] = targetId;
                args[1] = (double) cameraX2;
                args[2] = (double) cameraY2;
                args[3] = actionType;
                session.battleObject.invokeVoid("action", args);
            }
        } catch (Throwable error) {
            // Any Throwable, including errors from the script call, goes to handleBattleError
            // instead of propagating to the caller.
            handleBattleFailure(error);
        }
    }

    public final String localizeKey(String key) {
        // Falls back to the key itself when playerData is null or has no entry for it.
        return playerData != null && playerData.has(key) ? playerData.getString(key) : key;
    }

    public final float getLeftInset() {
        return compactLayout
                ? 0f
                : Gdx.graphics.getSafeInsetLeft() * screenWidth / Math.max(1, Gdx.graphics.getWidth());
    }

    // Reuses pooled click areas before allocating new ones.
    public final void addClickArea(float x, float y, float w, float h, Runnable runnable) {
        PendingTask task;
        // When entryCount is below the pool size, the next pooled task gets new bounds and a new
        // callback; otherwise a new task is created and appended, so the pool grows by one.
        if (entryCount < clickPool.size()) {
            task = (PendingTask) clickPool.get(entryCount++);
            task.host.set(x, y, w, h);
            task.callback = runnable;
        } else {
            task = new PendingTask(new Rectangle(x, y, w, h), runnable, 0);
            clickPool.add(task);
            entryCount++;
        }
        clickTargets.add(task);
    }

}
