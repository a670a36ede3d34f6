/*
 * Performs one blocking fetch for a BattleScreen and hands the result back through the caller's
 * array, since run returns nothing. With fromAnnouncements set it requests the account region's
 * announcements and stores that field. Otherwise it verifies the support session and requests the
 * feedback page at offset. An IOException leaves result[0] unchanged, because the assignment comes
 * last in both branches.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;
import java.io.IOException;

/** Loads the region announcements, or the next page from the session, into result[0]. */
public final class FetchAnnouncementsTask implements IoRunnable {
	public final BattleScreen client;
	public final JsonValue[] result;
	public final boolean fromAnnouncements;
	public final int offset;
	public final SupportTicket session;

	public FetchAnnouncementsTask(BattleScreen client, JsonValue[] result, boolean fromAnnouncements,
	                       SupportTicket session, int offset) {
		this.client = client;
		this.result = result;
		this.fromAnnouncements = fromAnnouncements;
		this.session = session;
		this.offset = offset;
	}

	@Override
	public final void run() throws IOException {
		if (fromAnnouncements) {
			ApiClient api = client.account;
			JsonValue data = api.doRequest(
					AppUtils.appendOne("announcements?locale=zh-CN&regionId=", api.regionId), false, false);
			result[0] = data.get("announcements");
		} else {
			SupportTicket s = session;
			// If verifySession throws, no feedback request is sent.
			s.verifySession();
			// The endpoint is only the query, so offset 20 gives "?offset=20", with no extra
			// arguments.
			String endpoint = "?offset=" + offset;
			String[] nothing = new String[0];
			result[0] = s.account.feedbackRequest(endpoint, nothing);
		}
	}
}
