/*
 * Wraps a list and a selector as a direct callable that has a receiver but no runtime. call passes
 * the stored list, the receiver and the arguments to one of two static list helpers and returns
 * that helper's result.
 */
package com.caoccao.javet.interop.proxy.plugins;

import com.caoccao.javet.interop.callback.IJavetDirectCallable;
import com.caoccao.javet.values.V8Value;
import java.io.Serializable;
import java.util.List;

/**
 * ThisAndResult callable bound to a list; the selector picks the list plugin callback.
 */
public final class ListPairCallable implements IJavetDirectCallable.ThisAndResult, Serializable {
    public final List list;
    public final int selectorIndex;

    public ListPairCallable(List list, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.list = list;
    }

    @Override
    public V8Value call(V8Value thisArg, V8Value[] arguments) {
        // Only 0 selects I; every other value, negative or not, selects J.
        return switch (selectorIndex) {
            case 0 -> JavetProxyPluginList.I(list, thisArg, arguments);
            default -> JavetProxyPluginList.J(list, thisArg, arguments);
        };
    }
}
