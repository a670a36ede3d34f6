/*
 * Exposes list plugin helpers as direct callables that receive a receiver. Each object holds a
 * runtime, a list and a selector. call passes all three stored values, plus the receiver and the
 * argument array, to one static helper of JavetProxyPluginList and returns its V8 value as the
 * call result.
 */
package com.caoccao.javet.interop.proxy.plugins;

import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.callback.IJavetDirectCallable;
import com.caoccao.javet.values.V8Value;
import java.io.Serializable;
import java.util.List;

/**
 * ThisAndResult callable bound to a runtime and a list; the selector picks the list plugin callback.
 */
public final class ListPluginCallable implements IJavetDirectCallable.ThisAndResult, Serializable {
    public final V8Runtime runtime;
    public final List list;
    /**
     * Fixed per object. Selectors 0..13 pick specific helpers, and any other value, negatives
     * included, reaches G.
     */
    public final int selectorIndex;

    public ListPluginCallable(V8Runtime runtime, List list, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.runtime = runtime;
        this.list = list;
    }

    /**
     * Sets the same fields as the other constructor, with runtime and list in swapped order. Both
     * produce an identical object, so callers can use whichever matches their argument order.
     */
    public ListPluginCallable(List list, V8Runtime runtime, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.list = list;
        this.runtime = runtime;
    }

    @Override
    public V8Value call(V8Value thisArg, V8Value[] arguments) {
        // thisArg is forwarded untouched next to the stored list; it does not replace the list.
        return switch (selectorIndex) {
            case 0 -> JavetProxyPluginList.D(runtime, list, thisArg, arguments);
            case 1 -> JavetProxyPluginList.M(runtime, list, thisArg, arguments);
            case 2 -> JavetProxyPluginList.q(runtime, list, thisArg, arguments);
            case 3 -> JavetProxyPluginList.s(runtime, list, thisArg, arguments);
            case 4 -> JavetProxyPluginList.S(runtime, list, thisArg, arguments);
            case 5 -> JavetProxyPluginList.F(runtime, list, thisArg, arguments);
            case 6 -> JavetProxyPluginList.o(runtime, list, thisArg, arguments);
            case 7 -> JavetProxyPluginList.C(runtime, list, thisArg, arguments);
            case 8 -> JavetProxyPluginList.r(runtime, list, thisArg, arguments);
            case 9 -> JavetProxyPluginList.f(runtime, list, thisArg, arguments);
            case 10 -> JavetProxyPluginList.H(runtime, list, thisArg, arguments);
            case 11 -> JavetProxyPluginList.T(runtime, list, thisArg, arguments);
            case 12 -> JavetProxyPluginList.N(runtime, list, thisArg, arguments);
            case 13 -> JavetProxyPluginList.L(runtime, list, thisArg, arguments);
            default -> JavetProxyPluginList.G(runtime, list, thisArg, arguments);
        };
    }
}
