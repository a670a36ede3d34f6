/*
 * Supplies typed arrays for Stream.toArray, picking the factory by the kind fixed at construction.
 * Kinds 0 to 2 use NodeFlags factories, and every other kind yields a String array.
 */
package com.caoccao.javet.interop.options;

import java.util.function.IntFunction;

// Array factories for stream toArray calls, selected by kind.
public final class IntFunctionDispatcher implements IntFunction {
    public final int kind;
    public IntFunctionDispatcher(int kind) { this.kind = kind; }
    @Override
    public final Object apply(int arg) {
        switch (kind) {
            case 0: return NodeFlags.newEntryArray(arg);
            case 1: return NodeFlags.newKeyArray(arg);
            case 2: return NodeFlags.newValueArray(arg);
        }
        // Any kind outside 0 to 2, such as the 3 that NodeRuntimeOptions passes, ends up here.
        return NodeRuntimeOptions.createConsoleArgumentArray(arg);
    }
}
