/*
 * Converts a varargs list of objects into V8Values for one runtime, keeping every result in values
 * but only the converted ones in toBeClosedValues. close releases just those converted values and
 * nulls both lists, so V8Values the caller passed in are never closed here. get returns the values
 * in argument order.
 */
package com.caoccao.javet.values.virtual;

import com.caoccao.javet.interfaces.IJavetClosable;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.converters.IJavetConverter;
import com.caoccao.javet.utils.ArrayUtils;
import com.caoccao.javet.utils.JavetResourceUtils;
import com.caoccao.javet.values.V8Value;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class V8VirtualValueList implements IJavetClosable {
    protected List<V8Value> toBeClosedValues;
    protected List<V8Value> values;

    public V8VirtualValueList(V8Runtime v8Runtime, IJavetConverter converter, Object... objects) {
        Objects.requireNonNull(v8Runtime);
        // Empty or null input leaves both lists null, so isClosed is true at once and get returns
        // an empty array.
        if (ArrayUtils.isEmpty(objects)) {
            toBeClosedValues = null;
            values = null;
        } else {
            toBeClosedValues = new ArrayList<>(objects.length);
            values = new ArrayList<>(objects.length);
            for (Object object : objects) {
                if (object instanceof V8Value) {
                    values.add((V8Value) object);
                } else {
                    final V8Value v8Value;
                    if (converter == null) {
                        v8Value = v8Runtime.toV8Value(object);
                    } else {
                        v8Value = converter.toV8Value(v8Runtime, object);
                    }
                    values.add(v8Value);
                    // For arguments (existingV8Object, 5), values holds both entries but only the
                    // value made from 5 is added here and later closed.
                    toBeClosedValues.add(v8Value);
                }
            }
        }
    }

    @Override
    public void close() {
        JavetResourceUtils.safeClose(toBeClosedValues);
        toBeClosedValues = null;
        values = null;
    }

    public V8Value[] get() {
        List<V8Value> values = this.values;
        // Each call returns a new array, so changing it does not affect the list.
        return values == null ? new V8Value[0] : values.toArray(new V8Value[0]);
    }

    @Override
    public boolean isClosed() {
        return values == null;
    }
}
