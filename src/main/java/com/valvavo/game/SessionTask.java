/*
 * Wraps one ApiClient call as an IoRunnable, so work that may fail with IOException can be handed
 * to code that runs such tasks. The kind fixed at construction picks which call run makes. An
 * IOException from refreshTokenIfNeeded propagates to whoever runs the task.
 */
package com.valvavo.game;

import java.io.IOException;

/** Runs one of the API client's session actions, chosen by kind. */
public final class SessionTask implements IoRunnable {
    public final int kind;
    public final ApiClient target;

    public SessionTask(ApiClient target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() throws IOException {
        switch (kind) {
            case 0 -> target.refreshTokenIfNeeded();
            case 1 -> target.refreshTokenIfNeeded();
            case 2 -> target.clearGuestSession();
            case 3 -> {
                try {
                    // Kind 3 is the only branch that sends a request. Because clearSession sits in
                    // finally, it runs after the request whether or not the request fails.
                    target.requestWithRetry("auth/logout", true);
                } catch (IOException e) {
                    // a failed logout request is ignored; the session is cleared regardless
                } finally {
                    target.clearSession();
                }
            }
            // Any kind outside 0 to 3 behaves like kind 2 and clears only the guest session.
            default -> target.clearGuestSession();
        }
    }
}
