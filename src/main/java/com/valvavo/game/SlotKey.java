/*
 * Immutable key made of a slot number and a label, with value-based equals, hashCode and toString.
 * Two keys are equal only when their classes are exactly SlotKey and both fields match.
 * Arrays.equals compares the labels, so a null label is allowed and matches only another null.
 */
package com.valvavo.game;

import app.support.AppUtils;

import java.util.Arrays;

public final class SlotKey extends AppUtils {
    public final int slot;
    public final String label;

    public SlotKey(int slot, String label) {
        this.slot = slot;
        this.label = label;
    }

    @Override
    public final boolean equals(Object other) {
        return other != null && SlotKey.class == other.getClass() && Arrays.equals(new Object[]{
                Integer.valueOf(this.slot), this.label
        }, new Object[]{
                Integer.valueOf(((SlotKey) other).slot), ((SlotKey) other).label
        });
    }

    @Override
    public final int hashCode() {
        // Same fields as equals, so equal keys always hash equally. The class hash is added on top
        // of the field hash multiplied by 31.
        int result = Arrays.hashCode(new Object[]{
                Integer.valueOf(this.slot), this.label
        }) * 31;
        return SlotKey.class.hashCode() + result;
    }

    @Override
    public final String toString() {
        Object[] values = new Object[]{
                Integer.valueOf(this.slot), this.label
        };
        // Field names come from a fixed semicolon list, pairing "a" with slot and "b" with label,
        // so a key prints as SlotKey[a=3, b=x].
        String[] names = "a;b".isEmpty() ? new String[0] : "a;b".split(";");
        StringBuilder sb = (new StringBuilder()).append(SlotKey.class.getSimpleName()).append("[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]).append("=").append(values[i]);
            if (i != names.length - 1) {
                sb.append(", ");
            }
        }
        return sb.append("]").toString();
    }
}
