/*
 * Runnable behind the arrows of the lobby hero roster: kind 0 turns the SocialPanel's roster page
 * (scrollY) back one page, any other kind forward one, kept within 0 to pages - 1.
 */
package com.valvavo.game;

public final class PageTask implements Runnable {
    public final int kind;
    public final int pages;
    public final SocialPanel panel;

    public PageTask(SocialPanel panel, int pages, int kind) {
        this.kind = kind;
        this.pages = pages;
        this.panel = panel;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> panel.scrollY = Math.max(0, panel.scrollY - 1);
            default -> panel.scrollY = Math.min(pages - 1, panel.scrollY + 1);
        }
    }
}
