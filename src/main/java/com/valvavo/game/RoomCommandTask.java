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
	public final BattleScreen screen;
	public final String text;

	public RoomCommandTask(int kind, BattleScreen screen, String text) {
		this.kind = kind;
		this.screen = screen;
		this.text = text;
	}

	@Override
	public final void run() {
		switch (kind) {
		case 0:
			screen.adventureId = text;
			screen.drawn = false;
			screen.showMessage("已选择大区：" + screen.getRegionName(text));
			break;
		case 1:
			com.badlogic.gdx.utils.JsonValue room = screen.roomConfig;
			// With a stored room configuration the match starts at once; otherwise a LobbyClient2
			// built from the account and text becomes the input controller and phase moves to 11.
			if (room != null) {
				screen.startMatch(room);
			} else {
				screen.inputController = new LobbyClient2(screen.account, text);
				screen.phase = 11;
			}
			break;
		case 2:
			// The old client is shut down before being replaced, and credential flags are reloaded
			// from the new one before the confirmation shows.
			screen.account.shutdown();
			screen.account = new ApiClient(screen.inputHandler, text);
			screen.loadStoredCredentials();
			screen.showMessage("游戏服务已保存");
			break;
		case 3:
			// Case 3 passes false here and then starts a local training battle, while case 8
			// passes true and does nothing more.
			screen.selectHero(text, false);
			screen.startLocalBattle("training", "novice");
			break;
		case 4:
			BattleScreen.copyToClipboard(text);
			screen.showMessage("房间号 " + text + " 已复制，发给道友即可加入开黑");
			break;
		case 5:
			BattleScreen.copyToClipboard(text);
			screen.showMessage("已复制房号 #" + text + "，发给好友即可快速入队");
			break;
		case 6:
			BattleScreen.copyToClipboard(text);
			screen.showMessage("已复制房号 #" + text + "，发给好友即可入队");
			break;
		case 7:
			BattleScreen.copyToClipboard(text);
			screen.showMessage("房间号 " + text + " 已复制，发送给好友即可加入！");
			break;
		case 8:
			screen.selectHero(text, true);
			break;
		default:
			screen.selectHero(text);
			break;
		}
	}
}
