/*
 * Wraps one object as a V8Value for a runtime, converting it through the given converter or the
 * runtime only when it is not already a V8Value. The converted flag records ownership, so close
 * releases only a value this wrapper created; a V8Value passed in stays the caller's to close, and
 * close only drops the reference.
 */
package com.caoccao.javet.values.virtual;

import com.caoccao.javet.interfaces.IJavetClosable;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.interop.converters.IJavetConverter;
import com.caoccao.javet.utils.JavetResourceUtils;
import com.caoccao.javet.values.V8Value;
import java.util.Objects;

public class V8VirtualValue implements IJavetClosable {
    protected boolean converted;
    protected V8Value value;

    public V8VirtualValue(V8Runtime v8Runtime, IJavetConverter converter, Object object) {
        Objects.requireNonNull(v8Runtime);
        if (object instanceof V8Value) {
            converted = false;
            value = (V8Value) object;
        } else {
            converted = true;
            if (converter == null) {
                value = v8Runtime.toV8Value(object);
            } else {
                value = converter.toV8Value(v8Runtime, object);
            }
        }
    }

    @Override
    public void close() {
        if (converted) {
            JavetResourceUtils.safeClose(value);
        }
        value = null;
    }

    /**
     * Unchecked cast: a wrong T fails only where the caller uses the result, and after close this
     * returns null.
     */
    public <T extends V8Value> T get() {
        return (T) value;
    }

    @Override
    public boolean isClosed() {
        // A wrapped value closed elsewhere also counts as closed here.
        V8Value value = this.value;
        return value == null || value.isClosed();
    }
}
