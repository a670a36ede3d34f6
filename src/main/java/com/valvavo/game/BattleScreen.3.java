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
import app.support.AppUtils;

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
    public static final Color BUTTON_RIM = Color.valueOf("b88b32f2");
    public static final Color BUTTON_FILL = Color.valueOf("7d5a1cf2");
    public static final Color BUTTON_TEXT = WARNING_COLOR;
    public float menuScroll;
    public boolean accountDialogOpen;
    public boolean announcementOpen;
    public boolean drawn;
    public boolean loggedIn;
    public float fadeAlpha;
    public boolean busy2;
    public boolean loginHelpOpen;
    public boolean registerOpen;
    public boolean connecting2;
    public boolean accountBound;
    public boolean soundMuted;
    public boolean confirmPending;
    public boolean connected;
    public boolean namesVisible;
    public ApiClient account;
    /**
     * Running time compared against queuedActionTime and nextAttackTime to schedule touch actions.
     */
    public float elapsedTime;
    public LobbyClient2 inputController;
    public com.badlogic.gdx.graphics.g2d.BitmapFont uiFont;
    public Texture backgroundTexture;
    public JsonValue lobbyData;
    public JsonValue profileData;
    public Texture logoTexture;
    public Texture panelTexture;
    public JsonValue roomData;
    /**
     * Replaced on every update by the result of battleState.advanceFrame.
     */
    public JsonValue gameState;
    /**
     * This and the fields that follow from the hero state keep their last non-empty value, because
     * update only overwrites them when a frame supplies data.
     */
    public JsonValue scoreboard;
    public JsonValue alliesData;
    public com.badlogic.gdx.graphics.g2d.NinePatch labelFont;
    public SupportTicket config;
    public JsonValue searchResult;
    public JsonValue buttonBg;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public JsonValue defaultSpells;
    public BattleConfig battleView;
    public JsonValue focusTarget;
    public MatchSession battleState;
    public JsonValue ranges;
    public CloudSave parentScreen;
    public DisplaySettings displaySettings;
    public JsonValue iconBg;
    public Texture avatarTexture;
    /**
     * Built once on touch devices and then reused. The skill drag code reads its "skill_N",
     * "spell_N", "ward" and "cancel" entries.
     */
    public JsonValue controlLayoutData;
    public float touchDownTime;
    public float touchX;
    public float touchY;
    public ScreenshotBenchmark benchmark;
    /**
     * Clock time at or after which the queued touch action runs.
     */
    public float queuedActionTime;
    public boolean started;
    /**
     * In smoke mode, stage 12 makes every update send a move action.
     */
    public int matchPhase;
    public float nextAttackTime;
    public boolean loaded;
    public Preferences preferences;
    public final LobbyPanel inputState = new LobbyPanel();
    public final OverlayState overlay;
    public final LoginState menuState;
    public final LoginDialogs loginDialogs;
    public final ControlState appState;
    public final BuildPanels hud;
    /**
     * Keyed by "adventure/" plus the image name, with "/round" appended for round variants, so
     * both shapes of one image can be cached side by side.
     */
    public final HashMap textureCache;
    public String statusText;
    public float selectionTimer;
    /**
     * Raw screen phase. goBack switches on its ordinal, phase - 1, not on the value
     * itself.
     */
    public int phase;
    public final ExecutorService executor;
    /**
     * drawRoundButton appends one entry per button it draws.
     */
    public final ArrayList clickTargets;
    public final HashMap iconCache;
    public final GlyphLayout glyphLayout;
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
    public int cancelPointer;
    /**
     * Values below 4 map to "skill_N" layout keys, 12 maps to "ward" and any other value to
     * "spell_N".
     */
    public int castSlot;
    public int activeFingers;
    public String searchQuery;
    public String message;
    /**
     * World target sent with move and attack actions.
     */
    public float cameraX2;
    public float cameraY2;
    public final PlatformBridge inputHandler;
    public final boolean compactLayout;

    /**
     * The assignment inside the condition means only raising the flag resets touch and clears the
     * confirmation, overlay and menu flags. Lowering it changes nothing else.
     */
    public final void setReturnPending(boolean value) {
        if ((connected = value)) {
            resetTouch();
            confirmPending = false;
            connecting2 = false;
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
        switch (phase - 1) {
            case 1:
                // On desktop, if any of the four menu dialogs is open, all four close together and
                // the press ends.
                if (compactLayout) {
                    LoginState dialogs = menuState;
                    if (dialogs.loginBusy || dialogs.dialogPending || dialogs.recovering || dialogs.removing) {
                        dialogs.removing = false;
                        dialogs.recovering = false;
                        dialogs.dialogPending = false;
                        dialogs.loginBusy = false;
                        return;
                    }
                }
                // With no side panel open, back exits the app only when the platform reports
                // "mobile". Otherwise all four panels close at once.
                if (!accountDialogOpen && !announcementOpen && !drawn && !busy2) {
                    if (inputHandler.device().equals("mobile")) {
                        Gdx.app.exit();
                    }
                } else {
                    busy2 = false;
                    drawn = false;
                    announcementOpen = false;
                    accountDialogOpen = false;
                }
                break;
            case 2:
                if (compactLayout) {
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
                } else if (loggedIn && account.isGuest && !accountBound) {
                    // guest accounts are warned before switching accounts
                    showPrompt("\u672c\u673a\u4ec5\u4e34\u65f6\u767b\u5f55\uff0c\u5207\u6362\u8d26\u53f7\u524d\u5efa\u8bae\u5148\u7ed1\u5b9a\u3002\u786e\u8ba4\u8fd4\u56de\uff1f",
                            new String[0], new DialogResultHandler(9, this));
                } else {
                    phase = 2;
                }
                break;
            case 3:
                // Stays on phase 3 but reloads the lobby.
                phase = 3;
                queueAsyncLoad();
                break;
            case 4:
                closeResource();
                phase = 3;
                break;
            case 6:
                // Returns to phase 11 while a room client exists, otherwise to 3.
                phase = inputController != null ? 11 : 3;
                break;
            case 10:
                disposeMinimapTexture();
                phase = 3;
                break;
            case 11:
                // closeTop gets the first chance, and the match logic runs only when it reports
                // that nothing was closed.
                if (!appState.closeTop()) {
                    // With no confirmation, return or overlay flag raised, back leaves a spectated
                    // match, sends "back" to an adventure, or pauses. Otherwise it only lowers
                    // those flags.
                    if (!confirmPending && !connected && !connecting2) {
                        JsonValue current = gameState;
                        if (current != null && current.getBoolean("spectate", false)) {
                            endBattle();
                        } else if (parentScreen != null) {
                            reportAction(0, "back");
                        } else {
                            setPaused2(true);
                        }
                    } else {
                        confirmPending = false;
                        connected = false;
                        connecting2 = false;
                    }
                }
                break;
            case 13:
                SupportTicket list = config;
                // The first back clears the selection. A second back discards the list and goes to
                // phase 9 if it has items or to 3 if it is empty.
                if (list.selected >= 0) {
                    list.selected = -1;
                } else {
                    phase = list.tickets.isEmpty() ? 3 : 9;
                    config = null;
                }
                break;
            default:
                phase = 3;
                queueAsyncLoad();
                break;
        }
    }

    /**
     * Draws a rim circle, then a fill circle 2 units smaller, then an icon sized 1.64 times the
     * radius and centred on (x, y). For example, radius 20 gives a 32.8 square starting at x -
     * 16.4.
     */
    public final void drawRoundButton(String icon, String label, float x, float y, float radius, Runnable action) {
        drawRing(x, y, radius, BUTTON_RIM);
        drawRing(x, y, radius - 2.0F, BUTTON_FILL);
        float size = 1.64F * radius;
        float half = size / 2.0F;
        // the label is only drawn when no icon image exists
        if (!drawMapIcon(icon, x - half, y - half, size, true)) {
            // The label sits 10 units off centre in y and is limited to the icon size.
            drawCenteredText(label, x, y + 10.0F, 0.55F, size, BUTTON_TEXT);
        }
        float diameter = radius * 2.0F;
        // The hit area is the square bounding the circle, so its corners also trigger the action.
        clickTargets.add(new PendingTask(new Rectangle(x - radius, y - radius, diameter, diameter), action, 0));
    }

    /**
     * Raising confirmPending resets touch and clears the return, overlay and menu flags. Lowering
     * it touches nothing else.
     */
    public final void setSurrenderPending(boolean value) {
        if ((confirmPending = value)) {
            resetTouch();
            connected = false;
            connecting2 = false;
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
        BattleConfig view;
        try {
            // Smoke mode at stage 12 sends a move toward (2400, 2400) on every frame.
            if (inputHandler.smoke() && matchPhase == 12) {
                cameraX2 = 2400.0F;
                cameraY2 = 2400.0F;
                reportAction(0, "move");
            }
            CloudSave currentAdventure = parentScreen;
            // A pending adventure response is cleared before its id and payload go to the script,
            // so it is delivered once even if the script call throws.
            if (currentAdventure != null) {
                SlotKey response = currentAdventure.pendingRequest;
                if (response != null) {
                    currentAdventure.pendingRequest = null;
                    currentAdventure.lastRequestId = -1;
                    battleState.battleObject.invokeVoid("adventureResponse", new Object[]{response.slot, response.label});
                }
            }
            if (!compactLayout) {
                // For example, a 1688 by 780 screen gives scale 0.5, so the script receives width
                // 844 and the safe insets are halved.
                if (controlLayoutData == null) {
                    // the touch layout is laid out for a screen 390 units high
                    float scale = 390.0F / Gdx.graphics.getHeight();
                    int width = Math.round(Gdx.graphics.getWidth() * scale);
                    String layoutName = parentScreen == null ? "battle" : parentScreen.userId;
                    int insetLeft = Math.round(Gdx.graphics.getSafeInsetLeft() * scale);
                    int insetRight = Math.round(Gdx.graphics.getSafeInsetRight() * scale);
                    int insetBottom = Math.round(scale * Gdx.graphics.getSafeInsetBottom());
                    String layoutJson = battleState.battleObject.invokeString("controlLayout",
                            new Object[]{width, 390, layoutName, insetLeft, insetRight, insetBottom});
                    controlLayoutData = battleState.parser.parse(layoutJson);
                }
                if (isReady()) {
                    resetTouch();
                }
                // A queued action fires once the clock reaches its time, and only outside an
                // adventure.
                if (queuedAction >= 0 && parentScreen == null && elapsedTime >= queuedActionTime) {
                    runQueuedAction();
                }
                // While the attack pointer is down, an attack toward the view cursor is resent at
                // most once every 0.16 of clock time.
                if (activeFingers >= 0) {
                    float now = elapsedTime;
                    if (now >= nextAttackTime) {
                        nextAttackTime = now + 0.16F;
                        BattleConfig attackView = battleView;
                        cameraX2 = attackView.homeX;
                        cameraY2 = attackView.homeY;
                        reportAction(0, "attack");
                    }
                }
            }
            MatchSession currentEngine = battleState;
            String access = account.accessToken;
            // The token is pushed to the script only when a context exists and the token differs
            // from lastAccess, which then records it.
            if (currentEngine.socketUrl != null && !currentEngine.lastAccess.equals(access)) {
                currentEngine.battleObject.invokeVoid("updateAccess", new Object[]{access});
                currentEngine.lastAccess = access;
            }
            long viewStart = 0L;
            long stepStart = benchmark != null ? System.nanoTime() : 0L;
            float step;
            // Smoke mode steps a fixed 1/30. A benchmark that is not measuring steps a fixed 0.05,
            // and otherwise the frame delta is used.
            if (inputHandler.smoke()) {
                step = 0.033333335F;
            } else {
                step = benchmark != null && !benchmark.measuring ? 0.05F : delta;
            }
            // The state for everything below is the result of this step.
            JsonValue current = gameState = battleState.advanceFrame(step);
            if (benchmark != null) {
                JsonValue units = current.get("units");
                long stepNanos = System.nanoTime() - stepStart;
                int objectCount = battleState.frameLength;
                int unitCount = units != null ? units.size : 0;
                benchmark.simNanos = stepNanos;
                benchmark.payloadChars = objectCount;
                benchmark.unitCount = unitCount;
            }
            JsonValue board = gameState.get("scoreboard");
            // Empty or missing entries leave the previous value in place.
            if (board != null && !board.isEmpty() && board.size > 0) {
                scoreboard = board;
            }
            JsonValue alliesNode = gameState.get("allies");
            if (alliesNode != null && !alliesNode.isEmpty()) {
                alliesData = alliesNode;
            }
            JsonValue hero = gameState.get("hero");
            if (hero != null && !hero.isEmpty()) {
                JsonValue heroSkills = hero.get("skills");
                if (heroSkills != null && !heroSkills.isEmpty()) {
                    buttonBg = heroSkills;
                }
                JsonValue heroSpells = hero.get("spells");
                if (heroSpells != null && !heroSpells.isEmpty()) {
                    defaultSpells = heroSpells;
                }
                JsonValue heroShopItems = hero.get("shopItems");
                if (heroShopItems != null && !heroShopItems.isEmpty()) {
                    focusTarget = heroShopItems;
                }
                JsonValue heroRanges = hero.get("ranges");
                if (heroRanges != null && !heroRanges.isEmpty()) {
                    ranges = heroRanges;
                }
                JsonValue heroSkillCosts = hero.get("skillCosts");
                if (heroSkillCosts != null && !heroSkillCosts.isEmpty()) {
                    iconBg = heroSkillCosts;
                }
                hero.get("maxCd");
            }
            // In an adventure the frame ends here, so the end, status, camera and range logic
            // below never runs.
            if (parentScreen != null) {
                JsonValue adventureState = gameState.get("adventure");
                parentScreen.sync(adventureState);
                if (adventureState.getBoolean("exit", false)) {
                    endBattle();
                    return;
                }
                if (isReady()) {
                    resetTouch();
                }
                JsonValue adventureHero = gameState.get("hero");
                if (adventureHero != null && !adventureHero.isEmpty()) {
                    battleView.renderFrame(gameState);
                }
                return;
            }
            // The refresh is submitted to the executor, so the frame does not wait for it.
            if (gameState.getBoolean("needTokenRefresh", false) && loggedIn) {
                ApiClient currentAccount = account;
                if (currentAccount != null) {
                    executor.submit(new StartupTask(this, currentAccount, 3));
                }
            }
            String winner = gameState.getString("winner", "");
            // The end message is picked in this order: an invalid match, then an empty winner,
            // then a winner matching the own team, else the remaining text.
            if (gameState.getBoolean("ended", false) || !winner.isEmpty()) {
                exitBattle(gameState.getBoolean("invalid", false) ? "\u5bf9\u5c40\u65e0\u6548"
                        : winner.isEmpty() ? "\u5e73\u5c40" : winner.equals(gameState.getString("team")) ? "\u80dc\u5229" : "\u6218\u8d25");
                return;
            }
            // Each of the statuses kicked, unsupported and failed ends the frame after leaving or
            // disconnecting.
            if ("kicked".equals(gameState.getString("status"))) {
                onKickedOut("\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u5f53\u524d\u5bf9\u5c40\u8fde\u63a5\u5df2\u5b89\u5168\u65ad\u5f00");
                return;
            }
            if ("unsupported".equals(gameState.getString("status"))) {
                endBattle();
                showMessage("\u5bf9\u5c40\u5305\u542b\u672a\u5b89\u88c5\u7684\u82f1\u96c4\uff0c\u8bf7\u5728\u539f\u5ba2\u6237\u7aef\u5b8c\u6210");
                return;
            }
            if ("failed".equals(gameState.getString("status"))) {
                endBattle();
                showMessage("\u8fde\u63a5\u5df2\u65ad\u5f00\uff0c\u8bf7\u4ece\u8054\u7f51\u6f14\u6b66\u91cd\u65b0\u8fdb\u5165");
                return;
            }
            // Camera keys and edge scrolling apply only on desktop, outside adventures, and while
            // no menu, chat or overlay is open.
            if (compactLayout && parentScreen == null && !isReady()) {
                ControlState controls = appState;
                if (!controls.menuOpen && !controls.chatOpen && !overlay.open) {
                    // key code 62 is the space bar
                    if (Gdx.input.isKeyPressed(62)) {
                        battleView.resetCamera();
                    } else if (!displaySettings.cameraLockDefault && displaySettings.edgePan && !inputHandler.smoke() && !inputHandler.silent()) {
                        // scroll the camera while the mouse rests near a window edge
                        int mouseX = Gdx.input.getX();
                        int mouseY = Gdx.input.getY();
                        int width = Gdx.graphics.getWidth();
                        int height = Gdx.graphics.getHeight();
                        // Scales with frame time. For example, scrollSpeed 1 and delta 0.016 move
                        // 41.6 units.
                        float speed = displaySettings.edgePanSpeed * 2600.0F * delta;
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
                            battleView.panCamera(dx, dy);
                        }
                    }
                }
            }
            if (benchmark != null) {
                viewStart = System.nanoTime();
            }
            battleView.renderFrame(gameState);
            if (compactLayout && parentScreen == null) {
                JsonValue heroState = gameState.get("hero");
                float attackRange = heroState != null && !heroState.isEmpty() ? heroState.getFloat("atkRange", 0.0F) : 0.0F;
                ControlState controls = appState;
                boolean showRange = controls.attackRangeHeld && displaySettings.showAttackRange;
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
                    String team = gameState.getString("team", "blue");
                    JsonValue units = gameState.get("units");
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
                battleView.drawIndicators(attackRange, showRange, focusX, focusY, focusRadius, enemy, hasFocus,
                        gameState.get("pings"), gameState.getFloat("time", 0.0F));
                int aimSlot = appState.aimSlot;
                // Slots 0 to 3 that have a range entry use max(260, range), so 180 becomes 260.
                // Any other slot uses 620.
                if (aimSlot >= 0 && !isReady()) {
                    updateCamera(Gdx.input.getX(), Gdx.input.getY());
                    JsonValue heroRanges = heroState != null ? heroState.get("ranges") : null;
                    if (heroRanges == null || heroRanges.isEmpty()) {
                        heroRanges = ranges;
                    }
                    float range = aimSlot < 4 && heroRanges != null && aimSlot < heroRanges.size
                            ? Math.max(260.0F, heroRanges.getFloat(aimSlot)) : 620.0F;
                    battleView.drawIndicators(range, true, cameraX2, cameraY2, 0.0F, false, true, null, elapsedTime);
                }
            }
            if (benchmark != null) {
                benchmark.arenaNanos = System.nanoTime() - viewStart;
            }
            // touch controls: show the range of the skill button being dragged
            if (compactLayout || cancelPointer < 0 || controlLayoutData == null) {
                return;
            }
            int slot = castSlot;
            // For example, slot 2 gives "skill_2", slot 5 gives "spell_5" and slot 12 gives
            // "ward".
            String key = slot == 12 ? "ward" : (slot < 4 ? "skill_" : "spell_") + slot;
            JsonValue button = controlLayoutData.get(key);
            JsonValue cancel = controlLayoutData.get("cancel");
            if (button == null || cancel == null) {
                return;
            }
            float cancelDistance = distanceTo(cancel, touchX, touchY);
            float cancelSize = cancel.getFloat(2);
            // The finger counts as over cancel when it is within 1.15 times the cancel entry's
            // size (element 2), scaled by uiScale.
            overCancel = cancelDistance <= getUiScale() * cancelSize * 1.15F;
            JsonValue heroState = gameState.get("hero");
            JsonValue heroRanges = heroState != null ? heroState.get("ranges") : null;
            if (heroRanges == null || heroRanges.isEmpty()) {
                heroRanges = ranges;
            }
            int slotIndex = castSlot;
            if (slotIndex < 4 && heroRanges != null && slotIndex < heroRanges.size) {
                skillRange = Math.max(260.0F, heroRanges.getFloat(slotIndex));
            } else {
                skillRange = 620.0F;
            }
            float buttonDistance = distanceTo(button, touchX, touchY);
            // Within 10 scaled units of the button, offsetScale stays 0. Otherwise it is min(range
            // / distance, 20 / uiScale); for example, range 620, distance 124 and uiScale 1 give
            // 5.
            if (!(buttonDistance < getUiScale() * 10.0F)) {
                offsetScale = Math.min(skillRange / buttonDistance, 20.0F / getUiScale());
            }
            view = battleView;
            float cursorX = view.homeX;
            float buttonX = button.getFloat(0);
            // x scales the raw layout x by uiScale, while y comes from screenXOf.
            indicatorX = AppUtils.scaleAndOffsetDiff(touchX, getUiScale() * buttonX, offsetScale, cursorX);
            float cursorY = battleView.homeY;
            indicatorY = AppUtils.scaleAndOffsetDiff(touchY, screenXOf(button), offsetScale, cursorY);
        } catch (Throwable e) {
            handleBattleFailure(e);
            return;
        }
        view.drawIndicators(skillRange, true, indicatorX, indicatorY, 0.0F, overCancel, true, null, elapsedTime);
    }

    /**
     * Returns false without drawing when the PNG is missing. Nothing is cached then, so the file
     * check repeats on every call. Loaded textures are mipmapped and kept in textureCache for
     * later calls.
     */
    public final boolean drawMapIcon(String name, float x, float y, float size, boolean round) {
        String key = AppUtils.concatTriple("adventure/", name, round ? "/round" : "");
        HashMap cache = textureCache;
        Texture texture = (Texture) cache.get(key);
        if (texture == null) {
            FileHandle file = Gdx.files.internal("adventure/" + name + ".png");
            if (!file.exists()) {
                return false;
            }
            texture = round ? new Texture(new PixmapTextureData(new CirclePixmapSupplier(file, 2), true)) : new Texture(file, null, true);
            texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
            cache.put(key, texture);
        }
        batch.draw(texture, x, y, size, size);
        return true;
    }

    /**
     * Resets selectionTimer to 12 and tells the room that the hero changed with ready set to
     * false, so choosing a hero always un-readies the player.
     */
    public final void selectHero(String heroId, boolean goBack) {
        this.heroId = heroId;
        selectionTimer = 12.0F;
        LobbyClient2 currentRoom = inputController;
        if (currentRoom != null) {
            currentRoom.sendCustom("update", "heroId", heroId, "ready", Boolean.FALSE);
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
            MatchSession currentEngine = battleState;
            if (currentEngine != null) {
                if (currentEngine.catalog == null) {
                    String json = currentEngine.battleObject.invokeString("catalog", new Object[0]);
                    currentEngine.catalog = currentEngine.parser.parse(json);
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
        if (battleState == null || phase != 12) {
            startLocalBattle("classic_5v5", "normal");
        }
        setSurrenderPending(false);
        setReturnPending(false);
        setPaused2(false);
        appState.menuOpen = false;
    }

    /**
     * Clamps to 0 to 2, so 5 becomes 2, then persists the value under "quality" and applies it to
     * any live view.
     */
    public final void setQuality(int level) {
        int quality = graphicsQuality = MathUtils.clamp(level, 0, 2);
        preferences.putInteger("quality", quality).flush();
        BattleConfig view = battleView;
        if (view != null) {
            view.detailLevel = MathUtils.clamp(graphicsQuality, 0, 2);
        }
    }
}
