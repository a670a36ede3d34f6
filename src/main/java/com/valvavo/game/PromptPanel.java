/*
 * State of the accept prompt that ActionTask4's last mode answers: a local answer only marks it
 * accepted, any other answer closes the prompt on the screen. TINT is the prompt's overlay colour.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

public final class PromptPanel {
    public static final Color TINT = Color.valueOf("07202668");
    public boolean accepted;
}
