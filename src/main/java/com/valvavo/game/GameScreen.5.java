/*
 * Draws the in-game overlay on top of the 3D world. drawUnitBars walks the units array of the
 * current snapshot twice. For each visible unit it projects a point above the unit through the
 * battleView camera into UI coordinates, then places health, shield and mana bars, level badges and
 * name labels there. drawTouchControls walks the named entries of controlLayoutData to draw the
 * joystick, the skill, spell, item, ward, potion and level-up buttons, and the aim indicator. Both
 * methods read per-frame state from public fields such as gameState, controlLayoutData, the pointer and
 * aim fields, compactLayout and screenWidth, so these must be set before either runs.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import app.support.AppUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Holds the overlay state in public fields. The two draw methods only read these fields; the one
 * thing they write is the battleView's shared vector tmpVecA.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color PANEL_COLOR = darkPanel;
    public static final Color COOLDOWN_OVERLAY_COLOR = dimOverlay;
    public static final Color LEVEL_TEXT_COLOR = COLOR_TEXT_BRIGHT;
    public static final Color CANCEL_ACTIVE_COLOR = enemyColor;
    public static final Color LEVEL_UP_GLOW_COLOR = goldGlow;
    public static final Color HIGHLIGHT_COLOR = COLOR_HIGHLIGHT;
    public static final Color EDGE_COLOR = shadowColor;
    public static final Color BUTTON_FILL_COLOR = Color.valueOf("133870e0");
    public static final Color AIM_KNOB_COLOR = allyColor;
    public static final Color BAR_BACKGROUND_COLOR = Color.valueOf("0b2e36b8");
    public static final Color LOCKED_RING_COLOR = accentColor;
    public static final Color LIGHT_COLOR = COLOR_TEXT_BRIGHT;
    public static final Color CANCEL_IDLE_COLOR = COLOR_CARD;
    public static final Color MANA_COLOR = Color.valueOf("7ccdffb8");
    public static final Color KNOB_COLOR = goldTranslucent;
    /**
     * Extra height above and below the 720-unit virtual UI height. drawUnitBars adds it twice into
     * the vertical scale and subtracts it once from each bar's y.
     */
    public float scrollY;
    public boolean dirty;
    public float panelAlpha;
    public float panelWidth;
    /**
     * When true, the stick is drawn at panelAlpha and panelWidth instead of at its layout position.
     */
    public boolean isSpectating;
    /**
     * Width of the UI coordinate space. Dividing it by the screen's pixel width gives the
     * horizontal factor from pixels to UI units.
     */
    public float screenWidth;
    /**
     * Drives the sine pulse of the level-up glow: the argument is this value times 6, and the
     * radius swings by 8 percent either way.
     */
    public float elapsedTime;
    public int currentTab;
    /**
     * Fallback name table, keyed by a unit's string at index 7. It is used only when the unit's
     * array has 20 or fewer entries.
     */
    public JsonValue playerData;
    public Texture frameRegion;
    public JsonValue shopState;
    /**
     * Current game state; drawUnitBars reads its hero, units, id and team entries.
     */
    public JsonValue gameState;
    public JsonValue replayList;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    /**
     * Spell id list used when the hero has no spells entry or that entry is JSON null.
     */
    public JsonValue defaultSpells;
    public BattleConfig battleView;
    public JsonValue shopTabs;
    /**
     * When non-null, the recall, potion, ward and item buttons are all hidden.
     */
    public CloudSave parentScreen;
    /**
     * Named layout entries whose index 0 is the x position and index 2 the radius, both in layout
     * units that are multiplied by getUiScale().
     */
    public JsonValue controlLayoutData;
    /**
     * Joystick deflection. The knob is offset from the stick center by this value times 0.64 of
     * the radius, so a value of 1 puts the knob 64 percent of the way to the rim.
     */
    public float animationTime;
    public float animationSpeed;
    /**
     * Current aim touch point, tested against the cancel button and used to place the aim knob.
     */
    public float touchX;
    public float touchY;
    public boolean spectating;
    public final LobbyPanel inputState = new LobbyPanel();
    public final ScoreboardRenderer scoreboardView;
    public final LobbyUi lobbyUi;
    public final ScoreboardRenderer effects;
    public final HashMap textureCache;
    public String title;
    public String heroId;
    public boolean paused;
    /**
     * Non-negative while the joystick is held, which raises the alpha of the textured stick from
     * 0.78 to 0.95.
     */
    public int activePointer;
    /**
     * Non-negative while a skill is being aimed; only then are the cancel button and the aim
     * indicator drawn.
     */
    public int cancelPointer;
    /**
     * Slot being aimed: a value below 4 maps to a skill_ button, 12 maps to the ward button, and
     * any other value maps to the spell_ button of the same number.
     */
    public int castSlot;
    /**
     * Selects the larger sizes for bars, badges and text, for example a 144-wide hero bar instead
     * of 104.
     */
    public final boolean compactLayout;

    /**
     * Draws overhead bars and labels for units near the camera, converting every screen position
     * into UI units.
     */
    public final void drawUnitBars() {
        // Pixel-to-UI factor: a 1280-pixel-wide screen with a screenWidth of 1280 gives a scaleX of 1.
        float scaleX = screenWidth / Gdx.graphics.getWidth();
        // The vertical UI space spans 720 plus one margin on each side. barY later subtracts one
        // margin, so the bottom margin lies below zero.
        float scaleY = (scrollY * 2.0F + 720.0F) / Gdx.graphics.getHeight();
        // Holds the shield and mana values. They are applied only to the player's own unit, and
        // are skipped when this node is null.
        JsonValue hero = gameState.get("hero");
        // pass 0 draws the other units, pass 1 draws the player's own unit on top
        for (int pass = 0; pass < 2; pass++) {
            // Units are visited through the child and next links of the JSON array, starting again
            // on each pass.
            JsonValue units = gameState.get("units");
            JsonValue unit = units.child;
            while (unit != null) {
                if (unit == null) {
                    throw new NoSuchElementException();
                }
                // The next link is read first so that every continue can jump straight to it.
                JsonValue next = unit.next;
                // A unit gets a bar only when both flags, at index 11 and index 19, are true.
                if (!unit.getBoolean(11) || !unit.getBoolean(19)) {
                    unit = next;
                    continue;
                }
                // A unit is the player's own when its index-0 id equals the snapshot id. Only pass
                // 1 accepts it, so the own bar is drawn last.
                boolean own = unit.getInt(0) == gameState.getInt("id");
                if (own != (pass == 1)) {
                    unit = next;
                    continue;
                }
                float unitX = unit.getFloat(3);
                float unitY = unit.getFloat(4);
                String type = unit.getString(1);
                boolean isHero = type.equals("hero");
                // Pickups never get a bar or a label.
                if (type.equals("pickup")) {
                    unit = next;
                    continue;
                }
                BattleConfig view = battleView;
                // Culls by distance from the camera, scaled by zoom. At zoom 1, a unit more than
                // 3200 world units away along x, or more than 1700 along y, is skipped.
                if (Math.abs(unitX - view.cameraX) > view.zoom * 3200.0F
                        || Math.abs(unitY - view.cameraY) > view.zoom * 1700.0F) {
                    unit = next;
                    continue;
                }
                // Other heroes within 250 units of the focus point are skipped, since 62500 is 250
                // squared. A hero 200 away gives 40000 and is skipped; one 300 away gives 90000
                // and is drawn.
                if (!own && isHero) {
                    float dx = view.homeX - unitX;
                    float dy = view.homeY - unitY;
                    if (dy * dy + dx * dx < 62500.0F) {
                        unit = next;
                        continue;
                    }
                }
                // The anchor sits above the ground height at the unit's position, raised by the
                // unit's index-12 value plus 275 for heroes or 200 for other units.
                float lift = isHero ? 275 : 200;
                float height = unit.getFloat(12) + lift;
                float worldHeight = view.heightAt(unitX, unitY) + height;
                // project the point above the unit to screen coordinates
                Vector3 projected = view.tmpVecA;
                // World z is the negated unit y.
                projected.set(unitX, worldHeight, -unitY);
                Camera camera = view.camera;
                float screenWidth = Gdx.graphics.getWidth();
                float screenHeight = Gdx.graphics.getHeight();
                projected.prj(camera.combined);
                // Maps normalized device coordinates from -1..1 to pixels, so an x of 0 on a
                // 1280-wide screen gives 640. The result is also stored back into the vector.
                float screenX = projected.x = (projected.x + 1.0F) * screenWidth / 2.0F + 0.0F;
                float screenY = projected.y = (projected.y + 1.0F) * screenHeight / 2.0F + 0.0F;
                projected.z = (projected.z + 1.0F) / 2.0F;
                // Converts pixels to UI units; the bar is centered on centerX.
                float centerX = screenX * scaleX;
                float barY = screenY * scaleY - scrollY;
                boolean large = compactLayout;
                float barWidth = isHero ? large ? 144 : 104 : large ? 64 : 52;
                // A label at index 20 wins. Otherwise the name comes from playerData, keyed by the
                // index-7 string, and is empty when no entry is found.
                String label = unit.size > 20 ? unit.getString(20) : playerData.getString(unit.getString(7), "");
                // npc and gather units get a name plate instead of bars.
                if (!type.equals("npc") && !type.equals("gather")) {
                    float health = unit.getFloat(5);
                    float shield;
                    if (own && hero != null) {
                        shield = hero.getFloat("shield", 0.0F);
                    } else {
                        shield = 0.0F;
                    }
                    // The bar scale grows to fit health plus shield and is at least 1, so the
                    // divisor is never zero. With a max of 700, health 600 and shield 200, the
                    // scale is 800; a 104-wide bar then gives 78 for health and 26 for shield.
                    float maxHealth = Math.max(1.0F, Math.max(unit.getFloat(6), health + shield));
                    float barLeft = centerX - barWidth / 2.0F;
                    // Mana shows only for the player's own hero when maxMp is positive. The frame
                    // then grows 4 units downward to hold the 4-tall strip at barY - 5.
                    boolean showMana = own && hero != null && hero.getFloat("maxMp", 0.0F) > 0.0F;
                    float barHeight = large ? 10.0F : 8.5F;
                    float frameY = showMana ? barY - 6.0F : barY - 2.0F;
                    float frameHeight = showMana ? barHeight + 8.0F : barHeight + 4.0F;
                    drawRegion(barLeft - 2.0F, frameY, barWidth + 4.0F, frameHeight, BAR_BACKGROUND_COLOR);
                    float healthWidth = health * barWidth / maxHealth;
                    // Health color is the own color, the ally color when the unit's index-2 team
                    // matches the snapshot team, or the enemy color.
                    drawRegion(barLeft, barY, healthWidth, barHeight,
                            own ? ShopStyle.selfHealth : unit.getString(2).equals(gameState.getString("team")) ? ShopStyle.allyHealth : ShopStyle.enemyHealth);
                    if (shield > 0.0F) {
                        drawRegion(barLeft + healthWidth, barY, shield * barWidth / maxHealth, barHeight, LIGHT_COLOR);
                    }
                    if (isHero) {
                        // tick marks along the health bar, every fourth one taller
                        int segments = MathUtils.clamp((int) (maxHealth / 250.0F), 4, 14);
                        // The tick count is one segment per 250 max health, clamped to 4..14. 800
                        // health gives 3, raised to 4, so three ticks are drawn. 2500 gives 10
                        // segments, with taller ticks at 4 and 8.
                        for (int i = 1; i < segments; i++) {
                            boolean major = i % 4 == 0;
                            float tickX = i * barWidth / segments + barLeft;
                            float tickY = barY + (major ? 0.0F : 2.5F);
                            float tickWidth = major ? 1.5F : 1.0F;
                            drawRegion(tickX, tickY, tickWidth, major ? barHeight : barHeight - 2.5F, BAR_BACKGROUND_COLOR);
                        }
                        // Only heroes get a name above the bar.
                        if (!label.isEmpty()) {
                            float textY = barY + (large ? 29.0F : 27.0F);
                            float textScale = large ? 0.4F : 0.37F;
                            float textWidth = barWidth + 18.0F;
                            Color outline = BAR_BACKGROUND_COLOR;
                            // outline the name by drawing it shifted in four directions
                            drawCenteredText(label, centerX - 1.0F, textY, textScale, textWidth, outline);
                            drawCenteredText(label, centerX + 1.0F, textY, textScale, textWidth, outline);
                            drawCenteredText(label, centerX, textY - 1.0F, textScale, textWidth, outline);
                            drawCenteredText(label, centerX, textY + 1.0F, textScale, textWidth, outline);
                            drawCenteredText(label, centerX, textY, textScale, textWidth, own ? ShopStyle.highlight : Color.WHITE);
                        }
                        float badgeRadius;
                        if (large) {
                            badgeRadius = 11.5F;
                        } else {
                            badgeRadius = 9.5F;
                        }
                        // The level badge overlaps the bar's left end; its center is its radius
                        // minus one unit left of barLeft.
                        float badgeX = 1.0F + (barLeft - badgeRadius);
                        float badgeY = barHeight * 0.5F + barY;
                        drawRing(badgeX, badgeY, badgeRadius, EDGE_COLOR);
                        drawRing(badgeX, badgeY, badgeRadius - 1.5F, BAR_BACKGROUND_COLOR);
                        // The level number comes from index 10 and is drawn slightly above the
                        // badge center.
                        drawTitle(Integer.toString(unit.getInt(10)), badgeX, badgeRadius * 0.52F + badgeY, large ? 0.36F : 0.31F,
                                LEVEL_TEXT_COLOR);
                    }
                    if (showMana) {
                        // Mana width is mp divided by maxMp, times the bar width. maxMp is
                        // positive here because showMana required it.
                        drawRegion(barLeft, barY - 5.0F, hero.getFloat("mp", 0.0F) * barWidth / hero.getFloat("maxMp"), 4.0F, MANA_COLOR);
                    }
                } else {
                    // Name plate 116 wide centered on the unit, with the text width limited to
                    // 110.
                    drawSmallButton(centerX - 58.0F, barY, 116.0F, 22.0F, PANEL_COLOR);
                    drawCenteredText(label, centerX, barY + 19.0F, 0.46F, 110.0F, EDGE_COLOR);
                }
                unit = next;
            }
        }
    }

    /**
     * Logs in in the background through a GuestLoginTask that carries the enabled flag (true: only
     * the stored guest credential), then MenuAction2 2 reloads the session.
     */
    public final void setPaused(boolean enabled) {
        startLoading(new GuestLoginTask(this, enabled), new MenuAction2(2, this));
    }

    /**
     * Draws the on-screen controls for the given hero and does nothing without a layout. The hero
     * must be non-null, since its fields are read without checks.
     */
    public final void drawTouchControls(JsonValue hero) {
        JsonValue layout = this.controlLayoutData;
        if (layout == null) {
            return;
        }
        JsonValue stick = layout.get("stick");
        // The stick and every button after it are drawn only when the stick entry exists and has
        // at least three values.
        if (stick != null && stick.size >= 3) {
            float stickX;
            if (isSpectating) {
                stickX = panelAlpha;
            } else {
                stickX = stick.getFloat(0) * getUiScale();
            }
            float stickY;
            if (isSpectating) {
                stickY = panelWidth;
            } else {
                stickY = screenXOf(stick);
            }
            float stickSize = stick.getFloat(2);
            float radius = getUiScale() * stickSize;
            float scale = getUiScale();
            Texture baseTexture = loadMobileTexture("joystick_base.png");
            Texture knobTexture = loadMobileTexture("joystick_knob.png");
            float knobX = this.animationTime * radius * 0.64F + stickX;
            float knobY = animationSpeed * radius * 0.64F + stickY;
            Color edge = EDGE_COLOR;
            Color ring = PANEL_COLOR;
            // Uses the joystick textures when both are found; otherwise the stick is drawn from
            // plain circles.
            if (baseTexture != null && knobTexture != null) {
                batch.setColor(1.0F, 1.0F, 1.0F, activePointer >= 0 ? 0.95F : 0.78F);
                float baseSize = radius * 2.0F;
                batch.draw(baseTexture, stickX - radius, stickY - radius, baseSize, baseSize);
                float knobRadius = radius * 0.42F;
                float knobSize = knobRadius * 2.0F;
                batch.draw(knobTexture, knobX - knobRadius, knobY - knobRadius, knobSize, knobSize);
                batch.setColor(Color.WHITE);
            } else {
                // The fallback draws concentric rings plus a knob with a small center dot, all
                // sized from the stick radius.
                drawRing(stickX, stickY, radius + 2.0F, ring);
                drawRing(stickX, stickY, radius - 1.0F, ring);
                drawRing(stickX, stickY, radius - 17.0F * scale, ring);
                drawRing(knobX, knobY, 0.405F * radius, edge);
                drawRing(knobX, knobY, radius * 0.38F, KNOB_COLOR);
                drawRing(knobX, knobY, scale * 4.0F, edge);
            }
            // A potionSlot of -1, the default, means there is no potion: recall is shown and
            // potion hidden. A slot of 0 or more swaps them.
            int potionSlot = hero.getInt("potionSlot", -1);
            JsonValue activeSlots = hero.get("activeSlots");
            String spellPrefix = "spell_";
            String wardButton = "ward";
            JsonValue button = this.controlLayoutData.child;
            while (button != null) {
                if (button == null) {
                    throw new NoSuchElementException();
                }
                JsonValue next = button.next;
                String name = button.name;
                // Skips the stick itself, rect entries and ping entries, since they are not round
                // buttons drawn here.
                if (name.equals("stick") || name.endsWith("_rect") || name.startsWith("ping_")) {
                    button = next;
                    continue;
                }
                if (name.equals("recall") && (parentScreen != null || potionSlot >= 0)) {
                    button = next;
                    continue;
                }
                if (name.equals("potion") && (parentScreen != null || potionSlot < 0) || name.equals("ward") && parentScreen != null) {
                    button = next;
                    continue;
                }
                if (name.startsWith("item_")) {
                    // item buttons end in '6' and up
                    int itemIndex = name.charAt(name.length() - 1) - 54;
                    // Subtracting 54 maps a last digit of '6' to index 0, '7' to 1 and so on, into
                    // activeSlots. Indices outside activeSlots, or a missing activeSlots, hide the
                    // button.
                    if (parentScreen != null || activeSlots == null || itemIndex < 0 || itemIndex >= activeSlots.size) {
                        button = next;
                        continue;
                    }
                }
                float buttonX = button.getFloat(0) * getUiScale();
                float buttonY = screenXOf(button);
                float buttonSize = button.getFloat(2);
                float buttonRadius = getUiScale() * buttonSize;
                // Shown only while aiming. It grows by 12 percent and changes color when the aim
                // point is within 1.15 radii of it.
                if (name.equals("cancel")) {
                    if (cancelPointer >= 0) {
                        boolean hovered = distanceTo(button, touchX, touchY) <= 1.15F * buttonRadius;
                        drawRing(buttonX, buttonY, (hovered ? 1.12F : 1.0F) * buttonRadius, hovered ? CANCEL_ACTIVE_COLOR : CANCEL_IDLE_COLOR);
                        drawCenteredText("\u677e\u624b\u53d6\u6d88", buttonX, buttonY + 10.0F, 0.52F, buttonRadius * 1.75F, LIGHT_COLOR);
                    }
                    button = next;
                    continue;
                }
                // The slot is the last character minus 48, so skill_2 gives 2; an ending that is
                // not a digit gives a value outside 0..9.
                int lastChar = name.charAt(name.length() - 1);
                int slot = lastChar - 48;
                // Drawn only when canLevelUp allows the slot, with a glow that pulses with
                // elapsedTime.
                if (name.startsWith("levelup_")) {
                    if (canLearnSkill(slot, hero)) {
                        drawRing(buttonX, buttonY, 14.5F * scale * (MathUtils.sin(elapsedTime * 6.0F) * 0.08F + 1.0F), LEVEL_UP_GLOW_COLOR);
                        Color highlight = ShopStyle.highlight;
                        drawRing(buttonX, buttonY, 12.2F * scale, highlight);
                        drawRing(buttonX, buttonY, 10.2F * scale, ShopStyle.levelUpFill);
                        drawTitle("+", buttonX, 7.5F * scale + buttonY, scale * 0.48F, highlight);
                    }
                    button = next;
                    continue;
                }
                boolean isSkill = name.startsWith("skill_") || name.startsWith("spell_");
                boolean isWard = name.equals("ward");
                boolean isPotion = name.equals("potion");
                boolean isItem = name.startsWith("item_");
                // Locked means a skill or spell button with a slot of 0 to 3 whose levels entry is
                // missing, too short or 0 for that slot.
                JsonValue levels = hero.get("levels");
                JsonValue cooldowns = hero.get("cd");
                JsonValue itemCooldowns = hero.get("itemCd");
                JsonValue itemIds = hero.get("itemIds");
                // a hero skill that has not been learned yet
                boolean locked = isSkill && slot >= 0 && (slot < 4 && (levels == null || slot >= levels.size || levels.getInt(slot) == 0));
                float size;
                // The drawn radius is the layout radius capped by kind: 35 scaled units for
                // attack, 25 for skills and 15.5 for everything else.
                if (name.equals("attack")) {
                    size = Math.min(buttonRadius, 35.0F * scale);
                } else if (name.startsWith("skill_")) {
                    size = Math.min(buttonRadius, 25.0F * scale);
                } else {
                    size = Math.min(buttonRadius, 15.5F * scale);
                }
                int cooldown;
                String label;
                String icon;
                if (isSkill) {
                    // Slots 0 to 3 use the hero id, an underscore and the QWER letter for the
                    // slot, so slot 2 ends in _E.
                    if (slot < 4) {
                        icon = hero.getString("heroId", heroId) + "_" + "QWER".charAt(slot);
                    } else {
                        JsonValue spells = hero.get("spells");
                        if (spells == null || spells.isNull()) {
                            spells = defaultSpells;
                        }
                        if (spells != null) {
                            // Spell buttons are numbered from 4, so subtracting 52 maps '4' to
                            // index 0. An index past the end of the list falls back to flash.
                            int spellIndex = lastChar - 52;
                            if (spellIndex < spells.size) {
                                icon = spells.getString(spellIndex);
                            } else {
                                icon = "flash";
                            }
                        } else {
                            icon = "flash";
                        }
                    }
                    JsonValue labels = getSkills(hero);
                    label = labels != null && slot < labels.size ? labels.getString(slot) : "";
                    // Cooldowns are rounded up to whole seconds, so 2.3 shows as 3 and 0 means
                    // ready.
                    cooldown = cooldowns != null && slot >= 0 && slot < cooldowns.size ? (int) Math.ceil(cooldowns.getFloat(slot)) : 0;
                } else if (isWard) {
                    cooldown = (int) Math.ceil(hero.getFloat("wardCd", 0.0F));
                    icon = "act_ward";
                    label = "\u63d2\u773c";
                } else {
                    // Potion and item buttons share this default icon; an item replaces it with
                    // its id when one is known.
                    icon = "c_hp";
                    if (isPotion) {
                        if (potionSlot >= 0 && itemCooldowns != null && potionSlot < itemCooldowns.size) {
                            cooldown = (int) Math.ceil(itemCooldowns.getFloat(potionSlot));
                            label = "\u836f\u6c34";
                        } else {
                            label = "\u836f\u6c34";
                            cooldown = 0;
                        }
                    } else if (isItem) {
                        // activeSlots maps the button's index to a slot in itemIds and itemCd.
                        int itemSlot = activeSlots.getInt(name.charAt(name.length() - 1) - 54);
                        JsonValue itemId;
                        if (itemIds != null && itemSlot >= 0 && itemSlot < itemIds.size) {
                            itemId = itemIds.get(itemSlot);
                        } else {
                            itemId = null;
                        }
                        if (itemId != null && !itemId.isNull()) {
                            icon = itemId.asString();
                        }
                        cooldown = itemCooldowns != null && itemSlot >= 0 && itemSlot < itemCooldowns.size ? (int) Math.ceil(itemCooldowns.getFloat(itemSlot)) : 0;
                        label = "\u6cd5\u5b9d";
                    } else {
                        // Other fixed actions use an icon named act_ plus the button name; names
                        // not listed get the default label.
                        icon = "act_".concat(name);
                        switch (name) {
                            case "attack":
                                label = "\u666e\u653b";
                                break;
                            case "lasthit":
                                label = "\u8865\u5175";
                                break;
                            case "tower":
                                label = "\u63a8\u5854";
                                break;
                            default:
                                label = "\u56de\u57ce";
                                break;
                        }
                        cooldown = 0;
                    }
                }
                float outerRadius = size + 1.5F;
                // Locked skills get a distinct ring color. Locked or cooling buttons are then
                // dimmed by an overlay circle.
                drawRing(buttonX, buttonY, outerRadius, locked ? LOCKED_RING_COLOR : edge);
                float innerRadius = size - 1.0F;
                drawRing(buttonX, buttonY, innerRadius, BUTTON_FILL_COLOR);
                float bottom = buttonY - size;
                // drawIcon reports whether an icon was drawn; the attack button uses this to skip
                // its label chip.
                boolean iconDrawn = drawMapIcon(icon, buttonX - size + 2.0F, bottom + 2.0F, size * 2.0F - 4.0F, true);
                if (locked || cooldown > 0) {
                    drawRing(buttonX, buttonY, innerRadius, COOLDOWN_OVERLAY_COLOR);
                }
                // A cooldown number replaces the label chip.
                if (cooldown > 0) {
                    drawCenteredText(Integer.toString(cooldown), buttonX, scale * 12.0F * 0.6F + buttonY, 0.64F, size * 1.5F, LIGHT_COLOR);
                } else if (!iconDrawn || !name.equals("attack")) {
                    // Chip width is 7.8 per label character plus 9, scaled, and capped at 1.38
                    // times the button size. A 2-character label at scale 1 is 24.6 wide.
                    float chipWidth = Math.min(size * 1.38F, (label.length() * 7.8F + 9.0F) * scale);
                    float chipHeight = scale * 10.6F;
                    float chipY = bottom + 3.2F;
                    float chipX = buttonX - chipWidth * 0.5F;
                    Color chipFill = ShopStyle.chipFill;
                    Color chipBorder = ShopStyle.chipBorder;
                    drawSmallButton(chipX, chipY, chipWidth, chipHeight, chipFill);
                    if (chipBorder != null) {
                        drawMediumButton(chipX, chipY, chipWidth, chipHeight, chipBorder);
                    }
                    drawCenteredText(label, buttonX, chipY + chipHeight - 1.5F * scale, scale * 0.24F, chipWidth - 4.0F, locked ? ShopStyle.highlight : Color.WHITE);
                }
                // A locked slot 3 also shows a Lv.6 tag across the button.
                if (isSkill && slot == 3 && locked) {
                    float tagX = buttonX - 14.0F * scale;
                    float tagY = buttonY - 6.0F * scale;
                    float tagWidth = scale * 28.0F;
                    float tagHeight = scale * 12.0F;
                    Color chipFill = ShopStyle.chipFill;
                    Color chipBorder = ShopStyle.chipBorder;
                    drawSmallButton(tagX, tagY, tagWidth, tagHeight, chipFill);
                    if (chipBorder != null) {
                        drawMediumButton(tagX, tagY, tagWidth, tagHeight, chipBorder);
                    }
                    drawCenteredText("Lv.6", buttonX, scale * 4.0F + buttonY, scale * 0.22F, scale * 26.0F, ShopStyle.highlight);
                }
                if (isSkill && slot >= 0 && slot < 4) {
                    // level pips under the skill button
                    int level;
                    if (levels != null && slot < levels.size) {
                        level = levels.getInt(slot);
                    } else {
                        level = 0;
                    }
                    int maxLevel;
                    // Slot 3 shows 3 level pips; the other slots show 5.
                    if (slot == 3) {
                        maxLevel = 3;
                    } else {
                        maxLevel = 5;
                    }
                    for (int pip = 0; pip < maxLevel; pip++) {
                        // Pips are centered below the button. With 5 pips the offsets run from -2
                        // to +2 times 5.2 scaled units, and pips below the current level are
                        // filled.
                        drawRing((pip - (maxLevel - 1) * 0.5F) * 5.2F * scale + buttonX, bottom - 4.5F * scale, scale * 2.0F,
                                pip < level ? ShopStyle.highlight : ShopStyle.pipEmpty);
                    }
                }
                button = next;
            }
            // While aiming, a ring marks the button being cast and a knob is placed toward the aim
            // point.
            if (cancelPointer >= 0) {
                // slot 12 is the ward button
                int slot = castSlot;
                // For example, castSlot 2 gives skill_2, 5 gives spell_5 and 12 gives ward.
                String buttonName = slot != 12 ? (slot < 4 ? "skill_" : spellPrefix) + slot : wardButton;
                JsonValue aimButton = this.controlLayoutData.get(buttonName);
                if (aimButton != null) {
                    // Index 0 is the button's x in layout units, multiplied by getUiScale() like the
                    // other buttons.
                    float aimButtonSize = aimButton.getFloat(0);
                    float aimButtonX = getUiScale() * aimButtonSize;
                    float aimButtonY = screenXOf(aimButton);
                    drawRing(aimButtonX, aimButtonY, 47.0F * scale, ring);
                    // reach is 1 when the aim point is within 40 scaled units of the button and
                    // shrinks beyond that; at scale 1 and distance 100 it is 0.4. Taking the max
                    // with 1 keeps the divisor from reaching zero.
                    float reach = Math.min(1.0F, 40.0F * scale / Math.max(1.0F, distanceTo(aimButton, touchX, touchY)));
                    drawRing(AppUtils.scaleAndOffsetDiff(touchX, aimButtonX, reach, aimButtonX), AppUtils.scaleAndOffsetDiff(touchY, aimButtonY, reach, aimButtonY),
                            scale * 12.0F, AIM_KNOB_COLOR);
                }
            }
        }
    }
}
