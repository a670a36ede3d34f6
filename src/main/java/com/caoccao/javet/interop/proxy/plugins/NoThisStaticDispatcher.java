/*
 * Wraps a fixed runtime and selector as a direct callable that takes no receiver. Each call passes
 * the stored runtime and the argument array to one static method of the array, map or set plugin
 * class, chosen by the selector. That method's V8 value is returned unchanged.
 */
package com.caoccao.javet.interop.proxy.plugins;

import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.callback.IJavetDirectCallable;
import com.caoccao.javet.values.V8Value;
import java.io.Serializable;

public final class NoThisStaticDispatcher implements IJavetDirectCallable.NoThisAndResult, Serializable {
    public final V8Runtime runtime;
    public final int selectorIndex;

    public NoThisStaticDispatcher(V8Runtime runtime, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.runtime = runtime;
    }

    @Override
    public V8Value call(V8Value[] arguments) {
        // The selector is final, so one instance always reaches the same target. A selector of 7
        // or more, or a negative one, takes the default branch.
        return switch(selectorIndex) {
            case 0 -> JavetProxyPluginArray.u(runtime, arguments);
            case 1 -> JavetProxyPluginArray.z(runtime, arguments);
            case 2 -> JavetProxyPluginArray.k(runtime, arguments);
            case 3 -> JavetProxyPluginArray.n(runtime, arguments);
            case 4 -> JavetProxyPluginArray.G(runtime, arguments);
            case 5 -> JavetProxyPluginMap.g(runtime, arguments);
            case 6 -> JavetProxyPluginSet.l(runtime, arguments);
            default -> JavetProxyPluginSet.n(runtime, arguments);
        };
    }
}
