/*
 * Sets LobbyPanel.difficulty to a given string later, as a Runnable.
 */
package com.valvavo.game;

public final class StringFieldSetTask implements Runnable {
    public final int kind;

    public final String value;

    public final LobbyPanel target;

    public StringFieldSetTask(LobbyPanel target, String value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Every kind writes the same field, so kind never changes the result.
        switch (kind) {
            case 0 -> target.difficulty = value;
            case 1 -> target.difficulty = value;
            default -> target.difficulty = value;
        }
    }
}
