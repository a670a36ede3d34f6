/*
 * Second selector table over a default plugin instance, built and used like DefaultPluginInvoker.
 * Each instance keeps one plugin and one selector. invoke sends the plugin, the runtime and the
 * target object to the chosen static helper of JavetProxyPluginDefault, or calls the plugin's
 * valueOf, and returns that result directly. Nothing is cached between calls, so every invoke
 * re-enters its target.
 */
package com.caoccao.javet.interop.proxy.plugins;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.binding.IClassProxyPluginFunction;
import com.caoccao.javet.values.V8Value;

public final class DefaultPluginSecondaryInvoker implements IClassProxyPluginFunction {

    public final JavetProxyPluginDefault plugin;

    /**
     * Read on each invoke with no bounds check. A selector of 29 or more, or a negative one,
     * resolves to k0.
     */
    public final int selectorIndex;

    /**
     * Only the plugin reference is stored, so invokers built on the same plugin share whatever
     * state it holds.
     */
    public DefaultPluginSecondaryInvoker(JavetProxyPluginDefault plugin, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.plugin = plugin;
    }

    @Override
    public V8Value invoke(V8Runtime v8Runtime, Object object) {
        // Selectors 2, 5 through 9, and 16 call valueOf directly. Every other case passes the
        // plugin explicitly into a static helper.
        return switch ((int) selectorIndex) {
            case 0 -> JavetProxyPluginDefault.g(plugin, v8Runtime, object);
            case 1 -> JavetProxyPluginDefault.i0(plugin, v8Runtime, object);
            case 2 -> plugin.valueOf(v8Runtime, object);
            case 3 -> JavetProxyPluginDefault.h0(plugin, v8Runtime, object);
            case 4 -> JavetProxyPluginDefault.G0(plugin, v8Runtime, object);
            case 5 -> plugin.valueOf(v8Runtime, object);
            case 6 -> plugin.valueOf(v8Runtime, object);
            case 7 -> plugin.valueOf(v8Runtime, object);
            case 8 -> plugin.valueOf(v8Runtime, object);
            case 9 -> plugin.valueOf(v8Runtime, object);
            case 10 -> JavetProxyPluginDefault.Z(plugin, v8Runtime, object);
            case 11 -> JavetProxyPluginDefault.o(plugin, v8Runtime, object);
            case 12 -> JavetProxyPluginDefault.O(plugin, v8Runtime, object);
            case 13 -> JavetProxyPluginDefault.l(plugin, v8Runtime, object);
            case 14 -> JavetProxyPluginDefault.S(plugin, v8Runtime, object);
            case 15 -> JavetProxyPluginDefault.r0(plugin, v8Runtime, object);
            case 16 -> plugin.valueOf(v8Runtime, object);
            case 17 -> JavetProxyPluginDefault.h(plugin, v8Runtime, object);
            case 18 -> JavetProxyPluginDefault.u(plugin, v8Runtime, object);
            case 19 -> JavetProxyPluginDefault.B0(plugin, v8Runtime, object);
            case 20 -> JavetProxyPluginDefault.m(plugin, v8Runtime, object);
            case 21 -> JavetProxyPluginDefault.T(plugin, v8Runtime, object);
            case 22 -> JavetProxyPluginDefault.v0(plugin, v8Runtime, object);
            case 23 -> JavetProxyPluginDefault.H(plugin, v8Runtime, object);
            case 24 -> JavetProxyPluginDefault.Q(plugin, v8Runtime, object);
            case 25 -> JavetProxyPluginDefault.F(plugin, v8Runtime, object);
            case 26 -> JavetProxyPluginDefault.c0(plugin, v8Runtime, object);
            case 27 -> JavetProxyPluginDefault.J(plugin, v8Runtime, object);
            case 28 -> JavetProxyPluginDefault.o0(plugin, v8Runtime, object);
            default -> JavetProxyPluginDefault.k0(plugin, v8Runtime, object);
        };
    }
}
