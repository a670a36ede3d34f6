/*
 * Builds and keeps up the main game screen. create() resolves the game service origin and builds
 * the ApiClient. It then reads launch arguments for an optional screenshot or benchmark capture,
 * loads preferences and the hero and region JSON, and creates textures and two incremental
 * FreeType fonts; only after all that does it install the input processor. resize() fits a
 * 960-wide, 720-tall logical view to the window and stores the vertical margin in scrollY, which
 * toWorldY uses to map touch Y back into that view. resize() also calls resetTouch, so pointer
 * state never outlives a size change.
 */
package com.valvavo.game;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color COLOR_TITLE = goldBorder;
    public static final Color shadowColor;

    public final PlatformBridge inputHandler;
    public final boolean compactLayout;
    public CloudSave parentScreen;
    public ApiClient account;
    public AudioManager2 audioManager;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public BattleConfig battleView;
    public Preferences preferences;
    public DisplaySettings displaySettings;
    public ScreenshotBenchmark benchmark;

    public Texture backgroundTexture2, backgroundTexture, avatarTexture, frameRegion, avatarSprite;
    public Texture heroTexture, cornerRegionSmall, boxRegion, backTexture, backgroundTexture3, backdropTexture;
    public com.badlogic.gdx.graphics.g2d.NinePatch frameNinePatch, atlas2, atlas3, largeFrameNinePatch;

    public BitmapFont chatBox, smallFont;
    public FreeTypeFontGenerator fontGenerator;
    public float baseY, baseX;

    public float scrollY, screenWidth;
    public int graphicsQuality, activeFingers;
    public final ExecutorService executor;
    public JsonValue configRoot, bodyFont;
    public String qualityKey, adventureId, version;
    public String heroId;
    public final ArrayList heroIds;
    public final ArrayList logEntries;
    public final HashMap iconCache;
    public final GlyphLayout glyphLayout;
    public JsonValue playerData;
    public final HashMap textureCache;
    public JsonValue controlLayoutData;

    /**
     * Set back to 0 on every resize.
     */
    public int lastScreenState;
    public boolean busy2, loggedIn, connecting, originEmpty;

    public float touchX, touchY;
    public int phase;
    /**
     * -1 means no pointer; resetTouch reports "stop" only when activePointer was 0 or more.
     */
    public int activePointer, cancelPointer;
    public boolean showFps, floatingJoystick, isSpectating;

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

}
