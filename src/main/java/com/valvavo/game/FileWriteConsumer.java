/*
 * Takes a String[] result and starts an action on the screen for the stored entry, using the first
 * string and the mode "reopen" or "append" chosen by the reopen flag.
 */
package com.valvavo.game;

import com.badlogic.gdx.utils.JsonValue;
import java.util.function.Consumer;

public final class FileWriteConsumer implements Consumer
{
    public final BattleScreen owner;
    public final JsonValue entry;
    public final boolean reopen;
    
    public FileWriteConsumer(BattleScreen owner, JsonValue entry, boolean reopen)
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
