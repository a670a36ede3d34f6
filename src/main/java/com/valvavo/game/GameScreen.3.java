/*
 * Holds the state of one game screen and the drawing helpers it paints with, plus entry points
 * that turn menu actions into background work. Every draw helper writes to the shared batch,
 * passing its own color first and Color.WHITE last so the next helper starts from white. Actions
 * such as matching, ranking, shop, team joining and commands each pair a first task with a
 * follow-up task and pass both to startLoading, sometimes sharing a one-element array between
 * them. The phase and loggedIn fields gate which actions run, and elapsedTime is the clock that
 * timed fields such as connectTimeout and stickSendTime are measured against.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color shadowColor;
    public static final Color accentColor;
    public boolean dirty;
    public boolean busy;
    public boolean layoutDirty;
    public boolean loggedIn;
    public float panelWidth;
    public boolean reconnecting;
    public boolean connecting;
    public float scrollY;
    public boolean compactMode;
    public float panelAlpha;
    public boolean isSpectating;
    public boolean friendsManaging;
    public float animTime;
    public boolean edgeHighlight;
    public float baseX;
    public boolean showFps;
    public float baseY;
    public boolean waitingReply;
    public float hintTimer;
    public float screenWidth;
    public float elapsedTime;
    /**
     * Time on the elapsedTime clock when the current connectStatus text stops applying, set five
     * seconds ahead by showMessage.
     */
    public float connectTimeout;
    public Texture backgroundTexture;
    public Texture avatarTexture;
    public Texture boxRegion;
    public Texture avatarSprite;
    public Texture heroTexture;
    public Texture cornerRegionSmall;
    public Texture frameRegion;
    public com.badlogic.gdx.graphics.g2d.NinePatch frameNinePatch;
    public JsonValue balanceData;
    public com.badlogic.gdx.graphics.g2d.NinePatch atlas2;
    public JsonValue lastTarget;
    public com.badlogic.gdx.graphics.g2d.NinePatch atlas3;
    public SupportTicket config;
    public JsonValue fallbackLayer;
    public com.badlogic.gdx.graphics.g2d.NinePatch largeFrameNinePatch;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public BattleConfig battleView;
    public JsonValue barrierEntity;
    public JsonValue focusTarget;
    public CloudSave parentScreen;
    public Texture backdropTexture;
    public float animationTime;
    public float animationSpeed;
    /**
     * Set 0.045 past elapsedTime by each sendStick call.
     */
    public float stickSendTime;
    public final LobbyPanel inputState = new LobbyPanel();
    public final SocialPanel assets;
    public final HashMap textureCache;
    public final HashSet missingTextures;
    public String caption;
    public float bannerAngle;
    /**
     * Only the values 3, 4, 10 and 13 let sendCommand run; resetState sets 3 and handleResize sets
     * 4.
     */
    public int selectedIndex;
    public int phase;
    public final ExecutorService executor;
    public final ArrayList clickTargets;
    /**
     * Option list that cycleOption walks through, wrapping at both ends.
     */
    public final ArrayList heroIds;
    public String heroId;
    public boolean paused;
    public String resultText;
    public String connectStatus;
    public String hintText;
    public String version;
    public float cameraX2;
    public float cameraY2;
    public final PlatformBridge inputHandler;
    /**
     * When true, findRegion prefers the plain name and sendStick never resets the battle camera.
     */
    public final boolean compactLayout;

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
    public final float screenScale() {
        return (float) Gdx.input.getX() * this.screenWidth
                / (float) Math.max(1, Gdx.graphics.getWidth());
    }

    public final void beginAction(final JsonValue jsonNode, String text, String extra, int kind) {
        SupportTicket session = this.config;
        // Runs only when jsonNode is the very same object as the selected ticket (identity, not
        // equals) and no other busy or connecting work is active.
        if (session != null && session.selected >= 0
                && session.tickets.get(session.selected) == jsonNode
                && !this.busy && !this.connecting) {
            // The one-element array is shared by both tasks, so the follow-up task can read what
            // the submit task stores there.
            final JsonValue[] rawResult = new JsonValue[1];
            startLoading(new TicketSubmitTask(rawResult, session, jsonNode, text, extra, kind), new GameActionTask2(this, session, rawResult, 3));
        }
    }

    public final float distanceTo(JsonValue jsonNode, float x, float y) {
        // The x position is element 0 of the node scaled by getUiScale, and the y position comes
        // from screenXOf; the result is the straight-line distance from (x, y).
        float value = (float) jsonNode.getFloat(0);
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
        com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch = this.batch;
        Texture texture = this.backgroundTexture;
        float left = x - radius;
        float bottom = y - radius;
        float size = 2.0F * radius;
        // Fails fast instead of writing vertices into a batch that is not drawing.
        if (!spriteBatch.isDrawing()) {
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
        float invTexWidth = 1.0F / texture.getWidth();
        float u = srcStart * invTexWidth;
        float srcEnd = 1;
        float invTexHeight = 1.0F / texture.getHeight();
        float v = srcEnd * invTexHeight;
        float u2 = srcEnd * invTexWidth;
        float v2 = srcStart * invTexHeight;
        float packedColor = spriteBatch.getPackedColor();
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
        spriteBatch.draw(texture, vertices, index, 20);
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
            startLoading(new com.velratra.javet.interop.converters.b_2(command, 3, this, results), new RatingAction(this, results, command, 3));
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
}
