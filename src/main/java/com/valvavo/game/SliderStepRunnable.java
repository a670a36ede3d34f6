/*
 * Steps a slider value by one tenth, down for direction 0 and up for any other direction, and
 * passes the rounded result to the callback.
 */
package com.valvavo.game;

import java.util.function.Consumer;

public final class SliderStepRunnable implements Runnable
{
    public final int direction;
    public final Consumer callback;
    public final float value;
    
    public SliderStepRunnable(Consumer callback, float value, int direction)
    {
        this.direction = direction;
        this.callback = callback;
        this.value = value;
    }
    
    @Override
    public final void run()
    {
        switch(direction)
        {
            // Rounding to tenths removes float drift: 0.7 gives round(6.0) / 10 = 0.6 here, and
            // the up branch gives 0.8.
            case 0: callback.accept(Math.round(10f * (value - 0.1f)) / 10f); break;
            default: callback.accept(Math.round(10f * (value + 0.1f)) / 10f); break;
        }
    }
}
