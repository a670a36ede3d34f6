/*
 * Sets an Android WindowInsetsController so that hidden system bars reappear briefly when the user
 * swipes.
 */
package com.valvavo.game;

import android.view.WindowInsetsController;

public abstract class ImmersiveMode {
    public static void applySwipeBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
