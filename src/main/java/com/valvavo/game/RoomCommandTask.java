/*
 * Defers one lobby command on a BattleScreen until run, choosing the action by kind. Kind 0 picks
 * a region, 1 starts a match or opens a lobby connection, 2 replaces the API client, and 3 and 8
 * set the hero id. Kinds 4 to 7 copy a room number with different messages, and any other kind
 * selects a hero.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;

/**
 * Runs one lobby command, selected by kind, against the screen with the given text.
 */
public final class RoomCommandTask implements Runnable {
	public final int kind;
	public final BattleScreen client;
	public final String text;

	public RoomCommandTask(int kind, BattleScreen client, String text) {
		this.kind = kind;
		this.client = client;
		this.text = text;
	}

	@Override
	public final void run() {
		BattleScreen c = client;
		String value = text;
		switch (kind) {
		case 0:
			c.adventureId = value;
			c.drawn = false;
			c.showMessage("已选择大区：" + c.getRegionName(value));
			break;
		case 1:
			com.badlogic.gdx.utils.JsonValue room = c.roomConfig;
			// With a stored room configuration the match starts at once; otherwise a LobbyClient2
			// built from the account and text becomes the input controller and phase moves to 11.
			if (room != null) {
				c.startMatch(room);
			} else {
				c.inputController = new LobbyClient2(c.account, value);
				c.phase = 11;
			}
			break;
		case 2:
			// The old client is shut down before being replaced, and credential flags are reloaded
			// from the new one before the confirmation shows.
			c.account.shutdown();
			c.account = new ApiClient(c.inputHandler, value);
			c.loadStoredCredentials();
			c.showMessage("游戏服务已保存");
			break;
		case 3:
			// Case 3 passes false here and then starts a local training battle, while case 8
			// passes true and does nothing more.
			c.selectHero(value, false);
			c.startLocalBattle("training", "novice");
			break;
		case 4:
			BattleScreen.copyToClipboard(value);
			c.showMessage("房间号 " + value + " 已复制，发给道友即可加入开黑");
			break;
		case 5:
			BattleScreen.copyToClipboard(value);
			c.showMessage("已复制房号 #" + value + "，发给好友即可快速入队");
			break;
		case 6:
			BattleScreen.copyToClipboard(value);
			c.showMessage("已复制房号 #" + value + "，发给好友即可入队");
			break;
		case 7:
			BattleScreen.copyToClipboard(value);
			c.showMessage("房间号 " + value + " 已复制，发送给好友即可加入！");
			break;
		case 8:
			c.selectHero(value, true);
			break;
		default:
			c.selectHero(value);
			break;
		}
	}
}
