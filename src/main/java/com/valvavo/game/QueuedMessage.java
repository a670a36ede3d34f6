/*
 * Holds one entry for the socket message queue: a type ("open", "data" or "close") and a payload
 * string. It has value equality and a record-style toString.
 */
package com.valvavo.game;

import java.util.Arrays;

import app.support.AppUtils;

public final class QueuedMessage extends AppUtils {
	public final String type;
    public final String payload;

    public QueuedMessage(final String type, final String payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final boolean equals(final Object other) {
        // Requires the exact same class, not a subclass, and compares type and payload with
        // Arrays.equals, which handles null fields.
        return other != null && QueuedMessage.class == other.getClass()
            && Arrays.equals(new Object[] { this.type, this.payload },
        		new Object[] { ((QueuedMessage)other).type, ((QueuedMessage)other).payload });
    }

    @Override
    public final int hashCode() {
        int hash = Arrays.hashCode(new Object[] { this.type, this.payload });
        // The class hash is mixed in after the field hash, so equal messages always get equal hash
        // codes.
        hash = hash * 31 + QueuedMessage.class.hashCode();
        return hash;
    }

    @Override
    public final String toString() {
        // Record-style output; "a;b" lists the component labels.
        final Object[] objects = {this.type, this.payload};
        // The labels "a" and "b" pair with type and payload in order. A close message prints as
        // "QueuedMessage[a=close, b=]".
        final String[] strings = "a;b".length() == 0 ? new String[0] : "a;b".split(";");
        final StringBuilder sb = new StringBuilder();
        
        sb.append(QueuedMessage.class.getSimpleName()).append("[");
        
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]).append("=").append(objects[i]);
            if (i != strings.length - 1) { sb.append(", "); }
        }
        
        return sb.append("]").toString();
    }
}
