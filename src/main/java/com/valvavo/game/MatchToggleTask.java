/*
 * Runnable with two matchmaking behaviours for a SocialPanel, fixed by which constructor built it.
 * Mode 0 toggles the panel's dirty flag and starts matching when it turns on; mode 1 clears the
 * flag and either joins a "match_5v5" team or opens tab 2, depending on confirm.
 */
package com.valvavo.game;

public final class MatchToggleTask implements Runnable {
    public final int mode;

    public final SocialPanel panel;

    public final BattleScreen screen;

    public final boolean confirm;

    /**
     * Argument order alone picks the mode: panel, screen, flag gives 0; panel, flag, screen gives
     * 1.
     */
    public MatchToggleTask(SocialPanel socialPanel, BattleScreen battleScreen, boolean confirm) {
        this.mode = 0;
        this.panel = socialPanel;
        this.screen = battleScreen;
        this.confirm = confirm;
    }

    public MatchToggleTask(SocialPanel socialPanel, boolean confirm, BattleScreen battleScreen) {
        this.mode = 1;
        this.panel = socialPanel;
        this.confirm = confirm;
        this.screen = battleScreen;
    }

    @Override
    public final void run() {
        if (this.mode != 0) {
            this.panel.dirty = false;
            if (this.confirm) {
                this.screen.joinTeam("match_5v5", "");
            } else {
                this.screen.handleResize(2, 0);
            }
            return;
        }
        this.panel.dirty = !this.panel.dirty;
        // Only start when the flag was just switched on
        if (this.panel.dirty) {
            this.panel.requestTab(this.screen, this.confirm);
        }
    }
}
