/*
 * Logs the account in. It first tries to refresh a stored session; otherwise it uses the stored
 * guest credential or requests a new guest. Once login succeeds it enters the region given by the
 * client's adventureId, as AuthTask does.
 */
package com.valvavo.game;

import java.io.IOException;

/** 恢复已保存的会话，失败或没有会话时改用本机游客凭据登录。 */
public final class GuestLoginTask implements IoRunnable {
    public final BattleScreen client;
    /** 为 true 时跳过会话刷新，只使用本机游客存档。 */
    public final boolean guestOnly;
    public GuestLoginTask(BattleScreen client, boolean guestOnly) { this.client = client; this.guestOnly = guestOnly; }
    @Override public final void run() throws IOException {
        ApiClient account = client.account;
        // Breaking out of this labeled block skips the guest path once a session refresh works.
        login: {
            if (!guestOnly && !account.readStored("refresh").isEmpty()) {
                try { account.refreshSession(); account.loadAccount(); break login; }
                catch (ApiException error) {
                    // Only these three codes fall back to guest login, and only when the id part
                    // of the guest credential equals the id part of the refresh value. Every other
                    // error is passed on.
                    if (error.code != 11002 && error.code != 11003 && error.code != 11013) throw error;
                    if (account.readStored("guest").isEmpty() || !account.readStored("guest").split(":")[0].equals(account.readStored("refresh").split(":")[0])) throw new IOException("会话已失效，请重新登录");
                }
            }
            String credential = account.readStored("guest");
            if (!credential.isEmpty()) {
                String[] parts = credential.split(":", 2);
                // The credential must have the form id:secret, where the secret is 64 lowercase
                // hex characters.
                if (parts.length != 2 || parts[0].isEmpty() || !parts[1].matches("[a-f0-9]{64}")) throw new IOException("本机游客凭据损坏，请使用账号或换机码");
                account.saveSession(account.doRequest("auth/guest", false, true, "guestToken", parts[1]), parts[0]);
            } else {
                if (guestOnly) throw new IOException("没有本机游客存档");
                account.saveSession(account.doRequest("auth/guest", false, true), "");
            }
            account.loadAccount();
        }
        client.account.enterAdventure(client.adventureId);
    }
}
