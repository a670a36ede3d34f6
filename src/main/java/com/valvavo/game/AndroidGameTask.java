/*
 * Performs one AndroidGame action chosen by key: 0 pauses audio, 1 resumes it, and any other
 * value, negatives included, finishes the game.
 */
package com.valvavo.game;

public final class AndroidGameTask implements Runnable {
    public final int key;
    public final AndroidGame game;

    public AndroidGameTask(AndroidGame game2, int type) {
        key = type;
        game = game2;
    }

    @Override
    public void run() {
        int i = key;
        AndroidGame game2 = game;
        switch (i) {
            case 0:
                AndroidGame.pauseAudio(game2);
                return;
            case 1:
                AndroidGame.resumeAudio(game2);
                return;
            default:
                game2.finish();
                return;
        }
    }
}
