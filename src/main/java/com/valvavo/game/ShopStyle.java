/*
 * Holds a shared color palette and stateless drawing helpers for shop and menu widgets on a
 * BattleScreen, plus small text, time and JSON utilities. Most widget helpers follow one pattern:
 * ask screen.isHovered for their rectangle, layer fills, outlines and text through the screen's
 * draw calls, then register the same rectangle with addClickArea, so the hover look and the tap
 * target always match. Later draw calls paint over earlier ones, so the order of calls inside each
 * helper is the stacking order. Y grows upward: text near a widget's top uses y + height minus an
 * offset, and wrapped lines step down by subtracting lineHeight. drawIconButton is the only helper
 * with state, and it keeps that state in the screen's textureCache and missingTextures, so it
 * lasts across frames.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;

import app.support.AppUtils;

/**
 * Every member is static, and the class is abstract so it is never instantiated. The Color
 * constants are shared instances, so changing one in place would recolor every widget that uses
 * it.
 */
public abstract class ShopStyle {

    /**
     * Color.valueOf parses RRGGBB or RRGGBBAA hex, and the eight-digit entries also carry an alpha
     * channel.
     */
    public static final Color ACCENT_DARK = Color.valueOf("13484fd8");

    public static final Color BUTTON_DARK = Color.valueOf("0a2e34d8");

    public static final Color PANEL_BG = Color.valueOf("072127eb");

    public static final Color BORDER_DARK = Color.valueOf("08262c52");

    public static final Color SHADOW = Color.valueOf("04141ac8");

    public static final Color TEXT_LIGHT = Color.valueOf("fff0ba");

    public static final Color DIVIDER = Color.valueOf("dfb65878");

    public static final Color FRAME_GLOW = Color.valueOf("b9974f99");

    public static final Color GOLD = Color.valueOf("e5c268");

    public static final Color TEXT_BROWN = Color.valueOf("241302");

    public static final Color GOLD_BRIGHT = Color.valueOf("f4d378");

    public static final Color TEAL_MID = Color.valueOf("154952eb");

    public static final Color RED_DARK = Color.valueOf("461d22e8");

    public static final Color RED_BUTTON = Color.valueOf("7c221ee8");

    public static final Color RED_BRIGHT = Color.valueOf("a6312af2");

    public static final Color GOLD_DEEP = Color.valueOf("b88022");

    public static final Color CORAL = Color.valueOf("f59b84");

    public static final Color PANEL_TEAL = Color.valueOf("0c2e36f2");

    public static final Color TEAL_LIGHT = Color.valueOf("1c5d63f0");

    public static final Color DEEP_TEAL = Color.valueOf("082229eb");

    public static final Color TEAL_BUTTON = Color.valueOf("103c47e8");

    public static final Color CYAN = Color.valueOf("5df2f5");

    public static final Color GREEN_DIM = Color.valueOf("288b7c");

    public static final Color GREEN_DARK = Color.valueOf("0a2930");

    public static final Color OFF_WHITE = Color.valueOf("f2f7f2");

    public static final Color RUST = Color.valueOf("973723eb");

    public static final Color MINT = Color.valueOf("38c6ba");

    public static final Color LIME = Color.valueOf("2ec97e");

    public static final Color TEAL_DEEP = Color.valueOf("146646");

    public static final Color SKY_BLUE = Color.valueOf("29b6f6");

    public static final Color NAVY = Color.valueOf("0e4b6e");

    public static final Color ALERT_RED = Color.valueOf("c9382e");

    public static final Color SOFT_RED = Color.valueOf("ef6b5b");

    public static final Color ICE_WHITE = Color.valueOf("e8f7fa");

    public static final Color YELLOW = Color.valueOf("eab308");

    public static final Color BROWN = Color.valueOf("7c470b");

    public static final Color SLATE = Color.valueOf("0b2c32dc");

    public static final Color TEAL_HOVER = Color.valueOf("19535ae8");

    public static final Color SHADOW_ALT = Color.valueOf("04141bc8");

    public static final Color GRAY = Color.valueOf("8cb4ad");

    // Names the lobby, home, pause and battle screens read; several reuse a value listed above.
    public static final Color ACCENT = Color.valueOf("efce82");

    public static final Color HIGHLIGHT = Color.valueOf("f4d378");

    public static final Color TITLE_TEXT = Color.valueOf("fff0ba");

    public static final Color TEXT_PRIMARY = Color.valueOf("fff0ba");

    public static final Color TEXT_BODY = Color.valueOf("e8efe4");

    public static final Color TEXT = Color.valueOf("e8efe4");

    public static final Color BODY_TEXT = Color.valueOf("cfe0da");

    public static final Color cream = Color.valueOf("f3ead2");

    public static final Color TEXT_ACCENT = Color.valueOf("5df2f5");

    public static final Color MUTED_TEXT = Color.valueOf("a8e7d4");

    public static final Color TEXT_HINT = Color.valueOf("a8e7d4");

    public static final Color HINT_TEXT = Color.valueOf("9fc4bc");

    public static final Color TEXT_MUTED = Color.valueOf("8cb4ad");

    public static final Color TEXT_SUBTLE = Color.valueOf("8cb4ad");

