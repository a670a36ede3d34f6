/*
 * Drives one game screen: it holds the UI flags, the per-frame battle state pulled from a script
 * engine, and the caches and click targets used while drawing. Each update steps the engine and
 * copies the non-empty parts of the returned state into fields, so the last known values persist.
 * It then handles the end of a match, status changes, camera edge scrolling and skill-range
 * indicators. goBack unwinds whatever is open on the current screen, closing messages and dialogs
 * before it changes phase. The confirmation, return and overlay flags are kept exclusive by the
 * two pending setters.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import ui.Hud;
import ui.ScreenIds;
import util.Calc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    /**
     * Rim, fill and label colours used by drawRoundButton.
     */
    public static final Color BUTTON_RIM;
    public static final Color BUTTON_FILL;
    public static final Color BUTTON_TEXT;
    public float menuScroll;
    public boolean profilePanelOpen;
    public boolean mailPanelOpen;
    public boolean friendPanelOpen;
    public boolean loggedIn;
    public float fadeAlpha;
    public boolean settingsPanelOpen;
    public boolean loginHelpOpen;
    public boolean registerOpen;
    public boolean overlayOpen;
    public boolean accountBound;
    public boolean soundMuted;
    public boolean confirmPending;
    public boolean returnPending;
    public boolean namesVisible;
    public Account account;
    /**
     * Running time compared against queuedActionTime and nextAttackTime to schedule touch actions.
     */
    public float clock;
    public RoomClient room;
    public com.badlogic.gdx.graphics.g2d.BitmapFont uiFont;
    public Texture backgroundTexture;
    public JsonValue lobbyData;
    public JsonValue profileData;
    public Texture logoTexture;
    public Texture panelTexture;
    public JsonValue roomData;
    /**
     * Replaced on every update by the result of engine.step.
     */
    public JsonValue state;
    /**
     * This and the fields that follow from the hero state keep their last non-empty value, because
     * update only overwrites them when a frame supplies data.
     */
    public JsonValue scoreboard;
    public JsonValue allies;
    public com.badlogic.gdx.graphics.g2d.NinePatch labelFont;
    public SelectionList selectionList;
    public SearchResult searchResult;
    public JsonValue skills;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public JsonValue spells;
    public BattleView battleView;
    public JsonValue shopItems;
    public ScriptEngine engine;
    public JsonValue ranges;
    public Adventure adventure;
    public Settings settings;
    public JsonValue skillCosts;
    public Texture avatarTexture;
    /**
     * Built once on touch devices and then reused. The skill drag code reads its "skill_N",
     * "spell_N", "ward" and "cancel" entries.
     */
    public JsonValue controlLayout;
    public float touchDownTime;
    public float touchX;
    public float touchY;
    public Profiler profiler;
    /**
     * Clock time at or after which the queued touch action runs.
     */
    public float queuedActionTime;
    public boolean started;
    /**
     * In smoke mode, stage 12 makes every update send a move action.
     */
    public int smokeStage;
    public float nextAttackTime;
    public boolean loaded;
    public Preferences prefs;
    public final SoundBank sounds = new SoundBank();
    public final ChatLog chat;
    public final OverlayState overlay;
    public final MenuDialogs menuDialogs;
    public final LoginDialogs loginDialogs;
    public final ShopPanel shop;
    public final ControlState appState;
    public final HeroPicker heroPicker;
    public final Hud hud;
    /**
     * Keyed by "adventure/" plus the image name, with "/round" appended for round variants, so
     * both shapes of one image can be cached side by side.
     */
    public final HashMap textureCache;
    public String statusText;
    public float selectionTimer;
    /**
     * Raw screen phase. goBack switches on the ordinal ScreenIds derives from it, not on the value
     * itself.
     */
    public int phase;
    public final ExecutorService executor;
    /**
     * drawRoundButton appends one entry per button it draws.
     */
    public final ArrayList clickTargets;
    public final HashMap iconCache;
    public final GlyphLayout layout;
    public String heroId;
    public String skinId;
    public int graphicsQuality;
    /**
     * A negative value means nothing is queued.
     */
    public int queuedAction;
    /**
     * A negative value means no skill button is being dragged, which ends update before the
     * indicator is drawn.
     */
    public int skillPointer;
    /**
     * Values below 4 map to "skill_N" layout keys, 12 maps to "ward" and any other value to
     * "spell_N".
     */
    public int skillSlot;
    public int attackPointer;
    public String searchQuery;
    public String message;
    /**
     * World target sent with move and attack actions.
     */
    public float targetX;
    public float targetY;
    public final Platform platform;
    public final boolean desktop;

    /**
     * The assignment inside the condition means only raising the flag resets touch and clears the
     * confirmation, overlay and menu flags. Lowering it changes nothing else.
     */
    public final void setReturnPending(boolean value) {
        if ((returnPending = value)) {
            resetTouch();
            confirmPending = false;
            overlayOpen = false;
            appState.menuOpen = false;
        }
    }

    /** Handles the back action for the current screen. */
    public final void goBack() {
        // Search state is dropped for phase 10 even when the message check below consumes the back
        // press.
        if (phase == 10) {
            searchResult = null;
            searchQuery = "";
        }
        // A visible message absorbs the whole back press, and nothing else closes.
        if (!message.isEmpty()) {
            message = "";
            return;
        }
        switch (ScreenIds.ordinal(phase)) {
            case 1:
                // On desktop, if any of the four menu dialogs is open, all four close together and
                // the press ends.
                if (desktop) {
                    MenuDialogs dialogs = menuDialogs;
                    if (dialogs.noticeOpen || dialogs.eventOpen || dialogs.rankOpen || dialogs.helpOpen) {
                        dialogs.helpOpen = false;
                        dialogs.rankOpen = false;
                        dialogs.eventOpen = false;
                        dialogs.noticeOpen = false;
                        return;
                    }
                }
                // With no side panel open, back exits the app only when the platform reports
                // "mobile". Otherwise all four panels close at once.
                if (!profilePanelOpen && !mailPanelOpen && !friendPanelOpen && !settingsPanelOpen) {
                    if (platform.device().equals("mobile")) {
                        Gdx.app.exit();
                    }
                } else {
                    settingsPanelOpen = false;
                    friendPanelOpen = false;
                    mailPanelOpen = false;
                    profilePanelOpen = false;
                }
                break;
            case 2:
                if (desktop) {
                    LoginDialogs dialogs = loginDialogs;
                    if (dialogs.popupOpen) {
                        dialogs.popupOpen = false;
                        return;
                    }
                }
                // Register and login-help close one at a time, in that order, before the guest
                // check runs.
                if (registerOpen) {
                    registerOpen = false;
                } else if (loginHelpOpen) {
                    loginHelpOpen = false;
                } else if (loggedIn && account.guest && !accountBound) {
                    // guest accounts are warned before switching accounts
                    showConfirm("\u672c\u673a\u4ec5\u4e34\u65f6\u767b\u5f55\uff0c\u5207\u6362\u8d26\u53f7\u524d\u5efa\u8bae\u5148\u7ed1\u5b9a\u3002\u786e\u8ba4\u8fd4\u56de\uff1f",
                            new String[0], new MenuCallback(9, this));
                } else {
                    phase = 2;
                }
                break;
            case 3:
                // Stays on phase 3 but reloads the lobby.
                phase = 3;
                refreshLobby();
                break;
            case 4:
                closeShop();
                phase = 3;
                break;
            case 6:
                // Returns to phase 11 while a room client exists, otherwise to 3.
                phase = room != null ? 11 : 3;
                break;
            case 10:
                closeRanking();
                phase = 3;
                break;
            case 11:
                // closeTop gets the first chance, and the match logic runs only when it reports
                // that nothing was closed.
                if (!appState.closeTop()) {
                    // With no confirmation, return or overlay flag raised, back leaves a spectated
                    // match, sends "back" to an adventure, or pauses. Otherwise it only lowers
                    // those flags.
                    if (!confirmPending && !returnPending && !overlayOpen) {
                        JsonValue current = state;
                        if (current != null && current.getBoolean("spectate", false)) {
                            leaveMatch();
                        } else if (adventure != null) {
                            sendAction(0, "back");
                        } else {
                            setPaused(true);
                        }
                    } else {
                        confirmPending = false;
                        returnPending = false;
                        overlayOpen = false;
                    }
                }
                break;
            case 13:
                SelectionList list = selectionList;
                // The first back clears the selection. A second back discards the list and goes to
                // phase 9 if it has items or to 3 if it is empty.
                if (list.selected >= 0) {
                    list.selected = -1;
                } else {
                    phase = list.items.isEmpty() ? 3 : 9;
                    selectionList = null;
                }
                break;
            default:
                phase = 3;
                refreshLobby();
                break;
        }
    }

    /**
     * Draws a rim circle, then a fill circle 2 units smaller, then an icon sized 1.64 times the
     * radius and centred on (x, y). For example, radius 20 gives a 32.8 square starting at x -
     * 16.4.
     */
    public final void drawRoundButton(String icon, String label, float x, float y, float radius, Runnable action) {
        fillCircle(x, y, radius, BUTTON_RIM);
        fillCircle(x, y, radius - 2.0F, BUTTON_FILL);
        float size = 1.64F * radius;
        float half = size / 2.0F;
        // the label is only drawn when no icon image exists
        if (!drawAdventureImage(icon, x - half, y - half, size, true)) {
            // The label sits 10 units off centre in y and is limited to the icon size.
            drawText(label, x, y + 10.0F, 0.55F, size, BUTTON_TEXT);
        }
        float diameter = radius * 2.0F;
        // The hit area is the square bounding the circle, so its corners also trigger the action.
        clickTargets.add(new ClickTarget(new Rectangle(x - radius, y - radius, diameter, diameter), action, 0));
    }

    /**
     * Raising confirmPending resets touch and clears the return, overlay and menu flags. Lowering
     * it touches nothing else.
     */
    public final void setSurrenderPending(boolean value) {
        if ((confirmPending = value)) {
            resetTouch();
            returnPending = false;
            overlayOpen = false;
            appState.menuOpen = false;
        }
    }

    /**
     * Runs one frame. Any Throwable goes to handleError and ends the frame early. The final
     * showSkillRange call after the try is reached only when the touch drag path completes.
     */
    public final void update(float delta) {
        float offsetScale = 0.0F;
        float skillRange;
        boolean overCancel;
        float indicatorX;
        float indicatorY;
        BattleView view;
        try {
            // Smoke mode at stage 12 sends a move toward (2400, 2400) on every frame.
            if (platform.smoke() && smokeStage == 12) {
                targetX = 2400.0F;
                targetY = 2400.0F;
                sendAction(0, "move");
            }
            Adventure currentAdventure = adventure;
            // A pending adventure response is cleared before its id and payload go to the script,
            // so it is delivered once even if the script call throws.
            if (currentAdventure != null) {
                AdventureResponse response = currentAdventure.pendingResponse;
                if (response != null) {
                    currentAdventure.pendingResponse = null;
                    currentAdventure.pendingId = -1;
                    engine.script.invokeVoid("adventureResponse", new Object[]{response.id, response.payload});
                }
            }
            if (!desktop) {
                // For example, a 1688 by 780 screen gives scale 0.5, so the script receives width
                // 844 and the safe insets are halved.
                if (controlLayout == null) {
                    // the touch layout is laid out for a screen 390 units high
                    float scale = 390.0F / Gdx.graphics.getHeight();
                    int width = Math.round(Gdx.graphics.getWidth() * scale);
                    String layoutName = adventure == null ? "battle" : adventure.layoutName;
                    int insetLeft = Math.round(Gdx.graphics.getSafeInsetLeft() * scale);
                    int insetRight = Math.round(Gdx.graphics.getSafeInsetRight() * scale);
                    int insetBottom = Math.round(scale * Gdx.graphics.getSafeInsetBottom());
                    String layoutJson = engine.script.invokeString("controlLayout",
                            new Object[]{width, 390, layoutName, insetLeft, insetRight, insetBottom});
                    controlLayout = engine.jsonReader.parse(layoutJson);
                }
                if (isInputBlocked()) {
                    resetTouch();
                }
                // A queued action fires once the clock reaches its time, and only outside an
                // adventure.
                if (queuedAction >= 0 && adventure == null && clock >= queuedActionTime) {
                    runQueuedAction();
                }
                // While the attack pointer is down, an attack toward the view cursor is resent at
                // most once every 0.16 of clock time.
                if (attackPointer >= 0) {
                    float now = clock;
                    if (now >= nextAttackTime) {
                        nextAttackTime = now + 0.16F;
                        BattleView attackView = battleView;
                        targetX = attackView.cursorX;
                        targetY = attackView.cursorY;
                        sendAction(0, "attack");
                    }
                }
            }
            ScriptEngine currentEngine = engine;
            String access = account.accessToken;
            // The token is pushed to the script only when a context exists and the token differs
            // from lastAccess, which then records it.
            if (currentEngine.context != null && !currentEngine.lastAccess.equals(access)) {
                currentEngine.script.invokeVoid("updateAccess", new Object[]{access});
                currentEngine.lastAccess = access;
            }
            long viewStart = 0L;
            long stepStart = profiler != null ? System.nanoTime() : 0L;
            float step;
            // Smoke mode steps a fixed 1/30. A profiler that is not realtime steps a fixed 0.05,
            // and otherwise the frame delta is used.
            if (platform.smoke()) {
                step = 0.033333335F;
            } else {
                step = profiler != null && !profiler.realtime ? 0.05F : delta;
            }
            // The state for everything below is the result of this step.
            JsonValue current = state = engine.step(step);
            if (profiler != null) {
                JsonValue units = current.get("units");
                long stepNanos = System.nanoTime() - stepStart;
                int objectCount = engine.objectCount;
                int unitCount = units != null ? units.size : 0;
                profiler.stepNanos = stepNanos;
                profiler.objectCount = objectCount;
                profiler.unitCount = unitCount;
            }
            JsonValue board = state.get("scoreboard");
            // Empty or missing entries leave the previous value in place.
            if (board != null && !board.isEmpty() && board.size > 0) {
                scoreboard = board;
            }
            JsonValue alliesNode = state.get("allies");
            if (alliesNode != null && !alliesNode.isEmpty()) {
                allies = alliesNode;
            }
            JsonValue hero = state.get("hero");
            if (hero != null && !hero.isEmpty()) {
                JsonValue heroSkills = hero.get("skills");
                if (heroSkills != null && !heroSkills.isEmpty()) {
                    skills = heroSkills;
                }
                JsonValue heroSpells = hero.get("spells");
                if (heroSpells != null && !heroSpells.isEmpty()) {
                    spells = heroSpells;
                }
                JsonValue heroShopItems = hero.get("shopItems");
                if (heroShopItems != null && !heroShopItems.isEmpty()) {
                    shopItems = heroShopItems;
                }
                JsonValue heroRanges = hero.get("ranges");
                if (heroRanges != null && !heroRanges.isEmpty()) {
                    ranges = heroRanges;
                }
                JsonValue heroSkillCosts = hero.get("skillCosts");
                if (heroSkillCosts != null && !heroSkillCosts.isEmpty()) {
                    skillCosts = heroSkillCosts;
                }
                hero.get("maxCd");
            }
            // In an adventure the frame ends here, so the end, status, camera and range logic
            // below never runs.
            if (adventure != null) {
                JsonValue adventureState = state.get("adventure");
                adventure.update(adventureState);
                if (adventureState.getBoolean("exit", false)) {
                    leaveMatch();
                    return;
                }
                if (isInputBlocked()) {
                    resetTouch();
                }
                JsonValue adventureHero = state.get("hero");
                if (adventureHero != null && !adventureHero.isEmpty()) {
                    battleView.update(state);
                }
                return;
            }
            // The refresh is submitted to the executor, so the frame does not wait for it.
            if (state.getBoolean("needTokenRefresh", false) && loggedIn) {
                Account currentAccount = account;
                if (currentAccount != null) {
                    executor.submit(new BackgroundTask(this, currentAccount, 3));
                }
            }
            String winner = state.getString("winner", "");
            // The end message is picked in this order: an invalid match, then an empty winner,
            // then a winner matching the own team, else the remaining text.
            if (state.getBoolean("ended", false) || !winner.isEmpty()) {
                endMatch(state.getBoolean("invalid", false) ? "\u5bf9\u5c40\u65e0\u6548"
                        : winner.isEmpty() ? "\u5e73\u5c40" : winner.equals(state.getString("team")) ? "\u80dc\u5229" : "\u6218\u8d25");
                return;
            }
            // Each of the statuses kicked, unsupported and failed ends the frame after leaving or
            // disconnecting.
            if ("kicked".equals(state.getString("status"))) {
                disconnect("\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u5f53\u524d\u5bf9\u5c40\u8fde\u63a5\u5df2\u5b89\u5168\u65ad\u5f00");
                return;
            }
            if ("unsupported".equals(state.getString("status"))) {
                leaveMatch();
                showAlert("\u5bf9\u5c40\u5305\u542b\u672a\u5b89\u88c5\u7684\u82f1\u96c4\uff0c\u8bf7\u5728\u539f\u5ba2\u6237\u7aef\u5b8c\u6210");
                return;
            }
            if ("failed".equals(state.getString("status"))) {
                leaveMatch();
                showAlert("\u8fde\u63a5\u5df2\u65ad\u5f00\uff0c\u8bf7\u4ece\u8054\u7f51\u6f14\u6b66\u91cd\u65b0\u8fdb\u5165");
                return;
            }
            // Camera keys and edge scrolling apply only on desktop, outside adventures, and while
            // no menu, chat or overlay is open.
            if (desktop && adventure == null && !isInputBlocked()) {
                ControlState controls = appState;
                if (!controls.menuOpen && !controls.chatOpen && !overlay.open) {
                    // key code 62 is the space bar
                    if (Gdx.input.isKeyPressed(62)) {
                        battleView.centerOnHero();
                    } else if (!battleView.cameraLocked && settings.edgeScroll && !platform.smoke() && !platform.silent()) {
                        // scroll the camera while the mouse rests near a window edge
                        int mouseX = Gdx.input.getX();
                        int mouseY = Gdx.input.getY();
                        int width = Gdx.graphics.getWidth();
                        int height = Gdx.graphics.getHeight();
                        // Scales with frame time. For example, scrollSpeed 1 and delta 0.016 move
                        // 41.6 units.
                        float speed = settings.scrollSpeed * 2600.0F * delta;
                        float pointerX = mouseX;
                        float dx;
                        // A pointer within 18 pixels of an edge scrolls. Input y grows downward,
                        // so the top edge gives +speed in y and the bottom edge gives -speed.
                        if (pointerX < 18.0F) {
                            dx = -speed;
                        } else if (pointerX > width - 18.0F) {
                            dx = speed;
                        } else {
                            dx = 0.0F;
                        }
                        float pointerY = mouseY;
                        float dy;
                        if (pointerY < 18.0F) {
                            dy = speed;
                        } else if (pointerY > height - 18.0F) {
                            dy = -speed;
                        } else {
                            dy = 0.0F;
                        }
                        if (dx != 0.0F || dy != 0.0F) {
                            battleView.scroll(dx, dy);
                        }
                    }
                }
            }
            if (profiler != null) {
                viewStart = System.nanoTime();
            }
            battleView.update(state);
            if (desktop && adventure == null) {
                JsonValue heroState = state.get("hero");
                float attackRange = heroState != null && !heroState.isEmpty() ? heroState.getFloat("atkRange", 0.0F) : 0.0F;
                ControlState controls = appState;
                boolean showRange = controls.attackRangeHeld && settings.showAttackRange;
                int hoverId = controls.hoverUnitId;
                float focusX = 0.0F;
                float focusY = 0.0F;
                float focusRadius = 80.0F;
                boolean enemy = true;
                boolean hasFocus = false;
                // Searches units for the hovered id at element 0, requiring elements 11 and 19 to
                // be true. Elements 3 and 4 give the focus point. The radius is max(70, 0.45 ×
                // element 16), so 200 gives 90. The unit counts as an enemy when element 2 differs
                // from the own team, which defaults to "blue".
                if (hoverId >= 0) {
                    String team = state.getString("team", "blue");
                    JsonValue units = state.get("units");
                    for (JsonValue unit = units.child; unit != null; unit = unit.next) {
                        if (unit.getInt(0) == hoverId && unit.getBoolean(11) && unit.getBoolean(19)) {
                            focusX = unit.getFloat(3);
                            focusY = unit.getFloat(4);
                            focusRadius = Math.max(70.0F, unit.getFloat(16) * 0.45F);
                            enemy = !team.equals(unit.getString(2));
                            hasFocus = true;
                            break;
                        }
                    }
                }
                battleView.setTargeting(attackRange, showRange, focusX, focusY, focusRadius, enemy, hasFocus,
                        state.get("pings"), state.getFloat("time", 0.0F));
                int aimSlot = appState.aimSlot;
                // Slots 0 to 3 that have a range entry use max(260, range), so 180 becomes 260.
                // Any other slot uses 620.
                if (aimSlot >= 0 && !isInputBlocked()) {
                    updatePointer(Gdx.input.getX(), Gdx.input.getY());
                    JsonValue heroRanges = heroState != null ? heroState.get("ranges") : null;
                    if (heroRanges == null || heroRanges.isEmpty()) {
                        heroRanges = ranges;
                    }
                    float range = aimSlot < 4 && heroRanges != null && aimSlot < heroRanges.size
                            ? Math.max(260.0F, heroRanges.getFloat(aimSlot)) : 620.0F;
                    battleView.showSkillRange(range, targetX, targetY, false);
                }
            }
            if (profiler != null) {
                profiler.viewNanos = System.nanoTime() - viewStart;
            }
            // touch controls: show the range of the skill button being dragged
            if (desktop || skillPointer < 0 || controlLayout == null) {
                return;
            }
            int slot = skillSlot;
            // For example, slot 2 gives "skill_2", slot 5 gives "spell_5" and slot 12 gives
            // "ward".
            String key = slot == 12 ? "ward" : (slot < 4 ? "skill_" : "spell_") + slot;
            JsonValue button = controlLayout.get(key);
            JsonValue cancel = controlLayout.get("cancel");
            if (button == null || cancel == null) {
                return;
            }
            float cancelDistance = distanceTo(cancel, touchX, touchY);
            float cancelSize = cancel.getFloat(2);
            // The finger counts as over cancel when it is within 1.15 times the cancel entry's
            // size (element 2), scaled by uiScale.
            overCancel = cancelDistance <= uiScale() * cancelSize * 1.15F;
            JsonValue heroState = state.get("hero");
            JsonValue heroRanges = heroState != null ? heroState.get("ranges") : null;
            if (heroRanges == null || heroRanges.isEmpty()) {
                heroRanges = ranges;
            }
            int slotIndex = skillSlot;
            if (slotIndex < 4 && heroRanges != null && slotIndex < heroRanges.size) {
                skillRange = Math.max(260.0F, heroRanges.getFloat(slotIndex));
            } else {
                skillRange = 620.0F;
            }
            float buttonDistance = distanceTo(button, touchX, touchY);
            // Within 10 scaled units of the button, offsetScale stays 0. Otherwise it is min(range
            // / distance, 20 / uiScale); for example, range 620, distance 124 and uiScale 1 give
            // 5.
            if (!(buttonDistance < uiScale() * 10.0F)) {
                offsetScale = Math.min(skillRange / buttonDistance, 20.0F / uiScale());
            }
            view = battleView;
            float cursorX = view.cursorX;
            float buttonX = button.getFloat(0);
            // x scales the raw layout x by uiScale, while y comes from buttonY.
            indicatorX = Calc.project(touchX, uiScale() * buttonX, offsetScale, cursorX);
            float cursorY = battleView.cursorY;
            indicatorY = Calc.project(touchY, buttonY(button), offsetScale, cursorY);
        } catch (Throwable e) {
            handleError(e);
            return;
        }
        view.showSkillRange(skillRange, indicatorX, indicatorY, overCancel);
    }

    /**
     * Returns false without drawing when the PNG is missing. Nothing is cached then, so the file
     * check repeats on every call. Loaded textures are mipmapped and kept in textureCache for
     * later calls.
     */
    public final boolean drawAdventureImage(String name, float x, float y, float size, boolean round) {
        String key = Calc.concat("adventure/", name, round ? "/round" : "");
        HashMap cache = textureCache;
        Texture texture = (Texture) cache.get(key);
        if (texture == null) {
            FileHandle file = Gdx.files.internal("adventure/" + name + ".png");
            if (!file.exists()) {
                return false;
            }
            texture = round ? new Texture(new PixmapTextureData(new RoundPixmap(file, 2), true)) : new Texture(file, null, true);
            texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
            cache.put(key, texture);
        }
        batch.n(texture, x, y, size, size);
        return true;
    }

    /**
     * Resets selectionTimer to 12 and tells the room that the hero changed with ready set to
     * false, so choosing a hero always un-readies the player.
     */
    public final void selectHero(String heroId, boolean goBack) {
        this.heroId = heroId;
        selectionTimer = 12.0F;
        RoomClient currentRoom = room;
        if (currentRoom != null) {
            currentRoom.send("update", "heroId", heroId, "ready", Boolean.FALSE);
        }
        if (goBack) {
            goBack();
        }
    }

    /**
     * Parses the catalog once and stores it on the engine. A null engine, or any exception,
     * returns null. After a failure the stored catalog stays null, so the next call tries again.
     */
    public final JsonValue getCatalog() {
        JsonValue catalog = null;
        try {
            ScriptEngine currentEngine = engine;
            if (currentEngine != null) {
                if (currentEngine.catalog == null) {
                    String json = currentEngine.script.invokeString("catalog", new Object[0]);
                    currentEngine.catalog = currentEngine.jsonReader.parse(json);
                }
                catalog = currentEngine.catalog;
            }
        } catch (Exception ignored) {
            // no catalog available; null is returned
        }
        return catalog;
    }

    /**
     * Starts a new classic_5v5 practice unless an engine exists and the phase is 12, then clears
     * the pending flags, the pause and the menu.
     */
    public final void resetMatch() {
        if (engine == null || phase != 12) {
            startPractice("classic_5v5", "normal");
        }
        setSurrenderPending(false);
        setReturnPending(false);
        setPaused(false);
        appState.menuOpen = false;
    }

    /**
     * Clamps to 0 to 2, so 5 becomes 2, then persists the value under "quality" and applies it to
     * any live view.
     */
    public final void setQuality(int level) {
        int quality = graphicsQuality = MathUtils.clamp(level, 0, 2);
        prefs.putInteger("quality", quality).flush();
        BattleView view = battleView;
        if (view != null) {
            view.detailLevel = MathUtils.clamp(graphicsQuality, 0, 2);
        }
    }
}
