/*
 * Holds the login screen's busy and dialog flags plus two shared colors; LoginMenuActions clears
 * dialogPending before every prompt it opens.
 */
package com.valvavo.game;

import com.badlogic.gdx.graphics.Color;

public final class LoginState {
    public boolean loginBusy;

    public boolean dialogPending;

    public boolean recovering;

    public boolean removing;

    public static final Color ACCENT_COLOR = Color.valueOf("241302");
    public static final Color MUTED_COLOR = Color.valueOf("07202668");
}