    public static final Color GREY_TEAL = Color.valueOf("8cb4ad");

    public static final Color OFFLINE_GRAY = Color.valueOf("7a8c8a");

    public static final Color DISABLED = Color.valueOf("5d7a78");

    public static final Color BUTTON_TEXT = Color.valueOf("2a1604");

    public static final Color BUTTON_LABEL = Color.valueOf("2a1604");

    public static final Color BUTTON_SUBLABEL = Color.valueOf("5a3a0c");

    public static final Color BROWN_TEXT = Color.valueOf("241302");

    public static final Color WARNING = Color.valueOf("ff9f5a");

    public static final Color RED = Color.valueOf("c9382e");

    public static final Color LIGHT_RED = Color.valueOf("ff8f7a");

    public static final Color RED_TEXT = Color.valueOf("ffb4a2");

    public static final Color RED_ACCENT = Color.valueOf("ef8367");

    public static final Color RED_HEADER_BG = Color.valueOf("461d22e8");

    public static final Color DANGER_FILL = Color.valueOf("7c221ee8");

    public static final Color DANGER_HOVER = Color.valueOf("a6312af2");

    public static final Color BLUE_ACCENT = Color.valueOf("61cfdf");

    public static final Color BLUE_TEXT = Color.valueOf("a6e9f5");

    public static final Color BLUE_HEADER_BG = Color.valueOf("13484fd8");

    public static final Color STATUS_ONLINE = Color.valueOf("2ec97e");

    public static final Color STATUS_ACCENT = Color.valueOf("7ccdff");

    public static final Color SUCCESS_FILL = Color.valueOf("1f7a52e8");

    public static final Color GREEN_DEEP = Color.valueOf("0d3b2c");

    public static final Color BADGE_FILL = Color.valueOf("5a3a0c");

    public static final Color PANEL_FILL = Color.valueOf("072127eb");

    public static final Color PANEL_DARK = Color.valueOf("04141ad8");

    public static final Color PANEL_BORDER = Color.valueOf("dfb65878");

    public static final Color BORDER = Color.valueOf("dfb65866");

    public static final Color EDGE = Color.valueOf("dfb65866");

    public static final Color FRAME = Color.valueOf("dfb658");

    public static final Color HEADER = Color.valueOf("0d343ce6");

    public static final Color FILL = Color.valueOf("0a2e34d8");

    public static final Color FILL_HOVER = Color.valueOf("13484fd8");

    public static final Color CARD_FILL = Color.valueOf("0c2e36f2");

    public static final Color HOVER_FILL = Color.valueOf("154952eb");

    public static final Color HOVER = Color.valueOf("19535ae8");

    public static final Color SELECTED_FILL = Color.valueOf("1c5d63f0");

    public static final Color SECONDARY_FILL = Color.valueOf("103c47e8");

    public static final Color RING_DARK = Color.valueOf("06191ee6");

    public static final Color TRACK_DARK = Color.valueOf("04161ad0");

    public static final Color SCROLL_RAIL = Color.valueOf("dfb65840");

    public static final Color HOVER_SHADE = Color.valueOf("00000040");

    public static final Color TITLE_SHADOW = Color.valueOf("00000099");

    public static final Color OVERLAY_DIM = Color.valueOf("020b0ec0");

    public static final Color DIM_OVERLAY = Color.valueOf("020b0eb0");

    // The framed-panel set of the support screens.
    public static final Color shadow = Color.valueOf("04141ac8");

    public static final Color panel = Color.valueOf("072127eb");

    public static final Color header = Color.valueOf("0d343ce6");

    public static final Color inner = Color.valueOf("dfb65840");

    public static final Color accent = Color.valueOf("efce82");

    // Battle HUD: health bars by side, skill chips and level pips.
    public static final Color selfHealth = Color.valueOf("7be05a");

    public static final Color allyHealth = Color.valueOf("5db8f5");

    public static final Color enemyHealth = Color.valueOf("ef5350");

    public static final Color highlight = Color.valueOf("ffd54a");

    public static final Color levelUpFill = Color.valueOf("f4d378e6");

    public static final Color pipEmpty = Color.valueOf("3a4f52");

    public static final Color chipFill = Color.valueOf("0a2e34d8");

    public static final Color chipBorder = Color.valueOf("dfb65899");

    static {
        // 以下颜色只解析，不保存。
        Color.valueOf("08262cb8");
        Color.valueOf("061e24c6");
        Color.valueOf("ffe392");
        Color.valueOf("5c272df0");
        Color.valueOf("12444be6");
    }

