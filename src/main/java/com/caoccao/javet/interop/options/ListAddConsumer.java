/*
 * Adds each accepted element to the list given at construction, casting by kind. Kinds 0 and 1
 * expect Strings, and every other kind expects Integers, so a mismatched element throws before it
 * is added.
 */
package com.caoccao.javet.interop.options;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

// Adds each accepted item to the target list.
public final class ListAddConsumer implements Consumer {
    public final int kind;
    public final List target;
    public ListAddConsumer(ArrayList ts, int kind) { this.kind = kind; this.target = ts; }
    @Override
    @SuppressWarnings("unchecked")
    public final void accept(Object arg) {
        switch (kind) {
            case 0: target.add((String) arg); return;
            case 1: target.add((String) arg); return;
        }
        target.add((Integer) arg);
    }
}
