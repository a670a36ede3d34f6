/*
 * Maps a numeric button action to a BattleScreen call, run as a Runnable. Several buttons behave
 * differently by login state. When signed in they join a team, open the ranking, start loading or
 * send a command. When signed out they fall back to handleResize with a fixed pair, or to a local
 * battle.
 */
package com.valvavo.game;

public final class ButtonActions implements Runnable {
    public final int action;
    public final BattleScreen screen;

    public ButtonActions(int action, BattleScreen screen) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0 -> screen.disposeOldTextures();
            case 1 -> screen.disposeOldTextures();
            case 2 -> screen.compactLayout2 = false;
            case 3 -> screen.handleResize(5, 0);
            case 4 -> screen.friendsManaging = false;
            case 5 -> screen.handleResize(5, 0);
            // When signed in, joins the "match_5v5" team with an empty second argument; otherwise
            // calls handleResize(2, 0). Action 19 does the same.
            case 6 -> { if (screen.loggedIn) { screen.joinTeam("match_5v5", ""); } else { screen.handleResize(2, 0); } }
            // Steps the option by -1; action 8 steps it by +1.
            case 7 -> screen.cycleOption(-1);
            case 8 -> screen.cycleOption(1);
            case 9 -> screen.phase = 7;
            case 10 -> screen.phase = 7;
            case 11 -> screen.compactLayout2 = true;
            case 12 -> screen.handleResize(4, 0);
            case 13 -> {
                if (screen.loggedIn) {
                    screen.openRanking();
                } else {
                    screen.handleResize(7, 0);
                }
            }
            case 14 -> screen.startAdventure("world");
            case 15 -> screen.startAdventure("stage");
            case 16 -> screen.handleResize(6, 0);
            case 17 -> screen.handleResize(4, 3);
            case 18 -> screen.startLocalBattle("training", "novice");
            case 19 -> { if (screen.loggedIn) { screen.joinTeam("match_5v5", ""); } else { screen.handleResize(2, 0); } }
            case 20 -> screen.handleResize(1, 0);
            case 21 -> screen.handleResize(2, 0);
            // When signed in, startLoading gets the task and its callback together. When signed
            // out, the same button starts a local "classic_5v5" battle with "normal".
            case 22 -> { if (screen.loggedIn) { screen.startLoading(new LoadStep(2, screen), new GameActionTask(9, screen)); } else { screen.startLocalBattle("classic_5v5", "normal"); } }
            case 23 -> screen.handleResize(5, 3);
            // Actions 24 and 26 both send command 0 when signed in, but fall back to different
            // handleResize pairs, (4, 0) and (4, 3).
            case 24 -> { if (screen.loggedIn) { screen.sendCommand(0); } else { screen.handleResize(4, 0); } }
            case 25 -> screen.handleResize(4, 1);
            case 26 -> { if (screen.loggedIn) { screen.sendCommand(0); } else { screen.handleResize(4, 3); } }
            case 27 -> screen.handleResize(5, 0);
            case 28 -> screen.handleResize(5, 2);
            default -> screen.handleResize(6, 2);
        }
    }
}
