/*
 * Open flag of the battle overlay; while it is open the camera keys and edge scrolling are off.
 */
package com.valvavo.game;

public final class OverlayState {
    public boolean open;
}
