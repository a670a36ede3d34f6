/*
 * Performs one AndroidGame action chosen by key: 0 pauses audio, 1 resumes it, and any other
 * value, negatives included, finishes the game.
 */
package com.valvavo.game;

public final class AndroidGameTask implements Runnable {
    public final int key;
    public final AndroidGame game;

    public AndroidGameTask(AndroidGame game, int key) {
        this.key = key;
        this.game = game;
    }

    @Override
    public void run() {
        switch (key) {
            case 0:
                AndroidGame.pauseAudio(game);
                return;
            case 1:
                AndroidGame.resumeAudio(game);
                return;
            default:
                game.finish();
                return;
        }
    }
}
