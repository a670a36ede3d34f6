/*
 * Submits a follow-up or a rating for a support ticket. It verifies the session, validates the
 * ticket id and the input, and posts to the ticket's path. The returned ticket is stored in
 * values[0] for the caller.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import java.io.IOException;

public final class TicketSubmitTask implements IoRunnable {
    public final JsonValue[] values;
    public final SupportTicket api;
    public final JsonValue ticket;
    public final String action;
    public final String text;
    public final int rating;

    public TicketSubmitTask(JsonValue[] values, SupportTicket api, JsonValue ticket, String action, String text, int rating) {
        this.values = values;
        this.api = api;
        this.ticket = ticket;
        this.action = action;
        this.text = text;
        this.rating = rating;
    }

    @Override
    public final void run() throws IOException {
        api.verifySession();
        final String id = ticket.getString("id");
        // The id must be TK- followed by 1 to 45 letters, digits, underscores or hyphens, so
        // nothing outside that set reaches the request path.
        if (!id.matches("TK-[a-zA-Z0-9_-]{1,45}")) {
            throw new IOException("工单编号无效");
        }
        final String trimmed = text.trim();
        // Length is counted in code points after trimming, so a supplementary character counts
        // once; "hi" counts as 2 and passes.
        final int codePointCount = trimmed.codePointCount(0, trimmed.length());
        final boolean rate = action.equals("rate");
        // A rating needs 1 to 5 stars and ignores the text; every other action needs 2 to 1000
        // characters.
        if (rate) {
            if (rating < 1 || rating > 5) {
                throw new IOException("请选择 1 至 5 星");
            }
        } else if (codePointCount < 2 || codePointCount > 1000) {
            throw new IOException("请填写 " + 2 + " 至 " + 1000 + " 字的补充说明");
        }
        final String name = "/".concat(id);
        // Key/value pairs that send the current revision. text is null for ratings, and rating is
        // null for every other action.
        final String[] strings = {"revision", ticket.getString("revision"), "action", action, "text", rate ? null : trimmed, "rating", rate ? String.valueOf(rating) : null};
        final JsonValue updated = api.account.feedbackRequest(name, strings).get("ticket");
        values[0] = updated;
    }
}
