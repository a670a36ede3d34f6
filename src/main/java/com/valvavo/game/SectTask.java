/*
 * IoTask that runs one account call chosen by kind: 0 leaves the sect and 3 checks in to it, both
 * with the account's regionId in the query, 1 posts the event check-in and 2 refreshes the token
 * if needed. Any other kind runs the target as an IoTask.
 */
package com.valvavo.game;

import java.io.IOException;

public final class SectTask implements IoTask, IoRunnable {
    public final Object target;
    public final int kind;

    public SectTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() throws IOException {
        switch (kind) {
            // Kinds 0 to 3 cast the target to BattleScreen, so it must be one; every other kind
            // needs an IoTask.
            default -> ((IoTask) target).run();
            case 0 -> {
                ((BattleScreen) (Palette) target).account
                        .callAuthorized("POST", "social/sects/leave?regionId=" +
                                ((BattleScreen) (Palette) target).account.regionId, "{}");
            }
            case 1 -> {
                ((BattleScreen) (Palette) target).account
                        .callAuthorized("POST", "events/checkin", "{}");
            }
            case 2 -> {
                ((BattleScreen) (Palette) target).account.refreshTokenIfNeeded();
            }
            case 3 -> {
                ((BattleScreen) (Palette) target).account.callAuthorized(
                        "POST", "social/sects/checkin?regionId=" +
                                ((BattleScreen) (Palette) target).account.regionId, "{}");
            }
        }
    }
}
