/*
 * Sets LobbyPanel.difficulty to a given string later, as a Runnable.
 */
package com.valvavo.game;

public final class StringFieldSetTask implements Runnable {
    public final int kind;

    public final String value;

    public final LobbyPanel target;

    public StringFieldSetTask(LobbyPanel target, String value, int slot) {
        this.kind = slot;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        String value = this.value;
        LobbyPanel target = this.target;
        // Every kind writes the same field, so kind never changes the result; the constructor's
        // slot argument is stored as kind.
        switch (kind) {
            case 0 -> target.difficulty = value;
            case 1 -> target.difficulty = value;
            default -> target.difficulty = value;
        }
    }
}
