/*
 * Runnable that sends one slot action for a side through the screen's input controller, or pings.
 * Codes 0, 1 and 2 move, add a bot or remove one; code 3, which the three-argument constructor
 * always sets, and any other code fall through to the ping.
 */
package com.valvavo.game;

public final class SlotActionTask implements Runnable {
    public final int action;
    public final BattleScreen battle;
    public final int slot;
    public final String side;

    public SlotActionTask(BattleScreen battle, String side, int slot, int action) {
        this.action = action;
        this.battle = battle;
        this.side = side;
        this.slot = slot;
    }

    public SlotActionTask(int slot, BattleScreen battle, String side) {
        action = 3;
        this.battle = battle;
        this.slot = slot;
        this.side = side;
    }

    @Override
    public final void run() {
        switch (action) {
            case 1: {
                battle.inputController.sendCustom("addBot", "side", side, "slot", slot);
                return;
            }
            case 0: {
                battle.inputController.sendCustom("move", "side", side, "slot", slot);
                return;
            }
            case 2: {
                // Removing a bot is skipped without notice when isOwner refuses it.
                if (!battle.inputController.isOwner()) { return; }
                battle.inputController.sendCustom("removeBot", "side", side, "slot", slot);
                return;
            }
        }
        // Without a battle view the camera stays put and no ping is reported, yet the hint below
        // still shows; the slot is passed as reportAction's first argument.
        if (battle.battleView != null) {
            battle.cameraX2 = battle.battleView.homeX;
            battle.cameraY2 = battle.battleView.homeY;
            battle.reportAction(slot, "ping");
        }
        battle.hintText = side;
        // The hint lasts until 2.4 seconds after the current elapsed time.
        battle.animTime = battle.elapsedTime + 2.4f;
    }
}
