/*
 * IoRunnable that runs one account request for a BattleScreen, reading the prompt answers in
 * inputs by position: 0 creates a recovery key, 1 a transfer code, 2 upgrades a guest account, 3
 * changes the password, and 4 or any other code recovers with username, key and new password.
 */
package com.valvavo.game;

import java.io.IOException;

public final class AccountTask implements IoRunnable {
    public final int kind;
    public final BattleScreen owner;
    public final String[] inputs;

    public AccountTask(int kind, BattleScreen owner, String[] inputs) {
        this.kind = kind;
        this.owner = owner;
        this.inputs = inputs;
    }

    @Override
    public final void run() throws IOException {
        String password = "";
        // Callers must supply enough entries: three for recovery, two for codes 2 and 3, and one
        // for code 0; too few throws ArrayIndexOutOfBoundsException.
        switch (this.kind) {
            default: {
                ApiClient api = owner.account;
                api.doRequest("auth/recover", false, true,
                        "username", inputs[0], "recoveryKey", inputs[1], "newPassword", inputs[2]);
                return;
            }
            case 1: {
                // With an empty array the password stays empty.
                if (inputs.length != 0) {
                    password = inputs[0];
                }
                // The transfer code is shown under a countdown of 300.
                owner.setCountdown(300, "在微信小游戏选择「绑定码」",
                        owner.account.createTransferCode(password, true));
                return;
            }
            case 2: {
                ApiClient api = owner.account;
                // saveSession runs before the guest entry is cleared and the account is
                // reloaded.
                api.saveSession(api.requestWithRetry("account/upgrade", true,
                        "username", inputs[0], "password", inputs[1]), api.accountId);
                // the stored guest entry is cleared once the account is bound
                if (api.hasGuestSession()) {
                    api.saveStored("guest", "");
                }
                api.loadAccount();
                return;
            }
            case 3: {
                ApiClient api = owner.account;
                api.requestWithRetry("account/password", true,
                        "oldPassword", inputs[0], "newPassword", inputs[1]);
                // The session is cleared after the change, in line with the re-login prompt that
                // GameMenuTask shows for code 6.
                api.clearSession();
                return;
            }
            case 4: {
                ApiClient api = owner.account;
                api.doRequest("auth/recover", false, true,
                        "username", inputs[0], "recoveryKey", inputs[1], "newPassword", inputs[2]);
                return;
            }
            case 0: {
                ApiClient api = owner.account;
                String code = api.requestWithRetry("account/recovery", true,
                        "password", inputs[0]).getString("recoveryKey");
                // hasRecoveryKey is set only after the request returns, and the key is shown with
                // a countdown of 0.
                api.hasRecoveryKey = true;
                owner.setCountdown(0, "找回密钥", code);
            }
        }
    }
}
