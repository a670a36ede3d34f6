/*
 * Immutable holder of three strings and a Runnable. equals, hashCode and toString all work over
 * the four fields in the same fixed order.
 */
package com.valvavo.game;

import app.support.AppUtils;

import java.util.Arrays;

/** Value holder for a named action with its group and label; equality covers all fields. */
public final class TaggedAction extends AppUtils {
    public final String name;
    public final String group;
    public final String label;
    public final Runnable action;

    public TaggedAction(String name, String group, String label, Runnable action) {
        this.name = name;
        this.group = group;
        this.label = label;
        this.action = action;
    }

    @Override
    public boolean equals(Object obj) {
        // An exact class match is required, so an instance never equals an object of another
        // class. Fields are compared pairwise by Arrays.equals, which treats two nulls as equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            TaggedAction other = (TaggedAction)obj;
            return Arrays.equals(new Object[]{name, group, label, action}, new Object[]{other.name, other.group, other.label, other.action});
        }
    }

    @Override
    public int hashCode() {
        // Adds the class hash to 31 times the field hash, so equal instances, which share a class,
        // always get equal hashes.
        return 31 * Arrays.hashCode(new Object[]{name, group, label, action}) + getClass().hashCode();
    }

    @Override
    public String toString() {
        Object[] values = {name, group, label, action};
        // Field labels come from splitting a fixed string on ';', giving four names that match the
        // values by index. The output looks like TaggedAction[a=..., b=..., c=..., d=...].
        String[] fields = "a;b;c;d".length() == 0 ? new String[0] : "a;b;c;d".split(";");
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append("[");

        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            // A comma separator follows every field except the last.
            if (i != fields.length - 1) {
                builder.append(", ");
            }
        }

        return builder.append("]").toString();
    }
}
