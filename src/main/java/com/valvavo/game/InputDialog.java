/*
 * Modal dialog drawn each frame by render and closed by submit or by a DialogCloseTask. render
 * reads message, options, inputs and selectedIndex, and inputs must have at least as many entries
 * as options. An empty options array draws a message box with cancel and confirm. Otherwise render
 * draws one text row per option and registers click targets for each row and button. submit passes
 * the row texts to onSubmit once, then hides the dialog.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

import java.util.function.Consumer;

/** Modal dialog that shows a message or collects text fields and hands them to a callback. */
public final class InputDialog {
    /**
     * Fills for unselected and selected input rows, parsed by libGDX Color.valueOf from RRGGBBAA
     * hex.
     */
    public static final Color idleColor = Color.valueOf("072026f2");
    public static final Color selectedColor = Color.valueOf("0c3138f8");
    public boolean visible;
    public String message;
    public String[] options;
    public StringBuilder[] inputs;
    public int selectedIndex;
    /**
     * Raw Consumer. submit passes it a String[] with one entry per input, then sets this field to
     * null, so it runs at most once per opening.
     */
    public Consumer onSubmit;

    public void render(BattleScreen screen) {
        if (!visible) {
            return;
        }
        float w = screen.screenWidth;
        float insetX = screen.scrollY;
        screen.clearPending();
        // The shadow covers the full width and 720 units of height plus insetX above and below, so
        // it also fills any margin beyond the 720 layout.
        screen.drawRegion(0.0F, -insetX, w, insetX * 2.0F + 720.0F, ShopStyle.SHADOW);
        boolean message = options.length == 0;
        float panelW = message ? 520.0F : 580.0F;
        // Field dialogs grow by 82 per row from a base of 204, capped at 540. For example, 3
        // options give 450, and 5 give 614, which is capped to 540.
        float panelH = message ? 230.0F : Math.min(540, options.length * 82 + 204);
        float panelX = (w - panelW) * 0.5F;
        // The panel is centred on the screen width and on a fixed layout height of 720.
        float panelY = (720.0F - panelH) * 0.5F;
        screen.drawPanel(panelX, panelY, panelW, panelH);
        if (message) {
            float cx = w * 0.5F;
            screen.drawTitle("凌霄提示", cx, panelY + panelH - 28.0F, 0.72F, Palette.GOLD);
            screen.drawArrows(cx, panelY + panelH - 56.0F, 150.0F);
            screen.drawCenteredText(this.message, cx, panelY + 122.0F, 0.48F, panelW - 56.0F, Palette.CREAM);
            screen.drawLabeledButton("取消", cx - 180.0F - 14.0F, panelY + 24.0F, 180.0F, 46.0F, false, new DialogCloseTask(this, 0));
            screen.drawLabeledButton("确认", cx + 14.0F, panelY + 24.0F, 180.0F, 46.0F, true, new DialogCloseTask(this, 1));
            return;
        }
        screen.drawCenteredText(this.message, w * 0.5F, panelY + panelH - 28.0F, 0.64F, panelW - 64.0F, Palette.GOLD);
        screen.drawArrows(w * 0.5F, panelY + panelH - 56.0F, 170.0F);
        float px = panelX + 32.0F;
        float pw = panelW - 64.0F;
        float py = panelY + panelH - 128.0F;

        for (int i = 0; i < options.length; i++) {
            // Rows step downward from py by 80. Each 42-high field has its label drawn 64 above
            // its bottom edge.
            float rowY = py - i * 80;
            screen.drawScaledText(options[i], px, rowY + 64.0F, 0.4F, Palette.MINT);
            boolean active = i == selectedIndex;
            screen.drawRegion(px, rowY, pw, 42.0F, active ? selectedColor : idleColor);
            screen.drawBorder(px, rowY, pw, 42.0F, active ? 1.8F : 1.0F, active ? Palette.GOLD : Palette.SAGE);
            String value = inputs[i].toString();
            String option = options[i];
            // Rows whose label contains any of these three words show one asterisk per typed
            // character instead of the text.
            boolean masked = option.contains("密码") || option.contains("密钥") || option.contains("换机码");
            if (masked) {
                value = "*".repeat(value.length());
            }

            // The caret shows on the active row when elapsedTime*2.2 truncates to an even number.
            // Each state lasts about 0.45 s, so the caret blinks roughly 1.1 times a second.
            boolean blink = active && (int)(screen.elapsedTime * 2.2F) % 2 == 0;
            // An empty inactive row shows a placeholder drawn in SAGE. The active row shows its
            // value plus the caret, even when the value is empty.
            String shown = value.isEmpty() && !active ? "点击输入…" : value + (blink ? "|" : "");
            screen.drawScaledText(shown, px + 12.0F, rowY + 29.0F, 0.45F, pw - 24.0F, value.isEmpty() && !active ? Palette.SAGE : Palette.CREAM);
            // Clicking a field runs a FieldSetTask built with this dialog, the row index and kind
            // 3.
            screen.addClickArea(px, rowY, pw, 42.0F, new FieldSetTask(this, i, 3));
        }

        screen.drawLabeledButton("取消", px, panelY + 22.0F, 124.0F, 44.0F, false, new DialogCloseTask(this, 2));
        screen.drawLabeledButton("系统输入", px + 136.0F, panelY + 22.0F, 136.0F, 44.0F, false, new MultiActionRunnable(this, 9, screen));
        screen.drawLabeledButton("确定", px + pw - 180.0F, panelY + 22.0F, 180.0F, 44.0F, true, new DialogCloseTask(this, 3));
    }

    public void submit() {
        // A hidden dialog returns at once, so a second submit, or a submit after cancel, does
        // nothing.
        if (!visible) {
            return;
        }
        // The consumer and field values are captured, and the dialog is cleared, before accept
        // runs. This lets the callback reopen the dialog with a new onSubmit without that callback
        // being wiped.
        Consumer consumer = onSubmit;
        String[] values = new String[inputs.length];

        for (int i = 0; i < inputs.length; i++) {
            values[i] = inputs[i].toString();
        }

        visible = false;
        onSubmit = null;
        if (consumer != null) {
            consumer.accept(values);
        }
    }

}
