/*
 * Button action that carries an index and an item, chosen by kind. Kind 2 is a star button of a
 * resolved support ticket: it asks for confirmation, and the RateSender then sends the rating.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;

public final class IndexedAction implements Runnable {
    public final int index;
    public final int kind;
    public final BattleScreen screen;
    public final JsonValue item;

    public IndexedAction(int index, int kind, BattleScreen screen, JsonValue item) {
        this.index = index;
        this.kind = kind;
        this.screen = screen;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (kind) {
            default -> screen.showPrompt(AppUtils.joinWithInt("确认评价 ", index, " 星？"), new String[0],
                    new RateSender(index, item, screen));
        }
    }
}
