/*
 * Draws the in-match heads-up display and maps pointer input onto the battle terrain. drawHud
 * reads the per-frame state and HUD bundles and lays out the minimap, top buttons, hero panel,
 * gold pouch, item slots and movement-stick buttons. Sizes are multiples of one UI scale, and
 * margins allow for the device safe insets. Each tappable element also appends a PendingTask with
 * its Rectangle to clickTargets, so hit regions follow draw order. updateCamera projects a screen
 * point onto the terrain and stores it in cameraX2 and cameraY2, and small helpers fall back to
 * stored bundles when the state lacks shop, skill or skill-cost data.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Camera;
import app.support.AppUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.HashMap;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color shadowColor;
    public static final Color COLOR_BAR_BG;
    public static final Color barFillColor;
    public static final Color accentColor;
    public static final Color COLOR_TEXT_BRIGHT;
    public static final Color colorRed;
    public static final Color colorBlue;
    public float cameraX;
    public boolean isSpectating;
    public boolean busy;
    /**
     * Vertical offset in virtual units; it raises the HUD top edge (720 + scrollY) and enlarges
     * getUiScale.
     */
    public float scrollY;
    public boolean connecting2;
    public boolean touchActive;
    public boolean confirmPending;
    public boolean hudHidden;
    public boolean connected;
    public float screenWidth;
    public AudioManager2 audioManager;
    public Texture backgroundTexture2;
    public JsonValue playerData;
    public JsonValue lastTarget;
    public Texture heroTexture;
    public JsonValue gameState;
    public Texture backTexture;
    public com.badlogic.gdx.graphics.g2d.NinePatch atlas2;
    public com.badlogic.gdx.graphics.g2d.NinePatch heroAtlas;
    public JsonValue hoverZoneConfig;
    public JsonValue barrierEntity;
    public com.badlogic.gdx.graphics.g2d.NinePatch iconAtlas;
    public JsonValue buttonBg;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public BattleConfig battleView;
    public JsonValue focusTarget;
    public MatchSession battleState;
    public JsonValue configRoot;
    public CloudSave parentScreen;
    public JsonValue iconBg;
    public JsonValue controlLayoutData;
    public boolean initialized;
    public int matchPhase;
    public boolean paused;
    public final LobbyPanel inputState = new LobbyPanel();
    public final InputDialog prompt;
    public final CounterState renderer;
    public final SocialPanel assets;
    public final ControlState appState;
    public final LobbyUi lobbyUi;
    public final HashMap textureCache;
    public String version;
    public float bannerAngle;
    public int selectedIndex;
    /**
     * Receives a bounds-and-task pair for every tappable HUD element as drawHud runs, in draw
     * order.
     */
    public final ArrayList clickTargets;
    public final HashMap textureCache2;
    public final HashMap iconCache;
    public String heroId;
    public float cameraX2;
    public float cameraY2;
    public final PlatformBridge inputHandler;
    /**
     * When true, the HUD uses a fixed scale of 1.55 and a fixed stick position, getRightInsetScale
     * returns 0, and isHovered can report hover at all.
     */
    public final boolean compactLayout;

    /**
     * Converts the right safe-inset width from device pixels into virtual units, e.g. a 40 px
     * inset on a 2560 px display with screenWidth 1280 gives 20; Math.max keeps a zero-width
     * display from dividing by zero.
     */
    public final float getRightInsetScale() {
        if (this.compactLayout) {
            return 0.0f;
        }
        return Gdx.graphics.getSafeInsetRight() * this.screenWidth / Math.max(1, Gdx.graphics.getWidth());
    }

    /**
     * Draws the whole HUD once and registers its touch regions. state supplies per-player values
     * (hero, gold, items, cooldowns, dodge) and hud supplies map size, pins, title, channel,
     * objective and the flying flag.
     */
    public final void drawHud(JsonValue state, JsonValue hud) {
        final boolean compact = this.compactLayout;
        final float scale = compact ? 1.55f : this.getUiScale();
        final float top = this.scrollY + 720.0f - 8.0f * scale;
        final float margin = scale * 10.0f;
        // Safe insets arrive in device pixels and are scaled by screenWidth / display width to
        // match the virtual layout.
        final float left = Gdx.graphics.getSafeInsetLeft() * this.screenWidth / Gdx.graphics.getWidth() + margin;
        final float right = this.screenWidth - margin - Gdx.graphics.getSafeInsetRight() * this.screenWidth / Gdx.graphics.getWidth();
        final float mapSize = scale * 119.0f;
        final float pouchSize = scale * 47.0f;
        final float mapRadius = mapSize / 2.0f;
        final float mapCenterX = left + mapRadius;
        final float mapCenterY = top - mapRadius;
        // Minimap frame
        this.drawRing(mapCenterX, mapCenterY, mapRadius + 2.0f, shadowColor);
        final Color barBg = COLOR_BAR_BG;
        this.drawRing(mapCenterX, mapCenterY, mapRadius, barBg);
        final float innerRadius = mapSize * 0.34f;
        this.drawRing(mapCenterX, mapCenterY, innerRadius, accentColor);
        this.drawRing(mapCenterX, mapCenterY, innerRadius - 1.7f, barFillColor);
        // Minimap pins and units
        final float worldHalfSize = hud.get("map").getFloat(2) * 0.5f;
        final JsonValue pins = hud.get("pins");
        for (JsonValue pin = pins.child; pin != null; pin = pin.next) {
            this.drawGlowDot(mapCenterX, mapCenterY, mapSize, worldHalfSize, pin.getFloat(0), pin.getFloat(1), shadowColor, scale * 2.6f);
        }
        final JsonValue units = this.gameState.get("units");
        for (JsonValue unit = units.child; unit != null; unit = unit.next) {
            // Only units whose element 11 is true and whose team is not "neutral" get a dot;
            // "blue" units take colorBlue and every other team colorRed.
            if (unit.getBoolean(11) && !unit.getString(2).equals("neutral")) {
                this.drawGlowDot(mapCenterX, mapCenterY, mapSize, worldHalfSize, unit.getFloat(3), unit.getFloat(4),
                        unit.getString(2).equals("blue") ? colorBlue : colorRed, scale * 2.5f);
            }
        }
        final BattleConfig battleRenderer = this.battleView;
        final Color homeColor = COLOR_TEXT_BRIGHT;
        final float markerSize = scale * 4.0f;
        // The battle renderer's home position is drawn last, so its larger marker sits on top of
        // pins and units.
        this.drawGlowDot(mapCenterX, mapCenterY, mapSize, worldHalfSize, battleRenderer.homeX, battleRenderer.homeY, homeColor, markerSize);
        final float iconSize = scale * 18.0f;
        final Color outline = shadowColor;
        this.drawCenteredText("\u5317", mapCenterX, top - scale * 2.0f, scale * 0.27f, iconSize, outline);
        // Sets the world flag, which gates the extra top button, the minimap task argument and the
        // three buttons beside the stick.
        final boolean world = this.parentScreen.userId.equals("world");
        final ArrayList targets = this.clickTargets;
        final float mapBottom = top - mapSize;
        targets.add(new PendingTask(new Rectangle(left, mapBottom, mapSize, mapSize), new LobbyTask(this, world, 4), 0));
        // Top-right buttons
        float buttonX = right - iconSize;
        final float buttonY = top - iconSize;
        this.drawRoundButton("icon_settings", "\u83dc\u5355", buttonX, buttonY, iconSize, new GameActionTask(19, this));
        if (world) {
            buttonX -= scale * 42.0f;
            this.drawRoundButton("icon_friends", "\u7ec4\u961f", buttonX, buttonY, iconSize, new GameActionTask(20, this));
        }
        // The audio button sits 42*scale left of the last placed button, so with world set it
        // shifts one slot further left.
        final float audioX = buttonX - 42.0f * scale;
        final AudioManager2 audio = this.audioManager;
        this.drawRoundButton("icon_audio", "\u58f0\u97f3", audioX, buttonY, iconSize, new RefreshTask(audio, 2));
        // Hero portrait and title panel
        final float gap = scale * 7.0f;
        final float heroX = left + mapSize + gap;
        // Falls back to the stored heroId when state has none; the portrait is skipped when
        // playerData lacks that id, but the panel keeps its place.
        final String heroId = state.getString("heroId", this.heroId);
        if (this.playerData.has(heroId)) {
            final float heroSize = 34.0f * scale;
            this.drawHeroIcon(heroId, heroX, top - heroSize, heroSize);
        }
        final float heroWidth = scale * 37.0f;
        final float panelX = heroX + heroWidth;
        final float objectiveOffset = scale * 23.0f;
        // The panel is capped at 225*scale and is narrowed so its right edge stays objectiveOffset
        // short of the audio button. With scale 2, left 10 and audioX 600, panelX is 10 + 238 + 14
        // + 74 = 336, so the width is min(450, 600 - 46 - 336) = 218.
        final float panelWidth = Math.min(225.0f * scale, audioX - objectiveOffset - panelX);
        final float panelHeight = scale * 40.0f;
        final float panelY = top - panelHeight;
        final Color panelColor = ShopStyle.PANEL_TEAL;
        final Color dividerColor = ShopStyle.DIVIDER;
        this.drawSmallButton(panelX, panelY, panelWidth, panelHeight, panelColor);
        if (dividerColor != null) {
            this.drawMediumButton(panelX, panelY, panelWidth, panelHeight, dividerColor);
        }
        // The channel suffix appears only when channel is above 0, and it includes the round-trip
        // time from gameState, which defaults to 0 when absent.
        final String channelInfo = hud.getInt("channel", 0) > 0
                ? "  \u00b7  " + hud.getInt("channel") + " \u7ebf  \u00b7  " + this.gameState.getInt("rtt", 0) + " ms" : "";
        final String title = AppUtils.concatPair(hud.getString("title"), channelInfo);
        final Color titleColor = ShopStyle.TITLE_TEXT;
        final float panelCenterX = panelWidth / 2.0f + panelX;
        final float textWidth = panelWidth - margin;
        this.drawCenteredText(title, panelCenterX, top - markerSize, scale * 0.33f, textWidth, titleColor);
        this.drawCenteredText(hud.getString("objective", ""), panelCenterX, top - objectiveOffset, scale * 0.28f, textWidth, homeColor);
        // The hit region reaches heroWidth left of the panel, so the portrait also triggers task
        // 21.
        targets.add(new PendingTask(new Rectangle(panelX - heroWidth, panelY, panelWidth + heroWidth, panelHeight), new GameActionTask(21, this), 0));
        // Gold pouch and recall
        final float pouchY = mapBottom - gap - pouchSize;
        this.drawSmallButton(left, pouchY, pouchSize, pouchSize, panelColor);
        if (outline != null) {
            this.drawMediumButton(left, pouchY, pouchSize, pouchSize, outline);
        }
        this.drawMapIcon("shop_pouch", 11.0f * scale + left, 19.0f * scale + pouchY, scale * 25.0f, true);
        final String gold = Integer.toString(state.getInt("gold"));
        final float pouchHalf = pouchSize / 2.0f;
        final float slotSize = scale * 16.0f;
        this.drawCenteredText(gold, left + pouchHalf, pouchY + slotSize, scale * 0.34f, pouchSize - 3.0f, outline);
        targets.add(new PendingTask(new Rectangle(left, pouchY, pouchSize, pouchSize), new GameActionTask(22, this), 0));
        this.drawRoundButton("act_recall", "\u56de\u57ce", 72.0f * scale + left, pouchY + pouchHalf, iconSize, new GameActionTask(23, this));
        // Item slots, two rows of three
        final JsonValue itemIds = state.get("itemIds");
        // At most six slots are drawn; an empty entry is skipped but still keeps its grid
        // position.
        for (int slot = 0; slot < Math.min(6, itemIds.size); slot++) {
            if (!itemIds.get(slot).isEmpty()) {
                // Column is slot % 3 and row is slot / 3; slot 4 lands at column 1, row 1, i.e. x
                // = left + 144*scale and y = pouchY - 9*scale, while slot 0 sits at left +
                // 108*scale, pouchY + 26*scale.
                final float slotX = (slot % 3 * 36 + 108) * scale + left;
                final float slotY = (26 - slot / 3 * 35) * scale + pouchY;
                this.drawRoundButton(itemIds.getString(slot), Integer.toString(slot + 1), slotX, slotY, slotSize, new ShopCommandTask(this, slot, 3));
                // Rounding up shows any remaining fraction as a full second, so 0.2 shows 1 and
                // only exactly 0 or less hides the overlay.
                final int cooldown = (int) Math.ceil(state.get("itemCd").getFloat(slot));
                if (cooldown > 0) {
                    this.drawRing(slotX, slotY, slotSize, barBg);
                    this.drawTitle(Integer.toString(cooldown), slotX, slotY + 10.0f, 0.58f, shadowColor);
                }
            }
        }
        // Buttons beside the movement stick
        if (world) {
            final float stickX;
            if (compact) {
                stickX = right - scale * 38.0f;
            } else {
                // Outside compact layout the stick X comes from element 0 of the stick entry in
                // controlLayoutData, scaled by the UI scale and offset by 101*scale.
                final float stickOffset = this.controlLayoutData.get("stick").getFloat(0);
                stickX = scale * 101.0f + this.getUiScale() * stickOffset;
            }
            final float stickY = compact ? 350.0f : this.screenXOf(this.controlLayoutData.get("stick"));
            final String flyLabel = hud.getBoolean("flying", false) ? "\u843d\u5730" : "\u5fa1\u5251";
            // All three buttons are 92 wide and centred on stickX, stacked 64 units apart at
            // stickY + 74, + 10 and - 54.
            final float buttonLeft = stickX - 46.0f;
            this.drawButton(flyLabel, buttonLeft, stickY + 10.0f, 92.0f, false, new GameActionTask(24, this));
            final int dodge = (int) Math.ceil(state.getFloat("dodge", 0.0f));
            // While dodge time remains, the button shows the rounded-up seconds in place of its
            // action label.
            this.drawButton(dodge > 0 ? dodge + " \u79d2" : "\u95ea\u907f", buttonLeft, stickY - 54.0f, 92.0f, false, new GameActionTask(25, this));
            this.drawButton("\u4ea4\u4e92", buttonLeft, stickY + 74.0f, 92.0f, false, new GameActionTask(18, this));
        }
    }

    /**
     * A null state or a missing or empty shopItems child both fall back to focusTarget.
     */
    public final JsonValue getShopItems(JsonValue state) {
        final JsonValue shopItems;
        if (state != null) {
            shopItems = state.get("shopItems");
        } else {
            shopItems = null;
        }
        return shopItems == null || shopItems.isEmpty() ? this.focusTarget : shopItems;
    }

    public final float getUiScale() {
        // At scrollY 0 the scale is 720 / 390, about 1.85; each unit of scrollY adds 2/390.
        return (this.scrollY * 2.0f + 720.0f) / 390.0f;
    }

    /**
     * Casts a ray through the screen point and finds where it meets the terrain, keeping the
     * result in the renderer's groundPoint and in cameraX2/cameraY2.
     */
    public final void updateCamera(int screenX, int screenY) {
        final BattleConfig battleRenderer = this.battleView;
        final float worldX = screenX;
        final float worldY = screenY;
        final Camera camera = battleRenderer.camera;
        final float width = Gdx.graphics.getWidth();
        final float height = Gdx.graphics.getHeight();
        final Ray ray = new Ray();
        final Vector3 origin = ray.origin;
        origin.set(worldX, worldY, 0.0f);
        // Unprojecting the same point at depth 0 and depth 1 gives a near and a far point; their
        // normalised difference below is the ray direction.
        camera.unproject(origin, 0.0f, 0.0f, width, height);
        final Vector3 direction = ray.direction;
        direction.set(worldX, worldY, 1.0f);
        camera.unproject(direction, 0.0f, 0.0f, width, height);
        final Vector3 start = ray.origin;
        direction.sub(start);
        direction.nor();
        // Refine the ground hit by re-sampling the terrain height along the ray
        float groundHeight = 0.0f;
        // Each pass intersects the ray with the horizontal plane at the last sampled height and
        // samples the terrain there. Four passes let the hit settle on uneven ground, and
        // groundPoint keeps the intersection from the last pass.
        for (int step = 0; step < 4; step++) {
            final Vector3 point = battleRenderer.tmpVecB;
            point.set(start);
            final float distance = (groundHeight - start.y) / direction.y;
            point.x = direction.x * distance + point.x;
            point.y = direction.y * distance + point.y;
            point.z = direction.z * distance + point.z;
            // Terrain is looked up with negated z, which matches the negation when cameraY2 is
            // stored.
            groundHeight = battleRenderer.heightAt(point.x, -point.z);
        }
        final Vector3 ground = battleRenderer.tmpVecB;
        final int mapScale = battleRenderer.mapScale;
        // A map scale of 0 uses 14870 as the bound
        final int bound = mapScale == 0 ? 14870 : mapScale;
        // With mapScale 500, x and z are both clamped to -500..500; with mapScale 0 the upper x
        // bound and lower z bound become the fallback while the other bound is 0.
        ground.x = MathUtils.clamp(ground.x, -mapScale, bound);
        final float groundZ = ground.z = MathUtils.clamp(ground.z, -bound, battleRenderer.mapScale);
        this.cameraX2 = ground.x;
        this.cameraY2 = -groundZ;
    }

    /**
     * Falls back to iconBg when skillCosts is missing or empty; unlike getShopItems, state must
     * not be null.
     */
    public final JsonValue getSkillCosts(JsonValue state) {
        final JsonValue skillCosts = state.get("skillCosts");
        return skillCosts == null || skillCosts.isEmpty() ? this.iconBg : skillCosts;
    }

    public final String getRegionName(String regionKey) {
        // Keys without an entry in iconCache get the fixed default label.
        return (String) this.iconCache.getOrDefault(regionKey, "\u5176\u4ed6\u5927\u533a");
    }

    /**
     * Falls back to buttonBg when the skills child is missing or empty.
     */
    public final JsonValue getSkills(JsonValue state) {
        final JsonValue skills = state.get("skills");
        return skills == null || skills.isEmpty() ? this.buttonBg : skills;
    }

    /**
     * Ids unknown to playerData, or a null playerData, leave the selection untouched; a valid pick
     * also sets bannerAngle to 12.
     */
    public final void selectHero(String heroId) {
        final JsonValue players = this.playerData;
        if (players != null && players.has(heroId)) {
            this.heroId = heroId;
            this.bannerAngle = 12.0f;
        }
    }

    /**
     * With a parentScreen the leave is reported directly with no prompt. Otherwise one of two
     * confirmations is shown, chosen by whether socketEpoch is above 0, and a null gameState picks
     * the second.
     */
    public final void confirmLeave() {
        if (this.parentScreen != null) {
            this.reportAction(0, "leave");
            return;
        }
        final MatchSession battleState = this.battleState;
        final JsonValue room = this.gameState;
        this.showPrompt(room != null && room.getInt("socketEpoch") > 0
                ? "\u79bb\u5f00\u540e\u5bf9\u5c40\u5c06\u7ee7\u7eed\uff0c\u53ef\u4ece\u8054\u7f51\u6f14\u6b66\u8fd4\u56de\u3002\u786e\u8ba4\u79bb\u5f00\uff1f"
                : "\u79bb\u5f00\u4f1a\u7ed3\u675f\u672c\u5730\u5bf9\u5c40\u3002\u786e\u8ba4\u79bb\u5f00\uff1f",
                new String[0], new ResponseConsumer(this, battleState));
    }

    /**
     * Hover is only reported in compact layout while not busy and with no prompt open from the
     * input handler; edges count as inside.
     */
    public final boolean isHovered(float x, float y, float width, float height) {
        boolean hovered = false;
        if (this.compactLayout && !this.busy && !this.inputHandler.prompting()) {
            final float pointerX = this.screenScale();
            final float pointerY = this.toWorldY(Gdx.input.getY());
            if (pointerX >= x && pointerX <= x + width && pointerY >= y && pointerY <= y + height) {
                hovered = true;
            }
        }
        return hovered;
    }

    /**
     * Setting the flag clears touch state, confirmPending, connected and menuOpen; clearing it changes
     * only connecting2.
     */
    public final void setPaused2(boolean flag) {
        this.connecting2 = flag;
        if (flag) {
            this.resetTouch();
            this.confirmPending = false;
            this.connected = false;
            this.appState.menuOpen = false;
        }
    }

    public final void drawHeroIcon(String heroId, float x, float y, float size) {
        final JsonValue players = this.playerData;
        // A null playerData or an unknown id falls back to the fixed default hero id, so some
        // texture is always requested.
        final String safeHeroId = players == null || !players.has(heroId) ? "pk_jianxian" : heroId;
        // computeIfAbsent creates at most one texture per hero id; later calls reuse the cached
        // one.
        final Texture texture = (Texture) this.textureCache2.computeIfAbsent(safeHeroId, new com.velratra.javet.interop.options.ObjectFunctionDispatcher(12));
        this.batch.draw(texture, x, y, size, size);
    }
}
