/*
 * Holds Node-specific runtime options: shared NODE_FLAGS and V8_FLAGS instances plus an optional
 * array of console arguments. setConsoleArguments stores empty input as null. Otherwise it keeps
 * only the entries that ConverterPredicate(13) accepts, and builds the result array through
 * IntFunctionDispatcher(3).
 */
package com.caoccao.javet.interop.options;

import com.caoccao.javet.utils.ArrayUtils;
import com.caoccao.javet.interop.converters.ConverterPredicate;
import java.util.stream.Stream;

@SuppressWarnings("unused")
public final class NodeRuntimeOptions extends RuntimeOptions<NodeRuntimeOptions> {

    public static final NodeFlags NODE_FLAGS = new NodeFlags();
    public static final V8Flags V8_FLAGS = new V8Flags();
    private String[] consoleArguments;

    public NodeRuntimeOptions() {
        super();
        consoleArguments = null;
    }

    public static String[] createConsoleArgumentArray(int size) {
        return new String[size];
    }

    public String[] getConsoleArguments() {
        return consoleArguments;
    }

    public NodeRuntimeOptions setConsoleArguments(String[] consoleArguments) {
        if (ArrayUtils.isEmpty(consoleArguments)) {
            this.consoleArguments = null;
        } else {
            // Kind 3 falls through to createConsoleArgumentArray, so the stream yields a real
            // String[]. That is what lets this cast succeed.
            this.consoleArguments = (String[]) Stream.of(consoleArguments)
                    .filter(new ConverterPredicate(13)).toArray(new IntFunctionDispatcher(3));
        }
        return this;
    }

}
