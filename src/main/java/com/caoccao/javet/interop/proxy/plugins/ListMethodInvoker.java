/*
 * Binds one list plugin instance to one selector so it can be handed out as a plugin function.
 * invoke forwards the runtime and the target object to the list plugin's instance method named by
 * the selector, and returns its V8 value unchanged. Its case table matches ArrayMethodInvoker
 * number for number, so the same selector reaches the same-named method on lists and on arrays.
 */
package com.caoccao.javet.interop.proxy.plugins;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.binding.IClassProxyPluginFunction;
import com.caoccao.javet.values.V8Value;

public final class ListMethodInvoker implements IClassProxyPluginFunction {

    public final JavetProxyPluginList plugin;
    /**
     * Set once at construction. Values outside 0..28, negatives included, resolve to unshift
     * instead of raising an error.
     */
    public final int selectorIndex;

    /**
     * Both arguments are stored as given. A null plugin surfaces as a NullPointerException on the
     * first invoke.
     */
    public ListMethodInvoker(JavetProxyPluginList plugin, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.plugin = plugin;
    }

    @Override
    public V8Value invoke(V8Runtime v8Runtime, Object object) {
        // Each case is a plain forward, with no conversion or wrapping of the returned value.
        return switch ((int) selectorIndex) {
            case 0 -> plugin.at(v8Runtime, object);
            case 1 -> plugin.findLastIndex(v8Runtime, object);
            case 2 -> plugin.flat(v8Runtime, object);
            case 3 -> plugin.flatMap(v8Runtime, object);
            case 4 -> plugin.forEach(v8Runtime, object);
            case 5 -> plugin.includes(v8Runtime, object);
            case 6 -> plugin.indexOf(v8Runtime, object);
            case 7 -> plugin.join(v8Runtime, object);
            case 8 -> plugin.keys(v8Runtime, object);
            case 9 -> plugin.lastIndexOf(v8Runtime, object);
            case 10 -> plugin.length(v8Runtime, object);
            case 11 -> plugin.concat(v8Runtime, object);
            case 12 -> plugin.map(v8Runtime, object);
            case 13 -> plugin.pop(v8Runtime, object);
            case 14 -> plugin.push(v8Runtime, object);
            case 15 -> plugin.reduce(v8Runtime, object);
            case 16 -> plugin.reduceRight(v8Runtime, object);
            case 17 -> plugin.reverse(v8Runtime, object);
            case 18 -> plugin.shift(v8Runtime, object);
            case 19 -> plugin.slice(v8Runtime, object);
            case 20 -> plugin.some(v8Runtime, object);
            case 21 -> plugin.sort(v8Runtime, object);
            case 22 -> plugin.copyWithin(v8Runtime, object);
            case 23 -> plugin.splice(v8Runtime, object);
            case 24 -> plugin.toJSON(v8Runtime, object);
            case 25 -> plugin.toReversed(v8Runtime, object);
            case 26 -> plugin.toSorted(v8Runtime, object);
            case 27 -> plugin.toSpliced(v8Runtime, object);
            case 28 -> plugin.toString(v8Runtime, object);
            default -> plugin.unshift(v8Runtime, object);
        };
    }
}
