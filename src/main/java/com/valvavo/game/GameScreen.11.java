/*
 * Draws one frame of the match screen by picking a single mode from a fixed priority chain. The
 * chain runs menu panel (compact or full), upgrade shop, the open ControlState view, scoreboard,
 * cell layout, spectator bar, in-match HUD, and finally a waiting placeholder. All modes read the
 * shared gameState node, mainly its "hero" and "adventure" children, and position everything
 * against screenWidth and the vertical offset scrollY. Clicks are wired by passing small task
 * objects with integer codes to the draw helpers, or by appending bounds to clickTargets. After
 * the chosen mode, a timed hint and the adventure message are overlaid on top.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import java.util.ArrayList;
import java.util.HashMap;
import app.support.AppUtils;
/**
 * Screen drawing lives in drawScreen; the public fields below are read there on every frame and
 * change which branch runs.
 */
public final class BattleScreen extends com.badlogic.gdx.ApplicationAdapter implements Palette {
  public static final Color WARNING_COLOR;
  public static final Color hintTextColor = Color.valueOf("7d5a1cf2");
  public static final Color red = shadowColor;
  public static final Color COLOR_BAR_BG;
  public static final Color KEY_HINT_COLOR = COLOR_TEXT_BRIGHT;

  /**
   * Vertical offset: overlays are placed at scrollY + y, the bottom bar at y - scrollY, and full
   * dims span from -scrollY with height 720 + 2 * scrollY; for example, scrollY 40 dims from -40
   * to 760.
   */
  public float scrollY;
  /**
   * drawScreen treats true here as the signal to show the menu panel, ahead of every other mode.
   */
  public boolean connecting2;
  public boolean dirty;
  /**
   * When true, and no menu or sub screen is showing, drawScreen draws the shop for the hero node
   * instead of the HUD.
   */
  public boolean confirmPending;
  public boolean canConnect;
  /**
   * Selects the scoreboard panel once the menu, shop and open ControlState branches have all been
   * passed over.
   */
  public boolean connected;
  /**
   * The hint overlay is shown only while elapsedTime is still below this value.
   */
  public float animTime;
  public float screenWidth;
  public AudioManager2 audioManager;
  public float elapsedTime;
  public FreeTypeFontGenerator fontGenerator;
  public com.badlogic.gdx.graphics.g2d.BitmapFont chatBox;
  public com.badlogic.gdx.utils.JsonValue activeCells;
  public com.badlogic.gdx.graphics.Texture avatarSprite;
  public com.badlogic.gdx.utils.JsonValue bodyFont;
  public com.badlogic.gdx.graphics.Texture countdownSprite;
  public com.badlogic.gdx.utils.JsonValue gameState;
  public com.badlogic.gdx.graphics.Texture iconSprite;
  public com.badlogic.gdx.utils.JsonValue scoreboard;
  public com.badlogic.gdx.utils.JsonValue shopConfig;
  public com.badlogic.gdx.graphics.g2d.SpriteBatch batch;
  public com.badlogic.gdx.utils.JsonValue matchResult;
  public CloudSave parentScreen;
  public DisplaySettings displaySettings;
  public com.badlogic.gdx.utils.JsonValue pendingData;
  public float transitionTime;
  public ScoreboardRenderer effects;
  public boolean layoutDirty;
  public boolean touchActive;
  public final LobbyPanel inputState = new LobbyPanel();
  public final SocialPanel assets;
  public final CounterState renderer;
  public final InputDialog prompt;
  public final LoginState menuState;
  public final ControlState appState;
  public final BuildPanels hud;
  public final ScoreboardRenderer scoreboardView;
  public final HashMap textureCache;
  public String statusText;
  public int selectedIndex;
  /**
   * Receives PendingTask entries (bounds, task, 0) during drawing, for example one per skill whose
   * level-up is allowed.
   */
  public final ArrayList clickTargets;
  public String message;
  /**
   * Index into the three quality labels; the compact menu clamps it to 0–2, the full menu uses it
   * as is.
   */
  public int graphicsQuality;
  public boolean showFps;
  public boolean floatingJoystick;

  // transient hint shown near the top of the screen
  public String hintText;
  public int frameCount;
  /**
   * Chooses the compact layouts in the menu, scoreboard and HUD branches; it is copied into the
   * local compact at the start of drawScreen.
   */
  public final boolean compactLayout;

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
        drawScaledText("\u6218\u5c40\u83dc\u5355 (ESC)", width * 0.5f, 568.0f, 0.64f, ShopStyle.cream);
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
        drawScaledText(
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
        com.velratra.javet.interop.options.DispatchComparator comparator =
            new com.velratra.javet.interop.options.DispatchComparator(7);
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
            drawScaledText("S", basePxX + 49.0f, hintY, 0.44f, KEY_HINT_COLOR);
            drawScaledText("B", basePxX + 152.0f, 100.0f - scrollY, 0.44f, KEY_HINT_COLOR);
            drawScaledText(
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
      drawScaledText("正在接入战场…", screenWidth / 2.0f, 390, 0.9f, red);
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
}
