/*
 * IoTask that buys a store item through the owning BattleScreen's account: kind 0 buys a skin and
 * every other kind a hero, both with the same item and entry ids.
 */
package com.valvavo.game;

import java.io.IOException;

public final class UnitSaveTask implements IoTask {
    public final int kind;
    public final Palette owner;
    public final String itemId;
    public final String entryId;

    public UnitSaveTask(Palette owner, String itemId, String entryId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.itemId = itemId;
        this.entryId = entryId;
    }

    @Override
    public final void run() throws IOException {
        switch (kind) {
            default: {
                ((BattleScreen)owner).account.buyStoreItem("hero", itemId, entryId);
                return;
            }
            // Case 0 is empty, so it leaves the switch and reaches the skin purchase below.
            case 0:
        }
        ((BattleScreen)owner).account.buyStoreItem("skin", itemId, entryId);
    }
}
