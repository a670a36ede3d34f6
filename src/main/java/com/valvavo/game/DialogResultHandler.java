/*
 * Receives a prompt's answers and, by action code, starts the matching background job through
 * screen.startLoading, which takes a task together with the callback for its result. The result is
 * always cast to String[], with field values in the order the prompt listed them. The codes fall
 * into groups: account tasks, auth tasks for login and registration, transfer codes, server origin
 * setup, session changes and surrender votes.
 */
package com.valvavo.game;

import okhttp3.HttpUrl;

import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;

public final class DialogResultHandler implements Consumer {
    public final int action;
    public final BattleScreen screen;

    public DialogResultHandler(int action, BattleScreen screen) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void accept(Object result) {
        switch (action) {
            case 0 -> {
                String[] values = (String[])result;
                // The three fields (account, recovery key, new password) go to AccountTask mode 4
                // unchanged.
                screen.startLoading(new AccountTask(4, screen, values), new MenuAction2(11, screen));
            }
            case 1 -> {
                String[] values = (String[])result;
                screen.startLoading(new AccountTask(1, screen, values), new DefaultTask(2));
            }
            case 2 -> {
                String[] values = (String[])result;
                screen.startLoading(new AccountTask(3, screen, values), new MenuAction2(10, screen));
            }
            case 3 -> {
                String[] pair1 = (String[])result;
                // Only the first field is used; an empty array would throw here.
                String ticket = pair1[0];
                screen.startLoading(new GameCommand(0, screen, ticket), new MenuAction2(8, screen));
            }
            case 4 -> {
                String[] values = (String[])result;
                // Normalizes before checking: trims whitespace, lowercases with the root locale so
                // the result does not depend on device language, and removes only one trailing
                // slash, so a value ending in "//" keeps one.
                String raw = values[0].trim().toLowerCase(Locale.ROOT).replaceFirst("/$", "");
                if (!ApiClient.isValidOrigin(raw)) {
                    screen.showMessage("请输入完整的 HTTPS 域名，不含路径");
                } else {
                    // parsed stays null if parsing throws IllegalArgumentException, and the
                    // check below then rejects it with the same message.
                    HttpUrl parsed = null;
                    try {
                        parsed = HttpUrl.get(raw);
                    } catch (IllegalArgumentException ignored) { }

                    // Rejects hosts without a dot, hosts made only of digits and dots, names
                    // ending in ".localhost" and hosts containing a colon.
                    if (parsed == null || !parsed.host().contains(".") || parsed.host().matches("[0-9.]+") || parsed.host().endsWith(".localhost") || parsed.host().contains(":")) {
                        screen.showMessage("请输入完整的 HTTPS 域名，不含路径");
                    } else {
                        // The normalized origin goes to both the task and its callback.
                        screen.startLoading(new GameCommand(1, screen, raw), new RoomCommandTask(2, screen, raw));
                    }
                }
            }
            case 5 -> {
                String[] values = (String[])result;
                String username = values[0];

                String password = values[1];
                // This code (AuthTask mode 0) and code 6 (mode 1) differ only in the mode and the
                // callback; codes 14 and 13 repeat them.
                screen.startLoading(new AuthTask(screen, username, password, 0), new MenuAction2(5, screen));
            }
            case 6 -> {
                String[] values = (String[])result;
                String username = values[0];

                String password = values[1];
                screen.startLoading(new AuthTask(screen, username, password, 1), new MenuAction2(6, screen));
            }
            case 7 -> {
                String[] input = (String[])result;
                screen.startLoading(new AccountTask(2, screen, input), new MenuAction2(9, screen));
            }
            case 8 -> {
                String[] input = (String[])result;
                screen.startLoading(new AccountTask(0, screen, input), new DefaultTask(1));
            }
            case 9 -> {
                String[] input = (String[])result;
                // The input is ignored; only the phase changes.
                screen.phase = 2;
            }
            case 10 -> {
                String[] input = (String[])result;
                ApiClient client = screen.account;
                // Throws NullPointerException before any loading starts when no account is set.
                Objects.requireNonNull(client);
                screen.startLoading(new SessionTask(client, 2), new MenuAction2(3, screen));
            }
            case 11 -> {
                String[] input = (String[])result;
                // Codes 11 and 12 both report action 1 with "surrender"; only code 11 also shows a
                // message.
                screen.reportAction(1, "surrender");
                screen.showMessage("已提交投降投票");
            }
            case 12 -> {
                String[] input = (String[])result;
                screen.reportAction(1, "surrender");
            }
            case 13 -> {
                String[] input = (String[])result;
                String username = input[0];
                String password = input[1];
                screen.startLoading(new AuthTask(screen, username, password, 1), new MenuAction2(6, screen));
            }
            case 14 -> {
                String[] input = (String[])result;
                String username = input[0];
                String password = input[1];
                screen.startLoading(new AuthTask(screen, username, password, 0), new MenuAction2(5, screen));
            }
            case 15 -> {
                String[] input = (String[])result;
                ApiClient client = screen.account;
                Objects.requireNonNull(client);
                screen.startLoading(new SessionTask(client, 4), new MenuAction2(13, screen));
            }
            case 16 -> {
                String[] pair = (String[])result;
                String ticket = pair[0];
                screen.startLoading(new GameCommand(0, screen, ticket), new MenuAction2(8, screen));
            }
            default -> {
                String[] values = (String[])result;
                // Any other code, including 17 from LoginMenuActions, starts AccountTask mode 5.
                screen.startLoading(new AccountTask(5, screen, values), new MenuAction2(12, screen));
            }
        }
    }
}
