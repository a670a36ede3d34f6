/*
 * Takes a String[] result and starts an action on the screen for the stored entry, using the first
 * string and the mode "reopen" or "append" chosen by the reopen flag.
 */
package com.valvavo.game;

import app.json.JsonNode;

import java.util.function.Consumer;

public final class FileWriteConsumer implements Consumer
{
    public final GameScreen owner;
    public final JsonNode entry;
    public final boolean reopen;
    
    public FileWriteConsumer(GameScreen owner, JsonNode entry, boolean reopen)
    {
        this.owner = owner;
        this.entry = entry;
        this.reopen = reopen;
    }
    
    @Override
    public final void accept(Object result)
    {
        var strings = (String[]) result;
        this.owner.beginAction(this.entry, this.reopen ? "reopen" : "append", strings[0], 0);
    }
}
