/*
 * Button action that carries a string array, chosen by kind. Kind 4 is a category button of the
 * new-feedback page: the array is the category {key, label, hint}; it opens a prompt for the
 * description (plus the match id when the ticket is not linked to a match, and a contact), whose
 * answers RequestCallback submits.
 */
package com.valvavo.game;

public final class ScreenArgAction implements Runnable {
    public final BattleScreen screen;
    public final int kind;
    public final String[] args;

    public ScreenArgAction(BattleScreen screen, int kind, String[] args) {
        this.screen = screen;
        this.kind = kind;
        this.args = args;
    }

    @Override
    public final void run() {
        switch (kind) {
            default -> {
                SupportTicket ticket = screen.config;
                boolean linked = !ticket.channel.isEmpty();
                String[] labels = linked ? new String[]{args[2], "联系方式（选填）"}
                        : new String[]{args[2], "对局编号（选填）", "联系方式（选填）"};
                screen.showPrompt(args[1], labels, new RequestCallback(screen, ticket, args, linked));
            }
        }
    }
}
