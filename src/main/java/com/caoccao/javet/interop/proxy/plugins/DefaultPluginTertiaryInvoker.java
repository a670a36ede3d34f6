/*
 * Third selector table over a default plugin instance. Each object pairs one plugin with one
 * selector, and invoke routes the plugin, the runtime and the target object to a static helper of
 * JavetProxyPluginDefault, returning the helper's V8 value unchanged. Unlike the first two default
 * tables, nearly every selector here reaches a distinct helper.
 */
package com.caoccao.javet.interop.proxy.plugins;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.binding.IClassProxyPluginFunction;
import com.caoccao.javet.values.V8Value;

public final class DefaultPluginTertiaryInvoker implements IClassProxyPluginFunction {

    public final JavetProxyPluginDefault plugin;

    /**
     * Fixed at construction. Negative values and values of 29 or more are not rejected but fall to
     * the default branch.
     */
    public final int selectorIndex;

    /**
     * Neither argument is checked. A null plugin is handed on to the helpers as is, and the
     * default branch calls valueOf on it directly, which throws NullPointerException.
     */
    public DefaultPluginTertiaryInvoker(JavetProxyPluginDefault plugin, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.plugin = plugin;
    }

    @Override
    public V8Value invoke(V8Runtime v8Runtime, Object object) {
        // Cases 0 through 28 each name a separate helper, and only selectors outside that range
        // reach valueOf. Adding a helper therefore means adding a numbered case before default.
        return switch ((int) selectorIndex) {
            case 0 -> JavetProxyPluginDefault.s(plugin, v8Runtime, object);
            case 1 -> JavetProxyPluginDefault.n0(plugin, v8Runtime, object);
            case 2 -> JavetProxyPluginDefault.G(plugin, v8Runtime, object);
            case 3 -> JavetProxyPluginDefault.n(plugin, v8Runtime, object);
            case 4 -> JavetProxyPluginDefault.s0(plugin, v8Runtime, object);
            case 5 -> JavetProxyPluginDefault.E(plugin, v8Runtime, object);
            case 6 -> JavetProxyPluginDefault.y0(plugin, v8Runtime, object);
            case 7 -> JavetProxyPluginDefault.D(plugin, v8Runtime, object);
            case 8 -> JavetProxyPluginDefault.A(plugin, v8Runtime, object);
            case 9 -> JavetProxyPluginDefault.l0(plugin, v8Runtime, object);
            case 10 -> JavetProxyPluginDefault.x0(plugin, v8Runtime, object);
            case 11 -> JavetProxyPluginDefault.t(plugin, v8Runtime, object);
            case 12 -> JavetProxyPluginDefault.r(plugin, v8Runtime, object);
            case 13 -> JavetProxyPluginDefault.d0(plugin, v8Runtime, object);
            case 14 -> JavetProxyPluginDefault.b0(plugin, v8Runtime, object);
            case 15 -> JavetProxyPluginDefault.w0(plugin, v8Runtime, object);
            case 16 -> JavetProxyPluginDefault.q(plugin, v8Runtime, object);
            case 17 -> JavetProxyPluginDefault.N(plugin, v8Runtime, object);
            case 18 -> JavetProxyPluginDefault.F0(plugin, v8Runtime, object);
            case 19 -> JavetProxyPluginDefault.a0(plugin, v8Runtime, object);
            case 20 -> JavetProxyPluginDefault.I(plugin, v8Runtime, object);
            case 21 -> JavetProxyPluginDefault.X(plugin, v8Runtime, object);
            case 22 -> JavetProxyPluginDefault.k(plugin, v8Runtime, object);
            case 23 -> JavetProxyPluginDefault.W(plugin, v8Runtime, object);
            case 24 -> JavetProxyPluginDefault.m0(plugin, v8Runtime, object);
            case 25 -> JavetProxyPluginDefault.j(plugin, v8Runtime, object);
            case 26 -> JavetProxyPluginDefault.g0(plugin, v8Runtime, object);
            case 27 -> JavetProxyPluginDefault.P(plugin, v8Runtime, object);
            case 28 -> JavetProxyPluginDefault.x(plugin, v8Runtime, object);
            default -> plugin.valueOf(v8Runtime, object);
        };
    }
}
