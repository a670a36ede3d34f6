/*
 * In-battle control and HUD state shared by the battle screen and its input handler: which battle
 * panels are open and what the pointer is aiming at or hovering. closeTop closes the topmost open
 * panel, so the back key peels panels off one at a time. On the PC layout handleState draws the
 * battle HUD (minimap, skill bar, items, hero and stat panels, score strip, allies, ping wheel) and
 * records the panel rectangles the input handler tests clicks against; render draws the codex view
 * (功法) of the own hero while menuOpen is set.
 */
package com.valvavo.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.JsonValue;

public final class ControlState {
    /**
     * Ping wheel entries: index 0 is the plain signal of a release in the centre, 1 to 4 the
     * directions up, right, down and left. PING_TYPES holds the ping type each one sends.
     */
    public static final String[] ACTION_LABELS = {"信号", "进攻", "集合", "撤退", "注意"};
    public static final int[] PING_TYPES = {1, 7, 8, 6, 3};
    public static final String ITEM_KEYS = "123567";

    /**
     * The codex view (功法): opened by K, the HUD button or the pause menu; the battle screen draws
     * it through render instead of the HUD while it is set.
     */
    public boolean menuOpen;
    public boolean chatOpen;
    /**
     * The ping wheel; while it is open every click goes to pickerClick.
     */
    public boolean pickerOpen;
    /**
     * The stat panel above the hero panel (C key or a click on the hero panel).
     */
    public boolean detailOpen;
    /**
     * True while the attack-range key is held; the range ring is shown only then.
     */
    public boolean attackRangeHeld;
    /**
     * Unit id under the mouse, or -1 for none.
     */
    public int hoverUnitId = -1;
    /**
     * Skill slot being aimed with the mouse, or -1 for none.
     */
    public int aimSlot = -1;
    /**
     * Set by a ping that a press opened, so the release of that press does not pick an entry.
     */
    public boolean skipNextRelease;
    /**
     * A first A press arms attack-move; the next left click or A press spends it.
     */
    public boolean attackMoveArmed;
    /**
     * Skill slot armed by its key and cast by the next left click, or -1.
     */
    public int pendingCast = -1;
    /**
     * Unit picked with the left button, shown in the target panel, or -1.
     */
    public int targetId = -1;
    public int selectedIndex = -1;
    /**
     * HUD panels as drawn this frame; a width of 0 means the panel is not shown.
     */
    public final Rectangle minimap = new Rectangle();
    public final Rectangle infoPanel = new Rectangle();
    public final Rectangle statPanel = new Rectangle();
    public final Rectangle scoreboard = new Rectangle();
    /**
     * Ping wheel centre on screen and the world point the ping is sent for.
     */
    public float pickerX, pickerY, pingX, pingY;
    /**
     * Camera zoom queued by zoomTo and eased in by handleState; zoomDuration 0 means none.
     */
    public float zoomFrom, zoomTarget, zoomDuration, zoomX, zoomY;
    public long zoomStart;
    public boolean zoomRecenter;

