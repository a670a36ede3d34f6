/*
 * Updates build-helper counters. Modes 0 and 1 set a selection and reset gold, and any other mode
 * raises gold by one, capped at amount.
 */
package com.valvavo.game;

public final class CounterRunnable implements Runnable
{
    public final int mode;
    public final CounterState target;
    public final int amount;
    
    public CounterRunnable(CounterState target, int amount, int mode)
    {
        this.mode = mode;
        this.target = target;
        this.amount = amount;
    }
    
    @Override
    public final void run()
    {
        switch(mode)
        {
            case 0: target.buildType = amount; target.gold = 0; break;
            case 1: target.statFilter = amount; target.gold = 0; break;
            // For amount 5, gold 4 becomes 5 and gold 5 stays 5.
            default: target.gold = Math.min(amount, 1 + target.gold); break;
        }
    }
}
