/*
 * Popup flag of the desktop lobby; the back key closes the popup before it leaves the lobby.
 */
package com.valvavo.game;

public final class LoginDialogs {
    public boolean popupOpen;
}
