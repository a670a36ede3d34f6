/*
 * Draws HUD pieces: a centered banner for reconnecting, respawn or recall, labeled buttons that
 * register a click area and choose colors by hover and fill, and scaled text drawn with one of two
 * fonts. It also builds balance and rank text from the JSON state, falling back to defaults when
 * offline or when data is absent. Background work goes to the executor and is refused while the
 * busy flag is set.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import java.util.concurrent.ExecutorService;
import app.support.AppUtils;
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color COLOR_BAR_BG;
    public static final Color shadowColor;
    public static final Color accentColor;
    public CloudSave parentScreen;
    public final ExecutorService executor;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public com.badlogic.gdx.graphics.g2d.BitmapFont smallFont;
    public com.badlogic.gdx.graphics.g2d.BitmapFont chatBox;
    public Texture frameRegion;
    public Texture cornerRegionSmall;
    public ControlState appState;
    public final CounterState renderer;
    public ApiClient account;
    public String heroId;
    public String aiTier;
    public String formatKey;
    public MatchSession battleState;
    public JsonValue gameState;
    public JsonValue playerData;
    public JsonValue lastTarget;
    public JsonValue balanceData;
    public JsonValue focusTarget;
    public float screenWidth;
    public float baseX;
    public float baseY;
    public float animationTime;
    public float animationSpeed;
    public int selectedIndex;
    public int secondaryIndex;
    public int counter;
    public String connectStatus;
    public String loadingDetail;
    public boolean busy;
    public boolean loggedIn;
    public boolean toggleFlag;
    public final boolean compactLayout;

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
