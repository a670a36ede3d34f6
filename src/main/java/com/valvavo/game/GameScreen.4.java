/*
 * Renders the end-of-match result panel and lazily creates the battle renderer. drawResultScreen
 * reads the match summary from the gameState and scoreboard JSON fields, resultText, screen size
 * and login state, and picks one of two layouts with compactLayout. The wide layout draws rows,
 * the MVP crown and item slots itself. The compact layout groups entries by team and hands each
 * team to the effects ScoreboardRenderer.drawTeam. Both layouts end with action buttons whose task objects
 * carry a numeric code and this screen, and the wide layout needs gameState and resultText to be
 * non-null before it is called.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import app.support.AppUtils;
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
    public static final Color WARNING_COLOR;
    public static final Color labelGray = slateText;

    public static final Color allyColor;
    public static final Color enemyColor;
    public static final Color hpBarFillAlpha = hpBarFillSoft;

    public static final Color shadowColor;
    public static final Color mutedTextColor;
    public static final Color accentColor;
    public static final Color COLOR_TEXT_BRIGHT;
    public static final Color allyBorderColor = colorBlue;
    public static final Color enemyBorderColor = colorRed;
    public static final Color COLOR_CARD;
    public static final Color laneColor;

    public com.badlogic.gdx.graphics.g2d.NinePatch frameNinePatch;

    public JsonValue barrierEntity;

    public boolean loggedIn;

    public final CounterState renderer;

    public final ScoreboardRenderer effects;

    public Texture backgroundTexture3;

    public ApiClient account;

    public float scrollY;

    public int selectedIndex;

    public final LobbyPanel inputState = new LobbyPanel();

    public Texture backdropTexture;

    public JsonValue gameState, activeCells, playerData;
    public BattleConfig battleView;
    public final PlatformBridge inputHandler;
    public int graphicsQuality;
    public boolean showFps;

    public float animTime;
    public JsonValue controlLayoutData;
    public String heroId;
    public boolean dirty2;
    public JsonValue scoreboard;

    public final ExecutorService executor;
    public FreeTypeFontGenerator fontGenerator;
    public Texture frameRegion;
    /**
     * Picks the layout in drawResultScreen: false runs the wide layout and returns early, true
     * runs the compact layout.
     */
    public final boolean compactLayout;
    public String hintText;
    public String resultText;
    public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
    public String caption;
    public float screenWidth;

    public JsonValue bodyFont;

    /**
     * Per-entry keys read below are "k", "a", "d", "cs", "id", "team", "self", "alive", "heroId",
     * "hero", "level", "gold", "items" and "dmg".
     */
    public CloudSave parentScreen;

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

        JsonValue gs = this.gameState;
        String resultText = this.resultText;
        boolean won = "胜利".equals(resultText);
        boolean lost = "战败".equals(resultText);
        float sw = this.screenWidth;
        float sy = this.scrollY;
        float cx2 = sw * 0.5F;

        float panelW = !this.compactLayout ?
                Math.min(1180.0F, sw - getLeftInset() - getRightInsetScale() - 24.0F) :
                Math.min(960.0F, sw - 36.0F);

        // A negative scrollY shrinks the panel: sy = 0 keeps 540, sy = -200 gives 720 - 200 - 84 =
        // 436.
        float panelH = Math.min(540.0F, 720.0F + sy - 84.0F);
        float px = (sw - panelW) * 0.5F;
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

        // Unlike the wide layout, every gameState read here is guarded, so a null gs shows zeros
        // and a zero duration.
        int time = gs != null ? (int) gs.getFloat("time", 0.0F) : 0;

        drawTitle(
                "天庭 " + (gs != null ? gs.getInt("blueKills", 0) : 0)
                        + " (" + (gs != null ? gs.getInt("blueTowers", 0) : 0)
                        + "塔)  VS  妖盟 " + (gs != null ? gs.getInt("redKills", 0) : 0)
                        + " (" + (gs != null ? gs.getInt("redTowers", 0) : 0)
                        + "塔) · 对局时长 " + ShopStyle.formatTime(time),
                cx2, topY - 62.0F, 0.42F,
                won ? ShopStyle.GOLD : Palette.MINT
        );

        drawRegion(px + 20.0F, topY - 84.0F, panelW - 40.0F, 1.2F, ShopStyle.DIVIDER);

        JsonValue sb = this.scoreboard;
        // Falls back to the state's scoreboard when the field is null or empty, which differs from
        // the wide layout's null-only check.
        if ((sb == null || sb.size == 0) && gs != null) {
            sb = gs.get("scoreboard");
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

            String myTeam = gs != null ? gs.getString("team", "blue") : "blue";
            String winner = gs != null ? gs.getString("winner", "") : "";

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

            // The player's own K/D/A is used when gs has a non-null "hero"; otherwise team kill
            // totals and the duration are shown.
            JsonValue me = gs != null && gs.has("hero") && !gs.get("hero").isNull()
                    ? gs.get("hero") : null;

            drawTitle((me != null
                    ? "击败 / 阵亡 / 助攻  " + me.getString("k") + " / "
                    + me.getString("d") + " / " + me.getString("a")
                    : "天庭 " + (gs != null ? gs.getInt("blueKills", 0) : 0)
                    + " : " + (gs != null ? gs.getInt("redKills", 0) : 0)
                    + " 妖盟  ·  时长 " + ShopStyle.formatTime(time)),
                    cx2, y + 54.0F, 0.46F, Palette.MINT);
        }

        boolean online = this.loggedIn && gs != null && gs.getInt("socketEpoch", 0) > 0;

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
}
