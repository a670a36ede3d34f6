/*
 * Runnable that applies a loaded result to a panel, chosen by the constructor that built it: kind
 * 1 switches a SocialPanel tab, and kind 0 fills a SupportTicket page of at most five tickets.
 * Fields are typed Object so that one class serves both cases; run casts them back, so target and
 * payload must match the kind.
 */
package com.valvavo.game;

public final class PageLoadTask implements Runnable {
    public final int kind;
    public final boolean appendMode;
    public final Object target;
    public final Object payload;
    public final int offset;

    /**
     * Kind 0: the response sits at payload index 0, and appendMode selects the whole-list branch.
     */
    public PageLoadTask(int offset, SupportTicket target, boolean appendMode, com.badlogic.gdx.utils.JsonValue[] payload) {
        kind = 0;
        this.appendMode = appendMode;
        this.target = target;
        this.payload = payload;
        this.offset = offset;
    }

    /**
     * Kind 1: the rebuildList flag is kept in appendMode and passed on to requestTab.
     */
    public PageLoadTask(SocialPanel target, int offset, BattleScreen payload, boolean rebuildList) {
        kind = 1;
        this.target = target;
        this.offset = offset;
        this.payload = payload;
        appendMode = rebuildList;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                SocialPanel panel = (SocialPanel) target;
                BattleScreen game = (BattleScreen) payload;
                panel.tabIndex = offset;
                panel.requestTab(game, appendMode);
                break;
            default:
                SupportTicket panel2 = (SupportTicket) target;
                com.badlogic.gdx.utils.JsonValue[] values = (com.badlogic.gdx.utils.JsonValue[]) payload;
                if (appendMode) {
                    // the whole list is at hand: show a page of five starting at the offset
                    com.badlogic.gdx.utils.JsonValue response = values[0];
                    panel2.reportMode = true;
                    panel2.tickets.clear();
                    panel2.selected = -1;
                    // An offset at or past response.size starts again at 0; with size 12, offset 10
                    // keeps 10 and takes two children, while offset 15 takes children 0 to 4.
                    panel2.current =
                            offset >= response.size ? 0 : offset;
                    int i = 0;
                    for (com.badlogic.gdx.utils.JsonValue child = response.child;
                         child != null;
                         i++) {
                        com.badlogic.gdx.utils.JsonValue next = child.next;
                        if (i >= panel2.current && panel2.tickets.size() < 5) {
                            panel2.tickets.add(child);
                        }
                        child = next;
                    }
                    // Marks a further page: offset 0 with size 12 gives 5 < 12, so true; offset 10
                    // gives 15 < 12, so false.
                    panel2.loading = panel2.current + 5 <
                            response.size;
                    break;
                }
                com.badlogic.gdx.utils.JsonValue response = values[0];
                panel2.reportMode = false;
                panel2.tickets.clear();
                panel2.selected = -1;
                // The offset is only recorded here; the first five entries of items are taken
                // whatever its value.
                panel2.current = offset;
                for (com.badlogic.gdx.utils.JsonValue child = response.get("items").child;
                     child != null; ) {
                    com.badlogic.gdx.utils.JsonValue next = child.next;
                    if (panel2.tickets.size() == 5) break;
                    panel2.tickets.add(child);
                    child = next;
                }
                // Set when more than five items came back or when getBoolean("more", false) is true.
                panel2.loading = response.get("items").size > 5 ||
                        response.getBoolean("more", false);
                break;
        }
    }
}
