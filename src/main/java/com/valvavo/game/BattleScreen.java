package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.support.AppUtils;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import java.util.Iterator;
import java.util.NoSuchElementException;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.Application;
import java.util.Map;
import java.util.function.Consumer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.utils.JsonReader;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Collection;
import com.badlogic.gdx.math.collision.Ray;
import okhttp3.WebSocket;
import com.badlogic.gdx.utils.JsonWriter;

/*
 * Holds the state of a libGDX game screen and helpers that draw its minimap, resolve finger
 * releases on the spell controls, and load textures on demand. Most state sits in public fields
 * set up in the constructor, where -1 marks a pointer or slot that is not being tracked.
 * handleSpellTouch clears those pointer fields as fingers lift, and turns a finished cast into a
 * world target in cameraX2/cameraY2 before reporting it. Textures come from loadTexture, which
 * falls back to loadMobileTexture; there, textureCache and missingTextures make each path touch
 * the file system at most once. drawMinimap reads unit entries from gameState on every call and
 * registers its toggle button through addClickArea.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
	/**
	 * Palette constants, parsed once in the static block and shared by every instance; drawMinimap
	 * picks among shadowColor, accentColor, allyColor and enemyColor to mark the player's own
	 * unit, neutral units, teammates and opponents.
	 */
	public static final Color borderGold;
	public static final Color borderTeal;
	public static final Color WHITE_OVERLAY;
	public static final Color WARNING_COLOR;
	public static final Color slateText;
	public static final Color dimOverlay;
	public static final Color allyColor;
	public static final Color enemyColor;
	public static final Color COLOR_HIGHLIGHT;
	public static final Color goldGlow;
	public static final Color darkPanel;
	public static final Color goldBorder;
	public static final Color hpBarFillSoft;
	public static final Color mapOverlay;
	public static final Color goldTranslucent;
	public static final Color shadowColor;
	public static final Color COLOR_BAR_BG;
	public static final Color mutedTextColor;
	public static final Color barFillColor;
	public static final Color accentColor;
	public static final Color COLOR_TEXT_BRIGHT;
	public static final Color colorRed;
	public static final Color colorBlue;
	public static final Color COLOR_CARD;
	public static final Color laneColor;

    /**
     * Horizontal camera offset.
     */
	public float cameraX;
	public float cameraY;
	public boolean connecting;
    /**
     * Chooses the expanded friend list over the collapsed tile, and moves the hero area right from
     * leftInset + 98 to leftInset + 268 to clear the wider panel.
     */
	public boolean friendsManaging;
    /**
     * Decides whether the desktop account dialog shows a server-address button or a hint line in
     * its place.
     */
	public boolean originEmpty;
	public boolean autoLogin;
    /**
     * Picks real account data over built-in demo text throughout the lobby, and also gates friend
     * loading and the rank lock.
     */
	public boolean loggedIn;
    /**
     * Vertical margin around the 720-unit design height: overlays span from -scrollY with
     * height 720 + 2 * scrollY, and top or bottom anchored elements are shifted by it.
     *
     * Acts as a vertical inset. It is added to the top bar's base y of 652 and subtracted from the
     * tab row's base y of 6, pushing the two bars apart.
     *
     * Extra height above and below the 720-unit virtual UI height. drawUnitBars adds it twice into
     * the vertical scale and subtracts it once from each bar's y.
     *
     * Extra vertical margin: the full-screen layers start at -scrollY and are 720 + 2*scrollY
     * tall, so they extend past the 720-unit design height by scrollY at both top and bottom.
     *
   * Vertical offset: overlays are placed at scrollY + y, the bottom bar at y - scrollY, and full
   * dims span from -scrollY with height 720 + 2 * scrollY; for example, scrollY 40 dims from -40
   * to 760.
     *
     * Vertical overflow beyond the 720-unit base height. The dim rectangle starts at -scrollY and
     * is 2*scrollY+720 tall, so it covers that much extra above and below; the panel height limit
     * also grows by this amount.
     *
     * Vertical scroll offset: added to the top anchor and subtracted from the bottom-anchored
     * rows, so the two groups move apart as it grows.
     */
	public float scrollY;
	public boolean dirty;
	public boolean closing;
	public float baseY;
  /**
   * When true, and no menu or sub screen is showing, drawScreen draws the shop for the hero node
   * instead of the HUD.
   */
	public boolean confirmPending;
	public boolean showFps;
	public float baseX;
	public boolean floatingJoystick;
	public boolean busy;
	public boolean canLeave;
	public boolean canConnect;
	public float panelOffset;
	public boolean compactMode;
  /**
   * Selects the scoreboard panel once the menu, shop and open ControlState branches have all been
   * passed over.
   */
	public boolean connected;
	public boolean formatDirty;
	public float panelAlpha;
	public boolean overlayVisible;
	public boolean settingsOpen;
	public float cursorX;
	public boolean chatOpen;
    /**
     * When true, the stick is drawn at panelAlpha and panelWidth instead of at its layout position.
     */
	public boolean isSpectating;
	public boolean waiting;
	public long countdownEnd;
	public float cursorY;
	public long lastTick;
    /**
     * Non-null while a battle or adventure session is live; endBattle closes it and sets it to
     * null.
     */
	public MatchSession battleState;
    /**
     * Rotation in degrees, kept in the range 0 to 360 by the modulo when it advances.
     */
	public float bannerAngle;
    /**
     * Read even when loggedIn is false, because the avatar frame choice reads level
     * unconditionally, so it must not be null.
     *
     * Read only when loggedIn is true; offline drawing never touches it, so it may be unset in
     * that state.
     */
	public ApiClient account;
	public float fps;
    /**
     * Index into clickTargets of the keyboard-selected target, or -1 when nothing is selected.
     *
     * Only the values 3, 4, 10 and 13 let sendCommand run; resetState sets 3 and handleResize sets
     * 4.
     */
	public int selectedIndex;
	public LobbyClient2 inputController;
	public float frameTime;
	public FreeTypeFontGenerator fontGenerator;
	public com.badlogic.gdx.graphics.g2d.BitmapFont chatBox;
	public com.badlogic.gdx.graphics.g2d.BitmapFont smallFont;
    /**
     * Set back to 0 on every resize.
     */
	public int lastScreenState;
	public com.badlogic.gdx.graphics.Texture backgroundTexture;
	public com.badlogic.gdx.graphics.Texture heroTexture;
	public com.badlogic.gdx.utils.JsonValue profileData;
	public com.badlogic.gdx.graphics.Texture backTexture;
	public com.badlogic.gdx.utils.JsonValue playerData;
	public com.badlogic.gdx.graphics.Texture backdropTexture;
	public com.badlogic.gdx.utils.JsonValue cachedInfo;
	public com.badlogic.gdx.graphics.Texture avatarSprite;
	public SupportTicket config;
	public com.badlogic.gdx.graphics.Texture frameRegion;
	public com.badlogic.gdx.utils.JsonValue roomConfig;
	public com.badlogic.gdx.graphics.Texture avatarTexture;
	public com.badlogic.gdx.utils.JsonValue lobbyData;
	public com.badlogic.gdx.graphics.Texture boxRegion;
    /**
     * Replaced on every update by the result of battleState.advanceFrame.
     */
	public com.badlogic.gdx.utils.JsonValue gameState;
	public com.badlogic.gdx.graphics.Texture cornerRegionSmall;
	public com.badlogic.gdx.utils.JsonValue scoreboard;
	public com.badlogic.gdx.graphics.Texture backgroundTexture2;
	public com.badlogic.gdx.utils.JsonValue focusTarget;
	public com.badlogic.gdx.graphics.g2d.NinePatch frameNinePatch;
	public com.badlogic.gdx.utils.JsonValue balanceData;
	public com.badlogic.gdx.graphics.g2d.NinePatch atlas2;
	public com.badlogic.gdx.utils.JsonValue lastTarget;
	public com.badlogic.gdx.graphics.g2d.NinePatch atlas3;
	public com.badlogic.gdx.utils.JsonValue fallbackLayer;
	public com.badlogic.gdx.graphics.g2d.NinePatch largeFrameNinePatch;
	public DisplaySettings displaySettings;
	public com.badlogic.gdx.utils.JsonValue alliesData;
	public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
	public com.badlogic.gdx.utils.JsonValue shopData;
	public BattleConfig battleView;
	public com.badlogic.gdx.utils.JsonValue heroList;
	public AudioManager2 audioManager;
	public LobbyClient chatPanel;
	public com.badlogic.gdx.utils.JsonValue friendList;
	public LobbyClient lobbyClient;
	public com.badlogic.gdx.utils.JsonValue rankData;
	public com.badlogic.gdx.graphics.Texture backgroundTexture3;
    /**
     * Named layout entries whose index 0 is the x position and index 2 the radius, both in layout
     * units that are multiplied by getUiScale().
     */
	public com.badlogic.gdx.utils.JsonValue controlLayoutData;
    /**
     * Joystick deflection. The knob is offset from the stick center by this value times 0.64 of
     * the radius, so a value of 1 puts the knob 64 percent of the way to the rim.
     *
     * Raw Chinese string literals in the file are passed straight to drawing calls; only the
     * escaped message in onKickedOut is built from escape sequences.
     */
	public float animationTime;
	public float animationSpeed;
	public float touchStartX;
	public float touchStartY;
	/**
	 * Mouse pan and minimap drag state of GameInputAdapter: panning is a middle-button pan from
	 * touchStartX/touchStartY, minimapDragging a drag that started on the minimap, dragStartX the
	 * pointer x where the lobby hero drag began.
	 */
	public boolean panning;
	public boolean minimapDragging;
	public float dragStartX;
	public float touchX;
    /**
     * These four flags choose the compact-layout modal; drawHome checks them in the order region,
     * account, age notice, announcement and draws only the first one set.
     */
	public boolean drawn;
	public int entryCount;
	public float touchY;
	public boolean paused;
	public com.badlogic.gdx.Preferences preferences;
	public final LobbyPanel inputState = new LobbyPanel();
	public final Loadout loadout;
	public final LineBuffer lineBuffer;
	public final InputState touchInput;
    /**
     * Holds the view toggles (friendsLoaded, panelOpen, sectLoaded, dirty), the cycled label
     * indices and the roster page in scrollY, all read and written while drawing.
     */
	public final SocialPanel assets;
	public final LoginState menuState;
	/**
	 * Maps a resolved mobile path to its loaded texture, so every later request for that path
	 * returns the same object without reading the file again.
     *
     * Maps a bare texture name to the texture returned through computeIfAbsent in loadTexture2, so
     * a name already present is returned without touching the file system.
	 */
	public final HashMap textureCache;
	/**
	 * Paths already found absent, so a missing asset is checked on disk only once and later
	 * lookups return null at once.
     *
     * Holds names with the "pc/" prefix and no extension whose file was absent, so loadTexture2
     * answers null at once next time; nothing in the shown code removes entries.
	 */
	public final HashSet missingTextures;
	public String version;
	public float textSize;
	public int hoverIndex;
    /**
     * Current screen id. Only phase 12 calls update, and only 12 and 13 pass gameState to audio.
     * Phase 13 picks the victory or defeat art, phase 3 shows the hero and phase 2 the login
     * background.
     *
     * Raw screen phase. goBack switches on its ordinal, phase - 1, not on the value
     * itself.
     *
     * Set to 12 when a session starts, 3 when returning to the native menu and 1 after a hybrid-UI
     * battle ends; endBattle reports the battle as aborted if it is still 12.
     */
	public int phase;
	/**
	 * A single worker thread, so background tasks handed to it run one at a time in the order they
	 * were submitted.
	 */
	public final ExecutorService executor;
    /**
     * Option list that cycleOption walks through, wrapping at both ends.
     *
     * Read as a list of String hero ids through an unchecked cast, so any other element type fails
     * inside drawContent.
     *
     * Hero id strings in roster order; elements are cast to String when read, and their order sets
     * both the "换将 n/m" counter and the roster pages.
     */
	public final ArrayList heroIds;
	public final ArrayList logEntries;
	public final HashMap iconCache;
	public final HashMap textureCache2;
    /**
     * PendingTask entries whose host bounds drive the selection outline and the hand-cursor hover
     * check in compact layout.
     *
     * drawRoundButton appends one entry per button it draws.
     *
     * Receives every click region registered during a draw; both layouts empty it when a modal
     * opens so the screen behind the dialog cannot be clicked.
     *
     * drawProfileScreen appends one entry per match-history row every time it draws.
     *
     * Receives a bounds-and-task pair for every tappable HUD element as drawHud runs, in draw
     * order.
     *
   * Receives PendingTask entries (bounds, task, 0) during drawing, for example one per skill whose
   * level-up is allowed.
     */
	public final ArrayList clickTargets;
	public final ArrayList clickPool;
	public final GlyphLayout glyphLayout;
    /**
     * Value of elapsedTime up to which a non-empty connectStatus stays on screen.
     */
	public float connectTimeout;
    /**
     * Hero id used when the shop node is null, JSON null or lacks heroId. The resolved id decides
     * which items collectRecommended gathers and is shown, localized, in the quick-buy strip.
     */
	public String heroId;
	public String skinId;
	public String modeKey;
	public String qualityKey;
	public String formatKey;
	public String opponentKey;
	public String aiTier;
	public String adventureId;
	public int graphicsQuality;
	public boolean soundEnabled;
	public boolean musicEnabled;
	public String hintText;
	/**
	 * Pointer id of the finger driving movement; handleSpellTouch resets it to -1 and sends "stop"
	 * when that finger lifts.
     *
     * Non-negative while the joystick is held, which raises the alpha of the textured stick from
     * 0.78 to 0.95.
	 */
	public int activePointer;
	/**
	 * Pointer id of a finger holding a cast; releasing it is what triggers the cast or cancel
	 * decision in handleSpellTouch.
     *
     * A negative value means no skill button is being dragged, which ends update before the
     * indicator is drawn.
     *
     * Pointer whose moves only update touchX and touchY in updateStick instead of steering.
     *
     * Non-negative while a skill is being aimed; only then are the cancel button and the aim
     * indicator drawn.
	 */
	public int cancelPointer;
	/**
	 * Control slot of the pending cast: 12 means the ward button, values below 4 map to "skill_N"
	 * ids and all others to "spell_N" ids.
     *
     * Slot being aimed: a value below 4 maps to a skill_ button, 12 maps to the ward button, and
     * any other value maps to the spell_ button of the same number.
	 */
	public int castSlot;
	public int activeFingers;
	public String statusText;
	public String connectStatus;
	public String caption;
	public String resultText;
	/**
	 * World-space cast target written by handleSpellTouch; it starts at 1100 on both axes until
	 * the first cast sets it.
     *
     * World target sent with move and attack actions.
	 */
	public float cameraX2;
	public float cameraY2;
	public final PlatformBridge inputHandler;
	/**
	 * Set once from the platform's device string and never changed; it switches drawMinimap to the
	 * smaller fixed layout with no map image and no toggle button.
     *
     * When true, findRegion prefers the plain name and sendStick never resets the battle camera.
     *
     * Selects the larger sizes for bars, badges and text, for example a 144-wide hero bar instead
     * of 104.
     *
     * When true, releaseCaches does nothing, exitBattle skips the sprite cache reset, and
     * showPrompt may use the in-game dialog.
     *
     * When true, the HUD uses a fixed scale of 1.55 and a fixed stick position, getRightInsetScale
     * returns 0, and isHovered can report hover at all.
     *
     * Chooses the alternative footer hint and undo-button labels.
     *
     * Chooses between the two panel sizing formulas in drawAdventurePanel, and decides whether
     * battle camera follow depends on displaySettings.cameraLockDefault.
     *
     * Chooses between the inline compact drawing below and drawHomeLayout.
	 */
	public final boolean compactLayout;

	static {
		Color.valueOf("45d795");
		borderGold = Color.valueOf("103c429e");
		borderTeal = Color.valueOf("061d297a");
		WHITE_OVERLAY = Color.valueOf("0d343ce6");
		Color.valueOf("133870e0");
		Color.valueOf("7ccdffb8");
		WARNING_COLOR = Color.valueOf("fff0ba");
		Color.valueOf("b88b32f2");
		Color.valueOf("7d5a1cf2");
		slateText = Color.valueOf("cbd5e1");
		dimOverlay = Color.valueOf("061824bd");
		Color.valueOf("eab308");
		Color.valueOf("854d0e");
		allyColor = Color.valueOf("5df2f5");
		enemyColor = Color.valueOf("ff6e6e");
		Color.valueOf("185058e6");
		COLOR_HIGHLIGHT = Color.valueOf("5df2f528");
		Color.valueOf("0b2e36b8");
		Color.valueOf("0d323ac8");
		goldGlow = Color.valueOf("f5c96a48");
		darkPanel = Color.valueOf("09242cd8");
		goldBorder = Color.valueOf("dfb65866");
		hpBarFillSoft = Color.valueOf("dfb65855");
		mapOverlay = Color.valueOf("08262e30");
		goldTranslucent = Color.valueOf("efce8270");
		shadowColor = Color.valueOf("efce82");
		COLOR_BAR_BG = Color.valueOf("103c42f2");
		mutedTextColor = Color.valueOf("a8e7d4");
		barFillColor = Color.valueOf("123c3c");
		accentColor = Color.valueOf("6da99c");
		COLOR_TEXT_BRIGHT = Color.valueOf("e8efe4");
		colorRed = Color.valueOf("ef8367");
		colorBlue = Color.valueOf("61cfdf");
		COLOR_CARD = Color.valueOf("082f3677");
		laneColor = Color.valueOf("25675f");
	}

	public BattleScreen(PlatformBridge platform) {
		Loadout loadout = new Loadout();
		loadout.heroKey = "";
		// -1 for the slot, like the other -1 defaults below, means nothing is chosen yet.
		loadout.slotIndex = -1;
		loadout.firstSpell = "s_flash";
		loadout.secondSpell = "s_ignite";
		loadout.extraKey = "";
		this.loadout = loadout;
		LineBuffer lineBuffer = new LineBuffer();
		lineBuffer.source = "";
		lineBuffer.lines = new String[0];
		lineBuffer.lineBuilders = new StringBuilder[0];
		this.lineBuffer = lineBuffer;
		this.touchInput = new InputState();
		SocialPanel assets = new SocialPanel();
		assets.panelOpen = true;
		this.assets = assets;
		this.menuState = new LoginState();
		this.prompt = new InputDialog();
		this.appState = new ControlState();
		this.lobbyUi = new LobbyUi();
		this.hud = new BuildPanels();
		this.shopView = new CounterState();
		this.scoreboardView = new ScoreboardRenderer();
		this.overlay = new OverlayState();
		this.textureCache = new HashMap<>();
		this.missingTextures = new HashSet<>();
		this.version = "1.1.0";
		this.textSize = 12.0F;
		this.hoverIndex = -1;
		this.phase = 2;
		// The thread factory decides how the worker thread is made; the executor is created here,
		// so it exists for the whole life of the screen.
		this.executor = Executors.newSingleThreadExecutor(new GameThreadFactory());
		this.heroIds = new ArrayList<>();
		this.logEntries = new ArrayList<>();
		this.iconCache = new HashMap<>();
		this.textureCache2 = new HashMap<>();
		this.clickTargets = new ArrayList<>();
		this.clickPool = new ArrayList<>();
		this.glyphLayout = new GlyphLayout();
		this.connectTimeout = 60.0F;
		this.heroId = "pk_jianxian";
		this.skinId = "";
		this.modeKey = "classic_5v5";
		this.qualityKey = "normal";
		this.formatKey = "5v5";
		this.opponentKey = "bot";
		this.aiTier = "normal";
		this.adventureId = "kunlun_1";
		this.graphicsQuality = 1;
		this.soundEnabled = true;
		this.musicEnabled = true;
		this.hintText = "";
		this.activePointer = -1;
		this.cancelPointer = -1;
		this.castSlot = -1;
		this.queuedAction = -1;
		this.activeFingers = -1;
		this.statusText = "";
		this.connectStatus = "";
		this.caption = "";
		this.resultText = "";
		this.message = "";
		this.searchQuery = "";
		this.cameraX2 = 1100.0F;
		this.cameraY2 = 1100.0F;
		this.inputHandler = platform;
		// Only the exact device string "pc" turns on compactLayout; any other value, including a
		// differently cased one, leaves it false.
		this.compactLayout = "pc".equals(platform.device());
	}

	/**
	 * Does nothing when the application or its clipboard is absent, and swallows any exception, so
	 * a failed copy never reaches the caller.
	 */
	public static void copyToClipboard(String value) {
		try {
			com.badlogic.gdx.Application app = com.badlogic.gdx.Gdx.app;
			if (app != null && app.getClipboard() != null) {
				com.badlogic.gdx.Gdx.app.getClipboard().setContents(value);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Clears the status text, tick and the three cached data fields, and resets the social panel,
	 * all before queueAsyncLoad runs, so the queued load begins from this cleared state.
	 */
	public static void reloadSession(BattleScreen screen) {
		screen.phase = 3;
		screen.loggedIn = true;
		screen.connectStatus = "";
		screen.lastTick = 0L;
		screen.balanceData = null;
		screen.lastTarget = null;
		screen.fallbackLayer = null;
		screen.assets.reset();
		screen.queueAsyncLoad();
	}

	/**
	 * Returns true when the pointer matched one of the three tracked fingers and false otherwise,
	 * so the caller can tell whether this release was consumed. Each branch resets only its own
	 * field to -1, which leaves the other fingers tracked.
	 */
	public static boolean handleSpellTouch(BattleScreen screen, int pointer, float x, float y, boolean isDaytime) {
		if (pointer == screen.activePointer) {
			screen.activePointer = -1;
			screen.animationSpeed = 0.0F;
			screen.animationTime = 0.0F;
			screen.isSpectating = false;
			screen.reportAction(0, "stop");
		} else if (pointer == screen.activeFingers) {
			screen.activeFingers = -1;
		} else {
			if (pointer != screen.cancelPointer) {
				return false;
			}

			screen.cancelPointer = -1;
			com.badlogic.gdx.utils.JsonValue cancel = screen.controlLayoutData.get("cancel");
			// releasing over the cancel button drops the cast
			if (!isDaytime && !(screen.distanceTo(cancel, x, y) <= screen.getUiScale() * cancel.getFloat(2) * 1.15F)) {
				// Builds the control id from the slot: slot 12 gives "ward", slot 2 gives
				// "skill_2" and slot 5 gives "spell_5".
				String id = screen.castSlot == 12 ? "ward" : (screen.castSlot < 4 ? "skill_" : "spell_") + screen.castSlot;
				com.badlogic.gdx.utils.JsonValue button = screen.controlLayoutData.get(id);
				float distance = screen.distanceTo(button, x, y);
				// A drag shorter than ten UI units casts at the home position. Longer drags scale
				// so the offset reaches about 1100 world units. With a UI scale of 1, a drag of
				// 100 gives min(11, 20) = 11, so 100 × 11 = 1100. A drag of 40 gives a factor
				// capped at 20, so the offset is 800.
				float teleport = distance < screen.getUiScale() * 10.0F ? 0.0F : Math.min(1100.0F / distance, 20.0F / screen.getUiScale());
				screen.cameraX2 = screen.battleView.homeX + (x - button.getFloat(0) * screen.getUiScale()) * teleport;
				screen.cameraY2 = screen.battleView.homeY + (y - screen.screenXOf(button)) * teleport;
				if (screen.castSlot == 12) {
					screen.reportAction(12, "ward");
				} else {
					screen.reportAction(screen.castSlot, "cast");
				}
			}
		}

		return true;
	}

	/**
	 * Reads the whole back buffer into a new pixmap and writes it as a PNG. The folder comes from
	 * the valvavo.captureDir property, or java.io.tmpdir if that is unset, and the name is
	 * "skyforge-native" followed directly by the given name. The pixmap is disposed only after the
	 * write returns.
	 */
	public static void captureScreenshot(String name) {
		int width = com.badlogic.gdx.Gdx.graphics.getBackBufferWidth();
		int height = com.badlogic.gdx.Gdx.graphics.getBackBufferHeight();
		com.badlogic.gdx.Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(width, height, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		com.badlogic.gdx.Gdx.gl.glReadPixels(0, 0, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
		com.badlogic.gdx.graphics.PixmapIO.writePNG(com.badlogic.gdx.Gdx.files.absolute(System.getProperty("valvavo.captureDir", System.getProperty("java.io.tmpdir")) + "/skyforge-native" + name + ".png"), pixmap, java.util.zip.Deflater.DEFAULT_COMPRESSION, true);
		pixmap.dispose();
	}

	/**
	 * True only when the tree's points value is positive and either it has no "canLearn" entry or
	 * that entry accepts the slot; a tree with points but no "canLearn" list allows every slot.
	 */
	public static boolean canLearnSkill(int slot, com.badlogic.gdx.utils.JsonValue skillTree) {
		return skillTree.getInt("points", 0) > 0 && (!skillTree.has("canLearn") || skillTree.get("canLearn").getBoolean(slot));
	}

	/**
	 * Wraps a RoundedRectSupplier of the given size in PixmapTextureData and sets Linear filtering
	 * for both minification and magnification.
	 */
	public static com.badlogic.gdx.graphics.Texture createGradientTexture(float width, float height) {
		com.badlogic.gdx.graphics.Texture texture = new com.badlogic.gdx.graphics.Texture(new PixmapTextureData(new RoundedRectSupplier(width, height), false));
		texture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.Linear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
		return texture;
	}

	/**
	 * Closes inputController if one exists, then clears the reference so a second call does
	 * nothing.
	 */
	public final void disposeMinimapTexture() {
		if (this.inputController != null) {
			this.inputController.close();
		}

		this.inputController = null;
	}

	public final void drawMinimap() {
		// The map is 158 wide in compact layout, 248 when compactMode is zoomed in, and 168
		// otherwise. In the wide layout it is anchored 12 below a 720-high top edge, so a 168 map
		// sits at scrollY + 540.
		float x = this.compactLayout ? 18.0F : this.getLeftInset() + 14.0F;
		float map = this.compactLayout ? 158.0F : this.compactMode ? 248.0F : 168.0F;

		float y = this.compactLayout ? this.scrollY + 544.0F : this.scrollY + 720.0F - 12.0F - map;
		drawRegion(x - 2.0F, y - 2.0F, map + 4.0F, map + 4.0F, shadowColor);
		// The lane image is only tried in the wide layout. When it is absent, the fallback draws
		// 39 squares stepping by 4 along both diagonals, from 0 to 152, so the two lanes cross
		// near the centre.
		com.badlogic.gdx.graphics.Texture minimap = !this.compactLayout ? this.loadMobileTexture("rift_lane_map.jpg") : null;
		if (minimap != null) {
			com.badlogic.gdx.graphics.Texture draw = minimap;
			this.batch.draw(draw, x, y, map, map);
			drawRegion(x, y, map, map, mapOverlay);
		} else {
			drawRegion(x, y, map, map, COLOR_BAR_BG);

			for (int i = 0; i < 39; i++) {
				float v = i * 4;
				drawRegion(x + v, y + v, 5.0F, 5.0F, laneColor);
				drawRegion(x + v, y + 152.0F - v, 5.0F, 5.0F, accentColor);
			}
		}

		// world positions (0..14870) are scaled into the minimap square
		com.badlogic.gdx.utils.JsonValue entity = this.gameState.get("units").child;
		while (entity != null) {
			// The next entry is taken before the body runs, and the loop ends when it reaches
			// null.
			com.badlogic.gdx.utils.JsonValue next = entity.next;
			if (entity.getBoolean(11) && entity.getBoolean(19)) {
				boolean self = entity.getInt(0) == this.gameState.getInt("id");
				String type = entity.getString(1);
				String side = entity.getString(2);
				// Marker half-size: the player's own unit is 6.5, heroes 5, turrets and nexus 3.5,
				// and everything else 1.5.
				float size = self ? 6.5F : type.equals("hero") ? 5.0F
						: !type.equals("turret") && !type.equals("nexus") ? 1.5F : 3.5F;
				float max = 2.5F + size;
				// Clamped so the whole marker stays inside the square. For a 168 map and a hero
				// (max 7.5), a raw 0 becomes 7.5 and a raw 168 becomes 160.5.
				float cx = MathUtils.clamp(entity.getFloat(3) / 14870.0F * map, max, map - max);
				float cy = MathUtils.clamp(entity.getFloat(4) / 14870.0F * map, max, map - max);
				Color color = self ? shadowColor
						: side.equals("neutral") ? accentColor : side.equals(this.gameState.getString("team")) ? allyColor : enemyColor;
				if (!self && !type.equals("hero")) {
					drawRegion(x + cx - size, y + cy - size, size * 2.0F, size * 2.0F, color);
				} else {
					// Heroes and the player's own unit are drawn as rings instead of squares. They
					// are clamped again with the larger radius plus 3.5, so the outer ring also
					// stays inside the map.
					float border = self
							? (this.compactLayout ? 8.5F : 11.5F)
							: this.compactLayout ? 7.2F : 9.5F;
					float bordered = border + 3.5F;
					cx = MathUtils.clamp(entity.getFloat(3) / 14870.0F * map, bordered, map - bordered);
					cy = MathUtils.clamp(entity.getFloat(4) / 14870.0F * map, bordered, map - bordered);
					float screenX = x + cx;
					float screenY = y + cy;
					this.drawRing(screenX, screenY, border + 1.8F, color);
					this.drawRing(screenX, screenY, border, barFillColor);
					// Draws the portrait only when the entry has more than 7 fields and field 7
					// holds a value; otherwise a plain coloured disc fills the ring.
					String hero = entity.size > 7 && !entity.get(7).isNull() ? entity.getString(7) : "";
					if (!hero.isEmpty()) {
						this.drawAvatar(hero, screenX, screenY, border - 0.8F);
					} else {
						this.drawRing(screenX, screenY, border - 0.8F, color);
					}
				}
			}
			entity = next;
		}

		if (!this.compactLayout) {
			float buttonX = x + map + 6.0F;
			drawSmallButton(buttonX, y, 38.0F, 38.0F, ShopStyle.PANEL_TEAL);
			if (shadowColor != null) {
				drawMediumButton(buttonX, y, 38.0F, 38.0F, shadowColor);
			}
			// The label shows "-" while zoomed in and "+" otherwise. The click area is 4 larger on
			// every side than the 38 button, to make it easier to hit.
			drawCenteredText(this.compactMode ? "-" : "+", buttonX + 19.0F, y + 28.0F, 0.6F, 30.0F, ShopStyle.TEXT_LIGHT);
			this.addClickArea(buttonX - 4.0F, y - 4.0F, 46.0F, 46.0F, new MenuAction2(1, this));
		}
	}

	public final com.badlogic.gdx.graphics.Texture loadLaneIcon(String lane) {
		if (lane != null && !lane.isEmpty()) {
			// Null or empty lanes give null without a lookup; "support" maps to "lane_sup", and
			// any other lane "x" maps to "lane_x".
			return this.findRegion("support".equals(lane) ? "lane_sup" : "lane_".concat(lane), ".png");
		}
		return null;
	}

	public final void showServerSetupNotice() {
		// Opens a prompt with a single prefilled entry; the typed result goes to
		// DialogResultHandler with code 4.
		this.showPrompt("连接游戏服务 · 仅填写官方 HTTPS 域名", new String[] { "https://域名" }, new DialogResultHandler(4, this));
	}

	/**
	 * Order of the checks matters: the cache is checked first, then the known-missing set, and
	 * only then the disk. Found textures are built with mipmaps and trilinear minification and
	 * cached under the path from AppUtils.appendOne.
	 */
	public final com.badlogic.gdx.graphics.Texture loadMobileTexture(String fileName) {
		String path = AppUtils.appendOne("mobile/", fileName);
		com.badlogic.gdx.graphics.Texture cached = (com.badlogic.gdx.graphics.Texture) this.textureCache.get(path);
		if (cached != null) {
			return cached;
		} else if (this.missingTextures.contains(path)) {
			return null;
		} else {
			com.badlogic.gdx.files.FileHandle file = com.badlogic.gdx.Gdx.files.internal(path);
			if (!file.exists()) {
				this.missingTextures.add(path);
				return null;
			} else {
				com.badlogic.gdx.graphics.Texture texture = new com.badlogic.gdx.graphics.Texture(file, null, true);
				texture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearLinear, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
				this.textureCache.put(path, texture);
				return texture;
			}
		}
	}

	/**
	 * Tries loadTexture2 first. If that gives nothing, it tries a .jpg and then a .png under
	 * mobile/, so a name with both files always resolves to the .jpg.
	 */
	public final com.badlogic.gdx.graphics.Texture loadTexture(String fileName) {
		com.badlogic.gdx.graphics.Texture texture = this.loadTexture2(fileName);
		if (texture != null) {
			return texture;
		} else {
			com.badlogic.gdx.graphics.Texture jpg = this.loadMobileTexture(fileName + ".jpg");
			return jpg != null ? jpg : this.loadMobileTexture(fileName + ".png");
		}
	}

	/**
	 * True while a text prompt is open, in game or on the platform; battle input and hotkeys wait
	 * until it closes.
	 */
	public final boolean isReady() {
		return this.prompt.visible || this.inputHandler.prompting();
	}

	/** Sends the queued touch action at the aim target and clears the queue. */
	public final void runQueuedAction() {
		int action = this.queuedAction;
		this.queuedAction = -1;
		this.reportAction(action, "cast");
	}

	/** Stores the adventure save of the current frame, if an adventure is running. */
	public final void saveProgress() {
		if (this.parentScreen != null && this.gameState != null && this.gameState.has("adventure")) {
			this.parentScreen.sync(this.gameState.get("adventure"));
		}
	}

	public final void flushBatch() {
		this.batch.flush();
	}

	/** Drops the touches and closes the battle overlays when a battle ends. */
	public final void clearBattle() {
		this.resetTouch();
		this.setSurrenderPending(false);
		this.setReturnPending(false);
		this.setPaused2(false);
		this.appState.menuOpen = false;
	}

	public final void onBackPressed() {
		this.goBack();
	}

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


    /**
     * All state is kept in public fields because the tasks and panels this screen passes itself to,
     * such as StartupTask, MatchJoinTask, GameMenuTask and inputState.render(this), read and change it
     * directly.
     */
    public static final Color COLOR_PANEL = dimOverlay;
    /**
     * Vertical offset that enlarges the drawn world height by twice its value and is subtracted
     * from background and panel y positions.
     */
    public boolean compactLayout2;
    public boolean dirty2;
    /**
     * System.nanoTime deadline for the next background StartupTask; 0 means none has been
     * scheduled yet.
     *
     * Width of the UI coordinate space. Dividing it by the screen's pixel width gives the
     * horizontal factor from pixels to UI units.
     *
     * Width of the drawable area. The panel is 960 wide but never wider than this minus 36.
     */
    public float screenWidth;
    public float elapsedTime;
    /**
     * Phase seen on the previous frame, used to detect screen changes.
     */
    public Texture heroPortrait;
    public JsonValue activeCells;
    public Texture goldIcon;
    public Texture waveIcon;
    public com.badlogic.gdx.graphics.g2d.NinePatch largeFont;
    public com.badlogic.gdx.graphics.g2d.NinePatch mediumFont;
    public WelfareInfo welfare;
    public JsonValue cellData;
    public JsonValue spellBar;
    public JsonValue buttonBg;
    public float floatY;
    /**
     * When non-null, benchmark mode is on: per-frame timings and draw counts are collected, and
     * the tour logic at the top of the frame switches screens.
     */
    public ScreenshotBenchmark benchmark;
    /**
     * Smoke-mode frame counter: values 1 to 3 force a starting screen, and 100 triggers the final
     * battle check.
     */
    public int matchPhase;
    public boolean hasCapturedFrame;
    public final LobbyUi lobbyUi;
    public final InputDialog prompt;
    public final ControlState appState;
    /**
     * Frames per second, smoothed across frames.
     */
    public String adventureName;
    public String lastMessage;
    public boolean autoMode;
    public String pendingClassName;
    public int activeSlot;
    public int hitboxCount;

    @Override
    public final void render() {
        // Returning before any clear or update means timers, polling and elapsedTime do not
        // advance while either flag is set.
        if (paused) return; if (connecting) return;
        if (phase == 1) {
            Gdx.gl.glClearColor(0.024f, 0.11f, 0.133f, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
            return;
        }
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
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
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
                String artKey = modeScreen ? "bg_pc_login_portal" : phase == 11 || phase == 5 || phase == 7 ? "bg_pc_draft_hall" : phase == 13 ? resultText.equals("胜利") ? "bg_victory_pavilion" : "bg_defeat_inkmist" : "bg_pc_lobby_kunlun"; Texture bg = (Texture) textureCache.computeIfAbsent(artKey, new com.caoccao.javet.interop.options.ObjectFunctionDispatcher(11));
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
            // Errors while drawing the battle go to handleBattleFailure instead of leaving the frame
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

    /*
     * Drives one game screen: it holds the UI flags, the per-frame battle state pulled from a script
     * engine, and the caches and click targets used while drawing. Each update steps the engine and
     * copies the non-empty parts of the returned state into fields, so the last known values persist.
     * It then handles the end of a match, status changes, camera edge scrolling and skill-range
     * indicators. goBack unwinds whatever is open on the current screen, closing messages and dialogs
     * before it changes phase. The confirmation, return and overlay flags are kept exclusive by the
     * two pending setters.
     */
    /**
     * Rim, fill and label colours used by drawRoundButton.
     */
    public static final Color BUTTON_RIM = Color.valueOf("b88b32f2");
    public static final Color BUTTON_FILL = Color.valueOf("7d5a1cf2");
    public static final Color BUTTON_TEXT = WARNING_COLOR;
    public float menuScroll;
    public boolean accountDialogOpen;
    public boolean announcementOpen;
    public float fadeAlpha;
    public boolean busy2;
    public boolean loginHelpOpen;
    public boolean registerOpen;
  /**
   * drawScreen treats true here as the signal to show the menu panel, ahead of every other mode.
   */
    public boolean connecting2;
    public boolean accountBound;
    public boolean soundMuted;
    public boolean namesVisible;
    /**
     * Running time compared against queuedActionTime and nextAttackTime to schedule touch actions.
     */
    public com.badlogic.gdx.graphics.g2d.BitmapFont uiFont;
    public Texture logoTexture;
    public Texture panelTexture;
    public JsonValue roomData;
    /**
     * This and the fields that follow from the hero state keep their last non-empty value, because
     * update only overwrites them when a frame supplies data.
     */
    public com.badlogic.gdx.graphics.g2d.NinePatch labelFont;
    public JsonValue searchResult;
    public JsonValue defaultSpells;
    public JsonValue ranges;
    /**
     * When non-null, the recall, potion, ward and item buttons are all hidden.
     */
    public CloudSave parentScreen;
    public JsonValue iconBg;
    /**
     * Built once on touch devices and then reused. The skill drag code reads its "skill_N",
     * "spell_N", "ward" and "cancel" entries.
     */
    public float touchDownTime;
    /**
     * Clock time at or after which the queued touch action runs.
     */
    public float queuedActionTime;
    public boolean started;
    /**
     * In smoke mode, stage 12 makes every update send a move action.
     */
    public float nextAttackTime;
    public boolean loaded;
    public final OverlayState overlay;
    /**
     * Per-screen selection state: selectedTab picks the class filter, lastIndex the roster page,
     * pageIndex the right-panel tab and hoverIndex the highlighted skin.
     */
    public final BuildPanels hud;
    /**
     * Keyed by "adventure/" plus the image name, with "/round" appended for round variants, so
     * both shapes of one image can be cached side by side.
     */
    public float selectionTimer;
    /**
     * A negative value means nothing is queued.
     */
    public int queuedAction;
    /**
     * Values below 4 map to "skill_N" layout keys, 12 maps to "ward" and any other value to
     * "spell_N".
     */
    public String searchQuery;
    public String message;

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
                    SocialPanel dialogs = assets;
                    if (dialogs.dirty) {
                        dialogs.dirty = false;
                        return;
                    }
                }
                // Inspect mode and the friends list close one at a time, in that order, before the
                // guest check runs.
                if (compactLayout2) {
                    compactLayout2 = false;
                } else if (friendsManaging) {
                    friendsManaging = false;
                } else if (loggedIn && account.isGuest && !autoLogin) {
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
                // phase 9 (the profile row it was opened for) if it has a match id or to 3 if not.
                if (list.selected >= 0) {
                    list.selected = -1;
                } else {
                    phase = list.channel.isEmpty() ? 3 : 9;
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
                    if (Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
                        battleView.resetCamera();
                    } else if (!battleView.cameraUntouched && displaySettings.edgePan && !inputHandler.smoke() && !inputHandler.silent()) {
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
                    battleView.drawBaseMarkers(range, cameraX2, cameraY2, false);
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
        view.drawBaseMarkers(skillRange, indicatorX, indicatorY, overCancel);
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
     * Resets bannerAngle to 12 and tells the room that the hero changed with ready set to
     * false, so choosing a hero always un-readies the player.
     */
    public final void selectHero(String heroId, boolean goBack) {
        this.heroId = heroId;
        bannerAngle = 12.0F;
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

    /*
     * Holds the state of the game's entry screen and draws it on each call to drawHome, rebuilding the
     * clickable regions as it goes. drawHome picks one of two layouts from compactLayout, and treats
     * the service as online exactly when account.baseUrl is non-empty; that flag changes labels,
     * colors and which action each button gets. Each control is drawn with the screen's drawing
     * helpers and registered through addClickTarget or a drawButton-style helper, together with a
     * Runnable action object. Modal dialogs are drawn last, after the base layer. Opening one clears
     * clickTargets, so only the dialog's own buttons respond.
     */



    /**
     * Most fields are public and non-final, so drawHome uses whatever values they hold when it runs.
     * Only the three colors, menuState, clickTargets, logEntries, inputHandler and
     * compactLayout are final.
     */
    public static final Color ACCENT_COLOR = shadowColor;
    public static final Color FOOTER_COLOR = mutedTextColor;
    public static final Color NOTICE_TEXT_COLOR = COLOR_TEXT_BRIGHT;
    /**
     * Together with hasRefreshCredential and the online flag, picks the start button label and whether
     * the guest buttons appear in the account dialogs.
     */
    public boolean hasGuestCredential;
    public boolean hasRefreshCredential;
    public float scrollOffset;
    public com.badlogic.gdx.utils.JsonValue settingsJson;
    public com.badlogic.gdx.utils.JsonValue profileJson;
    public com.badlogic.gdx.graphics.Texture portalTexture;
    public com.badlogic.gdx.utils.JsonValue heroesJson;
    public com.badlogic.gdx.utils.JsonValue itemsJson;
    public boolean initialized;
    public float elapsed;
    public int frameCount;
    /**
     * Elements are cast to String, and only the first five are listed in either region dialog.
     */
    public String accountName;
    public String statusMessage;
    public boolean showLog;
    public int retryCount;
    /**
     * Chooses the layout for the whole call: false runs the compact branch and returns early, true
     * falls through to the desktop branch.
     */

    // Draws the home/login screen: the compact layout with side buttons, or the desktop layout.
    public final void drawHome() {
        // Copied to a local up front because both layouts' region dialogs iterate it.
        ArrayList regions = logEntries;
        if (!compactLayout) {
            float left = getLeftInset();
            float right = screenWidth - getRightInsetScale();
            // An empty baseUrl means offline. This one flag switches labels, the status dot color
            // and the action attached to several buttons.
            boolean online = !account.baseUrl.isEmpty();
            float cardX = left + 18.0F;
            // The top card is anchored to the top margin: with scrollY 0 it sits at y 640 and
            // its 62-unit height reaches 702, just under the 720 design top.
            float cardY = scrollY + 640.0F;
            Color panelFill = ShopStyle.PANEL_FILL;
            Color panelBorder = ShopStyle.PANEL_BORDER;
            drawSmallButton(cardX, cardY, 294.0F, 62.0F, panelFill);
            // Border colors are null-checked before stroking, so a null border color skips the
            // outline rather than passing null to the stroke helper.
            if (panelBorder != null) {
                drawMediumButton(cardX, cardY, 294.0F, 62.0F, panelBorder);
            }
            float stripeX = cardX + 1.0F;
            float stripeY = cardY + 8.0F;
            Color accent = ACCENT_COLOR;
            // The accent stripe runs 46 of the card's 62 units, inset 8 at the bottom and 8 at the
            // top, one unit from the card's left edge.
            drawRegion(stripeX, stripeY, 3.2F, 46.0F, accent);
            Color primary = ShopStyle.TEXT_PRIMARY;
            drawDisc(cardX + 20.0F, cardY + 44.0F, 6.0F, primary);
            float textX = cardX + 34.0F;
            drawScaledText("\u51cc \u9704 \u51b2 \u7a81", textX, cardY + 54.0F, 0.64F, primary);
            drawScaledText("\u4ed9\u4fa0 5V5", cardX + 182.0F, cardY + 50.0F, 0.38F, 96.0F, ShopStyle.TEXT_ACCENT);
            drawScaledText(AppUtils.concatPair("Ver ", version), textX, cardY + 23.0F, 0.34F, ShopStyle.TEXT_SUBTLE);
            float badgeX = cardX + 114.0F;
            float badgeY = cardY + 7.0F;
            Color badgeFill = ShopStyle.BADGE_FILL;
            Color highlight = ShopStyle.HIGHLIGHT;
            drawLargeButton(badgeX, badgeY, 118.0F, 22.0F, badgeFill);
            if (highlight != null) {
                drawFrame(badgeX, badgeY, 118.0F, 22.0F, highlight);
            }
            // The badge text is centred at cardX + 173, the middle of the 118-wide badge that
            // starts at cardX + 114.
            drawCenteredText(online ? "\u8de8\u7aef\u8054\u673a\u5c31\u7eea" : "\u79bb\u7ebf\u6f14\u6b66\u53ef\u7528", cardX + 173.0F,
                    cardY + 22.0F, 0.3F, 108.0F, highlight);
            // The login button is right-aligned with an 18-unit margin: it spans right - 146 to
            // right - 18.
            float loginX = right - 128.0F - 18.0F;
            float loginY = scrollY + 656.0F;
            drawLargeButton(loginX, loginY, 128.0F, 40.0F, panelFill);
            if (accent != null) {
                drawFrame(loginX, loginY, 128.0F, 40.0F, accent);
            }
            // The label depends on two flags: offline gets one fixed label, and online picks
            // between two labels by hasRefreshCredential.
            drawCenteredText(online ? hasRefreshCredential ? "\u5207\u6362\u8d26\u53f7" : "\u8d26\u53f7\u767b\u5f55" : "\u8fde\u63a5\u670d\u52a1",
                    loginX + 64.0F, loginY + 26.0F, 0.4F, 110.0F, primary);
            // The click target is registered with the same rectangle as the drawn button, so what
            // is drawn and what can be clicked match.
            addClickArea(loginX, loginY, 128.0F, 40.0F, new LobbyTask(this, online, 0));
            float sideX = right - 64.0F - 18.0F;
            // The side column starts 54 below scrollY + 582 so the first 54-high button ends
            // at that line; with scrollY 0 the buttons sit at y 528, 466, 404, 342 and 280.
            float sideTop = scrollY + 582.0F - 54.0F;
            String[] labels = new String[5];
            labels[0] = "\u516c\u544a";
            labels[1] = "\u79bb\u7ebf5V5";
            AudioManager2 audio = audioManager;
            // This label is read from audio.muted during the draw, so it follows the current mute
            // state every frame.
            labels[2] = !audio.enabled ? "\u9759\u97f3" : "\u97f3\u6548";
            labels[3] = "\u4fee\u590d";
            labels[4] = "\u65e5\u5fd7";
            String[] icons = {"icon_mail.png", "nav_heroes.png", "icon_audio.png", "icon_settings.png",
                    "icon_scoreboard.png"};
            // labels, icons and actions are parallel arrays indexed by the same i, so reordering
            // one requires reordering all three.
            Runnable[] actions = {new MenuActions(12, this), new MenuActions(23, this), new MenuAction(8, this),
                    new MenuActions(25, this), new MenuActions(26, this)};
            for (int i = 0; i < 5; i++) {
                // Buttons step down by 62 while each is 54 high, leaving an 8-unit gap between
                // them.
                float buttonY = sideTop - i * 62.0F;
                Color fill = ShopStyle.PANEL_FILL;
                Color border = ShopStyle.PANEL_BORDER;
                drawSmallButton(sideX, buttonY, 64.0F, 54.0F, fill);
                if (border != null) {
                    drawMediumButton(sideX, buttonY, 64.0F, 54.0F, border);
                }
                // When the icon cannot be loaded, the label alone is drawn, lower in the button
                // and at a slightly larger scale, so the button still shows text.
                com.badlogic.gdx.graphics.Texture icon = loadMobileTexture(icons[i]);
                if (icon != null) {
                    float iconCenterX = sideX + 32.0F;
                    // The halo behind the icon uses the panel border color and is centred on the
                    // same point as the 22x22 icon, which is drawn from iconCenterX - 11.
                    drawRing(iconCenterX, buttonY + 36.0F, 12.5F, border);
                    batch.draw(icon, iconCenterX - 11.0F, buttonY + 25.0F, 22.0F, 22.0F);
                    drawCenteredText(labels[i], iconCenterX, buttonY + 17.0F, 0.31F, 56.0F, ShopStyle.TEXT_PRIMARY);
                } else {
                    drawCenteredText(labels[i], sideX + 32.0F, buttonY + 34.0F, 0.34F, 56.0F, ShopStyle.TEXT_PRIMARY);
                }
                String label = labels[i];
                addClickArea(sideX, buttonY, 64.0F, 54.0F, actions[i]);
            }
            // The lower controls are centred horizontally on half the screen width but use fixed y
            // values, so unlike the top card they do not move with scrollY.
            float centerX = screenWidth * 0.5F;
            float regionX = centerX - 172.0F;
            Color barFill = ShopStyle.PANEL_FILL;
            Color barBorder = ShopStyle.PANEL_BORDER;
            drawLargeButton(regionX, 186.0F, 344.0F, 36.0F, barFill);
            if (barBorder != null) {
                drawFrame(regionX, 186.0F, 344.0F, 36.0F, barBorder);
            }
            String regionLabel = AppUtils.concatTriple(online ? "\u6d41\u7545 \u00b7 " : "\u6f14\u6b66 \u00b7 ",
                    getRegionName(adventureId), "   \u6362\u533a >");
            // The status dot sits 8 units left of the label's left edge. The width is capped at
            // 300, matching the text's max width; a 200-wide label centred at centerX puts the dot
            // at centerX - 108.
            drawDisc(centerX - Math.min(300.0F, measureText(regionLabel, 0.4F)) * 0.5F - 8.0F, 204.0F, 4.5F,
                    online ? ShopStyle.STATUS_ONLINE : ACCENT_COLOR);
            Color bodyColor = ShopStyle.TEXT_BODY;
            drawCenteredText(regionLabel, centerX + 6.0F, 210.0F, 0.4F, 300.0F, bodyColor);
            addClickArea(regionX, 186.0F, 344.0F, 36.0F, new MenuActions(27, this));
            float startX = centerX - 164.0F;
            // The hover state is computed from the same rectangle that is registered as the click
            // target a few lines later.
            ShopStyle.drawPrimaryButton(this, startX, 116.0F, 328.0F, 60.0F, isHovered(startX, 116.0F, 328.0F, 60.0F));
            // Online, the main label falls back from previous game to guest credentials to a
            // default label. Offline always shows the lobby label and attaches a different
            // MenuAction.
            if (online) {
                drawCenteredText(hasRefreshCredential ? "\u7ee7\u7eed\u4e0a\u6b21\u6e38\u620f"
                        : hasGuestCredential ? "\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2" : "\u8fdb\u5165\u6f14\u6b66\u5927\u5385", centerX,
                        162.0F, 0.54F, 304.0F, ShopStyle.BUTTON_LABEL);
                drawCenteredText("\u5b98\u65b9\u8054\u673a\u4e92\u901a \u00b7 \u6781\u901f\u767b\u5f55", centerX, 136.0F, 0.3F, 304.0F,
                        ShopStyle.BUTTON_SUBLABEL);
                addClickArea(startX, 116.0F, 328.0F, 60.0F, new MenuActions(28, this));
            } else {
                drawCenteredText("\u8fdb\u5165\u6f14\u6b66\u5927\u5385", centerX, 162.0F, 0.54F, 304.0F, ShopStyle.BUTTON_LABEL);
                drawCenteredText("\u672c\u5730\u6f14\u6b66 \u00b7 \u4e0d\u540c\u6b65", centerX, 136.0F, 0.3F, 304.0F, ShopStyle.BUTTON_SUBLABEL);
                addClickArea(startX, 116.0F, 328.0F, 60.0F, new MenuActions(29, this));
            }
            // The secondary bar below the start button swaps meaning with the online flag: online
            // it offers offline entry, offline it attaches MenuAction 3 under a highlighted label.
            float offlineX = centerX - 122.0F;
            drawLargeButton(offlineX, 74.0F, 244.0F, 34.0F, ShopStyle.SECONDARY_FILL);
            if (barBorder != null) {
                drawFrame(offlineX, 74.0F, 244.0F, 34.0F, barBorder);
            }
            if (online) {
                drawCenteredText("\u79bb\u7ebf\u8fdb\u5165 \u00b7 \u672c\u5730\u6f14\u6b66", centerX, 97.0F, 0.36F, 224.0F, bodyColor);
                addClickArea(offlineX, 74.0F, 244.0F, 34.0F, new MenuAction(15, this));
            } else {
                drawCenteredText("\u5c1d\u8bd5\u91cd\u8fde\u8054\u673a\u670d", centerX, 97.0F, 0.36F, 224.0F, ShopStyle.HIGHLIGHT);
                addClickArea(offlineX, 74.0F, 244.0F, 34.0F, new MenuActions(3, this));
            }
            // The footer width is clamped between 460 and 860. If right - left is 1280 the width
            // is 860; if it is 500, min gives 300 and max raises it to 460.
            float footerWidth = Math.max(460.0F, Math.min(right - left - 200.0F, 860.0F));
            // The footer moves down by scrollY so it stays at the bottom edge of the extended
            // area.
            float footerY = 14.0F - scrollY;
            float footerX = centerX - footerWidth * 0.5F;
            drawSmallButton(footerX, footerY, footerWidth, 44.0F, barFill);
            if (barBorder != null) {
                drawMediumButton(footerX, footerY, footerWidth, 44.0F, barBorder);
            }
            // The text width leaves 11 units of padding on each side inside the footer panel.
            float textWidth = footerWidth - 22.0F;
            drawCenteredText("\u62b5\u5236\u4e0d\u826f\u6e38\u620f\uff0c\u62d2\u7edd\u76d7\u7248\u6e38\u620f\u3002\u6ce8\u610f\u81ea\u6211\u4fdd\u62a4\uff0c\u8c28\u9632\u53d7\u9a97\u4e0a\u5f53\u3002\u9002\u5ea6\u6e38\u620f\u76ca\u8111\uff0c\u6c89\u8ff7\u6e38\u620f\u4f24\u8eab\u3002\u5408\u7406\u5b89\u6392\u65f6\u95f4\uff0c\u4eab\u53d7\u5065\u5eb7\u751f\u6d3b\u3002",
                    centerX, footerY + 37.0F, 0.33F, textWidth, bodyColor);
            String credits = AppUtils.concatPair("\u300a\u51cc\u9704\u51b2\u7a81\u300b \u00b7 \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u8de8\u7aef\u4e92\u901a\u7248 \u00b7 Ver ",
                    version);
            Color footerColor = FOOTER_COLOR;
            drawCenteredText(credits, centerX, footerY + 19.0F, 0.31F, textWidth, footerColor);
            // The corner button shares the footer's baseline of 14 - scrollY and sits 78 units
            // in from the right inset.
            ShopStyle.drawCornerButton(this, right - 78.0F, 14.0F - scrollY, new MenuActions(4, this));
            boolean regionOpen = drawn;
            ArrayList targets = clickTargets;
            if (regionOpen) {
                // Clearing after the base layer was drawn drops every target registered so far
                // this frame, so only the dialog's buttons added below stay clickable.
                targets.clear();
                float inset = scrollY;
                // The dim overlay starts at -scrollY with height 720 + 2 * scrollY,
                // covering the whole extended viewport behind the dialog.
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                // The dialog is centred horizontally; on a 1280-wide screen dialogX is 330.
                float dialogX = (screenWidth - 620.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 120.0F, 620.0F, 480.0F, new MenuActions(5, this));
                drawPanel(dialogX, 120.0F, 620.0F, 480.0F);
                drawTitle("\u9009\u62e9\u4ed9\u57df\u5927\u533a", screenWidth * 0.5F, 576.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, 620.0F + dialogX - 28.0F, 572.0F, 14.0F, new MenuActions(6, this));
                // At most five regions are listed, at y 472, 410, 348, 286 and 224; any extra
                // entries in regionNames are not shown.
                for (int i = 0; i < Math.min(5, regions.size()); i++) {
                    String region = (String) regions.get(i);
                    // The current region is found by String equality and marked with a prefix and
                    // the selected style; a null adventureId simply leaves every row unselected.
                    boolean selected = region.equals(adventureId);
                    drawLabeledButton(AppUtils.concatTriple(selected ? "\u25cf " : "", getRegionName(region),
                            online ? "  \u00b7  \u6d41\u7545" : "  \u00b7  \u79bb\u7ebf\u6f14\u6b66"), dialogX + 34.0F,
                            472.0F - i * 62, 552.0F, 50.0F, selected, new RoomCommandTask(0, this, region));
                }
                drawLabeledButton("\u5173\u95ed", screenWidth * 0.5F - 100.0F, 140.0F, 200.0F, 44.0F, false, new MenuActions(7, this));
            } else if (accountDialogOpen) {
                targets.clear();
                float inset = scrollY;
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                float dialogX = (screenWidth - 620.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 125.0F, 620.0F, 470.0F, new MenuActions(8, this));
                drawPanel(dialogX, 125.0F, 620.0F, 470.0F);
                drawTitle("\u8d26\u53f7\u4e0e\u8de8\u7aef\u767b\u5f55", screenWidth * 0.5F, 571.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, 620.0F + dialogX - 28.0F, 567.0F, 14.0F, new MenuActions(9, this));
                // The two 268-wide columns sit at dialogX + 34 and dialogX + 318, leaving a
                // 16-unit gap and 34 units of margin on both sides of the 620-wide dialog.
                float leftColumnX = dialogX + 34.0F;
                drawLabeledButton("\u8d26\u53f7\u5bc6\u7801\u767b\u5f55", leftColumnX, 451.0F, 268.0F, 54.0F, true, new MenuActions(10, this));
                float rightColumnX = dialogX + 50.0F + 268.0F;
                drawLabeledButton("\u6362\u673a\u7801\u767b\u5f55", rightColumnX, 451.0F, 268.0F, 54.0F, false, new MenuActions(11, this));
                drawLabeledButton("\u65b0\u5efa\u8d26\u53f7", leftColumnX, 381.0F, 268.0F, 54.0F, false, new MenuActions(13, this));
                drawLabeledButton("\u627e\u56de\u5bc6\u7801", rightColumnX, 381.0F, 268.0F, 54.0F, false, new MenuActions(14, this));
                // The guest row is drawn only when guest credentials exist; otherwise that row is
                // left empty.
                if (hasGuestCredential) {
                    drawLabeledButton("\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2", leftColumnX, 311.0F, 268.0F, 50.0F, false, new MenuActions(15, this));
                    drawLabeledButton("\u79fb\u9664\u6e38\u5ba2\u51ed\u636e", rightColumnX, 311.0F, 268.0F, 50.0F, false, new MenuActions(16, this));
                }
                drawCenteredText("\u6e38\u5ba2\u8bf7\u5728\u6e05\u6570\u636e\u6216\u6362\u673a\u524d\u7ed1\u5b9a\u8d26\u53f7\u4ee5\u4fdd\u7559\u8de8\u7aef\u8d44\u4ea7",
                        screenWidth * 0.5F, 241.0F, 0.44F, 560.0F, footerColor);
                drawLabeledButton("\u5173\u95ed", screenWidth * 0.5F - 100.0F, 149.0F, 200.0F, 46.0F, false, new MenuActions(17, this));
            } else if (busy2) {
                targets.clear();
                float inset = scrollY;
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                float dialogX = (screenWidth - 680.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 180.0F, 680.0F, 360.0F, new MenuActions(18, this));
                drawPanel(dialogX, 180.0F, 680.0F, 360.0F);
                drawTitle("\u9002\u9f84\u63d0\u793a\uff08CADPA 16+\uff09", screenWidth * 0.5F, 516.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, dialogX + 680.0F - 28.0F, 512.0F, 14.0F, new MenuActions(19, this));
                float dialogCenterX = screenWidth * 0.5F;
                Color noticeText = NOTICE_TEXT_COLOR;
                drawCenteredText("1. \u300a\u51cc\u9704\u51b2\u7a81\u300b\u662f\u4e00\u6b3e\u4e1c\u65b9\u4ed9\u4fa0\u9898\u6750\u7acb\u4f53\u7ade\u6280\u5bf9\u6297\u6e38\u620f\uff0c\u9002\u7528\u4e8e\u5e74\u6ee1 16 \u5468\u5c81\u53ca\u4ee5\u4e0a\u7528\u6237\u3002",
                        dialogCenterX, 430.0F, 0.44F, 624.0F, noticeText);
                drawCenteredText("2. \u5efa\u8bae\u672a\u6210\u5e74\u4eba\u5728\u5bb6\u957f\u76d1\u62a4\u4e0b\u5408\u7406\u5b89\u6392\u6e38\u620f\u65f6\u95f4\uff0c\u6ce8\u610f\u52b3\u9038\u7ed3\u5408\u3001\u9002\u5ea6\u7ade\u6280\u3002",
                        screenWidth * 0.5F, 386.0F, 0.44F, 624.0F, noticeText);
                drawCenteredText("3. \u6e38\u620f\u5185\u5305\u542b\u56e2\u961f\u534f\u4f5c\u3001\u7b56\u7565\u5bf9\u6297\u4e0e\u5b9e\u65f6\u6c9f\u901a\u529f\u80fd\uff0c\u8bf7\u6587\u660e\u7ade\u6280\u3001\u62d2\u7edd\u6c89\u8ff7\u3002",
                        screenWidth * 0.5F, 342.0F, 0.44F, 624.0F, footerColor);
                drawLabeledButton("\u6211\u77e5\u9053\u4e86", screenWidth * 0.5F - 110.0F, 208.0F, 220.0F, 48.0F, true, new MenuActions(20, this));
            } else if (announcementOpen) {
                targets.clear();
                float inset = scrollY;
                drawRegion(0.0F, -inset, screenWidth, inset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
                float dialogX = (screenWidth - 680.0F) * 0.5F;
                ShopStyle.drawModalPanel(this, dialogX, 170.0F, 680.0F, 380.0F, new MenuActions(21, this));
                drawPanel(dialogX, 170.0F, 680.0F, 380.0F);
                drawTitle("\u300a\u51cc\u9704\u51b2\u7a81\u300bS1 \u8d5b\u5b63\u516c\u544a", screenWidth * 0.5F, 526.0F, 0.68F, ShopStyle.TEXT_PRIMARY);
                ShopStyle.drawCloseButton(this, dialogX + 680.0F - 28.0F, 522.0F, 14.0F, new MenuActions(22, this));
                float dialogCenterX = screenWidth * 0.5F;
                Color noticeText = NOTICE_TEXT_COLOR;
                drawCenteredText("\u00b7 S1\u300c\u6708\u7167\u51cc\u9704\u300d\u8d5b\u5b63\u5168\u9762\u5f00\u542f\uff0c\u652f\u6301 5v5 / 10v10 / 3v3 / 1v1 / \u65e0\u9650\u706b\u529b\u5168\u73a9\u6cd5\u3002",
                        dialogCenterX, 442.0F, 0.42F, 624.0F, noticeText);
                drawCenteredText("\u00b7 \u539f\u751f\u5b89\u5353\u5f15\u64ce\u5df2\u542f\u7528 GLES3 \u6781\u901f\u6e32\u67d3\u300160\u5e27\u5e73\u6ed1\u6447\u6746\u4e0e 104 \u4ef6\u4ed9\u5668\u5b8c\u6574\u5408\u6210\u6811\u3002",
                        screenWidth * 0.5F, 398.0F, 0.42F, 624.0F, footerColor);
                drawCenteredText("\u00b7 \u7eaf\u5e7f\u544a\u53d8\u73b0\uff08IAA\uff09\u5408\u89c4\u6a21\u5f0f\uff0c\u516c\u5e73\u7ade\u6280\u65e0\u6570\u503c\u4ed8\u8d39\uff0c\u5168\u82f1\u96c4\u56fe\u9274\u4e0e\u8bad\u7ec3\u8425\u514d\u8d39\u5f00\u653e\u3002",
                        screenWidth * 0.5F, 354.0F, 0.42F, 624.0F, noticeText);
                drawCenteredText("\u00b7 \u79bb\u7ebf\u6f14\u6b66\u6a21\u5f0f\u65e0\u9700\u8054\u7f51\u5373\u53ef\u7545\u73a9\u5b8c\u6574 AI 5v5 \u5bf9\u6218\u3001\u4e5d\u5dde\u63a2\u7d22\u4e0e\u6e21\u52ab\u95ef\u5173\u3002",
                        screenWidth * 0.5F, 310.0F, 0.42F, 624.0F, ShopStyle.TEXT_ACCENT);
                drawLabeledButton("\u77e5\u9053\u4e86", screenWidth * 0.5F - 110.0F, 198.0F, 220.0F, 48.0F, true, new MenuActions(24, this));
            }
            // Returning here keeps the compact layout from falling through into the desktop
            // drawing below.
            return;
        }
        // In the desktop layout the dialog state lives in menuState's flags rather than in this
        // screen's own dialog booleans.
        LoginState menu = menuState;
        float width = screenWidth;
        float inset = scrollY;
        // top is the upper edge of the extended area; the status line and toolbar hang below it,
        // so they follow scrollY.
        float top = inset + 720.0F;
        float centerX = width * 0.5F;
        boolean online = !account.baseUrl.isEmpty();
        // The backdrop covers from -scrollY upward by scrollY + 250, so it grows with the
        // margin and always reaches the bottom edge.
        ShopStyle.drawBackground(this, 118.0F, 0.88F);
        drawIcon(0.0F, -scrollY, screenWidth, inset + 250.0F, 0.9F, true);
        float statusY = top - 44.0F;
        drawRing(26.0F, statusY + 11.0F, 4.5F, online ? ShopStyle.STATUS_ONLINE : ShopStyle.TEXT_PRIMARY);
        String status = online ? AppUtils.concatTriple("Ver ", version, " \u00b7 \u8de8\u7aef\u4e92\u901a")
                : AppUtils.concatTriple("Ver ", version, " \u00b7 \u79bb\u7ebf\u6f14\u6b66\u53ef\u7528");
        float statusTextY = statusY + 17.0F;
        Color bodyColor = ShopStyle.TEXT_BODY;
        drawScaledText(status, 38.0F, statusTextY, 0.37F, 210.0F, bodyColor);
        // The toolbar icons are laid out right to left, 46 units apart: fullscreen at width - 34,
        // then width - 80, width - 126 and width - 172.
        float toolbarY = top - 30.0F;
        float fullscreenX = width - 34.0F;
        // The label and the active state both come from the current fullscreen state, read twice
        // in the same call.
        ShopStyle.drawIconButton(this, fullscreenX, toolbarY, 17.5F, "icon_fullscreen",
                Gdx.graphics.isFullscreen() ? "\u7a97\u53e3" : "\u5168\u5c4f",
                Gdx.graphics.isFullscreen(), new MenuAction(12, this));
        float practiceX = fullscreenX - 46.0F;
        ShopStyle.drawIconButton(this, practiceX, toolbarY, 17.5F, "act_recall", "\u6f14\u6b66", false, new MenuAction(13, this));
        float noticeX = practiceX - 46.0F;
        ShopStyle.drawIconButton(this, noticeX, toolbarY, 17.5F, "icon_mail", "\u516c\u544a", menu.loginBusy, new FlagSetTask(menu, 0));
        ShopStyle.drawIconButton(this, noticeX - 46.0F, toolbarY, 17.5F, "icon_friends", online ? "\u8d26\u53f7" : "\u670d\u52a1", menu.dialogPending,
                new ActionTask4(menu, online, this, 3));
        float titleY = top - 52.0F;
        // The glow is placed 22 units below the title baseline.
        drawShadow(centerX, titleY - 22.0F, 236.0F, 52.0F, LoginState.MUTED_COLOR);
        float shadowX = centerX + 2.0F;
        Color titleShadow = darkPanel;
        // The title is drawn twice: first a shadow copy shifted 2 right and 2 down, then the
        // primary copy on top.
        drawTitle("\u51cc  \u9704  \u51b2  \u7a81", shadowX, titleY - 2.0F, 1.56F, titleShadow);
        Color primary = ShopStyle.TEXT_PRIMARY;
        drawTitle("\u51cc  \u9704  \u51b2  \u7a81", centerX, titleY, 1.56F, primary);
        float subtitleY = titleY - 62.0F;
        // Half the subtitle's measured width anchors the ornaments on both sides, so they stay
        // symmetric whatever the text width.
        float halfSubtitle = measureText("\u5929\u5ead VS \u5996\u76df  \u00b7  \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280",
                0.42F) * 0.5F;
        float subtitleLeft = centerX - halfSubtitle;
        float lineY = subtitleY - 7.0F;
        Color accentText = ShopStyle.TEXT_ACCENT;
        // Each 56-unit rule ends 12 units from the text, and the radius-3 dot at 8 units fills the
        // gap next to the text; the right side mirrors this.
        drawRegion(subtitleLeft - 68.0F, lineY, 56.0F, 1.2F, accentText);
        float dotY = subtitleY - 6.5F;
        drawDisc(subtitleLeft - 8.0F, dotY, 3.0F, primary);
        float subtitleRight = centerX + halfSubtitle;
        drawRegion(subtitleRight + 12.0F, lineY, 56.0F, 1.2F, accentText);
        drawDisc(subtitleRight + 8.0F, dotY, 3.0F, primary);
        drawTitle("\u5929\u5ead VS \u5996\u76df  \u00b7  \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280", centerX + 1.0F,
                subtitleY - 1.0F, 0.42F, titleShadow);
        drawTitle("\u5929\u5ead VS \u5996\u76df  \u00b7  \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280", centerX, subtitleY,
                0.42F, primary);
        float regionX = centerX - 156.0F;
        // lift grows with the margin and pulls the region bar and portal down. With scrollY
        // 50, lift is 10, so regionY is 190 and portalY is 96.
        float lift = inset * 0.2F;
        float regionY = 200.0F - lift;
        ShopStyle.drawRegionBar(this, regionX, regionY, 312.0F, 34.0F, isHovered(regionX, regionY, 312.0F, 34.0F));
        Color highlight = ShopStyle.HIGHLIGHT;
        drawDisc(regionX + 20.0F, regionY + 17.0F, 4.5F, highlight);
        float regionTextY = regionY + 23.0F;
        drawScaledText(online ? "\u6d41\u7545" : "\u79bb\u7ebf", regionX + 32.0F, regionTextY, 0.36F, 40.0F, highlight);
        // The region name is centred at shadowX (centerX + 2) within 152 units, between the left
        // status text and the right-aligned switch label.
        drawCenteredText(getRegionName(adventureId), shadowX, regionY + 23.5F, 0.41F, 152.0F, bodyColor);
        drawFittedText("\u6362\u533a >", regionX + 312.0F - 14.0F, regionTextY, 0.36F, 56.0F, primary);
        // The whole 312x34 bar is one click target, regardless of which part of the text is
        // clicked.
        addClickArea(regionX, regionY, 312.0F, 34.0F, new FlagSetTask(menu, 1));
        float portalX = centerX - 158.0F;
        float portalY = 106.0F - lift;
        String portalLabel;
        // Online, the label prefers the previous game, then guest credentials, then a default;
        // offline always shows the local-practice label.
        if (online) {
            if (hasRefreshCredential) {
                portalLabel = "\u7ee7\u7eed\u4e0a\u6b21\u6e38\u620f";
            } else if (hasGuestCredential) {
                portalLabel = "\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2";
            } else {
                portalLabel = "\u514d\u6ce8\u518c\u5feb\u901f\u8fdb\u5165";
            }
        } else {
            portalLabel = "\u672c\u5730\u6f14\u6b66 5V5";
        }
        // The action is built once and shared by the texture path and the fallback button, so both
        // paths do the same thing.
        MenuAction startAction = online ? new MenuAction(14, this) : new MenuAction(15, this);
        boolean hovered = isHovered(portalX, portalY, 316.0F, 82.0F);
        com.badlogic.gdx.graphics.Texture portal = loadTexture("btn_pc_v4_login_portal");
        if (portal != null) {
            // When hovered, the portal grows by 8 in width and 4 in height around the same centre.
            // The click target below keeps the unhovered 316x82 rectangle.
            float drawX = portalX - (hovered ? 4 : 0);
            float drawY = portalY - (hovered ? 2 : 0);
            float drawWidth = (hovered ? 8 : 0) + 316.0F;
            float drawHeight = (hovered ? 4 : 0) + 82.0F;
            Color tint = hovered ? Color.WHITE : bodyColor;
            // tint is Color.WHITE when hovered and bodyColor otherwise; after the portal draw the
            // same call is made again with Color.WHITE.
            batch.setColor(tint);
            batch.draw(portal, drawX, drawY, drawWidth, drawHeight);
            batch.setColor(Color.WHITE);
            // The label baseline is portalY + 49.5, based on the unhovered position, so it does
            // not move when the image grows.
            drawCenteredText(portalLabel, centerX, 41.0F + portalY + 8.5F, 0.52F, 232.0F, LoginState.ACCENT_COLOR);
            addClickArea(portalX, portalY, 316.0F, 82.0F, startAction);
        } else {
            // Without the portal texture, a standard primary button with the same rectangle, label
            // and action takes its place.
            drawLabeledButton(portalLabel, portalX, portalY, 316.0F, 82.0F, true, startAction);
        }
        // The link row moves down by a quarter of the margin, a little more than the region bar
        // and portal, which move by a fifth.
        float linksY = 66.0F - inset * 0.24F;
        // The two small links are shown only online; offline, the portal itself already starts
        // local practice.
        if (online) {
            ShopStyle.drawSmallButton(this, centerX - 124.0F - 6.0F, linksY, 124.0F, 28.0F, "\u8d26\u53f7\u7ba1\u7406", false, new FlagSetTask(menu, 2));
            ShopStyle.drawSmallButton(this, centerX + 6.0F, linksY, 124.0F, 28.0F, "\u672c\u5730\u6f14\u6b66", false, new MenuAction(16, this));
        }
        // Unlike the compact footer there is no lower bound here: the width is width - 190, capped
        // at 880.
        float footerWidth = Math.min(width - 190.0F, 880.0F);
        drawCenteredText("\u62b5\u5236\u4e0d\u826f\u6e38\u620f\uff0c\u62d2\u7edd\u76d7\u7248\u6e38\u620f\u3002\u6ce8\u610f\u81ea\u6211\u4fdd\u62a4\uff0c\u8c28\u9632\u53d7\u9a97\u4e0a\u5f53\u3002\u9002\u5ea6\u6e38\u620f\u76ca\u8111\uff0c\u6c89\u8ff7\u6e38\u620f\u4f24\u8eab\u3002\u5408\u7406\u5b89\u6392\u65f6\u95f4\uff0c\u4eab\u53d7\u5065\u5eb7\u751f\u6d3b\u3002",
                centerX, 44.0F - inset, 0.34F, footerWidth, bodyColor);
        String credits = AppUtils.concatPair("\u300a\u51cc\u9704\u51b2\u7a81\u300b \u00b7 \u4e1c\u65b9\u4ed9\u4fa0 5V5 \u516c\u5e73\u7ade\u6280 \u00b7 \u8de8\u7aef\u4e92\u901a\u7248 Ver ",
                version);
        Color muted = mutedTextColor;
        drawCenteredText(credits, centerX, 24.0F - inset, 0.32F, footerWidth, muted);
        ShopStyle.drawCornerButton(this, width - 82.0F, 14.0F - inset, new FlagSetTask(menu, 3));
        // Only one desktop dialog is drawn per frame, checked in the order region, account,
        // notice, age notice.
        if (menu.recovering) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            // Clearing after the base layer discards its targets, so the dialog buttons registered
            // below are the only clickable ones.
            clearPending();
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
            float dialogX = (viewWidth - 540.0F) * 0.5F;
            drawPanel(dialogX, 144.0F, 540.0F, 432.0F);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle("\u9009\u62e9\u4ed9\u57df\u5927\u533a", dialogCenterX, 556.0F, 0.68F, primary);
            // Up to five rows at y 454, 400, 346, 292 and 238; each is 44 high, leaving 10-unit
            // gaps.
            for (int i = 0; i < Math.min(5, regions.size()); i++) {
                String region = (String) regions.get(i);
                boolean selected = region.equals(adventureId);
                ShopStyle.drawSmallButton(this, dialogX + 32.0F, 454.0F - i * 54, 476.0F, 44.0F,
                        AppUtils.concatTriple(selected ? "\u25cf " : "", getRegionName(region),
                        online ? " \u00b7 \u6d41\u7545" : " \u00b7 \u79bb\u7ebf\u6f14\u6b66"), selected,
                        new GameActionTask2(menu, this, region, 7));
            }
            drawLabeledButton("\u5173\u95ed", dialogCenterX - 96.0F, 166.0F, 192.0F, 40.0F, false, new FlagSetTask(menu, 4));
        } else if (menu.dialogPending) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            clearPending();
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
            float dialogX = (viewWidth - 580.0F) * 0.5F;
            drawPanel(dialogX, 155.0F, 580.0F, 410.0F);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle("\u8d26\u53f7\u4e0e\u8de8\u7aef\u767b\u5f55", dialogCenterX, 545.0F, 0.68F, primary);
            ShopStyle.drawCloseButton(this, 580.0F + dialogX - 28.0F, 537.0F, 15.0F, new FlagSetTask(menu, 7));
            float leftColumnX = dialogX + 32.0F;
            drawLabeledButton("\u8d26\u53f7\u767b\u5f55", leftColumnX, 439.0F, 250.0F, 48.0F, true, new LoginMenuActions(menu, this, 0));
            // The columns sit at dialogX + 32 and dialogX + 298, each 250 wide; the right column
            // ends 32 from the 580-wide dialog's edge.
            float rightColumnX = dialogX + 48.0F + 250.0F;
            drawLabeledButton("\u6362\u673a\u767b\u5f55", rightColumnX, 439.0F, 250.0F, 48.0F, false, new LoginMenuActions(menu, this, 1));
            drawLabeledButton("\u53e6\u5efa\u65b0\u8d26\u53f7", leftColumnX, 377.0F, 250.0F, 48.0F, false, new LoginMenuActions(menu, this, 2));
            drawLabeledButton("\u627e\u56de\u5bc6\u7801", rightColumnX, 377.0F, 250.0F, 48.0F, false, new LoginMenuActions(menu, this, 3));
            // With guest credentials, the continue button appears only if hasRefreshCredential is also
            // set, otherwise a note is shown; the remove button appears whenever credentials
            // exist.
            if (hasGuestCredential) {
                if (hasRefreshCredential) {
                    drawLabeledButton("\u7ee7\u7eed\u672c\u673a\u6e38\u5ba2", leftColumnX, 315.0F, 250.0F, 44.0F, false, new LoginMenuActions(menu, this, 4));
                } else {
                    drawCenteredText("\u5df2\u4fdd\u7559\u672c\u673a\u6e38\u5ba2\u8fdb\u5ea6", leftColumnX + 125.0F, 343.0F, 0.4F, 250.0F, muted);
                }
                ShopStyle.drawDangerButton(this, rightColumnX, 315.0F, 250.0F, 44.0F, "\u79fb\u9664\u6e38\u5ba2\u51ed\u636e", new LoginMenuActions(menu, this, 5));
            } else {
                drawTitle("\u540c\u4e00\u8d26\u53f7\u5728 Windows / \u7f51\u9875 / \u79fb\u52a8\u7aef\u89d2\u8272\u4e0e\u8d44\u4ea7\u4e92\u901a",
                        dialogCenterX, 337.0F, 0.4F, muted);
            }
            // The full-width 516 button spans both columns (250 + 16 + 250); without permission, a
            // hint line takes its place.
            if (originEmpty) {
                drawLabeledButton("\u8bbe\u7f6e\u6e38\u620f\u670d\u52a1\u5730\u5740", leftColumnX, 241.0F, 516.0F, 42.0F, false,
                        new LoginMenuActions(menu, this, 6));
            } else {
                drawTitle("\u6e38\u5ba2\u8bf7\u5728\u91cd\u88c5\u6216\u6362\u673a\u524d\u7ed1\u5b9a\u8d26\u53f7\u4e0e\u5bc6\u7801",
                        dialogCenterX, 259.0F, 0.38F, slateText);
            }
            drawLabeledButton("\u5173\u95ed", dialogCenterX - 96.0F, 179.0F, 192.0F, 40.0F, false, new FlagSetTask(menu, 8));
        } else if (menu.loginBusy) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            clearPending();
            Color overlay = ShopStyle.OVERLAY_DIM;
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, overlay);
            float dialogX = (viewWidth - 600.0F) * 0.5F;
            drawPanel(dialogX, 180.0F, 600.0F, 360.0F);
            // The notice title appends version through util.Strings.join, so it always shows the
            // running version.
            String noticeTitle = AppUtils.concatPair("\u6606\u4ed1\u4ed9\u57df\u516c\u544a \u00b7 Ver ", version);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle(noticeTitle, dialogCenterX, 520.0F, 0.68F, primary);
            String[] lines = {"1. \u684c\u9762\u5ba2\u6237\u7aef\u5168\u9762\u5bf9\u9f50 PC \u4ed9\u4fa0\u754c\u9762\u4e0e\u5b8c\u6574\u952e\u9f20\u64cd\u4f5c\u4f53\u9a8c\u3002",
                    "2. \u5347\u7ea7\u9752\u7eff\u6606\u4ed1\u4e09\u70b9\u5149\u7167\u4e0e GPU \u9aa8\u9abc\u63d2\u503c\uff0c\u9ad8\u5237\u9ad8\u5206\u66f4\u6d41\u7545\u3002",
                    "3. \u6218\u573a\u65b0\u589e\u5b8c\u6574\u767e\u4ef6\u88c5\u5907\u5546\u5e97\u3001\u56db\u9875\u6218\u7ee9\u9762\u677f\u4e0e\u516b\u5411\u4fe1\u53f7\u8f6e\u76d8\u3002",
                    "4. \u79bb\u7ebf 5V5 \u6f14\u6b66\u4e0e\u8054\u673a\u8de8\u7aef\u5927\u5385\u8d26\u53f7\u8fdb\u5ea6\u4e92\u901a\uff0c\u7545\u73a9\u65e0\u5fe7\u3002"};
            // The four notice lines are left-aligned at y 446, 404, 362 and 320, each limited to
            // 528 units wide.
            for (int i = 0; i < 4; i++) {
                drawScaledText(lines[i], dialogX + 36.0F, 446.0F - i * 42, 0.42F, 528.0F, ShopStyle.TEXT_BODY);
            }
            drawLabeledButton("\u77e5\u9053\u4e86", dialogCenterX - 100.0F, 204.0F, 200.0F, 42.0F, true, new FlagSetTask(menu, 5));
        } else if (menu.removing) {
            float viewWidth = screenWidth;
            float viewInset = scrollY;
            clearPending();
            drawRegion(0.0F, -viewInset, viewWidth, viewInset * 2.0F + 720.0F, ShopStyle.OVERLAY_DIM);
            float dialogX = (viewWidth - 600.0F) * 0.5F;
            drawPanel(dialogX, 180.0F, 600.0F, 360.0F);
            float dialogCenterX = viewWidth * 0.5F;
            drawTitle("\u9002\u9f84\u63d0\u793a \u00b7 CADPA 16+", dialogCenterX, 520.0F, 0.68F, primary);
            String[] lines = {"1. \u672c\u6e38\u620f\u4e3a\u4e1c\u65b9\u4ed9\u4fa0\u9898\u6750 5V5 \u591a\u4eba\u7ade\u6280\u6e38\u620f\uff0c\u9002\u7528\u4e8e\u5e74\u6ee1 16 \u5468\u5c81\u53ca\u4ee5\u4e0a\u7528\u6237\u3002",
                    "2. \u6e38\u620f\u57fa\u4e8e\u67b6\u7a7a\u795e\u8bdd\u4e16\u754c\u89c2\uff0c\u753b\u9762\u8272\u5f69\u660e\u5feb\uff0c\u65e0\u8840\u8165\u6050\u6016\u5185\u5bb9\u3002",
                    "3. \u8bbe\u6709\u5b9e\u540d\u8ba4\u8bc1\u4e0e\u9632\u6c89\u8ff7\u5065\u5eb7\u7cfb\u7edf\uff0c\u8bf7\u5408\u7406\u5b89\u6392\u65f6\u95f4\uff0c\u6ce8\u610f\u4f11\u606f\u3002",
                    "4. \u6e38\u620f\u5021\u5bfc\u56e2\u961f\u534f\u4f5c\u4e0e\u516c\u5e73\u7ade\u6280\uff0c\u4e25\u7981\u4f7f\u7528\u7b2c\u4e09\u65b9\u4f5c\u5f0a\u7a0b\u5e8f\u3002"};
            for (int i = 0; i < 4; i++) {
                drawScaledText(lines[i], dialogX + 36.0F, 446.0F - i * 42, 0.42F, 528.0F, ShopStyle.TEXT_BODY);
            }
            drawLabeledButton("\u6211\u5df2\u77e5\u6653", dialogCenterX - 100.0F, 204.0F, 200.0F, 42.0F, true, new FlagSetTask(menu, 6));
        }
    }

    /*
     * Draws and drives the game's main screen: it lays out the account panel, avatars and stick dots
     * through shared batch and font state, turns touch positions into unit stick directions, and frees
     * cached model textures left unused for many frames. Preference toggles flip a flag and write it
     * back at once. reset clears the server snapshots, connection flags and the input, build and
     * notice state in one step, while clearPending only empties the click targets. The drawing helpers
     * share mutable objects (font scale, glyph layout, caches), so one call's result must be used
     * before the next call changes them.
     */
    public static final Color COLOR_SHADOW = shadowColor;
    public static final Color COLOR_TEXT_MUTED = mutedTextColor;
    public boolean menuOpen;
    public boolean waitingForServer;
    public float panelWidth;
    /**
     * Epoch milliseconds when the code on display expires; 0 means the code has no countdown and
     * stays until closed.
     */
    public com.badlogic.gdx.utils.JsonValue rewardJson;
    /**
     * Set 0.045 past elapsedTime by each sendStick call.
     */
    public float stickSendTime;
    public float touchTimer;
    /**
     * Holds the shop's lasting selection and filter state plus the item indexes built from the
     * catalog; drawShop both reads and writes it.
     */
    public final CounterState shopView;
    public final ScoreboardRenderer scoreboardView;
    /**
     * Keyed by "avatar_round/" plus the hero id and filled by drawAvatar.
     */
    public String errorText;
    public int stickPointer;
    /**
     * Non-empty while a freshly generated code is on display; drawAccountPanel then shows only
     * that code.
     */
    public String loadingDetail;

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
        CounterState build = shopView;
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


    /*
     * Draws the in-match heads-up display for a libGDX game screen from JSON match state and loads
     * textures by name with caching. drawHud reads two sources: the `state` argument supplies shop,
     * gold and KDA values, while the `gameState` field supplies allies, clock, kills, network and
     * barrier values. It lays out ally portraits, a shop button with a quick-buy card, settings and
     * signal buttons, a match-info panel and a barrier banner. Each button is drawn and then
     * registered through addClickArea with a task object, so drawing and tap handling stay in step
     * every frame. loadTexture2 keeps two caches: one for loaded textures and one for missing files.
     */
    public static final Color COLOR_TITLE = goldBorder;
    /**
     * Vertical base of the 720-unit-tall view: drawHud's top row, the barrier banner and screenXOf
     * all measure from scrollY + 720.
     */
    public float offsetX;
    public boolean hubMode;
    public boolean inBattle;
    public com.badlogic.gdx.utils.JsonValue battleContext;
    public com.badlogic.gdx.utils.JsonValue mapConfig;
    public com.badlogic.gdx.graphics.Texture bgFxTexture;
    public float panelTransition;
    public boolean isHost;
    public final ScoreboardRenderer effects = new ScoreboardRenderer();
    /**
     * Shown in the status line rounded and floored at 1, and compared against 45 and 25 to pick
     * the status colour.
     */
    public int totalPlays;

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
        return (com.badlogic.gdx.graphics.Texture) this.textureCache.computeIfAbsent(name, new com.caoccao.javet.interop.options.ObjectFunctionDispatcher(11));
    }

    /** Screen position of the node's coordinate at index 1, scaled and measured down from the view's top edge. */
    public final float screenXOf(com.badlogic.gdx.utils.JsonValue node) {
        float fieldX = this.scrollY + 720.0f;
        // With scrollY 0, a UI scale of 2 and a value of 100 at index 1, the result is 720 - 200 =
        // 520.
        float rawX = node.getFloat(1);
        return fieldX - this.getUiScale() * rawX;
    }

    /*
     * Draws the home lobby and registers its tap regions in one pass. When compactLayout2 is set, only
     * an exit button and a centred hero title are laid out, and the method returns early. Otherwise it
     * goes top to bottom through profile, currencies, action menu, friend panel, hero switcher and
     * plate, promotion cards, mode entries, pulsing match medallion, chat and sign-in bar, and the tab
     * row. Each interactive element is drawn and then passed to addClickArea with the same rectangle
     * and a Runnable (ButtonActions with a numeric code, MenuActions or ShopCommandTask). Layout comes
     * from screenWidth, the insets and scrollY, and the shown content from loggedIn, account,
     * fallbackLayer, heroId, heroIds, friendsManaging and elapsedTime. Fixed demo values stand in when
     * not logged in.
     */


    /**
     * All fields are public and mutable; drawHomeLayout only reads them and assigns none, so any
     * change in its output has to come from callers updating these fields between frames.
     */
    public static final Color GLOW = goldGlow;
    public static final Color NAV_BAR_BACKGROUND = darkPanel;
    public static final Color NAV_DIVIDER = goldBorder;
    public static final Color SHADOW = shadowColor;
    public static final Color MUTED_TEXT = mutedTextColor;
    public static final Color BAR_FILL = barFillColor;
    public boolean homeFlag;
    /**
     * When true, drawHomeLayout draws only the inspect-mode header and registers just one click
     * area.
     */
    public boolean touchFlag;
    public boolean dragFlag;
    public boolean overlayFlag;
    /**
     * Drives the medallion's pulse radius; the method never advances it.
     */
    public JsonValue profileNode;
    public JsonValue configNode;
    public Texture iconRegion;
    public Texture glowRegion;
    /**
     * When logged in, its "friends" child is the friend list; a null value shows zero friends.
     */
    public JsonValue cacheNode;
    public float pulseTime;
    public float layoutScale;
    /**
     * With more than one entry, the previous and next hero arrows are drawn and made clickable.
     */
    public boolean assetsReady;

    /** 主页大厅：顶栏、好友面板、英雄铭牌、宣传位、模式入口与底部页签。 */
    public final void drawHomeLayout() {
        // Every horizontal position below is measured from leftInset or rightEdge, so the layout
        // respects both side insets.
        float leftInset = getLeftInset();
        float rightEdge = screenWidth - getRightInsetScale();
        // For example, scrollY 0 puts the top bar at y 652, and scrollY 10 puts it at 662.
        float topBarY = scrollY + 652f;
        float centerX = screenWidth * 0.5f;
        boolean inspecting = compactLayout2;
        Color accent = SHADOW;
        // Returning here means none of the lobby's click areas exist while inspecting, only the
        // exit button's.
        if (inspecting) {
            // ---- 检视模式：左上退出检视按钮 · 居中标题 ----
            float btnX = leftInset + 18f, btnY = topBarY + 6f;
            Color panelTeal = ShopStyle.PANEL_TEAL;
            drawLargeButton(btnX, btnY, 134f, 42f, panelTeal);
            if (accent != null) drawFrame(btnX, btnY, 134f, 42f, accent);
            Color textLight = ShopStyle.TEXT_LIGHT;
            drawCenteredText("\u2190 退出检视", leftInset + 85f, topBarY + 33f, 0.42f, 118f, textLight);
            addClickArea(btnX, btnY, 134f, 42f, new ButtonActions(2, this));

            float titleX = centerX - 150f;
            Color divider = ShopStyle.DIVIDER;
            drawSmallButton(titleX, 26f, 300f, 62f, panelTeal);
            if (divider != null) drawMediumButton(titleX, 26f, 300f, 62f, divider);
            drawCenteredText(playerData.getString(this.heroId), centerX, 74f, 0.66f, 260f, textLight);
            // getConfigOrDefault supplies a fallback title when the hero has no "title" entry.
            drawCenteredText(AppUtils.concatPair(getConfigOrDefault(this.heroId, "title", "昆仑仙将"),
                    " · 拖动屏幕旋转 3D 仙姿"), centerX, 44f, 0.34f, 276f, MUTED_TEXT);
            return;
        }
        ShopStyle.drawBackdrop(this, 68f, 0.36f);
        // ---- 顶部头像区 ----
        float pX = leftInset + 14f, pY = topBarY;
        Color panelTeal = ShopStyle.PANEL_TEAL;
        Color divider = ShopStyle.DIVIDER;
        drawSmallButton(pX, pY, 236f, 54f, panelTeal);
        if (divider != null) drawMediumButton(pX, pY, 236f, 54f, divider);
        float avatarX = pX + 28f, avatarY = pY + 27f;
        drawAvatar(this.heroId, avatarX, avatarY, 21f);
        // 头像边框：等级 20 及以上用传说边框
        Texture avatarFrame = loadMobileTexture(account.level >= 20
                ? "avatar_frame_legendary.png" : "avatar_frame_gold.png");
        if (avatarFrame != null) batch.draw(avatarFrame, pX + 1f, pY, 54f, 54f);
        // 等级徽标
        drawLargeButton(avatarX, pY + 1f, 40f, 16f, ShopStyle.YELLOW);
        // A logged-in level of 0 or below shows as Lv.1, and a logged-out player always shows
        // Lv.15.
        drawCenteredText(AppUtils.joinWithInt("Lv.", loggedIn
                ? Math.max(1, account.level) : 15, ""), pX + 48f, pY + 13.5f, 0.30f, 36f, ShopStyle.TEXT_BROWN);
        String playerName = loggedIn ? account.roleName : "凌霄剑尊";
        float textX = pX + 74f;
        drawScaledText(playerName, textX, pY + 46f, 0.44f, 152f, ShopStyle.TEXT_LIGHT);
        String rankText = loggedIn ? getRankText() : "筑基 IV · 本地演武";
        drawScaledText(rankText, textX, avatarY, 0.33f, 152f, MUTED_TEXT);
        // 经验条
        float expY = pY + 7f;
        drawRegion(textX, expY, 148f, 3.8f, BAR_FILL);
        // The fill is a fixed width of 96 when logged in and 114 otherwise, on the 148-wide track.
        drawRegion(textX, expY, loggedIn ? 96f : 114f, 3.8f, ShopStyle.CYAN);
        addClickArea(pX, pY, 236f, 54f, new ButtonActions(13, this));

        // ---- 货币栏 ----
        float cX = pX + 236f + 8f, cY = pY + 10f;
        Texture stoneIcon = loadMobileTexture("currency_spirit_stone.png");
        Texture jadeIcon = loadMobileTexture("currency_immortal_jade.png");
        Texture eventsIcon = loadMobileTexture("icon_events.png");
        String[] currencyValues = new String[3];
        Locale locale = Locale.US;
        // "%,d" with Locale.US groups thousands with commas regardless of device locale, so 12800
        // becomes "12,800".
        currencyValues[0] = String.format(locale, "%,d", Long.valueOf(loggedIn ? getBalance("spirit_stone") : 12800L));
        currencyValues[1] = String.format(locale, "%,d", Long.valueOf(loggedIn ? getBalance("jade") : 480L));
        currencyValues[2] = String.format(locale, "%,d", Long.valueOf(loggedIn ? getBalance("coupon") : 1680L));
        float[] currencyWidths = {104f, 88f, 94f};
        // cX advances by each width plus a 6 gap, so the three cells use 104 + 88 + 94 + 18 = 304
        // units. Index 1 gets cyan styling, and index 2 draws a text badge in place of an icon.
        for (int index = 0; index < 3; index++) {
            float currencyWidth = currencyWidths[index];
            Color currencyFill = ShopStyle.PANEL_TEAL;
            Color currencyBorderColor = index == 1 ? ShopStyle.CYAN : ShopStyle.DIVIDER;
            drawLargeButton(cX, cY, currencyWidth, 34f, currencyFill);
            if (currencyBorderColor != null) drawFrame(cX, cY, currencyWidth, 34f, currencyBorderColor);
            if (index == 2) {
                float badgeX = cX + 6f, badgeY = cY + 7f;
                Color badgeFill = ShopStyle.YELLOW;
                Color badgeBorder = ShopStyle.TEXT_LIGHT;
                drawSmallButton(badgeX, badgeY, 22f, 20f, badgeFill);
                if (badgeBorder != null) drawMediumButton(badgeX, badgeY, 22f, 20f, badgeBorder);
                drawCenteredText("券", cX + 17f, cY + 22f, 0.30f, 18f, ShopStyle.TEXT_BROWN);
            } else {
                Texture icon = index == 0 ? stoneIcon : jadeIcon;
                if (icon != null) batch.draw(icon, cX + 6f, cY + 6f, 22f, 22f);
            }
            // The value sits in the space between the 31-unit icon area and the plus sign. For
            // width 104, valueWidth is 56, centred at cX + 59.
            float valueWidth = currencyWidth - 48f;
            drawCenteredText(currencyValues[index], valueWidth * 0.5f + (cX + 31f),
                    cY + 23f, 0.36f, valueWidth, index == 1 ? ShopStyle.CYAN : ShopStyle.TEXT_LIGHT);
            Color plusColor = index == 1 ? ShopStyle.CYAN : accent;
            drawCenteredText("+", cX + currencyWidth - 11f, cY + 24f, 0.40f, 14f, plusColor);
            // All three currency cells share action code 24.
            addClickArea(cX, cY, currencyWidth, 34f, new ButtonActions(24, this));
            cX += currencyWidth + 6f;
        }

        // Draws the task button only if it ends before the menu region. With leftInset 0, cX
        // reaches 562 here, so this needs rightEdge greater than 1008.
        if (cX + 102f < rightEdge - 344f) {
            float taskWidth = 98f;
            drawLargeButton(cX, cY, taskWidth, 34f, ShopStyle.TEAL_LIGHT);
            if (accent != null) drawFrame(cX, cY, taskWidth, 34f, accent);
            if (eventsIcon != null) batch.draw(eventsIcon, cX + 7f, cY + 6f, 22f, 22f);
            drawCenteredText("视频福利", cX + 62f, cY + 23f, 0.36f, 64f, ShopStyle.TEXT_LIGHT);
            addClickArea(cX, cY, taskWidth, 34f, new ButtonActions(26, this));
        }
        // The menu is right-aligned 14 units from rightEdge and shares the profile's expY
        // baseline.
        float menuX = rightEdge - 14f - 318f, menuWidth = 318f, menuHeight = 40f;
        Color menuFill = ShopStyle.PANEL_TEAL;
        Color menuBorder = ShopStyle.DIVIDER;
        drawLargeButton(menuX, expY, menuWidth, menuHeight, menuFill);
        if (menuBorder != null) drawFrame(menuX, expY, menuWidth, menuHeight, menuBorder);
        String[] actionLabels = {"好友", "邮件", "裁决", "设置", "退回"};
        String[] actionIcons = {"icon_friends.png", "icon_mail.png", "icon_scoreboard.png",
                "icon_settings.png", null};
        // Indices line up with actionLabels and actionIcons. The fifth entry has a null icon key,
        // so it takes the larger, text-only branch.
        Runnable[] actions = {
                new ButtonActions(27, this),
                new ButtonActions(28, this),
                new ButtonActions(29, this),
                new MenuActions(0, this), new MenuActions(1, this)
        };
        for (int index = 0; index < 5; index++) {
            // Cells are 62 apart starting 6 units in, so five 58-wide hit areas span 306 of the
            // 318-unit menu.
            float optionX = index * 62f + (menuX + 6f);
            String iconKey = actionIcons[index];
            Texture image = iconKey != null ? loadMobileTexture(iconKey) : null;
            if (image != null) {
                batch.draw(image, optionX + 4f, topBarY + 17f, 20f, 20f);
                drawCenteredText(actionLabels[index], optionX + 41f, topBarY + 33f, 0.36f, 34f, ShopStyle.TEXT_LIGHT);
            } else {
                drawCenteredText(actionLabels[index], optionX + 29f, topBarY + 34f, 0.39f, 52f, ShopStyle.TEXT_LIGHT);
            }
            // A divider goes to the left of every cell except the first.
            if (index > 0) drawRegion(optionX - 2f, topBarY + 14f, 1f, 26f, ShopStyle.DIVIDER);
            addClickArea(optionX, expY, 58f, menuHeight, actions[index]);
        }

        // ---- 左侧好友面板 ----
        float panelX = leftInset + 12f;
        // Friends load only when logged in and fallbackLayer is present; otherwise both counts
        // stay 0 and the empty texts are shown.
        JsonValue friendsList = loggedIn && fallbackLayer != null
                ? fallbackLayer.get("friends") : null;
        int totalFriends = friendsList != null ? friendsList.size : 0;
        int onlineCount = 0;
        if (friendsList != null) {
            // Walks the child/next chain. A friend counts as online if its status is anything
            // other than "offline", or if its online flag is true; a missing status counts as
            // "offline".
            for (JsonValue friend = friendsList.child; friend != null; friend = friend.next) {
                if (!"offline".equals(friend.getString("status", "offline"))
                        || friend.getBoolean("online", false)) onlineCount++;
            }
        }
        // The collapsed tile replaces the list entirely, and the whole tile opens the list through
        // MenuActions(2).
        if (!friendsManaging) {
            // 收起态：整个面板作为一个按钮展示（72×136）
            float panelY = 374f, miniW = 72f, miniH = 136f;
            Color miniFill = ShopStyle.PANEL_TEAL;
            Color miniBorder = ShopStyle.DIVIDER;
            drawSmallButton(panelX, panelY, miniW, miniH, miniFill);
            if (miniBorder != null) drawMediumButton(panelX, panelY, miniW, miniH, miniBorder);
            // 左侧竖向品牌条
            drawRegion(panelX + 1f, 382f, 2.8f, 120f, SHADOW);
            float labelX = panelX + 36f;
            drawCenteredText("好友 >", labelX, 498f, 0.38f, 62f, ShopStyle.TEXT_LIGHT);
            drawRegion(panelX + 8f, 476f, 56f, 1f, miniBorder);
            // 中部插画
            Texture friendsIllust = loadMobileTexture("icon_friends.png");
            if (friendsIllust != null) batch.draw(friendsIllust, panelX + 19f, 432f, 34f, 34f);
            drawCenteredText("仙友录", labelX, 422f, 0.35f, 62f, ShopStyle.OFF_WHITE);
            drawCenteredText(onlineCount + " 在线", labelX, 398f, 0.32f, 62f,
                    onlineCount > 0 ? ShopStyle.LIME : MUTED_TEXT);
            // 整个面板可点击
            addClickArea(panelX, panelY, miniW, miniH, new MenuActions(2, this));
        } else {
            float listX = panelX, listY = 368f, listWidth = 236f, listHeight = 228f;
            drawSmallButton(listX, listY, listWidth, listHeight, ShopStyle.PANEL_TEAL);
            if (accent != null) drawMediumButton(listX, listY, listWidth, listHeight, accent);
            drawRegion(listX + 2f, 556f, 232f, 38f, ShopStyle.TEAL_MID);
            drawScaledText(AppUtils.joinWithInt("好友 (", totalFriends, ")"), listX + 14f, 583f, 0.44f, ShopStyle.TEXT_LIGHT);
            ShopStyle.drawToggleSwitch(this, listX + 114f, 562f, 56f, 26f,
                    "管理", false, new ButtonActions(3, this));
            ShopStyle.drawToggleSwitch(this, listX + 176f, 562f, 46f, 26f,
                    "<", false, new ButtonActions(4, this));
            // totalFriends uses the node's size, but at most 3 rows are drawn, at y 530, 506 and
            // 482.
            if (totalFriends > 0) {
                int row = 0;
                for (JsonValue friend = friendsList.child; friend != null; friend = friend.next) {
                    if (row >= 3) break;
                    float rowY = 530f - row * 24;
                    boolean friendOnline = !"offline".equals(friend.getString("status", "offline"))
                            || friend.getBoolean("online", false);
                    drawRing(listX + 20f, rowY - 4f, 3.5f, friendOnline ? ShopStyle.LIME : ShopStyle.OFFLINE_GRAY);
                    // The remark is preferred, then the name, then a default label.
                    String friendName = friend.getString("remark", friend.getString("name", "仙友"));
                    drawScaledText(friendName, listX + 30f, rowY, 0.34f, 130f, ShopStyle.OFF_WHITE);
                    drawFittedText(friendOnline ? "在线" : "离线", listX + listWidth - 14f, rowY,
                            0.30f, 52f, friendOnline ? ShopStyle.LIME : ShopStyle.OFFLINE_GRAY);
                    row++;
                }
            } else {
                // The empty state texts differ by login state so logged-out players are told to
                // log in.
                String emptyText = loggedIn ? "暂无好友，结交同道吧" : "暂无在线好友";
                float emptyX = listX + 118f;
                drawCenteredText(emptyText, emptyX, 528f, 0.38f, 208f, ShopStyle.OFF_WHITE);
                String emptyHint = loggedIn ? "结交道友组队双排上分" : "登录后同步好友与在线状态";
                drawCenteredText(emptyHint, emptyX, 504f, 0.30f, 208f, MUTED_TEXT);
            }
            float listButtonX = listX + 12f, listButtonWidth = 212f;
            ShopStyle.drawToggleSwitch(this, listButtonX, 430f, listButtonWidth, 38f,
                    "结交道友", true, new ButtonActions(5, this));
            drawLabeledButton("创建开黑房间", listButtonX, 382f, listButtonWidth, 40f,
                    false, new ButtonActions(6, this));
        }

        // ---- 英雄切换与铭牌 ----
        float heroX = leftInset + (friendsManaging ? 268 : 98);
        // 208 is the promotion card width, so the hero area stops before the right-hand cards.
        float rightPanelLimit = rightEdge - 208f;
        float heroRightEdge = rightPanelLimit - 24f;
        // Arrows sit 24 units inside heroX and heroRightEdge, each with a 48×44 hit area starting
        // at y 418.
        if (heroIds.size() > 1) {
            float prevX = heroX + 24f;
            Color ringBorder = ShopStyle.DIVIDER;
            Color ringFill = ShopStyle.PANEL_TEAL;
            Color arrowColor = ShopStyle.TEXT_LIGHT;
            drawRing(prevX, 440f, 22f, ringBorder);
            drawRing(prevX, 440f, 20.5f, ringFill);
            drawCenteredText("<", prevX, 451f, 0.62f, 34f, arrowColor);
            addClickArea(heroX, 418f, 48f, 44f, new ButtonActions(7, this));
            float nextX = heroRightEdge - 24f;
            drawRing(nextX, 440f, 22f, ringBorder);
            drawRing(nextX, 440f, 20.5f, ringFill);
            drawCenteredText(">", nextX, 451f, 0.62f, 34f, arrowColor);
            // heroRightEdge - 48 makes this hit area end exactly at heroRightEdge.
            addClickArea(heroRightEdge - 44f - 4f, 418f, 48f, 44f, new ButtonActions(8, this));
        }

        float plateX = heroX + 6f, plateY = 198f, plateW = 244f, plateH = 88f;
        Color plateBorder = ShopStyle.DIVIDER;
        drawSmallButton(plateX, plateY, plateW, plateH, ShopStyle.BUTTON_DARK);
        if (plateBorder != null) drawMediumButton(plateX, plateY, plateW, plateH, plateBorder);
        drawRegion(plateX + 1f, 206f, 3f, 72f, SHADOW);
        String heroRole = AppUtils.concatTriple(getConfigOrDefault(this.heroId, "role", "仙将"),
                " · ", getConfigOrDefault(this.heroId, "lanes", "全能分路"));
        float textLeft = plateX + 14f;
        drawScaledText(heroRole, textLeft, 276f, 0.33f, 220f, Palette.GOLD);
        drawScaledText(playerData.getString(this.heroId), textLeft, 254f, 0.68f, 118f, ShopStyle.TEXT_LIGHT);
        ButtonActions changeCharacter = new ButtonActions(9, this);
        float heroButtonX = plateX + 132f, heroButtonWidth = 50f, heroButtonY = 228f, heroButtonHeight = 28f;
        ShopStyle.drawToggleSwitch(this, heroButtonX, heroButtonY, heroButtonWidth, heroButtonHeight, "换将", false, changeCharacter);
        // An extra ButtonActions(10) click area covers the same rectangle as the toggle drawn with
        // changeCharacter (code 9).
        addClickArea(heroButtonX, heroButtonY, heroButtonWidth, heroButtonHeight, new ButtonActions(10, this));
        ShopStyle.drawToggleSwitch(this, plateX + 186f, heroButtonY, heroButtonWidth, heroButtonHeight,
                "检视", false, new ButtonActions(11, this));
        String heroSubtitle = getConfigOrDefault(this.heroId, "title", "拖动舞台旋转 3D 仙姿");
        drawScaledText(heroSubtitle, textLeft, 218f, 0.32f, 220f, MUTED_TEXT);

        // ---- 右侧宣传位 ----
        String[][] promotions = {
                {"仙宝商城", "传说皮肤 · 限时星盘", "promo_store.jpg", "热卖"},
                {"九州世界", "御剑探索 · 世界首领", "promo_world.jpg", "MMO"},
                {"渡劫闯关", "单人章节 · 无尽试炼", "promo_stage.jpg", ""},
                {"观战回放", "360°视角 · 巅峰复盘", "promo_spectate.jpg", ""},
                {"仙途活动", "每日签到 · 福利好礼", "promo_events.jpg", "福利"}
        };
        // Parallel to promotions by index; code 13 is skipped here because the profile panel uses
        // it.
        Runnable[] tasks = {new ButtonActions(12, this), new ButtonActions(14, this), new ButtonActions(15, this),
                new ButtonActions(16, this), new ButtonActions(17, this)};
        // Cards are 74 high and step down by 82, leaving an 8-unit gap: y is 552, 470, 388, 306
        // and 224.
        float promotionX = rightPanelLimit - 14f, promotionWidth = 208f, promotionHeight = 74f, promotionStep = 82f;
        for (int index = 0; index < 5; index++) {
            float cardY = 552f - index * promotionStep;
            drawSmallButton(promotionX, cardY, promotionWidth, promotionHeight, ShopStyle.PANEL_TEAL);
            Texture banner = loadMobileTexture(promotions[index][2]);
            if (banner != null) batch.draw(banner, promotionX + 2f, cardY + 2f, 204f, 70f);
            // 在封面上叠加 frameRegion
            batch.setColor(1f, 1f, 1f, 0.98f);
            float innerX = promotionX + 2f, innerY = cardY + 2f;
            // frameRegion is passed without a null check, unlike the cover images, so it must be
            // set before this runs.
            batch.draw(frameRegion, innerX, innerY, 204f, 70f);
            // 封面下部叠加文字遮罩
            drawIcon(innerX, innerY, 204f, 41.44f, 0.72f, true);
            batch.setColor(Color.WHITE);
            drawMediumButton(promotionX, cardY, promotionWidth, promotionHeight, SHADOW);
            if (!promotions[index][3].isEmpty()) {
                // The badge hangs 22 units below the card's top edge at the left corner.
                float cardTop = cardY + promotionHeight;
                drawLargeButton(promotionX + 5f, cardTop - 22f, 42f, 18f, ShopStyle.YELLOW);
                drawCenteredText(promotions[index][3], promotionX + 26f, cardTop - 8f,
                        0.31f, 38f, ShopStyle.TEXT_BROWN);
            }
            float textRight = promotionX + promotionWidth - 10f;
            // Titles are given the card's right edge minus 10 as their x, with fitting widths of
            // 126 and 144.
            drawFittedText(promotions[index][0], textRight, cardY + promotionHeight - 16f, 0.48f, 126f, Color.WHITE);
            drawFittedText(promotions[index][1], textRight, cardY + 24f, 0.32f, 144f, ShopStyle.TEXT_LIGHT);
            addClickArea(promotionX, cardY, promotionWidth, promotionHeight, tasks[index]);
        }

        // ---- 模式入口 ----
        float medallionX = centerX - 43f;
        // The mode panels end 21 units either side of centerX, with side buttons 1 unit beyond
        // them. For centerX 640: practice at 258, battle at 395, rank at 661 and hub at 886.
        float startX = medallionX + 22f - 224f, startY = 114f, modeWidth = 224f, modeHeight = 60f;
        float optionWidth = 136f, optionHeight = 56f;
        float practiceX = startX - optionWidth - 1f;
        float rankX = 43f + centerX - 22f;
        float rankRight = rankX + modeWidth;
        float hubX = rankRight + 1f;
        Color sideFill = ShopStyle.BUTTON_DARK;
        Color sideBorder = ShopStyle.CYAN;
        drawSmallButton(practiceX, 116f, optionWidth, optionHeight, sideFill);
        if (sideBorder != null) drawMediumButton(practiceX, 116f, optionWidth, optionHeight, sideBorder);
        float practiceLabelX = practiceX + 68f;
        Color sideTitle = ShopStyle.OFF_WHITE;
        drawCenteredText("英雄测试", practiceLabelX, 159f, 0.46f, 124f, sideTitle);
        drawCenteredText("PRACTICE", practiceLabelX, 135f, 0.31f, 124f, sideBorder);
        addClickArea(practiceX, 116f, optionWidth, optionHeight, new ButtonActions(18, this));
        // Hover state is computed from the same rectangle that gets the click area.
        ShopStyle.drawPanel(this, startX, startY, modeWidth, modeHeight, isHovered(startX, startY, modeWidth, modeHeight));
        Texture startIcon = loadMobileTexture("nav_heroes.png");
        if (startIcon != null) batch.draw(startIcon, startX + 14f, 131f, 26f, 26f);
        float startLabelX = startX + 109.76f;
        drawCenteredText("对战模式", startLabelX, 160f, 0.56f, 162f, ShopStyle.TEXT_BROWN);
        drawCenteredText("BATTLE · 5V5", startLabelX, 134f, 0.32f, 162f, ShopStyle.BROWN);
        addClickArea(startX, startY, modeWidth, modeHeight, new ButtonActions(19, this));

        // Ranked is locked only for logged-in players below level 15, so logged-out play never
        // shows the lock.
        boolean locked = loggedIn && account.level < 15;
        ShopStyle.drawPanel(this, rankX, startY, modeWidth, modeHeight, isHovered(rankX, startY, modeWidth, modeHeight));
        Texture rankIcon = loadMobileTexture("nav_rank.png");
        if (rankIcon != null) batch.draw(rankIcon, rankRight - 40f, 131f, 26f, 26f);
        float rankLabelX = rankX + 112f;
        drawCenteredText(locked ? "问道排位(15级)" : "问道排位",
                rankLabelX, 160f, 0.54f, 162f, ShopStyle.TEXT_BROWN);
        String rankingSubtitle = loggedIn ? "RANKING" : "RANKING · 筑基 IV";
        drawCenteredText(rankingSubtitle, rankLabelX, 134f, 0.32f, 162f, ShopStyle.BROWN);
        addClickArea(rankX, startY, modeWidth, modeHeight, new ButtonActions(20, this));

        drawSmallButton(hubX, 116f, optionWidth, optionHeight, sideFill);
        if (sideBorder != null) drawMediumButton(hubX, 116f, optionWidth, optionHeight, sideBorder);
        float hubLabelX = hubX + 68f;
        drawCenteredText("玩法大厅", hubLabelX, 159f, 0.46f, 124f, sideTitle);
        drawCenteredText("GAME HUB", hubLabelX, 135f, 0.31f, 124f, sideBorder);
        addClickArea(hubX, 116f, optionWidth, optionHeight, new ButtonActions(21, this));

        // ---- 中央匹配徽标（呼吸脉冲）----
        drawRing(centerX, 144f, (MathUtils.sin(elapsedTime * 3.4f) * 0.035f + 1f) * 48.16f, GLOW);
        Texture coreImage = loadMobileTexture("medallion_match.png");
        // If the medallion image is missing, two rings and a glyph stand in, and the same click
        // area is still registered.
        if (coreImage != null) {
            batch.draw(coreImage, medallionX, 101f, 86f, 86f);
        } else {
            Color coreText = ShopStyle.TEXT_LIGHT;
            drawRing(centerX, 144f, 41.28f, coreText);
            drawRing(centerX, 144f, 35.26f, ShopStyle.TEAL_LIGHT);
            drawCenteredText("战", centerX, 158f, 0.76f, 44f, coreText);
        }
        addClickArea(medallionX, 101f, 86f, 86f, new ButtonActions(22, this));

        // ---- 底部传音栏与签到 ----
        float bottomWidth = rightEdge - leftInset - 40f;
        float barWidth = Math.min(828f, bottomWidth);
        float bottomX = centerX - barWidth * 0.5f;
        float chatWidth = barWidth * 0.57f, chatHeight = 34f, chatY = 58f;
        float signWidth = barWidth - chatWidth - 10f;
        Color barFill = ShopStyle.PANEL_TEAL;
        Color barBorder = ShopStyle.DIVIDER;
        drawLargeButton(bottomX, chatY, chatWidth, chatHeight, barFill);
        if (barBorder != null) drawFrame(bottomX, chatY, chatWidth, chatHeight, barBorder);
        String worldLine = loggedIn
                ? "【传音】世界 · 招募 · 宗门实时聊天，点击展开"
                : "【本地演武】离线畅玩全英雄全模式，登录后开启联机传音";
        drawScaledText(worldLine, bottomX + 14f, 81f, 0.38f, chatWidth - 28f, ShopStyle.OFF_WHITE);
        addClickArea(bottomX, chatY, chatWidth, chatHeight, new ButtonActions(23, this));
        float signX = bottomX + chatWidth + 10f;
        drawLargeButton(signX, chatY, signWidth, chatHeight, barFill);
        if (accent != null) drawFrame(signX, chatY, signWidth, chatHeight, accent);
        drawCenteredText("每日签到 · 任务好礼",
                signWidth * 0.5f + signX, 81f, 0.38f, signWidth - 22f, ShopStyle.TEXT_LIGHT);
        addClickArea(signX, chatY, signWidth, chatHeight, new ButtonActions(25, this));

        // ---- 底部 5 个页签 ----
        float inset = scrollY;
        // Tabs move down by scrollY, the opposite of the top bar.
        float tabY = 6f - inset, tabH = 44f;
        // 页签底板铺到屏幕底边
        drawRegion(0f, -inset, screenWidth, 52f + inset, NAV_BAR_BACKGROUND);
        drawRegion(0f, tabY + tabH + 2f, screenWidth, 1f, barBorder);   // 顶沿分隔线
        float navWidth = Math.min(828f, bottomWidth);
        // Five equal cells; each cell's left edge is index × navW + navX.
        float navX = centerX - navWidth * 0.5f, navW = navWidth / 5f;
        String[] navLabels = {"英雄", "定制", "备战", "宗门", "背包"};
        String[] navIcons = {"nav_heroes.png", "nav_custom.png", "nav_prep.png", "nav_sect.png", "nav_bag.png"};
        for (int index = 0; index < 5; index++) {
            float cellX = index * navW + navX;
            if (index > 0) drawRegion(cellX, tabY + 9f, 1f, 26f, NAV_DIVIDER);   // 项间纤细分隔
            Texture image = loadMobileTexture(navIcons[index]);
            if (image != null) {
                // The icon sits 28 left of the cell centre and the label 16 right of it, so labels
                // get navW - 54 of width.
                float iconCenterX = navW * 0.5f + cellX;
                float iconDrawX = iconCenterX - 28f;
                float iconDrawY = tabY + 22f;
                drawRing(iconDrawX, iconDrawY, 14.5f, accent);   // 图标衬底圆
                batch.draw(image, iconDrawX - 13f, iconDrawY - 13f, 26f, 26f);
                drawCenteredText(navLabels[index], iconCenterX + 16f, tabY + 31f, 0.46f, navW - 54f, Color.WHITE);
            } else {
                drawCenteredText(navLabels[index], navW * 0.5f + cellX, tabY + 31f, 0.48f, navW - 12f, Color.WHITE);
            }
            // ShopCommandTask gets the tab index, 0 to 4, matching navLabels order.
            addClickArea(cellX, tabY, navW, tabH, new ShopCommandTask(this, index, 0));
        }
    }

    /*
     * Holds the state of one game screen and the drawing helpers it paints with, plus entry points
     * that turn menu actions into background work. Every draw helper writes to the shared batch,
     * passing its own color first and Color.WHITE last so the next helper starts from white. Actions
     * such as matching, ranking, shop, team joining and commands each pair a first task with a
     * follow-up task and pass both to startLoading, sometimes sharing a one-element array between
     * them. The phase and loggedIn fields gate which actions run, and elapsedTime is the clock that
     * timed fields such as connectTimeout and stickSendTime are measured against.
     */
    public boolean layoutDirty;
    public boolean reconnecting;
    public float animTime;
    public boolean edgeHighlight;
    public boolean waitingReply;
    public float hintTimer;
    /**
     * Time on the elapsedTime clock when the current connectStatus text stops applying, set five
     * seconds ahead by showMessage.
     */
    public JsonValue barrierEntity;

    /**
     * Lookup order depends on compactLayout: compact mode tries loadTexture2(name) first,
     * otherwise loadMobileTexture(name + suffix) is tried first and loadTexture2(name) is the
     * fallback. With name "btn" and suffix "_m", the non-compact path asks for "btn_m" and then
     * "btn". The result is null when every lookup fails.
     */
    public final Texture findRegion(String name, String suffix) {
        Texture texture = null;
        if (this.compactLayout) {
            texture = loadTexture2(name);
            if (texture != null)
                return texture;
        }
        texture = loadMobileTexture(name + suffix);
        return texture == null ? loadTexture2(name) : texture;
    }

    public final void cycleOption(int step) {
        if (this.heroIds.isEmpty())
            return;
        // indexOf gives -1 when heroId is not in the list, so with three entries a step of 1 lands
        // on index 0 and a step of -1 on floorMod(-2, 3) = 1.
        int currentIndex = this.heroIds.indexOf(this.heroId);
        int nextIndex = Math.floorMod(currentIndex + step, this.heroIds.size());
        this.heroId = (String) this.heroIds.get(nextIndex);
        this.bannerAngle = 12.0F;
    }

    /**
     * Maps the pointer's window x into screenWidth units, with Math.max guarding a zero window
     * width. For example, pointer x 400 in an 800-wide window with screenWidth 360 gives 180.
     */
    public final float pointerUiX() {
        return (float) Gdx.input.getX() * this.screenWidth
                / (float) Math.max(1, Gdx.graphics.getWidth());
    }

    public final void beginAction(final JsonValue jsonNode, String text, String extra, int kind) {
        // Runs only when jsonNode is the very same object as the selected ticket (identity, not
        // equals) and no other busy or connecting work is active.
        if (config != null && config.selected >= 0
                && config.tickets.get(config.selected) == jsonNode
                && !this.busy && !this.connecting) {
            // The one-element array is shared by both tasks, so the follow-up task can read what
            // the submit task stores there.
            final JsonValue[] rawResult = new JsonValue[1];
            startLoading(new TicketSubmitTask(rawResult, config, jsonNode, text, extra, kind), new GameActionTask2(this, config, rawResult, 3));
        }
    }

    public final float distanceTo(JsonValue jsonNode, float x, float y) {
        // The x position is element 0 of the node scaled by getUiScale, and the y position comes
        // from screenXOf; the result is the straight-line distance from (x, y).
        float value = jsonNode.getFloat(0);
        float nodeX = getUiScale() * value;
        float nodeY = screenXOf(jsonNode);
        float dx = nodeX - x;
        float dy = nodeY - y;
        return (float) Math.sqrt(dy * dy + dx * dx);
    }

    public final void showMessage(String message) {
        this.connectStatus = message;
        this.connectTimeout = this.elapsedTime + 5.0F;
    }

    public final void sendStick() {
        this.stickSendTime = this.elapsedTime + 0.045F;
        // A stick at rest (both values zero) is reported as "stop" and leaves cameraX2 and
        // cameraY2 untouched; any other value is recorded in them and reported as "stick".
        if (this.animationTime == 0.0F && this.animationSpeed == 0.0F) {
            reportAction(0, "stop");
        } else {
            // The camera is reset only outside compact layout, and only when the battle view
            // exists and has manualOverride set.
            if (!this.compactLayout && this.battleView != null && this.battleView.manualOverride)
                this.battleView.resetCamera();
            this.cameraX2 = this.animationTime;
            this.cameraY2 = this.animationSpeed;
            reportAction(0, "stick");
        }
    }

    public final boolean tryButton(String label, float x, float y, float size, boolean enabled) {
        return drawMapIcon(label, x, y, size, enabled);
    }

    public final void startMatch() {
        startLoading(new LoadStep(1, this), new RoomCommandTask(1, this, ""));
    }

    public final void drawDisc(float x, float y, float radius, Color color) {
        this.batch.setColor(color);
        float left = x - radius;
        float bottom = y - radius;
        float size = 2.0F * radius;
        // Fails fast instead of writing vertices into a batch that is not drawing.
        if (!batch.isDrawing()) {
            throw new IllegalStateException("SpriteBatch.begin must be called before draw.");
        }
        // The quad's 20 floats are handed to the batch, which switches texture or flushes as
        // needed.
        float[] vertices = new float[20];
        // square of side "size" around the centre, turned by 45 degrees
        float originX = left + radius;
        float originY = bottom + radius;
        float near = -radius;
        // Corners are computed relative to the centre, near and far being -radius and +radius. For
        // radius 4 at (10, 10), left and bottom are 6, size is 8, so near is -4 and far is 4.
        float far = size - radius;
        // Both values are those of a 45 degree turn.
        float cos = MathUtils.cosDeg(45.0F);
        float sin = MathUtils.sinDeg(45.0F);
        float cosNear = cos * near;
        float x1 = cosNear - sin * near;
        float sinNear = sin * near;
        float y1 = near * cos + sinNear;
        float sinFar = sin * far;
        float x2 = cosNear - sinFar;
        float cosFar = cos * far;
        float y2 = sinNear + cosFar;
        float x3 = cos * far - sinFar;
        float y3 = sin * far + cosFar;
        float corner1X = x1 + originX;
        float corner1Y = y1 + originY;
        float corner2X = x2 + originX;
        float corner2Y = y2 + originY;
        float corner3X = x3 + originX;
        float corner3Y = y3 + originY;
        // The fourth corner completes the parallelogram: corner3 plus the offset from corner2 to
        // corner1.
        float corner4X = x3 - x2 + x1 + originX;
        float corner4Y = y3 - (y2 - y1) + originY;
        float srcStart = 0;
        // Texture coordinates span one texel across and down, so the whole 1x1 texture maps onto
        // the quad.
        float invTexWidth = 1.0F / backgroundTexture.getWidth();
        float u = srcStart * invTexWidth;
        float srcEnd = 1;
        float invTexHeight = 1.0F / backgroundTexture.getHeight();
        float v = srcEnd * invTexHeight;
        float u2 = srcEnd * invTexWidth;
        float v2 = srcStart * invTexHeight;
        float packedColor = batch.getPackedColor();
        // Each corner takes five floats: x, y, the batch's packed colour, then the two texture
        // coordinates. This is why a quad is 20 floats.
        int index = 0;
        vertices[index] = corner1X;
        vertices[index + 1] = corner1Y;
        vertices[index + 2] = packedColor;
        vertices[index + 3] = u;
        vertices[index + 4] = v;
        vertices[index + 5] = corner2X;
        vertices[index + 6] = corner2Y;
        vertices[index + 7] = packedColor;
        vertices[index + 8] = u;
        vertices[index + 9] = v2;
        vertices[index + 10] = corner3X;
        vertices[index + 11] = corner3Y;
        vertices[index + 12] = packedColor;
        vertices[index + 13] = u2;
        vertices[index + 14] = v2;
        vertices[index + 15] = corner4X;
        vertices[index + 16] = corner4Y;
        vertices[index + 17] = packedColor;
        vertices[index + 18] = u2;
        vertices[index + 19] = v;
        batch.draw(backgroundTexture, vertices, index, 20);
        this.batch.setColor(Color.WHITE);
    }

    public final void handleResize(int width, int height) {
        // Phase 4 is set before layout runs, so the layout code already sees the new phase.
        this.phase = 4;
        this.inputState.setMode(this, width, height);
    }

    /**
     * The highlighted state is only a slightly brighter tint of the same avatarSprite.
     */
    public final void drawPanel(float x, float y, float width, float height, boolean highlighted) {
        if (highlighted)
            this.batch.setColor(1.0F, 0.99F, 0.92F, 1.0F);
        else
            this.batch.setColor(0.97F, 0.94F, 0.88F, 1.0F);
        this.batch.draw(this.avatarSprite, x, y, width, height);
        this.batch.setColor(Color.WHITE);
    }

    public final void resetState() {
        this.loggedIn = false;
        this.balanceData = null;
        this.lastTarget = null;
        this.fallbackLayer = null;
        this.assets.reset();
        // Phase 3 is one of the phases in which sendCommand is allowed again once loggedIn is
        // restored.
        this.phase = 3;
    }

    public final void drawIcon(float x, float y, float width, float height, float alpha, boolean flipY) {
        this.batch.setColor(1.0F, 1.0F, 1.0F, alpha);
        if (flipY)
            this.batch.draw(this.avatarTexture, x, y + height, width, -height);
        else
            this.batch.draw(this.avatarTexture, x, y, width, height);
        this.batch.setColor(Color.WHITE);
    }

    public final void joinTeam(String target, String option) {
        // Without a login, a message is shown for five seconds and no tasks are started.
        if (!this.loggedIn) {
            showMessage("跨端组队匹配需登录联网账号");
            return;
        }
        startLoading(new LoadStep(0, this), new GameActionTask2(this, target, option, 0));
    }

    public final void drawFrame(float x, float y, float width, float height, Color color) {
        this.batch.setColor(color);
        // Size picks the art: at least 22 by 20 uses the large nine-patch, at least 18 by 18 uses
        // atlas2, and anything smaller falls back to a 1-unit border in the same color, because a
        // nine-patch needs room for its edges.
        if (width >= 22.0F && height >= 20.0F)
            this.largeFrameNinePatch.draw(this.batch, x, y, width, height);
        else if (width >= 18.0F && height >= 18.0F)
            this.atlas2.draw(this.batch, x, y, width, height);
        else
            drawBorder(x, y, width, height, 1.0F, color);
        this.batch.setColor(Color.WHITE);
    }

    public final void openRanking() {
        startLoading(new LoadStep(3, this), new GameActionTask(15, this));
    }

    public final void drawLargeButton(float x, float y, float width, float height, Color color) {
        this.batch.setColor(color);
        // Same thresholds as drawFrame, but the smallest sizes fall back to a filled
        // backgroundTexture rectangle instead of an outline.
        if (width >= 22.0F && height >= 20.0F)
            this.atlas3.draw(this.batch, x, y, width, height);
        else if (width >= 18.0F && height >= 18.0F)
            this.frameNinePatch.draw(this.batch, x, y, width, height);
        else
            this.batch.draw(this.backgroundTexture, x, y, width, height);
        this.batch.setColor(Color.WHITE);
    }

    public final void openShop() {
        startLoading(new LoadStep(7, this), new GameActionTask(26, this));
    }

    public final void drawMediumButton(float x, float y, float width, float height, Color color) {
        this.batch.setColor(color);
        if (width >= 18.0F && height >= 18.0F)
            this.atlas2.draw(this.batch, x, y, width, height);
        else
            drawBorder(x, y, width, height, 1.0F, color);
        this.batch.setColor(Color.WHITE);
    }

    public final void sendCommand(int command) {
        // Both conditions must hold: logged in, and phase is 3, 4, 10 or 13; otherwise the call
        // does nothing.
        if (this.loggedIn && (this.phase == 3 || this.phase == 4 || this.phase == 10 || this.phase == 13)) {
            // The first task and RatingAction share this one-slot array for the result.
            final WelfareInfo[] results = new WelfareInfo[1];
            startLoading(new com.caoccao.javet.interop.converters.CallbackDispatcher(command, 3, this, results), new RatingAction(this, results, command, 3));
        }
    }

    public final void drawSmallButton(float x, float y, float width, float height, Color color) {
        this.batch.setColor(color);
        if (width >= 18.0F && height >= 18.0F)
            this.frameNinePatch.draw(this.batch, x, y, width, height);
        else
            this.batch.draw(this.backgroundTexture, x, y, width, height);
        this.batch.setColor(Color.WHITE);
    }

    public final void drawRing(float x, float y, float radius, Color color) {
        this.batch.setColor(color);
        // The texture is centred on (x, y) in a square of side 2 * radius.
        this.batch.draw(this.backdropTexture, x - radius, y
                - radius, radius * 2.0F, radius * 2.0F);
        this.batch.setColor(Color.WHITE);
    }

    public final void drawShadow(float x, float y, float radiusX, float radiusY, Color color) {
        this.batch.setColor(color);
        this.batch.draw(this.heroTexture, x - radiusX, y
                - radiusY, radiusX * 2.0F, radiusY * 2.0F);
        this.batch.setColor(Color.WHITE);
    }

    public final void drawArrows(float x, float y, float halfWidth) {
        // Leaves a gap 24 wide centred on x for the disc. With x 100 and halfWidth 40, the lines
        // run from 60 to 88 and from 112 to 140, and the disc sits at 100. A halfWidth below 12
        // gives negative lengths.
        float lineLength = halfWidth - 12.0F;
        drawRegion(x - halfWidth, y, lineLength, 1.0F, BattleScreen.accentColor);
        drawRegion(x + 12.0F, y, lineLength, 1.0F, BattleScreen.accentColor);
        drawDisc(x, y, 4.0F, BattleScreen.shadowColor);
    }

    public final void drawRegion(Texture texture, float x, float y, float width, float height) {
        if (texture != null)
            this.batch.draw(texture, x, y, width, height);
    }

    public final void drawBorder(float x, float y, float width, float height, float thickness, Color color) {
        // Four strips are drawn: top and bottom at full width, left and right at full height, so
        // the corners are painted twice.
        drawRegion(x, y, width, thickness, color);
        drawRegion(x, y + height - thickness, width, thickness, color);
        drawRegion(x, y, thickness, height, color);
        drawRegion(x + width - thickness, y, thickness, height, color);
    }

    // crops the texture to the target aspect ratio; verticalBias picks how far down the crop starts
    public final void drawRegionFit(Texture texture, float x, float y, float width, float height, float verticalBias) {
        // A zero or negative target size draws nothing.
        if (!(width <= 0.0F) && !(height <= 0.0F)) {
            int srcX = 0;
            int srcY = 0;
            int srcWidth = texture.getTextureData().getWidth();
            int srcHeight = texture.getTextureData().getHeight();
            float textureAspect = (float) srcWidth / (float) Math.max(1, srcHeight);
            float targetAspect = width / height;
            // A target wider than the texture crops height. For a 100x100 texture into 200x100,
            // srcHeight becomes 50, and verticalBias 0.5 starts the crop 25 down, clamped to the
            // spare 50.
            if (targetAspect > textureAspect) {
                srcHeight = Math.max(1, Math.round((float) srcWidth / targetAspect));
                int spareHeight = texture.getTextureData().getHeight() - srcHeight;
                srcY = MathUtils.clamp(Math.round((float) spareHeight * verticalBias), 0, Math.max(0, spareHeight));
            } else if (targetAspect < textureAspect) {
                srcWidth = Math.max(1, Math.round((float) srcHeight * targetAspect));
                int spareWidth = texture.getTextureData().getWidth() - srcWidth;
                srcX = MathUtils.clamp(spareWidth / 2, 0, Math.max(0, spareWidth));
            }
            this.batch.draw(texture, x, y, width, height, srcX, srcY, srcWidth, srcHeight, false, false);
        }
    }

    /*
     * Renders the end-of-match result panel and lazily creates the battle renderer. drawResultScreen
     * reads the match summary from the gameState and scoreboard JSON fields, resultText, screen size
     * and login state, and picks one of two layouts with compactLayout. The wide layout draws rows,
     * the MVP crown and item slots itself. The compact layout groups entries by team and hands each
     * team to the effects ScoreboardRenderer.drawTeam. Both layouts end with action buttons whose task objects
     * carry a numeric code and this screen, and the wide layout needs gameState and resultText to be
     * non-null before it is called.
     */
    public static final Color labelGray = slateText;

    public static final Color hpBarFillAlpha = hpBarFillSoft;

    public static final Color allyBorderColor = colorBlue;
    public static final Color enemyBorderColor = colorRed;














    /**
     * Picks the layout in drawResultScreen: false runs the wide layout and returns early, true
     * runs the compact layout.
     *
     * drawContent uses this node as the lookup table from a hero id to that hero's record; a null
     * table means every hero is drawn with defaults.
     */

    public JsonValue bodyFont;

    /**
     * Per-entry keys read below are "k", "a", "d", "cs", "id", "team", "self", "alive", "heroId",
     * "hero", "level", "gold", "items" and "dmg".
     */

    public final void drawResultScreen() {
        if (!this.compactLayout) {
            // Only the exact string "胜利" counts as a win here; any other result text takes the
            // non-win colours.
            boolean won = this.resultText.equals("胜利");
            com.badlogic.gdx.graphics.Color winColor = won ? shadowColor : labelGray;
            // Panel width is capped at 880 and kept 40 px inside the side insets, and x centres
            // it; with a 1280-wide screen and zero insets, w = 880 and x = 200.
            float w = Math.min(880.0F, this.screenWidth - getLeftInset() - getRightInsetScale() - 40.0F);
            float x = (this.screenWidth - w) * 0.5F;
            drawPanel(x, 76.0F, w, 568.0F);
            drawTitle(this.resultText, this.screenWidth * 0.5F, 622.0F, 1.14F, winColor);
            // The stored time in seconds is truncated to an int, so 125.7 becomes 125 and is shown
            // as "2 分 5 秒".
            int total = (int) this.gameState.getFloat("time");
            String score = "青方 " + this.gameState.getInt("blueKills", 0)
                    + " : " + this.gameState.getInt("redKills", 0)
                    + " 赤方    ·    时长 " + (total / 60)
                    + " 分 " + (total % 60)
                    + " 秒";
            drawTitle(score, this.screenWidth * 0.5F, 564.0F, 0.5F, won ? WARNING_COLOR : mutedTextColor);
            drawArrows(this.screenWidth * 0.5F, 536.0F, Math.min(280.0F, w * 0.34F));

            // An explicitly set scoreboard wins even when it is empty, in which case the fallback
            // below shows only the player's own line.
            JsonValue sb = this.scoreboard != null ? this.scoreboard : this.gameState.get("scoreboard");
            if (sb != null && sb.size > 0) {
                drawTitle("青方阵容", x + w * 0.25F, 516.0F, 0.48F, allyColor);
                drawTitle("赤方阵容", x + w * 0.75F, 516.0F, 0.48F, enemyColor);
                float bestMvpScore = -1.0F;
                int mvpId = -1;

                // weighted kills, assists, deaths and last hits pick the MVP
                for (JsonValue e = sb.child; e != null; e = e.next) {
                    // Example: k=5, a=3, d=2, cs=100 gives 12 + 3.9 - 1.6 + 2 = 16.3. The strict
                    // comparison means the first entry keeps a tie.
                    float mvp = e.getInt("k", 0) * 2.4F + e.getInt("a", 0) * 1.3F - e.getInt("d", 0) * 0.8F + e.getInt("cs", 0) * 0.02F;
                    if (mvp > bestMvpScore) {
                        bestMvpScore = mvp;
                        mvpId = e.getInt("id", -1);
                    }
                }

                // Separate counters give each team its own row index, so blue and red rows sit
                // side by side in their own halves.
                int r1 = 0, r2 = 0;
                Texture crown = loadMobileTexture("mvp_crown.png");

                for (JsonValue e = sb.child; e != null; e = e.next) {
                    boolean blue = "blue".equals(e.getString("team", "blue"));

                    int idx;
                    if (blue) {
                        idx = r1++;
                    } else {
                        idx = r2++;
                    }

                    // Only the first five entries per team are drawn; extra entries still advance
                    // the counter but are skipped.
                    if (idx < 5) {
                        // Blue rows start 20 px inside the left edge and red rows 8 px past the
                        // centre line.
                        float mvpBonus = blue ? x + 20.0F : x + w * 0.5F + 8.0F;
                        // Despite its name this is the row's y position, stepping down 58 px per
                        // row: idx 2 gives 436 - 116 = 320.
                        float colW = 436.0F - idx * 58;
                        // This is the row width, half the panel minus 28; with w = 880 it is 412.
                        float colH = w * 0.5F - 28.0F;
                        // A missing row id defaults to -2 so it never matches mvpId's own default
                        // of -1. A single-entry scoreboard never shows a crown.
                        boolean isMvp = e.getInt("id", -2) == mvpId && sb.size > 1;
                        boolean self = e.getBoolean("self", false);
                        boolean alive = e.getBoolean("alive", true);

                        drawRegion(mvpBonus, colW, colH, 50.0F, self ? accentColor : laneColor);

                        float lh = self ? 1.5F : 1.0F;
                        com.badlogic.gdx.graphics.Color bc = self ? shadowColor :
                                blue ? allyBorderColor : enemyBorderColor;

                        drawBorder(mvpBonus, colW, colH, 50.0F, lh, bc);

                        String hero = e.getString("heroId", "");
                        if (!hero.isEmpty()) {
                            drawHeroIcon(hero, mvpBonus + 5.0F, colW + 7.0F, 36.0F);
                        }

                        com.badlogic.gdx.graphics.Color nameColor = self ? WARNING_COLOR :
                                alive ? COLOR_TEXT_BRIGHT : allyBorderColor;

                        // When the row is the MVP, 34 px are kept free at the right for the crown
                        // drawn at colH - 31 with size 26; otherwise the margin is 8 px.
                        float rightX = mvpBonus + colH - (isMvp ? 34 : 8);

                        drawScaledText("Lv." + e.getInt("level", 1) + " " + e.getString("hero", ""),
                                mvpBonus + 46.0F, colW + 43.0F, 0.42F, colH * 0.38F,
                                nameColor);

                        // Gold, last hits and K/D/A are laid out right to left from rightX, at
                        // offsets 0, 72 and 148.
                        drawFittedText(e.getInt("gold", 0) + "金", rightX, colW + 43.0F, 0.39F, 68.0F,
                                WARNING_COLOR);
                        drawFittedText(AppUtils.joinWithInt("补", e.getInt("cs", 0), ""), rightX - 72.0F,
                                colW + 43.0F, 0.39F, 48.0F, mutedTextColor);

                        drawCenteredText(e.getInt("k", 0) + "/"
                                + e.getInt("d", 0) + "/"
                                + e.getInt("a", 0), rightX - 148.0F, colW + 43.0F, 0.42F,
                                66.0F, COLOR_TEXT_BRIGHT);

                        JsonValue items = e.get("items");

                        // All six item slots are always drawn as empty frames, 22 px apart; an
                        // icon is added only where the items array has a non-null, non-empty id at
                        // that index.
                        for (int ii = 0; ii < 6; ++ii) {
                            float ix = mvpBonus + 46.0F + ii * 22.0F;

                            drawRegion(ix, colW + 4.0F, 18.0F, 18.0F, COLOR_CARD);
                            drawBorder(ix, colW + 4.0F, 18.0F, 18.0F, 1.0F, hpBarFillAlpha);

                            if (items != null && ii < items.size) {
                                JsonValue it = items.get(ii);
                                String itemId = "";
                                if (it != null && !it.isNull()) {
                                    itemId = it.asString();
                                }

                                if (!itemId.isEmpty()) {
                                    drawMapIcon(itemId, ix + 1.0F, colW + 5.0F, 16.0F, false);
                                }
                            }
                        }

                        if (isMvp && crown != null) {
                            this.batch.draw(
                                    crown, mvpBonus + colH - 31.0F, colW + 11.0F, 26.0F, 26.0F);
                        }
                    }
                }
            } else {
                JsonValue hero = this.gameState.get("hero");
                if (hero != null && !hero.isNull()) {
                    drawTitle("击败 / 阵亡 / 助攻    " + hero.getString("k") + " / " + hero.getString("d") + " / " + hero.getString("a"),
                            this.screenWidth * 0.5F, 360.0F, 0.74F, mutedTextColor);
                }
            }

            // The three-button row appears only when logged in and the state carries a positive
            // socketEpoch; otherwise two wider buttons share the space.
            boolean online = (this.loggedIn && this.gameState.getInt("socketEpoch", 0) > 0);

            if (online) {
                // Three buttons with 26 px outer margins and 16 px gaps: (w - 84) / 3 each, so w =
                // 880 gives about 265.3.
                float btnW = (w - 84.0F) / 3.0F;
                drawLabeledButton("微信视频福利", x + 26.0F, 96.0F, btnW, 52.0F, false,
                        new GameMenuTask(11, this));
                drawLabeledButton("再来一局", x + 42.0F + btnW, 96.0F, btnW, 52.0F, false,
                        new GameMenuTask(12, this));
                drawLabeledButton("返回大厅", x + 58.0F + btnW * 2.0F, 96.0F, btnW, 52.0F, true,
                        new GameMenuTask(13, this));
            } else {
                float btnW = (w - 68.0F) * 0.5F;
                drawLabeledButton("再来一局", x + 26.0F, 96.0F, btnW, 52.0F, false,
                        new GameMenuTask(14, this));
                drawLabeledButton("返回大厅", x + 42.0F + btnW, 96.0F, btnW, 52.0F, true,
                        new GameMenuTask(15, this));
            }
            return;
        }

        // This throws a NullPointerException right away when effects is null, before anything is
        // drawn.
        this.effects.getClass();

        boolean won = "胜利".equals(resultText);
        boolean lost = "战败".equals(resultText);
        float cx2 = screenWidth * 0.5F;

        float panelW = !this.compactLayout ?
                Math.min(1180.0F, screenWidth - getLeftInset() - getRightInsetScale() - 24.0F) :
                Math.min(960.0F, screenWidth - 36.0F);

        // A negative scrollY shrinks the panel: scrollY = 0 keeps 540, scrollY = -200 gives
        // 720 - 200 - 84 = 436.
        float panelH = Math.min(540.0F, 720.0F + scrollY - 84.0F);
        float px = (screenWidth - panelW) * 0.5F;
        // The panel is centred vertically in a 720-high frame and moved 18 px down; with panelH =
        // 540, py = 72.
        float py = (720.0F - panelH) * 0.5F - 18.0F;

        drawPanel(px, py, panelW, panelH);

        float topY = py + panelH;
        // The header badge spans 368 px centred on cx2 (cx2 - 184 to cx2 + 184). Divider lines run
        // from each badge edge to the panel sides, with a small disc at each inner end.
        float headerL = cx2 - 184.0F;

        drawRegion(px + 26.0F, topY - 24.0F,
                headerL - (px + 44.0F), 1.4F, ShopStyle.DIVIDER);

        drawDisc(headerL - 16.0F, topY - 23.5F, 3.8F,
                won ? ShopStyle.TEXT_LIGHT : ShopStyle.CORAL);

        float headerR = headerL + 368.0F;

        drawRegion(headerR + 18.0F, topY - 24.0F,
                px + panelW - 26.0F - (headerR + 18.0F),
                1.4F, ShopStyle.DIVIDER);

        drawDisc(headerR + 16.0F, topY - 23.5F, 3.8F,
                won ? ShopStyle.TEXT_LIGHT : ShopStyle.CORAL);

        float badgeY = topY - 42.0F;

        drawSmallButton(headerL - 3.0F, badgeY - 3.0F, 374.0F, 52.0F, ShopStyle.SHADOW);

        com.badlogic.gdx.graphics.Color badgeFill = won ? ShopStyle.TEAL_LIGHT : lost ? ShopStyle.RED_DARK : ShopStyle.DEEP_TEAL;
        com.badlogic.gdx.graphics.Color badgeBorder = won ? ShopStyle.TEXT_LIGHT : lost ? ShopStyle.CORAL : Palette.MINT;

        drawSmallButton(headerL, badgeY, 368.0F, 46.0F, badgeFill);

        if (badgeBorder != null) {
            drawMediumButton(headerL, badgeY, 368.0F, 46.0F, badgeBorder);
        }

        if (won || lost) {
            Texture taiji = loadTexture2("orb_pc_v4_dragon_phoenix_taiji");
            if (taiji != null) {
                drawShadow(cx2, py + panelH + 32.0F, 44.0F, 44.0F,
                        won ? ShopStyle.DIVIDER : ShopStyle.RED_BUTTON);
                drawRegion(taiji, cx2 - 30.0F, py + panelH + 2.0F, 60.0F, 60.0F);
            }
        }

        drawTitle(won ? "胜   利" : lost ? "战   败" : resultText,
                cx2, badgeY + 35.0F, 0.86F,
                won ? ShopStyle.TEXT_LIGHT : lost ? ShopStyle.CORAL : Palette.MINT);

        // Unlike the wide layout, every gameState read here is guarded, so a null gameState shows
        // zeros and a zero duration.
        int time = gameState != null ? (int) gameState.getFloat("time", 0.0F) : 0;

        drawTitle(
                "天庭 " + (gameState != null ? gameState.getInt("blueKills", 0) : 0)
                        + " (" + (gameState != null ? gameState.getInt("blueTowers", 0) : 0)
                        + "塔)  VS  妖盟 " + (gameState != null ? gameState.getInt("redKills", 0) : 0)
                        + " (" + (gameState != null ? gameState.getInt("redTowers", 0) : 0)
                        + "塔) · 对局时长 " + ShopStyle.formatTime(time),
                cx2, topY - 62.0F, 0.42F,
                won ? ShopStyle.GOLD : Palette.MINT
        );

        drawRegion(px + 20.0F, topY - 84.0F, panelW - 40.0F, 1.2F, ShopStyle.DIVIDER);

        JsonValue sb = this.scoreboard;
        // Falls back to the state's scoreboard when the field is null or empty, which differs from
        // the wide layout's null-only check.
        if ((sb == null || sb.size == 0) && gameState != null) {
            sb = gameState.get("scoreboard");
        }

        if (sb != null && sb.size > 0) {
            ArrayList<JsonValue> blueTeam = new ArrayList<>();
            ArrayList<JsonValue> redTeam = new ArrayList<>();

            // Starts at 1 so the largest damage value passed to drawTeam is never zero, even if
            // every entry reports no "dmg".
            int maxDamage = 1;

            float bestBlue = -999.0F;
            float bestRed = -999.0F;

            int blueMvp = -1;
            int redMvp = -1;

            for (JsonValue c = sb.child; c != null; c = c.next) {
                maxDamage = Math.max(maxDamage, c.getInt("dmg", 0));

                // The per-team MVP uses slightly different weights from the wide layout. Starting
                // the best scores at -999 lets any normal entry claim the slot.
                float s = c.getInt("k", 0) * 2.5F
                        + c.getInt("a", 0) * 1.4F
                        - c.getInt("d", 0) * 0.9F
                        + c.getInt("cs", 0) * 0.02F;

                // A missing team key counts as blue; any value other than "blue" puts the entry in
                // the red team.
                if ("blue".equals(c.getString("team", "blue"))) {
                    blueTeam.add(c);

                    if (s > bestBlue) {
                        bestBlue = s;
                        blueMvp = c.getInt("id", -1);
                    }
                } else {
                    redTeam.add(c);

                    if (s > bestRed) {
                        bestRed = s;
                        redMvp = c.getInt("id", -1);
                    }
                }
            }

            String myTeam = gameState != null ? gameState.getString("team", "blue") : "blue";
            String winner = gameState != null ? gameState.getString("winner", "") : "";

            // Without an explicit winner, a win credits the player's own team and a loss credits
            // the other one; e.g. team "red" plus a loss gives "blue". Any other result leaves no
            // winner.
            if (winner.isEmpty() && (won || lost)) {
                winner = won ? myTeam : (!"blue".equals(myTeam) ? "blue" : "red");
            }

            boolean blueWin = "blue".equals(winner);
            boolean redWin = "red".equals(winner);

            // Two equal columns with 24 px outer margins and a 14 px gap; panelW = 960 gives colW
            // = 449, and redX sits 463 px right of blueX.
            float colW = (panelW - 48.0F - 14.0F) * 0.5F;

            float blueX = px + 24.0F;
            float redX = blueX + colW + 14.0F;

            float headY = topY - 104.0F;
            float rowY = headY - 62.0F;

            drawSmallButton(blueX, headY, colW, 22.0F, ShopStyle.TEAL_BUTTON);
            if (ShopStyle.DIVIDER != null) {
                drawMediumButton(blueX, headY, colW, 22.0F, ShopStyle.DIVIDER);
            }

            drawScaledText("天庭阵营" + (blueWin ? " · 胜" : ""),
                    px + 32.0F, headY + 16.0F, 0.37F, 200.0F,
                    ShopStyle.CYAN);

            drawSmallButton(redX, headY, colW, 22.0F, ShopStyle.RED_DARK);
            if (ShopStyle.DIVIDER != null) {
                drawMediumButton(redX, headY, colW, 22.0F, ShopStyle.DIVIDER);
            }

            drawScaledText("妖盟阵营" + (redWin ? " · 胜" : ""),
                    px + 32.0F + colW + 14.0F,
                    headY + 16.0F, 0.37F, 200.0F,
                    ShopStyle.CORAL);

            // The winning team's badge is "MVP" and the losing team's "SVP"; with no winner both
            // stay empty.
            String blueBadge = blueWin ? "MVP" : redWin ? "SVP" : "";
            String redBadge = "";
            if (redWin) {
                redBadge = "MVP";
            } else if (blueWin) {
                redBadge = "SVP";
            }

            this.effects.drawTeam(this, blueTeam, blueX, rowY, colW, true, blueMvp, blueBadge, maxDamage);
            this.effects.drawTeam(this, redTeam, redX, rowY, colW, false, redMvp, redBadge, maxDamage);

        } else {
            // Without scoreboard entries, a fixed 540×180 card is centred in the panel and shows
            // the hero's avatar and a one-line summary.
            float h = 180.0F;
            float y = py + (panelH - h) * 0.5F - 10.0F;

            drawRegion(cx2 - 270.0F, y, 540.0F, h, ShopStyle.DEEP_TEAL);

            drawBorder(cx2 - 270.0F, y, 540.0F, h, 1.2F,
                    won ? ShopStyle.HIGHLIGHT : ShopStyle.CORAL);

            drawAvatar(heroId, cx2, y + h - 42.0F, 26.0F);

            drawTitle(AppUtils.concatPair(localizeKey(heroId), " · 本局战报已归档"),
                    cx2, y + 96.0F, 0.52F, ShopStyle.TEXT_LIGHT);

            // The player's own K/D/A is used when gameState has a non-null "hero"; otherwise team kill
            // totals and the duration are shown.
            JsonValue me = gameState != null && gameState.has("hero") && !gameState.get("hero").isNull()
                    ? gameState.get("hero") : null;

            drawTitle((me != null
                    ? "击败 / 阵亡 / 助攻  " + me.getString("k") + " / "
                    + me.getString("d") + " / " + me.getString("a")
                    : "天庭 " + (gameState != null ? gameState.getInt("blueKills", 0) : 0)
                    + " : " + (gameState != null ? gameState.getInt("redKills", 0) : 0)
                    + " 妖盟  ·  时长 " + ShopStyle.formatTime(time)),
                    cx2, y + 54.0F, 0.46F, Palette.MINT);
        }

        boolean online = this.loggedIn && gameState != null && gameState.getInt("socketEpoch", 0) > 0;

        float by = py + 20.0F;

        if (online) {
            float bw = (panelW - 84.0F) / 3.0F;

            drawLabeledButton("微信视频福利", px + 24.0F, by, bw, 46.0F, false,
                    new DebugAction(2, this));

            drawLabeledButton("再来一局", px + 42.0F + bw, by, bw, 46.0F, false,
                    new DebugAction(3, this));

            drawLabeledButton("返回大厅", px + 60.0F + bw * 2.0F, by, bw, 46.0F, true,
                    new DebugAction(4, this));

        } else {
            // Two buttons, each at most 260 px wide, placed symmetrically with a 24 px gap around
            // cx2.
            float bw = Math.min(260.0F, (panelW - 72.0F) * 0.5F);

            drawLabeledButton("再来一局", cx2 - bw - 12.0F, by, bw, 46.0F, false,
                    new DebugAction(5, this));

            drawLabeledButton("返回大厅", cx2 + 12.0F, by, bw, 46.0F, true,
                    new DebugAction(6, this));
        }
    }

    /**
     * Creates the battle renderer only on first call and maps graphicsQuality into 0..2 (e.g. 5
     * becomes 2). Later quality changes do not reach an existing view through this method.
     */
    public final void ensureBattleView() {
        if (this.battleView == null) {
            this.battleView = new BattleConfig(!this.compactLayout);
            this.battleView.detailLevel = MathUtils.clamp(this.graphicsQuality, 0, 2);
        }
    }

    /*
     * Draws the in-game overlay on top of the 3D world. drawUnitBars walks the units array of the
     * current snapshot twice. For each visible unit it projects a point above the unit through the
     * battleView camera into UI coordinates, then places health, shield and mana bars, level badges and
     * name labels there. drawTouchControls walks the named entries of controlLayoutData to draw the
     * joystick, the skill, spell, item, ward, potion and level-up buttons, and the aim indicator. Both
     * methods read per-frame state from public fields such as gameState, controlLayoutData, the pointer and
     * aim fields, compactLayout and screenWidth, so these must be set before either runs.
     */


    /**
     * Holds the overlay state in public fields. The two draw methods only read these fields; the one
     * thing they write is the battleView's shared vector tmpVecA.
     */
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
     * Drives the sine pulse of the level-up glow: the argument is this value times 6, and the
     * radius swings by 8 percent either way.
     */
    public int currentTab;
    /**
     * Fallback name table, keyed by a unit's string at index 7. It is used only when the unit's
     * array has 20 or fewer entries.
     */
    public JsonValue shopState;
    /**
     * Current game state; drawUnitBars reads its hero, units, id and team entries.
     */
    public JsonValue replayList;
    /**
     * Spell id list used when the hero has no spells entry or that entry is JSON null.
     */
    public JsonValue shopTabs;
    /**
     * Current aim touch point, tested against the cancel button and used to place the aim knob.
     */
    public boolean spectating;
    public String title;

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
        if (controlLayoutData == null) {
            return;
        }
        JsonValue stick = controlLayoutData.get("stick");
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

    /*
     * A libGDX screen that draws the lobby, profile and feedback pages, handles battle entry failures
     * and battle exit, opens input prompts and manages cached textures and hero animations. Drawing is
     * layered out of drawRegion, drawPanel and the text helpers. Clickable regions come from button
     * calls and from clickTargets entries added while drawing, so input lines up with what was last drawn.
     * Several boolean flags together decide whether a game is in progress. exitBattle clears those
     * flags, and releaseCaches trims memory, but only on non-compact layouts.
     */
    public static final Color TITLE_COLOR = shadowColor;
    public static final Color MUTED_COLOR = mutedTextColor;
    public static final Color DIVIDER_COLOR = accentColor;
    public static final Color TEXT_COLOR = COLOR_TEXT_BRIGHT;
    public static final Color ROW_COLOR = COLOR_CARD;
    public static final Color ROW_HOVER_COLOR = laneColor;
    public boolean loadingAssets;
    public boolean battleActive;
    public boolean battleEnding;
    public boolean quickLoginAvailable;
    public boolean matchActive;
    public boolean matchLoading;
    public com.badlogic.gdx.utils.JsonValue rulesData;
    public com.badlogic.gdx.graphics.Texture frameTexture;
    public com.badlogic.gdx.graphics.Texture iconTexture;
    public com.badlogic.gdx.graphics.Texture cardTexture;
    public com.badlogic.gdx.graphics.g2d.NinePatch spriteSheet;
    public float offsetY;
    /**
     * Keyed by asset path. trimTextureCache decides which entries to dispose by matching these
     * keys against fixed prefixes such as "bg_" or "mobile/lobby_".
     */
    public float stateTimer;
    /**
     * A shared scratch layout for measuring text. It is not safe to measure two strings at once.
     */
    public String selectedMode;

    /** Disposes cached lobby and menu textures so they are reloaded on demand. */
    public final void trimTextureCache() {
        // An empty map returns at once, before any iterator is created.
        HashMap map = textureCache;
        if (map.isEmpty()) {
            return;
        }
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            // A key is kept when it has none of the listed prefixes. Keys starting with "bg_",
            // "card_" or "mode_" are dropped. A "mobile/" key is dropped only if it matches one of
            // the listed sub-prefixes or one of the two exact names. For example, "mobile/lobby_x"
            // is disposed, while "mobile/hero_x" and "ui/x" are kept.
            if (!key.startsWith("bg_") && !key.startsWith("card_") && !key.startsWith("mode_")
                    && (!key.startsWith("mobile/") || !key.startsWith("mobile/lobby_")
                    && !key.startsWith("mobile/promo_") && !key.startsWith("mobile/nav_")
                    && !key.startsWith("mobile/medallion_") && !key.startsWith("mobile/btn_")
                    && !key.startsWith("mobile/avatar_frame_") && !key.startsWith("mobile/currency_")
                    && !key.startsWith("mobile/card_") && !key.startsWith("mobile/mode_")
                    && !key.startsWith("mobile/stage_") && !key.startsWith("mobile/adv_")
                    && !key.startsWith("mobile/victory_") && !key.startsWith("mobile/defeat_")
                    && !key.equals("mobile/icon_events.png") && !key.equals("mobile/icon_friends.png"))) {
                continue;
            }
            // A null value is still removed from the map; it just has nothing to dispose.
            if (entry.getValue() != null) {
                ((com.badlogic.gdx.graphics.Texture) entry.getValue()).dispose();
            }
            // Removing through the iterator, not the map, avoids a ConcurrentModificationException
            // during the loop.
            iterator.remove();
        }
    }

    /**
     * Later fills paint over earlier ones, so the order is: shadow, body, header band, gradient,
     * outlines, accent line, emblem. The shadow spans x-5..x+w+5 and y-6..y+h+4. The gradient
     * height is min(180, 0.45h), so h=614 gives 180 and h=200 gives 90. The emblem appears only
     * when w is at least 140; at w=140 its size is 30.8.
     */
    public final void drawPanel(float x, float y, float width, float height) {
        drawSmallButton(x - 5.0F, y - 6.0F, width + 10.0F, height + 10.0F, ShopStyle.shadow);
        drawSmallButton(x, y, width, height, ShopStyle.panel);
        float top = y + height;
        drawRegion(x + 4.0F, top - 54.0F, width - 8.0F, 50.0F, ShopStyle.header);
        drawIcon(x + 2.0F, y + 2.0F, width - 4.0F, Math.min(180.0F, 0.45F * height), 0.34F, true);
        float innerY = y + 5.0F;
        drawMediumButton(x + 5.0F, innerY, width - 10.0F, height - 10.0F, ShopStyle.inner);
        drawMediumButton(x, y, width, height, TITLE_COLOR);
        drawRegion(x + 12.0F, top - 2.0F, width - 24.0F, 2.0F, ShopStyle.accent);
        if (width >= 140.0F) {
            drawArrows(width / 2.0F + x, innerY, Math.min(48.0F, 0.22F * width));
        }
    }

    /**
     * Logs the failure and reports it to the platform. In normal runs it then shows a toast and
     * goes back to the lobby; in smoke mode or fail-fast mode it rethrows instead.
     */
    public final void handleBattleFailure(Throwable error) {
        // Gdx.app is null when no libGDX application is running, so logging is skipped then.
        Application app = Gdx.app;
        if (app != null) {
            app.error("GameClient", "battle failure", error);
        }
        PlatformBridge bridge = inputHandler;
        bridge.recordError("battle", error);
        // Boolean.getBoolean is true only if the system property valvavo.failFast is set to
        // "true", ignoring case.
        if (!bridge.smoke() && !Boolean.getBoolean("valvavo.failFast")) {
            showMessage(error instanceof OutOfMemoryError
                    ? "\u8bbe\u5907\u5185\u5b58\u4e0d\u8db3\uff0c\u8bf7\u5173\u95ed\u540e\u53f0\u5e94\u7528\u540e\u91cd\u8bd5"
                    : "\u672a\u80fd\u8fdb\u5165\u5bf9\u5c40\uff0c\u8bf7\u91cd\u8bd5");
            endBattle();
            return;
        }
        // An Error is rethrown unchanged. Any other throwable, checked ones included, is wrapped
        // in an IllegalStateException.
        if (error instanceof Error) {
            throw (Error) error;
        }
        throw new IllegalStateException(error);
    }

    public final boolean hasActiveGame() {
        // Any one of the four match or battle flags is enough to count as active. Without them,
        // the result is true only if gameState and parentScreen are both loaded and the adventure node
        // has "cells".
        if (!matchActive && !matchLoading && !battleActive && battleState == null) {
            com.badlogic.gdx.utils.JsonValue progressData = gameState;
            if (progressData == null || parentScreen == null || !progressData.get("adventure").has("cells")) {
                return false;
            }
        }
        return true;
    }

    public final void drawFeedbackScreen() {
        SupportTicket state = config;
        // Content is 800 wide and starts at center-400. The panel starts 30 to the left and is 860
        // wide, leaving a 30 margin on each side. The three 254-wide tabs at offsets 0, 273 and
        // 546 end exactly at 800.
        float center = screenWidth / 2.0F;
        float left = center - 400.0F;
        drawPanel(left - 30.0F, 35.0F, 860.0F, 614.0F);
        ApiClient session = account;
        String title = app.support.AppUtils.concatTriple(session.roleName, "    \u00b7    ", getRegionName(session.regionId));
        drawCenteredText(title, center, 627.0F, 0.59F, 790.0F, TITLE_COLOR);
        // The boolean argument is true only on the tab that matches the state. The first tab
        // matches when page is negative (composing). The second matches a ticket list (page >= 0,
        // no announcements). The third matches announcements.
        drawButton("\u65b0\u5efa\u53cd\u9988", left, 528.0F, 254.0F, state.current < 0, new StatAdjustTask(state, 0));
        drawButton("\u6211\u7684\u5de5\u5355", left + 273.0F, 528.0F, 254.0F, state.current >= 0 && !state.reportMode, new GameMenuTask(26, this));
        drawButton("\u7cfb\u7edf\u516c\u544a", left + 546.0F, 528.0F, 254.0F, state.current >= 0 && state.reportMode, new GameMenuTask(27, this));
        drawButton(state.selected >= 0 ? "\u8fd4\u56de\u5217\u8868" : "\u8fd4\u56de", left, 65.0F, 165.0F, false, new GameMenuTask(28, this));
        // A negative page means the category picker; otherwise a list or one opened item is shown.
        if (state.current < 0) {
            String match = state.channel;
            drawTitle(match.isEmpty() ? "\u8bf7\u9009\u62e9\u95ee\u9898\u7c7b\u578b"
                    : app.support.AppUtils.concatPair("\u5df2\u5173\u8054\u5bf9\u5c40    ", match), center, 489.0F, 0.59F, MUTED_COLOR);
            // Two columns of category buttons.
            for (int i = 0; i < 6; i++) {
                String[] category = SupportTicket.CATEGORIES[i];
                // This grid needs CATEGORIES to have at least six entries. Element 1 is the label,
                // and the whole array is handed to the action. i%2 picks the column (0 or 411
                // across) and i/2 the row (82 down per row), so i=5 lands at left+411, y 226.
                drawButton(category[1], i % 2 * 411 + left, 390 - i / 2 * 82, 389.0F, false, new MultiActionRunnable(this, 4, category));
            }
            drawTitle("\u8bf7\u52ff\u586b\u5199\u5bc6\u7801\u3001\u9a8c\u8bc1\u7801\u6216\u8eab\u4efd\u8bc1\u53f7\u3002\u56de\u590d\u53ef\u5728\u6211\u7684\u5de5\u5355\u67e5\u770b\u3002",
                    center, 187.0F, 0.52F, TEXT_COLOR);
            // The retry button appears only while an earlier submission is still held in
            // pendingSubmit.
            if (state.payload != null) {
                drawButton("\u91cd\u8bd5\u4e0a\u6b21\u63d0\u4ea4", left + 515.0F, 65.0F, 285.0F, true, new ScrollTask(this, state, 0));
            }
        } else {
            // A selected index of zero or more shows that item's detail; a negative one shows the
            // list.
            int selected = state.selected;
            ArrayList items = state.tickets;
            if (selected >= 0) {
                com.badlogic.gdx.utils.JsonValue ticket = (com.badlogic.gdx.utils.JsonValue) items.get(selected);
                drawCenteredText(state.reportMode ? "\u7cfb\u7edf\u516c\u544a"
                                : SupportTicket.categoryLabel(ticket) + "    " + ticket.getString("id") + "    " + ticket.getString("matchId", ""),
                        center, 493.0F, 0.57F, 795.0F, TITLE_COLOR);
                // Show up to eight lines of the conversation at the current offset.
                int line = 0;
                ArrayList lines;
                while (true) {
                    lines = state.lines;
                    // Stops after eight lines or at the end of lines, whichever comes first, so a
                    // short conversation needs no padding.
                    if (line >= 8 || state.scrollOffset + line >= lines.size()) {
                        break;
                    }
                    drawScaledText((String) lines.get(state.scrollOffset + line), left, 451 - line * 30, 0.55F, TEXT_COLOR);
                    line++;
                }
                if (state.scrollOffset > 0) {
                    drawButton("\u4e0a\u4e00\u6bb5", left + 200.0F, 65.0F, 173.0F, false, new StatAdjustTask(state, 1));
                }
                // Shows the page as lineOffset/8+1 out of the ceiling of size/8, at least 1. For
                // example, offset 8 with 17 lines gives "2 / 3", and no lines gives "1 / 1".
                String pageText = state.scrollOffset / 8 + 1 + " / " + Math.max(1, (lines.size() + 7) / 8);
                drawTitle(pageText, left + 476.0F, 105.0F, 0.55F, MUTED_COLOR);
                // "Next" appears only when at least one line lies past the eight being shown.
                if (state.scrollOffset + 8 < lines.size()) {
                    drawButton("\u4e0b\u4e00\u6bb5", left + 627.0F, 65.0F, 173.0F, false, new StatAdjustTask(state, 2));
                }
                // Announcements are read-only, so there are no reply or rating controls after the
                // pager.
                if (state.reportMode) {
                    return;
                }
                boolean resolved = ticket.getString("status").equals("resolved");
                String replyLabel = resolved ? "\u91cd\u65b0\u6253\u5f00" : "\u8865\u5145\u8bf4\u660e";
                // Replies stay open while the ticket has fewer than 80 messages. At 80 or more, a
                // notice is drawn instead of the reply button.
                if (ticket.get("messages").size < 80) {
                    drawButton(replyLabel, left, 151.0F, 225.0F, true, new FeedbackPromptTask(this, replyLabel, ticket, resolved));
                } else {
                    drawCenteredText("\u4f1a\u8bdd\u5df2\u6ee1\uff0c\u8bf7\u65b0\u5efa\u5de5\u5355", left + 113.0F, 190.0F, 0.5F, 220.0F,
                            TITLE_COLOR);
                }
                if (resolved) {
                    // Only a rating above zero counts as already rated and hides the star buttons.
                    int rating = ticket.getInt("rating", 0);
                    if (rating > 0) {
                        drawTitle(app.support.AppUtils.joinWithInt("\u5df2\u8bc4\u4ef7    ", rating, " \u661f"), left + 531.0F, 190.0F, 0.56F, MUTED_COLOR);
                        return;
                    }
                    // Draws five star buttons 109 apart, starting at left+264. Star s sits at
                    // left+264+(s-1)*109 and passes s to its action.
                    for (int stars = 1; stars <= 5; stars++) {
                        drawButton(stars + " \u661f", (stars - 1) * 109 + (264.0F + left), 151.0F, 100.0F, false,
                                new IndexedAction(stars, 2, this, ticket));
                    }
                }
                return;
            }
            // The empty message is drawn, and then the loop below draws nothing.
            if (items.isEmpty()) {
                drawTitle(state.reportMode ? "\u5f53\u524d\u6ca1\u6709\u751f\u6548\u7684\u516c\u544a" : "\u6682\u65e0\u5de5\u5355", center,
                        343.0F, 0.64F, MUTED_COLOR);
            }
            for (int i = 0; i < items.size(); i++) {
                com.badlogic.gdx.utils.JsonValue item = (com.badlogic.gdx.utils.JsonValue) items.get(i);
                String label;
                if (state.reportMode) {
                    label = item.getString("title");
                } else {
                    String category = SupportTicket.categoryLabel(item);
                    // Runs of whitespace, line breaks included, are collapsed to single spaces so
                    // each preview fits on one row.
                    String preview = item.getString("content").replaceAll("\\s+", " ");
                    // Previews are cut to 15 code points.
                    if (preview.codePointCount(0, preview.length()) > 15) {
                        // offsetByCodePoints keeps the cut from splitting a surrogate pair. A
                        // preview of exactly 15 code points gets no ellipsis.
                        preview = app.support.AppUtils.appendOne(preview.substring(0, preview.offsetByCodePoints(0, 15)), "\u2026");
                    }
                    label = app.support.AppUtils.concatTriple(category, "    ", preview);
                }
                // Rows are 68 apart, starting at 446. Each action carries the row index i, which
                // matches the position in items.
                drawButton(label, left, 446 - i * 68, 800.0F, false, new FieldSetTask(state, i, 0));
            }
            // "Previous" needs page > 0, and "next" needs hasMore. Refresh is always shown.
            if (state.current > 0) {
                drawButton("\u4e0a\u4e00\u9875", left + 211.0F, 65.0F, 175.0F, false, new ScrollTask(this, state, 1));
            }
            drawButton("\u5237\u65b0", left + 418.0F, 65.0F, 175.0F, false, new ScrollTask(this, state, 2));
            if (state.loading) {
                drawButton("\u4e0b\u4e00\u9875", left + 625.0F, 65.0F, 175.0F, false, new ScrollTask(this, state, 3));
            }
        }
    }

    /** Frees cached textures and every hero animation except the selected hero's. */
    public final void releaseCaches() {
        // Compact (pc) layouts keep all caches, so nothing is disposed there.
        if (compactLayout) {
            return;
        }
        trimTextureCache();
        BattleConfig cache = battleView;
        if (cache != null) {
            // Only the animation under "hero_" plus heroId survives.
            String keepKey = app.support.AppUtils.concatPair("hero_", heroId);
            // Every frame of an evicted animation is disposed before its entry is removed through
            // the iterator.
            Iterator iterator = cache.modelCache.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (((String) entry.getKey()).equals(keepKey)) {
                    continue;
                }
                CachedAsset[] frames = (CachedAsset[]) entry.getValue();
                for (CachedAsset frame : frames) {
                    frame.dispose();
                }
                iterator.remove();
            }
            // If currentKey named an animation that was just disposed, it is cleared so nothing
            // keeps pointing at freed frames.
            String current = cache.heroKey;
            if (current != null && !current.equals(keepKey)) {
                cache.heroKey = null;
            }
        }
    }

    /**
     * Starts an asynchronous load of one page of tickets or announcements into the feedback state.
     */
    public final void loadTickets(int page, boolean announcements) {
        SupportTicket state = config;
        // The task and the callback share this one-element array: the task fills the slot and the
        // callback reads it.
        com.badlogic.gdx.utils.JsonValue[] result = new com.badlogic.gdx.utils.JsonValue[1];
        startLoading(new FetchAnnouncementsTask(this, result, announcements, state, page), new PageLoadTask(page, state, announcements, result));
    }

    public final void drawProfileScreen() {
        // Content is 720 wide, centered. The panel starts 36 to the left and is 792 wide, leaving
        // a 36 margin on each side.
        float left = screenWidth / 2.0F - 360.0F;
        drawPanel(left - 36.0F, 63.0F, 792.0F, 594.0F);
        ApiClient session = account;
        String title = app.support.AppUtils.concatTriple(session.roleName, "    \u00b7    ", getRegionName(session.regionId));
        drawTitle(title, screenWidth / 2.0F, 612.0F, 0.78F, TITLE_COLOR);
        ApiClient ids = account;
        String idLine = "\u73a9\u5bb6 ID  " + ids.accountId + "     \u89d2\u8272 ID  " + ids.roleId;
        drawTitle(idLine, screenWidth / 2.0F, 563.0F, 0.5F, MUTED_COLOR);
        drawCenteredText(WelfareInfo.describeBalances(balanceData.get("balances")) + "       \u82f1\u96c4  " + balanceData.get("heroes").size + "        \u5916\u89c2  "
                + balanceData.get("skins").size, screenWidth / 2.0F, 508.0F, 0.62F, 712.0F, TEXT_COLOR);
        drawRegion(left, 454.0F, 720.0F, 1.0F, DIVIDER_COLOR);
        drawTitle("\u8fd1\u671f\u8054\u7f51\u6218\u7ee9    \u00b7    \u70b9\u9009\u5bf9\u5c40\u53cd\u9988", screenWidth / 2.0F, 429.0F,
                0.62F, TITLE_COLOR);
        // With an empty history, the message is drawn and the loop below does nothing.
        if (cachedInfo.size == 0) {
            drawTitle("\u5c1a\u65e0\u8054\u7f51\u6218\u7ee9", screenWidth / 2.0F, 326.0F, 0.57F, MUTED_COLOR);
        }
        com.badlogic.gdx.utils.JsonValue entry = cachedInfo.child;
        int row = 0;
        while (entry != null) {
            // The next sibling is read before drawing this entry, so the walk does not depend on
            // the drawing code.
            com.badlogic.gdx.utils.JsonValue next = entry.next;
            boolean win = entry.getBoolean("win", false);
            float rowY = 383 - row * 40;
            // Rows are 40 apart, starting at 383. Only compact (pc) layouts draw a row background, which
            // switches to ROW_HOVER_COLOR while the pointer is over the row.
            if (compactLayout) {
                float rowBottom = rowY - 26.0F;
                drawRegion(left, rowBottom, 720.0F, 38.0F, isHovered(left, rowBottom, 720.0F, 40.0F) ? ROW_HOVER_COLOR : ROW_COLOR);
            }
            // "invalid" takes priority over the win flag when choosing the result label.
            String result = entry.getBoolean("invalid") ? "\u65e0\u6548" : win ? "\u80dc\u5229" : "\u6218\u8d25";
            drawScaledText(result, left + 24.0F, rowY, 0.52F, win ? TITLE_COLOR : MUTED_COLOR);
            String heroName = playerData.getString(entry.getString("heroId"), "\u82f1\u96c4");
            drawScaledText(heroName, left + 145.0F, rowY, 0.52F, TEXT_COLOR);
            String mapMode = entry.getString("mapMode");
            drawCenteredText(mapMode, left + 294.0F, rowY, 0.51F, 95.0F, MUTED_COLOR);
            drawScaledText(entry.getInt("kills") + " / " + entry.getInt("deaths") + " / " + entry.getInt("assists"), left + 355.0F, rowY, 0.52F, TEXT_COLOR);
            // Keeps the first ten characters of createdAt, so the value must be at least ten
            // characters long.
            drawScaledText(entry.getString("createdAt").substring(0, 10), left + 537.0F, rowY, 0.51F, MUTED_COLOR);
            // The clickable area matches the row band: 720 wide and 40 high, starting 26 below the
            // text baseline.
            clickTargets.add(new PendingTask(new com.badlogic.gdx.math.Rectangle(left, rowY - 26.0F, 720.0F, 40.0F), new MatchJoinTask(1, entry, this)));
            entry = next;
            row++;
        }
        drawButton("\u8d26\u53f7\u4e0e\u8fdb\u5ea6", left, 109.0F, 352.0F, false, new GameMenuTask(1, this));
        drawButton("\u8fd4\u56de\u5927\u5385", left + 368.0F, 109.0F, 352.0F, true, new GameMenuTask(2, this));
    }

    /**
     * Leaves any battle: clears every match and battle flag, drops the battle state and setup, and
     * closes the connection. The message is kept for the screen shown next.
     */
    public final void exitBattle(String message) {
        resultText = message;
        matchActive = false;
        matchLoading = false;
        battleActive = false;
        battleEnding = false;
        clearBattle();
        roomConfig = null;
        // The sprite cache is reset only on non-compact layouts, the same ones releaseCaches trims.
        if (!compactLayout) {
            BattleConfig cache = battleView;
            if (cache != null) {
                cache.releaseModels();
            }
        }
        // The connection is closed before the reference is cleared, so it is not left open with no
        // owner.
        MatchSession activeConnection = battleState;
        if (activeConnection != null) {
            activeConnection.close();
        }
        battleState = null;
        // Switches to screen 13 last, after all battle state has been torn down.
        phase = 13;
    }

    /** Opens an input prompt, in-game on compact (pc) layouts, otherwise through the platform. */
    public final void showPrompt(String title, String[] labels, Consumer callback) {
        // labels must be non-null, because its length sizes the input buffers.
        boolean mobile = compactLayout;
        PlatformBridge bridge = inputHandler;
        // The in-game dialog is used only on compact (pc) layouts when the platform is not silent; every
        // other case goes to the platform's prompt.
        if (mobile && !bridge.silent()) {
            InputDialog dialog = prompt;
            dialog.visible = true;
            dialog.message = title == null ? "" : title;
            dialog.options = labels;
            // Each label gets a fresh, empty buffer, and focus starts on the first field.
            dialog.inputs = new StringBuilder[labels.length];
            for (int i = 0; i < dialog.options.length; i++) {
                dialog.inputs[i] = new StringBuilder();
            }
            dialog.selectedIndex = 0;
            dialog.onSubmit = callback;
        } else {
            // The title is passed on as given, even if null; only the in-game dialog turns null
            // into "".
            bridge.prompt(title, labels, callback);
        }
    }

    /** Draws text centered on x, shrinking it to fit within maxWidth. */
    public final void drawCenteredText(String text, float x, float y, float scale, float maxWidth, Color color) {
        // Null or empty text draws nothing.
        if (text != null && !text.isEmpty()) {
            BitmapFont font = smallFont;
            // smallFont is used only when it exists and the scale is below 0.64; otherwise
            // chatBox is used.
            if (font == null || !(scale < 0.64F)) {
                font = chatBox;
            }
            // The font is scaled here so that the measurement below matches the size it will be
            // drawn at.
            font.getData().setScale((font == smallFont ? baseY : baseX) * scale);
            GlyphLayout layout = glyphLayout;
            layout.setText(font, text);
            float width = layout.width;
            // Text that is too wide is shrunk to exactly maxWidth. For example, 1000 wide with
            // maxWidth 790 turns scale 0.59 into about 0.466, and the text starts 395 left of x.
            if (width > maxWidth && width > 0.0F) {
                scale *= maxWidth / width;
            } else {
                // Text that already fits keeps its scale, and its real width is used for
                // centering.
                maxWidth = width;
            }
            drawScaledText(text, x - maxWidth / 2.0F, y, scale, color);
        }
    }

    /**
     * Works out which quick sign-in options to offer from credentials stored on the device.
     */
    public final void loadStoredCredentials() {
        // All three flags are cleared first, so they stay false when the account key is empty, in
        // smoke mode, or after a failure.
        autoLogin = false;
        hasRefreshCredential = false;
        hasGuestCredential = false;
        if (!account.baseUrl.isEmpty() && !inputHandler.smoke()) {
            // If a read throws partway through, flags already set stay set. For example, a
            // successful "refresh" read followed by a failed "guest" read leaves only
            // hasRefreshCredential true.
            try {
                hasRefreshCredential = !account.readStored("refresh").isEmpty();
                hasGuestCredential = !account.readStored("guest").isEmpty();
                ApiClient session = account;
                autoLogin = session.hasGuestSession();
            } catch (RuntimeException e) {
                showMessage("\u65e0\u6cd5\u8bfb\u53d6\u672c\u673a\u51ed\u636e\uff0c\u8bf7\u4f7f\u7528\u8d26\u53f7\u767b\u5f55");
            }
        }
    }

    /** Draws left-aligned text, shrinking it to fit within maxWidth. */
    public final void drawScaledText(String text, float x, float y, float scale, float maxWidth, Color color) {
        // Null or empty text draws nothing.
        if (text != null && !text.isEmpty()) {
            float width = measureText(text, scale);
            // Shrinks the scale by maxWidth/width only when the text is too wide. For example, 300
            // wide with a 240 limit at scale 0.5 draws at 0.4. Unlike drawCenteredText, x stays the
            // left edge.
            drawScaledText(text, x, y, width > maxWidth && width > 0.0F ? scale * (maxWidth / width) : scale, color);
        }
    }

    public final void drawRegion(float x, float y, float width, float height, Color color) {
        batch.setColor(color);
        batch.draw(backgroundTexture, x, y, width, height);
        batch.setColor(Color.WHITE);
    }

    /*
     * Builds and keeps up the main game screen. create() resolves the game service origin and builds
     * the ApiClient. It then reads launch arguments for an optional screenshot or benchmark capture,
     * loads preferences and the hero and region JSON, and creates textures and two incremental
     * FreeType fonts; only after all that does it install the input processor. resize() fits a
     * 960-wide, 720-tall logical view to the window and stores the vertical margin in scrollY, which
     * toWorldY uses to map touch Y back into that view. resize() also calls resetTouch, so pointer
     * state never outlives a size change.
     */






    /**
     * -1 means no pointer; resetTouch reports "stop" only when activePointer was 0 or more.
     */

    @Override
    public final void resize(int width, int height) {
        // A zero or negative size is ignored, because it would make scale 0 and the divisions
        // below produce infinite or NaN sizes.
        if (width <= 0 || height <= 0) return;
        resetTouch();
        // Cleared on every resize, so any reader sees null until it is assigned again.
        controlLayoutData = null;
        float designHeight = 720f;
        if (compactLayout) {
            // In compact layout the design height grows with the window: 720 plus 30% of the
            // height above 760, passed to MathUtils.clamp with 720f and 900f. For example, height 1000 gives
            // 720 + 240 * 0.30 = 792 before that call.
            designHeight = MathUtils.clamp(720f + (height - 760f) * 0.30f, 720f, 900f);
        }
        // One scale fits both the 960 design width and the design height. For example, 1280x1080
        // with designHeight 720 gives min(1.333, 1.5) = 1.333, so screenWidth = 960, viewHeight =
        // 810 and marginY = 45.
        float scale = Math.min(width / 960f, height / designHeight);
        screenWidth = width / scale;
        float viewHeight = height / scale;
        float marginX = 0f;
        float marginY = (viewHeight - 720f) * 0.5f;
        this.scrollY = marginY;
        // The arguments span x from 0 to screenWidth and y from -marginY to 720 + marginY, keeping
        // the 0..720 band centred vertically. toWorldY inverts this same span.
        this.batch.getProjectionMatrix().setToOrtho(0f, marginX + screenWidth, -marginY, -marginY + (marginY * 2f + 720f), 0f, 1f);
        lastScreenState = 0;
        if (inputHandler.hybridWebUi()) {
            inputHandler.onHybridResize(width, height);
        }
    }

    public final float toWorldY(int screenY) {
        // Screen Y grows downward, so screenY 0 maps to scrollY + 720 and screenY equal to the
        // window height maps to -scrollY. With scrollY 45 that is 765 at the top and -45 at the
        // bottom.
        return scrollY + 720f - (720f + scrollY * 2f) * screenY / Gdx.graphics.getHeight();
    }

    /**
     * Right-aligns text so it ends at x. If the measured width exceeds maxWidth, the scale is
     * multiplied by maxWidth / textWidth and the width is taken as maxWidth without measuring
     * again. For example, width 300 with maxWidth 200 and scale 1 draws at scale 0.667, starting
     * at x - 200.
     */
    public final void drawFittedText(String text, float x, float y, float scale, float maxWidth, Color color) {
        if (text == null || text.isEmpty()) return;
        float textWidth = measureText(text, scale);
        // The textWidth > 0 check keeps the ratio from dividing by zero.
        if (textWidth > maxWidth && textWidth > 0f) {
            scale *= maxWidth / textWidth;
            textWidth = maxWidth;
        }
        drawScaledText(text, x - textWidth, y, scale, color);
    }

    public final void queueAsyncLoad() {
        // Nothing is queued until login, and none while a connection is already in progress.
        if (!loggedIn) return;
        if (connecting) return;
        // The current account is captured when the task is submitted; a later reassignment of
        // account does not reach this task.
        final ApiClient api = account;
        executor.submit(new StartupTask(this, api, 0));
    }

    public final void resetTouch() {
        // Read before the fields are cleared, so repeated calls report "stop" only once.
        boolean wasTouching = this.activePointer >= 0;
        this.activePointer = -1;
        this.cancelPointer = -1;
        this.activeFingers = -1;
        this.touchX = this.touchY = 0f;
        this.isSpectating = false;
        if (wasTouching) reportAction(0, "stop");
    }

    @Override
    public final void create() {
        System.out.println("Renderer: " + Gdx.gl.glGetString(GL20.GL_RENDERER) + " / " + Gdx.gl.glGetString(GL20.GL_VERSION));
        PlatformBridge host = inputHandler;
        String base = host.gameOrigin();
        // Records whether the host supplied no origin, before any stored fallback replaces base.
        originEmpty = base.isEmpty();
        // The stored service origin is consulted only when the host gave none and smoke() is
        // false. An invalid stored value leaves base empty. A RuntimeException shows a message and
        // continues with the empty base.
        if (originEmpty && !host.smoke()) {
            try {
                String stored = host.read("game.service");
                if (ApiClient.isValidOrigin(stored)) base = stored;
            } catch (RuntimeException ex) {
                showMessage("请重新设置游戏服务");
            }
        }
        account = new ApiClient(host, base);
        // Hybrid web UI starts in phase 1 and skips loadStoredCredentials.
        if (host.hybridWebUi()) {
            phase = 1;
        } else {
            loadStoredCredentials();
        }
        preferences = Gdx.app.getPreferences("valvavo-prefs");
        displaySettings = new DisplaySettings();
        // Screenshot / benchmark capture options from the launch arguments
        String[] args = host.inspectArgs();
        ScreenshotBenchmark capture = null;
        // Each flag takes the following argument only if one exists; a flag in last position is
        // ignored.
        if (args != null && args.length != 0) {
            int perfFrames = 180;
            String captureHero = "pk_jianxian";
            String captureDir = null;
            String screens = "all";
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                if ("--capture-dir".equals(arg) && i + 1 < args.length) {
                    captureDir = args[++i];
                } else if ("--screens".equals(arg) && i + 1 < args.length) {
                    screens = args[++i];
                } else if ("--perf-frames".equals(arg) && i + 1 < args.length) {
                    i++;
                    try {
                        // Keeps the frame count within 0..2000, so 5000 becomes 2000 and -3
                        // becomes 0. An unparsable value leaves 180 but still consumes the
                        // argument.
                        perfFrames = Math.max(0, Math.min(2000, Integer.parseInt(args[i])));
                    } catch (NumberFormatException ignored) {
                    }
                } else if ("--hero".equals(arg) && i + 1 < args.length) {
                    captureHero = args[++i];
                }
            }
            // Capture is built only when --capture-dir is given and not blank. Otherwise
            // --screens, --perf-frames and --hero have no effect.
            if (captureDir != null && !captureDir.isBlank()) {
                LinkedHashSet<String> selected = new LinkedHashSet<>();
                List allScreens = ScreenshotBenchmark.SCREEN_NAMES;
                if ("all".equalsIgnoreCase(screens.trim())) {
                    selected.addAll(allScreens);
                } else {
                    // Names are trimmed and lower-cased, and unknown names are dropped. The
                    // LinkedHashSet keeps first-seen order and removes duplicates.
                    for (String part : screens.split(",")) {
                        String screenName = part.trim().toLowerCase(Locale.ROOT);
                        if (!screenName.isEmpty() && allScreens.contains(screenName)) {
                            selected.add(screenName);
                        }
                    }
                }
                // Without a perf run there must be at least one screen to capture
                if (selected.isEmpty() && perfFrames <= 0) {
                    // For example, --screens with only unknown names and --perf-frames 0 ends up
                    // capturing every screen.
                    selected.addAll(allScreens);
                }
                capture = new ScreenshotBenchmark(Path.of(captureDir), new ArrayList<>(selected), perfFrames, captureHero);
            }
        }
        benchmark = capture;
        // The fps cap and vsync from DisplaySettings are applied only in compact layout when no
        // capture run is active.
        if (compactLayout && benchmark == null) host.applyDisplay(displaySettings.fpsCap, displaySettings.vsync);
        // Defaults to 2 in compact layout and 1 otherwise, then goes through MathUtils.clamp with 0 and 2.
        graphicsQuality = MathUtils.clamp(preferences.getInteger("quality", compactLayout ? 2 : 1), 0, 2);
        showFps = preferences.getBoolean("showFps", true);
        floatingJoystick = preferences.getBoolean("floatingJoystick", true);
        JsonValue root = new JsonReader().parse(Gdx.files.internal("heroes.json").readString("UTF-8"));
        playerData = root;
        // Every top-level key of heroes.json becomes a hero id, in file order.
        for (JsonValue cur = root.child; cur != null; cur = cur.next) {
            heroIds.add(cur.name);
        }
        // A heroId that is not a key of heroes.json is replaced by the first id.
        if (heroIds.size() > 0 && !playerData.has(heroId)) {
            heroId = (String) heroIds.get(0);
        }
        if (Gdx.files.internal("version.txt").exists()) {
            String loaded = Gdx.files.internal("version.txt").readString("UTF-8").trim();
            // version changes only when version.txt exists and holds non-blank text.
            if (!loaded.isEmpty()) version = loaded;
        }
        if (Gdx.files.internal("hero_meta.json").exists()) {
            // hero_meta.json is optional; without it bodyFont stays null and the glyph pass below
            // skips it.
            bodyFont = new JsonReader().parse(Gdx.files.internal("hero_meta.json").readString("UTF-8"));
        }
        JsonValue regionsRoot = new JsonReader().parse(Gdx.files.internal("regions.json").readString("UTF-8"));
        Iterator<JsonValue> regionIt = regionsRoot.iterator();
        while (regionIt.hasNext()) {
            // Each region maps id to name in iconCache, and the ids keep file order in logEntries;
            // the first id becomes adventureId.
            JsonValue node = regionIt.next();
            String id = node.getString("id");
            iconCache.put(id, node.getString("name"));
            logEntries.add(id);
        }
        if (!logEntries.isEmpty()) {
            adventureId = (String) logEntries.get(0);
        }
        audioManager = new AudioManager2();
        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
        backgroundTexture2 = new Texture(Gdx.files.internal("gate.jpg"), null, true);
        backgroundTexture2.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
        // Each TextureSupplier index 0..5 feeds one texture. Only the textures built with true
        // here and for gate.jpg get MipMapLinearLinear filtering.
        backgroundTexture = new Texture(new PixmapTextureData(new TextureSupplier(0), false));
        backdropTexture = new Texture(new PixmapTextureData(new TextureSupplier(1), true));
        backdropTexture.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
        avatarTexture = new Texture(new PixmapTextureData(new TextureSupplier(2), false));
        avatarTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        frameRegion = new Texture(new PixmapTextureData(new TextureSupplier(3), false));
        frameRegion.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        avatarSprite = new Texture(new PixmapTextureData(new TextureSupplier(4), false));
        avatarSprite.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        heroTexture = new Texture(new PixmapTextureData(new TextureSupplier(5), false));
        heroTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // The two textures built with 8f get 9 on every side below, and the two built with 10f get
        // 10.
        cornerRegionSmall = createGradientTexture(8f, 0f);
        boxRegion = createGradientTexture(8f, 1.5f);
        backTexture = createGradientTexture(10f, 0f);
        backgroundTexture3 = createGradientTexture(10f, 1.4f);
        frameNinePatch = new com.badlogic.gdx.graphics.g2d.NinePatch(cornerRegionSmall, 9, 9, 9, 9);
        atlas2 = new com.badlogic.gdx.graphics.g2d.NinePatch(boxRegion, 9, 9, 9, 9);
        atlas3 = new com.badlogic.gdx.graphics.g2d.NinePatch(backTexture, 10, 10, 10, 10);
        largeFrameNinePatch = new com.badlogic.gdx.graphics.g2d.NinePatch(backgroundTexture3, 10, 10, 10, 10);
        // Caps the page size the incremental fonts can allocate at 2048 pixels.
        FreeTypeFontGenerator.setMaxTextureSize(2048);
        fontGenerator = new FreeTypeFontGenerator(Gdx.files.absolute(host.font()));
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // The body size follows the window height: 4.6% in compact layout and 5.2% otherwise. For
        // example, a 720-pixel window gives round(37.44) = 37 in the non-compact case before MathUtils.clamp
        // with 28 and 44.
        int bodySize = compactLayout
                ? MathUtils.clamp(Math.round(Gdx.graphics.getHeight() * 0.046f), 28, 46)
                : MathUtils.clamp(Math.round(Gdx.graphics.getHeight() * 0.052f), 28, 44);
        param.size = bodySize;
        // Stored as 36 divided by the pixel size, so size 36 gives 1.0 and size 44 gives about
        // 0.818.
        baseX = 36f / bodySize;
        // Incremental fonts rasterize glyphs when they are first used, which is why every expected
        // glyph is laid out below.
        param.incremental = true;
        param.padTop = param.padBottom = param.padLeft = param.padRight = 2;
        param.shadowOffsetX = param.shadowOffsetY = 1;
        param.shadowColor = new Color(0.02f, 0.08f, 0.10f, 0.76f);
        param.magFilter = TextureFilter.Linear;
        param.minFilter = TextureFilter.Linear;
        chatBox = fontGenerator.generateFont(param);
        // Integer positions are off so scaled text is not snapped to whole pixels.
        chatBox.setUseIntegerPositions(false);
        FreeTypeFontGenerator.FreeTypeFontParameter smallParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
        int smallSize = compactLayout
                ? MathUtils.clamp(Math.round(Gdx.graphics.getHeight() * 0.022f), 20, 28)
                : MathUtils.clamp(Math.round(Gdx.graphics.getHeight() * 0.032f), 14, 24);
        smallParam.size = smallSize;
        // Like baseX, but for the small font: size 18 gives 2.0.
        baseY = 36f / smallSize;
        smallParam.incremental = true;
        smallParam.padTop = smallParam.padBottom = smallParam.padLeft = smallParam.padRight = 2;
        smallParam.shadowOffsetX = smallParam.shadowOffsetY = 1;
        smallParam.shadowColor = new Color(0.02f, 0.08f, 0.10f, 0.72f);
        smallParam.magFilter = TextureFilter.Linear;
        smallParam.minFilter = TextureFilter.Linear;
        smallFont = fontGenerator.generateFont(smallParam);
        smallFont.setUseIntegerPositions(false);
        // Lay out every glyph the UI may show so the incremental fonts render them up front
        StringBuilder glyphText = new StringBuilder(1024);
        glyphText.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz:/.-+%()[]\u00b7|\u00d7\u2192\u2022 \u51cc\u9704\u51b2\u7a81\u5929\u5ead\u5996\u76df\u4ed9\u4fa0\u5bf9\u6218\u5f00\u59cb\u8fd4\u56de\u786e\u8ba4\u53d6\u6d88\u767b\u5f55\u8d26\u53f7\u8bbe\u7f6e\u5546\u57ce\u7075\u7eb9\u89c2\u6218\u798f\u5229\u4ed9\u53cb\u90ae\u4ef6\u6392\u4f4d\u6f14\u6b66\u82f1\u96c4\u88c5\u5907\u91d1\u77f3\u7389\u5238\u666e\u653b\u63a8\u5854\u8865\u5175\u56de\u57ce\u63d2\u773c\u836f\u6c34\u6cd5\u5b9d\u9752\u8d64\u80dc\u8d25\u5c40\u7ea7\u8865\u65ad\u6c5f\u5251\u5b97\u5965\u672f\u91cd\u94f8\u8005\u7ec7\u661f\u8005\u7384\u9704\u74e6\u683c\u7eb3\u83b1\u62c9\u82cd\u9f99\u6df7\u6c8c\u9b54\u5c0a\u7ed3\u754c\u529f\u6cd5\u5178\u7c4d\u8fde\u62db\u63a8\u8350\u751f\u547d\u653b\u51fb\u6cd5\u5f3a\u62a4\u7532\u9b54\u6297\u79fb\u901f\u5c04\u7a0b\u66b4\u51fb\u51b7\u5374\u5168\u5c4f\u753b\u8d28\u58f0\u97f3\u5782\u76f4\u540c\u6b65");
        if (playerData != null) {
            for (JsonValue cur = playerData.child; cur != null; cur = cur.next) {
                // Each hero entry adds whatever cur.asString() returns to the glyph text.
                glyphText.append(cur.asString());
            }
        }
        if (bodyFont != null) {
            for (JsonValue meta = bodyFont.child; meta != null; meta = meta.next) {
                // Missing keys default to "", so absent metadata adds nothing.
                glyphText.append(meta.getString("title", ""));
                glyphText.append(meta.getString("passiveName", ""));
                glyphText.append(meta.getString("comboName", ""));
                glyphText.append(meta.getString("orderTitle", ""));
                JsonValue skills = meta.get("skills");
                if (skills != null) {
                    for (JsonValue skill = skills.child; skill != null; skill = skill.next) {
                        glyphText.append(skill.getString("name", ""));
                    }
                }
            }
        }
        String usedGlyphs = glyphText.toString();
        // Both fonts are laid out with the same text so each one rasterizes every glyph.
        glyphLayout.setText(chatBox, usedGlyphs);
        glyphLayout.setText(smallFont, usedGlyphs);
        // Round avatars are built ahead of time only in compact layout.
        if (compactLayout) {
            for (String heroName : (ArrayList<String>) heroIds) {
                // A name not found in heroes.json falls back to pk_jianxian, so several heroes can
                // share one cache key.
                String heroIdSafe = playerData != null && playerData.has(heroName) ? heroName : "pk_jianxian";
                String cacheKey = "avatar_round/" + heroIdSafe;
                // A key already cached or a missing avatar file is skipped, so each texture is
                // built at most once.
                if (textureCache.containsKey(cacheKey)) continue;
                FileHandle source = Gdx.files.internal("models/avatar_" + heroIdSafe + ".png");
                if (!source.exists()) continue;
                GLTexture circle = new Texture(new PixmapTextureData(new CirclePixmapSupplier(source, 0), true));
                circle.setFilter(TextureFilter.MipMapLinearLinear, TextureFilter.Linear);
                textureCache.put(cacheKey, circle);
            }
        }
        // Key code 4 is the Android back key; catching it keeps the system from handling it.
        Gdx.input.setCatchKey(4, true);
        // Input is installed only after every resource above exists, so handlers never see
        // half-built state.
        Gdx.input.setInputProcessor(new GameInputAdapter(this));
        // The hybrid UI is attached last, once the screen is fully set up.
        if (host.hybridWebUi()) {
            host.onHybridAttach(this);
        }
    }


    /*
     * Draws the team-room lobby, registers clickable areas, looks up config and display text, forwards
     * player actions to the running battle and tears state down when the player is kicked out or the
     * screen is disposed. Drawing code adds PendingTask entries to clickTargets, either as fresh
     * objects (addSeatButton) or as objects recycled from clickPool by addClickArea, with entryCount
     * as the reuse cursor. Seat data is read from inputController.room, display names from playerData
     * and the local identity from account. onKickedOut and dispose both release the minimap texture
     * and call closeResource, but only dispose frees the textures, audio, fonts and executor.
     */
    /**
     * Cursor into clickPool: entries below this index have already been handed out by
     * addClickArea, so the pool only stops growing if this is lowered between passes.
     */
    public JsonValue boosterList;
    public JsonValue boosterResult;
    public JsonValue achievements;
    /**
     * Areas registered for the current pass; addClickArea fills it from clickPool, while
     * addSeatButton adds new PendingTask objects that never enter the pool.
     */
    public String touchRoot;
    public String activeKey;
    public int currentIndex;
    /**
     * Switches seat rows to the custom hover drawing in addSeatButton, adds slot numbers to empty
     * seats and makes getLeftInset return 0.
     */

    // Drops the session after the account was taken over by another device.
    public final void onKickedOut(String message) {
        // Releases resources first, and ends a battle only if one exists, before the session and
        // per-login data are cleared.
        closeResource();
        disposeMinimapTexture();
        if (battleState != null) {
            endBattle();
        }
        account.clearSession();
        loggedIn = false;
        achievements = null;
        roomConfig = null;
        gameState = null;
        assets.reset();
        config = null;
        // Phase 2 is the only phase value this file ever assigns.
        phase = 2;
        // A null or empty server message falls back to the built-in text, so the player always
        // sees a notice.
        showMessage(message == null || message.isEmpty()
                ? "\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55\uff0c\u5f53\u524d\u8fde\u63a5\u5df2\u65ad\u5f00\uff1b\u5982\u975e\u672c\u4eba\u64cd\u4f5c\u8bf7\u53ca\u65f6\u4fee\u6539\u5bc6\u7801"
                : message);
    }

    public final void drawRoomScreen() {
        // Left edge of the two team columns: with screenWidth 1280, w = 209, the panel starts at
        // 181, and the red column starts at 209 + 440 = 649.
        float w = screenWidth / 2f - 431f;
        drawPanel(w - 28, 34f, 918f, 652f);
        // Until a room snapshot arrives, only a title and a button wired to GameMenuTask(20) are
        // drawn, and the method returns before any seat data is read.
        if (inputController == null || inputController.room == null) {
            drawTitle("正在连接组队大厅…", screenWidth / 2f, 416f, 0.85f, shadowColor);
            drawButton("取消", screenWidth / 2f - 150f, 164f, 300f, false, new GameMenuTask(20, this));
            return;
        }

        JsonValue root = inputController.room;
        drawTitle(AppUtils.concatPair("房间号   ", root.getString("code")), screenWidth / 2f, 646f, 0.84f, shadowColor);
        drawTitle(AppUtils.concatPair(getRegionName(account.regionId), "    ·    同区好友可使用房间号加入"),
                screenWidth / 2f, 600f, 0.52f, mutedTextColor);

        // Only player seats are ANDed in; empty and bot seats leave it untouched, so a room
        // holding only bots still counts as all ready.
        boolean allReady = true;
        for (int teamIndex = 0; teamIndex < 2; teamIndex++) {
            String teamKey = teamIndex == 0 ? "blue" : "red";
            float panelX = w + teamIndex * 440;
            drawTitle(teamIndex == 0 ? "青玉阵营" : "丹霞阵营",
                    panelX + 211f, 549f, 0.6f, teamIndex == 0 ? mutedTextColor : shadowColor);

            for (int i = 0; i < 5; i++) {
                // Expects each team array to hold at least five seats.
                JsonValue slot = root.get(teamKey).get(i);
                // Seat rows sit 62 units apart: y = 456, 394, 332, 270, 208.
                float y = 456 - i * 62;
                String kind = slot.getString("kind");

                if (kind.equals("empty")) {
                    String text = compactLayout ? (i + 1) + "  号位    ·    移至此处" : "移至此处";
                    // For the owner, the seat button shrinks to 250 so the 161-wide bot button at
                    // +261 fits beside it: 261 + 161 = 422, the full row width.
                    float bw = inputController.isOwner() ? 250f : 422f;
                    // The last argument of SlotActionTask selects the action: 0 here for moving to
                    // the seat, 1 for adding a bot, 2 for removing a bot.
                    addSeatButton(text, panelX, y, bw, teamIndex == 0, new SlotActionTask(this, teamKey, i, 0));

                    if (inputController.isOwner()) {
                        drawButton("加入人机", panelX + 261, y, 161f, false, new SlotActionTask(this, teamKey, i, 1));
                    }
                } else if (kind.equals("bot")) {
                    String text = "人机" + (inputController.isOwner() ? "   ·   点击移除" : "");
                    addSeatButton(text, panelX, y, 422f, teamIndex == 0, new SlotActionTask(this, teamKey, i, 2));
                } else {
                    // Marks the local player's own seat by comparing roleId against the account,
                    // which picks the highlight colours and the prefix on the label.
                    boolean isMe = slot.getString("roleId").equals(account.roleId);
                    String roleHeroId = slot.getString("heroId", "");
                    boolean ready = slot.getBoolean("ready", false);
                    allReady &= ready;

                    // A hero id that is missing from playerData, or empty, shows the default label
                    // instead.
                    String heroName = playerData.getString(roleHeroId, "自动选择");
                    String text = slot.getString("name") + "   ·   " + heroName + "   " + (ready ? "已准备" : "准备中");

                    drawSmallButton(panelX, y, 422f, 56f, isMe ? ShopStyle.TEAL_LIGHT :
                            (teamIndex == 0 ? ShopStyle.TEAL_BUTTON : ShopStyle.RED_DARK));

                    drawMediumButton(panelX, y, 422f, 56f, isMe ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);

                    // The icon is drawn only for a known hero id: the card texture is used when
                    // loadCardTexture returns one, otherwise drawHeroIcon draws it.
                    if (!roleHeroId.isEmpty() && playerData.has(roleHeroId)) {
                        Texture heroIcon = loadCardTexture(roleHeroId);
                        if (heroIcon != null) {
                            drawRegionFit(heroIcon, panelX + 8, y + 6, 44f, 44f, 0.08f);
                        } else {
                            drawHeroIcon(roleHeroId, panelX + 8, y + 6, 44f);
                        }
                    }

                    drawScaledText(AppUtils.concatPair(isMe ? "[我] " : "", text), panelX + 62, y + 37, 0.46f, 348f,
                            isMe ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                }
            }
        }

        drawTitle("点击空位换边，开局后其余空位由人机补齐", screenWidth / 2f, 189f, 0.49f, mutedTextColor);

        // The bottom buttons have widths 222, 240 and 372 with 14-unit gaps, ending at w + 862.
        drawButton("退出房间", w, 86f, 222f, false, new GameMenuTask(21, this));
        drawButton("选择英雄", w + 236, 86f, 240f, false, new GameMenuTask(22, this));

        if (inputController.isOwner()) {
            // The owner's start task receives allReady; a non-owner's task receives its current
            // ready flag, so the same button toggles the flag.
            drawButton("开始对局", w + 490, 86f, 372f, true, new LobbyTask(this, allReady, 1));
        } else {
            boolean myReady = inputController.findOwnSeat().getBoolean("ready", false);
            drawButton(myReady ? "取消准备" : "准备就绪", w + 490, 86f, 372f, !myReady, new LobbyTask(this, myReady, 2));
        }
    }

    public final String getConfigString(String section, String key, String defaultValue) {
        return getConfigOrDefault(section, key, defaultValue);
    }

    public final void addSeatButton(String label, float x, float y, float w, boolean enabled, SlotActionTask task) {
        if (!compactLayout) {
            drawButton(label, x, y, w, false, task);
            return;
        }

        // In debug mode the seat registers its own PendingTask and draws a 3-wide stripe in a
        // colour chosen by enabled, which the caller sets true for the first team.
        boolean hover = isHovered(x, y, w, 56f);
        clickTargets.add(new PendingTask(new Rectangle(x, y, w, 56f), task, 0));

        drawSmallButton(x, y, w, 56f, hover ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL);
        drawRegion(x + 1f, y + 8f, 3f, 40f, enabled ? ShopStyle.CYAN : ShopStyle.CORAL);
        drawMediumButton(x, y, w, 56f, hover ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);
        drawCenteredText(label, x + w / 2f, y + 37f, 0.48f, w - 18f,
                hover ? ShopStyle.TEXT_LIGHT : mutedTextColor);
    }

    @Override
    public final void dispose() {
        // Set before any teardown starts.
        connecting = true;

        if (inputHandler.hybridWebUi()) {
            inputHandler.onHybridDispose();
        }

        disposeMinimapTexture();
        closeResource();

        // Hands control back to the parent screen and drops its pending request.
        if (parentScreen != null) {
            parentScreen.active = true;
            parentScreen.pendingRequest = null;
        }

        // shutdownNow interrupts running tasks and discards queued ones.
        executor.shutdownNow();
        account.shutdown();

        if (battleState != null) {
            battleState.close();
        }

        if (battleView != null) {
            battleView.dispose();
        }

        for (Texture texture : (Collection<Texture>) textureCache2.values()) {
            texture.dispose();
        }

        for (Texture texture : (Collection<Texture>) textureCache.values()) {
            texture.dispose();
        }

        audioManager.dispose();
        batch.dispose();
        // These fields, together with backdropTexture, backgroundTexture, chatBox and
        // fontGenerator, are disposed with no null check, so they must be set before dispose runs;
        // the textures below are guarded because they may be null.
        backgroundTexture2.dispose();

        if (avatarTexture != null) avatarTexture.dispose();
        if (frameRegion != null) frameRegion.dispose();
        if (avatarSprite != null) avatarSprite.dispose();
        if (heroTexture != null) heroTexture.dispose();
        if (cornerRegionSmall != null) cornerRegionSmall.dispose();
        if (boxRegion != null) boxRegion.dispose();
        if (backTexture != null) backTexture.dispose();
        if (backgroundTexture3 != null) backgroundTexture3.dispose();

        backdropTexture.dispose();
        backgroundTexture.dispose();
        chatBox.dispose();

        if (smallFont != null) smallFont.dispose();

        fontGenerator.dispose();
    }

    public final String getConfigOrDefault(String section, String key, String defaultValue) {
        // Returns defaultValue when bodyFont is null or when the section or key is missing.
        if (bodyFont != null && bodyFont.has(section)) {
            JsonValue sectionData = bodyFont.get(section);
            if (sectionData != null && sectionData.has(key)) {
                return sectionData.getString(key, defaultValue);
            }
        }
        return defaultValue;
    }

    public final void sendSeatCommand(IoTask task, Runnable runnable) {
        // Wraps the task in a SeatCommandTask with code 4 and runs it through startLoading, which
        // also receives the runnable.
        startLoading(new SeatCommandTask(task, 4), runnable);
    }

    public final void reportAction(int actionType, String targetId) {
        try {
            // The field is copied to a local so that a concurrent reset to null cannot slip in
            // between the check and the call.
            MatchSession session = battleState;
            if (session != null) {
                // The script's action call takes the target id, the last touch position as doubles
                // and the action type.
                Object[] args = new Object[4];
                args[0] = targetId;
                args[1] = (double) cameraX2;
                args[2] = (double) cameraY2;
                args[3] = actionType;
                session.battleObject.invokeVoid("action", args);
            }
        } catch (Throwable error) {
            // Any Throwable, including errors from the script call, goes to handleBattleFailure
            // instead of propagating to the caller.
            handleBattleFailure(error);
        }
    }

    public final String localizeKey(String key) {
        // Falls back to the key itself when playerData is null or has no entry for it.
        return playerData != null && playerData.has(key) ? playerData.getString(key) : key;
    }

    public final float getLeftInset() {
        return compactLayout
                ? 0f
                : Gdx.graphics.getSafeInsetLeft() * screenWidth / Math.max(1, Gdx.graphics.getWidth());
    }

    // Reuses pooled click areas before allocating new ones.
    public final void addClickArea(float x, float y, float w, float h, Runnable runnable) {
        PendingTask task;
        // When entryCount is below the pool size, the next pooled task gets new bounds and a new
        // callback; otherwise a new task is created and appended, so the pool grows by one.
        if (entryCount < clickPool.size()) {
            task = (PendingTask) clickPool.get(entryCount++);
            task.host.set(x, y, w, h);
            task.callback = runnable;
        } else {
            task = new PendingTask(new Rectangle(x, y, w, h), runnable, 0);
            clickPool.add(task);
            entryCount++;
        }
        clickTargets.add(task);
    }


    /*
     * Holds the state of a hero-selection screen and draws it through drawContent. That method lays
     * the screen out as a hero roster with class-filter tabs and a paged card grid, a detail column
     * with portrait, stats, ratings, skins and a trial button, a right panel with four tab pages, and
     * a bottom command button. Each clickable element receives a task object that carries this screen
     * or hud plus an integer code. Those tasks are the only link from drawing to input. drawContent
     * reads hud.selectedTab, hud.lastIndex, hud.pageIndex and hud.hoverIndex on every call, and it
     * writes hud.lastIndex back after clamping it to the valid page range.
     */
    /**
     * Chooses between a centred, size-capped panel and a full-width panel drawn over a background
     * image.
     */

    // Draws the hero roster, the selected hero's details and the tabbed info panel.
    public final void drawContent() {
        float panelW;
        float panelH;
        float panelX;
        float panelY;
        // Compact case, for example with screenWidth 1600 and scrollY 0: panelW = min(1260, 1572)
        // = 1260, panelH = min(664, 694) = 664, panelX = 170, panelY = 28.
        if (compactLayout) {
            panelW = Math.min(1260f, screenWidth - 28f);
            panelH = Math.min(664f, 720f + scrollY - 26f);
            panelX = (screenWidth - panelW) * 0.5f;
            panelY = (720f - panelH) * 0.5f;
            drawPanel(panelX, panelY, panelW, panelH);
        } else {
            // Wide case: the panel runs from the left inset to the right inset, is never narrower
            // than 540, and always spans the full 720 height. It sits on a 0.35-alpha background,
            // a translucent overlay and a top band starting at 666.
            final float leftInset = getLeftInset();
            final float rightInset = getRightInsetScale();
            final Texture background = loadMobileTexture("lobby_hall_xianxia.jpg");
            if (background != null) {
                drawRegionFit(background, 0f, -scrollY, screenWidth, 720f + 2f * scrollY, 0.35f);
            }
            drawRegion(0f, -scrollY, screenWidth, 720f + 2f * scrollY, Color.valueOf("061f26e0"));
            drawRegion(0f, 666f, screenWidth, 54f + scrollY, ShopStyle.TEAL_MID);
            panelX = leftInset;
            panelY = 0f;
            panelW = Math.max(540f, screenWidth - panelX - rightInset);
            panelH = 720f;
        }
        // hero is null when the table is missing or has no entry, and every later read checks for
        // null and falls back to a literal default.
        final JsonValue hero = bodyFont != null ? bodyFont.get(heroId) : null;
        final float contentX = panelX + 18f;
        final float titleY = panelY + panelH - 46f;
        drawLabeledButton("← 返回大厅", contentX, titleY, 122f, 34f, false, new MenuActionTask(21, this));

        // Panel header.
        drawScaledText("仙将与备战 (" + heroIds.size() + ")", panelX + 148f, panelY + panelH - 20f, 0.60f, 240f, ShopStyle.TEXT_LIGHT);
        final String currentLine = "当前出战：" + localizeKey(heroId) + " · " + getConfigOrDefault(heroId, "title", "");
        drawFittedText(currentLine, panelX + panelW - 56f, panelY + panelH - 22f, 0.40f, 320f, Palette.MINT);
        ShopStyle.drawCloseButton(this, panelX + panelW - 28f, panelY + panelH - 28f, 14f, new MenuActionTask(22, this));
        drawRegion(panelX + 16f, panelY + panelH - 54f, panelW - 32f, 1.2f, ShopStyle.DIVIDER);

        // The roster is 23% of the panel width, capped at 248; with panelW 1260 that is 289.8, so
        // 248 is used. Its height runs from 64 above the panel bottom to 62 below the panel top.
        final float roster_w = Math.min(248f, panelW * 0.23f);
        final float roster_x = contentX, roster_y = panelY + 64f, roster_top = panelY + panelH - 62f, roster_h = roster_top - roster_y;
        drawSmallButton(roster_x, roster_y, roster_w, roster_h, ShopStyle.DEEP_TEAL);
        if (ShopStyle.DIVIDER != null) drawMediumButton(roster_x, roster_y, roster_w, roster_h, ShopStyle.DIVIDER);

        // The first row holds filter tabs 0–3 with 3-unit gaps; with roster_w 248 each tab is
        // (248-16-9)/4 = 55.75 wide. Each tab carries its own index, and it is drawn as selected
        // when that index equals hud.selectedTab.
        final float tab_w = (roster_w - 16f - 9f) / 4f, tab_y = roster_top - 30f;
        for (int i = 0; i < 4; i++) ShopStyle.drawToggleSwitch(this, roster_x + 8f + i * (tab_w + 3f), tab_y, tab_w, 22f, BuildPanels.CLASS_FILTERS[i], hud.selectedTab == i, new IntAssignTask(hud, i, 0));
        // The second row holds filter tabs 4–6, three per row, 25 units below the first.
        final float tab_w_2 = (roster_w - 16f - 6f) / 3f, tab_y_2 = tab_y - 25f;
        for (int i = 4; i < 7; i++) ShopStyle.drawToggleSwitch(this, roster_x + 8f + (i - 4) * (tab_w_2 + 3f), tab_y_2, tab_w_2, 22f, BuildPanels.CLASS_FILTERS[i], hud.selectedTab == i, new IntAssignTask(hud, i, 1));

        final ArrayList filtered = new ArrayList();
        // Tab 0 keeps every hero. Any other tab keeps heroes whose "role" value contains that
        // tab's label as a substring.
        for (final String id : (ArrayList<String>) heroIds) {
            if (hud.selectedTab == 0 || getConfigOrDefault(id, "role", "").contains(BuildPanels.CLASS_FILTERS[hud.selectedTab])) filtered.add(id);
        }
        // When no hero matches, the grid falls back to the full list instead of showing nothing.
        if (filtered.isEmpty()) filtered.addAll(heroIds);

        // Paged card grid.
        final int cols = filtered.size() > 3 ? 2 : 1;
        final int rows = cols == 2 ? 4 : 3, perPage = cols * rows;
        final int pages = Math.max(1, (filtered.size() + perPage - 1) / perPage);
        // The stored page is clamped on every draw, so a filter that shrinks the list cannot leave
        // the grid on a page past the end.
        hud.lastIndex = MathUtils.clamp(hud.lastIndex, 0, pages - 1);
        final float page_h = pages > 1 ? 30f : 0f;
        final float content_bottom = roster_y + 10f;
        final float grid_top = tab_y_2 - 8f, grid_bottom = content_bottom + page_h;
        final float card_w = (roster_w - 16f - (cols - 1) * 6f) / cols;
        // Card height is the smaller of the column-specific cap and an equal share of the grid
        // height after 6-unit row gaps.
        final float card_h = Math.min(cols == 2 ? 116f : 138f, (grid_top - grid_bottom - Math.max(0, rows - 1) * 6f) / rows);
        final int start = hud.lastIndex * perPage;
        final int end = Math.min(filtered.size(), start + perPage);
        for (int index = start; index < end; index++) {
            final int slot = index - start, col = slot % cols, row = slot / cols;
            final String id = (String) filtered.get(index);
            final boolean active = id.equals(heroId);
            final float x = roster_x + 8f + col * (card_w + 6f), y = grid_top - card_h - row * (card_h + 6f);
            // Rows are laid out top-down with falling y, so the first card that would overlap the
            // page-control band ends the loop for all later cards.
            if (y < roster_y + page_h + 4f) break;
            final boolean hovered = isHovered(x, y, card_w, card_h);
            final Texture portrait = loadCardTexture(id);
            // With a portrait, the card shows the image, then a shadow overlay when the card is
            // not the selected hero. Without one, it gets a flat fill whose colour marks the
            // active or hovered state.
            if (portrait != null) {
                drawRegionFit(portrait, x + 1f, y + 1f, card_w - 2f, card_h - 2f, 0.08f);
                if (!active) drawRegion(x + 1f, y + 1f, card_w - 2f, card_h - 2f, BuildPanels.SHADOW_COLOR);
                drawIcon(x + 1f, y + 1f, card_w - 2f, card_h * 0.58f, 0.94f, true);
            } else {
                drawSmallButton(x, y, card_w, card_h, active ? ShopStyle.TEAL_LIGHT : hovered ? ShopStyle.ACCENT_DARK : ShopStyle.PANEL_BG);
            }
            drawMediumButton(x, y, card_w, card_h, active ? ShopStyle.TEXT_LIGHT : hovered ? Palette.GOLD : ShopStyle.DIVIDER);
            if (active) drawRegion(x + 1f, y + 8f, 3f, card_h - 16f, ShopStyle.TEXT_LIGHT);

            // Role badge, name and title.
            final String role = getConfigOrDefault(id, "role", "战士");
            drawSmallButton(x + 5f, y + card_h - 21f, 34f, 16f, ShopStyle.RUST);
            if (ShopStyle.DIVIDER != null) drawMediumButton(x + 5f, y + card_h - 21f, 34f, 16f, ShopStyle.DIVIDER);
            drawCenteredText(role, x + 22f, y + card_h - 9.5f, 0.24f, 30f, ShopStyle.TEXT_LIGHT);
            drawScaledText(localizeKey(id), x + 7f, y + 30f, cols == 2 ? 0.38f : 0.48f, card_w - 14f, active ? ShopStyle.TEXT_LIGHT : Color.WHITE);
            drawScaledText(getConfigOrDefault(id, "title", ""), x + 7f, y + 13f, cols == 2 ? 0.25f : 0.31f, card_w - 14f, Palette.MINT);
            localizeKey(id);
            // The whole card area gets a click target that carries the hero id and code 6.
            addClickArea(x, y, card_w, card_h, new GameActionTask2(hud, this, id, 6));
        }
        // Page controls appear only for multi-page lists. The counter is 1-based, and the
        // next-page task is handed the total page count.
        if (pages > 1) {
            final float page_control_y = roster_y + 6f;
            ShopStyle.drawToggleSwitch(this, roster_x + 8f, page_control_y, 54f, 24f, "上页", false, new ActionRunnable(hud, 4));
            drawCenteredText((hud.lastIndex + 1) + " / " + pages, roster_x + roster_w * 0.5f, page_control_y + 17f, 0.30f, 64f, ShopStyle.GOLD);
            ShopStyle.drawToggleSwitch(this, roster_x + roster_w - 62f, page_control_y, 54f, 24f, "下页", false, new IntAssignTask(hud, pages, 2));
        }

        final float portrait_panel_x = roster_x + roster_w + 12f;
        // The detail column takes 36% of the width left after the roster, capped at 312. With
        // panelW 1260 and roster_w 248, (1260-248-56)*0.36 = 344.16, so 312 is used.
        final float portrait_panel_w = Math.min(312f, (panelW - roster_w - 56f) * 0.36f);
        drawSmallButton(portrait_panel_x, roster_y, portrait_panel_w, roster_h, ShopStyle.PANEL_BG);
        if (Palette.GOLD != null) drawMediumButton(portrait_panel_x, roster_y, portrait_panel_w, roster_h, Palette.GOLD);
        final Texture detailPortrait = loadCardTexture(heroId);
        final float portrait_h = roster_h * 0.44f, portrait_y = roster_top - portrait_h - 8f;
        if (detailPortrait != null) {
            drawRegionFit(detailPortrait, portrait_panel_x + 8f, portrait_y, portrait_panel_w - 16f, portrait_h, 0.10f);
            drawIcon(portrait_panel_x + 8f, portrait_y, portrait_panel_w - 16f, portrait_h * 0.52f, 0.96f, true);
            drawMediumButton(portrait_panel_x + 8f, portrait_y, portrait_panel_w - 16f, portrait_h, ShopStyle.DIVIDER);
        } else {
            drawHeroIcon(heroId, portrait_panel_x + portrait_panel_w * 0.5f - 60f, portrait_y + 24f, 120f);
        }
        // A missing "difficulty" reads as 2, and any value is clamped into 1..5. With no hero
        // record the value is 2.
        final int difficulty = hero != null ? MathUtils.clamp(hero.getInt("difficulty", 2), 1, 5) : 2;
        drawScaledText(localizeKey(heroId), portrait_panel_x + 16f, portrait_y + 46f, 0.58f, portrait_panel_w * 0.54f, ShopStyle.TEXT_LIGHT);
        drawScaledText(AppUtils.concatTriple(getConfigOrDefault(heroId, "title", ""), " · ", getConfigOrDefault(heroId, "lanes", "")), portrait_panel_x + 16f, portrait_y + 21f, 0.30f, portrait_panel_w - 32f, Palette.MINT);
        drawLargeButton(portrait_panel_x + portrait_panel_w - 86f, portrait_y + 28f, 72f, 22f, ShopStyle.PANEL_TEAL);
        if (ShopStyle.DIVIDER != null) drawFrame(portrait_panel_x + portrait_panel_w - 86f, portrait_y + 28f, 72f, 22f, ShopStyle.DIVIDER);
        drawCenteredText("难度 " + difficulty + "/5", portrait_panel_x + portrait_panel_w - 50f, portrait_y + 43f, 0.29f, 64f, ShopStyle.TEXT_LIGHT);

        // Base stats, with defaults when the hero record has none.
        final float stats_y = portrait_y - 10f;
        final JsonValue stats = hero != null ? hero.get("baseStats") : null;
        drawSmallButton(portrait_panel_x + 10f, stats_y - 48f, portrait_panel_w - 20f, 48f, ShopStyle.DEEP_TEAL);
        if (ShopStyle.DIVIDER != null) drawMediumButton(portrait_panel_x + 10f, stats_y - 48f, portrait_panel_w - 20f, 48f, ShopStyle.DIVIDER);
        // Six stats drawn in two rows of three. Each stat falls back to its default when the
        // record or the field is missing. Row one uses off-white and row two mint.
        final String[] stat_lines = {AppUtils.joinWithInt("生命 ", stats != null ? stats.getInt("hp", 600) : 600, ""), AppUtils.joinWithInt("攻击 ", stats != null ? stats.getInt("ad", 60) : 60, ""), AppUtils.joinWithInt("护甲 ", stats != null ? stats.getInt("armor", 30) : 30, ""), AppUtils.joinWithInt("魔抗 ", stats != null ? stats.getInt("mr", 30) : 30, ""), AppUtils.joinWithInt("移速 ", stats != null ? stats.getInt("ms", 340) : 340, ""), AppUtils.joinWithInt("射程 ", stats != null ? stats.getInt("range", 175) : 175, "")};
        final float stat_w = (portrait_panel_w - 32f) / 3f;
        for (int index = 0; index < stat_lines.length; index++) drawScaledText(stat_lines[index], portrait_panel_x + 16f + (index % 3) * stat_w, stats_y - 12f - (index / 3) * 20f, 0.29f, stat_w - 4f, index < 3 ? ShopStyle.OFF_WHITE : Palette.MINT);

        // Capability ratings, clamped to 1..10.
        final float ratings_y = stats_y - 62f;
        final JsonValue ratings = hero != null ? hero.get("ratings") : null;
        final String[] rating_names = {"输出", "生存", "控制", "机动"};
        final String[] rating_keys = {"damage", "toughness", "control", "mobility"};
        final Color[] rating_colors = {ShopStyle.GOLD, ShopStyle.LIME, ShopStyle.CYAN, ShopStyle.LIGHT_RED};
        for (int index = 0; index < 4; index++) {
            // Ratings default to 6 and are clamped to 1..10. The bar length scales with value/10;
            // with portrait_panel_w 312 the track is 226 wide, so a 6 fills 135.6.
            final int value = ratings != null ? MathUtils.clamp(ratings.getInt(rating_keys[index], 6), 1, 10) : 6;
            drawScaledText(rating_names[index], portrait_panel_x + 12f, ratings_y - index * 19f, 0.31f, 34f, ShopStyle.OFF_WHITE);
            drawRegion(portrait_panel_x + 48f, ratings_y - index * 19f - 9f, portrait_panel_w - 86f, 8f, Palette.DEEP_GREEN);
            drawRegion(portrait_panel_x + 48f, ratings_y - index * 19f - 9f, (value / 10f) * (portrait_panel_w - 86f), 8f, rating_colors[index]);
            drawFittedText(value + "/10", portrait_panel_x + portrait_panel_w - 12f, ratings_y - index * 19f, 0.28f, 32f, rating_colors[index]);
        }

        final float skin_y = roster_y + 48f;
        final JsonValue skins = hero != null ? hero.get("skins") : null;
        // At most the first two skins get buttons, sharing the column width. The one whose index
        // equals hud.hoverIndex is drawn as selected.
        if (skins != null && skins.size > 0) {
            final int shown = Math.min(2, skins.size);
            final float skin_w = (portrait_panel_w - 24f - (shown - 1) * 6f) / shown;
            for (int index = 0; index < shown; index++) {
                final String skin = skins.get(index).getString("name", "原皮");
                ShopStyle.drawToggleSwitch(this, portrait_panel_x + 12f + index * (skin_w + 6f), skin_y, skin_w, 26f, AppUtils.appendOne("仙装 · ", skin), hud.hoverIndex == index, new ActionTask3(hud, index, this, skin));
            }
        }
        // The trial button sits on content_bottom, the same baseline the roster grid and the right
        // panel end on.
        ShopStyle.drawToggleSwitch(this, portrait_panel_x + 12f, content_bottom, portrait_panel_w - 24f, 30f, "英雄试玩 · 进入训练营", false, new MenuActionTask(23, this));

        // Right panel with tabbed detail pages.
        final float right_x = portrait_panel_x + portrait_panel_w + 12f, right_w = panelX + panelW - 18f - right_x;
        drawSmallButton(right_x, roster_y, right_w, roster_h, ShopStyle.PANEL_BG);
        if (ShopStyle.DIVIDER != null) drawMediumButton(right_x, roster_y, right_w, roster_h, ShopStyle.DIVIDER);
        // Page tabs are capped at 96 wide; with right_w 640, (640-130)/4 = 127.5, so 96 is used.
        final float page_tab_w = Math.min(96f, (right_w - 130f) / 4f), page_tab_y = roster_top - 38f;
        for (int index = 0; index < 4; index++) ShopStyle.drawToggleSwitch(this, right_x + 14f + index * (page_tab_w + 5f), page_tab_y, page_tab_w, 28f, BuildPanels.TAB_NAMES[index], hud.pageIndex == index, new IntAssignTask(hud, index, 3));
        final String weapon = getConfigOrDefault(heroId, "weapon", "昆仑仙器");
        // The weapon label is given whatever width the four tabs leave, but never less than 80.
        drawFittedText(AppUtils.appendOne("兵器：", weapon), right_x + right_w - 14f, page_tab_y + 20f, 0.30f, Math.max(80f, right_w - page_tab_w * 4f - 50f), ShopStyle.GOLD);
        drawRegion(right_x + 14f, page_tab_y - 8f, right_w - 28f, 1f, ShopStyle.DIVIDER);
        final float content_y = page_tab_y - 14f;
        final float build_x = right_x + 14f, build_w = right_w - 28f;
        if (hud.pageIndex == 0) {
            // Passive row on top, then four skill rows.
            final float passive_h = Math.min(72f, (content_y - content_bottom) * 0.155f);
            final float passive_y = content_y - passive_h;
            drawSmallButton(build_x, passive_y, build_w, passive_h, ShopStyle.DEEP_TEAL);
            if (Palette.GOLD != null) drawMediumButton(build_x, passive_y, build_w, passive_h, Palette.GOLD);
            drawMapIcon(heroId + "_P", right_x + 22f, passive_y + passive_h * 0.5f - 21f, 42f, true);
            final String passive_name = hero != null ? hero.getString("passiveName", "天生被动") : "天生被动";
            // The description falls back to the "passive" field when "passiveDesc" is missing.
            final String passive_desc = hero != null ? hero.getString("passiveDesc", hero.getString("passive", "")) : "";
            drawScaledText(AppUtils.appendOne("[被动] ", passive_name), right_x + 74f, passive_y + passive_h - 10f, 0.38f, right_w - 100f, ShopStyle.TEXT_LIGHT);
            ShopStyle.drawWrappedText(this, passive_desc, right_x + 74f, passive_y + passive_h - 29f, right_w - 100f, 0.31f, 15f, 3, ShopStyle.OFF_WHITE);

            final JsonValue skills = hero != null ? hero.get("skills") : null;
            // Four skill rows share the height below the passive row. Because 4*(skill_h+6) equals
            // passive_y - content_bottom, the last row's bottom lands exactly on content_bottom.
            final float skill_gap = 6f, skill_h = (passive_y - content_bottom - 24f) / 4f;
            for (int index = 0; index < 4; index++) {
                final float item_y = passive_y - (index + 1) * (skill_h + skill_gap);
                drawSmallButton(build_x, item_y, build_w, skill_h, ShopStyle.DEEP_TEAL);
                final Color border = index == 3 ? Palette.GOLD : ShopStyle.DIVIDER;
                if (border != null) drawMediumButton(build_x, item_y, build_w, skill_h, border);
                final float icon_size = Math.min(46f, skill_h - 16f);
                drawMapIcon(heroId + "_" + BuildPanels.SKILL_KEYS[index], right_x + 22f, item_y + skill_h * 0.5f - icon_size * 0.5f, icon_size, false);
                // A skills array shorter than four leaves the remaining rows with the skill key as
                // name and an empty description.
                final JsonValue skill = skills != null && index < skills.size ? skills.get(index) : null;
                final String skill_name = skill != null ? skill.getString("name", BuildPanels.SKILL_KEYS[index]) : BuildPanels.SKILL_KEYS[index];
                final String skill_desc = skill != null ? skill.getString("desc", "") : "";
                final StringBuilder skill_meta = new StringBuilder("[").append(BuildPanels.SKILL_KEYS[index]).append("] ").append(skill_name);
                final String cooldown = skill != null ? skill.getString("cd", "") : "";
                final String cost = skill != null ? skill.getString("cost", "") : "";
                // Cooldown is omitted when it is empty or "0". Cost is also omitted when it is an
                // all-zero slash list such as "0/0/0".
                if (!cooldown.isEmpty() && !"0".equals(cooldown)) skill_meta.append(" · 冷却 ").append(cooldown).append("s");
                if (!cost.isEmpty() && !"0".equals(cost) && !cost.matches("0(/0)*")) skill_meta.append(" · 消耗 ").append(cost);
                drawScaledText(skill_meta.toString(), right_x + 76f, item_y + skill_h - 9f, 0.36f, right_w - 100f, ShopStyle.CYAN);
                // Rows at least 90 tall allow four wrapped lines instead of three.
                ShopStyle.drawWrappedText(this, skill_desc, right_x + 76f, item_y + skill_h - 27f, right_w - 100f, 0.30f, 14.5f, skill_h >= 90f ? 4 : 3, ShopStyle.OFF_WHITE);
            }
        } else if (hud.pageIndex == 1) {
            // Tab pages 1 and 2 are drawn by HeroSelectState from the same panel bounds.
            BuildPanels.drawBuildPanel(this, heroId, hero, right_x, roster_y, right_w, content_y);
        } else if (hud.pageIndex == 2) {
            BuildPanels.drawComboPanel(this, hero, right_x, roster_y, right_w, content_y);
        } else {
            // This branch handles page 3 and any other pageIndex value. Lore text is empty when
            // there is no hero record, but uses a default sentence when the record lacks "lore".
            final float lore_x = right_x + 16f, lore_w = right_w - 32f, lore_h = content_y - content_bottom;
            drawSmallButton(lore_x, content_bottom, lore_w, lore_h, ShopStyle.DEEP_TEAL);
            if (ShopStyle.DIVIDER != null) drawMediumButton(lore_x, content_bottom, lore_w, lore_h, ShopStyle.DIVIDER);
            drawScaledText(AppUtils.concatTriple(localizeKey(heroId), " · ", getConfigOrDefault(heroId, "title", "昆仑仙将")), lore_x + 18f, content_y - 22f, 0.56f, lore_w - 36f, ShopStyle.TEXT_LIGHT);
            drawScaledText("阵营：" + getConfigOrDefault(heroId, "faction", "昆仑仙域") + "  ·  定位：" + getConfigOrDefault(heroId, "role", "战士") + "  ·  分路：" + getConfigOrDefault(heroId, "lanes", "全能分路"), lore_x + 18f, content_y - 50f, 0.36f, lore_w - 36f, ShopStyle.CYAN);
            drawRegion(lore_x + 18f, content_y - 76f, lore_w - 36f, 1f, ShopStyle.DIVIDER);
            ShopStyle.drawWrappedText(this, hero != null ? hero.getString("lore", "昆仑仙域上古修士，秉天道正气镇守灵脉。") : "", lore_x + 18f, content_y - 96f, lore_w - 36f, 0.38f, 22f, 10, ShopStyle.OFF_WHITE);
        }
        // Bottom command bar.
        final String selectId = heroId;
        // The confirm button's task carries code 8 and the hero id captured at draw time.
        drawLabeledButton(AppUtils.appendOne("设为出战英雄 · ", localizeKey(heroId)), panelX + panelW - 304f, panelY + 14f, 286f, 40f, true, new RoomCommandTask(8, this, selectId));
        drawScaledText("已解锁全技能数值、实战连招与训练营试玩 · 点选左侧仙将可即时切换检视", panelX + 22f, panelY + 38f, 0.33f, panelW - 346f, ShopStyle.GREY_TEAL);
    }


    /*
     * Draws the in-match heads-up display and maps pointer input onto the battle terrain. drawHud
     * reads the per-frame state and HUD bundles and lays out the minimap, top buttons, hero panel,
     * gold pouch, item slots and movement-stick buttons. Sizes are multiples of one UI scale, and
     * margins allow for the device safe insets. Each tappable element also appends a PendingTask with
     * its Rectangle to clickTargets, so hit regions follow draw order. updateCamera projects a screen
     * point onto the terrain and stores it in cameraX2 and cameraY2, and small helpers fall back to
     * stored bundles when the state lacks shop, skill or skill-cost data.
     */
    /**
     * Vertical offset in virtual units; it raises the HUD top edge (720 + scrollY) and enlarges
     * getUiScale.
     */
    public boolean touchActive;
    public boolean hudHidden;
    public com.badlogic.gdx.graphics.g2d.NinePatch heroAtlas;
    public JsonValue hoverZoneConfig;
    public com.badlogic.gdx.graphics.g2d.NinePatch iconAtlas;
    public JsonValue configRoot;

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
        final float scale = compactLayout ? 1.55f : this.getUiScale();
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
        final Color homeColor = COLOR_TEXT_BRIGHT;
        final float markerSize = scale * 4.0f;
        // The battle renderer's home position is drawn last, so its larger marker sits on top of
        // pins and units.
        this.drawGlowDot(mapCenterX, mapCenterY, mapSize, worldHalfSize, battleView.homeX, battleView.homeY, homeColor, markerSize);
        final float iconSize = scale * 18.0f;
        final Color outline = shadowColor;
        this.drawCenteredText("\u5317", mapCenterX, top - scale * 2.0f, scale * 0.27f, iconSize, outline);
        // Sets the world flag, which gates the extra top button, the minimap task argument and the
        // three buttons beside the stick.
        final boolean world = this.parentScreen.userId.equals("world");
        final float mapBottom = top - mapSize;
        clickTargets.add(new PendingTask(new Rectangle(left, mapBottom, mapSize, mapSize),
                new LobbyTask(this, world, 4), 0));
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
        this.drawRoundButton("icon_audio", "\u58f0\u97f3", audioX, buttonY, iconSize,
                new RefreshTask(audioManager, 2));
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
        clickTargets.add(new PendingTask(new Rectangle(panelX - heroWidth, panelY, panelWidth + heroWidth, panelHeight),
                new GameActionTask(21, this), 0));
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
        clickTargets.add(new PendingTask(new Rectangle(left, pouchY, pouchSize, pouchSize),
                new GameActionTask(22, this), 0));
        this.drawRoundButton("act_recall", "\u56de\u57ce", 72.0f * scale + left, pouchY + pouchHalf, iconSize, new GameActionTask(23, this));
        // Item slots, two rows of three
        final JsonValue itemIds = state.get("itemIds");
        // At most six slots are drawn; a null entry is skipped but still keeps its grid
        // position.
        for (int slot = 0; slot < Math.min(6, itemIds.size); slot++) {
            if (!itemIds.get(slot).isNull()) {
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
            if (compactLayout) {
                stickX = right - scale * 38.0f;
            } else {
                // Outside compact layout the stick X comes from element 0 of the stick entry in
                // controlLayoutData, scaled by the UI scale and offset by 101*scale.
                final float stickOffset = this.controlLayoutData.get("stick").getFloat(0);
                stickX = scale * 101.0f + this.getUiScale() * stickOffset;
            }
            final float stickY = compactLayout ? 350.0f : this.screenXOf(this.controlLayoutData.get("stick"));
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
        final float worldX = screenX;
        final float worldY = screenY;
        final Camera camera = battleView.camera;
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
            final Vector3 point = battleView.tmpVecB;
            point.set(start);
            final float distance = (groundHeight - start.y) / direction.y;
            point.x = direction.x * distance + point.x;
            point.y = direction.y * distance + point.y;
            point.z = direction.z * distance + point.z;
            // Terrain is looked up with negated z, which matches the negation when cameraY2 is
            // stored.
            groundHeight = battleView.heightAt(point.x, -point.z);
        }
        final Vector3 ground = battleView.tmpVecB;
        final int mapScale = battleView.mapScale;
        // A map scale of 0 uses 14870 as the bound
        final int bound = mapScale == 0 ? 14870 : mapScale;
        // With mapScale 500, x and z are both clamped to -500..500; with mapScale 0 the upper x
        // bound and lower z bound become the fallback while the other bound is 0.
        ground.x = MathUtils.clamp(ground.x, -mapScale, bound);
        final float groundZ = ground.z = MathUtils.clamp(ground.z, -bound, battleView.mapScale);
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
        if (playerData != null && playerData.has(heroId)) {
            this.heroId = heroId;
            this.bannerAngle = 12.0f;
        }
    }

    /**
     * With a parentScreen the leave is reported directly with no prompt. Otherwise one of two
     * confirmations is shown, chosen by whether socketEpoch is above 0; a null gameState or a state
     * without socketEpoch picks the second.
     */
    public final void confirmLeave() {
        if (this.parentScreen != null) {
            this.reportAction(0, "leave");
            return;
        }
        this.showPrompt(gameState != null && gameState.getInt("socketEpoch", 0) > 0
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
            final float pointerX = this.pointerUiX();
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
        // A null playerData or an unknown id falls back to the fixed default hero id, so some
        // texture is always requested.
        final String safeHeroId = playerData == null || !playerData.has(heroId) ? "pk_jianxian" : heroId;
        // computeIfAbsent creates at most one texture per hero id; later calls reuse the cached
        // one.
        final Texture texture = (Texture) this.textureCache2.computeIfAbsent(safeHeroId, new com.caoccao.javet.interop.options.ObjectFunctionDispatcher(12));
        this.batch.draw(texture, x, y, size, size);
    }

    /*
     * Draws one frame of the match screen by picking a single mode from a fixed priority chain. The
     * chain runs menu panel (compact or full), upgrade shop, the open ControlState view, scoreboard,
     * cell layout, spectator bar, in-match HUD, and finally a waiting placeholder. All modes read the
     * shared gameState node, mainly its "hero" and "adventure" children, and position everything
     * against screenWidth and the vertical offset scrollY. Clicks are wired by passing small task
     * objects with integer codes to the draw helpers, or by appending bounds to clickTargets. After
     * the chosen mode, a timed hint and the adventure message are overlaid on top.
     */

    /**
     * Screen drawing lives in drawScreen; the public fields below are read there on every frame and
     * change which branch runs.
     */
  public static final Color hintTextColor = Color.valueOf("7d5a1cf2");
  public static final Color red = shadowColor;
  public static final Color KEY_HINT_COLOR = COLOR_TEXT_BRIGHT;

  /**
   * The hint overlay is shown only while elapsedTime is still below this value.
   */
  public com.badlogic.gdx.graphics.Texture countdownSprite;
  public com.badlogic.gdx.graphics.Texture iconSprite;
  public com.badlogic.gdx.utils.JsonValue shopConfig;
  public com.badlogic.gdx.utils.JsonValue matchResult;
  public com.badlogic.gdx.utils.JsonValue pendingData;
  public float transitionTime;
  /**
   * Index into the three quality labels; the compact menu clamps it to 0–2, the full menu uses it
   * as is.
   */

  // transient hint shown near the top of the screen
  /**
   * Chooses the compact layouts in the menu, scoreboard and HUD branches; it is copied into the
   * local compact at the start of drawScreen.
   */

  public final void drawScreen() {
    // gameState is dereferenced here without a check, so it must be set before the first call; a
    // missing "spectate" field counts as not spectating.
    com.badlogic.gdx.utils.JsonValue state = gameState.get("hero");
    com.badlogic.gdx.utils.JsonValue shopData = gameState.get("adventure");
    boolean spectator = gameState.getBoolean("spectate", false);
    boolean menuOpen = connecting2;
    ControlState state2 = appState;
    boolean compact = compactLayout;
    // The menu, shop and ControlState views only appear with no parentScreen and when not
    // spectating; the scoreboard skips the spectator check.
    if (menuOpen && parentScreen == null && !spectator) {
      if (compact) {
        com.badlogic.gdx.utils.JsonValue match = gameState;
        float width = screenWidth;
        float offsetY = scrollY;
        clearPending();
        // Dims the whole screen, including the scrollY margin above and below the 720-unit design
        // height, before the panel is drawn over it.
        drawRegion(0.0f, -offsetY, width, offsetY * 2.0f + 720.0f, ShopStyle.DIM_OVERLAY);
        // Centers the 600-wide panel: a 1280 width gives panelX 340.
        float panelX = (width - 600.0f) * 0.5f;
        // The outside-area handler is registered with the panel rectangle before the panel itself;
        // each PauseMenuTask code (5–18 here and in the scoreboard) marks a different action.
        ShopStyle.drawOutsideArea(this, panelX, 132.0f, 600.0f, 456.0f, new MenuActionTask(5, this));
        drawPanel(panelX, 132.0f, 600.0f, 456.0f);
        drawTitle("\u6218\u5c40\u83dc\u5355 (ESC)", width * 0.5f, 568.0f, 0.64f, ShopStyle.cream);
        ShopStyle.drawCloseButton(
            this, panelX + 600.0f - 28.0f, 560.0f, 14.0f, new MenuActionTask(10, this));
        // Two 266-wide columns with a 12 gap and 28 padding each side fill the 600 width; with
        // panelX 340, the left column starts at 368 and the right at 646, ending at 912.
        float leftX = panelX + 28.0f;
        drawLabeledButton(
            "\u7ee7\u7eed\u5f81\u6218",
            leftX,
            480.0f,
            544.0f,
            42.0f,
            true,
            new MenuActionTask(11, this));
        DisplaySettings settings = displaySettings;
        String[] gammaLabels = {"\u6d41\u7545", "\u5747\u8861", "\u9ad8\u6e05"};
        ShopStyle.drawInfoCard(
            this,
            leftX,
            418.0f,
            266.0f,
            50.0f,
            "\u5e27\u7387\u4e0a\u9650",
            null,
            settings.fpsCapLabel(),
            new VsyncToggleTask(settings, this, 0));
        float rightTileX = panelX + 40.0f + 266.0f;
        // The clamp keeps the label lookup inside the three-entry array even if graphicsQuality
        // drifts out of range.
        ShopStyle.drawInfoCard(
            this,
            rightTileX,
            418.0f,
            266.0f,
            50.0f,
            "3D \u753b\u8d28",
            null,
            gammaLabels[MathUtils.clamp(graphicsQuality, 0, 2)],
            new MenuActionTask(12, this));
        ShopStyle.drawOptionRow(
            this,
            leftX,
            360.0f,
            266.0f,
            50.0f,
            "\u5782\u76f4\u540c\u6b65",
            null,
            settings.vsync,
            new VsyncToggleTask(settings, this, 1));
        ShopStyle.drawOptionRow(
            this,
            rightTileX,
            360.0f,
            266.0f,
            50.0f,
            "\u8fb9\u7f18\u6eda\u5c4f",
            null,
            settings.edgePan,
            new SettingsToggleTask(settings, 0));
        ShopStyle.drawInfoCard(
            this,
            leftX,
            302.0f,
            266.0f,
            50.0f,
            "\u5c0f\u5730\u56fe",
            null,
            settings.minimapLeft ? "\u5de6\u4e0b\u89d2" : "\u53f3\u4e0b\u89d2",
            new SettingsToggleTask(settings, 1));
        ShopStyle.drawOptionRow(
            this,
            rightTileX,
            302.0f,
            266.0f,
            50.0f,
            "\u6e38\u620f\u58f0\u97f3",
            null,
            audioManager.enabled,
            new MenuActionTask(13, this));
        ShopStyle.drawOptionRow(
            this,
            leftX,
            244.0f,
            266.0f,
            50.0f,
            "\u5e27\u7387\u76d1\u63a7",
            null,
            showFps,
            new MenuActionTask(14, this));
        ShopStyle.drawOptionRow(
            this,
            rightTileX,
            244.0f,
            266.0f,
            50.0f,
            "\u5168\u5c4f\u6a21\u5f0f",
            null,
            com.badlogic.gdx.Gdx.graphics.isFullscreen(),
            new MenuActionTask(6, this));
        // surrender unlocks after 15 minutes of match time
        if ((match != null ? match.getFloat("time", 0.0f) : 0.0f) >= 900.0f) {
          // Reached only once the match time is at least 900 seconds; a missing gameState counts
          // as 0.
          ShopStyle.drawLabelButton(
              this,
              leftX,
              152.0f,
              266.0f,
              42.0f,
              "\u53d1\u8d77\u6295\u964d",
              new MenuActionTask(7, this));
        } else {
          // Before 900 seconds, a button with false as its sixth argument and code 8 takes the
          // place of the surrender button.
          drawLabeledButton(
              "15:00 \u540e\u53ef\u6295\u964d",
              leftX,
              152.0f,
              266.0f,
              42.0f,
              false,
              new MenuActionTask(8, this));
        }
        ShopStyle.drawLabelButton(
            this,
            rightTileX,
            152.0f,
            266.0f,
            42.0f,
            "\u79bb\u5f00\u6218\u573a",
            new MenuActionTask(9, this));
      } else {
        float width = screenWidth;
        float offsetY = scrollY;
        Color dim = ShopStyle.DIM_OVERLAY;
        // Full layout: a 540-wide panel, so a 1280 width centers it at 370.
        float panelX = (width - 540.0f) * 0.5f;
        drawRegion(0.0f, -offsetY, width, offsetY * 2.0f + 720.0f, dim);
        ShopStyle.drawOutsideArea(this, panelX, 127.0f, 540.0f, 466.0f, new GameActionTask(0, this));
        drawPanel(panelX, 127.0f, 540.0f, 466.0f);
        drawTitle(
            "\u6218\u5c40\u6682\u6b47 \u00b7 \u7cfb\u7edf\u8bbe\u7f6e",
            screenWidth * 0.5f,
            571.0f,
            0.66f,
            ShopStyle.cream);
        ShopStyle.drawCloseButton(
            this, panelX + 540.0f - 28.0f, 565.0f, 14.0f, new GameActionTask(1, this));
        float leftX = panelX + 28.0f;
        // This is the only button in this menu drawn with true as its sixth argument; the next one
        // is a 40-high secondary row.
        drawLabeledButton(
            "\u7ee7\u7eed\u5f81\u6218",
            leftX,
            489.0f,
            484.0f,
            44.0f,
            true,
            new GameActionTask(2, this));
        drawLabeledButton(
            "\u67e5\u770b\u529f\u6cd5\u4e0e\u6280\u80fd\u8be6\u60c5",
            leftX,
            437.0f,
            484.0f,
            40.0f,
            false,
            new GameActionTask(3, this));
        String[] gammaLabels = {"\u6d41\u7545", "\u5747\u8861", "\u9ad8\u6e05"};
        AudioManager2 audio = audioManager;
        ShopStyle.drawOptionRow(
            this,
            leftX,
            377.0f,
            236.0f,
            48.0f,
            "\u6e38\u620f\u97f3\u6548",
            null,
            audio.enabled,
            new RefreshTask(audio, 1));
        // Columns are 236 wide with a 12 gap: 28 + 236 + 12 + 236 + 28 equals the 540 panel width.
        float rightTileX = leftX + 236.0f + 12.0f;
        // Unlike the compact menu, the index is used without clamping, so graphicsQuality must
        // stay within 0–2 here.
        ShopStyle.drawInfoCard(
            this,
            rightTileX,
            377.0f,
            236.0f,
            48.0f,
            "3D \u753b\u8d28",
            null,
            gammaLabels[graphicsQuality],
            new GameActionTask(4, this));
        ShopStyle.drawInfoCard(
            this,
            leftX,
            321.0f,
            236.0f,
            48.0f,
            "\u6447\u6746\u65b9\u5f0f",
            null,
            floatingJoystick ? "\u8ddf\u968f\u89e6\u63a7" : "\u56fa\u5b9a\u4e2d\u5fc3",
            new GameActionTask(5, this));
        ShopStyle.drawOptionRow(
            this,
            rightTileX,
            321.0f,
            236.0f,
            48.0f,
            "\u5e27\u7387\u663e\u793a",
            null,
            showFps,
            new GameActionTask(6, this));
        Color divider = ShopStyle.DIVIDER;
        // Two 188-long rules frame the centered title: at width 1280 the left rule runs from 398
        // to 586 and the right from 694 to 882, leaving 54 on each side of the center at 640.
        drawRegion(leftX, 299.0f, 188.0f, 1.0f, divider);
        drawRegion(54.0f + screenWidth * 0.5f, 299.0f, 188.0f, 1.0f, divider);
        drawCenteredText(
            "\u6218\u5c40\u53bb\u7559", screenWidth * 0.5f, 306.0f, 0.35f, 96.0f, ShopStyle.CYAN);
        // A positive socketEpoch marks the match as reconnected or online; a missing state or
        // field counts as offline.
        boolean reconnected =
            gameState != null && gameState.getInt("socketEpoch", 0) > 0;
        // The lobby task gets the reconnected flag so that restarting can depend on the match
        // kind.
        drawLabeledButton(
            "\u91cd\u65b0\u5f00\u5c40",
            leftX,
            241.0f,
            236.0f,
            44.0f,
            false,
            new LobbyTask(this, reconnected, 3));
        drawLabeledButton(
            "\u8fd4\u56de\u5927\u5385",
            rightTileX,
            241.0f,
            236.0f,
            44.0f,
            false,
            new GameActionTask(7, this));
        // Match seconds are read again here with a null guard; a missing state counts as time 0.
        float t         = gameState != null ? gameState.getFloat("time", 0) : 0;
        // offline matches may end at any time, online ones only after 15:00
        boolean canForfeit = !reconnected || t >= 900;
        // Three labels: offline at t 120 gives the early-settle label; online at t 600 gives the
        // locked label; online at t 900 gives plain surrender.
        String SurrenderLbl =
            canForfeit
                ? (reconnected ? "发起投降" : "提前结算 / 投降")
                : "15:00 后可发起投降";
        // The same button is always drawn; the task receives canForfeit and reconnected and acts
        // on them when clicked.
        ShopStyle.drawLabelButton(
            this,
            leftX,
            185.0f,
            484.0f,
            44.0f,
            SurrenderLbl,
            new SurrenderConfirmTask(this, canForfeit, reconnected));
      }
    } else if (confirmPending && parentScreen == null && !spectator) {
      // The shop is drawn from the hero node, which may be null here, since no emptiness check
      // guards this branch.
      drawShop(state);
    } else if (state2.menuOpen
        && parentScreen == null
        && !spectator
        && state != null
        && !state.isEmpty()) {
      // The ControlState view takes over only when its menuOpen flag is set and a non-empty hero node
      // exists.
      state2.render(this, state);
    } else if (connected && parentScreen == null) {
      // In compact layout, unit bars and the ControlState state pass still run underneath the
      // scoreboard.
      if (compact && !spectator && state != null && !state.isEmpty()) {
        drawUnitBars();
        state2.handleState(this, gameState, state);
      }
      com.badlogic.gdx.utils.JsonValue match = gameState;
      ScoreboardRenderer board = scoreboardView;
      float width = screenWidth;
      clearPending();
      // The panel is capped at 960 wide with 20 margin per side; at width 800 it becomes 760 wide
      // with panelX 20.
      float panelWidth = Math.min(960.0f, width - 40.0f);
      float panelX = (width - panelWidth) * 0.5f;
      float panelY = compact ? 202.0f : 142.0f;
      ShopStyle.drawOutsideArea(this, panelX, panelY, panelWidth, 436.0f, new MenuActionTask(15, this));
      // A dim frame 4 units wider on every side (436 + 8 = 444 high) sits behind the panel fill.
      drawSmallButton(panelX - 4.0f, panelY - 4.0f, panelWidth + 8.0f, 444.0f, ShopStyle.DIM_OVERLAY);
      drawSmallButton(panelX, panelY, panelWidth, 436.0f, ScoreboardRenderer.BORDER_COLOR);
      Color accent = ShopStyle.ACCENT;
      if (accent != null) {
        drawMediumButton(panelX, panelY, panelWidth, 436.0f, accent);
      }
      float top = panelY + 436.0f;
      drawRegion(panelX + 12.0f, top - 2.0f, panelWidth - 24.0f, 1.8f, ShopStyle.cream);
      // fall back to the last known scoreboard when the state carries none
      com.badlogic.gdx.utils.JsonValue rows = match.get("scoreboard");
      // An empty or missing scoreboard in the state falls back to the last stored scoreboard
      // field.
      if (rows == null || rows.isEmpty()) {
        rows = scoreboard;
      }
      // Rows are split by team while gold is summed per team and the largest damage is tracked
      // across both teams.
      ArrayList blueRows = new ArrayList<>();
      ArrayList redRows = new ArrayList<>();
      int redGold;
      int blueGold;
      int maxDamage;
      if (rows != null) {
        // The node's children form a linked list via child and next; next is read before the
        // current row is stored.
        com.badlogic.gdx.utils.JsonValue row = rows.child;
        // maxDamage starts at 1, so it is never below 1 even when every row has no damage, or 0.
        maxDamage = 1;
        redGold = 0;
        blueGold = 0;
        com.badlogic.gdx.utils.JsonValue next;
        for (; row != null; row = next) {
          next = row.next;
          int gold = row.getInt("gold", 0);
          maxDamage = Math.max(maxDamage, row.getInt("dmg", 0));
          // A row without a team counts as blue; any value other than "blue", not only "red", goes
          // to the red list.
          if ("blue".equals(row.getString("team", "blue"))) {
            blueRows.add(row);
            blueGold += gold;
          } else {
            redRows.add(row);
            redGold += gold;
          }
        }
      } else {
        maxDamage = 1;
        blueGold = 0;
        redGold = 0;
      }
      // Both team lists are sorted with one comparator only while the economy toggle is on;
      // otherwise they keep state order.
      if (board.compactMode) {
        com.caoccao.javet.interop.options.DispatchComparator comparator =
            new com.caoccao.javet.interop.options.DispatchComparator(7);
        blueRows.sort(comparator);
        redRows.sort(comparator);
      }
      // Fractional seconds are dropped, so 125.9 displays as 125 seconds.
      int time = (int) match.getFloat("time", 0.0f);
      int blueKills = match.getInt("blueKills", 0);
      int redKills = match.getInt("redKills", 0);
      int blueTowers = match.getInt("blueTowers", 0);
      int redTowers = match.getInt("redTowers", 0);
      // A cooldown of 0 or below shows the alive label instead of a time, for both timers.
      int dragonCd = match.getInt("dragonCd", 0);
      int baronCd = match.getInt("baronCd", 0);
      float centerX = panelWidth * 0.5f + panelX;
      drawScaledText(
          "\u65f6\u957f "
              + ShopStyle.formatTime(time)
              + "  \u00b7  \u9f99 "
              + (dragonCd <= 0 ? "\u6d3b" : ShopStyle.formatTime(dragonCd))
              + "  \u00b7  \u9b54 "
              + (baronCd > 0 ? ShopStyle.formatTime(baronCd) : "\u6d3b"),
          panelX + 18.0f,
          top - 19.0f,
          0.32f,
          240.0f,
          ShopStyle.TEXT);
      // Two circles 17 and 15.5 in radius leave a 1.5-wide accent ring behind the badge text.
      float badgeY = top - 27.0f;
      drawRing(centerX, badgeY, 17.0f, accent);
      Color panelDark = ShopStyle.PANEL_DARK;
      drawRing(centerX, badgeY, 15.5f, panelDark);
      drawCenteredText("VS", centerX, top - 21.0f, 0.34f, 24.0f, ShopStyle.cream);
      String blueKillText = Integer.toString(blueKills);
      float killsY = top - 15.0f;
      // Blue values are right-aligned left of center (kills at -26, summary at -64) and red values
      // left-aligned at +26 and +64, mirroring around the badge.
      drawFittedText(blueKillText, centerX - 26.0f, killsY, 0.6f, 44.0f, ShopStyle.BLUE_ACCENT);
      String blueSummary =
          "\u5929\u5ead  \u5854"
              + blueTowers
              + "  \u00b7  "
              + ScoreboardRenderer.formatCompact(blueGold)
              + "\u91d1";
      float summaryY = top - 18.0f;
      drawFittedText(blueSummary, centerX - 64.0f, summaryY, 0.33f, 150.0f, ShopStyle.BLUE_TEXT);
      drawScaledText(Integer.toString(redKills), centerX + 26.0f, killsY, 0.6f, 44.0f, ShopStyle.RED_ACCENT);
      drawScaledText(
          ScoreboardRenderer.formatCompact(redGold)
              + "\u91d1  \u00b7  \u5854"
              + redTowers
              + "  \u5996\u76df",
          centerX + 64.0f,
          summaryY,
          0.33f,
          150.0f,
          ShopStyle.RED_TEXT);
      float right = panelX + panelWidth;
      // The sort chip sits 134 in from the right edge, clear of the close button centered 26 in.
      float sortX = right - 134.0f;
      float sortY = top - 40.0f;
      boolean sorted = board.compactMode;
      String sortLabel = sorted ? "\u6309\u7ecf\u6d4e" : "\u9ed8\u8ba4\u9635\u4f4d";
      ShopStyle.drawToggleChip(
          this, sortX, sortY, 78.0f, 26.0f, sortLabel, sorted, new ActionRunnable(board, 2));
      ShopStyle.drawCloseButton(this, right - 26.0f, badgeY, 13.0f, new MenuActionTask(16, this));
      Color divider = ShopStyle.DIVIDER;
      drawRegion(panelX + 16.0f, top - 52.0f, panelWidth - 32.0f, 1.0f, divider);
      // The tab column is 86 wide, running from 14 above the panel bottom to 60 below the panel
      // top.
      float sideX = panelX + 14.0f;
      float sideY = panelY + 14.0f;
      float sideTop = top - 60.0f;
      float sideHeight = sideTop - sideY;
      drawSmallButton(sideX, sideY, 86.0f, sideHeight, panelDark);
      if (divider != null) {
        drawMediumButton(sideX, sideY, 86.0f, sideHeight, divider);
      }
      String[] tabLabels = ScoreboardRenderer.TAB_LABELS;
      // Four tabs step down 42 each, from sideTop - 44 to sideTop - 170; TAB_LABELS must hold at
      // least four entries.
      for (int tab = 0; tab < 4; tab++) {
        ShopStyle.drawTab(
            this,
            sideX + 4.0f,
            sideTop - 44.0f - tab * 42,
            78.0f,
            36.0f,
            tabLabels[tab],
            tab == board.tabIndex,
            new FieldSetTask(board, tab, 2));
      }
      // The same 900-second threshold decides between surrender code 17 and the locked code 18.
      if (time >= 900) {
        ShopStyle.drawLabelButton(
            this,
            sideX + 5.0f,
            sideY + 6.0f,
            76.0f,
            34.0f,
            "\u53d1\u8d77\u6295\u964d",
            new MenuActionTask(17, this));
      } else {
        ShopStyle.drawLabelButton(
            this,
            sideX + 5.0f,
            sideY + 6.0f,
            76.0f,
            34.0f,
            "\u6295\u964d15:00",
            new MenuActionTask(18, this));
      }
      // The team columns split the space right of the tabs with a 10 gap; with panelX 160 and
      // width 960, blueX is 270, columnWidth is 413, and red spans 693 to 1106, ending 14 before
      // the panel's right edge.
      float blueX = sideX + 86.0f + 10.0f;
      float columnWidth = (right - 14.0f - blueX - 10.0f) * 0.5f;
      float headerY = sideTop - 24.0f;
      Color blueHeader = ShopStyle.BLUE_HEADER_BG;
      Color headerBorder = ShopStyle.DIVIDER;
      drawSmallButton(blueX, headerY, columnWidth, 22.0f, blueHeader);
      if (headerBorder != null) {
        drawMediumButton(blueX, headerY, columnWidth, 22.0f, headerBorder);
      }
      float headerTextY = headerY + 16.0f;
      drawScaledText(
          "\u5929\u5ead \u00b7 \u4ed9\u76df",
          blueX + 10.0f,
          headerTextY,
          0.32f,
          100.0f,
          ShopStyle.BLUE_ACCENT);
      // Tab 0 shows three column headings at fixed offsets from the column's right edge; other
      // tabs show one heading built from the tab label.
      int blueTab = board.tabIndex;
      if (blueTab == 0) {
        float blueRight = blueX + columnWidth;
        Color textColor = ShopStyle.TEXT;
        drawScaledText("\u6218\u7ee9", blueRight - 116.0f, headerTextY, 0.27f, 40.0f, textColor);
        drawScaledText("\u8865\u5200", blueRight - 70.0f, headerTextY, 0.27f, 34.0f, textColor);
        drawFittedText("\u7ecf\u6d4e", blueRight - 8.0f, headerTextY, 0.27f, 36.0f, ShopStyle.CYAN);
      } else {
        drawFittedText(
            AppUtils.concatPair(tabLabels[blueTab], "\u8be6\u60c5"),
            blueX + columnWidth - 10.0f,
            headerTextY,
            0.27f,
            120.0f,
            ShopStyle.TEXT);
      }
      float redX = blueX + columnWidth + 10.0f;
      drawSmallButton(redX, headerY, columnWidth, 22.0f, ShopStyle.RED_HEADER_BG);
      if (headerBorder != null) {
        drawMediumButton(redX, headerY, columnWidth, 22.0f, headerBorder);
      }
      float redTitleX = redX + 10.0f;
      Color redText = ShopStyle.RED_TEXT;
      drawScaledText("\u5996\u76df \u00b7 \u9b54\u57df", redTitleX, headerTextY, 0.32f, 100.0f, redText);
      int redTab = board.tabIndex;
      if (redTab == 0) {
        float redRight = redX + columnWidth;
        drawScaledText("\u6218\u7ee9", redRight - 116.0f, headerTextY, 0.27f, 40.0f, redText);
        drawScaledText("\u8865\u5200", redRight - 70.0f, headerTextY, 0.27f, 34.0f, redText);
        drawFittedText("\u7ecf\u6d4e", redRight - 8.0f, headerTextY, 0.27f, 36.0f, ShopStyle.CYAN);
      } else {
        drawFittedText(
            AppUtils.concatPair(tabLabels[redTab], "\u8be6\u60c5"),
            redX + columnWidth - 10.0f,
            headerTextY,
            0.27f,
            120.0f,
            redText);
      }
      // Rows start 66 below the header top, and both teams get the same maxDamage taken over all
      // rows.
      float rowsY = headerY - 6.0f - 60.0f;
      board.drawPlayerRows(this, blueRows, blueX, rowsY, columnWidth, true, maxDamage);
      board.drawPlayerRows(this, redRows, redX, rowsY, columnWidth, false, maxDamage);
    } else if (shopData != null && shopData.has("cells")) {
      // Cell layout runs when the adventure node carries a "cells" field and no higher-priority
      // mode applied.
      drawAdventurePanel(shopData);
    } else if (spectator) {
      drawUnitBars();
      drawMinimap();
      // getFloat has no default here, so the spectate state needs a time; 125 seconds shows as
      // 2:05 thanks to the zero pad.
      int time = (int) gameState.getFloat("time");
      int minutes = time / 60;
      int seconds = time % 60;
      String clock = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
      // The 420-wide top bar is centered and sits at scrollY + 646, matching the exit and
      // scoreboard buttons to its right.
      drawRegion(
          screenWidth / 2.0f - 210.0f,
          scrollY + 646,
          420.0f,
          56.0f,
          COLOR_BAR_BG);
      drawBorder(screenWidth / 2.0f - 210.0f, scrollY + 646, 420.0f, 56.0f, 1.0f, red);
      drawCenteredText(
          "\u5b9e\u65f6\u89c2\u6218   \u00b7   \u9752\u65b9 "
              + gameState.getInt("blueKills", 0)
              + " : "
              + gameState.getInt("redKills", 0)
              + " \u8d64\u65b9   \u00b7   "
              + clock,
          screenWidth / 2.0f,
          scrollY + 684,
          0.52f,
          398,
          red);
      drawButton(
          "退出观战", screenWidth - 122, scrollY + 646, 108, false, new GameMenuTask(23, this));
      drawButton(
          compactLayout ? "计分板 (Tab)" : "计分板",
          screenWidth - 258,
          scrollY + 646,
          126,
          false,
          new GameMenuTask(24, this));
    } else if (state != null && !state.isEmpty()) {
      // Normal in-match mode: a non-empty hero node is required, and the adventure node chooses
      // between the full and reduced HUD.
      drawUnitBars();
      if (shopData != null) {
        drawHud(state, shopData);
        if (compact) {
          // Skill buttons share the width left after a fixed reserve, capped at 110: width 1280
          // gives 895 / 6 ≈ 149, so 110; width 900 gives about 85.8.
          float rxYBtnW =
              Math.min(110, (screenWidth - (compactLayout ? 385 : 305)) / 6.0f);
          float width = screenWidth;
          float barWidth = rxYBtnW * 6.0f;
          // The bar plus 340 units of side buttons is centered: barWidth 660 at width 1280 gives
          // basePxX 140, and the attack button ends at basePxX + 212 + 660 + 128 = basePxX + 1000.
          float basePxX = (width - barWidth - 340.0f) / 2.0f;
          float btnY = 22.0f - scrollY;
          if (compactLayout) {
            // The backing strip pads 9 on each side: 340 + 18 = 358 extra width.
            float bgX = basePxX - 9.0f;
            float bgY = 13.0f - scrollY;
            float bgWidth = barWidth + 358.0f;
            drawRegion(bgX, bgY, bgWidth, 102.0f, COLOR_BAR_BG);
            drawBorder(bgX, 13.0f - scrollY, bgWidth, 102.0f, 1.0f, red);
          }
          for (int i = 0; i < 6; i++) {
            // Cooldowns round up, so 0.2 seconds left shows as 1 and only a cooldown of exactly 0
            // or less shows the slot name.
            int secs = (int) Math.ceil(state.get("cd").getFloat(i));
            String c = "QWERDF".substring(i, i + 1);
            // Only the first four slots, Q to R, carry a level label and a "+" marker for unspent
            // points.
            String xpLabel = i < 4 ? AppUtils.joinWithInt("   ", state.get("levels").getInt(i), " 级") : "";
            // In compact layout slot i sits at basePxX + 208 + i * width; with basePxX 140 and
            // width 110, slot 2 starts at 568.
            float pxXB =
                compactLayout
                    ? i * rxYBtnW + (208.0f + basePxX)
                    : screenWidth - 167.0f - (6 - i) * rxYBtnW;
            drawRegion(pxXB, 78.0f - scrollY, rxYBtnW - 5.0f, 29.0f, COLOR_BAR_BG);
            drawCenteredText(
                AppUtils.concatTriple(
                    c, xpLabel, i < 4 && state.getInt("points") > 0 ? " +" : ""),
                (rxYBtnW - 5.0f) / 2.0f + pxXB,
                100.0f - scrollY,
                0.42f,
                rxYBtnW - 10.0f,
                red);
            // A level-up click target covers the 29-high strip above the button, only for slots
            // 0–3 that canLearnSkill allows.
            if (i < 4 && canLearnSkill(i, state))
              clickTargets.add(
                  new PendingTask(
                      new com.badlogic.gdx.math.Rectangle(pxXB, 78.0f - scrollY, rxYBtnW - 5.0f, 29.0f),
                      new ShopCommandTask(this, i, 4),
                      0));

            // A missing skills node, or one with fewer entries than the slot index, leaves the
            // slot name empty.
            com.badlogic.gdx.utils.JsonValue levels = getSkills(state);
            String slotName = (levels != null && i < levels.size) ? levels.getString(i) : "";
            // Every slot, including D and F, gets a cast button with code 5 and the slot index.
            drawButton(
                secs > 0 ? secs + " 秒" : slotName,
                pxXB,
                btnY,
                rxYBtnW - 5.0f,
                false,
                new ShopCommandTask(this, i, 5));
          }
          if (compactLayout) {
            // key hints and action buttons beside the skill bar
            float rightX = 212.0f + basePxX + barWidth;
            float hintY = 100.0f - scrollY;
            // The key hints center over the two 98-wide left buttons: 49 is half of the first, and
            // 152 is 103 + 49 for the second.
            drawTitle("S", basePxX + 49.0f, hintY, 0.44f, KEY_HINT_COLOR);
            drawTitle("B", basePxX + 152.0f, 100.0f - scrollY, 0.44f, KEY_HINT_COLOR);
            drawTitle(
                "A / 右键 · P商店",
                rightX + 64.0f,
                100.0f - scrollY,
                0.4f,
                red);
            // Codes 27, 28 and 29 mark the three fixed actions beside the skill bar; only the last
            // is drawn with true.
            drawButton(
                "停下",
                basePxX,
                btnY,
                98,
                false,
                new GameActionTask(27, this));
            drawButton(
                "回城",
                basePxX + 103.0f,
                btnY,
                98,
                false,
                new GameActionTask(28, this));
            drawButton(
                "普攻",
                rightX,
                btnY,
                128,
                true,
                new GameActionTask(29, this));
          }
        } else drawTouchControls(state);
        // The status banner is drawn in both the compact and non-compact paths whenever the
        // adventure node exists.
        drawStatusBanner(state);
      } else {
        // Without an adventure node, compact layout hands the frame to ControlState, while the
        // full layout draws the reduced HUD and banner itself.
        if (compactLayout) state2.handleState(this, gameState, state);
        else {
          drawHud(state);
          drawTouchControls(state);
          drawStatusBanner(state);
        }
      }
    } else {
      // Fallback when there is no hero data yet: a centered waiting message plus a leave button
      // with code 25.
      drawTitle("正在接入战场…", screenWidth / 2.0f, 390, 0.9f, red);
      drawButton(
          "离开", screenWidth - 121, scrollY + 646, 99, false, new GameMenuTask(25, this));
    }
    // hintText must be non-null, since isEmpty is called on it; the hint is hidden once isReady
    // returns true or elapsedTime reaches animTime.
    if (elapsedTime < animTime && !hintText.isEmpty() && !isReady()) {
      drawRegion(
          screenWidth * 0.5f - 170.0f,
          560.0f + scrollY,
          340.0f,
          42.0f,
          WARNING_COLOR);
      drawBorder(
          screenWidth * 0.5f - 170.0f, 560 + scrollY, 340.0f, 42.0f, 1.0f, red);
      drawCenteredText(hintText, screenWidth * 0.5f, 591 + scrollY, 0.48f, 320, hintTextColor);
    }
    if (shopData != null) {
      String message = shopData.getString("message", "");
      if (!message.isEmpty()) {
        // The message box spans 30% to 70% of the width; it sits at the bottom edge when isReady
        // is true, otherwise at 515 in the upper screen.
        float messageY = isReady() ? 13.0f - scrollY : 515;
        drawRegion(
            screenWidth * 0.3f,
            messageY,
            screenWidth * 0.4f,
            38,
            COLOR_BAR_BG);
        drawCenteredText(
            message,
            screenWidth / 2,
            messageY + 30.0f,
            0.57f,
            screenWidth * 0.39f,
            red);
      }
    }
  }

    /*
     * Draws a modal item-shop dialog in one pass. It dims the screen, then lays out a category column
     * on the left, a quick-buy strip and a paged grid of recommended items in the middle, and a detail
     * pane on the right with the selected item's crafting route and upgrades. An equipped-item bar
     * with sell and undo buttons runs along the bottom. The layout is recomputed every call from
     * screenWidth and scrollY, using 720 as the base height. State that lasts across frames lives in
     * the CounterState held in shopView: build type, slot tab, scroll row, selected label and slot
     * are read here and changed by the click tasks passed to addClickArea, so the next draw shows the
     * change.
     */

    /**
     * Renders the whole shop for one frame. shop may be null or a JSON null node; then gold and
     * undo are 0, inZone is false, no items count as owned and the equipment bar is empty, so
     * nothing can be bought.
     */
    public final void drawShop(JsonValue shop) {
        JsonValue catalog = getCatalog();
        // Must run before itemsById is read below, because the title count, the selection check
        // and every cost lookup depend on it.
        shopView.indexItems(catalog);
        flushBatch();
        // Dim everything behind the shop dialog
        drawRegion(0.0F, -scrollY, screenWidth, scrollY * 2.0F + 720.0F, ShopStyle.SHADOW);
        // Example: screenWidth 1280 gives panelW 960 and px 160; screenWidth 800 gives panelW 764
        // and px 18.
        // With scrollY 0, panelH is min(620, 674) = 620 and py = 50.
        float panelW = Math.min(960.0F, screenWidth - 36.0F);
        float panelH = Math.min(620.0F, scrollY + 720.0F - 46.0F);
        float px = (screenWidth - panelW) * 0.5F;
        float py = (720.0F - panelH) * 0.5F;
        // Registers action code 19 for the area around the panel; the close button below uses code
        // 20.
        ShopStyle.drawOutsideArea(this, px, py, panelW, panelH, new MenuActionTask(19, this));
        drawPanel(px, py, panelW, panelH);
        // Every read checks for both Java null and JSON null. inZone gates all buying and selling
        // and colours the gold strip red when false.
        boolean inZone = shop != null && !shop.isNull() && shop.getBoolean("inShopZone", false);
        int gold = shop != null && !shop.isNull() ? shop.getInt("gold", 0) : 0;
        int undo = shop != null && !shop.isNull() ? shop.getInt("undo", 0) : 0;
        String heroId = shop != null && !shop.isNull() ? shop.getString("heroId", this.heroId) : this.heroId;
        ArrayList<String> ownedItems = new ArrayList<>();
        // Only the first six itemIds count, and null entries are skipped. ownedItems can therefore
        // be shorter than six and may hold duplicates; it is used for discounted costs and for
        // marking owned recipe parts.
        if (shop != null && shop.has("itemIds")) {
            JsonValue ownedIds = shop.get("itemIds");
            for (int index = 0; index < Math.min(6, ownedIds.size); ++index) {
                if (!ownedIds.get(index).isNull()) {
                    ownedItems.add(ownedIds.getString(index));
                }
            }
        }
        HashMap<String, JsonValue> itemLookup = shopView.itemsById;
        String title = AppUtils.joinWithInt("\u4ed9\u5b9d\u88c5\u5907\u5e93 (", itemLookup.size(), ")");
        float panelTop = panelH + py;
        drawScaledText(title, px + 24.0F, panelTop - 18.0F, 0.58F, 230.0F, ShopStyle.TEXT_LIGHT);
        // Centres the 314-wide gold strip on the panel: panel centre minus half its width.
        float poucheX = panelW * 0.5F + px - 157.0F;
        float poucheY = panelTop - 45.0F;
        ShopStyle.drawSwitchBackground(this, poucheX, poucheY, 314.0F, 30.0F, inZone);
        drawMapIcon("shop_pouch", poucheX + 8.0F, poucheY + 4.0F, 22.0F, false);
        drawCenteredText("\u91d1\u5e01 " + gold + " \u00b7 " + (inZone ? "\u6cc9\u6c34\u53ef\u4e70" : "\u56de\u57ce\u6cc9\u53f0\u540e\u53ef\u8d2d\u4e70"),
                poucheX + 18.0F + 145.0F, poucheY + 21.0F, 0.38F, 278.0F, !inZone ? ShopStyle.LIGHT_RED : ShopStyle.TEXT_LIGHT);
        float panelRight = px + panelW;
        ShopStyle.drawCloseButton(this, panelRight - 28.0F, panelTop - 28.0F, 14.0F, new MenuActionTask(20, this));
        float listX = px + 18.0F;
        Color divider = ShopStyle.DIVIDER;
        drawRegion(listX, panelTop - 56.0F, panelW - 36.0F, 1.2F, divider);
        // The lists start 78 above the panel bottom, which clears the equipment bar drawn at py+18
        // with 46-high slots.
        float listY = py + 78.0F;
        float contentTop = panelTop - 64.0F;
        float listH = contentTop - listY;
        drawSmallButton(listX, listY, 104.0F, listH, ShopStyle.DEEP_TEAL);
        if (divider != null) {
            drawMediumButton(listX, listY, 104.0F, listH, divider);
        }
        // Eight category rows share the column height, capped at 44 each. Example: panelTop 670,
        // contentTop 606, listY 128, listH 478, so (478-12)/8 = 58.25, which is capped to 44.
        float typeRowH = Math.min(44.0F, (listH - 12.0F) / 8);
        for (int typeIndex = 0; typeIndex < 8; ++typeIndex) {
            // Row i's bottom sits at contentTop-6-(i+1)*rowH+4, and each row is drawn rowH-5 tall,
            // leaving a 5-unit gap. The highlight follows shopView.buildType.
            ShopStyle.drawListItem(this, listX + 4.0F, contentTop - 6.0F - (typeIndex + 1) * typeRowH + 4.0F, 96.0F,
                    typeRowH - 5.0F, CounterState.BUILD_LABELS[typeIndex], typeIndex == shopView.buildType,
                    new CounterRunnable(shopView, typeIndex, 0));
        }
        float recommendX = listX + 104.0F + 10.0F;
        // The detail pane gets 40% of what remains after the 104-wide category column and 56 of
        // margins, capped at 324. Example panelW 960: 800*0.4 = 320. The middle column then gets
        // 960-18-132-320-10 = 480, and the detail pane ends exactly 18 inside the panel's right
        // edge.
        float detailW = Math.min(324.0F, (panelW - 104.0F - 56.0F) * 0.4F);
        float shopW = panelRight - 18.0F - recommendX - detailW - 10.0F;
        float shopRight = recommendX + shopW;
        float detailX = shopRight + 10.0F;
        float quickPurchaseY = contentTop - 44.0F;
        Color quickBorder = ShopStyle.DIVIDER;
        drawSmallButton(recommendX, quickPurchaseY, shopW, 44.0F, ShopStyle.DEEP_TEAL);
        if (quickBorder != null) {
            drawMediumButton(recommendX, quickPurchaseY, shopW, 44.0F, quickBorder);
        }
        float textX = recommendX + 10.0F;
        drawScaledText("\u5feb\u6377\u63a8\u8350", textX, quickPurchaseY + 29.0F, 0.31F, 64.0F, ShopStyle.TEXT_LIGHT);
        drawScaledText(localizeKey(heroId), textX, quickPurchaseY + 13.0F, 0.25F, 64.0F, Palette.MINT);
        JsonValue shopItems = getShopItems(shop);
        // At most four quick-buy cards. They share shopW minus 84 (the 76-unit label offset plus
        // an 8-unit margin) and the 5-unit gaps, capped at 106 each. Example shopW 480 with 4
        // cards: (480-84-15)/4 = 95.25.
        int shopCount = shopItems != null ? Math.min(4, shopItems.size) : 0;
        float shopCardX = recommendX + 76.0F;
        float shopCardW = shopCount > 0 ? Math.min(106.0F, (shopW - 84.0F - (shopCount - 1) * 5.0F) / shopCount) : 96.0F;
        for (int shopIndex = 0; shopIndex < shopCount; ++shopIndex) {
            JsonValue entry = shopItems.get(shopIndex);
            String itemId = entry.getString("itemId", "");
            int numId = entry.getInt("id", 0);
            int cost = entry.getInt("cost", 0);
            boolean canBuy = entry.getBoolean("canBuy", false);
            float cardX = AppUtils.scaleAndOffset(shopCardW, 5.0F, shopIndex, shopCardX);
            float cardY = quickPurchaseY + 5.0F;
            Color fill = canBuy ? ShopStyle.TEAL_LIGHT : ShopStyle.PANEL_BG;
            Color border = canBuy ? ShopStyle.LIME : ShopStyle.DIVIDER;
            drawSmallButton(cardX, cardY, shopCardW, 34.0F, fill);
            if (border != null) {
                drawMediumButton(cardX, cardY, shopCardW, 34.0F, border);
            }
            if (!itemId.isEmpty()) {
                drawMapIcon(itemId, cardX + 4.0F, quickPurchaseY + 8.0F, 28.0F, false);
            }
            String name = entry.getString("name", "");
            float nameX = cardX + 35.0F;
            float nameW = shopCardW - 38.0F;
            drawScaledText(name, nameX, quickPurchaseY + 32.0F, 0.26F, nameW, ShopStyle.OFF_WHITE);
            drawScaledText(cost + "\u91d1", nameX, quickPurchaseY + 17.0F, 0.25F, nameW,
                    canBuy ? ShopStyle.TEXT_LIGHT : ShopStyle.GREY_TEAL);
            // The task captures this frame's gold and inZone, so a click acts on the values that
            // were on screen when it was drawn.
            addClickArea(cardX, cardY, shopCardW, 34.0F, new ItemCardTask(shopView, itemId, canBuy, this, numId, cost, gold, inZone));
        }
        float slotQuickY = quickPurchaseY - 32.0F;
        // Six slot tabs with five 5-unit gaps share shopW. Example shopW 480: (480-25)/6 is about
        // 75.8 each.
        float slotQuickW = (shopW - 5 * 5.0F) / 6;
        for (int slotIndex = 0; slotIndex < 6; ++slotIndex) {
            ShopStyle.drawToggleSwitch(this, AppUtils.scaleAndOffset(slotQuickW, 5.0F, slotIndex, recommendX), slotQuickY,
                    slotQuickW, 26.0F, CounterState.STAT_LABELS[slotIndex], shopView.statFilter == slotIndex,
                    new CounterRunnable(shopView, slotIndex, 1));
        }
        // Fills selectedItems for the current filters and heroId. It must come before
        // selectedItems is read, including by the fallback below.
        shopView.collectRecommended(catalog, heroId);
        boolean missingSelection = shopView.label.isEmpty();
        ArrayList<JsonValue> recommendedItems = shopView.selectedItems;
        HashMap<String, ArrayList<JsonValue>> byIngredient = shopView.itemsByIngredient;
        // Fall back to the first listed item that has a recipe or upgrades
        if ((missingSelection || !itemLookup.containsKey(shopView.label)) && !recommendedItems.isEmpty()) {
            String fallbackId = recommendedItems.get(0).getString("id", "");
            for (JsonValue item : recommendedItems) {
                String id = item.getString("id", "");
                JsonValue from = item.get("from");
                if (from != null && from.size > 0 || byIngredient.containsKey(id)) {
                    fallbackId = id;
                    break;
                }
            }
            shopView.label = fallbackId;
        }
        float listAreaTop = slotQuickY - 8.0F;
        float listAreaH = listAreaTop - listY;
        // Stores the list area's current bounds on statSink every frame, so it always matches the
        // layout just computed.
        shopView.layout.set(recommendX, listY, shopW, listAreaH);
        Color listBorder = ShopStyle.DIVIDER;
        drawSmallButton(recommendX, listY, shopW, listAreaH, ShopStyle.DEEP_TEAL);
        if (listBorder != null) {
            drawMediumButton(recommendX, listY, shopW, listAreaH, listBorder);
        }
        int columns;
        // Three columns need at least 430 units of width; narrower lists use two.
        if (shopW >= 430.0F) {
            columns = 3;
        } else {
            columns = 2;
        }
        // Width left after the 20 and 12 margins and the 7-unit column gaps. Example shopW 480
        // with 3 columns: (480-32-14)/3 is about 144.7.
        float cardW = (shopW - 20.0F - 12.0F - (columns - 1) * 7.0F) / columns;
        // Rows are pitched at 64 units, with 36 reserved at the bottom for the footer. Example
        // listAreaH 394: 358/64 gives 5 visible rows. With 20 items in 3 columns, totalRows is 7
        // and maxPage is 2.
        int visibleRows = Math.max(1, (int) ((listAreaH - 36.0F) / 64.0F));
        int totalRows = (recommendedItems.size() + columns - 1) / columns;
        int maxPage = Math.max(0, totalRows - visibleRows);
        // Clamping and writing scrollRow back corrects a stale value left from a longer list.
        // Example: scrollRow 2 with 3 columns gives startIndex 6 and endIndex min(20, 21) = 20.
        int startIndex = (shopView.gold = MathUtils.clamp(shopView.gold, 0, maxPage)) * columns;
        int endIndex = Math.min(recommendedItems.size(), visibleRows * columns + startIndex);
        for (int cardIndex = startIndex; cardIndex < endIndex; ++cardIndex) {
            JsonValue item = recommendedItems.get(cardIndex);
            int visibleIndex = cardIndex - startIndex;
            int column = visibleIndex % columns;
            int row = visibleIndex / columns;
            float cx = AppUtils.scaleAndOffset(cardW, 7.0F, column, textX);
            // Row 0's card bottom sits 68 below the top of the list area (a 10 margin plus the 58
            // card height); each further row is 64 lower.
            float cy = listAreaTop - 10.0F - 58.0F - row * 64.0F;
            String id = item.getString("id", "");
            int numId = item.getInt("numId", 0);
            // The price shown depends on ownedItems, so it may be lower than the item's listed
            // cost. The item counts as affordable only when the player is in the zone.
            int displayCost = shopView.effectiveCost(item, ownedItems);
            boolean affordable = inZone && displayCost <= gold;
            boolean selected = id.equals(shopView.label);
            boolean hovered = isHovered(cx, cy, cardW, 58.0F);
            // Selection outranks hover for the fill. For the border, selected outranks affordable,
            // which outranks the default divider.
            Color fill = selected ? ShopStyle.TEAL_LIGHT : hovered ? ShopStyle.GREEN_DARK : ShopStyle.PANEL_BG;
            Color border;
            if (selected) {
                border = ShopStyle.TEXT_LIGHT;
            } else if (affordable) {
                border = ShopStyle.LIME;
            } else {
                border = ShopStyle.DIVIDER;
            }
            drawSmallButton(cx, cy, cardW, 58.0F, fill);
            if (border != null) {
                drawMediumButton(cx, cy, cardW, 58.0F, border);
            }
            drawMapIcon(id, cx + 6.0F, cy + 7.0F, 44.0F, false);
            String name = item.getString("name", id);
            float nameX = cx + 55.0F;
            float nameY = cy + 44.0F;
            float nameW = cardW - 60.0F;
            drawScaledText(name, nameX, nameY, 0.35F, nameW, selected ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
            drawScaledText(displayCost + " \u91d1", nameX, cy + 21.0F, 0.33F, nameW,
                    affordable ? ShopStyle.TEXT_LIGHT : ShopStyle.GREY_TEAL);
            item.getString("name", "");
            addClickArea(cx, cy, cardW, 58.0F, new TrackerClickTask(shopView, this, id, numId, displayCost, gold, inZone));
        }
        // The scroll rail appears only when some rows don't fit.
        if (maxPage > 0) {
            float railX = shopRight - 10.0F;
            float railY = listY + 32.0F;
            float railH = listAreaH - 42.0F;
            drawRegion(railX, railY, 4.0F, railH, ShopStyle.SCROLL_RAIL);
            // Thumb height is the visible share of the rows, at least 24. Example: railH 352, 5 of
            // 7 rows gives about 251. Y grows upward, so scrollRow 0 puts the thumb at the top and
            // maxPage puts it at railY.
            float thumbH = Math.max(24.0F, (float) visibleRows / Math.max(1, totalRows) * railH);
            drawRegion(railX, (1.0F - (float) shopView.gold / maxPage) * (railH - thumbH) + railY, 4.0F, thumbH,
                    ShopStyle.GOLD);
        }
        int visibleItemCount = recommendedItems.size();
        // The count is the full recommended list, not only the cards on this page.
        drawScaledText("\u5171 " + visibleItemCount + " \u4ef6\u88c5\u5907 \u00b7 \u53cc\u51fb\u5feb\u4e70"
                + (compactLayout ? " \u00b7 \u6eda\u8f6e\u7ffb\u9875" : " \u00b7 \u4e0a\u4e0b\u7ffb\u9875"), textX, listY + 18.0F,
                0.29F, shopW - 122.0F, ShopStyle.GREY_TEAL);
        if (maxPage > 0) {
            // Previous uses ActionRunnable code 3; next uses CounterRunnable mode 2 and is given
            // maxPage.
            ActionRunnable previousPage = new ActionRunnable(shopView, 3);
            float pageButtonY = listY + 5.0F;
            ShopStyle.drawToggleSwitch(this, shopRight - 104.0F, pageButtonY, 46.0F, 22.0F, "\u4e0a\u9875", false, previousPage);
            ShopStyle.drawToggleSwitch(this, shopRight - 52.0F, pageButtonY, 46.0F, 22.0F, "\u4e0b\u9875", false,
                    new CounterRunnable(shopView, maxPage, 2));
        }
        Color detailFill = ShopStyle.PANEL_BG;
        Color gold2 = Palette.GOLD;
        drawSmallButton(detailX, listY, detailW, listH, detailFill);
        if (gold2 != null) {
            drawMediumButton(detailX, listY, detailW, listH, gold2);
        }
        // null when the label matches no catalog item, which can happen when the recommended list
        // is empty. The whole detail section and the buy button are then skipped.
        JsonValue selectedItem = itemLookup.get(shopView.label);
        if (selectedItem != null) {
            int selectedNumId = selectedItem.getInt("numId", 0);
            int selectedCost = selectedItem.getInt("cost", 0);
            int displayCost = shopView.effectiveCost(selectedItem, ownedItems);
            boolean affordable;
            if (inZone && displayCost <= gold) {
                affordable = true;
            } else {
                affordable = false;
            }
            String selectedId = shopView.label;
            float detailContentX = detailX + 14.0F;
            float detailIconY = contentTop - 64.0F;
            drawMapIcon(selectedId, detailContentX, detailIconY, 52.0F, false);
            drawBorder(detailContentX, detailIconY, 52.0F, 52.0F, 1.4F, gold2);
            String selectedName = selectedItem.getString("name", "");
            float detailTextX = detailX + 76.0F;
            float detailTextW = detailW - 88.0F;
            drawScaledText(selectedName, detailTextX, contentTop - 20.0F, 0.49F, detailTextW, ShopStyle.TEXT_LIGHT);
            // A discounted price shows both the effective and the original cost; otherwise only
            // the total is shown. The text is lime when affordable and gold otherwise.
            drawScaledText(displayCost < selectedCost ? "\u6298\u540e " + displayCost + " \u91d1 (\u539f\u4ef7 " + selectedCost + ")"
                    : AppUtils.joinWithInt("\u603b\u4ef7 ", displayCost, " \u91d1"), detailTextX, quickPurchaseY, 0.35F,
                    detailTextW, affordable ? ShopStyle.LIME : gold2);
            String limitLabel = selectedItem.getString("limitLabel", "");
            if (!limitLabel.isEmpty()) {
                drawScaledText(limitLabel, detailTextX, contentTop - 60.0F, 0.25F, detailTextW, ShopStyle.LIGHT_RED);
            }
            float statsY = contentTop - 78.0F;
            // Stats wrap to at most 2 lines. drawWrappedText's return value becomes the next top
            // position, so each block stacks below the one before.
            String stats = CounterState.describeStats(selectedItem.get("stats"));
            if (!stats.isEmpty()) {
                statsY = ShopStyle.drawWrappedText(this, stats, detailContentX, statsY, detailW - 28.0F, 0.33F, 16.0F, 2,
                        ShopStyle.CYAN) - 2.0F;
            }
            String desc = selectedItem.getString("desc", "");
            float cursorY = !desc.isEmpty()
                    ? ShopStyle.drawWrappedText(this, desc, detailContentX, statsY, detailW - 28.0F, 0.3F, 15.0F, 2, Palette.MINT) - 4.0F
                    : statsY;
            JsonValue passives = selectedItem.get("passives");
            JsonValue activeMeta = selectedItem.get("activeMeta");
            // The ability box appears when there is at least one passive or a non-null activeMeta.
            // Each passive has a bracketed prefix that depends on unique (which defaults to true),
            // then its name and description. The active ability adds its cd value followed by "s".
            // Entries are separated by newlines.
            if (passives != null && passives.size > 0 || activeMeta != null && !activeMeta.isNull()) {
                StringBuilder textBuilder = new StringBuilder();
                if (passives != null) {
                    JsonValue next;
                    for (JsonValue passive = passives.child; passive != null; passive = next) {
                        if (passive == null) {
                            throw new NoSuchElementException();
                        }
                        next = passive.next;
                        if (textBuilder.length() > 0) {
                            textBuilder.append("\n");
                        }
                        textBuilder.append(passive.getBoolean("unique", true) ? "\u3010\u552f\u4e00\u88ab\u52a8\u00b7"
                                : "\u3010\u88ab\u52a8\u00b7");
                        textBuilder.append(passive.getString("name", ""));
                        textBuilder.append("\u3011");
                        textBuilder.append(passive.getString("desc", ""));
                    }
                }
                if (activeMeta != null && !activeMeta.isNull()) {
                    if (textBuilder.length() > 0) {
                        textBuilder.append("\n");
                    }
                    textBuilder.append("\u3010\u4e3b\u52a8\u00b7");
                    textBuilder.append(activeMeta.getString("name", ""));
                    textBuilder.append(" ");
                    textBuilder.append(activeMeta.getInt("cd", 0));
                    textBuilder.append("s\u3011");
                    textBuilder.append(activeMeta.getString("desc", ""));
                }
                // The box is 72 tall when the text is longer than 42 characters and 52 otherwise.
                // The text itself is limited to 4 lines.
                float abilityH = Math.min(82.0F, Math.max(48.0F, textBuilder.length() > 42 ? 72.0F : 52.0F));
                float abilityX = detailX + 12.0F;
                float abilityY = cursorY - abilityH;
                float abilityW = detailW - 24.0F;
                Color abilityBorder = ShopStyle.DIVIDER;
                drawSmallButton(abilityX, abilityY, abilityW, abilityH, ShopStyle.DEEP_TEAL);
                if (abilityBorder != null) {
                    drawMediumButton(abilityX, abilityY, abilityW, abilityH, abilityBorder);
                }
                ShopStyle.drawWrappedText(this, textBuilder.toString(), detailX + 18.0F, cursorY - 10.0F, detailW - 36.0F,
                        0.28F, 14.0F, 4, ShopStyle.OFF_WHITE);
                cursorY = abilityY - 8.0F;
            }
            JsonValue craftParts = selectedItem.get("from");
            // The route needs more than 146 units above listY to fit the header, the 60-high nodes
            // and the buy button. Otherwise it is skipped entirely.
            if (craftParts != null && craftParts.size > 0 && cursorY > listY + 146.0F) {
                int partsCost = 0;
                for (int part = 0; part < craftParts.size; ++part) {
                    JsonValue partItem = itemLookup.get(craftParts.getString(part));
                    if (partItem != null) {
                        partsCost = partItem.getInt("cost", 0) + partsCost;
                    }
                }
                // The crafting fee is the item's cost minus the summed cost of all its known
                // parts, floored at 0. Example: cost 2000 with parts costing 800 and 700 gives
                // 500. Unknown part ids add nothing, and every part counts even though only four
                // nodes are drawn.
                int synth = Math.max(0, selectedCost - partsCost);
                drawRegion(detailX + 12.0F, cursorY, detailW - 24.0F, 1.0F, ShopStyle.DIVIDER);
                float headerY = cursorY - 8.0F;
                drawScaledText("\u5408\u6210\u8def\u7ebf", detailContentX, headerY, 0.32F, 90.0F, ShopStyle.TEXT_LIGHT);
                drawFittedText(AppUtils.joinWithInt("\u5408\u6210\u8d39 ", synth, " \u91d1"), detailX + detailW - 14.0F,
                        headerY, 0.29F, 130.0F, Palette.MINT);
                float nodeRowY = headerY - 20.0F;
                float routeY = nodeRowY - 10.0F;
                Color routeColor = ShopStyle.GOLD;
                // Vertical stub from the centre of the pane down to the horizontal bar.
                drawRegion(detailW * 0.5F + detailX - 0.8F, routeY, 1.6F, 12.0F, routeColor);
                int nodeCount = Math.min(4, craftParts.size);
                float gaps = nodeCount - 1;
                float gapsW = gaps * 6.0F;
                float nodeCountF = nodeCount;
                // Example detailW 320 with 3 parts: (292-12)/3 is about 93.3, which is capped to
                // 84. The row spans 264 and starts (320-264)/2 = 28 from detailX, so the nodes are
                // centred.
                float nodeW = Math.min(84.0F, (detailW - 28.0F - gapsW) / nodeCountF);
                float nodeStartX = (detailW - (nodeCountF * nodeW + gapsW)) * 0.5F + detailX;
                // Horizontal bar joining the ingredient nodes
                if (nodeCount > 1) {
                    float halfNode = nodeW * 0.5F;
                    float lineStart = nodeStartX + halfNode;
                    // The bar runs from the first node's centre to the last node's centre, a
                    // length of (nodeW+6)*gaps. Example: (84+6)*2 = 180.
                    drawRegion(lineStart, routeY, (nodeW + 6.0F) * gaps + nodeStartX + halfNode - lineStart, 1.4F, routeColor);
                }
                float nodeY = nodeRowY - 78.0F;
                for (int part = 0; part < nodeCount; ++part) {
                    String partId = craftParts.getString(part);
                    JsonValue partItem = itemLookup.get(partId);
                    // An unknown part is skipped but keeps its slot, because positions come from
                    // the index, so a gap remains under the bar.
                    if (partItem == null) {
                        continue;
                    }
                    float nodeX = AppUtils.scaleAndOffset(nodeW, 6.0F, part, nodeStartX);
                    float nodeCenterX = nodeW * 0.5F + nodeX;
                    drawRegion(nodeCenterX - 0.8F, nodeY + 60.0F, 1.6F, 8.0F, ShopStyle.GOLD);
                    boolean already = ownedItems.contains(partId);
                    Color fill = already ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL;
                    Color border = already ? ShopStyle.LIME : ShopStyle.DIVIDER;
                    drawSmallButton(nodeX, nodeY, nodeW, 60.0F, fill);
                    if (border != null) {
                        drawMediumButton(nodeX, nodeY, nodeW, 60.0F, border);
                    }
                    drawMapIcon(partId, AppUtils.scaleAndOffsetDiff(nodeW, 24.0F, 0.5F, nodeX), nodeY + 32.0F, 24.0F, false);
                    String partName = partItem.getString("name", "");
                    float labelW = nodeW - 6.0F;
                    drawCenteredText(partName, nodeCenterX, nodeY + 27.0F, 0.26F, labelW, ShopStyle.OFF_WHITE);
                    drawCenteredText(already ? "\u5df2\u62e5\u6709" : partItem.getInt("cost", 0) + "\u91d1", nodeCenterX,
                            nodeY + 12.0F, 0.26F, labelW, already ? ShopStyle.LIME : ShopStyle.TEXT_LIGHT);
                    // Clicking a part uses TrackerNameUpdate mode 0 with that part's id; upgrade
                    // cards below use mode 1.
                    addClickArea(nodeX, nodeY, nodeW, 60.0F, new TrackerNameUpdate(0, shopView, partId));
                }
                cursorY = nodeY - 8.0F;
            }
            ArrayList<JsonValue> upgrades = byIngredient.get(shopView.label);
            // Upgrades are drawn only when more than 120 units remain above listY, so the 56-high
            // cards never overlap the buy button.
            if (upgrades != null && !upgrades.isEmpty() && cursorY > listY + 120.0F) {
                drawRegion(detailX + 12.0F, cursorY, detailW - 24.0F, 1.0F, ShopStyle.DIVIDER);
                float headerY = cursorY - 8.0F;
                float upgradeAreaW = detailW - 28.0F;
                drawScaledText("\u53ef\u8fdb\u9636\u5408\u6210 (\u70b9\u51fb\u67e5\u770b)\uff1a", detailContentX, headerY, 0.3F,
                        upgradeAreaW, ShopStyle.GOLD);
                float upgradeRowY = headerY - 66.0F;
                int upgradeCount = Math.min(4, upgrades.size());
                // Up to four cards with 5-unit gaps, each at most 72 wide. Example: (292-15)/4 =
                // 69.25.
                float upgradeW = Math.min(72.0F, (upgradeAreaW - (upgradeCount - 1) * 5.0F) / upgradeCount);
                for (int upgradeIndex = 0; upgradeIndex < upgradeCount; ++upgradeIndex) {
                    JsonValue upgradeItem = upgrades.get(upgradeIndex);
                    String upgradeId = upgradeItem.getString("id", "");
                    float upgradeX = AppUtils.scaleAndOffset(upgradeW, 5.0F, upgradeIndex, detailContentX);
                    drawSmallButton(upgradeX, upgradeRowY, upgradeW, 56.0F, ShopStyle.DEEP_TEAL);
                    Color upgradeBorder = Palette.GOLD;
                    if (upgradeBorder != null) {
                        drawMediumButton(upgradeX, upgradeRowY, upgradeW, 56.0F, upgradeBorder);
                    }
                    drawMapIcon(upgradeId, AppUtils.scaleAndOffsetDiff(upgradeW, 22.0F, 0.5F, upgradeX), upgradeRowY + 30.0F,
                            22.0F, false);
                    String upgradeName = upgradeItem.getString("name", "");
                    Color nameColor = ShopStyle.OFF_WHITE;
                    float upgradeCenterX = upgradeW * 0.5F + upgradeX;
                    float labelW = upgradeW - 6.0F;
                    drawCenteredText(upgradeName, upgradeCenterX, upgradeRowY + 25.0F, 0.25F, labelW, nameColor);
                    drawCenteredText(shopView.effectiveCost(upgradeItem, ownedItems) + "\u91d1", upgradeCenterX,
                            upgradeRowY + 11.0F, 0.25F, labelW, ShopStyle.TEXT_LIGHT);
                    addClickArea(upgradeX, upgradeRowY, upgradeW, 56.0F, new TrackerNameUpdate(1, shopView, upgradeId));
                }
            }
            // Three label cases: affordable shows the cost; in the zone but short shows the
            // shortfall (cost 2000 with gold 1500 gives 500); out of the zone shows the cost with
            // a different label. The button is active only when affordable.
            int shortfall = Math.max(0, displayCost - gold);
            drawLabeledButton(affordable ? AppUtils.joinWithInt("\u8d2d\u4e70\u88c5\u5907 (", displayCost, " \u91d1)")
                    : inZone ? AppUtils.joinWithInt("\u8fd8\u5dee ", shortfall, " \u91d1")
                    : AppUtils.joinWithInt("\u9700\u56de\u57ce\u6cc9\u53f0\u8d2d\u4e70 (", displayCost, " \u91d1)"),
                    detailContentX, listY + 12.0F, detailW - 28.0F, 42.0F, affordable,
                    new BuyTask(shopView, this, selectedNumId, displayCost, gold, inZone));
        }
        float barY = py + 18.0F;
        drawScaledText("\u88c5\u5907\u680f\uff1a", px + 22.0F, barY + 32.0F, 0.4F, Palette.MINT);
        // Reads the same itemIds as ownedItems, but here by position, so slot i matches index i.
        // Null or missing entries become empty slots.
        JsonValue equipped = shop != null && shop.has("itemIds") ? shop.get("itemIds") : null;
        for (int i = 0; i < 6; ++i) {
            // Slots are 46 wide on a 54 pitch. Slot 5 ends at px+414, clear of the sell button at
            // px+440.
            float x = px + 98.0F + i * 54;
            String id;
            if (equipped != null && i < equipped.size && !equipped.get(i).isNull()) {
                id = equipped.getString(i);
            } else {
                id = "";
            }
            // The highlight needs an occupied slot that matches shopView.slot.
            boolean selectedSlot = i == shopView.slot && !id.isEmpty();
            drawRegion(x, barY, 46.0F, 46.0F, selectedSlot ? Palette.PINE : ShopStyle.CORAL);
            drawBorder(x, barY, 46.0F, 46.0F, selectedSlot ? 1.8F : 1.0F, selectedSlot ? ShopStyle.TEXT_LIGHT : Palette.SAGE);
            if (!id.isEmpty()) {
                drawMapIcon(id, x + 3.0F, barY + 3.0F, 40.0F, false);
                // Only occupied slots get a click handler, with ListenerTask code 5 and the slot
                // index.
                addClickArea(x, barY, 46.0F, 46.0F, new ListenerTask(i, 5, shopView, id));
            }
        }
        int bagSlot = shopView.slot;
        JsonValue selectedBagItem;
        String bagLabel;
        boolean bagSellable;
        // The price label needs a valid slot index, a non-null entry, a catalog match and sellable
        // (which defaults to true). bagSellable also needs inZone, and it only controls the slot
        // hint drawn at the end.
        if (bagSlot >= 0 && equipped != null && bagSlot < equipped.size && !equipped.get(bagSlot).isNull()
                && (selectedBagItem = itemLookup.get(equipped.getString(shopView.slot))) != null
                && selectedBagItem.getBoolean("sellable", true)) {
            bagLabel = AppUtils.joinWithInt("\u51fa\u552e (+", selectedBagItem.getInt("sellPrice", 0), "\u91d1)");
            bagSellable = inZone;
        } else {
            bagLabel = "\u51fa\u552e\u88c5\u5907";
            bagSellable = false;
        }
        float buttonY = barY + 4.0F;
        drawLabeledButton(bagLabel, px + 440.0F, buttonY, 146.0F, 38.0F, false, new ActionTask4(shopView, this, inZone));
        // The undo button is active only when undo is positive; compactLayout picks between the
        // two active labels.
        drawLabeledButton(undo > 0 ? compactLayout ? "\u64a4\u9500 (Ctrl+Z)" : "\u64a4\u9500\u8d2d\u4e70" : "\u65e0\u53ef\u64a4\u9500",
                px + 596.0F, buttonY, 134.0F, 38.0F, undo > 0, new ShopCommandTask(undo, this));
        if (bagSellable) {
            // The hint shows shopView.slot as a 1-based slot number.
            drawFittedText(AppUtils.joinWithInt("\u9009\u4e2d\u680f\u4f4d #", shopView.slot + 1, ""), panelRight - 22.0F, barY + 28.0F,
                    0.34F, 140.0F, ShopStyle.GOLD);
        }
    }

    /*
     * Runs a game screen that draws the adventure menu and starts, pauses, resumes and ends battle and
     * adventure sessions. Every start path builds a JSON request, then calls ensureBattleView,
     * releaseCaches and reset in that order, creates a new MatchSession and sets phase to 12.
     * endBattle undoes that: it closes the session, clears the flags and pointers, and either reports
     * the result to the hybrid web layer (phase 1) or returns to phase 3. battleState, phase,
     * parentScreen and battleView are shared by all of these methods, and drawAdventurePanel adds to
     * clickTargets each time it draws.
     */
    public static final Color COLOR_HOVER_BORDER = goldTranslucent;
    public static final Color COLOR_DETAIL = mutedTextColor;
    public static final Color COLOR_DISABLED = accentColor;
    public static final Color COLOR_BACKDROP = COLOR_CARD;
    public boolean queued;
    /**
     * Absolute deadline in epoch milliseconds, set by setCountdown; 0 means no countdown is
     * running.
     */
    public long pausedAt;
    public JsonValue cachedCategories;
    /**
     * Set by startAdventure and cleared by endBattle, which reactivates it and drops its pending
     * request before detaching it.
     */
    public JsonValue adventureLayout;
    /**
     * drawAdventurePanel appends one ClickTarget for every enabled tappable cell, tagged with that
     * cell's position in the layout.
     */
    public String matchId;
    public String pendingError;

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
            controlLayoutData = null;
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
            parentScreen.active = true;
            parentScreen.pendingRequest = null;
            this.parentScreen = null;
            if (battleView != null) {
                battleView.releaseModels();
            }
        } else if (!compactLayout && battleView != null) {
                battleView.releaseModels();
        }

        controlLayoutData = null;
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

    /*
     * Draws the lobby home screen in immediate mode: each call paints textures, panels and text
     * directly and registers a click area holding a task object for every interactive element, so the
     * hit regions are rebuilt together with the visuals. Layout comes from screenWidth and a fixed
     * 720-unit height shifted by scrollY, with some groups anchored to the top edge (topY) and others
     * to the bottom. Login state (loggedIn plus account) picks between real account values and offline
     * placeholder text. The SocialPanel in assets holds the toggle flags and counters that the drawn
     * switches change through CycleTask and PageTask, and ui.dirty also decides which overlays appear.
     * When compactLayout is false, the whole drawing is handed to drawHomeLayout.
     */


    /**
     * Implements Palette so its color constants such as GOLD and DEEP_GREEN are in scope; the drawing
     * and hit-test helpers are called unqualified on this object.
     */
    /**
     * Drives the pulsing size of the shadow under the match orb.
     */
    public Texture bagIcon;
    public Texture accountIcon;
    public JsonValue currentOpponent;
    /**
     * Friend data used for the friend count when the SocialPanel has no friendsData of its own.
     */
    public boolean ready;
    public boolean shown;
    /**
     * Id of the hero currently shown; it keys the card texture, the avatar, the config lookups and
     * the roster highlight.
     */
    public String networkMode;
    public String guideMessage;
    public int tabIndex;
    public int pageIndex;
    public int modeIndex;

    /**
     * Renders one pass of the home screen. Every element checks hover through isHovered with the
     * same rectangle it later passes to addClickArea, so highlight and click region always line
     * up.
     */
    public final void drawHomeScreen() {

            if (compactLayout) {
                SocialPanel ui = assets;
                float width = screenWidth;
                float s = scrollY;
                float height = 720F;
                // With scrollY 0 this is 720; with scrollY 20 it becomes 740, so top-anchored
                // elements rise while bottom rows such as the roster (64 - s) drop.
                float topY = height + s;
                boolean loggedIn = this.loggedIn;
                String hero = heroId;

                // 1. 绘制立绘 (画在最底层)
                if (ui.friendsLoaded) {
                    // The card is drawn first so every later panel overlaps it; a null texture
                    // simply skips the card and its frame.
                    Texture cardTex = loadTexture2("card_" + hero);
                    if (cardTex != null) {
                        float fw = width; float fh = height;
                        // fh is always 720, so contentH is always min(520, 540) = 520.
                        float contentH = Math.min(fh - 200F, 540F);
                        // Width keeps the region's aspect ratio, e.g. a 400x800 region gives 520 *
                        // 400 / 800 = 260. The max with 1 guards a zero-height region from
                        // dividing by zero.
                        float contentW = contentH * cardTex.getWidth() / Math.max(1F, cardTex.getHeight());
                        // Centers the card horizontally: on a 1280-wide screen with width 260, cx
                        // = 640 - 130 = 510.
                        float cx = fw * 0.5F - contentW * 0.5F;
                        float cy = 110F;
                        // The shadow rectangle is 4 units larger on every side, so the part that
                        // remains visible after the card is drawn forms a dark margin.
                        drawRegion(cx - 4F, cy - 4F, contentW + 8F, contentH + 8F, ShopStyle.SHADOW);
                        drawRegion(cardTex, cx, cy, contentW, contentH);
                        drawBorder(cx, cy, contentW, contentH, 1.8F, Palette.GOLD);
                    }
                }

                // 2. 顶边 Allbar (Top Shadowbar)
                float allbarHeight = 64F;
                // Bottom edge of the 64-unit top bar, 656 when unscrolled; the currency row, tabs
                // and nav underline are all placed from it.
                float allbarY = topY - allbarHeight;
                drawRegion(0, allbarY, width, allbarHeight, SocialPanel.SHADE_DEEP);
                ShopStyle.drawBackdrop(this, 108F, 0.92F);
                drawRegion(0, allbarY, width, 1.2F, ShopStyle.DIVIDER);

                // 左侧头像
                float avatarCenterX = 44F;
                float avatarCenterY = topY - 30F;
                float avatarRadius = 20.5F;
                float avatarTextY = avatarCenterY - 27F;
                float avatarBoxWidth = 36F;
                float avatarBoxHeight = 15F;
                float nicknameX = 78F;
                float nicknameY = topY - 14F;
                float nicknameBoxWidth = 120F;
                float nicknameSize = 0.46F;
                float rankX = nicknameX;
                float rankY = topY - 37F;
                float rankBoxWidth = nicknameBoxWidth;
                float rankSize = 0.35F;
                float avatarBoxHitX = 16F;
                float avatarBoxHitY = topY - 60F;
                float avatarBoxHitWidth = 184F;
                float avatarBoxHitHeight = 54F;
                
                // One hit box spans the avatar, nickname and rank text (x 16 to 200, topY-60 to
                // topY-6), so hovering any of them tints the outer ring and the nickname together.
                boolean localHov = isHovered(avatarBoxHitX, avatarBoxHitY, avatarBoxHitWidth, avatarBoxHitHeight);
                // Two rings of radius 24.5 and 22 frame the 20.5-radius avatar drawn next.
                drawRing(avatarCenterX, avatarCenterY, avatarRadius + 4F, localHov ? ShopStyle.TEXT_LIGHT : Palette.GOLD);
                drawRing(avatarCenterX, avatarCenterY, avatarRadius + 1.5F, Palette.DEEP_GREEN);
                drawAvatar(hero, avatarCenterX, avatarCenterY, avatarRadius);

                drawSmallButton(26F, avatarTextY, avatarBoxWidth, avatarBoxHeight, Palette.DEEP_GREEN);
                if (Palette.GOLD != null) {
                    drawMediumButton(26F, avatarTextY, avatarBoxWidth, avatarBoxHeight, Palette.GOLD);
                }
                // Level is at least 1, and offline it is always 1.
                int lvl = loggedIn ? Math.max(1, account.level) : 1;
                drawCenteredText(AppUtils.joinWithInt("Lv.", lvl, ""), 44F, avatarCenterY - 15.5F, 0.28F, 32F, ShopStyle.TEXT_LIGHT);

                String familyTitle = loggedIn ? account.roleName : "本地演武"; // 昵称
                drawScaledText(familyTitle, nicknameX, nicknameY, nicknameSize, nicknameBoxWidth,
                        localHov ? ShopStyle.TEXT_LIGHT : Color.WHITE);
                drawScaledText(getRankText(), rankX, rankY, rankSize, rankBoxWidth,
                        ShopStyle.CYAN);
                
                // The task captures loggedIn as it was during this draw.
                addClickArea(avatarBoxHitX, avatarBoxHitY, avatarBoxHitWidth, avatarBoxHitHeight, new LobbyTask(loggedIn, this, 6));

                // 货币栏（胶囊按钮样式）
                float blockRight = 18F;
                float currenciesY = allbarY - 34F;
                float currencyHeight = 25F;
                String[] cLabels = { "灵石", "灵玉", "点券" };
                // Online values are raw numbers from getBalance with no grouping; offline shows
                // fixed placeholder strings.
                String[] cValues = {
                    loggedIn ? Long.toString(getBalance("spirit_stone")) : "2,000",
                    loggedIn ? Long.toString(getBalance("jade")) : "120",
                    loggedIn ? Long.toString(getBalance("coupon")) : "0",
                };
                Color[] cColors = { ShopStyle.TEXT_LIGHT, ShopStyle.CYAN, ShopStyle.OFF_WHITE };
                
                float cursorX = blockRight;
                // Pills are laid left to right from x 18 with 6-unit gaps. Each is at least 82
                // wide, or the text width plus 20; e.g. text measuring 70 gives 90, so the next
                // pill starts at 18 + 90 + 6 = 114.
                for (int i = 0; i < 3; i++) {
                    String txt = cLabels[i] + " " + cValues[i] + " +";
                    float w = Math.max(52F + 30F, measureText(txt, 0.32F) + 20F);
                    boolean ctHov = isHovered(cursorX, currenciesY, w, currencyHeight);
                    ShopStyle.drawSwitchBackground(this, cursorX, currenciesY, w, currencyHeight, ctHov);
                    drawCenteredText(txt, cursorX + w * 0.5F, currenciesY + 17.5F, 0.32F, w - 10F, cColors[i]);
                    
                    final String kind = cLabels[i];
                    final float clickX = cursorX, clickY = currenciesY, clickW = w, clickH = currencyHeight;
                    // All three pills register a LobbyTask with the same code 7.
                    addClickArea(clickX, clickY, clickW, clickH, new LobbyTask(loggedIn, this, 7));
                    cursorX += w + 6F;
                }
                
                // 视频福利按钮
                float benefitsX = cursorX;
                float benefitsY = currenciesY;
                float benefitsW = 76F, benefitsH = currencyHeight;
                ShopStyle.drawPanel(this, benefitsX, benefitsY, benefitsW, benefitsH, isHovered(benefitsX, benefitsY, benefitsW, benefitsH));
                drawCenteredText("视频福利", benefitsX + (benefitsW * 0.5F), benefitsY + 17.5F, 0.31F, benefitsW - 10F, SocialPanel.DARK_BROWN);
                addClickArea(benefitsX, benefitsY, benefitsW, benefitsH, new LobbyTask(loggedIn, this, 9));

            	// 右上角图标按钮组
                float iconSize = 16F;
                // Icons run leftward from the right edge in 38-unit steps: on a 1280-wide screen
                // at x 1254, 1216, 1178, 1140 and 1102.
                float tX = width - 26F;
                float tY = topY - 28F;
                float tStride = 38F;
                
                // 退回
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "act_recall", "退回", false, new MenuAction(6, this));
                
                // 全屏
                tX -= tStride;
                boolean isFull = Gdx.graphics.isFullscreen();
                // The label names the mode a click switches to ("窗口" while fullscreen), and the
                // highlight flag marks fullscreen as active.
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_fullscreen", isFull ? "窗口" : "全屏", isFull, new MenuAction(7, this));
                
                // 音效
                tX -= tStride;
                boolean isAudioOn = audioManager.enabled;
                // The label offers the opposite action, and the button is highlighted while audio
                // is off.
                String audioTitle = isAudioOn ? "静音" : "音效";
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_audio", audioTitle, !isAudioOn, new MenuAction(8, this));
                
                // 设置
                tX -= tStride;
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_settings", "设置", false, new MenuAction(9, this));
                
                // 邮件
                tX -= tStride;
                ShopStyle.drawIconButton(this, tX, tY, iconSize + 0, "icon_mail", "邮件", false, new MenuAction(10, this));
                
                // 好友按钮
                float friendsW = 74F, friendsH = 28F;
                // After four decrements tX is width - 178, so friendsX = width - 276 (1004 on a
                // 1280-wide screen), 24 units left of the mail icon.
                float friendsX = tX - 24F - friendsW;
                float friendsY = topY - 42F;
                JsonValue fData = ui.friendsData != null ? ui.friendsData : fallbackLayer;
                // Count is 0 when neither source exists or the node has no "friends" key.
                int fCount = fData != null && fData.has("friends") ? fData.get("friends").size : 0;
                // The button stays highlighted while ui.dirty is set, not only on hover.
                boolean showActive = ui.dirty || isHovered(friendsX, friendsY, friendsW, friendsH);
                Color friendsBg = showActive ? ShopStyle.TEAL_LIGHT : ShopStyle.PANEL_TEAL;
                Color friendsOut = showActive ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER;
                drawLargeButton(friendsX, friendsY, friendsW, friendsH, friendsBg);
                if (friendsOut != null) {
                	drawFrame(friendsX, friendsY, friendsW, friendsH, friendsOut);
                }
                drawRing(friendsX + 13F, friendsY + 14F, 4F, loggedIn ? ShopStyle.LIME : ShopStyle.CYAN);
                drawCenteredText(AppUtils.joinWithInt("道友 ", fCount, ""), friendsX + 43F, friendsY + 19.5F, 0.33F, friendsW - 22F, ui.dirty ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                addClickArea(friendsX, friendsY, friendsW, friendsH, new MatchToggleTask(ui, this, loggedIn));

                // Right limit for the navigation tabs, keeping them 14 units clear of the friends
                // button.
                float homeTabsMaxRight = friendsX - 14F;

                // 客服 / 绑定 / 切区
                if (loggedIn && !ui.dirty) {
                    float sBtnOffX = width - 18F;
                    float sBtnOffY = currenciesY;
                    float sBtnOffWidth = 60F, sBtnOffHeight = 26F;
                    
                    // 客服
                    ShopStyle.drawToggleSwitch(this, sBtnOffX - sBtnOffWidth, sBtnOffY, sBtnOffWidth, sBtnOffHeight, "客服", false, new MenuAction(11, this));
                    
                    // 绑定/账号
                    float accX = sBtnOffX - sBtnOffWidth - 6F;
                    ShopStyle.drawToggleSwitch(this, accX - sBtnOffWidth, sBtnOffY, sBtnOffWidth, sBtnOffHeight, account.isGuest ? "绑定" : "账号", false, new MenuActionTask(24, this));
                    
                    accX -= sBtnOffWidth + 6F;
                    // 切区
                    ShopStyle.drawToggleSwitch(this, accX - sBtnOffWidth, sBtnOffY, sBtnOffWidth, sBtnOffHeight, "切区", false, new MenuActionTask(25, this));
                }

                // 顶部导航标签
                String[] topTabs = { "仙阙", "仙将", "灵纹", "商城", "仙友", "观战", "福利" };
                
                // Tabs fill the span from x 204 to homeTabsMaxRight, never narrower than 250. At
                // width 1280: limit = 990 - 204 = 786, tBase = min(72, 112.3) = 72, start = 204 +
                // (786 - 504) / 2 = 345. When the 250 floor applies, tBase is about 35.7 and the
                // tabs start at 204.
                float tWidthLimit = Math.max(250F, homeTabsMaxRight - 204F);
                float tBase = Math.min(72F, tWidthLimit / 7F);
                float tStartX = 204F + (tWidthLimit - (tBase * 7)) * 0.5F;
                
                for (int i = 0; i < topTabs.length; i++) {
                    float thisXRaw = tStartX + i * tBase;
                    float tSquareW = tBase;
                    float thisX = thisXRaw;
                    float thisW = tSquareW;
                    
                    float posCx = thisX + thisW * 0.5F;
                    float posCy = topY - 22F;
                    float posY = allbarY + 6F;
                    float posH = 48F;
                    // The first tab is always drawn as the active one.
                    boolean isActive = i == 0;
                    boolean tHov = isHovered(thisX, posY, thisW, posH);
                    
                    // Small dots mark the left edge of every tab after the first, at the avatar's
                    // height.
                    if (i > 0) drawDisc(thisXRaw, avatarCenterY, 2.8F, ShopStyle.FRAME_GLOW);
                    drawCenteredText(topTabs[i], posCx, posCy, isActive ? 0.54F : 0.48F, thisW - 10F, isActive ? ShopStyle.TEXT_LIGHT : (tHov ? Palette.GOLD : ShopStyle.OFF_WHITE));
                    
                    if (isActive) {
                        Color accColor = ShopStyle.TEXT_LIGHT;
                        drawRegion(posCx - 22F, allbarY + 1.5F, 44F, 2.4F, accColor);
                        drawDisc(posCx, allbarY + 2F, 3.8F, accColor);
                    } else if (tHov) {
                        drawRegion(posCx - 16F, allbarY + 1.5F, 32F, 1.5F, Palette.GOLD);
                    }

                    final String tLabelName = topTabs[i];
                    // GameStateTask receives the tab index, which is what distinguishes the seven
                    // click areas.
                    addClickArea(thisX, posY, thisW, posH, new GameStateTask(this, loggedIn, i));
                }

                // 左右切换箭头
                float cBtnSize = 19F;
                // Left arrow sits at 31% of the width but no further left than 274; the right
                // arrow sits at 69% but at least 278 (or 336 when ui.dirty) from the right edge.
                // At 1280 that gives 396.8 and 883.2.
                float cLeftX = Math.max(274F, width * 0.31F);
                float cRightX = Math.min(width - (ui.dirty ? 336F : 278F), width * 0.69F);
                float cBtnY = 354F;
                ShopStyle.drawIconButton(this, cLeftX, cBtnY, cBtnSize + 0, null, "<", false, new MenuActionTask(26, this));
                ShopStyle.drawIconButton(this, cRightX, cBtnY, cBtnSize + 0, null, ">", false, new MenuActionTask(27, this));

                // 英雄信息面板
                float infoW = 244F, infoH = 224F;
                float infoX = 20F, infoY = 292F;
                Color leftInfoBg = SocialPanel.SHADE_MID;
                Color leftInfoBr = ShopStyle.DIVIDER;
                drawSmallButton(infoX, infoY, infoW, infoH, leftInfoBg);
                if (leftInfoBr != null) {
                    drawMediumButton(infoX, infoY, infoW, infoH, leftInfoBr);
                }
                // Gold bar along the panel's left edge, capped by discs at both ends.
                drawRegion(infoX + 1F, infoY + 10F, 2.8F, infoH - 20F, Palette.GOLD);
                drawDisc(infoX + 2.4F, infoY + infoH - 10F, 3.8F, ShopStyle.TEXT_LIGHT);
                drawDisc(infoX + 2.4F, infoY + 10F, 3.8F, ShopStyle.TEXT_LIGHT);

                // Each hero field falls back to the given default when the config has no value.
                String r = getConfigOrDefault(hero, "role", "战士");
                String l = getConfigOrDefault(hero, "lanes", "全能分路");
                String tt = getConfigOrDefault(hero, "title", "昆仑仙将");
                String fullName = localizeKey(hero);
                
                // The badge is at least 52 wide, and the lanes text starts right after it, so a
                // long role name pushes the lanes text right and narrows it.
                float roleBadgeW = Math.max(52F, measureText(r, 0.33F) + 16F);
                drawSmallButton(infoX + 14F, infoY + infoH - 32F, roleBadgeW, 22F, ShopStyle.RUST);
                if (leftInfoBr != null) {
                    drawMediumButton(infoX + 14F, infoY + infoH - 32F, roleBadgeW, 22F, leftInfoBr);
                }
                drawCenteredText(r, infoX + 14F + roleBadgeW * 0.5F, infoY + infoH - 16F, 0.33F, roleBadgeW - 8F, ShopStyle.TEXT_LIGHT);
                drawScaledText(l, infoX + 20F + roleBadgeW, infoY + infoH - 16F, 0.34F, infoW - roleBadgeW - 30F, Palette.MINT);
                
                // Name
                drawScaledText(fullName, infoX + 14F, infoY + infoH - 44F, 1.06F, infoW - 24F, ShopStyle.TEXT_LIGHT);
                // Title
                drawScaledText(tt, infoX + 14F, infoY + infoH - 94F, 0.44F, infoW - 24F, ShopStyle.GOLD);
                // Line and Weapon
                drawRegion(infoX + 14F, infoY + infoH - 118F, infoW - 28F, 1F, leftInfoBr);
                drawScaledText(AppUtils.concatPair("仙装 · ", getConfigOrDefault(hero, "weapon", "默认原皮")), infoX + 14F, infoY + infoH - 127F, 0.32F, infoW - 28F, Palette.MINT);

                // 操作控制区
                float ctrlButtonY = 342F;
                float ctrlButtonH = 30F;
                drawLabeledButton("更换英雄", infoX + 12F, ctrlButtonY, 94F, ctrlButtonH, true, new MenuActionTask(28, this));
                
                float actBtnX = 131F;
                float actBtnW = 60F;
                // The label index comes straight from ui.dataVersion (and ui.counter on the next
                // switch), so these must stay valid indices into their label arrays. A switch
                // shows as on whenever its index is non-zero.
                ShopStyle.drawToggleSwitch(this, actBtnX, ctrlButtonY, actBtnW, ctrlButtonH, SocialPanel.ACTION_NAMES[ui.dataVersion], ui.dataVersion != 0, new CycleTask(ui, 0));
                
                float partBtnX = actBtnX + actBtnW + 5F;
                float partBtnW = 56F;
                ShopStyle.drawToggleSwitch(this, partBtnX, ctrlButtonY, partBtnW, ctrlButtonH, SocialPanel.FRAMING_NAMES[ui.counter], ui.counter != 0, new CycleTask(ui, 1));

                // Second control row, 36 below the first at y 306; the 66, 64 and 80-wide switches
                // start at 32, 103 and 172 with 5-unit gaps.
                float ctlY = ctrlButtonY - 36F;
                float ctlH = 28F;
                float ctlX = infoX + 12F;
                float w3 = 66F;
                ShopStyle.drawToggleSwitch(this, ctlX, ctlY, w3, ctlH, ui.friendsLoaded ? "3D舞台" : "立绘", ui.friendsLoaded, new CycleTask(ui, 2));
                ctlX += w3 + 5F;
                
                float w4 = 64F;
                ShopStyle.drawToggleSwitch(this, ctlX, ctlY, w4, ctlH, ui.panelOpen ? "停转" : "旋转", ui.panelOpen, new CycleTask(ui, 3));
                ctlX += w4 + 5F;
                
                float w5 = 80F;
                int lanesCount = Math.max(1, heroIds.size());
                // A hero missing from the list gives indexOf -1, clamped to 0, so the counter
                // shows "1/n"; an empty list shows "1/1".
                int idx = Math.max(0, heroIds.indexOf(hero));
                ShopStyle.drawToggleSwitch(this, ctlX, ctlY, w5, ctlH, "换将 " + (idx + 1) + "/" + lanesCount, ui.sectLoaded, new CycleTask(ui, 4));
                
                // 下方英雄头像选择栏
                if (ui.sectLoaded && !heroIds.isEmpty()) {
                    int colsPerPage = 5;
                    // Paging example: 12 heroes make 3 pages. scrollY is clamped to 0..2 and
                    // written back, which corrects a page left out of range after the list
                    // shrinks. On page 2, startIdx is 10 and endIdx = min(5, 2) = 2. endIdx is the
                    // count on this page, not an end index.
                    int totalPages = Math.max(1, (heroIds.size() + colsPerPage - 1) / colsPerPage);
                    ui.scrollY = MathUtils.clamp(ui.scrollY, 0, totalPages - 1);
                    int startIdx = ui.scrollY * colsPerPage;
                    int endIdx = Math.min(colsPerPage, heroIds.size() - startIdx);
                    
                    boolean scrollable = totalPages > 1;
                    float navPad = scrollable ? 34F : 10F;
                    
                    float rosterY = 64F - s;
                    float rosterH = 66F;
                    // A full scrollable page is 68 + 5 * 52 = 328 wide. Two heroes without paging
                    // give 20 + 104 = 124, raised to the 180 minimum.
                    float rosterW = Math.max(180F, navPad * 2.0F + endIdx * 26.0F * 2.0F);
                    float rosterX = 20F;
                    
                    drawSmallButton(rosterX, rosterY, rosterW, rosterH, ShopStyle.PANEL_BG);
                    if (Palette.GOLD != null) {
                        drawMediumButton(rosterX, rosterY, rosterW, rosterH, Palette.GOLD);
                    }
                    
                    if (scrollable) {
                        PageTask leftAction = new PageTask(ui, totalPages, 0);
                        ShopStyle.drawToggleSwitch(this, rosterX + 6F, rosterY + 15F, 22F, 36F, "<", false, leftAction);
                        
                        PageTask rightAction = new PageTask(ui, totalPages, 1);
                        ShopStyle.drawToggleSwitch(this, rosterX + rosterW - 28F, rosterY + 15F, 22F, 36F, ">", false, rightAction);
                    }
                    
                    for (int i = 0; i < endIdx; i++) {
                        String h = (String) heroIds.get(startIdx + i);
                        boolean selectedBtn = h.equals(hero);
                        // Avatar centers are 52 apart, starting navPad + 26 from the roster's left
                        // edge so the arrows keep their space.
                        float cx = rosterX + navPad + 26F + i * (26F * 2.0F);
                        float cy = rosterY + 38F;
                        drawRing(cx, cy, 19.5F, selectedBtn ? ShopStyle.TEXT_LIGHT : Palette.SAGE);
                        drawAvatar(h, cx, cy, 17.5F);
                        
                        float nameLen = 48.0F;
                        String heroName = localizeKey(h);
                        drawCenteredText(heroName, cx, rosterY + 15F, 0.28F, nameLen, selectedBtn ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                        localizeKey(h);
                        
                        final String targetH = h;
                        // The 40x58 hit area covers the avatar and its name, and the task carries
                        // the hero id it was drawn for.
                        addClickArea(cx - 20F, rosterY + 4F, 40F, 58.0F, new RoomCommandTask(9, this, targetH));
                    }
                }

                // 底部聊天栏
                float cta2Y = 14F - s;
                float cta2H = 36F;
                // The chat bar takes 30% of the width, capped at 308: 308 at width 1280, 270 at
                // width 900.
                float cta2W = Math.min(308F, width * 0.30F);
                boolean cta2Over = isHovered(20F, cta2Y, cta2W, cta2H);
                ShopStyle.drawSwitchBackground(this, 20F, cta2Y, cta2W, cta2H, cta2Over);
                drawRing(35F, cta2Y + 18F, 4.5F, loggedIn ? ShopStyle.LIME : ShopStyle.CYAN);
                drawScaledText(loggedIn ? "【传音】世界 · 招募 · 宗门实时聊天" : "【本地演武】离线畅玩全英雄全模式", 47F, cta2Y + 23F, 0.35F, cta2W - 36F, Palette.MINT);
                addClickArea(20F, cta2Y, cta2W, cta2H, new MenuActionTask(29, this));

                // 启动对战与多种模式入口
                float mainBtnW = 224F;
                float mainBtnH = 44F;
                float pad = 22F;
                // Right-aligned with 22 padding: x 1034 on a 1280-wide screen.
                float mainBtnX = width - pad - mainBtnW;
                float mainBtnY = cta2Y; 
                
                float matchY2 = mainBtnY;
                float matchX2 = mainBtnX;
                float matchW2 = mainBtnW;
                float matchH2 = mainBtnH;
                float rightX = width - pad;
                float fullSize = 122F;
                float r1Size = 112F;
                // 宝珠贴图的底边与顶边；对战按钮的点击区一直延伸到宝珠顶部
                float orbY = matchY2 + matchH2 - 10F;
                float orbTop = orbY + fullSize;
                float hitH = orbTop - matchY2;
                boolean isMatchOver = isHovered(matchX2, matchY2, matchW2, hitH);
                // Scales the orb shadow around 1.0 with an amplitude of 0.035 as animationTime
                // advances.
                float impulse = 1.0F + MathUtils.sin(elapsedTime * 3.0F) * 0.035F;
                float boxX = mainBtnX;
                float boxY = mainBtnY; 
                float boxW = 224F;
                float boxH = 44F;

                // Horizontal center of the orb and both title lines. Because boxW / 2 equals
                // r1Size and the box ends at rightX, this is also the button's center (1146 at
                // width 1280).
                float orbShadowX = rightX - r1Size;
                float orbShadowY = orbY + fullSize * 0.5F;
                float orbShadowSize = fullSize * 0.62F * impulse;
                drawShadow(orbShadowX, orbShadowY, orbShadowSize, orbShadowSize, isMatchOver ? ShopStyle.DIVIDER : ShopStyle.BORDER_DARK);
                Texture orbTex = loadTexture2("orb_pc_v4_dragon_phoenix_taiji");
                if (orbTex != null) {
                    float hoverPop = isMatchOver ? 3F : 0F;
                    // On hover the orb grows by 3 on each side (128 instead of 122), keeping the
                    // same center.
                    float sz = fullSize + hoverPop * 2F;
                    float orbX = orbShadowX - fullSize * 0.5F;
                    drawRegion(orbTex, orbX - hoverPop, orbY - hoverPop, sz, sz);
                }
                
                ShopStyle.drawPanel(this, boxX, boxY, boxW, boxH, isMatchOver);
                Color matchHL = SocialPanel.DARK_BROWN;
                drawDisc(boxX + 12F, boxY + boxH * 0.5F, 3.8F, matchHL);
                drawDisc(boxX + boxW - 12F, boxY + boxH * 0.5F, 3.8F, matchHL);
                drawCenteredText("开始对战 · 5V5", orbShadowX, matchY2 + matchH2 - 7F, 0.48F, boxW - 40F, matchHL);
                drawCenteredText("天庭 × 妖盟 仙魔对决", orbShadowX, matchY2 + 15.5F, 0.28F, boxW - 40F, matchHL);
                // Uses hitH rather than boxH, so clicking the orb also starts the match action.
                addClickArea(boxX, boxY, boxW, hitH, new MenuAction(0, this));

                // The three mode cards are stacked upward from 12 above the orb top, at offsets 0,
                // 58 and 116, and are hidden while ui.dirty is set.
                if (!ui.dirty) {
                    float mStartY = orbTop + 12F;
                    float modeX = rightX - 242F;
                    // 排位
                    boolean rankLocked = loggedIn && account.level < 15;
                    SocialPanel.drawEntryCard(this, modeX, mStartY + 116F, "bg_ranked_hall", rankLocked ? "问道排位(15级)" : "问道排位", rankLocked ? "15级解锁" : "仙途定段", Palette.GOLD, new MenuAction(1, this));
                    
                    // 演武
                    SocialPanel.drawEntryCard(this, modeX, mStartY + 58F, "mode_5v5", "万象演武", "5V5 · 3V3 · 乱斗", ShopStyle.CYAN, new MenuAction(2, this));
                    
                    // 组队
                    SocialPanel.drawEntryCard(this, modeX, mStartY, "mode_3v3", loggedIn ? "组队匹配" : "多模式演武", loggedIn ? "跨端开黑" : "1V1 · 训练营", ShopStyle.GOLD, new LobbyTask(loggedIn, this, 8));
                    
                }
                
                // 底部模式栏（水平排列）
                float sideY = 14F - s;
                float sideH = 36F;
                // The mode bar fits between the chat bar and the match button and is right-aligned
                // to the button. At 1280: start 342, room 676, width 348, x 670. At 900: start
                // 304, room 334, so width 334. If the room is below 160 the bar is skipped.
                float sideStartX = cta2W + 20F + 14F;
                float sideMaxW = (boxX - 16F) - sideStartX;
                float baseSideW = 348F;
                float sideW = Math.min(baseSideW, sideMaxW);
                if (sideW >= 160F) {
                    float sideX = boxX - 16F - sideW;
                    ShopStyle.drawSwitchBackground(this, sideX, sideY, sideW, sideH, false);
                    
                    String[] sideModes = { 
                        "九州世界", 
                        "渡劫闯关", 
                        "自定义房",
                        "活动任务" 
                    };
                    // Parallel to sideModes by index, so both arrays must keep the same length and
                    // order.
                    Runnable[] sideActions = {
                        new MenuAction(3, this),
                        new MenuAction(4, this),
                        new LobbyTask(loggedIn, this, 10),
                        new MenuAction(5, this)
                    };
                    
                    // A 348-wide bar gives four cells of 87.
                    float cellW = sideW / sideModes.length;
                    for (int i = 0; i < sideModes.length; i++) {
                        float cellXRaw = sideX + i * cellW;
                        float cellX = cellXRaw;
                        float cellH = sideH;
                        boolean cellHov = isHovered(cellX, sideY, cellW, cellH);
                        
                        // Thin dividers go between cells only, and the hover fill is inset 3 units
                        // on every side.
                        if (i > 0) drawRegion(cellX, sideY + 8F, 1F, sideH - 16F, ShopStyle.DIVIDER);
                        if (cellHov) drawSmallButton(cellXRaw + 3F, sideY + 3F, cellW - 6F, sideH - 6F, ShopStyle.ACCENT_DARK);
                        
                        drawCenteredText(sideModes[i], cellX + cellW * 0.5F, sideY + 24F, 0.36F, cellW - 8F, cellHov ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                        addClickArea(cellXRaw, sideY, cellW, cellH, sideActions[i]);
                    }
                }


                // 好友面板最后绘制，盖在其余内容之上
                if (ui.dirty) {
                    // Drawn after everything else so it covers the lobby. It receives the screen
                    // width, the top edge and a y 10 above the orb's top.
                    ui.render(this, width, topY, orbTop + 10F, loggedIn);
                }
                
            } else {
                // The non-compact path draws nothing here and leaves everything to drawHomeLayout.
                drawHomeLayout();
            }
        
    }


    /*
     * Draws HUD pieces: a centered banner for reconnecting, respawn or recall, labeled buttons that
     * register a click area and choose colors by hover and fill, and scaled text drawn with one of two
     * fonts. It also builds balance and rank text from the JSON state, falling back to defaults when
     * offline or when data is absent. Background work goes to the executor and is refused while the
     * busy flag is set.
     */
    public int secondaryIndex;
    public int counter;
    public boolean toggleFlag;

    public final void drawStatusBanner(JsonValue profile) {
        String text = "";
        // Only the first matching case shows, so reconnecting hides any respawn or recall timer.
        if ("reconnecting".equals(gameState.getString("connection", ""))) {
            text = "正在重连战场…";
        } else if (profile.getFloat("respawn", 0.0F) > 0.0F) {
            // Rounding up means 2.3 seconds left shows 3, and the banner stays until the value
            // reaches 0.
            text = AppUtils.joinWithInt("复活倒计时  ", (int) Math.ceil(profile.getFloat("respawn", 0.0F)), "");
        } else if (profile.getFloat("recall", 0.0F) > 0.0F) {
            text = AppUtils.joinWithInt("回城中  ", (int) Math.ceil(profile.getFloat("recall", 0.0F)), "");
        }
        if (!text.isEmpty()) {
            // The bar is 344 wide, so starting 172 left of the center keeps it centered.
            drawRegion(screenWidth / 2.0F - 172.0F, 430.0F, 344.0F, 59.0F, COLOR_BAR_BG);
            drawTitle(text, screenWidth / 2.0F, 474.0F, 0.69F, shadowColor);
        }
    }

    public final void drawButton(String label, float x, float y, float w, boolean primary, Runnable click) {
        // Buttons made through this method are always 56 high.
        drawLabeledButton(label, x, y, w, 56.0F, primary, click);
    }

    public final long getBalance(String key) {
        // Returns 0 when offline, when no balance data has arrived, when balances is missing or
        // null, or when the key is absent.
        if (!loggedIn || balanceData == null) {
            return 0L;
        }
        JsonValue balances = balanceData.get("balances");
        return balances != null && !balances.isNull() ? balances.getLong(key, 0L) : 0L;
    }

    public final void startLoading(IoRunnable task, Runnable success) {
        // A second request while busy is dropped, not queued.
        if (busy) {
            return;
        }
        busy = true;
        // Status strings are cleared first so text from an earlier task is not shown during this
        // one.
        connectStatus = "";
        loadingDetail = "";
        executor.submit(new GameActionTask2(this, task, success, 1));
    }

    public final void drawLabeledButton(
        String label, float x, float y, float w, float h, boolean filled, Runnable click) {
        // The click area and the hover test use the same rectangle as the drawing.
        addClickArea(x, y, w, h, click);
        boolean hovered = isHovered(x, y, w, h);
        // The offset shadow is drawn first so the button face covers it.
        drawSmallButton(x + 1.0F, y - 2.0F, w, h, ShopStyle.SHADOW);
        if (filled) {
            drawPanel(x + 2.0F, y + 2.0F, Math.max(1.0F, w - 4.0F), Math.max(1.0F, h - 4.0F), hovered);
            drawRegion(
                x + 8.0F,
                y + h - 3.0F,
                Math.max(1.0F, w - 16.0F),
                1.8F,
                ShopStyle.TEXT_LIGHT);
            drawMediumButton(x, y, w, h, hovered ? Color.WHITE : ShopStyle.TEXT_LIGHT);
        } else {
            drawSmallButton(
                x, y, w, h, hovered ? ShopStyle.TEAL_LIGHT : ShopStyle.BUTTON_DARK);
            drawRegion(
                x + 8.0F,
                y + h - 2.0F,
                Math.max(1.0F, w - 16.0F),
                1.4F,
                hovered ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);
            drawMediumButton(x, y, w, h, hovered ? ShopStyle.TEXT_LIGHT : accentColor);
        }
        if (label != null && !label.isEmpty()) {
            // Scale follows height within bounds; for h=56 and a normal layout, 56/88≈0.64 is
            // clamped to 0.58 when filled or 0.54 when outlined, and the 0.42 floor applies below
            // about 37 high.
            float scale =
                MathUtils.clamp(
                    h / (compactLayout ? 92.0F : 88.0F),
                    compactLayout ? 0.4F : 0.42F,
                    filled ? 0.58F : 0.54F);
            // The baseline sits 15×scale above the vertical middle, and text width is held to w−14
            // but never below 20.
            drawCenteredText(
                label,
                x + w / 2.0F,
                y + h * 0.5F + 15.0F * scale,
                scale,
                Math.max(20.0F, w - 14.0F),
                filled ? ShopStyle.TEXT_BROWN : Color.WHITE);
        }
    }

    public final String getRankText() {
        if (!loggedIn) {
            return "离线本地演武";
        }
        JsonValue rank = lastTarget != null ? lastTarget.get("rank") : null;
        // With no rank entry, the player's region name is shown instead.
        if (rank == null || rank.isNull()) {
            return getRegionName(account.regionId);
        }
        // Placement players get the placement label; otherwise tier name and star count, with a
        // default tier when the name is missing.
        return rank.getBoolean("placement", false)
            ? "定级赛"
            : rank.getString("tierName", "炼气境") + " " + rank.getInt("stars", 0) + "星";
    }

    public final void drawScaledText(String value, float x, float y, float scale, Color color) {
        if (value != null && !value.isEmpty()) {
            // Small scales use the secondary font when it is loaded.
            com.badlogic.gdx.graphics.g2d.BitmapFont font =
                smallFont != null && scale < 0.64F ? smallFont : chatBox;
            font.setColor(color);
            // The scale is multiplied by the chosen font's base, baseY for smallFont and baseX for
            // chatBox, so scale 0.5 on smallFont gives baseY×0.5.
            font.getData().setScale((font == smallFont ? baseY : baseX) * scale);
            font.draw(batch, value, x, y);
        }
    }
}
