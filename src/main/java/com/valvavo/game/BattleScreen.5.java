/*
 * Draws and drives the game's main screen: it lays out the account panel, avatars and stick dots
 * through shared batch and font state, turns touch positions into unit stick directions, and frees
 * cached model textures left unused for many frames. Preference toggles flip a flag and write it
 * back at once. reset clears the server snapshots, connection flags and the input, build and
 * notice state in one step, while clearPending only empties the click targets. The drawing helpers
 * share mutable objects (font scale, glyph layout, caches), so one call's result must be used
 * before the next call changes them.
 */
package com.valvavo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.support.AppUtils;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color COLOR_SHADOW = shadowColor;
    public static final Color COLOR_TEXT_MUTED = mutedTextColor;
    public static final Color barFillColor;
    public static final Color COLOR_TEXT_BRIGHT;
    public boolean menuOpen;
    public boolean settingsOpen;
    public float baseX;
    public float baseY;
    public boolean connecting2;
    public boolean waitingForServer;
    public boolean autoLogin;
    public float panelAlpha;
    public float panelWidth;
    public boolean confirmPending;
    public boolean isSpectating;
    public boolean connected;
    /**
     * Epoch milliseconds when the code on display expires; 0 means the code has no countdown and
     * stays until closed.
     */
    public long countdownEnd;
    public ApiClient account;
    public float screenWidth;
    public float elapsedTime;
    public int entryCount;
    public FreeTypeFontGenerator fontGenerator;
    public BitmapFont chatBox;
    public BitmapFont smallFont;
    public com.badlogic.gdx.utils.JsonValue playerData;
    public com.badlogic.gdx.utils.JsonValue alliesData;
    public com.badlogic.gdx.utils.JsonValue buttonBg;
    public com.badlogic.gdx.utils.JsonValue defaultSpells;
    public com.badlogic.gdx.utils.JsonValue ranges;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public com.badlogic.gdx.utils.JsonValue focusTarget;
    public BattleConfig battleView;
    public com.badlogic.gdx.utils.JsonValue scoreboard;
    public LobbyClient chatPanel;
    public com.badlogic.gdx.utils.JsonValue iconBg;
    public ScreenshotBenchmark benchmark;
    public com.badlogic.gdx.utils.JsonValue rewardJson;
    public com.badlogic.gdx.utils.JsonValue controlLayoutData;
    public float animationTime;
    public float animationSpeed;
    public float touchX;
    public float touchY;
    public final PlatformBridge inputHandler;
    public float stickSendTime;
    public boolean initialized;
    public int selectedIndex;
    public float touchTimer;
    public boolean loggedIn;
    public Preferences preferences;
    public final LobbyPanel inputState = new LobbyPanel();
    public final InputState touchInput;
    public final CounterState renderer;
    public final ScoreboardRenderer scoreboardView;
    /**
     * Keyed by "avatar_round/" plus the hero id and filled by drawAvatar.
     */
    public final HashMap textureCache;
    public int phase;
    public final ArrayList clickTargets;
    public final GlyphLayout glyphLayout;
    public String statusText;
    public String errorText;
    public boolean showFps;
    public boolean floatingJoystick;
    public int stickPointer;
    /**
     * Pointer whose moves only update touchX and touchY in updateStick instead of steering.
     */
    public int cancelPointer;
    public int activePointer;
    /**
     * Non-empty while a freshly generated code is on display; drawAccountPanel then shows only
     * that code.
     */
    public String loadingDetail;
    public String caption;

    public final void toggleFloatingJoystick() {
        // The compound XOR flips the flag and yields the new value, which is flushed at once so
        // the choice survives a restart.
        boolean enabled = floatingJoystick ^= true;
        preferences.putBoolean("floatingJoystick", enabled).flush();
    }

    public final void drawAvatar(String heroId, float cx, float cy, float r) {
        com.badlogic.gdx.utils.JsonValue heroes = playerData;
        // Falls back to pk_jianxian when hero data is not loaded or lacks this id, so every
        // unknown hero shares one cache entry.
        String id = heroes != null && heroes.has(heroId) ? heroId : "pk_jianxian";
        String cacheKey = AppUtils.concatPair("avatar_round/", id);
        HashMap cache = textureCache;
        com.badlogic.gdx.graphics.Texture tex = (com.badlogic.gdx.graphics.Texture) cache.get(cacheKey);
        // A missing file is not cached, so heroes without an avatar image repeat the exists check
        // on every call.
        if (tex == null) {
            FileHandle src = Gdx.files.internal("models/avatar_" + id + ".png");
            if (src.exists()) {
                tex = new com.badlogic.gdx.graphics.Texture(new PixmapTextureData(new CirclePixmapSupplier(src, 1), true));
                tex.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearLinear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
                cache.put(cacheKey, tex);
            }
        }
        // 没有头像图时退回英雄图标
        if (tex != null) batch.draw(tex, cx - r, cy - r, 2f * r, 2f * r);
        else      drawHeroIcon(id, cx - r, cy - r, 2f * r);
    }

    public final void toggleShowFps() {
        boolean enabled = showFps ^= true;
        preferences.putBoolean("showFps", enabled).flush();
    }

    public final void reset() {
        // Clears all server snapshots and the connection flags together so nothing from the
        // previous session carries into the next.
        alliesData = null; buttonBg = null; defaultSpells = null; ranges = null;
        focusTarget = null; scoreboard = null; iconBg = null; rewardJson = null;
        confirmPending = false;
        connected = false; connecting2 = false; waitingForServer = false;
        InputState input = touchInput;
        input.touched = false; input.dragging = false; input.released = false;
        input.pointerId = -1; input.secondaryPointerId = -1;
        input.sticking = false; input.firing = false; input.locked = false;
        input.leftStick.set(0.0F, 0.0F, 0.0F, 0.0F);
        input.rightStick.set(0.0F, 0.0F, 0.0F, 0.0F);
        input.dpad.set(0.0F, 0.0F, 0.0F, 0.0F);
        CounterState build = renderer;
        build.buildType = 0; build.statFilter = 0; build.gold = 0;
        build.label = ""; build.slot = -1;
        ScoreboardRenderer notice = scoreboardView;
        notice.tabIndex = 0; notice.compactMode = false;
    }

    public final void drawAccountPanel() {
        // The panel is 700 wide and centred; its backdrop extends 30 past each side.
        float panelW = 700f, panelX = (screenWidth - panelW) / 2f;
        float panelH = 622f;
        float panelY = 49f;
        drawPanel(panelX - 30f, panelY, panelW + 60f, panelH);
        drawTitle("账号与进度", screenWidth / 2f, 628f, 0.91f, COLOR_SHADOW);

        ApiClient acc = account;
        // Guests show as 游客, and a non-guest with no username shows as 已验证玩家.
        String currentUser = acc.isGuest ? "游客" : acc.username.isEmpty() ? "已验证玩家" : account.username;
        ApiClient current = account;
        String accountLine = currentUser + (current.wechatLinked ? "  ·  已绑定微信" : "") + "     ID  " + current.accountId;
        drawTitle(accountLine, screenWidth / 2f, 575f, 0.58f, COLOR_TEXT_BRIGHT);

        // loadingDetail 非空时只展示刚生成的码
        if (!loadingDetail.isEmpty()) {
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms
            // left still shows 1.
            long remainSec = (countdownEnd - System.currentTimeMillis() + 999L) / 1000L;
            // Only timed codes expire; on expiry the code is dropped and drawing stops for this
            // frame, so the normal panel appears from the next frame.
            if (countdownEnd > 0L && remainSec <= 0L) { loadingDetail = ""; showMessage("已过期，请重新生成"); return; }
            // Below the caption the code is grouped: ABCDEFGHIJ becomes ABCD  EFGH  IJ, and the
            // (?!$) lookahead keeps a 12-character code from gaining trailing spaces.
            drawTitle(caption, screenWidth / 2f, 486f, 0.77f, COLOR_TEXT_MUTED);
            // 每 4 个字符插入空格分组
            drawCenteredText(loadingDetail.replaceAll("(.{4})(?!$)", "$1  "), screenWidth / 2f, 417f, 0.85f,
                    663f, COLOR_SHADOW);
            // A countdownEnd of 0 selects the show-once wording; otherwise the live remaining
            // seconds are shown.
            drawTitle(countdownEnd == 0L ? "仅显示一次，找回时需账号名和此密钥"
                            : "仅限本人使用一次，还有 " + remainSec + " 秒有效",
                    screenWidth / 2f, 335f, 0.6f, COLOR_TEXT_BRIGHT);
            drawTitle(countdownEnd == 0L ? "请单独保存，切勿发送给他人" : "请勿转发。生成新码或退出登录会使此码失效",
                    screenWidth / 2f, 284f, 0.52f, COLOR_TEXT_MUTED);
            // Each button hands EventListener a distinct integer code together with this screen;
            // this panel uses codes 3 to 10.
            drawButton("已保存，关闭", panelX, 119f, panelW, false, new GameMenuTask(3, this));
            return;
        }

        // Accounts without a username get one wide setup button; named accounts get two 342-wide
        // buttons with a 16 gap for the recovery key and the password.
        if (account.username.isEmpty()) {
            drawButton("设置账号密码，保留当前角色与资产", panelX, 456f, panelW,
                    true, new GameMenuTask(4, this));
        } else {
            drawButton(account.hasRecoveryKey ? "重新生成找回密钥" : "生成找回密钥",
                    panelX, 456f, 342f, false, new GameMenuTask(5, this));
            drawButton("修改密码", panelX + 358f, 456f, 342f, false, new GameMenuTask(6, this));
        }
        drawButton("换设备玩   ·   生成换机码", panelX, 378f, panelW, false, new GameMenuTask(7, this));
        ApiClient linkState = account;
        // The link button is hidden once linked, and also for non-guests without a username.
        if (!linkState.wechatLinked && (linkState.isGuest || !linkState.username.isEmpty())) {
            drawButton("绑定微信小游戏", panelX, 300f, panelW, false, new GameMenuTask(8, this));
        }
        drawTitle(account.isGuest ? "卸载或清除数据前请绑定，单凭玩家 ID 无法找回" : "换机码和微信绑定码仅限本人使用，五分钟内有效",
                screenWidth / 2f, 258f, 0.56f, COLOR_SHADOW);
        drawTitle(account.isGuest
                        ? (autoLogin ? "退出登录仍会保留本机游客凭据" : "此设备仅有临时登录，退出前请先绑定")
                        : "请勿将密码、换机码或找回密钥转发给他人",
                screenWidth / 2f, 212f, 0.52f, COLOR_TEXT_MUTED);
        drawButton("退出登录", panelX, 110f, 342f, false, new GameMenuTask(9, this));
        drawButton("返回大厅", panelX + 358f, 110f, 342f, true, new GameMenuTask(10, this));
    }


    // ============================== 输入/多触点 ==============================

    public final void updateStick(int pointer, float wx, float wy) {
        // The cancel pointer only moves the cursor and never sends stick input.
        if (pointer == cancelPointer) {
            touchX = wx;
            touchY = wy;
            return;
        }
        com.badlogic.gdx.utils.JsonValue leftStickCfg = controlLayoutData.get("stick");
        // Spectating uses the stored right-stick base; otherwise the base comes from the stick
        // entry of controlLayoutData, scaled by the UI scale.
        float stickBaseX = isSpectating ? panelAlpha : leftStickCfg.getFloat(0) * getUiScale();
        float stickBaseY = isSpectating ? panelWidth : screenXOf(leftStickCfg);
        float deltaX = stickBaseX - wx, deltaY = stickBaseY - wy;
        float distance = (float) Math.sqrt(deltaY * deltaY + deltaX * deltaX);
        float oldAimX = animationTime, oldAimY = animationSpeed;
        // 死区内方向归零
        animationTime = distance < getUiScale() * 8f ? 0f : (wx - stickBaseX) / Math.max(distance, 1f);
        animationSpeed = distance < getUiScale() * 8f ? 0f : (wy - stickBaseY) / Math.max(distance, 1f);
        // Dot product of the new and old unit directions: below 0.992 means the aim turned by more
        // than about 7 degrees. Example: old (1, 0), new (0.995, 0.0998) gives 0.995, so no
        // change. Entering the dead zone gives 0 and counts as a change.
        boolean directionChanged = animationSpeed * oldAimY + animationTime * oldAimX < 0.992f
                || oldAimX == 0f && oldAimY == 0f;
        // Jitter in the same direction is only sent once elapsedTime reaches stickSendTime; a
        // real turn is sent at once.
        if (elapsedTime >= stickSendTime || directionChanged) sendStick();
    }

    public final void clearPending() {
        clickTargets.clear();
        entryCount = 0;
    }

    public final void drawGlowDot(float cx, float cy, float size, float minLength, float dirX, float dirY, Color color, float dotSize) {
        // With a unit direction and minLength 1 the dot's edge touches the rim: size 100, dotSize
        // 10, dir (1, 0) gives radius 40. A shorter direction such as (0.5, 0) is divided by
        // minLength, giving 20, so the dot tracks the deflection.
        float orbitRadius = (size / 2f - dotSize) / Math.max(minLength, (float) Math.sqrt(dirY * dirY + dirX * dirX));
        float x = dirX * orbitRadius + cx, y = dirY * orbitRadius + cy;
        // The ring one unit larger is drawn first in barFillColor so the coloured dot sits on an
        // outline.
        drawRing(x, y, 1f + dotSize, barFillColor);
        drawRing(x, y, dotSize, color);
    }

    // 释放长时间未使用的模型贴图与缓存
    public final void disposeOldTextures() {
        // Streamed active models drop only their texture after 120 frames without use and keep the
        // entry; whole cache entries go after 300 frames.
        BattleConfig ur = battleView;
        if (ur != null) {
            CachedAsset[] models = ur.activeModels;
            if (models != null && ur.streamed) {
                for (CachedAsset cm : models) {
                    if (ur.frameCounter - cm.lod > 120) {
                        com.badlogic.gdx.graphics.Texture texture = cm.texture;
                        if (texture != null) { texture.dispose(); cm.texture = null; }
                    }
                }
            }
            // Removal goes through the iterator to avoid ConcurrentModificationException; each
            // entry's age is judged by its first element, so entries must be non-empty.
            Iterator it = ur.modelCache.values().iterator();
            while (it.hasNext()) {
                CachedAsset[] assets = (CachedAsset[]) it.next();
                if (ur.frameCounter - assets[0].lod > 300) {
                    for (CachedAsset cm : assets) cm.dispose();
                    it.remove();
                }
            }
        }

        if (phase == 12) trimTextureCache();
    }

    public final void closeResource() {
        LobbyClient panel = chatPanel;
        if (panel != null) panel.close();
        // Nulling the field makes a second call a no-op.
        chatPanel = null;
    }

    public final float measureText(String s, float scale) {
        // Null or empty text measures 0 without touching font state.
        if (s == null || s.isEmpty()) return 0f;
        // 小字号优先使用小字体
        BitmapFont f = (smallFont != null && scale < 0.64f) ? smallFont : chatBox;
        // The chosen font keeps this scale after returning. Example: scale 0.5 with a small font
        // loaded sets baseY × 0.5.
        f.getData().setScale((f == smallFont ? baseY : baseX) * scale);
        GlyphLayout gl = glyphLayout;
        gl.setText(f, s);
        // glyphLayout is shared, so the width is read before any later measurement overwrites it.
        return gl.width;
    }

    public final com.badlogic.gdx.graphics.Texture loadCardTexture(String name) {
        // The result of loadTexture wins; the mobile files are tried only when it returns null.
        com.badlogic.gdx.graphics.Texture tex = loadTexture("card_" + name);
        if (tex != null) return tex;
        // 先找 jpg，再找 png
        com.badlogic.gdx.graphics.Texture t = loadMobileTexture("card_" + name + ".jpg");
        return t == null ? loadMobileTexture("card_" + name + ".png") : t;
    }

}
