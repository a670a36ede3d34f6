/*
 * Touch-joystick state of the battle screen: the two stick areas and the direction pad, the
 * pointers holding them and the press flags. BattleScreen.reset clears it at every battle start.
 */
package com.valvavo.game;

import com.badlogic.gdx.math.Rectangle;

public final class InputState {
    public boolean touched;
    public boolean dragging;
    public boolean released;
    public int pointerId = -1;
    public int secondaryPointerId = -1;
    public boolean sticking;
    public boolean firing;
    public boolean locked;
    public final Rectangle leftStick = new Rectangle();
    public final Rectangle rightStick = new Rectangle();
    public final Rectangle dpad = new Rectangle();
}
