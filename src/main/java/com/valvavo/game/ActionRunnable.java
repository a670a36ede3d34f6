/*
 * Runs one of several small UI actions on a target chosen by actionId. The target's runtime type
 * must match the cast in its case, or a ClassCastException is thrown.
 */
package com.valvavo.game;

public final class ActionRunnable implements Runnable
{
    public final int actionId;
    public final Object target;
    
    public ActionRunnable(Object target, int actionId)
    {
        this.actionId = actionId;
        this.target = target;
    }
    
    @Override
    public final void run()
    {
        switch(actionId)
        {
            case 0: AndroidGame.HybridAndroidBridge.showGameView((AndroidGame.HybridAndroidBridge) target); break;
            case 1: ((LobbyPanel) target).rotationSeed++; break;
            case 2: ((ScoreboardRenderer) target).compactMode = !((ScoreboardRenderer) target).compactMode; break;
            // Gold and lastIndex go down by one but never below 0, so a press at 0 leaves them at
            // 0.
            case 3: var counter = (CounterState) target; counter.gold = Math.max(0, -1 + counter.gold); break;
            
            default:
            {
                var helper = (BuildPanels) target;
                helper.lastIndex = Math.max(0, -1 + helper.lastIndex);
                break;
            }
        }
    }
}
