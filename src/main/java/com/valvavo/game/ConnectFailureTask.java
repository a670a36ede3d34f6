/*
 * Runnable that reports a failed connection attempt back to a BattleScreen. It holds the screen,
 * the ApiClient that failed and the ApiException, and when run passes the exception's message to
 * onKickedOut, unless the screen has been disposed or has switched to another client in the
 * meantime.
 */
package com.valvavo.game;

public final class ConnectFailureTask implements Runnable {
    /**
     * Selects a branch in run; all three branches perform the same check and call, so any value
     * behaves alike.
     */
    public final int type;

    public final BattleScreen screen;

    public final ApiClient client;

    public final ApiException error;

    public ConnectFailureTask(BattleScreen battleScreen, ApiClient apiClient, ApiException apiException, int type) {
        this.type = type;
        this.screen = battleScreen;
        this.client = apiClient;
        this.error = apiException;
    }

    @Override
    public final void run() {
        // Only report the failure if the screen is still active and the client is still the current one
        switch (this.type) {
            case 0:
                if (!this.screen.connecting && this.screen.account == this.client) {
                    this.screen.onKickedOut(this.error.getMessage());
                }
                return;
            case 1:
                if (!this.screen.connecting && this.screen.account == this.client) {
                    this.screen.onKickedOut(this.error.getMessage());
                }
                return;
            default:
                if (!this.screen.connecting && this.screen.account == this.client) {
                    this.screen.onKickedOut(this.error.getMessage());
                }
                return;
        }
    }
}
