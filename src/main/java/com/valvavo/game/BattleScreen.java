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

	public float cameraX;
	public float cameraY;
	public boolean connecting;
	public boolean friendsManaging;
	public boolean originEmpty;
	public boolean autoLogin;
	public boolean loggedIn;
	public float scrollY;
	public boolean dirty;
	public boolean closing;
	public float baseY;
	public boolean confirmPending;
	public boolean showFps;
	public float baseX;
	public boolean floatingJoystick;
	public boolean busy;
	public boolean canLeave;
	public boolean canConnect;
	public float panelOffset;
	public boolean compactMode;
	public boolean connected;
	public boolean formatDirty;
	public float panelAlpha;
	public boolean overlayVisible;
	public boolean settingsOpen;
	public float cursorX;
	public boolean chatOpen;
	public boolean isSpectating;
	public boolean waiting;
	public long countdownEnd;
	public float cursorY;
	public long lastTick;
	public MatchSession battleState;
	public float bannerAngle;
	public ApiClient account;
	public float fps;
	public int selectedIndex;
	public LobbyClient2 inputController;
	public float frameTime;
	public FreeTypeFontGenerator fontGenerator;
	public com.badlogic.gdx.graphics.g2d.BitmapFont chatBox;
	public com.badlogic.gdx.graphics.g2d.BitmapFont smallFont;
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
	public com.badlogic.gdx.utils.JsonValue controlLayoutData;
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
	public boolean drawn;
	public int entryCount;
	public float touchY;
	public boolean paused;
	public com.badlogic.gdx.Preferences preferences;
	public final LobbyPanel inputState = new LobbyPanel();
	public final Loadout loadout;
	public final LineBuffer lineBuffer;
	public final InputState touchInput;
	public final SocialPanel assets;
	public final LoginState menuState;
	/**
	 * Maps a resolved mobile path to its loaded texture, so every later request for that path
	 * returns the same object without reading the file again.
	 */
	public final HashMap textureCache;
	/**
	 * Paths already found absent, so a missing asset is checked on disk only once and later
	 * lookups return null at once.
	 */
	public final HashSet missingTextures;
	public String version;
	public float textSize;
	public int hoverIndex;
	public int phase;
	/**
	 * A single worker thread, so background tasks handed to it run one at a time in the order they
	 * were submitted.
	 */
	public final ExecutorService executor;
	public final ArrayList heroIds;
	public final ArrayList logEntries;
	public final HashMap iconCache;
	public final HashMap textureCache2;
	public final ArrayList clickTargets;
	public final ArrayList clickPool;
	public final GlyphLayout glyphLayout;
	public float connectTimeout;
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
	 */
	public int activePointer;
	/**
	 * Pointer id of a finger holding a cast; releasing it is what triggers the cast or cancel
	 * decision in handleSpellTouch.
	 */
	public int cancelPointer;
	/**
	 * Control slot of the pending cast: 12 means the ward button, values below 4 map to "skill_N"
	 * ids and all others to "spell_N" ids.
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
	 */
	public float cameraX2;
	public float cameraY2;
	public final PlatformBridge inputHandler;
	/**
	 * Set once from the platform's device string and never changed; it switches drawMinimap to the
	 * smaller fixed layout with no map image and no toggle button.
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
		this.renderer = new CounterState();
		this.scoreboardView = new ScoreboardRenderer();
		this.overlay = new OverlayState();
		this.loginDialogs = new LoginDialogs();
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
		com.badlogic.gdx.Gdx.gl.glPixelStorei(3333, 1);
		com.badlogic.gdx.graphics.Pixmap pixmap = new com.badlogic.gdx.graphics.Pixmap(width, height, Pixmap.Format.RGBA8888);
		ByteBuffer pixels = pixmap.getPixels();
		com.badlogic.gdx.Gdx.gl.glReadPixels(0, 0, width, height, 6408, 5121, pixels);
		com.badlogic.gdx.graphics.PixmapIO.writePNG(com.badlogic.gdx.Gdx.files.absolute(System.getProperty("valvavo.captureDir", System.getProperty("java.io.tmpdir")) + "/skyforge-native" + name + ".png"), pixmap);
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
}
