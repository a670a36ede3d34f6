/*
 * Passes BattleScreen.sendSeatCommand a pair of tasks chosen by mode: a SocialActionTask or
 * UnitSaveTask built from battleKey and partyCode, plus a LobbyActionTask for the same panel tagged
 * 10, 13 or 12. screen must be a BattleScreen at run time, or the cast throws.
 */
package com.valvavo.game;

// MatchStartTask
public final class MatchStartTask implements Runnable {
    public final int mode;
    public final LobbyPanel panel;
    public final Palette screen;
    public final String battleKey, partyCode;

    public MatchStartTask(LobbyPanel panel, Palette screen, String battleKey, String partyCode, int mode) {
        this.mode = mode;
        this.panel = panel;
        this.screen = screen;
        this.battleKey = battleKey;
        this.partyCode = partyCode;
    }

    @Override public void run() {
        switch (mode) {
            // Mode 0 gives LobbyActionTask the partyCode; the other modes give it battleKey.
            case 0: ((BattleScreen) screen).sendSeatCommand(
                new SocialActionTask(3, screen, battleKey),
                new LobbyActionTask(panel, screen, partyCode, 10));
                break;
            case 1: ((BattleScreen) screen).sendSeatCommand(
                new UnitSaveTask(screen, battleKey, partyCode, 1),
                new LobbyActionTask(panel, screen, battleKey, 13));
                break;
            default: ((BattleScreen) screen).sendSeatCommand(
                new UnitSaveTask(screen, battleKey, partyCode, 0),
                new LobbyActionTask(panel, screen, battleKey, 12));
                break;
        }
    }

}
