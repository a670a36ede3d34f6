/*
 * Turns an int into an element through a plugin helper, using a source value and a selector that
 * are both fixed at construction.
 */
package com.caoccao.javet.interop.proxy.plugins;

import java.util.List;
import java.util.function.IntFunction;

/**
 * IntFunction whose selector picks the array or list plugin callback.
 */
public final class IndexedArrayFactory implements IntFunction {
    public final Object value;
    public final int selectorIndex;

    public IndexedArrayFactory(Object value, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.value = value;
    }

    @Override
    public Object apply(int index) {
        if (selectorIndex == 0) {
            return JavetProxyPluginArray.A(value, index);
        }
        // Every selector other than 0 lands here. The cast throws ClassCastException when value is
        // not a List.
        return JavetProxyPluginList.h((List) value, index);
    }
}
