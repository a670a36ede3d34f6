/*
 * Runnable that sends a party's two lane preferences, keeping the second different from the first,
 * then reports the choice and closes the lane picker.
 */
package com.valvavo.game;

public final class LaneUpdateTask implements Runnable {
    public final LobbyUi party;
    public final String lane;
    public final String requestedLane;
    public final String fallbackLane;
    public final LobbyClient client;
    public final BattleScreen game;
    public final String laneName;

    /**
     * Arguments are stored under differently named fields: laneName goes to lane, lane to
     * requestedLane, requestedLane to fallbackLane, and requestedLaneName to laneName.
     */
    public LaneUpdateTask(LobbyUi party, String laneName, String lane, String requestedLane, LobbyClient client,
                          BattleScreen game, String requestedLaneName) {
        this.party = party;
        this.lane = laneName;
        this.requestedLane = lane;
        this.fallbackLane = requestedLane;
        this.client = client;
        this.game = game;
        this.laneName = requestedLaneName;
    }

    @Override
    public final void run() {
        // the second lane must differ from the first one
        String lane;
        if (this.lane.equals(requestedLane)) {
            lane = fallbackLane;
        } else {
            lane = requestedLane;
        }
        // If both candidates equal the first lane, mid is used, or top when the first is mid; a
        // first lane of mid with requested mid and fallback mid gives top.
        if (lane.equals(this.lane)) {
            lane = "mid";
            if ("mid".equals(this.lane)) {
                lane = "top";
            }
        }
        String[] payload = new String[]{this.lane, lane};
        client.send("party.lanes", new Object[]{"lanes", payload});
        lane = LobbyUi.laneLabel(lane);
        String message = "分路偏好已更新：" + laneName + " / " + lane;
        game.showMessage(message);
        party.lanePickerOpen = false;
    }
}