    /**
     * Draws a fixed 62 by 76 card. Its shadow is 66 by 80 at x-2, y-2, so it shows 2 px on every
     * side. Three bands are stacked inside a 2 px inset, and the text is centered at x+31, half
     * the card width. Only the outline color changes on hover.
     */
    public static void drawCornerButton(BattleScreen screen, float x, float y, Runnable onTap) {
        boolean hover = screen.isHovered(x, y, 62, 76);
        screen.drawSmallButton(x - 2, y - 2, 66, 80, ShopStyle.SHADOW);
        screen.drawSmallButton(x, y, 62, 76, ShopStyle.PANEL_TEAL);
        screen.drawRegion(x + 2, y + 76 - 32, 58, 30, ShopStyle.YELLOW);
        screen.drawRegion(x + 2, y + 18, 58, 24, ShopStyle.DEEP_TEAL);
        screen.drawRegion(x + 2, y + 2, 58, 16, ShopStyle.YELLOW);
        screen.drawMediumButton(x, y, 62, 76, hover ? ShopStyle.TEXT_LIGHT : ShopStyle.YELLOW);
        screen.drawCenteredText("16+", x + 31, y + 76 - 8, 0.54f, 54, ShopStyle.TEXT_BROWN);
        screen.drawCenteredText("适龄提示", x + 31, y + 36, 0.32f, 56, ShopStyle.TEXT_LIGHT);
        screen.drawCenteredText("CADPA", x + 31, y + 15, 0.28f, 56, ShopStyle.TEXT_BROWN);
        screen.addClickArea(x, y, 62, 76, onTap);
    }

