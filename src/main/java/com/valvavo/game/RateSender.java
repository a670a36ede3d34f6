package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import java.util.function.Consumer;

/**
 * Starts a "rate" action for a fixed item when triggered, whatever value is passed in. The item,
 * the empty string and the stored int all go to BattleScreen.beginAction.
 */
public final class RateSender implements Consumer {

	public final JsonValue item;
	public final BattleScreen screen;
	public final int value;

    public RateSender(final int value, JsonValue item, BattleScreen screen) {
        this.screen = screen;
        this.item = item;
        this.value = value;
    }

    @Override
    public final void accept(Object o) {
        // The accepted argument o is ignored, so every trigger sends the same item and the same
        // value.
        screen.beginAction(this.item, "rate", "", this.value);
    }
}
