/*
 * Runnable that stands for one of four actions on a SupportTicket, chosen by kind. Kind 0 starts a
 * background text task and a callback that share a one-slot String array. Kinds 1, 2 and other
 * values reload the ticket's entries from current minus 5, current, or current plus 5, keeping
 * reportMode. Example: current 10 gives offsets 5, 10 and 15.
 */
package com.valvavo.game;

public final class ScrollTask
        implements Runnable {
    public final int kind;
    public final BattleScreen screen;
    public final SupportTicket ticket;

    public ScrollTask(BattleScreen screen, SupportTicket ticket, int kind) {
        this.kind = kind;
        this.screen = screen;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                String[] text = new String[1];
                screen.startLoading(new PresenceTask(text, 1, ticket), new GameActionTask2(screen, ticket, text, 2));
                break;
            }
            case 1:
                screen.loadTickets(ticket.current - 5, ticket.reportMode);
                break;
            case 2:
                screen.loadTickets(ticket.current, ticket.reportMode);
                break;
            default:
                screen.loadTickets(ticket.current + 5, ticket.reportMode);
                break;
        }
    }
}
