/*
 * Lets Java code order elements through a V8 function. compare hands the held function and both
 * elements to one static comparison helper, and that helper's int result becomes the ordering.
 */
package com.caoccao.javet.interop.proxy.plugins;

import com.caoccao.javet.values.reference.V8ValueFunction;
import java.util.Comparator;

/**
 * Comparator backed by a V8 function; the selector picks the plugin callback that compares.
 */
public final class FunctionComparator implements Comparator {
    public final V8ValueFunction function;
    public final int selectorIndex;

    public FunctionComparator(V8ValueFunction function, int selectorIndex) {
        this.selectorIndex = selectorIndex;
        this.function = function;
    }

    @Override
    public int compare(Object first, Object second) {
        // Selectors 0 and 1 go to the array plugin and 2 goes to the list plugin. Every other
        // value, negatives included, goes to the second list helper.
        return switch(selectorIndex) {
            case 0 -> JavetProxyPluginArray.H(function, first, second);
            case 1 -> JavetProxyPluginArray.S(function, first, second);
            case 2 -> JavetProxyPluginList.m(function, first, second);
            default -> JavetProxyPluginList.O(function, first, second);
        };
    }
}
