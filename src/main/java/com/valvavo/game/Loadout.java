/*
 * The chosen hero and its two battle spells plus an extra key; slotIndex -1 means no slot chosen.
 */
package com.valvavo.game;

public final class Loadout {
    public String heroKey;
    public int slotIndex;
    public String firstSpell;
    public String secondSpell;
    public String extraKey;
}
