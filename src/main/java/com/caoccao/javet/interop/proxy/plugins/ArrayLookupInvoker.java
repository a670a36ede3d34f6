/*
 * Works like ArrayMethodInvoker, but over a second, shorter selector table on the same array
 * plugin. invoke passes the runtime and the target object to the chosen instance method and
 * returns its result as is.
 */
package com.caoccao.javet.interop.proxy.plugins;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.binding.IClassProxyPluginFunction;
import com.caoccao.javet.values.V8Value;

public final class ArrayLookupInvoker implements IClassProxyPluginFunction {

    public final JavetProxyPluginArray plugin;
    public final int selectorIndex;

    public ArrayLookupInvoker(JavetProxyPluginArray plugin, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.plugin = plugin;
    }

    @Override
    public V8Value invoke(V8Runtime v8Runtime, Object object) {
        // Selectors 1 and 4 both reach values. Anything from 10 upward, or below 0, reaches
        // findLast.
        return switch ((int) selectorIndex) {
            case 0 -> plugin.valueOf(v8Runtime, object);
            case 1 -> plugin.values(v8Runtime, object);
            case 2 -> plugin.with(v8Runtime, object);
            case 3 -> plugin.entries(v8Runtime, object);
            case 4 -> plugin.values(v8Runtime, object);
            case 5 -> plugin.every(v8Runtime, object);
            case 6 -> plugin.fill(v8Runtime, object);
            case 7 -> plugin.filter(v8Runtime, object);
            case 8 -> plugin.find(v8Runtime, object);
            case 9 -> plugin.findIndex(v8Runtime, object);
            default -> plugin.findLast(v8Runtime, object);
        };
    }
}