    /**
     * Returns true when a panel was closed and false when none was open.
     */
    public final boolean closeTop() {
        if (pickerOpen) {
            pickerOpen = false;
        } else if (detailOpen) {
            detailOpen = false;
        } else if (chatOpen) {
            chatOpen = false;
        } else if (menuOpen) {
            menuOpen = false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Opens the ping wheel at screen point (x, y) for the world point (worldX, worldY).
     */
    public final void ping(float x, float y, float worldX, float worldY, boolean skipRelease) {
        pickerX = x;
        pickerY = y;
        pingX = worldX;
        pingY = worldY;
        pickerOpen = true;
        skipNextRelease = skipRelease;
    }

    public final void closePicker() {
        pickerOpen = false;
        skipNextRelease = false;
    }

    /**
     * A click while the wheel is open: within 24 of the centre it sends the plain signal, up to 96
     * away the entry in that direction, farther away nothing. The wheel closes in every case and
     * the click is always consumed.
     */
    public final boolean pickerClick(BattleScreen main, float x, float y) {
        float dx = x - pickerX, dy = y - pickerY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        closePicker();
        if (distance <= 96f) {
            int entry = distance < 24f ? 0 : 1 + (Math.round(MathUtils.atan2(dx, dy) / MathUtils.HALF_PI) + 4) % 4;
            // The ping goes out at the stored world point, like the touch signal buttons.
            main.cameraX2 = pingX;
            main.cameraY2 = pingY;
            main.reportAction(PING_TYPES[entry], "ping");
            main.hintText = ACTION_LABELS[entry];
            main.animTime = main.elapsedTime + 2.4f;
        }
        return true;
    }

    /**
     * Queues a zoom to level zoom (kept within the wheel range 0.72 to 1.32), eased in over duration
     * milliseconds; recenter keeps the camera on (x, y) meanwhile.
     */
    public final void zoomTo(float zoom, float duration, float x, float y, boolean recenter) {
        zoomFrom = -1f;
        zoomTarget = MathUtils.clamp(zoom, 0.72f, 1.32f);
        zoomDuration = Math.max(1f, duration);
        zoomStart = System.currentTimeMillis();
        zoomX = x;
        zoomY = y;
        zoomRecenter = recenter;
    }

    /**
     * Draws the PC battle HUD for the frame state and the own hero node, and updates the hover,
     * aim and range flags the 3D view reads.
     */
    public final void handleState(BattleScreen main, JsonValue state, JsonValue hero) {
        BattleConfig view = main.battleView;
        if (zoomDuration > 0f && view != null) {
            if (zoomFrom < 0f) {
                zoomFrom = view.zoom;
            }
            float t = MathUtils.clamp((System.currentTimeMillis() - zoomStart) / zoomDuration, 0f, 1f);
            view.zoom = MathUtils.lerp(zoomFrom, zoomTarget, t);
            if (zoomRecenter) {
                view.moveCameraTo(zoomX, zoomY);
            }
            if (t >= 1f) {
                zoomDuration = 0f;
            }
        }
        aimSlot = pendingCast;
        attackRangeHeld = attackMoveArmed || Gdx.input.isKeyPressed(Input.Keys.A);
        float width = main.screenWidth, bleed = main.scrollY;
        float left = main.getLeftInset() + 12f, right = width - main.getRightInsetScale() - 12f;
        float bottom = 12f - bleed, top = bleed + 708f;
        String team = state.getString("team", "blue");
        int selfId = state.getInt("id", -1);
        String heroId = hero.getString("heroId", main.heroId);

        // Hover: the unit nearest to the ground point under the mouse, within its hover radius.
        hoverUnitId = -1;
        JsonValue self = null, target = null;
        if (view != null) {
            main.updateCamera(Gdx.input.getX(), Gdx.input.getY());
        }
        float best = Float.MAX_VALUE;
        JsonValue units = state.get("units");
        for (JsonValue unit = units != null ? units.child : null; unit != null; unit = unit.next) {
            int id = unit.getInt(0);
            if (id == selfId) {
                self = unit;
            }
            if (!unit.getBoolean(11) || !unit.getBoolean(19)) {
                continue;
            }
            if (id == targetId) {
                target = unit;
            }
            float dx = unit.getFloat(3) - main.cameraX2, dy = unit.getFloat(4) - main.cameraY2;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            if (view != null && id != selfId && distance < Math.max(70f, unit.getFloat(16) * 0.45f) && distance < best) {
                best = distance;
                hoverUnitId = id;
            }
        }
        if (target == null) {
            targetId = -1;
        }

        // Minimap in the lower corner chosen in the settings, with objective and zoom buttons.
        float map = 180f;
        float mapX = main.displaySettings.minimapLeft ? left : right - map;
        minimap.set(mapX, bottom, map, map);
        Texture image = main.loadTexture2("minimap_rift");
        if (image != null) {
            main.batch.draw(image, mapX, bottom, map, map);
        } else {
            main.drawRegion(mapX, bottom, map, map, BattleScreen.COLOR_BAR_BG);
        }
        for (JsonValue unit = units != null ? units.child : null; unit != null; unit = unit.next) {
            if (!unit.getBoolean(11) || !unit.getBoolean(19)) {
                continue;
            }
            String side = unit.getString(2);
            Color color = unit == self ? BattleScreen.shadowColor : "neutral".equals(side) ? BattleScreen.accentColor
                    : side.equals(team) ? BattleScreen.allyColor : BattleScreen.enemyColor;
            main.drawRing(mapX + unit.getFloat(3) / 14870f * map, bottom + unit.getFloat(4) / 14870f * map,
                    "hero".equals(unit.getString(1)) ? 3.6f : 1.6f, color);
        }
        if (view != null) {
            main.drawBorder(mapX + view.cameraX / 14870f * map - 14f, bottom + view.cameraY / 14870f * map - 9f, 28f, 18f, 1f, ShopStyle.TEXT_LIGHT);
        }
        main.drawMediumButton(mapX, bottom, map, map, BattleScreen.shadowColor);
        float sideX = main.displaySettings.minimapLeft ? mapX + map + 6f : mapX - 40f;
        int dragonCd = state.getInt("dragonCd", 0), baronCd = state.getInt("baronCd", 0);
        main.drawLabeledButton(dragonCd > 0 ? "龙" + dragonCd : "龙", sideX, bottom + 144f, 34f, 32f, false, new CameraPanTask(this, main, 0));
        main.drawLabeledButton(baronCd > 0 ? "魔" + baronCd : "魔", sideX, bottom + 106f, 34f, 32f, false, new CameraPanTask(this, main, 1));
        main.drawLabeledButton("近", sideX, bottom + 38f, 34f, 32f, false, new CameraZoomTask(this, main, 1.44f));
        main.drawLabeledButton("远", sideX, bottom, 34f, 32f, false, new CameraZoomTask(this, main, 2.64f));

        // Skill bar Q W E R D F, centred at the bottom: cooldown shade, key, level pips, cost,
        // level-up badge while points are unspent.
        float slot = 52f, gap = 6f, barW = slot * 6f + gap * 5f;
        float barX = (width - barW) * 0.5f, barY = bottom + 8f;
        main.drawSmallButton(barX - 8f, bottom - 4f, barW + 16f, slot + 28f, BattleScreen.COLOR_BAR_BG);
        JsonValue cds = hero.get("cd"), maxCds = hero.get("maxCd"), levels = hero.get("levels"), spells = hero.get("spells");
        JsonValue costs = main.getSkillCosts(hero);
        boolean canLevel = hero.getInt("points", 0) > 0;
        for (int i = 0; i < 6; i++) {
            float x = barX + i * (slot + gap);
            String icon = i < 4 ? heroId + "_" + BuildPanels.SKILL_KEYS[i]
                    : spells != null && i - 4 < spells.size ? spells.getString(i - 4) : "flash";
            main.drawSmallButton(x, barY, slot, slot, ShopStyle.DEEP_TEAL);
            main.drawMapIcon(icon, x + 3f, barY + 3f, slot - 6f, false);
            float cd = cds != null && i < cds.size ? cds.getFloat(i) : 0f;
            if (cd > 0f) {
                float max = maxCds != null && i < maxCds.size ? Math.max(cd, maxCds.getFloat(i)) : cd;
                main.drawRegion(x, barY, slot, slot * cd / max, ShopStyle.DIM_OVERLAY);
                main.drawCenteredText(Integer.toString((int) Math.ceil(cd)), x + slot * 0.5f, barY + slot * 0.5f + 8f, 0.5f, slot, ShopStyle.TEXT_LIGHT);
            }
            main.drawMediumButton(x, barY, slot, slot, i == pendingCast ? ShopStyle.TEXT_LIGHT : BattleScreen.shadowColor);
            main.drawCenteredText("QWERDF".substring(i, i + 1), x + 8f, barY + slot - 3f, 0.3f, 14f, ShopStyle.TEXT_LIGHT);
            main.addClickArea(x, barY, slot, slot, new ShopCommandTask(main, i, 5));
            if (i < 4) {
                int level = levels != null && i < levels.size ? levels.getInt(i) : 0;
                for (int pip = 0; pip < (i == 3 ? 3 : 5); pip++) {
                    main.drawRegion(x + 3f + pip * 10f, barY + slot + 3f, 8f, 3f, pip < level ? ShopStyle.GOLD : BattleScreen.barFillColor);
                }
                float cost = costs != null && i < costs.size ? costs.getFloat(i) : 0f;
                if (cost > 0f) {
                    main.drawFittedText(Integer.toString((int) cost), x + slot - 3f, barY + 12f, 0.26f, slot - 6f, ShopStyle.CYAN);
                }
                if (canLevel && BattleScreen.canLearnSkill(i, hero)) {
                    main.drawRing(x + slot - 7f, barY + slot - 7f, 8f, ShopStyle.LIME);
                    main.drawCenteredText("+", x + slot - 7f, barY + slot - 1f, 0.42f, 14f, ShopStyle.TEXT_LIGHT);
                    main.addClickArea(x + slot - 16f, barY + slot - 16f, 18f, 18f, new ShopCommandTask(main, i, 4));
                }
            }
        }
        if (pendingCast >= 0 || attackMoveArmed) {
            String hint = attackMoveArmed ? "攻击移动 · 左键点选位置" : "左键释放 " + "QWERDF".charAt(Math.min(5, pendingCast)) + " · 其他按键取消";
            main.drawCenteredText(hint, width * 0.5f, barY + slot + 34f, 0.4f, barW, ShopStyle.TEXT_LIGHT);
        }

        // Items (keys 1 2 3 over 5 6 7), gold and the shop button right of the skill bar; where
        // they would reach the minimap's buttons (minimap on the right) they sit above the minimap.
        JsonValue items = hero.get("itemIds"), itemCd = hero.get("itemCd");
        float itemX = barX + barW + 18f;
        float itemY = !main.displaySettings.minimapLeft && itemX + 244f > sideX - 6f ? bottom + map + 6f : bottom;
        for (int i = 0; i < 6; i++) {
            float x = itemX + (i % 3) * 40f, y = itemY + (i < 3 ? 40f : 2f);
            main.drawSmallButton(x, y, 36f, 36f, ShopStyle.DEEP_TEAL);
            String id = items != null && i < items.size && !items.get(i).isNull() ? items.getString(i) : "";
            if (!id.isEmpty()) {
                main.drawMapIcon(id, x + 2f, y + 2f, 32f, false);
                float cd = itemCd != null && i < itemCd.size ? itemCd.getFloat(i) : 0f;
                if (cd > 0f) {
                    main.drawRegion(x, y, 36f, 36f, ShopStyle.DIM_OVERLAY);
                    main.drawCenteredText(Integer.toString((int) Math.ceil(cd)), x + 18f, y + 24f, 0.38f, 34f, ShopStyle.TEXT_LIGHT);
                }
                main.addClickArea(x, y, 36f, 36f, new ShopCommandTask(main, i, 3));
            }
            main.drawMediumButton(x, y, 36f, 36f, BattleScreen.shadowColor);
            main.drawScaledText(ITEM_KEYS.substring(i, i + 1), x + 2f, y + 34f, 0.24f, ShopStyle.GREY_TEAL);
        }
        main.drawLabeledButton("金币 " + hero.getInt("gold", 0) + " · 商店 P", itemX + 124f, itemY + 2f, 120f, 36f, false, new GameActionTask(11, main));

        // Hero panel left of the skill bar; a click on it shows or hides the stat panel. Where it
        // would reach the minimap's buttons (minimap on the left) it sits above the minimap.
        float infoW = 200f, infoH = 80f, infoX = barX - 20f - infoW;
        float infoY = main.displaySettings.minimapLeft && infoX < sideX + 40f ? bottom + map + 6f : bottom;
        infoPanel.set(infoX, infoY, infoW, infoH);
        main.drawSmallButton(infoX, infoY, infoW, infoH, BattleScreen.COLOR_BAR_BG);
        main.drawMediumButton(infoX, infoY, infoW, infoH, BattleScreen.shadowColor);
        main.drawRing(infoX + 38f, infoY + 40f, 30f, BattleScreen.shadowColor);
        main.drawAvatar(heroId, infoX + 38f, infoY + 40f, 28f);
        main.drawCenteredText("Lv." + hero.getInt("level", 1), infoX + 38f, infoY + 12f, 0.3f, 40f, ShopStyle.TEXT_LIGHT);
        main.drawScaledText(main.localizeKey(heroId), infoX + 76f, infoY + 70f, 0.36f, infoW - 84f, ShopStyle.TEXT_LIGHT);
        float hp = self != null ? self.getFloat(5) : hero.getFloat("hp", 0f), maxHp = self != null ? self.getFloat(6) : 1f;
        main.drawRegion(infoX + 76f, infoY + 34f, infoW - 86f, 10f, BattleScreen.barFillColor);
        main.drawRegion(infoX + 76f, infoY + 34f, (infoW - 86f) * MathUtils.clamp(hp / Math.max(1f, maxHp), 0f, 1f), 10f, ShopStyle.LIME);
        main.drawCenteredText((int) hp + " / " + (int) maxHp, infoX + 76f + (infoW - 86f) * 0.5f, infoY + 44f, 0.24f, infoW - 86f, ShopStyle.TEXT_LIGHT);
        float maxMp = hero.getFloat("maxMp", 0f);
        if (maxMp > 0f) {
            main.drawRegion(infoX + 76f, infoY + 20f, infoW - 86f, 8f, BattleScreen.barFillColor);
            main.drawRegion(infoX + 76f, infoY + 20f, (infoW - 86f) * MathUtils.clamp(hero.getFloat("mp", 0f) / maxMp, 0f, 1f), 8f, ShopStyle.CYAN);
        }
        main.drawScaledText(hero.getInt("k", 0) + " / " + hero.getInt("d", 0) + " / " + hero.getInt("a", 0) + "   补刀 " + hero.getInt("cs", 0),
                infoX + 76f, infoY + 14f, 0.28f, infoW - 84f, Palette.MINT);
        main.addClickArea(infoX, infoY, infoW, infoH, new ToggleTask(this, 4));
        if (detailOpen) {
            statPanel.set(infoX, infoY + infoH + 6f, infoW, 96f);
            main.drawSmallButton(infoX, infoY + infoH + 6f, infoW, 96f, BattleScreen.COLOR_BAR_BG);
            main.drawMediumButton(infoX, infoY + infoH + 6f, infoW, 96f, BattleScreen.shadowColor);
            String[] lines = {"攻击距离 " + (int) hero.getFloat("atkRange", 0f), "护盾 " + (int) hero.getFloat("shield", 0f),
                    "金币 " + hero.getInt("gold", 0), "技能点 " + hero.getInt("points", 0)};
            for (int i = 0; i < lines.length; i++) {
                main.drawScaledText(lines[i], infoX + 12f, infoY + infoH + 88f - i * 21f, 0.3f, infoW - 24f, ShopStyle.OFF_WHITE);
            }
        } else {
            statPanel.set(0f, 0f, 0f, 0f);
        }

        // Score strip at the top right: FPS (while showFps is set), kills, match clock and own KDA; a click opens the
        // scoreboard. The menu, shop and codex buttons sit under it.
        float stripW = 260f, stripX = right - stripW, stripY = top - 34f;
        scoreboard.set(stripX, stripY, stripW, 34f);
        main.drawSmallButton(stripX, stripY, stripW, 34f, BattleScreen.COLOR_BAR_BG);
        main.drawMediumButton(stripX, stripY, stripW, 34f, BattleScreen.shadowColor);
        main.drawCenteredText((main.showFps ? "FPS " + Math.max(1, Math.round(main.fps)) + "   " : "") + state.getInt("blueKills", 0) + " : " + state.getInt("redKills", 0) + "   " + ShopStyle.formatTime((int) state.getFloat("time", 0f))
                + "   " + hero.getInt("k", 0) + "/" + hero.getInt("d", 0) + "/" + hero.getInt("a", 0), stripX + stripW * 0.5f, stripY + 23f, 0.36f, stripW - 16f, ShopStyle.TEXT_LIGHT);
        main.addClickArea(stripX, stripY, stripW, 34f, new GameActionTask(14, main));
        main.drawLabeledButton("菜单 Esc", right - 84f, stripY - 38f, 84f, 32f, false, new GameActionTask(12, main));
        main.drawLabeledButton("商店 P", right - 172f, stripY - 38f, 84f, 32f, false, new GameActionTask(11, main));
        main.drawLabeledButton("功法 K", right - 260f, stripY - 38f, 84f, 32f, false, new ToggleTask(this, 5));

        // Allies at the top left; a click moves the camera to the ally.
        JsonValue allies = state.get("allies");
        if (allies == null || allies.isEmpty()) {
            allies = main.alliesData;
        }
        int count = 0;
        for (JsonValue ally = allies != null ? allies.child : null; ally != null && count < 4; ally = ally.next, count++) {
            float cx = left + 22f + count * 50f, cy = top - 24f;
            boolean alive = ally.getBoolean("alive", true);
            main.drawRing(cx, cy, 21f, alive ? BattleScreen.shadowColor : ShopStyle.LIGHT_RED);
            main.drawAvatar(ally.getString("heroId", "pk_jianxian"), cx, cy, 19f);
            if (!alive) {
                main.drawCenteredText(Integer.toString(Math.max(1, (int) Math.ceil(ally.getFloat("respawn", 0f)))), cx, cy + 8f, 0.42f, 36f, ShopStyle.LIGHT_RED);
            }
            main.drawRegion(cx - 18f, cy - 28f, 36f * MathUtils.clamp(ally.getFloat("hp", 0f) / Math.max(1f, ally.getFloat("maxHp", 1f)), 0f, 1f), 4f, ShopStyle.LIME);
            main.addClickArea(cx - 22f, cy - 30f, 44f, 52f, new ProgressTask(this, main, ally.getFloat("x", 0f), ally.getFloat("y", 0f), 0));
        }

        // Picked target at the top centre.
        if (target != null) {
            String label = target.size > 20 && !target.get(20).isNull() ? target.getString(20)
                    : target.size > 7 && !target.get(7).isNull() ? main.localizeKey(target.getString(7)) : target.getString(1);
            float panelX = width * 0.5f - 130f, panelY = top - 44f;
            main.drawSmallButton(panelX, panelY, 260f, 44f, BattleScreen.COLOR_BAR_BG);
            main.drawMediumButton(panelX, panelY, 260f, 44f, team.equals(target.getString(2)) ? BattleScreen.allyColor : BattleScreen.enemyColor);
            main.drawCenteredText(label + "  Lv." + target.getInt(10), width * 0.5f, panelY + 36f, 0.34f, 240f, ShopStyle.TEXT_LIGHT);
            main.drawRegion(panelX + 10f, panelY + 8f, 240f * MathUtils.clamp(target.getFloat(5) / Math.max(1f, target.getFloat(6)), 0f, 1f), 8f, ShopStyle.LIGHT_RED);
        }

        main.drawStatusBanner(hero);

        // Ping wheel on top of everything; the entry under the mouse is highlighted.
        if (pickerOpen) {
            float mouseX = main.pointerUiX(), mouseY = main.toWorldY(Gdx.input.getY());
            float dx = mouseX - pickerX, dy = mouseY - pickerY;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            int hover = distance > 96f ? -1 : distance < 24f ? 0 : 1 + (Math.round(MathUtils.atan2(dx, dy) / MathUtils.HALF_PI) + 4) % 4;
            main.drawRing(pickerX, pickerY, 96f, ShopStyle.DIM_OVERLAY);
            for (int entry = 0; entry < ACTION_LABELS.length; entry++) {
                float angle = (entry - 1) * MathUtils.HALF_PI;
                float ex = entry == 0 ? pickerX : pickerX + MathUtils.sin(angle) * 60f;
                float ey = entry == 0 ? pickerY : pickerY + MathUtils.cos(angle) * 60f;
                main.drawRing(ex, ey, 22f, entry == hover ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL);
                main.drawCenteredText(ACTION_LABELS[entry], ex, ey + 7f, 0.34f, 40f, entry == hover ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
            }
        }
    }

    /**
     * Draws the codex view of the own hero: passive and the four skills with their current level,
     * cooldown, cost and the hero_meta description. A click outside, the close button or the back
     * button closes it.
     */
    public final void render(BattleScreen main, JsonValue hero) {
        float width = main.screenWidth, bleed = main.scrollY;
        main.clearPending();
        main.drawRegion(0f, -bleed, width, bleed * 2f + 720f, ShopStyle.DIM_OVERLAY);
        float panelW = Math.min(780f, width - 40f), panelH = 560f;
        float panelX = (width - panelW) * 0.5f, panelY = 80f, top = panelY + panelH;
        ShopStyle.drawOutsideArea(main, panelX, panelY, panelW, panelH, new ToggleTask(this, 2));
        main.drawPanel(panelX, panelY, panelW, panelH);
        String heroId = hero.getString("heroId", main.heroId);
        JsonValue meta = main.bodyFont != null ? main.bodyFont.get(heroId) : null;
        main.drawScaledText("功法 · " + main.localizeKey(heroId), panelX + 24f, top - 20f, 0.58f, panelW - 100f, ShopStyle.TEXT_LIGHT);
        ShopStyle.drawCloseButton(main, panelX + panelW - 28f, top - 28f, 14f, new ToggleTask(this, 1));
        main.drawRegion(panelX + 16f, top - 54f, panelW - 32f, 1.2f, ShopStyle.DIVIDER);
        JsonValue skills = meta != null ? meta.get("skills") : null;
        JsonValue levels = hero.get("levels"), maxCds = hero.get("maxCd");
        JsonValue costs = main.getSkillCosts(hero);
        float rowH = (panelH - 124f) / 5f;
        for (int row = 0; row < 5; row++) {
            float y = top - 60f - (row + 1) * rowH;
            main.drawSmallButton(panelX + 16f, y + 3f, panelW - 32f, rowH - 6f, ShopStyle.DEEP_TEAL);
            main.drawMediumButton(panelX + 16f, y + 3f, panelW - 32f, rowH - 6f, row == 4 ? Palette.GOLD : ShopStyle.DIVIDER);
            String name, desc, line;
            if (row == 0) {
                main.drawMapIcon(heroId + "_P", panelX + 26f, y + rowH * 0.5f - 21f, 42f, true);
                name = "[被动] " + (meta != null ? meta.getString("passiveName", "天生被动") : "天生被动");
                desc = meta != null ? meta.getString("passiveDesc", meta.getString("passive", "")) : "";
                line = "";
            } else {
                int slot = row - 1;
                String key = BuildPanels.SKILL_KEYS[slot];
                main.drawMapIcon(heroId + "_" + key, panelX + 26f, y + rowH * 0.5f - 21f, 42f, false);
                JsonValue skill = skills != null && slot < skills.size ? skills.get(slot) : null;
                name = "[" + key + "] " + (skill != null ? skill.getString("name", key) : key);
                desc = skill != null ? skill.getString("desc", "") : "";
                int level = levels != null && slot < levels.size ? levels.getInt(slot) : 0;
                float cd = maxCds != null && slot < maxCds.size ? maxCds.getFloat(slot) : 0f;
                float cost = costs != null && slot < costs.size ? costs.getFloat(slot) : 0f;
                line = (level > 0 ? "等级 " + level : "未学习") + (cd > 0f ? " · 冷却 " + MathUtils.ceil(cd) + "s" : "")
                        + (cost > 0f ? " · 消耗 " + (int) cost : "");
            }
            main.drawScaledText(name, panelX + 80f, y + rowH - 12f, 0.4f, panelW * 0.5f, ShopStyle.TEXT_LIGHT);
            main.drawFittedText(line, panelX + panelW - 28f, y + rowH - 12f, 0.32f, panelW * 0.4f, ShopStyle.CYAN);
            ShopStyle.drawWrappedText(main, desc, panelX + 80f, y + rowH - 32f, panelW - 112f, 0.3f, 15f, 3, ShopStyle.OFF_WHITE);
        }
        main.drawLabeledButton("返回战斗 (K)", panelX + panelW * 0.5f - 90f, panelY + 12f, 180f, 40f, true, new ToggleTask(this, 3));
    }
}
