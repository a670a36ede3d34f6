/*
 * Performs one account request for the id through the screen's ApiClient, chosen by kind. Every
 * case casts the Palette to BattleScreen, so the client must be a BattleScreen or a
 * ClassCastException follows. Some kinds call dedicated ApiClient methods for milestones, friend
 * accept and request, and message claim and read. The rest build a small body and POST it to a
 * fixed path. Sect join and create also add the region id as a query parameter. Any unknown kind
 * sends a friend request.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import app.support.AppUtils;
import java.io.IOException;

/**
 * Runs one account action, selected by kind, for the given id.
 */
public final class SocialActionTask implements IoTask {
	public final int kind;
	public final Palette client;
	public final String targetId;

	public SocialActionTask(int kind, Palette client, String targetId) {
		this.kind = kind;
		this.client = client;
		this.targetId = targetId;
	}

	@Override
	public final void run() throws IOException {
		int k = kind;
		String id = targetId;
		Palette c = client;
		switch (k) {
		case 0:
			((BattleScreen) c).account.claimMilestone(id);
			break;
		case 1:
			((BattleScreen) c).account.friendAction("accept", id);
			break;
		case 2: {
			ApiClient api = ((BattleScreen) c).account;
			com.valvavo.game.ParamBundle body = new com.valvavo.game.ParamBundle(1);
			// put takes the value first and the key second, so this body maps itemId to the id and
			// count to 1.
			body.put(new com.valvavo.game.ParamBundle(id), "itemId");
			body.put(new com.valvavo.game.ParamBundle(1L), "count");
			api.send("POST", "inventory/use", body.toJson());
			break;
		}
		case 3: {
			ApiClient api = ((BattleScreen) c).account;
			com.valvavo.game.ParamBundle body = new com.valvavo.game.ParamBundle(1);
			body.put(new com.valvavo.game.ParamBundle(id), "sectId");
			// The region id goes into the path query, not the body.
			String path = AppUtils.appendOne("social/sects/join?regionId=", api.regionId);
			api.send("POST", path, body.toJson());
			break;
		}
		case 4: {
			ApiClient api = ((BattleScreen) c).account;
			com.valvavo.game.ParamBundle body = new com.valvavo.game.ParamBundle(1);
			body.put(new com.valvavo.game.ParamBundle(id), "taskId");
			api.send("POST", "tasks/claim", body.toJson());
			break;
		}
		case 5: {
			ApiClient api = ((BattleScreen) c).account;
			com.valvavo.game.ParamBundle body = new com.valvavo.game.ParamBundle(1);
			// Here the id is used as the sect name, and autoApprove is always sent as true.
			body.put(new com.valvavo.game.ParamBundle(id), "nameZh");
			body.put(new com.valvavo.game.ParamBundle(true), "autoApprove");
			String path = AppUtils.appendOne("social/sects/create?regionId=", api.regionId);
			api.send("POST", path, body.toJson());
			break;
		}
		case 6: {
			ApiClient api = ((BattleScreen) c).account;
			com.valvavo.game.ParamBundle body = new com.valvavo.game.ParamBundle(1);
			body.put(new com.valvavo.game.ParamBundle(id), "missionId");
			api.send("POST", "events/claim", body.toJson());
			break;
		}
		case 7:
			((BattleScreen) c).account.messageAction(id, "claim");
			break;
		case 8: {
			ApiClient api = ((BattleScreen) c).account;
			com.valvavo.game.ParamBundle body = new com.valvavo.game.ParamBundle(1);
			body.put(new com.valvavo.game.ParamBundle(id), "id");
			// The mode is always "step", so each call asks for a single-step upgrade of the given
			// id.
			body.put(new com.valvavo.game.ParamBundle("step"), "mode");
			api.send("POST", "inscriptions/upgrade", body.toJson());
			break;
		}
		case 9:
			((BattleScreen) c).account.messageAction(id, "read");
			break;
		default:
			((BattleScreen) c).account.friendAction("request", id);
			break;
		}
	}
}
