/*
 * Writes an int into one field or selection of a target, with the target chosen by slot and the
 * write deferred as a Runnable.
 */
package com.valvavo.game;

public final class FieldSetTask implements Runnable {
    public final int slot;
    public final int value;
    public final Object target;

    public FieldSetTask(Object target, int value, int slot) {
        this.slot = slot;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // target must be the type its slot expects, or the cast throws ClassCastException. Any
        // slot above 3 is treated as SettingsPanels.
        switch (slot) {
            case 0 -> ((SupportTicket)target).select(value);
            case 1 -> ((LobbyUi)target).roleFilter = value;
            case 2 -> ((ScoreboardRenderer)target).tabIndex = value;
            case 3 -> ((InputDialog)target).selectedIndex = value;
            default -> ((SettingsPanels)target).selectedTab = value;
        }
    }
}