    /**
     * The hit box is the square around the circle, so taps on its corners just outside the ring
     * still count. The outer ring is drawn first at radius+1.2 and the inner ring is drawn over
     * it, which leaves a 1.2 px rim in the glow color.
     */
    public static void drawCloseButton(BattleScreen screen, float x, float y, float radius, Runnable onClick) {
        float left = x - radius;
        float bottom = y - radius;
        float size = radius * 2.0f;
        boolean hover = screen.isHovered(left, bottom, size, size);
        screen.drawRing(x, y, radius + 1.2f, hover ? ShopStyle.TEXT_LIGHT : ShopStyle.FRAME_GLOW);
        screen.drawRing(x, y, radius, hover ? ShopStyle.TEAL_LIGHT : ShopStyle.DEEP_TEAL);
        screen.drawCenteredText("×", x, y + 7.5f, 0.44f, radius * 1.5f,
                hover ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
        screen.addClickArea(left, bottom, size, size, onClick);
    }

    /**
     * Text scale follows height/92 and is clamped to 0.35..0.46. For example, height 36 gives
     * 0.391, height 30 gives 0.326 and is raised to 0.35, and height 50 gives 0.543 and is capped
     * at 0.46. The label is raised by 15*scale, which is about 5.9 px at 0.391.
     */
    public static void drawLabelButton(BattleScreen screen, float x, float y, float width, float height,
                                       String label, Runnable onClick) {
        boolean hover = screen.isHovered(x, y, width, height);
        screen.drawSmallButton(x, y, width, height, hover ? ShopStyle.RED_BRIGHT : ShopStyle.RED_BUTTON);
        // Math.max keeps the top highlight at least 1 px wide when the button is narrower than 16
        // px.
        screen.drawRegion(x + 8.0f, y + height - 2.0f, Math.max(1.0f, width - 16.0f), 1.8f, ShopStyle.CORAL);
        screen.drawMediumButton(x, y, width, height, hover ? ShopStyle.TEXT_LIGHT : ShopStyle.CORAL);
        float scale = MathUtils.clamp(height / 92.0f, 0.35f, 0.46f);
        screen.drawCenteredText(label, x + width * 0.5f, y + height * 0.5f + 15.0f * scale, scale,
                width - 12.0f, Color.WHITE);
        screen.addClickArea(x, y, width, height, onClick);
    }

    /**
     * Draws up to maxLines lines going downward and returns the y for the next line, which is the
     * last drawn y minus lineHeight. It returns y unchanged for null or empty text or maxLines <=
     * 0. Each line is grown one character at a time and measured with screen.measureText, so
     * measuring costs grow with the square of the line length.
     */
    public static float drawWrappedText(BattleScreen screen, String s, float x, float y, float maxWidth,
                                        float scale, float lineHeight, int maxLines, Color color) {
        if (s == null || s.isEmpty() || maxLines <= 0) return y;
        final int n = s.length();
        int start = 0;
        int line = 0;
        while (line < maxLines && start < n) {
            while (start < n && s.charAt(start) == ' ') start++;
            // This stops when only spaces remain, so no empty line is drawn and no lineHeight is
            // subtracted.
            if (start >= n) break;
            int end = start;
            while (end < n) {
                char current = s.charAt(end);
                if (current == '\n') break;
                int nextEnd = end + 1;
                float width = screen.measureText(s.substring(start, nextEnd), scale);
                // The end > start guard always keeps at least one character per line, even one
                // wider than maxWidth, so the outer loop always advances.
                if (width > maxWidth && end > start) {
                    // 超出宽度时在当前字符之前断行。
                    break;
                }
                end = nextEnd;
            }
            // On a newline, the newline itself ends the line. The run-keeping and punctuation
            // adjustments below are skipped, and the newline is stepped over later.
            boolean explicitBreak = end < n && s.charAt(end) == '\n';
            // 数字和字母串尽量不从中间断开。
            if (!explicitBreak && end < n && end > start + 2 && isTextChar(s.charAt(end))) {
                // breakPos walks back to the first character of the run. The break moves only if
                // that leaves more than one character on this line and moves 14 or fewer. For
                // example, with "总价为1234" overflowing at '3', the break moves to '1' and "1234"
                // goes to the next line.
                int breakPos = end;
                while (breakPos > start + 1 && isTextChar(s.charAt(breakPos - 1))) {
                    breakPos--;
                }
                if (breakPos > start + 1 && end - breakPos <= 14) {
                    end = breakPos;
                }
            }
            // If the next line would start with closing punctuation, one more character is pulled
            // down with it, so the punctuation never opens a line. This check sees the break
            // chosen by the run-keeping step above.
            if (!explicitBreak && end < n && end > start + 2 && "，。、；：！？）》】%.,;:!?".indexOf(s.charAt(end)) >= 0) {
                end--;
            }
            String drawText = s.substring(start, end).trim();
            // On the last allowed line, when text remains, its final character is replaced with
            // "…". For example, "abcdef" cut to "abcd" is drawn as "abc…".
            if (line == maxLines - 1 && end < n && !explicitBreak && drawText.length() > 1) {
                drawText = AppUtils.concatPair(drawText.substring(0, drawText.length() - 1), "…");
            }
            screen.drawScaledText(drawText, x, y, scale, color);
            y -= lineHeight;
            // After an explicit break, end points at the '\n', so end + 1 skips it. Otherwise the
            // next line starts exactly at the break, and its leading spaces are skipped on the
            // next pass.
            start = explicitBreak ? end + 1 : end;
            line++;
        }
        return y;
    }

    /**
     * Negative input is treated as 0. Minutes do not roll into hours, so 3725 gives "62:05", 59
     * gives "0:59" and 600 gives "10:00".
     */
    public static String formatTime(int seconds) {
        int value = Math.max(0, seconds);
        int minutes = value / 60;
        int rest = value % 60;
        return minutes + ":" + (rest < 10 ? "0" : "") + rest;
    }

    public static void drawPanel(BattleScreen screen, float x, float y, float width, float height, boolean active) {
        // The shadow is offset 1 px right and 2 px down. The inner panel is inset 2 px, and
        // Math.max keeps its size at least 1 when the panel is tiny.
        screen.drawSmallButton(x + 1, y - 2, width, height, ShopStyle.SHADOW);
        screen.drawPanel(x + 2, y + 2, Math.max(1, width - 4), Math.max(1, height - 4), active);
        screen.drawRegion(x + 8, y + height - 3, Math.max(1, width - 16), 2, ShopStyle.TEXT_LIGHT);
        screen.drawMediumButton(x, y, width, height, active ? Color.WHITE : ShopStyle.TEXT_LIGHT);
    }

    /**
     * Matches ASCII digits, ASCII letters and . % / ~ + -. Any other character, including CJK
     * text, returns false, so drawWrappedText may break beside it freely.
     */
    public static boolean isTextChar(char character) {
        return character >= '0' && character <= '9'
                || character == '.'
                || character == '%'
                || character == '/'
                || character == '~'
                || character == '+'
                || character == '-'
                || character >= 'a' && character <= 'z'
                || character >= 'A' && character <= 'Z';
    }

    public static void drawSwitchBackground(BattleScreen screen, float x, float y, float width, float height, boolean on) {
        // The on/off state only picks the fill and frame colors. No hit area is added, so the
        // caller owns tap handling.
        screen.drawLargeButton(x, y, width, height, on ? ShopStyle.ACCENT_DARK : ShopStyle.PANEL_TEAL);
        screen.drawFrame(x, y, width, height, on ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);
    }

    /**
     * The whole card is the click area, not just the value box on the right. The value box is 122
     * by 28 and sits 12 px from the card's right edge. Title and subtitle widths leave out that
     * box plus padding, so text stops short of it.
     */
    public static void drawInfoCard(BattleScreen screen, float x, float y, float width, float height,
                                    String title, String subtitle, String value, Runnable onTap) {
        boolean hover = screen.isHovered(x, y, width, height);
        screen.drawSmallButton(x, y, width, height, hover ? ShopStyle.ACCENT_DARK : ShopStyle.DEEP_TEAL);
        screen.drawMediumButton(x, y, width, height, hover ? Palette.GOLD : ShopStyle.DIVIDER);
        float buttonWidth = 122.0f;
        float buttonHeight = 28.0f;
        float buttonX = x + width - buttonWidth - 12.0f;
        float buttonY = AppUtils.scaleAndOffsetDiff(height, buttonHeight, 0.5f, y);
        // With no subtitle, the title sits alone at mid-height. Otherwise the title sits 11 px
        // below the top and the subtitle 18 px above the bottom.
        if (subtitle == null || subtitle.isEmpty()) {
            screen.drawScaledText(title, x + 14.0f, y + height * 0.5f + 6.5f, 0.40f,
                    width - buttonWidth - 24.0f, ShopStyle.OFF_WHITE);
        } else {
            screen.drawScaledText(title, x + 14.0f, y + height - 11.0f, 0.40f,
                    width - buttonWidth - 30.0f, ShopStyle.OFF_WHITE);
            screen.drawScaledText(subtitle, x + 14.0f, y + 18.0f, 0.31f,
                    width - buttonWidth - 30.0f, Palette.MINT);
        }
        screen.drawLargeButton(buttonX, buttonY, buttonWidth, buttonHeight,
                hover ? ShopStyle.TEAL_LIGHT : ShopStyle.BUTTON_DARK);
        screen.drawFrame(buttonX, buttonY, buttonWidth, buttonHeight,
                hover ? ShopStyle.TEXT_LIGHT : Palette.GOLD);
        screen.drawCenteredText(value, buttonX + buttonWidth * 0.5f, buttonY + 19.5f, 0.34f,
                buttonWidth - 14.0f, ShopStyle.TEXT_LIGHT);
        screen.addClickArea(x, y, width, height, onTap);
    }

    /**
     * A null border skips the frame, leaving only the fill.
     */
    public static void drawFilledBox(BattleScreen screen, float x, float y, float width, float height,
                                     Color fill, Color border) {
        screen.drawLargeButton(x, y, width, height, fill);
        if (border != null) {
            screen.drawFrame(x, y, width, height, border);
        }
    }

    public static void drawListItem(BattleScreen screen, float x, float y, float width, float height,
                                    String text, boolean selected, Runnable onTap) {
        boolean hover = screen.isHovered(x, y, width, height);
        // Color precedence is selected first, then hover, then the default. A selected item keeps
        // its color while hovered.
        screen.drawSmallButton(x, y, width, height,
                selected ? ShopStyle.TEAL_LIGHT : hover ? ShopStyle.BUTTON_DARK : ShopStyle.DEEP_TEAL);
        if (selected) {
            // The left marker bar is at least 4 px tall, so it stays visible on rows shorter than
            // 16 px.
            screen.drawRegion(x + 1.0f, y + 6.0f, 3.2f, Math.max(4.0f, height - 12.0f),
                    ShopStyle.TEXT_LIGHT);
        }
        screen.drawMediumButton(x, y, width, height, selected ? ShopStyle.DIVIDER : ShopStyle.BUTTON_DARK);
        screen.drawScaledText(text, x + 14.0f, y + height * 0.5f + 6.5f, 0.39f,
                width - 20.0f, selected ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
        screen.addClickArea(x, y, width, height, onTap);
    }

    public static void drawProgressBar(BattleScreen screen, float x, float y, float width, float height,
                                       float current, float total, float added, Color color,
                                       Color background, boolean showDivider, String label) {
        // The denominator is the largest of 1, total and current+added. This prevents division by
        // zero and keeps the two segments within the bar. For example, total 1000, current 600 and
        // added 500 give 1100, so current fills about 54.5% and added about 45.5%.
        float safeTotal = Math.max(1f, Math.max(total, current + added));
        float currentRatio = MathUtils.clamp(current / safeTotal, 0f, 1f);
        // The added segment is capped at whatever current leaves, so together they never pass
        // 100%. A negative current or added clamps to 0.
        float addedRatio = MathUtils.clamp(added / safeTotal, 0f, 1f - currentRatio);
        screen.drawRegion(x, y, width, height, background);

        if (currentRatio > 0f) {
            screen.drawRegion(x, y, width * currentRatio, height, color);
        }

        if (addedRatio > 0f) {
            screen.drawRegion(x + width * currentRatio, y, width * addedRatio, height, ShopStyle.ICE_WHITE);
        }

        // Section count is safeTotal/250 clamped to 4..16. For example, 1000 gives 4 sections and
        // 3 ticks, 200 gives 0 which is raised to 4, and 5000 gives 20 which is capped at 16.
        // Ticks fill only the top 55% of the bar's height.
        if (showDivider && safeTotal >= 200.0f) {
            int sections = MathUtils.clamp((int) (safeTotal / 250.0f), 4, 16);

            for (int i = 1; i < sections; i++) {
                screen.drawRegion(x + width * i / sections, y + height * 0.45f, 1.0f, height * 0.55f,
                        Palette.DEEP_GREEN);
            }
        }

        // The border is drawn after the fills and ticks so it stays on top of them. The label is
        // drawn last, over everything.
        screen.drawBorder(x, y, width, height, 1.0f, Palette.DEEP_GREEN);

        if (label != null && !label.isEmpty()) {
            screen.drawCenteredText(label, x + width * 0.5f, y + height * 0.5f + 5.5f, 0.36f,
                    width - 8.0f, ShopStyle.OFF_WHITE);
        }
    }

    /**
     * Same idea as drawFilledBox but drawn with the small/medium button calls. A null border skips
     * the outline.
     */
    public static void drawPlainBox(BattleScreen screen, float x, float y, float width, float height,
                                    Color fill, Color border) {
        screen.drawSmallButton(x, y, width, height, fill);
        if (border != null) screen.drawMediumButton(x, y, width, height, border);
    }

    /**
     * Registers up to four click areas around the rectangle but none on it, so onTap fires only
     * for taps outside it. The side strips run the full span from -scrollY to scrollY+720. The
     * strips below and above the rectangle span only its width, so the strips never overlap. Any
     * strip 4 px or narrower is skipped.
     */
    public static void drawOutsideArea(BattleScreen screen, float x, float y, float width, float height, Runnable onTap) {
        float scrollBottom = screen.scrollY + 720.0f;
        float areaTop = -screen.scrollY;

        if (x > 4.0f) {
            screen.addClickArea(0.0f, areaTop, x, scrollBottom - areaTop, onTap);
        }
        if (screen.screenWidth - (x + width) > 4.0f) {
            screen.addClickArea(x + width, areaTop, screen.screenWidth - (x + width), scrollBottom - areaTop,
                    onTap);
        }
        if (y - areaTop > 4.0f) {
            screen.addClickArea(x, areaTop, width, y - areaTop, onTap);
        }
        if (scrollBottom - (y + height) > 4.0f) {
            screen.addClickArea(x, y + height, width, scrollBottom - (y + height), onTap);
        }
    }

    public static void drawIconButton(BattleScreen screen, float centerX, float centerY, float radius,
                                      String iconPath, String label, boolean selected, Runnable onTap) {
        // Hover and the click area use the bounding square of the circle, as in drawCloseButton.
        float left = centerX - radius;
        float bottom = centerY - radius;
        float size = radius * 2.0f;

        boolean hover = screen.isHovered(left, bottom, size, size);
        screen.drawRing(centerX, centerY, radius + 1.4f,
                selected || hover ? ShopStyle.TEXT_LIGHT : ShopStyle.FRAME_GLOW);
        screen.drawRing(centerX, centerY, radius,
                selected ? ShopStyle.TEAL_LIGHT : hover ? ShopStyle.TEAL_HOVER : ShopStyle.PANEL_TEAL);

        if (iconPath != null && !iconPath.isEmpty()) {
            // Cache keys are "adventure/" plus iconPath, without ".png". The file checked and
            // loaded adds ".png".
            String assetPath = "adventure/" + iconPath;
            // 按需加载图标纹理，缺失的路径记录下来不再重试。
            Texture texture;
            if (screen.textureCache.containsKey(assetPath)) {
                texture = (Texture) screen.textureCache.get(assetPath);
            } else {
                // A path that was already found missing is not probed again. Without this, the
                // file-exists check would run on every frame for every broken icon.
                if (!screen.missingTextures.contains(assetPath)) {
                    FileHandle fileHandle = Gdx.files.internal(assetPath + ".png");
                    if (fileHandle.exists()) {
                        texture = new Texture(fileHandle, null, true);
                        texture.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
                        screen.textureCache.put(assetPath, texture);
                    } else {
                        screen.missingTextures.add(assetPath);
                        texture = null;
                    }
                } else {
                    texture = null;
                }
            }
            // The loaded texture only decides which branch runs. drawIcon is handed iconPath, not
            // the texture. With an icon, the label moves under the circle at a smaller scale.
            // Without one, it is centered inside.
            if (texture != null) {
                float iconSize = radius * 1.05f;
                screen.drawMapIcon(iconPath, centerX - iconSize * 0.5f, centerY - iconSize * 0.5f + 0.5f,
                        iconSize, true);
                if (label != null && !label.isEmpty()) {
                    screen.drawCenteredText(label, centerX, bottom - 3.5f, 0.29f, radius * 2.5f,
                            hover || selected ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
                }
                screen.addClickArea(left, bottom, size, size, onTap);
                // The early return stops the fallback path below from drawing the label again and
                // registering a second click area.
                return;
            }
        }

        if (label != null && !label.isEmpty()) {
            screen.drawCenteredText(label, centerX, centerY + 5.5f, 0.35f, size - 6.0f,
                    hover || selected ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
        }
        screen.addClickArea(left, bottom, size, size, onTap);
    }

    /**
     * Returns fallback for a null node, an index outside 0..size-1, a missing or JSON-null child,
     * or a child whose string is null or empty. For example, ["a", ""] with index 1 gives
     * fallback.
     */
    public static String getChildNameOrDefault(JsonValue value, int index, String fallback) {
        if (value == null || index < 0 || index >= value.size) {
            return fallback;
        }
        JsonValue child = value.get(index);
        if (child == null || child.isNull()) {
            return fallback;
        }
        String name = child.asString();
        return name == null || name.isEmpty() ? fallback : name;
    }

    public static void drawToggleSwitch(BattleScreen screen, float x, float y, float width, float height,
                                        String text, boolean selected, Runnable onTap) {
        boolean hover = screen.isHovered(x, y, width, height);
        screen.drawSmallButton(x, y, width, height,
                selected ? ShopStyle.TEAL_LIGHT : hover ? ShopStyle.ACCENT_DARK : ShopStyle.DEEP_TEAL);
        if (selected) {
            // Selection adds a light strip along the top edge and a cyan strip along the bottom.
            // Both are inset 8 px and at least 1 px wide.
            screen.drawRegion(x + 8.0f, y + height - 2.2f, Math.max(1.0f, width - 16.0f), 2.2f,
                    ShopStyle.TEXT_LIGHT);
            screen.drawRegion(x + 8.0f, y, Math.max(1.0f, width - 16.0f), 2.0f, ShopStyle.CYAN);
        }
        screen.drawMediumButton(x, y, width, height,
                selected ? Palette.GOLD : hover ? ShopStyle.GOLD : Palette.SAGE);
        // Same height/92 rule as drawLabelButton, with a lower range of 0.33..0.44. For example,
        // height 36 gives 0.391 and height 28 gives 0.304, which is raised to 0.33.
        float scale = MathUtils.clamp(height / 92.0f, 0.33f, 0.44f);
        screen.drawCenteredText(text, x + width * 0.5f, y + height * 0.5f + 15.0f * scale, scale,
                width - 12.0f, selected ? ShopStyle.TEXT_LIGHT : ShopStyle.OFF_WHITE);
        screen.addClickArea(x, y, width, height, onTap);
    }

    /**
     * Draws a row with a 54 by 26 switch set 14 px from its right edge. The row only shows the
     * selected value it is given. Flipping that value is left to onTap, which fires for a tap
     * anywhere in the row.
     */
    public static void drawOptionRow(BattleScreen screen, float x, float y, float width, float height,
                                     String title, String subtitle, boolean selected, Runnable onTap) {
        boolean hover = screen.isHovered(x, y, width, height);
        screen.drawSmallButton(x, y, width, height, hover ? ShopStyle.ACCENT_DARK : ShopStyle.DEEP_TEAL);
        screen.drawMediumButton(x, y, width, height, hover ? Palette.GOLD : ShopStyle.DIVIDER);
        float toggleWidth = 54.0f;
        float toggleHeight = 26.0f;
        float toggleX = x + width - toggleWidth - 14.0f;
        float toggleY = AppUtils.scaleAndOffsetDiff(height, toggleHeight, 0.5f, y);
        if (subtitle == null || subtitle.isEmpty()) {
            screen.drawScaledText(title, x + 14.0f, y + height * 0.5f + 6.5f, 0.40f,
                    width - toggleWidth - 44.0f, ShopStyle.OFF_WHITE);
        } else {
            screen.drawScaledText(title, x + 14.0f, y + height - 11.0f, 0.40f,
                    width - toggleWidth - 48.0f, ShopStyle.OFF_WHITE);
            screen.drawScaledText(subtitle, x + 14.0f, y + 18.0f, 0.31f,
                    width - toggleWidth - 48.0f, Palette.MINT);
        }
        screen.drawLargeButton(toggleX, toggleY, toggleWidth, toggleHeight,
                selected ? ShopStyle.GREEN_DIM : ShopStyle.GREEN_DARK);
        screen.drawFrame(toggleX, toggleY, toggleWidth, toggleHeight,
                selected ? ShopStyle.CYAN : Palette.SAGE);
        // The knob ring is 13 px from the right end when on and 13 px from the left end when off.
        // The "开" or "关" text is drawn at the opposite end, 16 px from it.
        screen.drawRing(selected ? toggleX + toggleWidth - 13.0f : toggleX + 13.0f,
                toggleY + toggleHeight * 0.5f, 9.2f, Color.WHITE);
        screen.drawCenteredText(selected ? "开" : "关", selected ? toggleX + 16.0f : toggleX + toggleWidth - 16.0f,
                toggleY + 18.0f, 0.28f, 20.0f, ShopStyle.OFF_WHITE);
        screen.addClickArea(x, y, width, height, onTap);
    }

    public static void drawPopupMenu(BattleScreen screen, float x, float y, String title,
                                     String summary, String[] lines) {
        // Height is 56 base, plus 20 for a summary, plus 19 for every array entry. Null or empty
        // entries still count toward the height even though the loop skips drawing them.
        int lineCount = lines == null ? 0 : lines.length;
        float menuWidth = 268.0f;
        float menuHeight = 56.0f + (summary == null || summary.isEmpty() ? 0.0f : 20.0f) + lineCount * 19.0f;
        // Keeps the 268-wide menu 12 px inside the screen. For example, a screenWidth of 1280
        // limits left to 12..1000. Top is kept within -scrollY+12 and scrollY+720-menuHeight-12.
        float left = MathUtils.clamp(x, 12.0f, screen.screenWidth - menuWidth - 12.0f);
        float top = MathUtils.clamp(y, 12.0f - screen.scrollY,
                screen.scrollY + 720.0f - menuHeight - 12.0f);

        screen.drawRegion(left - 2.0f, top - 2.0f, menuWidth + 4.0f, menuHeight + 4.0f, ShopStyle.SHADOW);
        screen.drawRegion(left, top, menuWidth, menuHeight, ShopStyle.PANEL_BG);
        screen.drawBorder(left, top, menuWidth, menuHeight, 1.4f, Palette.GOLD);

        float contentLeft = left + 12.0f;
        // The cursor starts 12 px below the top edge. It drops 20 after the title, 19 after the
        // summary and 19 per drawn line. The divider sits 8 px above the cursor's position after
        // the header.
        float cursorY = top + menuHeight - 12.0f;
        screen.drawRegion(left, top + menuHeight - 2.0f, menuWidth, 2.0f, ShopStyle.TEXT_LIGHT);
        screen.drawScaledText(title, contentLeft, cursorY, 0.44f, menuWidth - 24.0f, ShopStyle.TEXT_LIGHT);
        cursorY -= 20.0f;
        if (summary != null && !summary.isEmpty()) {
            screen.drawScaledText(summary, contentLeft, cursorY, 0.35f, menuWidth - 24.0f, ShopStyle.CYAN);
            cursorY -= 19.0f;
        }
        screen.drawRegion(left + 10.0f, cursorY + 8.0f, menuWidth - 20.0f, 1.0f, ShopStyle.DIVIDER);
        if (lines != null) {
            for (String line : lines) {
                if (line == null || line.isEmpty()) continue;
                screen.drawScaledText(line, contentLeft, cursorY - 2.0f, 0.34f, menuWidth - 24.0f, ShopStyle.OFF_WHITE);
                cursorY -= 19.0f;
            }
        }
    }

    /**
     * Passes the call on to BattleScreen's own drawIcon (the faded gradient strip), not the static
     * drawOutsideArea above. Its vertical position is scrollY+720-height, and the last flag is false.
     */
    public static void drawBackdrop(BattleScreen screen, float height, float alpha) {
        screen.drawIcon(0, screen.scrollY + 720.0f - height, screen.screenWidth, height, alpha, false);
    }
    /** The same top shade as drawBackdrop, under the name the lobby backgrounds use. */
    public static void drawTopShade(BattleScreen screen, float height, float alpha) {
        drawBackdrop(screen, height, alpha);
    }

    /** The same top shade as drawBackdrop, under the name the home screen uses. */
    public static void drawBackground(BattleScreen screen, float height, float alpha) {
        drawBackdrop(screen, height, alpha);
    }

    /**
     * Makes a tap anywhere outside the dialog rectangle run onClose, like drawOutsideArea. The
     * caller dims the screen before and draws the dialog frame and its buttons after.
     */
    public static void drawModalPanel(BattleScreen screen, float x, float y, float width, float height, Runnable onClose) {
        drawOutsideArea(screen, x, y, width, height, onClose);
    }

    /** The region bar has the fill and frame of drawSwitchBackground, lit while hovered. */
    public static void drawRegionBar(BattleScreen screen, float x, float y, float width, float height, boolean hover) {
        drawSwitchBackground(screen, x, y, width, height, hover);
    }

    /**
     * The gold call-to-action body: shadow, gold fill that brightens on hover, a light strip along
     * the top and a frame. No label and no click area; the caller draws the label in BUTTON_TEXT,
     * which reads on the gold, and registers the tap.
     */
    public static void drawPrimaryButton(BattleScreen screen, float x, float y, float width, float height, boolean hover) {
        screen.drawSmallButton(x + 1.0f, y - 2.0f, width, height, ShopStyle.SHADOW);
        screen.drawSmallButton(x, y, width, height, hover ? ShopStyle.GOLD_BRIGHT : ShopStyle.GOLD);
        screen.drawRegion(x + 8.0f, y + height - 3.0f, Math.max(1.0f, width - 16.0f), 2.0f, ShopStyle.TEXT_LIGHT);
        screen.drawMediumButton(x, y, width, height, hover ? Color.WHITE : ShopStyle.GOLD_DEEP);
    }

    /**
     * A primary (gold, dark label) or a plain teal button with a centered label. The scale follows
     * the same height/92 rule as drawLabelButton, here clamped to 0.30..0.42.
     */
    public static void drawTextButton(BattleScreen screen, float x, float y, float width, float height,
                                      String label, boolean primary, Runnable onTap) {
        boolean hover = screen.isHovered(x, y, width, height);
        if (primary) {
            drawPrimaryButton(screen, x, y, width, height, hover);
        } else {
            screen.drawSmallButton(x, y, width, height, hover ? ShopStyle.TEAL_HOVER : ShopStyle.TEAL_BUTTON);
            screen.drawMediumButton(x, y, width, height, hover ? ShopStyle.TEXT_LIGHT : ShopStyle.DIVIDER);
        }
        float scale = MathUtils.clamp(height / 92.0f, 0.30f, 0.42f);
        screen.drawCenteredText(label, x + width * 0.5f, y + height * 0.5f + 15.0f * scale, scale,
                width - 10.0f, primary ? ShopStyle.BUTTON_TEXT : ShopStyle.OFF_WHITE);
        screen.addClickArea(x, y, width, height, onTap);
    }

    /** A centered-label button with the selected look of drawToggleSwitch. */
    public static void drawSmallButton(BattleScreen screen, float x, float y, float width, float height,
                                       String text, boolean selected, Runnable onTap) {
        drawToggleSwitch(screen, x, y, width, height, text, selected, onTap);
    }

    /** An on/off chip: drawToggleSwitch's look, lit while on. */
    public static void drawToggleChip(BattleScreen screen, float x, float y, float width, float height,
                                      String text, boolean on, Runnable onTap) {
        drawToggleSwitch(screen, x, y, width, height, text, on, onTap);
    }

    /** A side tab: a list row whose selected look adds the left marker bar. */
    public static void drawTab(BattleScreen screen, float x, float y, float width, float height,
                               String text, boolean selected, Runnable onTap) {
        drawListItem(screen, x, y, width, height, text, selected, onTap);
    }

    /** The red button of drawLabelButton, for actions that remove or give up something. */
    public static void drawDangerButton(BattleScreen screen, float x, float y, float width, float height,
                                        String label, Runnable onClick) {
        drawLabelButton(screen, x, y, width, height, label, onClick);
    }

    /** drawPlainBox with drawPanel's shadow, for panels that pick their own fill and border. */
    public static void drawPanel(BattleScreen screen, float x, float y, float width, float height, Color fill, Color border) {
        screen.drawSmallButton(x + 1, y - 2, width, height, ShopStyle.SHADOW);
        drawPlainBox(screen, x, y, width, height, fill, border);
    }
}
