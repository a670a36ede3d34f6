/*
 * Consumer that, on a true vote, reports a surrender action and confirms it with a message, and
 * otherwise resets the view to the defeat text; the accepted value must be a String[].
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class SurrenderVoteConsumer implements Consumer {
    public final BattleScreen game;
    public final boolean vote;

    public SurrenderVoteConsumer(BattleScreen game, boolean vote) {
        this.game = game;
        this.vote = vote;
    }

    @Override
    public final void accept(Object object) {
        String[] refs = (String[]) object;
        if (!this.vote) {
            game.exitBattle("战败");
            return;
        }
        game.reportAction(1, "surrender");
        game.showMessage("已提交投降投票");
    }
}
