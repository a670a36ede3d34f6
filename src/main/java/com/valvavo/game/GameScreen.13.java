/*
 * Runs a game screen that draws the adventure menu and starts, pauses, resumes and ends battle and
 * adventure sessions. Every start path builds a JSON request, then calls ensureBattleView,
 * releaseCaches and reset in that order, creates a new MatchSession and sets phase to 12.
 * endBattle undoes that: it closes the session, clears the flags and pointers, and either reports
 * the result to the hybrid web layer (phase 1) or returns to phase 3. battleState, phase,
 * parentScreen and battleView are shared by all of these methods, and drawAdventurePanel adds to
 * clickTargets each time it draws.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import okhttp3.WebSocket;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color COLOR_TITLE = goldBorder;
    public static final Color COLOR_HOVER_BORDER = goldTranslucent;
    public static final Color COLOR_DETAIL = mutedTextColor;
    public static final Color COLOR_DISABLED = accentColor;
    public static final Color COLOR_BACKDROP = COLOR_CARD;
    public float panelOffset;
    public float animationSpeed;
    public boolean confirmPending;
    public boolean loggedIn;
    public float scrollY;
    public boolean connecting2;
    public boolean canConnect;
    public boolean paused;
    public boolean closing;
    public boolean connected;
    public boolean isSpectating;
    public boolean queued;
    /**
     * Absolute deadline in epoch milliseconds, set by setCountdown; 0 means no countdown is
     * running.
     */
    public long countdownEnd;
    public long pausedAt;
    public ApiClient account;
    public float screenWidth;
    public AudioManager2 audioManager;
    public FreeTypeFontGenerator fontGenerator;
    public com.badlogic.gdx.graphics.g2d.BitmapFont chatBox;
    public JsonValue playerData;
    public Texture frameRegion;
    public JsonValue cachedCategories;
    public Texture avatarTexture;
    public Texture backTexture;
    public JsonValue gameState;
    public Texture backdropTexture;
    public Texture heroTexture;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public JsonValue activeCells;
    public BattleConfig battleView;
    /**
     * Non-null while a battle or adventure session is live; endBattle closes it and sets it to
     * null.
     */
    public MatchSession battleState;
    public JsonValue lastTarget;
    /**
     * Set by startAdventure and cleared by endBattle, which reactivates it and drops its pending
     * request before detaching it.
     */
    public CloudSave parentScreen;
    public DisplaySettings displaySettings;
    public Texture logoTexture;
    public JsonValue adventureLayout;
    public float touchX;
    public float touchY;
    public boolean dirty;
    public boolean busy;
    public final LobbyPanel inputState = new LobbyPanel();
    public final BuildPanels hud;
    public final SocialPanel assets;
    public final ScoreboardRenderer scoreboardView;
    public float animationTime;
    public int selectedIndex;
    /**
     * Set to 12 when a session starts, 3 when returning to the native menu and 1 after a hybrid-UI
     * battle ends; endBattle reports the battle as aborted if it is still 12.
     */
    public int phase;
    public final ExecutorService executor;
    /**
     * drawAdventurePanel appends one ClickTarget for every enabled tappable cell, tagged with that
     * cell's position in the layout.
     */
    public final ArrayList clickTargets;
    public final HashMap iconCache;
    public float bannerAngle;
    public String heroId;
    public String matchId;
    public String modeKey;
    public String aiTier;
    public String formatKey;
    public String opponentKey;
    public String pendingError;
    public int activePointer;
    public int cancelPointer;
    public int activeFingers;
    public String loadingDetail;
    public String caption;
    public String resultText;
    public float cameraX2;
    public float cameraY2;
    public final PlatformBridge inputHandler;
    /**
     * Chooses between the two panel sizing formulas in drawAdventurePanel, and decides whether
     * battle camera follow depends on displaySettings.cameraLockDefault.
     */
    public final boolean compactLayout;

    /**
     * endBattle may leave phase at 1 in hybrid mode, but this overwrites it with 3 in every case
     * and also forces offline mode.
     */
    public final void setAutoPlay(boolean enabled) {
        if (battleState != null) {
            endBattle();
        }
        loggedIn = false;
        this.phase = 3;
        assets.dirty = enabled;
    }

    // Draws the adventure panel and registers a click target for every enabled tappable cell.
    public final void drawAdventurePanel(JsonValue layout) {
        float left = getLeftInset();
        float right = getRightInsetScale();
        boolean compact = compactLayout;
        float width = screenWidth;
        // Scale is the tighter of the width fit and the height fit for a 680x316 design panel.
        // Non-compact example: screenWidth 1280 with no insets gives (1280-16)/680 ≈ 1.859,
        // against 700/316 ≈ 2.215, so scale ≈ 1.859. The panel is then about 1264 by 587.
        float scale = Math.min((!compact ? width - left - right - 16.0F : width - 42.0F) / 680.0F,
                (!compact ? 700.0F : scrollY * 2.0F + 686.0F) / 316.0F);
        float panelW = scale * 680.0F;
        float panelH = scale * 316.0F;
        // Centres the panel horizontally in the space between the left and right insets.
        float panelX = (screenWidth - left - right - panelW) * 0.5F + left;
        // Centres the panel vertically on 360, the middle of the 720-unit height; for panelH 587
        // this puts panelTop near 653.7 and panelY near 66.3.
        float panelTop = panelH * 0.5F + 360.0F;
        float panelY = panelTop - panelH;
        CloudSave adventure = parentScreen;
        Texture background = findRegion(adventure != null && "world".equals(adventure.userId) ? "bg_adv_world" : "bg_adv_stage", ".jpg");
        if (background != null) {
            // The backdrop covers the full 720-unit height plus scrollY above and below, and
            // a tint fill is drawn over the image.
            drawRegionFit(background, 0.0F, -scrollY, screenWidth, scrollY * 2.0F + 720.0F, 0.45F);
            drawRegion(0.0F, -scrollY, screenWidth, scrollY * 2.0F + 720.0F, Color.valueOf("051c22cc"));
        } else {
            drawRegion(0.0F, -scrollY, screenWidth, scrollY * 2.0F + 720.0F, COLOR_BACKDROP);
        }
        if (compact) {
            drawPanel(panelX, panelY, panelW, panelH);
        } else {
            float frameX = panelX - 4.0F;
            float frameY = panelY - 4.0F;
            float frameW = panelW + 8.0F;
            float frameH = panelH + 8.0F;
            Color fill = Color.valueOf("07232ad8");
            Color border = ShopStyle.BORDER;
            drawSmallButton(frameX, frameY, frameW, frameH, fill);
            if (border != null) {
                drawMediumButton(frameX, frameY, frameW, frameH, border);
            }
        }
        // The header band is 44 design units tall at the top of the panel, with a 1.5-unit border
        // line along its bottom edge, inset 8 units at each end.
        float headerH = scale * 44.0F;
        float headerY = panelTop - headerH;
        drawRegion(panelX, headerY, panelW, headerH, ShopStyle.HEADER);
        drawRegion(panelX + 8.0F, headerY, panelW - 16.0F, 1.5F, ShopStyle.BORDER);
        JsonValue cells = layout.get("cells");
        int index = 0;
        JsonValue next;
        // Walks the children of cells as a linked list; next is read before the body runs.
        for (JsonValue cell = cells.child; cell != null; cell = next) {
            next = cell.next;
            String id = cell.getString("id", "");
            float x = cell.getFloat("x") * scale + panelX;
            float h = cell.getFloat("h") * scale;
            float w = cell.getFloat("w") * scale;
            // Cell coordinates are measured from the panel top, so y is flipped into a bottom
            // edge. Example: cell y=50 and h=40 at scale 1.859 with panelTop 653.7 gives h≈74.4
            // and y≈653.7-92.95-74.4≈486.4.
            float y = panelTop - cell.getFloat("y") * scale - h;
            boolean enabled = !cell.getBoolean("disabled", false);
            boolean tappable = cell.getBoolean("tap", false);
            boolean active = cell.getBoolean("active", false);
            JsonValue heroes = playerData;
            // Hero cells get a fainter cover: the last drawTexture argument is 0.1 for them
            // instead of 0.42.
            boolean isHero = heroes != null && heroes.has(id);
            Texture cover;
            if (tappable) {
                if (id != null && !id.isEmpty()) {
                    // An id made of "chapter_" plus exactly one character maps to adv_ch plus that
                    // character; for example, "chapter_3" maps to adv_ch3.
                    if (id.startsWith("chapter_") && id.length() == 9) {
                        cover = findRegion("adv_ch" + id.charAt(8), ".jpg");
                    } else if (id.startsWith("ch") && (id.length() >= 4 && id.charAt(2) >= '1' && id.charAt(2) <= '6')) {
                        cover = findRegion("adv_ch" + id.charAt(2), ".jpg");
                    } else {
                        // "heroes" shows the current hero's portrait; any other id that is a key
                        // of playerData shows that hero's portrait, and an unknown id gets no
                        // cover.
                        switch (id) {
                            case "activity":
                                cover = findRegion("adv_activity", ".jpg");
                                break;
                            case "taoyuan":
                                cover = findRegion("adv_taoyuan", ".jpg");
                                break;
                            case "heroes":
                                cover = loadCardTexture(heroId);
                                break;
                            case "quests":
                                cover = findRegion("adv_ch1", ".jpg");
                                break;
                            case "yujing":
                                cover = findRegion("adv_yujing", ".jpg");
                                break;
                            case "yunhai":
                                cover = findRegion("adv_yunhai", ".jpg");
                                break;
                            case "map":
                                cover = findRegion("bg_adv_world", ".jpg");
                                break;
                            case "team":
                                cover = findRegion("adv_coop", ".jpg");
                                break;
                            case "build":
                            case "trial":
                                cover = findRegion("adv_trial", ".jpg");
                                break;
                            case "daily":
                                cover = findRegion("adv_daily", ".jpg");
                                break;
                            case "tower":
                                cover = findRegion("adv_tower", ".jpg");
                                break;
                            case "yaoyu":
                                cover = findRegion("adv_yaoyu", ".jpg");
                                break;
                            case "rewards":
                                cover = findRegion("adv_pavilion", ".jpg");
                                break;
                            default:
                                {
                                    JsonValue names = playerData;
                                    if (names != null && names.has(id)) {
                                        cover = loadCardTexture(id);
                                        break;
                                    }
                                    cover = null;
                                    break;
                                }
                        }
                    }
                } else {
                    cover = null;
                }
            } else {
                cover = null;
            }
            // Only active, enabled, tappable cells with one of these action ids are drawn as the
            // primary button.
            boolean primary = tappable && enabled && active && ("start".equals(id) || "retry".equals(id) || "nextFloor".equals(id)
                    || "save".equals(id) || "buy".equals(id) || id.startsWith("sweep_"));
            // Tappable cells use one of three styles: primary button; cover card, only when a
            // cover loaded and the cell is at least 28 scaled units tall; or plain panel.
            if (tappable) {
                boolean hovered = enabled && isHovered(x, y, w, h);
                boolean highlighted = active || hovered;
                if (primary) {
                    ShopStyle.drawPrimaryButton(this, x, y, w, h, hovered);
                } else if (cover != null && h >= 28.0F * scale) {
                    drawSmallButton(x + 1.0F, y - 2.0F, w, h, ShopStyle.SHADOW);
                    float innerX = x + 2.0F;
                    float innerY = y + 2.0F;
                    float innerW = w - 4.0F;
                    float innerH = h - 4.0F;
                    drawRegionFit(cover, innerX, innerY, innerW, innerH, isHero ? 0.1F : 0.42F);
                    drawIcon(innerX, innerY, innerW, h * 0.82F, 0.92F, true);
                    // Cells that are neither active nor hovered get a dimming overlay on the
                    // cover.
                    if (!highlighted) {
                        drawRegion(innerX, innerY, innerW, innerH, Color.valueOf("061e2458"));
                    }
                    if (active) {
                        drawRegion(x + 8.0F, y + h - 2.5F, Math.max(1.0F, w - 16.0F), 2.5F, ShopStyle.ACCENT);
                    }
                    drawMediumButton(x, y, w, h, active ? ShopStyle.ACCENT : hovered ? COLOR_HOVER_BORDER : ShopStyle.BORDER);
                } else {
                    drawSmallButton(x, y, w, h, highlighted ? ShopStyle.FILL_HOVER : ShopStyle.FILL);
                    if (active) {
                        drawRegion(x + 6.0F, y + h - 2.0F, Math.max(1.0F, w - 12.0F), 2.0F, ShopStyle.ACCENT);
                    }
                    drawMediumButton(x, y, w, h, highlighted ? ShopStyle.ACCENT : ShopStyle.BORDER);
                }
                // Disabled cells are still drawn but get no click target; index is the cell's
                // position among all cells, not among the clickable ones.
                if (enabled) {
                    clickTargets.add(new PendingTask(new Rectangle(x, y, w, h), new ShopCommandTask(this, index, 1), 0));
                }
            } else if (!"title".equals(id) && h >= headerH) {
                Color fill = ShopStyle.FILL;
                Color border = ShopStyle.BORDER;
                drawSmallButton(x, y, w, h, fill);
                if (border != null) {
                    drawMediumButton(x, y, w, h, border);
                }
            }
            String detail = cell.getString("detail", "");
            String icon = cell.getString("icon", "");
            float padding = scale * 6.0F;
            // The icon is the smallest of the cell height minus padding, 34 scaled units and a
            // third of the width. At scale 1 for a 60x40 cell: min(34, min(34, 19.8)) = 19.8.
            float iconSize = Math.min(h - padding, Math.min(34.0F * scale, 0.33F * w));
            // When the icon is drawn, the text area starts after the icon plus a 5-unit gap, so
            // the title is centred in the remaining width.
            if (!icon.isEmpty() && drawMapIcon(icon, scale * 4.0F + x, (h - iconSize) / 2.0F + y, iconSize, false)) {
                float shift = 5.0F * scale + iconSize;
                x += shift;
                w -= shift;
            }
            // The title size is 14 scaled units alone or 12.5 with a detail line, capped at 56% or
            // 35% of the cell height.
            float textScale = Math.min(detail.isEmpty() ? scale * 14.0F : 12.5F * scale, h * (detail.isEmpty() ? 0.56F : 0.35F));
            Color disabledColor = COLOR_DISABLED;
            // The checks run in order: primary button text, then disabled colour, then white for
            // inactive tappable cells without a cover, then the accent colour.
            Color titleColor = primary ? ShopStyle.BUTTON_TEXT : !enabled ? disabledColor : !active && tappable && cover == null ? Color.WHITE : ShopStyle.ACCENT;
            // On tall cover cards (at least 58 scaled units) the title sits at a fixed offset
            // above the bottom edge; otherwise it sits at a fraction of the cell height.
            float titleY = cover != null && h >= scale * 58.0F ? (detail.isEmpty() ? 22.0F : 31.0F) * scale + y
                    : 0.46F * textScale + (h * (detail.isEmpty() ? 0.5F : 0.68F) + y);
            String title = cell.getString("title", "");
            float centerX = w / 2.0F + x;
            float maxWidth = w - padding;
            drawCenteredText(title, centerX, titleY, textScale / 36.0F, maxWidth, titleColor);
            if (!detail.isEmpty()) {
                drawCenteredText(detail, centerX, cover != null && h >= 58.0F * scale ? 14.0F * scale + y : 4.5F * scale + (h * 0.3F + y),
                        scale * 0.28F, maxWidth, primary ? ShopStyle.BUTTON_TEXT : enabled ? COLOR_DETAIL : disabledColor);
            }
            // Counts every cell, tappable or not, so click indexes match the cells order.
            index++;
        }
    }

    @Override
    public final void pause() {
        // Progress is saved before the screen is marked paused, and the loading detail text is
        // cleared.
        saveProgress();
        paused = true;
        loadingDetail = "";
        AudioManager2 session = audioManager;
        if (session != null) {
            session.pause();
        }
        // On mobile the match socket is suspended while the app is in the background.
        if (battleState != null && inputHandler.device().equals("mobile")) {
            WebSocket socket = battleState.socket;
            if (socket != null) {
                socket.cancel();
            }
        }
    }

    public final void startMatch(JsonValue r) {
        String defaultMode = "urf";
        // With no match data, falls back to a local normal-tier classic_5v5 battle.
        if (r == null) {
            startLocalBattle("classic_5v5", "normal");
            return;
        }
        try {
            // A missing wsPath counts as "/ws/battle"; any other path shows a message, sets phase
            // 3 and starts nothing.
            if (!"/ws/battle".equals(r.getString("wsPath", "/ws/battle"))) {
                showMessage("请在原设备完成当前模式的对局");
                phase = 3;
                return;
            }
            String wsUrl = account.battleWebSocketUrl("/ws/battle");
            JsonValue wsR = new JsonValue(JsonValue.ValueType.object);
            wsR.addChild("hero", new JsonValue(heroId));
            String mode = r.getString("modeId", "");
            String mapMode = r.getString("mapMode", "5v5");
            String ruleset = r.getString("ruleset", "standard");
            formatKey = mapMode;
            // The "standard" ruleset maps to the opponent key "bot"; any other ruleset is used as
            // it stands.
            opponentKey = "standard".equals(ruleset) ? "bot" : ruleset;
            // Chooses a mode only when modeId is empty. An "aram" ruleset or mapMode gives aram; a
            // "urf" ruleset keeps urf; otherwise mapMode "3v3" gives classic_3v3, "1v1" gives
            // classic_1v1 and anything else gives classic_5v5.
            if (mode.isEmpty()) {
                if (!"aram".equals(ruleset) && !"aram".equals(mapMode)) {
                    if (!"urf".equals(ruleset)) {
                        defaultMode = "3v3".equals(mapMode) ? "classic_3v3" : "1v1".equals(mapMode) ? "classic_1v1" : "classic_5v5";
                    }
                } else {
                    defaultMode = "aram";
                }
                mode = defaultMode;
            }
            wsR.addChild("modeId", new JsonValue(mode));
            String mid = r.getString("matchId");
            wsR.addChild("matchId", new JsonValue(mid));
            wsR.addChild("token", new JsonValue(account.accessToken));
            wsR.addChild("wsUrl", new JsonValue(wsUrl));

            // State is reset and cached heroes are disposed before the camera settings and the new
            // session, so nothing from the previous match carries over.
            ensureBattleView();

            releaseCaches();
            // The camera starts in follow mode unless the layout is compact and
            // displaySettings.cameraLockDefault is off.
            battleView.cameraUntouched = !compactLayout || displaySettings.cameraLockDefault;
            battleView.manualOverride = false;
            this.battleView.zoom = 1.0F;
            this.battleView.cameraInitialized = false;

            reset();
            battleState = new MatchSession(wsR.toJson(JsonWriter.OutputType.json), account.httpClient, wsUrl);
            phase = 12;
            cameraX2 = cameraY2 = 1100f;
        } catch (Throwable t) { handleBattleFailure(t); }
    }

    public final void drawTitle(String text, float x, float y, float scale, Color color) {
        drawCenteredText(text, x, y, scale, screenWidth, color);
    }

    public final void setCountdown(int seconds, String caption, String description) {
        this.caption = caption;
        loadingDetail = description;
        // Zero clears the countdown; otherwise the deadline is absolute, and the long
        // multiplication cannot overflow. Example: 5 seconds gives now + 5000 ms.
        countdownEnd = seconds == 0 ? 0 : seconds * 1000L + System.currentTimeMillis();
    }

    public final void startAdventure(String adventureId) {
        try {
            // The InputRouter is created first because the offline request below embeds its load()
            // result.
            parentScreen = new CloudSave(account, this.inputHandler, this.executor, loggedIn, adventureId);
            JsonValue adventureRequest = new JsonValue(JsonValue.ValueType.object);
            adventureRequest.addChild("hero", new JsonValue(heroId));
            adventureRequest.addChild("adventure", new JsonValue(adventureId));
            adventureRequest.addChild("online", new JsonValue(loggedIn));
            // Online players are named by their account role name; offline players by the
            // playerData entry for heroId.
            adventureRequest.addChild("name", new JsonValue(loggedIn ? account.roleName : playerData.getString(heroId)));
            if (!loggedIn) {
                adventureRequest.addChild("save", new JsonValue(parentScreen.load()));
            }

            String worldWsUrl = null;
            // Only the online "world" adventure gets a websocket URL and token; in every other
            // case the session is created with a null URL.
            if (loggedIn && adventureId.equals("world")) {
                worldWsUrl = account.battleWebSocketUrl("/ws/world");
                adventureRequest.addChild("wsUrl", new JsonValue(worldWsUrl));

                adventureRequest.addChild("token", new JsonValue(account.accessToken));
            }

            ensureBattleView();

            releaseCaches();

            reset();
            battleState = new MatchSession(adventureRequest.toJson(JsonWriter.OutputType.json), account.httpClient, worldWsUrl);
            // The layout is cleared so the panel is rebuilt from the new session; unlike the
            // battle starts, the camera is not reset here.
            adventureLayout = null;
            phase = 12;
        } catch (Throwable t) {
            handleBattleFailure(t);
        }
    }

    public final void endBattle() {
        // Clears all connection flags before tearing anything down.
        connected = queued = connecting2 = canConnect = false;
        // After an adventure, models are always released; after a battle they are released only in
        // the non-compact layout.
        if (parentScreen != null) {
            CloudSave menuScreen = this.parentScreen;
            menuScreen.active = true;
            menuScreen.pendingRequest = null;
            this.parentScreen = null;
            if (battleView != null) {
                battleView.releaseModels();
            }
        } else if (!compactLayout && battleView != null) {
                battleView.releaseModels();
        }

        adventureLayout = null;
        // -1 marks that no pointer or finger is being tracked.
        activeFingers = cancelPointer = activePointer = -1;
        touchY = touchX = 0f;
        isSpectating = false;
        // The session is closed before the reference is dropped.
        if (battleState != null) {
            battleState.close();
        }
        battleState = null;
        // With the hybrid web UI the result is handed back to the web layer instead of the native menu.
        if (inputHandler.hybridWebUi()) {
            JsonValue ended = new JsonValue(JsonValue.ValueType.object);
            ended.addChild("result", new JsonValue(resultText == null ? "" : resultText));
            // aborted is true when the battle ends while phase is still 12.
            ended.addChild("aborted", new JsonValue(phase == 12));
            ended.addChild("matchId", new JsonValue(matchId == null ? "" : matchId));
            resultText = "";
            matchId = "";
            // The hybrid path returns here, so resetTouch runs only on the native path.
            phase = 1;
            inputHandler.onHybridBattleEnded(ended.toJson(JsonWriter.OutputType.json));
            return;
        }
        phase = 3;
        resetTouch();
    }

    public final void reconnect() {
        // Online play with a positive socketEpoch in gameState resumes through the loading flow;
        // otherwise the last local battle restarts with the stored mode and tier.
        if (loggedIn && gameState != null && gameState.getInt("socketEpoch", 0) > 0) {
            startLoading(new LoadStep(8, this), new MenuAction2(7, this));
        } else {
            startLocalBattle(modeKey, aiTier);
        }
    }

    @Override
    public final void resume() {
        paused = false;
        // pausedAt is reset so the pause time from this cycle is not reused.
        pausedAt = 0L;
        AudioManager2 session = audioManager;
        if (session != null) {
            session.resume();
        }
        if (loggedIn) {
            ApiClient client = account;
            if (client != null) {
                // The session refresh runs on the executor, not on the calling thread, and only
                // while logged in with an account.
                executor.submit(new StartupTask(this, client, 1));
            }
        }
    }

    public final void startLocalBattle(String modeId, String aiTier) {
        try {
            // An empty or null mode or tier falls back to classic_5v5 and normal, and the chosen
            // values are stored so reconnect can reuse them.
            this.modeKey = (modeId == null || modeId.isEmpty()) ? "classic_5v5" : modeId;
            this.aiTier = (aiTier == null || aiTier.isEmpty()) ? "normal" : aiTier;
            JsonValue localRequest = new JsonValue(JsonValue.ValueType.object);
            localRequest.addChild("hero", new JsonValue(heroId));
            localRequest.addChild("modeId", new JsonValue(this.modeKey));
            localRequest.addChild("aiTier", new JsonValue(this.aiTier));

            ensureBattleView();

            releaseCaches();
            battleView.cameraUntouched = !compactLayout || displaySettings.cameraLockDefault;
            battleView.manualOverride = false;
            battleView.zoom = 1.0F;
            battleView.cameraInitialized = false;
            reset();
            // Local battles pass a null websocket URL to the session.
            battleState = new MatchSession(localRequest.toJson(JsonWriter.OutputType.json), account.httpClient, null);
            phase = 12;
            cameraX2 = cameraY2 = 1100f;
        } catch (Throwable t) {
            handleBattleFailure(t);
        }
    }
}
