/*
 * Draws the in-game overlay on top of the 3D world. drawUnitBars walks the units array of the
 * current snapshot twice. For each visible unit it projects a point above the unit through the
 * WorldView camera into UI coordinates, then places health, shield and mana bars, level badges and
 * name labels there. drawTouchControls walks the named entries of controlLayout to draw the
 * joystick, the skill, spell, item, ward, potion and level-up buttons, and the aim indicator. Both
 * methods read per-frame state from public fields such as snapshot, controlLayout, the pointer and
 * aim fields, largeHud and uiWidth, so these must be set before either runs.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import util.FloatUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * Holds the overlay state in public fields. The two draw methods only read these fields; the one
 * thing they write is the WorldView's shared projection vector.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color PANEL_COLOR;
    public static final Color COOLDOWN_OVERLAY_COLOR;
    public static final Color LEVEL_TEXT_COLOR;
    public static final Color CANCEL_ACTIVE_COLOR;
    public static final Color LEVEL_UP_GLOW_COLOR;
    public static final Color HIGHLIGHT_COLOR;
    public static final Color EDGE_COLOR;
    public static final Color BUTTON_FILL_COLOR;
    public static final Color AIM_KNOB_COLOR;
    public static final Color BAR_BACKGROUND_COLOR;
    public static final Color LOCKED_RING_COLOR;
    public static final Color LIGHT_COLOR;
    public static final Color CANCEL_IDLE_COLOR;
    public static final Color MANA_COLOR;
    public static final Color KNOB_COLOR;
    /**
     * Extra height above and below the 720-unit virtual UI height. drawUnitBars adds it twice into
     * the vertical scale and subtracts it once from each bar's y.
     */
    public float verticalMargin;
    public float scrollY;
    public boolean dirty;
    public float joystickX;
    public float joystickY;
    /**
     * When true, the stick is drawn at joystickX and joystickY instead of at its layout position.
     */
    public boolean joystickFloating;
    /**
     * Width of the UI coordinate space. Dividing it by the screen's pixel width gives the
     * horizontal factor from pixels to UI units.
     */
    public float uiWidth;
    public Overlay overlay;
    /**
     * Drives the sine pulse of the level-up glow: the argument is this value times 6, and the
     * radius swings by 8 percent either way.
     */
    public float animationTime;
    public int currentTab;
    public SidePanel sidePanel;
    /**
     * Fallback name table, keyed by a unit's string at index 7. It is used only when the unit's
     * array has 20 or fewer entries.
     */
    public JsonValue unitNames;
    public Texture frameRegion;
    public JsonValue shopState;
    /**
     * Current game state; drawUnitBars reads its hero, units, id and team entries.
     */
    public JsonValue snapshot;
    public com.badlogic.gdx.graphics.g2d.NinePatch atlas;
    public Banner banner;
    public JsonValue replayList;
    public Announcer announcer;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    /**
     * Spell id list used when the hero has no spells entry or that entry is JSON null.
     */
    public JsonValue defaultSpells;
    public WorldView worldView;
    public JsonValue shopTabs;
    /**
     * When non-null, the recall, potion, ward and item buttons are all hidden.
     */
    public CustomMode customMode;
    public HeroPanel heroPanel;
    /**
     * Named layout entries whose index 0 is the x position and index 2 the radius, both in layout
     * units that are multiplied by uiScale().
     */
    public JsonValue controlLayout;
    /**
     * Joystick deflection. The knob is offset from the stick center by this value times 0.64 of
     * the radius, so a value of 1 puts the knob 64 percent of the way to the rim.
     */
    public float stickDx;
    public float stickDy;
    /**
     * Current aim touch point, tested against the cancel button and used to place the aim knob.
     */
    public float aimX;
    public float aimY;
    public SettingsPanel settingsPanel;
    public boolean spectating;
    public final ChatRoom menuInput = new ChatRoom();
    public final ScoreboardRenderer scoreboardRenderer;
    public final InputRouter inputRouter;
    public final ShopRenderer shopRenderer;
    public final LobbyUi lobbyUi;
    public final EffectLayer effects;
    public final MinimapRenderer minimapRenderer;
    public final HashMap textureCache;
    public String title;
    public String defaultHeroId;
    public boolean paused;
    /**
     * Non-negative while the joystick is held, which raises the alpha of the textured stick from
     * 0.78 to 0.95.
     */
    public int stickPointer;
    /**
     * Non-negative while a skill is being aimed; only then are the cancel button and the aim
     * indicator drawn.
     */
    public int aimPointer;
    /**
     * Slot being aimed: a value below 4 maps to a skill_ button, 12 maps to the ward button, and
     * any other value maps to the spell_ button of the same number.
     */
    public int castSlot;
    /**
     * Selects the larger sizes for bars, badges and text, for example a 144-wide hero bar instead
     * of 104.
     */
    public final boolean largeHud;

    /**
     * Draws overhead bars and labels for units near the camera, converting every screen position
     * into UI units.
     */
    public final void drawUnitBars() {
        // Pixel-to-UI factor: a 1280-pixel-wide screen with a uiWidth of 1280 gives a scaleX of 1.
        float scaleX = uiWidth / Gdx.graphics.getWidth();
        // The vertical UI space spans 720 plus one margin on each side. barY later subtracts one
        // margin, so the bottom margin lies below zero.
        float scaleY = (verticalMargin * 2.0F + 720.0F) / Gdx.graphics.getHeight();
        // Holds the shield and mana values. They are applied only to the player's own unit, and
        // are skipped when this node is null.
        JsonValue hero = snapshot.get("hero");
        // pass 0 draws the other units, pass 1 draws the player's own unit on top
        for (int pass = 0; pass < 2; pass++) {
            // Units are visited through the child and next links of the JSON array, starting again
            // on each pass.
            JsonValue units = snapshot.get("units");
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
                boolean own = unit.getInt(0) == snapshot.getInt("id");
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
                WorldView view = worldView;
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
                    float dx = view.focusX - unitX;
                    float dy = view.focusY - unitY;
                    if (dy * dy + dx * dx < 62500.0F) {
                        unit = next;
                        continue;
                    }
                }
                // The anchor sits above the ground height at the unit's position, raised by the
                // unit's index-12 value plus 275 for heroes or 200 for other units.
                float lift = isHero ? 275 : 200;
                float height = unit.getFloat(12) + lift;
                float worldHeight = view.groundHeight(unitX, unitY) + height;
                // project the point above the unit to screen coordinates
                Vector3 projected = view.projectVector;
                // World z is the negated unit y.
                projected.set(unitX, worldHeight, -unitY);
                Camera camera = view.camera;
                float screenWidth = Gdx.graphics.getWidth();
                float screenHeight = Gdx.graphics.getHeight();
                projected.project(camera.combined);
                // Maps normalized device coordinates from -1..1 to pixels, so an x of 0 on a
                // 1280-wide screen gives 640. The result is also stored back into the vector.
                float screenX = projected.x = (projected.x + 1.0F) * screenWidth / 2.0F + 0.0F;
                float screenY = projected.y = (projected.y + 1.0F) * screenHeight / 2.0F + 0.0F;
                projected.z = (projected.z + 1.0F) / 2.0F;
                // Converts pixels to UI units; the bar is centered on centerX.
                float centerX = screenX * scaleX;
                float barY = screenY * scaleY - verticalMargin;
                boolean large = largeHud;
                float barWidth = isHero ? large ? 144 : 104 : large ? 64 : 52;
                // A label at index 20 wins. Otherwise the name comes from unitNames, keyed by the
                // index-7 string, and is empty when no entry is found.
                String label = unit.size > 20 ? unit.getString(20) : unitNames.getString(unit.getString(7), "");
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
                    fillRect(barLeft - 2.0F, frameY, barWidth + 4.0F, frameHeight, BAR_BACKGROUND_COLOR);
                    float healthWidth = health * barWidth / maxHealth;
                    // Health color is the own color, the ally color when the unit's index-2 team
                    // matches the snapshot team, or the enemy color.
                    fillRect(barLeft, barY, healthWidth, barHeight,
                            own ? Theme.selfHealth : unit.getString(2).equals(snapshot.getString("team")) ? Theme.allyHealth : Theme.enemyHealth);
                    if (shield > 0.0F) {
                        fillRect(barLeft + healthWidth, barY, shield * barWidth / maxHealth, barHeight, LIGHT_COLOR);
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
                            fillRect(tickX, tickY, tickWidth, major ? barHeight : barHeight - 2.5F, BAR_BACKGROUND_COLOR);
                        }
                        // Only heroes get a name above the bar.
                        if (!label.isEmpty()) {
                            float textY = barY + (large ? 29.0F : 27.0F);
                            float textScale = large ? 0.4F : 0.37F;
                            float textWidth = barWidth + 18.0F;
                            Color outline = BAR_BACKGROUND_COLOR;
                            // outline the name by drawing it shifted in four directions
                            drawText(label, centerX - 1.0F, textY, textScale, textWidth, outline);
                            drawText(label, centerX + 1.0F, textY, textScale, textWidth, outline);
                            drawText(label, centerX, textY - 1.0F, textScale, textWidth, outline);
                            drawText(label, centerX, textY + 1.0F, textScale, textWidth, outline);
                            drawText(label, centerX, textY, textScale, textWidth, own ? Theme.highlight : Color.WHITE);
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
                        fillCircle(badgeX, badgeY, badgeRadius, EDGE_COLOR);
                        fillCircle(badgeX, badgeY, badgeRadius - 1.5F, BAR_BACKGROUND_COLOR);
                        // The level number comes from index 10 and is drawn slightly above the
                        // badge center.
                        drawLabel(Integer.toString(unit.getInt(10)), badgeX, badgeRadius * 0.52F + badgeY, large ? 0.36F : 0.31F,
                                LEVEL_TEXT_COLOR);
                    }
                    if (showMana) {
                        // Mana width is mp divided by maxMp, times the bar width. maxMp is
                        // positive here because showMana required it.
                        fillRect(barLeft, barY - 5.0F, hero.getFloat("mp", 0.0F) * barWidth / hero.getFloat("maxMp"), 4.0F, MANA_COLOR);
                    }
                } else {
                    // Name plate 116 wide centered on the unit, with the text width limited to
                    // 110.
                    fillPanel(centerX - 58.0F, barY, 116.0F, 22.0F, PANEL_COLOR);
                    drawText(label, centerX, barY + 19.0F, 0.46F, 110.0F, EDGE_COLOR);
                }
                unit = next;
            }
        }
    }

    /**
     * Shows a prompt built from a PromptAction that carries the enabled flag, together with a
     * ScreenTask bound to this screen.
     */
    public final void promptAction(boolean enabled) {
        showPrompt(new PromptAction(this, enabled), new ScreenTask(2, this));
    }

    /**
     * Draws the on-screen controls for the given hero and does nothing without a layout. The hero
     * must be non-null, since its fields are read without checks.
     */
    public final void drawTouchControls(JsonValue hero) {
        JsonValue layout = this.controlLayout;
        if (layout == null) {
            return;
        }
        JsonValue stick = layout.get("stick");
        // The stick and every button after it are drawn only when the stick entry exists and has
        // at least three values.
        if (stick != null && stick.size >= 3) {
            float stickX;
            if (joystickFloating) {
                stickX = joystickX;
            } else {
                stickX = stick.getFloat(0) * uiScale();
            }
            float stickY;
            if (joystickFloating) {
                stickY = joystickY;
            } else {
                stickY = layoutY(stick);
            }
            float stickSize = stick.getFloat(2);
            float radius = uiScale() * stickSize;
            float scale = uiScale();
            Texture baseTexture = findTexture("joystick_base.png");
            Texture knobTexture = findTexture("joystick_knob.png");
            float knobX = this.stickDx * radius * 0.64F + stickX;
            float knobY = stickDy * radius * 0.64F + stickY;
            Color edge = EDGE_COLOR;
            Color ring = PANEL_COLOR;
            // Uses the joystick textures when both are found; otherwise the stick is drawn from
            // plain circles.
            if (baseTexture != null && knobTexture != null) {
                batch.s(1.0F, 1.0F, 1.0F, stickPointer >= 0 ? 0.95F : 0.78F);
                float baseSize = radius * 2.0F;
                batch.n(baseTexture, stickX - radius, stickY - radius, baseSize, baseSize);
                float knobRadius = radius * 0.42F;
                float knobSize = knobRadius * 2.0F;
                batch.n(knobTexture, knobX - knobRadius, knobY - knobRadius, knobSize, knobSize);
                batch.t(Color.WHITE);
            } else {
                // The fallback draws concentric rings plus a knob with a small center dot, all
                // sized from the stick radius.
                fillCircle(stickX, stickY, radius + 2.0F, ring);
                fillCircle(stickX, stickY, radius - 1.0F, ring);
                fillCircle(stickX, stickY, radius - 17.0F * scale, ring);
                fillCircle(knobX, knobY, 0.405F * radius, edge);
                fillCircle(knobX, knobY, radius * 0.38F, KNOB_COLOR);
                fillCircle(knobX, knobY, scale * 4.0F, edge);
            }
            // A potionSlot of -1, the default, means there is no potion: recall is shown and
            // potion hidden. A slot of 0 or more swaps them.
            int potionSlot = hero.getInt(-1, "potionSlot");
            JsonValue activeSlots = hero.get("activeSlots");
            String spellPrefix = "spell_";
            String wardButton = "ward";
            JsonValue button = this.controlLayout.child;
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
                if (name.equals("recall") && (customMode != null || potionSlot >= 0)) {
                    button = next;
                    continue;
                }
                if (name.equals("potion") && (customMode != null || potionSlot < 0) || name.equals("ward") && customMode != null) {
                    button = next;
                    continue;
                }
                if (name.startsWith("item_")) {
                    // item buttons end in '6' and up
                    int itemIndex = name.charAt(name.length() - 1) - 54;
                    // Subtracting 54 maps a last digit of '6' to index 0, '7' to 1 and so on, into
                    // activeSlots. Indices outside activeSlots, or a missing activeSlots, hide the
                    // button.
                    if (customMode != null || activeSlots == null || itemIndex < 0 || itemIndex >= activeSlots.size) {
                        button = next;
                        continue;
                    }
                }
                float buttonX = button.getFloat(0) * uiScale();
                float buttonY = layoutY(button);
                float buttonSize = button.getFloat(2);
                float buttonRadius = uiScale() * buttonSize;
                // Shown only while aiming. It grows by 12 percent and changes color when the aim
                // point is within 1.15 radii of it.
                if (name.equals("cancel")) {
                    if (aimPointer >= 0) {
                        boolean hovered = distanceTo(button, aimX, aimY) <= 1.15F * buttonRadius;
                        fillCircle(buttonX, buttonY, (hovered ? 1.12F : 1.0F) * buttonRadius, hovered ? CANCEL_ACTIVE_COLOR : CANCEL_IDLE_COLOR);
                        drawText("\u677e\u624b\u53d6\u6d88", buttonX, buttonY + 10.0F, 0.52F, buttonRadius * 1.75F, LIGHT_COLOR);
                    }
                    button = next;
                    continue;
                }
                // The slot is the last character minus 48, so skill_2 gives 2; an ending that is
                // not a digit gives a value outside 0..9.
                int lastChar = name.charAt(name.length() - 1);
                int slot = lastChar - 48;
                // Drawn only when canLevelUp allows the slot, with a glow that pulses with
                // animationTime.
                if (name.startsWith("levelup_")) {
                    if (canLevelUp(slot, hero)) {
                        fillCircle(buttonX, buttonY, 14.5F * scale * (MathUtils.sin(animationTime * 6.0F) * 0.08F + 1.0F), LEVEL_UP_GLOW_COLOR);
                        Color highlight = Theme.highlight;
                        fillCircle(buttonX, buttonY, 12.2F * scale, highlight);
                        fillCircle(buttonX, buttonY, 10.2F * scale, Theme.levelUpFill);
                        drawLabel("+", buttonX, 7.5F * scale + buttonY, scale * 0.48F, highlight);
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
                        icon = hero.getString("heroId", defaultHeroId) + "_" + "QWER".charAt(slot);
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
                    JsonValue labels = skillLabels(hero);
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
                fillCircle(buttonX, buttonY, outerRadius, locked ? LOCKED_RING_COLOR : edge);
                float innerRadius = size - 1.0F;
                fillCircle(buttonX, buttonY, innerRadius, BUTTON_FILL_COLOR);
                float bottom = buttonY - size;
                // drawIcon reports whether an icon was drawn; the attack button uses this to skip
                // its label chip.
                boolean iconDrawn = drawIcon(icon, buttonX - size + 2.0F, bottom + 2.0F, size * 2.0F - 4.0F, true);
                if (locked || cooldown > 0) {
                    fillCircle(buttonX, buttonY, innerRadius, COOLDOWN_OVERLAY_COLOR);
                }
                // A cooldown number replaces the label chip.
                if (cooldown > 0) {
                    drawText(Integer.toString(cooldown), buttonX, scale * 12.0F * 0.6F + buttonY, 0.64F, size * 1.5F, LIGHT_COLOR);
                } else if (!iconDrawn || !name.equals("attack")) {
                    // Chip width is 7.8 per label character plus 9, scaled, and capped at 1.38
                    // times the button size. A 2-character label at scale 1 is 24.6 wide.
                    float chipWidth = Math.min(size * 1.38F, (label.length() * 7.8F + 9.0F) * scale);
                    float chipHeight = scale * 10.6F;
                    float chipY = bottom + 3.2F;
                    float chipX = buttonX - chipWidth * 0.5F;
                    Color chipFill = Theme.chipFill;
                    Color chipBorder = Theme.chipBorder;
                    fillPanel(chipX, chipY, chipWidth, chipHeight, chipFill);
                    if (chipBorder != null) {
                        strokePanel(chipX, chipY, chipWidth, chipHeight, chipBorder);
                    }
                    drawText(label, buttonX, chipY + chipHeight - 1.5F * scale, scale * 0.24F, chipWidth - 4.0F, locked ? Theme.highlight : Color.WHITE);
                }
                // A locked slot 3 also shows a Lv.6 tag across the button.
                if (isSkill && slot == 3 && locked) {
                    float tagX = buttonX - 14.0F * scale;
                    float tagY = buttonY - 6.0F * scale;
                    float tagWidth = scale * 28.0F;
                    float tagHeight = scale * 12.0F;
                    Color chipFill = Theme.chipFill;
                    Color chipBorder = Theme.chipBorder;
                    fillPanel(tagX, tagY, tagWidth, tagHeight, chipFill);
                    if (chipBorder != null) {
                        strokePanel(tagX, tagY, tagWidth, tagHeight, chipBorder);
                    }
                    drawText("Lv.6", buttonX, scale * 4.0F + buttonY, scale * 0.22F, scale * 26.0F, Theme.highlight);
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
                        fillCircle((pip - (maxLevel - 1) * 0.5F) * 5.2F * scale + buttonX, bottom - 4.5F * scale, scale * 2.0F,
                                pip < level ? Theme.highlight : Theme.pipEmpty);
                    }
                }
                button = next;
            }
            // While aiming, a ring marks the button being cast and a knob is placed toward the aim
            // point.
            if (aimPointer >= 0) {
                // slot 12 is the ward button
                int slot = castSlot;
                // For example, castSlot 2 gives skill_2, 5 gives spell_5 and 12 gives ward.
                String buttonName = slot != 12 ? (slot < 4 ? "skill_" : spellPrefix) + slot : wardButton;
                JsonValue aimButton = this.controlLayout.get(buttonName);
                if (aimButton != null) {
                    // Index 0 is the button's x in layout units, multiplied by uiScale() like the
                    // other buttons.
                    float aimButtonSize = aimButton.getFloat(0);
                    float aimButtonX = uiScale() * aimButtonSize;
                    float aimButtonY = layoutY(aimButton);
                    fillCircle(aimButtonX, aimButtonY, 47.0F * scale, ring);
                    // reach is 1 when the aim point is within 40 scaled units of the button and
                    // shrinks beyond that; at scale 1 and distance 100 it is 0.4. Taking the max
                    // with 1 keeps the divisor from reaching zero.
                    float reach = Math.min(1.0F, 40.0F * scale / Math.max(1.0F, distanceTo(aimButton, aimX, aimY)));
                    fillCircle(FloatUtil.lerp(aimX, aimButtonX, reach, aimButtonX), FloatUtil.lerp(aimY, aimButtonY, reach, aimButtonY),
                            scale * 12.0F, AIM_KNOB_COLOR);
                }
            }
        }
    }
}
