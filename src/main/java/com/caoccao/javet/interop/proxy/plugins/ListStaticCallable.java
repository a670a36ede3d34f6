/*
 * Exposes list-bound plugin helpers as direct callables with no receiver. Each object keeps a
 * runtime, a list and a selector, and call forwards the stored runtime and list with the argument
 * array to one static helper, returning its V8 value unchanged. Most selectors reach
 * JavetProxyPluginList, but the top two reach the map and set plugin classes with the same list.
 */
package com.caoccao.javet.interop.proxy.plugins;

import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.callback.IJavetDirectCallable;
import com.caoccao.javet.values.V8Value;
import java.io.Serializable;
import java.util.List;

/**
 * NoThisAndResult callable bound to a runtime and a list; the selector picks the plugin callback.
 */
public final class ListStaticCallable implements IJavetDirectCallable.NoThisAndResult, Serializable {
    public final V8Runtime runtime;
    public final List list;
    /**
     * Fixed for the object's lifetime and never range-checked.
     */
    public final int selectorIndex;

    public ListStaticCallable(V8Runtime runtime, List list, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.runtime = runtime;
        this.list = list;
    }

    /**
     * Mirror of the first constructor with list and runtime swapped. Both leave the object in the
     * same state.
     */
    public ListStaticCallable(List list, V8Runtime runtime, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.list = list;
        this.runtime = runtime;
    }

    @Override
    public V8Value call(V8Value[] arguments) {
        // Selectors 0..21 go to list helpers and 22 goes to JavetProxyPluginMap.h. There is no
        // case above 22, so 23, 99 or -1 all run JavetProxyPluginSet.k. The stored List is passed
        // even to the map and set helpers.
        return switch (selectorIndex) {
            case 0 -> JavetProxyPluginList.P(runtime, list, arguments);
            case 1 -> JavetProxyPluginList.e(runtime, list, arguments);
            case 2 -> JavetProxyPluginList.u(runtime, list, arguments);
            case 3 -> JavetProxyPluginList.v(runtime, list, arguments);
            case 4 -> JavetProxyPluginList.R(runtime, list, arguments);
            case 5 -> JavetProxyPluginList.t(runtime, list, arguments);
            case 6 -> JavetProxyPluginList.p(runtime, list, arguments);
            case 7 -> JavetProxyPluginList.A(runtime, list, arguments);
            case 8 -> JavetProxyPluginList.j(runtime, list, arguments);
            case 9 -> JavetProxyPluginList.y(runtime, list, arguments);
            case 10 -> JavetProxyPluginList.n(runtime, list, arguments);
            case 11 -> JavetProxyPluginList.U(runtime, list, arguments);
            case 12 -> JavetProxyPluginList.k(runtime, list, arguments);
            case 13 -> JavetProxyPluginList.Q(runtime, list, arguments);
            case 14 -> JavetProxyPluginList.K(runtime, list, arguments);
            case 15 -> JavetProxyPluginList.g(runtime, list, arguments);
            case 16 -> JavetProxyPluginList.i(runtime, list, arguments);
            case 17 -> JavetProxyPluginList.z(runtime, list, arguments);
            case 18 -> JavetProxyPluginList.B(runtime, list, arguments);
            case 19 -> JavetProxyPluginList.l(runtime, list, arguments);
            case 20 -> JavetProxyPluginList.E(runtime, list, arguments);
            case 21 -> JavetProxyPluginList.d(runtime, list, arguments);
            case 22 -> JavetProxyPluginMap.h(runtime, list, arguments);
            default -> JavetProxyPluginSet.k(runtime, list, arguments);
        };
    }
}
