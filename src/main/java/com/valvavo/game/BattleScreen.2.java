/*
 * Runs the client's per-frame work and draws the current screen. An integer phase selects the
 * screen, and most steps read or change it along with the shared JSON and texture fields. Each
 * frame does these steps in order: an optional benchmark tour that steps through named screens, a
 * timed background account refresh, polling of the room and lobby connections, and handling of
 * anti-addiction notices. It then ticks the battle and updates audio, draws background art, the
 * phase-specific content, the dialog overlay, the hover cursor and the connecting banner. In smoke
 * mode it walks through fixed phases and, on the hundredth frame, checks the battle state and
 * exits.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import app.support.AppUtils;

/**
 * All state is kept in public fields because the tasks and panels this screen passes itself to,
 * such as StartupTask, MatchJoinTask, GameMenuTask and inputState.render(this), read and change it
 * directly.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color COLOR_PANEL = dimOverlay;
    public static final Color COLOR_HIGHLIGHT;
    public static final Color shadowColor;
    public static final Color COLOR_BAR_BG;
    public static final Color mutedTextColor;
    public static final Color COLOR_TEXT_BRIGHT;
    public static final Color COLOR_CARD;
    /**
     * Horizontal camera offset.
     */
    public float cameraX;
    public boolean busy;
    public boolean canConnect;
    public boolean loggedIn;
    /**
     * Vertical offset that enlarges the drawn world height by twice its value and is subtracted
     * from background and panel y positions.
     */
    public float scrollY;
    public boolean connecting;
    public boolean canLeave;
    public boolean compactLayout2;
    public boolean dirty;
    public boolean closing;
    public boolean dirty2;
    public boolean friendsManaging;
    public float cursorX;
    /**
     * System.nanoTime deadline for the next background StartupTask; 0 means none has been
     * scheduled yet.
     */
    public long lastTick;
    public ApiClient account;
    public float screenWidth;
    public AudioManager2 audioManager;
    public float elapsedTime;
    public LobbyClient2 inputController;
    /**
     * Value of elapsedTime up to which a non-empty connectStatus stays on screen.
     */
    public float connectTimeout;
    public FreeTypeFontGenerator fontGenerator;
    /**
     * Phase seen on the previous frame, used to detect screen changes.
     */
    public int lastScreenState;
    public Texture avatarTexture;
    public Texture backgroundTexture2;
    public JsonValue playerData;
    public Texture backgroundTexture;
    public Texture heroPortrait;
    public JsonValue activeCells;
    public Texture goldIcon;
    public JsonValue alliesData;
    public Texture waveIcon;
    public JsonValue gameState;
    public JsonValue cachedInfo;
    public com.badlogic.gdx.graphics.g2d.NinePatch largeFont;
    public com.badlogic.gdx.graphics.g2d.NinePatch mediumFont;
    public SupportTicket config;
    public com.badlogic.gdx.graphics.g2d.BitmapFont smallFont;
    public WelfareInfo welfare;
    public JsonValue cellData;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public JsonValue controlLayoutData;
    public BattleConfig battleView;
    public LobbyClient chatPanel;
    public JsonValue spellBar;
    public Texture backdropTexture;
    public JsonValue buttonBg;
    public float animationTime;
    public float animationSpeed;
    public float floatY;
    /**
     * When non-null, benchmark mode is on: per-frame timings and draw counts are collected, and
     * the tour logic at the top of the frame switches screens.
     */
    public ScreenshotBenchmark benchmark;
    public boolean paused;
    /**
     * Smoke-mode frame counter: values 1 to 3 force a starting screen, and 100 triggers the final
     * battle check.
     */
    public int matchPhase;
    public boolean hasCapturedFrame;
    public final LobbyPanel inputState = new LobbyPanel();
    public final LobbyUi lobbyUi;
    public final InputDialog prompt;
    public final LoginState menuState;
    public final SocialPanel assets;
    public final ControlState appState;
    public final HashMap textureCache;
    /**
     * Rotation in degrees, kept in the range 0 to 360 by the modulo when it advances.
     */
    public float bannerAngle;
    /**
     * Index into clickTargets of the keyboard-selected target, or -1 when nothing is selected.
     */
    public int selectedIndex;
    /**
     * Current screen id. Only phase 12 calls update, and only 12 and 13 pass gameState to audio.
     * Phase 13 picks the victory or defeat art, phase 3 shows the hero and phase 2 the login
     * background.
     */
    public int phase;
    public final ExecutorService executor;
    /**
     * PendingTask entries whose host bounds drive the selection outline and the hand-cursor hover
     * check in compact layout.
     */
    public final ArrayList clickTargets;
    public final HashMap iconCache;
    /**
     * Frames per second, smoothed across frames.
     */
    public float fps;
    public String heroId;
    public String adventureId;
    public String adventureName;
    public String opponentKey;
    public String lastMessage;
    public boolean autoMode;
    public String pendingClassName;
    public int activeSlot;
    public int hitboxCount;
    public String connectStatus;
    public String resultText;
    public final PlatformBridge inputHandler;
    public final boolean compactLayout;

    @Override
    public final void render() {
        // Returning before any clear or update means timers, polling and elapsedTime do not
        // advance while either flag is set.
        if (closing) return; if (connecting) return;
        // 16640 clears the color and depth buffers
        if (phase == 1) { Gdx.gl.glClearColor(0.024f, 0.11f, 0.133f, 1); Gdx.gl.glClear(16640); return; }
        // The benchmark counters are zeroed at the start of the frame, so captureFrame at the end
        // records only this frame's work.
        ScreenshotBenchmark bench = benchmark;
        if (bench != null) {
            bench.frameStartNanos = System.nanoTime();
            bench.hudNanos = 0L;
            bench.simNanos = 0L;
            bench.arenaNanos = 0L;
            bench.payloadChars = 0;
            bench.unitCount = 0;
            // On the first tour entry, if a target screen is named and no switch is in progress,
            // selectHero jumps straight to it.
            if (bench.screenIndex == 0 && !bench.busy && bench.label != null && !bench.label.isEmpty()) selectHero(bench.label);
            if (!bench.measuring) {
                // After the last listed screen, if any frames were recorded and the run is not
                // finished, the match and its overlay flags are reset and measurement begins after
                // 35 warm-up frames.
                if (bench.screenIndex >= bench.screens.size()) {
                    if (bench.frameCount > 0 && !bench.finished) {
                        resetMatch();
                        if (battleView != null) {
                            battleView.cameraUntouched = true;
                            battleView.resetCamera();
                        }
                        setSurrenderPending(false);
                        setReturnPending(false);
                        setPaused2(false);
                        appState.menuOpen = false;
                        bench.measuring = true;
                        bench.warmupFrames = 35;
                        bench.sampleCount = 0;
                    }
                } else if (!bench.busy) {
                    // Benchmark tour: switch to the next listed screen
                    String screenId = (String) bench.screens.get(bench.screenIndex);
                    // Frames to wait before a switch counts as settled. Each case may override it,
                    // for example 14 for "battle", and unknown ids use 1.
                    bench.waitFrames = 2;
                    switch (screenId) {
                        // "gate-auth" and "gate" differ only in whether dialogPending is set on
                        // the login state.
                        case "gate-auth" -> {
                            endBattle();
                            loggedIn = false;
                            phase = 2;
                            menuState.removing = false;
                            menuState.recovering = false;
                            menuState.loginBusy = false;
                            menuState.dialogPending = true;
                        }
                        case "gate" -> {
                            endBattle();
                            loggedIn = false;
                            phase = 2;
                            menuState.removing = false;
                            menuState.recovering = false;
                            menuState.loginBusy = false;
                            menuState.dialogPending = false;
                        }
                        case "lobby" -> {
                            setAutoPlay(false);
                            bench.waitFrames = 3;
                        }
                        case "heroes" -> {
                            setAutoPlay(false);
                            phase = 7;
                            bench.waitFrames = 2;
                        }
                        case "modes" -> {
                            setAutoPlay(false);
                            handleResize(2, 0);
                        }
                        case "ranked" -> {
                            setAutoPlay(false);
                            handleResize(1, 0);
                        }
                        case "settings" -> {
                            setAutoPlay(false);
                            handleResize(7, 0);
                        }
                        case "lobby-friends" -> {
                            setAutoPlay(true);
                            bench.waitFrames = 3;
                        }
                        case "battle" -> {
                            // Only the "battle" entry also asks battleView to reset its camera;
                            // "battle-mid" keeps the current camera.
                            resetMatch();
                            if (battleView != null) {
                                battleView.cameraUntouched = true;
                                battleView.resetCamera();
                            }
                            bench.waitFrames = 14;
                        }
                        case "battle-mid" -> {
                            resetMatch();
                            bench.waitFrames = 12;
                        }
                        case "battle-pause" -> {
                            resetMatch();
                            appState.menuOpen = false;
                            setPaused2(true);
                            bench.waitFrames = 4;
                        }
                        case "battle-score" -> {
                            resetMatch();
                            setReturnPending(true);
                            bench.waitFrames = 4;
                        }
                        case "battle-codex" -> {
                            resetMatch();
                            setSurrenderPending(false);
                            setReturnPending(false);
                            setPaused2(false);
                            // The codex view first clears the surrender, return and pause flags so
                            // the codex is the only overlay shown.
                            appState.menuOpen = true;
                            bench.waitFrames = 4;
                        }
                        case "battle-shop" -> {
                            resetMatch();
                            setSurrenderPending(true);
                            bench.waitFrames = 4;
                        }
                        case "over" -> {
                            resetMatch();
                            bench.waitFrames = 5;
                        }
                        case "over-defeat" -> {
                            resetMatch();
                            bench.waitFrames = 5;
                        }
                        default -> bench.waitFrames = 1;
                    }
                    // busy keeps the tour from choosing another screen until it is cleared.
                    bench.busy = true;
                }
            }
        }
        // While logged in, not busy and not on phase 2, a StartupTask is submitted at most once
        // every 24 seconds. With lastTick at 0 it runs at once; a submit at time t sets the next
        // one for t plus 24 s.
        if (loggedIn && !busy && phase != 2) {
            long now = System.nanoTime();
            // Testing the sign of the difference, rather than comparing the two nanoTime values
            // directly, keeps the check valid if nanoTime wraps.
            if (lastTick == 0L || now - lastTick >= 0L) {
                lastTick = now + TimeUnit.SECONDS.toNanos(24);
                executor.submit(new StartupTask(this, account, 2));
            }
        }
        // Capping delta at 0.16 s stops one long stall from jumping animations, and deltas under
        // 0.5 ms are skipped so 1/delta cannot blow up.
        float delta = Math.min(0.16f, Gdx.graphics.getDeltaTime());
        if (delta > 0.0005f) {
            float fpsSample = MathUtils.clamp(1.0f / delta, 1.0f, 999.0f);
            // For the first 0.3 s the raw sample is used; after that it is a 90/10 moving average,
            // so 60 fps followed by a 30 fps sample gives 57.
            fps = elapsedTime < 0.3f ? fpsSample : fps * 0.9f + fpsSample * 0.1f;
        }
        elapsedTime += delta;
        clearPending();
        Gdx.gl.glClearColor(0.1f, 0.3f, 0.33f, 1.0f);
        Gdx.gl.glClear(16640);
        // Smoke mode forces phase 3, then phase 7, then a battle start on the frames where
        // matchPhase is 1, 2 and 3; matchPhase is incremented at the end of each frame.
        if (inputHandler.smoke()) {
            if (matchPhase == 1) phase = 3;
            if (matchPhase == 2) phase = 7;
            if (matchPhase == 3) startMatch(null);
        }
        // Room polling shows a pending error once and then clears it. A non-null matchInfo
        // disposes the minimap texture and starts loading with session mode 1 and join mode 2.
        LobbyClient2 controller = inputController;
        if (controller != null) {
            try {
                controller.processIncoming();
                if (!inputController.lastError.isEmpty()) {
                    showMessage(inputController.lastError);
                    inputController.lastError = "";
                }
                JsonValue matchData = inputController.matchInfo;
                if (matchData != null) {
                    disposeMinimapTexture();
                    startLoading(new SessionTask(account, 1), new MatchJoinTask(2, matchData, this));
                }
            } catch (Exception error) {
                disposeMinimapTexture();
                // Error code 11013 leaves the room with the server message. Any other failure
                // returns to phase 3 with the IO message or a fixed retry text.
                if (error instanceof ApiException && ((ApiException) error).code == 11013) onKickedOut(error.getMessage());
                else { phase = 3; showMessage(error instanceof IOException ? error.getMessage() : "房间数据不可用，请重试"); }
            }
        }
        // Lobby polling follows the same pattern as room polling, but closes its resource instead
        // and joins with mode 0.
        LobbyClient chatClient = chatPanel;
        if (chatClient != null) {
            try {
                chatClient.pumpMessages();
                if (!chatPanel.notice.isEmpty()) {
                    showMessage(chatPanel.notice);
                    chatPanel.notice = "";
                }
                JsonValue matchNotice = chatPanel.matchState;
                if (matchNotice != null) {
                    closeResource();
                    startLoading(new SessionTask(account, 0), new MatchJoinTask(0, matchNotice, this));
                }
            } catch (Exception error) {
                closeResource();
                if (error instanceof ApiException && ((ApiException) error).code == 11013) onKickedOut(error.getMessage());
                else { phase = 3; showMessage(error instanceof IOException ? error.getMessage() : "组队大厅连接中断，请重试"); }
            }
        }
        // The blocked flag is used once per notice: it is cleared immediately so the notice is not
        // repeated on the next frame.
        if (loggedIn && account.antiAddictionBlocked) {
            String serverNotice = account.noticeText; account.antiAddictionBlocked = false;
            // In online play, meaning phase 5, phase 11 or a battle whose socketEpoch is above 0,
            // the connections and the battle are torn down. If the server gave no notice text, a
            // default message is shown.
            if (phase == 5 || phase == 11 || (phase == 12 && gameState != null && gameState.getInt("socketEpoch", 0) > 0)) { disposeMinimapTexture(); closeResource(); endBattle(); showMessage(serverNotice.isEmpty() ? "防沉迷时段限制已生效，已退出联网对局" : serverNotice);
            } else if (!serverNotice.isEmpty()) showMessage(serverNotice);
        }
        // Turns at 11 degrees per second and wraps: 355 plus 0.5 s of turning gives 360.5, which
        // becomes 0.5.
        if (phase == 3 && compactLayout && !dirty && assets.panelOpen && !assets.friendsLoaded) bannerAngle = (bannerAngle + delta * 11.0f) % 360.0f;
        if (phase == 12) update(delta);
        // Audio failures are recorded instead of thrown, so a sound error cannot abort drawing the
        // frame.
        if (!inputHandler.silent()) {
            try {
                audioManager.onBattleState(phase == 12 || phase == 13 ? gameState : null);
            } catch (Throwable error) {
                inputHandler.recordError("audio", error);
            }
        }
        // When the screen changes, dirty is cleared and the selection reset, so a highlight from
        // the old screen does not point into the new screen's targets.
        if (phase != lastScreenState) {
            lastScreenState = phase; dirty = false;
            selectedIndex = -1;
        } long screenStart = benchmark != null ? System.nanoTime() : 0L;
        batch.begin();
        if (phase != 12) {
            // The world height grows by twice scrollY, so 720 at no scroll.
            boolean showHero = (phase == 3), modeScreen = (phase == 2); float worldHeight = 720.0f + scrollY * 2.0f;
            if (!compactLayout) {
                Texture bg = modeScreen ? backgroundTexture2 : phase == 13 ? loadMobileTexture(resultText.equals("胜利") ? "victory_banner_bg.jpg" : "defeat_banner_bg.jpg") : loadMobileTexture("lobby_hall_xianxia.jpg");
                // Falls back to the login background when loading the chosen art returns null.
                if (bg == null) bg = backgroundTexture2;
                // This is a cover fit. The width is the larger of the screen width and the width
                // that fills the world height at the image's aspect ratio. Example: a 1920x1080
                // image, a 1280 screen and a world height of 720 give a 1280x720 drawing at y 0
                // minus scrollY. On the hero screen only 18% of any height overflow is cut from
                // the bottom.
                float scale = Math.max(screenWidth, bg.getWidth() * worldHeight / bg.getHeight()), drawWidth = scale, drawHeight = bg.getHeight() * drawWidth / bg.getWidth(), bgY = (worldHeight - drawHeight) * (showHero ? 0.18f : 0.5f) - scrollY;
                batch.draw(bg, (screenWidth - drawWidth) / 2f, bgY, drawWidth, drawHeight);
                if (showHero) {
                    // A highlight ring is drawn under the hero. The hero height is the smaller of
                    // 434 (488 when compactLayout2) and 52% (58%) of the screen width.
                    float centerY = compactLayout2 ? 128 : 152; drawRing(screenWidth * 0.5f, centerY + 14.0f, compactLayout2 ? 185 : 165, COLOR_HIGHLIGHT); ensureBattleView();
                    batch.end();
                    float charHeight = Math.min(compactLayout2 ? 488 : 434, screenWidth * (compactLayout2 ? 0.58f : 0.52f));
                    battleView.drawHero(heroId, screenWidth, scrollY, screenWidth * 0.5f, centerY, charHeight, bannerAngle, 0, elapsedTime / 2.4f);
                    batch.begin();
                } else if (modeScreen) {
                    batch.setColor(1.0f, 1.0f, 1.0f, 0.6f);
                    // The mode screen draws the background texture as a translucent strip at the
                    // top and a stretched band at the bottom instead of a full panel.
                    batch.draw(avatarTexture, 0.0f, scrollY + 588, screenWidth, 132);
                    batch.setColor(1.0f, 1.0f, 1.0f, 0.76f);
                    batch.draw(avatarTexture, 0, -scrollY, screenWidth, scrollY + 248, 0, 0, 1, 64, false, true);
                    batch.setColor(Color.WHITE);
                } else drawRegion(0, -scrollY, screenWidth, worldHeight, COLOR_PANEL);
            } else {
                // The compact layout chooses art by phase and caches each texture by key, so each
                // key is loaded only once.
                String artKey = modeScreen ? "bg_pc_login_portal" : phase == 11 || phase == 5 || phase == 7 ? "bg_pc_draft_hall" : phase == 13 ? resultText.equals("胜利") ? "bg_victory_pavilion" : "bg_defeat_inkmist" : "bg_pc_lobby_kunlun"; Texture bg = (Texture) textureCache.computeIfAbsent(artKey, new com.velratra.javet.interop.options.ObjectFunctionDispatcher(11));
                float scale = Math.max(screenWidth, bg.getWidth() * worldHeight / bg.getHeight()), drawWidth = scale, drawHeight = bg.getHeight() * drawWidth / bg.getWidth(), bgY = (worldHeight - drawHeight) * (showHero ? 0.24f : 0.5f) - scrollY;
                batch.draw(bg, (screenWidth - drawWidth) / 2f, bgY, drawWidth, drawHeight);
                if (showHero) {
                    if (!assets.friendsLoaded) {
                        ensureBattleView(); batch.end();
                        // The hero position and size follow assets.counter: 0 leaves them
                        // unchanged, 1 moves the hero down 68 and scales by 1.24, and anything
                        // else moves down 144 and scales by 1.46. With scrollY 100 and width 1280
                        // the base is min(530, 627.2) = 530, which counter 1 raises to 657.2.
                        float heroFrameY = bgY + drawHeight * 0.175f + (assets.counter == 0 ? 0.0f : assets.counter == 1 ? -68.0f : -144.0f), heroScale = Math.min(Math.min(scrollY, 70.0f) + 460.0f, screenWidth * 0.49f);
                        heroScale *= assets.counter == 0 ? 1.0f : assets.counter == 1 ? 1.24f : 1.46f;
                        battleView.drawHero(heroId, screenWidth, scrollY, screenWidth * 0.5f, heroFrameY, heroScale, bannerAngle,
                                SocialPanel.ACTION_IDS[assets.dataVersion], elapsedTime / 2.2f); batch.begin();
                    }
                } else if (!modeScreen) drawRegion(0f, -scrollY, screenWidth, worldHeight, COLOR_CARD);
            }
        }
        // Case labels are phase - 1 (the ordinal of the phase), not the raw phase number.
        switch (phase - 1) { case 1 -> drawHome();
            case 2 -> drawHomeScreen();
            case 3 -> inputState.render(this);
            case 4 -> lobbyUi.render(this, chatPanel);
            case 5 -> drawAccountPanel();
            case 6 -> drawContent();
            case 7 -> {
                // Compact layout shrinks the panel by 34 for each role short of five, up to four.
                // With 2 roles the inset is 102 and the panel height is 572 - 204 = 368.
                float returnX = screenWidth / 2f - 340, contentInset = compactLayout ? MathUtils.clamp(5 - activeCells.size, 0, 4) * 34 : 0;
                drawPanel(returnX - 32, 74 + contentInset, 744, 572 - contentInset * 2);
                drawTitle("选择已有角色", screenWidth / 2f, 601 - contentInset, 0.89f, shadowColor);
                drawTitle("其他设备登录时将优先进入最近使用的大区", screenWidth / 2f, 555 - contentInset, 0.52f, mutedTextColor);
                // One button is drawn per role, 68 units apart going down. The current role is
                // shown as selected by matching its roleId with the account's.
                JsonValue current = activeCells.child; for (int index = 0; current != null; index++) { JsonValue next = current.next; float cardY = 465 - contentInset - index * 68; drawButton(AppUtils.concatTriple(getRegionName(current.getString("regionId")), "     ·     ", current.getString("name")), returnX, cardY, 680, current.getString("roleId").equals(account.roleId), new MatchJoinTask(3, current, this)); current = next; }
                drawButton("返回大厅", returnX, 110 + contentInset, 680, false, new GameMenuTask(29, this));
            }
            case 8 -> drawProfileScreen();
            case 9 -> {
                float boxCenterX = screenWidth / 2f, boxLeft = boxCenterX - 424, boxTop = 694;
                drawPanel(boxLeft - 28, 28, 904, 664);
                drawTitle("微信视频福利", boxCenterX, boxTop - 32, 0.86f, shadowColor);
                drawCenteredText("玩家 ID  " + account.accountId + "       " + welfare.balanceText, boxCenterX, boxTop - 82, 0.53f, 836, COLOR_TEXT_BRIGHT);
                drawArrows(boxCenterX, boxTop - 121, 415);
                drawTitle(welfare.bonusEnabled ? "在微信打开小游戏《凌霄冲突》，用同一账号进入大厅「视频福利」" : "微信视频福利暂未开放", boxCenterX, boxTop - 142, 0.56f, COLOR_TEXT_BRIGHT);
                drawTitle(welfare.bonusEnabled ? (welfare.adFree ? "免广告权益生效中，可在小游戏直接领取。战后补给限联网结算后 1 小时内。" : "自愿完整观看后到账，提前关闭无奖励。战后补给限联网结算后 1 小时内。") : "正常对局和原有奖励不受影响，可在此查看已获得的累计奖励。", boxCenterX, boxTop - 178, 0.51f, mutedTextColor);
                drawScaledText("单次奖励", boxLeft + 12, boxTop - 234, 0.6f, shadowColor);
                drawScaledText(AppUtils.joinWithInt("今日累计    ", welfare.totalToday, " 次"), boxLeft + 466, boxTop - 234, 0.6f, shadowColor);
                int rowIndex = 0;
                // Reward rows are stacked 42 apart starting 312 below the top; with no items a
                // placeholder line is drawn instead.
                for (StringPair pair : (ArrayList<StringPair>) welfare.placementItems) { float y = boxTop - 312 - rowIndex * 42; drawRegion(boxLeft, y, 434, 38, COLOR_CARD); drawCenteredText(pair.a, boxLeft + 146, y + 28, 0.5f, 273, COLOR_TEXT_BRIGHT); drawCenteredText(pair.b, boxLeft + 366, y + 28, 0.48f, 121, mutedTextColor); rowIndex++; }
                if (welfare.placementItems.isEmpty()) drawTitle("暂无可用的视频福利", boxLeft + 217, boxTop - 370, 0.57f, mutedTextColor);
                int j = 0;
                for (TeamSlotKey milestone : (ArrayList<TeamSlotKey>) welfare.milestones) {
                    float rowY = boxTop - 333 - j * 80;
                    drawScaledText(milestone.id + " 次", boxLeft + 466, rowY + 53, 0.53f, shadowColor); drawCenteredText(milestone.name, boxLeft + 586, rowY + 25, 0.47f, 240, COLOR_TEXT_BRIGHT);
                    // A claim button appears only when the milestone is ranked and not hidden.
                    // Otherwise a status text shows whether it was claimed or not reached.
                    if (milestone.ranked && !milestone.hidden) drawButton("领取", boxLeft + 726, rowY, 122, true, new MultiActionRunnable(this, 3, milestone)); else drawTitle(milestone.hidden ? "已领取" : "未达成", boxLeft + 787, rowY + 36, 0.5f, mutedTextColor);
                    j++;
                }
                drawTitle(account.wechatLinked ? "已绑定微信，请确认两端玩家 ID 一致" : "未绑定微信？在「账号与进度」生成绑定码，保留当前进度。", boxCenterX, 166 - 16, 0.5f, mutedTextColor);
                drawButton("返回大厅", boxLeft, 64, 186, false, new GameMenuTask(16, this));
                drawButton("账号与进度", boxLeft + 199, 64, 186, false, new GameMenuTask(17, this));
                if (!welfare.wechatUrl.isEmpty()) drawButton("打开微信小游戏", boxLeft + 398, 64, 225, false, new GameMenuTask(18, this));
                // With no WeChat link the refresh button moves into the open button's slot and
                // widens to 450, so the row stays filled.
                drawButton("刷新进度与余额", welfare.wechatUrl.isEmpty() ? boxLeft + 398 : boxLeft + 636, 64, welfare.wechatUrl.isEmpty() ? 450 : 212, true, new GameMenuTask(19, this));
            }
            case 10 -> drawRoomScreen();
            // Errors while drawing the battle go to handleBattleError instead of leaving the frame
            // half drawn.
            case 11 -> {if (gameState != null) { try { drawScreen(); } catch (Throwable error) { handleBattleFailure(error); } } }
            case 12 -> drawResultScreen();
            case 13 -> drawFeedbackScreen();
        }
        InputDialog helper2 = prompt;
        // The dialog is drawn after the screen content so it overlays it.
        if (helper2.visible) helper2.render(this);
        if (compactLayout) {
            // A selection is dropped if it points past the current targets or while busy.
            if (selectedIndex >= clickTargets.size() || busy) selectedIndex = -1;
            // The selected target is outlined 3 units outside its bounds.
            if (selectedIndex >= 0) { Rectangle target = ((PendingTask) clickTargets.get(selectedIndex)).host; drawBorder(target.x - 3, target.y - 3, target.width + 6, target.height + 6, 2, Color.WHITE); }
            boolean hovering = false;
            for (PendingTask button : (ArrayList<PendingTask>) clickTargets) if (isHovered(button.host.x, button.host.y, button.host.width, button.host.height)) { hovering = true; break; }
            // The system cursor is changed only when the hover state flips, as tracked in dirty2,
            // not on every frame.
            if (hovering != dirty2) { Gdx.graphics.setSystemCursor(hovering ? Cursor.SystemCursor.Hand : Cursor.SystemCursor.Arrow); dirty2 = hovering; }
        }
        // The banner shows while busy, or while elapsedTime is below connectTimeout and a status
        // text is set.
        if (busy || elapsedTime < connectTimeout && !connectStatus.isEmpty()) { drawRegion(screenWidth / 2f - 337, scrollY + 651, 674, 58, COLOR_BAR_BG); drawCenteredText(busy ? "正在连接…" : connectStatus, screenWidth / 2f, scrollY + 692, 0.6f, 640, COLOR_TEXT_BRIGHT); }
        batch.end();
        // Screen time covers everything from before the background draw to here; the frame sample
        // is then handed to the benchmark.
        if (benchmark != null) { benchmark.hudNanos = System.nanoTime() - screenStart; benchmark.onFrame(this); }
        // Smoke mode saves a screenshot named after the state on its first frames. At frame 100 it
        // requires phase 12, a roster of 10 and a home x above 600, or it throws; if the check
        // passes it saves a final screenshot, prints the result and exits.
        if (inputHandler.smoke()) { if (matchPhase < 3) captureScreenshot("-" + AppUtils.stateName(phase).toLowerCase(Locale.ROOT)); if (++matchPhase == 100) { if (phase != 12 || gameState.getInt("roster") != 10 || battleView.homeX <= 600.0f) throw new IllegalStateException("Battle check failed"); captureScreenshot(""); System.out.println("Native 5v5 OK: roster=" + 10 + ", x=" + battleView.homeX + ", y=" + battleView.homeY); Gdx.app.exit(); } }
    }
}
