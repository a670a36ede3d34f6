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
import com.badlogic.gdx.utils.JsonWriter;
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
		switch (kind) {
		case 0:
			((BattleScreen) client).account.claimMilestone(targetId);
			break;
		case 1:
			((BattleScreen) client).account.friendAction("accept", targetId);
			break;
		case 2: {
			ApiClient api = ((BattleScreen) client).account;
			JsonValue body = new JsonValue(JsonValue.ValueType.object);
			// This body maps itemId to the id and count to 1.
			body.addChild("itemId", new JsonValue(targetId));
			body.addChild("count", new JsonValue(1L));
			api.callAuthorized("POST", "inventory/use", body.toJson(JsonWriter.OutputType.json));
			break;
		}
		case 3: {
			ApiClient api = ((BattleScreen) client).account;
			JsonValue body = new JsonValue(JsonValue.ValueType.object);
			body.addChild("sectId", new JsonValue(targetId));
			// The region id goes into the path query, not the body.
			String path = AppUtils.appendOne("social/sects/join?regionId=", api.regionId);
			api.callAuthorized("POST", path, body.toJson(JsonWriter.OutputType.json));
			break;
		}
		case 4: {
			ApiClient api = ((BattleScreen) client).account;
			JsonValue body = new JsonValue(JsonValue.ValueType.object);
			body.addChild("taskId", new JsonValue(targetId));
			api.callAuthorized("POST", "tasks/claim", body.toJson(JsonWriter.OutputType.json));
			break;
		}
		case 5: {
			ApiClient api = ((BattleScreen) client).account;
			JsonValue body = new JsonValue(JsonValue.ValueType.object);
			// Here the id is used as the sect name, and autoApprove is always sent as true.
			body.addChild("nameZh", new JsonValue(targetId));
			body.addChild("autoApprove", new JsonValue(true));
			String path = AppUtils.appendOne("social/sects/create?regionId=", api.regionId);
			api.callAuthorized("POST", path, body.toJson(JsonWriter.OutputType.json));
			break;
		}
		case 6: {
			ApiClient api = ((BattleScreen) client).account;
			JsonValue body = new JsonValue(JsonValue.ValueType.object);
			body.addChild("missionId", new JsonValue(targetId));
			api.callAuthorized("POST", "events/claim", body.toJson(JsonWriter.OutputType.json));
			break;
		}
		case 7:
			((BattleScreen) client).account.claimMail(targetId, "claim");
			break;
		case 8: {
			ApiClient api = ((BattleScreen) client).account;
			JsonValue body = new JsonValue(JsonValue.ValueType.object);
			body.addChild("id", new JsonValue(targetId));
			// The mode is always "step", so each call asks for a single-step upgrade of the given
			// id.
			body.addChild("mode", new JsonValue("step"));
			api.callAuthorized("POST", "inscriptions/upgrade", body.toJson(JsonWriter.OutputType.json));
			break;
		}
		case 9:
			((BattleScreen) client).account.claimMail(targetId, "read");
			break;
		default:
			((BattleScreen) client).account.friendAction("request", targetId);
			break;
		}
	}
}
