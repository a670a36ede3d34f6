/*
 * Draws the in-match heads-up display for a libGDX game screen from JSON match state and loads
 * textures by name with caching. drawHud reads two sources: the `state` argument supplies shop,
 * gold and KDA values, while the `gameState` field supplies allies, clock, kills, network and
 * barrier values. It lays out ally portraits, a shop button with a quick-buy card, settings and
 * signal buttons, a match-info panel and a barrier banner. Each button is drawn and then
 * registered through addClickArea with a task object, so drawing and tap handling stay in step
 * every frame. loadTexture2 keeps two caches: one for loaded textures and one for missing files.
 */
package com.valvavo.game;
import com.badlogic.gdx.math.MathUtils;
import app.support.AppUtils;

import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.NoSuchElementException;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color allyColor;
    public static final Color enemyColor;
    public static final Color COLOR_TITLE = goldBorder;
    public static final Color shadowColor;
    public static final Color mutedTextColor;
    public static final Color barFillColor;
    public static final Color COLOR_TEXT_BRIGHT;
    public static final Color colorRed;
    /**
     * Vertical base of the 720-unit-tall view: drawHud's top row, the barrier banner and screenXOf
     * all measure from scrollY + 720.
     */
    public float scrollY;
    public float offsetX;
    public boolean compactMode;
    public boolean floatingJoystick;
    public boolean hubMode;
    public boolean inBattle;
    public float screenWidth;
    public com.badlogic.gdx.utils.JsonValue battleContext;
    public com.badlogic.gdx.graphics.Texture backdropTexture;
    public com.badlogic.gdx.utils.JsonValue mapConfig;
    public com.badlogic.gdx.graphics.Texture cornerRegionSmall;
    public com.badlogic.gdx.utils.JsonValue gameState;
    public com.badlogic.gdx.graphics.Texture bgFxTexture;
    public com.badlogic.gdx.graphics.Texture backTexture;
    public com.badlogic.gdx.utils.JsonValue alliesData;
    public com.badlogic.gdx.graphics.g2d.NinePatch frameNinePatch;
    public com.badlogic.gdx.graphics.g2d.NinePatch atlas2;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public BattleConfig battleView;
    public com.badlogic.gdx.utils.JsonValue playerData;
    public com.badlogic.gdx.graphics.Texture backgroundTexture2;
    public float panelOffset;
    public float panelTransition;
    public boolean isHost;
    public final SocialPanel assets;
    public final ScoreboardRenderer effects = new ScoreboardRenderer();
    /**
     * Maps a bare texture name to the texture returned through computeIfAbsent in loadTexture2, so
     * a name already present is returned without touching the file system.
     */
    public final HashMap textureCache;
    /**
     * Holds names with the "pc/" prefix and no extension whose file was absent, so loadTexture2
     * answers null at once next time; nothing in the shown code removes entries.
     */
    public final HashSet missingTextures;
    public int selectedIndex;
    /**
     * Shown in the status line rounded and floored at 1, and compared against 45 and 25 to pick
     * the status colour.
     */
    public float fps;
    public String heroId;
    public int graphicsQuality;
    public boolean showFps;
    public boolean isSpectating;
    public int totalPlays;
    public String caption;

    /**
     * Draws the whole HUD for one frame and registers a click area for each control. `state` must
     * have a non-null shop entry with an int "id" whenever the quick-buy card is drawn, and must
     * have ints "k", "d" and "a", since those are read with getInt without a default.
     */
    public final void drawHud(com.badlogic.gdx.utils.JsonValue state) {
        float left = this.getLeftInset();
        float right = this.screenWidth - this.getRightInsetScale();
        // Top row sits 12 units below the view's upper edge: with scrollY 0, topY is 708.
        float topY = this.scrollY + 720.0f - 12.0f;
        this.drawMinimap();
        // Both later uses of panelW are in non-compact branches, so in the shown code it always
        // takes the value 168.
        float panelW = this.compactMode ? 248.0f : 168.0f;
        com.badlogic.gdx.utils.JsonValue allies = this.gameState.get("allies");
        if (allies == null || allies.isNull()) {
            // Falls back to the stored alliesData when the live state has no "allies" entry or
            // holds JSON null there.
            allies = this.alliesData;
        }
        if (this.compactMode) {
        } else if (allies != null && allies.size > 0) {
            // Ally portraits, at most four
            float startX = left + 14.0f + panelW + 14.0f;
            float row1Y = topY - 42.0f;
            int i = 0;
            for (com.badlogic.gdx.utils.JsonValue ally = allies.child; ally != null; ) {
                com.badlogic.gdx.utils.JsonValue cur = ally;
                if (cur == null) {
                    throw new NoSuchElementException();
                }
                // Advances to the next sibling before the cap check, so the break at four leaves i
                // equal to the number of cards drawn.
                ally = cur.next;
                if (i >= 4) {
                    break;
                }
                // Cards are 48 units apart: card 0 is centred at left + 217 (14 + 168 + 14 + 21),
                // card 3 at left + 361.
                float cardX = (float) (i * 48) + (startX + 21.0f);
                boolean alive = cur.getBoolean("alive", true);
                boolean ultReady = cur.getBoolean("ultReady", false);
                String portraitId = cur.getString("heroId", "pk_jianxian");
                float portraitY = row1Y + 18.0f;
                float diameter = 17.2f;
                float avatarR = 16.2f;
                // Three stacked rings: the outer 19-radius ring shows alive or dead colour, the
                // 17.2 ring fills behind the avatar, and the avatar is drawn at radius 16.2.
                this.drawRing(cardX, portraitY, 19.0f, alive ? shadowColor : ShopStyle.RED);
                this.drawRing(cardX, portraitY, diameter, barFillColor);
                this.drawAvatar(portraitId, cardX, portraitY, avatarR);
                if (!alive) {
                    // Respawn countdown over a dead ally
                    this.drawRing(cardX, portraitY, avatarR, ShopStyle.SHADOW_ALT);
                    // Rounds remaining respawn time up and never shows less than 1: 2.1 shows 3,
                    // 0.2 or a missing value shows 1.
                    int respawn = Math.max(1, (int) Math.ceil(cur.getFloat("respawn", 0.0f)));
                    this.drawCenteredText(Integer.toString(respawn), cardX, row1Y + 24.0f, 0.34f, 24.0f, ShopStyle.LIGHT_RED);
                }
                // Small dot at the card's upper right; its inner colour shows whether "ultReady"
                // is set.
                this.drawRing(cardX + 13.0f, row1Y + 31.0f, 5.4f, shadowColor);
                this.drawRing(cardX + 13.0f, row1Y + 31.0f, 3.8f, ultReady ? ShopStyle.LIME : ShopStyle.DEEP_TEAL);
                // maxHp is floored at 1 to avoid dividing by zero, and the ratio is clamped: hp
                // 150 of 300 gives 0.5, a 15.5-unit fill.
                float hpFrac = MathUtils.clamp(cur.getFloat("hp", 0.0f) / Math.max(1.0f, cur.getFloat("maxHp", 1.0f)), 0.0f, 1.0f);
                this.drawRegion(cardX - 16.0f, row1Y - 5.0f, 32.0f, 4.5f, barFillColor);
                this.drawRegion(cardX - 15.5f, row1Y - 4.5f, 31.0f * hpFrac, 3.5f, alive ? ShopStyle.LIME : ShopStyle.RED);
                float allyX = cur.getFloat("x", 0.0f);
                float allyY = cur.getFloat("y", 0.0f);
                // The tap area is 40 by 46 around the card and passes the ally's "x" and "y" to
                // ProgressTask kind 0, which moves the battle camera there.
                this.addClickArea(cardX - 20.0f, row1Y - 6.0f, 40.0f, 46.0f, new ProgressTask(this.appState, this, allyX, allyY, 0));
                ++i;
            }
            if (this.battleView != null && this.battleView.manualOverride) {
                // Placed just after the last drawn card: with three allies, rx is startX + 148.
                float rx = startX + (float) (i * 48) + 4.0f;
                float ry = row1Y + 4.0f;
                Color rt = ShopStyle.TEAL_LIGHT;
                Color rb = ShopStyle.CYAN;
                this.drawLargeButton(rx, ry, 56.0f, 28.0f, rt);
                if (rb != null) {
                    this.drawFrame(rx, ry, 56.0f, 28.0f, rb);
                }
                this.drawCenteredText("\u56de\u4e2d", rx + 28.0f, row1Y + 23.0f, 0.34f, 48.0f, ShopStyle.TEXT_LIGHT);
                this.addClickArea(rx, ry, 56.0f, 28.0f, new GameActionTask(10, this));
            }
        }
        if (this.compactMode) {
        } else {
            float bx = left + 14.0f;
            // Shop button sits below the portrait column: topY - 168 - 12 - 74, so with scrollY 0
            // its bottom edge is at 454.
            float by = topY - panelW - 12.0f - 74.0f;
            com.badlogic.gdx.utils.JsonValue shopData = state.get("shop");
            // The shop counts as near only when `state` has a non-null "shop" entry; this one flag
            // switches both button colours and shows the quick-buy card.
            boolean shopNear = shopData != null && !shopData.isNull();
            Color rt = shopNear ? ShopStyle.TEAL_LIGHT : ShopStyle.PANEL_TEAL;
            Color rb = shopNear ? ShopStyle.TEXT_LIGHT : shadowColor;
            this.drawSmallButton(bx, by, 84.0f, 74.0f, rt);
            if (rb != null) {
                this.drawMediumButton(bx, by, 84.0f, 74.0f, rb);
            }
            com.badlogic.gdx.graphics.Texture shopIcon = this.loadMobileTexture("shop_pouch.png");
            if (shopIcon != null) {
                // A missing icon file makes loadMobileTexture return null here, and a text label
                // is drawn instead.
                this.batch.draw(shopIcon, bx + 22.0f, by + 30.0f, 40.0f, 40.0f);
            } else {
                this.drawCenteredText("\u5546\u5e97", bx + 42.0f, by + 56.0f, 0.44f, 74.0f, shadowColor);
            }
            // Gold comes from the `state` argument and shows 0 when absent.
            String goldText = Integer.toString(state.getInt("gold", 0));
            this.drawCenteredText(goldText, bx + 42.0f, by + 23.0f, 0.46f, 76.0f, ShopStyle.TEXT_LIGHT);
            this.addClickArea(bx, by, 84.0f, 74.0f, new GameActionTask(11, this));
            if (!shopNear) {
            } else {
                // Quick-buy card for the offered item
                float rx = bx + 84.0f + 8.0f;
                float ry = by + 6.0f;
                float rw = 196.0f;
                float rh = 62.0f;
                this.drawSmallButton(rx, ry, rw, rh, ShopStyle.PANEL_TEAL);
                if (ShopStyle.TEXT_LIGHT != null) {
                    this.drawMediumButton(rx, ry, rw, rh, ShopStyle.TEXT_LIGHT);
                }
                String icon = shopData.getString("itemId", "");
                if (!icon.isEmpty()) {
                    this.drawMapIcon(icon, rx + 8.0f, ry + 9.0f, 44.0f, true);
                }
                String name = shopData.getString("name", "\u8d2d\u4e70");
                // Centre of the 130-wide text column to the right of the 44-unit icon: rx + 124.
                float textCx = 58.0f + rx + 66.0f;
                this.drawCenteredText(name, textCx, ry + 49.0f, 0.42f, 130.0f, ShopStyle.TEXT_LIGHT);
                this.drawCenteredText(shopData.getInt("cost", 0) + " \u91d1 \u00b7 \u8f7b\u89e6\u8d2d", textCx, ry + 24.0f, 0.35f, 130.0f, mutedTextColor);
                int id = shopData.getInt("id");
                this.addClickArea(rx, ry, rw, rh, new ShopCommandTask(this, id, 2));
            }
        }
        // Settings button's left edge is 62 units in from the right inset; the next button and the
        // match panel are placed leftwards from it with 8-unit gaps.
        float sx = right - 14.0f - 48.0f;
        float sy = topY - 56.0f;
        this.drawRing(sx + 24.0f, sy + 28.0f, 24.0f, shadowColor);
        this.drawRing(sx + 24.0f, sy + 28.0f, 22.5f, ShopStyle.PANEL_TEAL);
        com.badlogic.gdx.graphics.Texture gearIcon = this.loadMobileTexture("icon_settings.png");
        if (gearIcon != null) {
            this.batch.draw(gearIcon, sx + 7.0f, sy + 11.0f, 34.0f, 34.0f);
        } else {
            this.drawCenteredText("\u8bbe\u7f6e", sx + 24.0f, sy + 36.0f, 0.38f, 40.0f, ShopStyle.TEXT_LIGHT);
        }
        this.addClickArea(sx, sy, 48.0f, 56.0f, new GameActionTask(12, this));
        float kzPlusX = sx - 8.0f - 48.0f;
        this.drawRing(kzPlusX + 24.0f, sy + 28.0f, 24.0f, ShopStyle.CYAN);
        this.drawRing(kzPlusX + 24.0f, sy + 28.0f, 22.5f, ShopStyle.PANEL_TEAL);
        this.drawCenteredText("\u529f\u6cd5", kzPlusX + 24.0f, sy + 35.0f, 0.36f, 40.0f, ShopStyle.TEXT_LIGHT);
        this.addClickArea(kzPlusX, sy, 48.0f, 56.0f, new GameActionTask(13, this));
        // Match info panel: clock and kills on the left, network and KDA on the right
        float hx = kzPlusX - 8.0f - 300.0f;
        this.drawSmallButton(hx, sy, 300.0f, 56.0f, ShopStyle.PANEL_TEAL);
        if (shadowColor != null) {
            this.drawMediumButton(hx, sy, 300.0f, 56.0f, shadowColor);
        }
        // The match panel is split at about 126 units: the clock and kill counts sit on the left,
        // and the network status and KDA sit on the right.
        float blueW = 125.99999f;
        float splitX = hx + blueW;
        this.drawRegion(splitX, sy + 8.0f, 1.0f, 40.0f, COLOR_TITLE);
        int rawTotal = (int) this.gameState.getFloat("time");
        // Whole seconds are split into zero-padded minutes and seconds: 125 gives "02:05", 605
        // gives "10:05".
        int minutes = rawTotal / 60;
        int secs = rawTotal % 60;
        String timeText = (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
        float timeCx = (splitX - hx) * 0.5f + hx;
        float row1TextY = sy + 56.0f - 8.0f;
        this.drawCenteredText(timeText, timeCx, row1TextY, 0.4f, splitX - hx - 10.0f, COLOR_TEXT_BRIGHT);
        String blueKillText = Integer.toString(this.gameState.getInt("blueKills", 0));
        String redKillText = Integer.toString(this.gameState.getInt("redKills", 0));
        this.drawCenteredText(blueKillText, timeCx - 27.0f, sy + 23.0f, 0.52f, 42.0f, allyColor);
        this.drawCenteredText("vs", timeCx, sy + 21.0f, 0.36f, 22.0f, COLOR_TEXT_BRIGHT);
        this.drawCenteredText(redKillText, timeCx + 27.0f, sy + 23.0f, 0.52f, 42.0f, enemyColor);
        float rightAreaW = hx + 300.0f - splitX;
        float netCx = splitX + rightAreaW * 0.5f;
        int fpsInt = Math.max(1, Math.round(this.fps));
        // A positive "socketEpoch" shows the round-trip time as, for example, "48ms"; otherwise a
        // fixed text label is shown.
        String netText = this.gameState.getInt("socketEpoch", 0) > 0 ? this.gameState.getInt("rtt", 0) + "ms" : "\u672c\u5730";
        String statusText = AppUtils.concatPair(this.showFps ? AppUtils.joinWithInt("FPS ", fpsInt, "  \u00b7  ") : "", netText);
        // Without showFps the colour is always LIME; with it, 45 and up is LIME, 25 to 44
        // TEXT_LIGHT, below 25 colorRed.
        Color statusColor = this.showFps && fpsInt < 45 ? fpsInt >= 25 ? ShopStyle.TEXT_LIGHT : colorRed : ShopStyle.LIME;
        this.drawCenteredText(statusText, netCx, row1TextY, 0.38f, rightAreaW - 12.0f, statusColor);
        String kdaText = state.getInt("k") + " / " + state.getInt("d") + " / " + state.getInt("a") + "  \u8865" + state.getInt("cs", 0);
        this.drawCenteredText(kdaText, netCx, sy + 23.0f, 0.42f, rightAreaW - 12.0f, ShopStyle.TEXT_LIGHT);
        this.addClickArea(hx, sy, 300.0f, 56.0f, new GameActionTask(14, this));
        // Signal buttons stacked below the settings button: icon, label, chat message
        String[][] pings = new String[][]{{"ping_attack.png", "\u8fdb\u653b", "\u5168\u519b\u53d1\u8d77\u8fdb\u653b\uff01"}, {"ping_retreat.png", "\u64a4\u9000", "\u6ce8\u610f\u5b89\u5168\uff0c\u51c6\u5907\u64a4\u9000\uff01"}, {"ping_rally.png", "\u96c6\u5408", "\u8bf7\u6c42\u96c6\u5408\u652f\u63f4\uff01"}};
        // Slot codes pair by index with the rows of pings, so attack, retreat and rally send 7, 6
        // and 8.
        int[] pingSlots = new int[]{7, 6, 8};
        int pi = 0;
        while (pi < 3) {
            // Buttons stack 54 units apart below the settings button, centred at sy - 34, sy - 88
            // and sy - 142.
            float py = sy - 34.0f - (float) (pi * 54);
            this.drawRing(sx + 24.0f, py, 23.0f, shadowColor);
            this.drawRing(sx + 24.0f, py, 21.0f, ShopStyle.PANEL_TEAL);
            com.badlogic.gdx.graphics.Texture pingIcon = this.loadMobileTexture(pings[pi][0]);
            if (pingIcon != null) {
                this.batch.draw(pingIcon, sx + 24.0f - 15.0f, py - 15.0f, 30.0f, 30.0f);
            } else {
                this.drawCenteredText(pings[pi][1], sx + 24.0f, py + 8.0f, 0.36f, 36.0f, ShopStyle.TEXT_LIGHT);
            }
            String pingMsg = AppUtils.appendOne("\u3010\u4fe1\u53f7\u3011", pings[pi][2]);
            int pingSlot = pingSlots[pi];
            // The 52-by-52 tap square is centred on the ring at (sx + 24, py), a little larger
            // than the 23-radius ring.
            this.addClickArea(sx + 24.0f - 22.0f - 4.0f, py - 22.0f - 4.0f, 52.0f, 52.0f, new SlotActionTask(pingSlot, this, pingMsg));
            ++pi;
        }
        // Remaining barrier time is rounded up, so 0.3 shows 1 second; a zero, negative or missing
        // value hides the banner.
        int barrierSecs = (int) Math.ceil(this.gameState.getFloat("barrier", 0.0f));
        if (barrierSecs <= 0) {
        } else {
            float bw = 288.0f;
            float bh = 38.0f;
            float bcx = this.screenWidth * 0.5f;
            // 144 is half of the 288-unit width, which centres the banner horizontally.
            float bx2 = bcx - 144.0f;
            float by2 = this.scrollY + 648.0f;
            this.drawLargeButton(bx2, by2, bw, bh, ShopStyle.PANEL_TEAL);
            if (shadowColor != null) {
                this.drawFrame(bx2, by2, bw, bh, shadowColor);
            }
            this.drawTitle(AppUtils.joinWithInt("\u6cc9\u53f0\u7ed3\u754c  \u00b7  ", barrierSecs, " \u79d2\u540e\u5f00\u653e"), this.screenWidth * 0.5f, this.scrollY + 675.0f, 0.44f, ShopStyle.TEXT_LIGHT);
        }
    }

    /**
     * Loads a texture from pc/ (.jpg for bg_, card_, mode_ and minimap_rift, .png otherwise),
     * or null if the file is missing. Loaded textures and missing files are cached.
     */
    public final com.badlogic.gdx.graphics.Texture loadTexture2(String name) {
        if (this.textureCache.containsKey(name)) {
            return (com.badlogic.gdx.graphics.Texture) this.textureCache.get(name);
        }
        // The missing-file set is keyed with this prefix and no extension, while textureCache is
        // keyed by the bare name.
        String key = AppUtils.appendOne("pc/", name);
        if (this.missingTextures.contains(key)) {
            return null;
        }
        // Only these three prefixes and the exact name "minimap_rift" use .jpg: "bg_lobby" checks
        // pc/bg_lobby.jpg, and "hero" checks pc/hero.png.
        String ext = name.startsWith("bg_") || name.startsWith("card_") || name.startsWith("mode_")
                || name.equals("minimap_rift") ? ".jpg" : ".png";
        boolean exists = com.badlogic.gdx.Gdx.files.internal("pc/" + name + ext).exists();
        if (!exists) {
            this.missingTextures.add(key);
            return null;
        }
        // The loaded texture is stored in textureCache under the bare name, so the first check in
        // this method returns it directly next time.
        return (com.badlogic.gdx.graphics.Texture) this.textureCache.computeIfAbsent(name, new com.velratra.javet.interop.options.ObjectFunctionDispatcher(11));
    }

    /** Screen position of the node's coordinate at index 1, scaled and measured down from the view's top edge. */
    public final float screenXOf(com.badlogic.gdx.utils.JsonValue node) {
        float fieldX = this.scrollY + 720.0f;
        // With scrollY 0, a UI scale of 2 and a value of 100 at index 1, the result is 720 - 200 =
        // 520.
        float rawX = node.getFloat(1);
        return fieldX - this.getUiScale() * rawX;
    }
}
