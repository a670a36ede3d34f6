/*
 * Immutable value key holding an id, a name and two flags. Equality, hashing and text all come
 * from the same four-element values() array, so the three always agree on which fields count.
 */
package com.valvavo.game;

import app.support.AppUtils;

import java.util.Arrays;

public final class TeamSlotKey extends AppUtils {
    public final int id;
    public final String name;
    public final boolean ranked;
    public final boolean hidden;
    public TeamSlotKey(int id, String name, boolean ranked, boolean hidden) { this.id = id; this.name = name; this.ranked = ranked; this.hidden = hidden; }

    @Override public final boolean equals(Object object) {
        // Requires the exact same class, then compares the two arrays element by element, so two
        // keys with null names still match.
        return object != null && TeamSlotKey.class == object.getClass() && Arrays.equals(values(), ((TeamSlotKey) object).values());
    }
    @Override public final int hashCode() { return Arrays.hashCode(values()) * 31 + TeamSlotKey.class.hashCode(); }
    public final Object[] values() { return new Object[] { this.id, this.name, this.ranked, this.hidden }; }
    @Override public final String toString() {
        // Labels are a to d in the order values() lists the fields, for example TeamSlotKey[a=3,
        // b=x, c=true, d=false].
        Object[] values = values(); String[] names = "a;b;c;d".split(";"); StringBuilder builder = new StringBuilder();
        builder.append(TeamSlotKey.class.getSimpleName()).append("[");
        for (int index = 0; index < names.length; index++) {
            builder.append(names[index]).append("=").append(values[index]);
            if (index != names.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }
}
