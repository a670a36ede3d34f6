/*
 * Draws one settings slider row: a framed background with the label and percentage, and a track
 * whose fill is proportional to value. Minus and plus buttons and a click area over the track all
 * report changes through the same callback.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

public final class SettingsPanels
{
    /**
     * The keyboard and gamepad tab labels differ only in their third and fourth entries.
     */
    public static final String[] keyboardTabNames = {"画面与性能", "声音控制", "操控与界面", "键鼠指南"};
    public static final String[] gamepadTabNames = {"画面与性能", "声音控制", "操控与摇杆", "触屏指南"};
    
    public int selectedTab;
    
    public static void drawSliderRow(BattleScreen screen, String label, float value, float x, float y, float width, java.util.function.Consumer callback)
    {
        Color fillColor = ShopStyle.DEEP_TEAL;
        Color borderColor = ShopStyle.DIVIDER;
        screen.drawSmallButton(x, y, width, 58f, fillColor);
        
        if(borderColor != null)
        {
            screen.drawMediumButton(x, y, width, 58f, borderColor);
        }
        
        // The value is shown as a whole percent, so 0.75 reads 75%.
        screen.drawScaledText(label + "  " + Math.round(100f * value) + "%", x + 14f, y + 36f, 0.41f, 180f, ShopStyle.TEXT_LIGHT);
        
        var trackX = x + 236f;
        // For width 600 the track starts 236 in and is 306 wide, leaving room for the label on the
        // left and the plus button on the right.
        var trackWidth = width - 294f;
        var trackY = y + 20f;
        ShopStyle.drawToggleSwitch(screen, trackX - 44f, y + 13f, 34f, 32f, "-", false, new SliderStepRunnable(callback, value, 0));
        Color barColor = ShopStyle.GREEN_DARK;
        Color barBorderColor = Palette.GOLD;
        screen.drawLargeButton(trackX, trackY, trackWidth, 18f, barColor);
        
        if(barBorderColor != null)
        {
            screen.drawFrame(trackX, trackY, trackWidth, 18f, barBorderColor);
        }
        
        if(value > 0.01f)
        {
            // The fill is inset 5 on each side, so value 0.5 on a 306 track gives 148. The minimum
            // of 4 keeps small values visible.
            screen.drawRegion(trackX + 5f, y + 23f, Math.max(4f, (trackWidth - 10f) * value), 12f, ShopStyle.GREEN_DIM);
        }
        
        screen.addClickArea(trackX, y + 12f, trackWidth, 34f, new ProgressTask(callback, screen, trackX, trackWidth, 1));
        ShopStyle.drawToggleSwitch(screen, trackX + trackWidth + 10f, y + 13f, 34f, 32f, "+", false, new SliderStepRunnable(callback, value, 1));
    }
}
