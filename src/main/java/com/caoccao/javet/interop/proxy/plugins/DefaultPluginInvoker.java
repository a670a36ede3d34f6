/*
 * Binds a default plugin instance to one selector so it can serve as a plugin function. invoke
 * passes the runtime and the target object either to one of the plugin's own instance methods, or
 * together with the plugin to a static helper of JavetProxyPluginDefault, and returns that V8
 * value unchanged. This is the first of three selector tables over the same plugin type;
 * DefaultPluginSecondaryInvoker and DefaultPluginTertiaryInvoker hold the others, each numbered
 * from 0.
 */
package com.caoccao.javet.interop.proxy.plugins;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.binding.IClassProxyPluginFunction;
import com.caoccao.javet.values.V8Value;

public final class DefaultPluginInvoker implements IClassProxyPluginFunction {

    public final JavetProxyPluginDefault plugin;

    /**
     * Fixed for the life of the instance. The same number means a different target in each of the
     * three default invokers.
     */
    public final int selectorIndex;

    public DefaultPluginInvoker(JavetProxyPluginDefault plugin, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.plugin = plugin;
    }

    @Override
    public V8Value invoke(V8Runtime v8Runtime, Object object) {
        // Selectors 0, 3, 4, 5, 8, 12, 15, 18, 19, 22, 25 and 26 go to valueOf, as does every
        // value past 28 or below 0. Only 28 reaches symbolToPrimitive.
        return switch ((int) selectorIndex) {
            case 0 -> plugin.valueOf(v8Runtime, object);
            case 1 -> JavetProxyPluginDefault.p0(plugin, v8Runtime, object);
            case 2 -> JavetProxyPluginDefault.i(plugin, v8Runtime, object);
            case 3 -> plugin.valueOf(v8Runtime, object);
            case 4 -> plugin.valueOf(v8Runtime, object);
            case 5 -> plugin.valueOf(v8Runtime, object);
            case 6 -> JavetProxyPluginDefault.D0(plugin, v8Runtime, object);
            case 7 -> JavetProxyPluginDefault.L(plugin, v8Runtime, object);
            case 8 -> plugin.valueOf(v8Runtime, object);
            case 9 -> JavetProxyPluginDefault.z(plugin, v8Runtime, object);
            case 10 -> JavetProxyPluginDefault.f0(plugin, v8Runtime, object);
            case 11 -> JavetProxyPluginDefault.A0(plugin, v8Runtime, object);
            case 12 -> plugin.valueOf(v8Runtime, object);
            case 13 -> JavetProxyPluginDefault.w(plugin, v8Runtime, object);
            case 14 -> JavetProxyPluginDefault.E0(plugin, v8Runtime, object);
            case 15 -> plugin.valueOf(v8Runtime, object);
            case 16 -> JavetProxyPluginDefault.e0(plugin, v8Runtime, object);
            case 17 -> JavetProxyPluginDefault.C0(plugin, v8Runtime, object);
            case 18 -> plugin.valueOf(v8Runtime, object);
            case 19 -> plugin.valueOf(v8Runtime, object);
            case 20 -> JavetProxyPluginDefault.j0(plugin, v8Runtime, object);
            case 21 -> JavetProxyPluginDefault.v(plugin, v8Runtime, object);
            case 22 -> plugin.valueOf(v8Runtime, object);
            case 23 -> JavetProxyPluginDefault.M(plugin, v8Runtime, object);
            case 24 -> JavetProxyPluginDefault.B(plugin, v8Runtime, object);
            case 25 -> plugin.valueOf(v8Runtime, object);
            case 26 -> plugin.valueOf(v8Runtime, object);
            case 27 -> JavetProxyPluginDefault.U(plugin, v8Runtime, object);
            case 28 -> plugin.symbolToPrimitive(v8Runtime, object);
            default -> plugin.valueOf(v8Runtime, object);
        };
    }
}
