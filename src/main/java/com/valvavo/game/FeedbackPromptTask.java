/*
 * Opens a text prompt on the screen with the given title and one help line asking for 2 to 1000
 * characters. The params and editable flag go into a FileWriteConsumer, which is handed to
 * showPrompt as its consumer.
 */
package com.valvavo.game;
import com.badlogic.gdx.utils.JsonValue;

public final class FeedbackPromptTask implements Runnable {
    public final BattleScreen client;
    public final String title;
    public final JsonValue params;
    public final boolean editable;

    public FeedbackPromptTask(BattleScreen client, String title, JsonValue params, boolean editable) {
        this.client = client;
        this.title = title;
        this.params = params;
        this.editable = editable;
    }

    @Override
    public final void run() {
        client.getClass();
        String[] helpLines = {
            "请填写 2 至 1000 字"
        };
        FileWriteConsumer consumer = new FileWriteConsumer(client, params, editable);
        client.showPrompt(title, helpLines, consumer);
    }
}
