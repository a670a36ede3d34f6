/*
 * Converts values in both directions between V8 and plain Java. toObject unwraps V8 primitives
 * into their Java value and passes other V8 values through unchanged. toV8Value picks a factory
 * method on the given runtime based on the Java object's runtime type. Both entry points call
 * validateDepth first. Optional wrappers recurse into toV8Value with the same depth, so unwrapping
 * one does not count as a nesting level. Null and empty optionals become V8 null, and unmatched
 * types become V8 undefined.
 */
package com.caoccao.javet.interop.converters;

import com.caoccao.javet.exceptions.JavetException;
import com.caoccao.javet.interop.V8Runtime;
import com.caoccao.javet.values.V8Value;
import com.caoccao.javet.values.primitive.V8ValuePrimitive;
import java.math.BigInteger;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.OptionalLong;

public class JavetPrimitiveConverter extends BaseJavetConverter {

    /**
     * Returns null for a null reference, V8 null or V8 undefined. The cast to T is unchecked, so a
     * caller asking for the wrong type gets a ClassCastException only where the result is
     * assigned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T toObject(V8Value item, int depth) throws JavetException {
        validateDepth(depth);
        T object = null;
        // The null check must come first, because isNull and isUndefined are called on item.
        if (item == null || item.isNull() || item.isUndefined()) {
            // Do nothing.
        } else if (item instanceof V8ValuePrimitive) {
            // A primitive yields the result of its getValue, so the caller gets the Java value
            // rather than the V8 wrapper.
            object = (T) ((V8ValuePrimitive<T>) item).getValue();
        } else {
            // Any other V8 value, such as an object or array, is returned as the same reference,
            // so caller and source share it.
            object = (T) item;
        }
        return object;
    }

    /**
     * Tests the object against a fixed order of types and uses the first match. The result is cast
     * unchecked to the T the caller asked for.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends V8Value> T toV8Value(
            V8Runtime v8Runtime, Object object, int depth) throws JavetException {
        validateDepth(depth);
        V8Value v8Value;
        if (object == null) {
            v8Value = v8Runtime.createV8ValueNull();
        } else if (object.getClass().isPrimitive()) {
            Class<?> clazz = object.getClass();
            if (clazz == Integer.TYPE) {
                v8Value = v8Runtime.createV8ValueInteger((Integer) object);
            } else if (clazz == Boolean.TYPE) {
                v8Value = v8Runtime.createV8ValueBoolean((Boolean) object);
            } else if (clazz == Double.TYPE) {
                v8Value = v8Runtime.createV8ValueDouble((Double) object);
            } else if (clazz == Float.TYPE) {
                v8Value = v8Runtime.createV8ValueDouble((Double) object);
            } else if (clazz == Long.TYPE) {
                v8Value = v8Runtime.createV8ValueLong((Long) object);
            } else if (clazz == Short.TYPE) {
                v8Value = v8Runtime.createV8ValueInteger((Integer) object);
            } else if (clazz == Byte.TYPE) {
                v8Value = v8Runtime.createV8ValueInteger((Integer) object);
            } else if (clazz == Character.TYPE) {
                v8Value = v8Runtime.createV8ValueString(((Character) object).toString());
            } else {
                v8Value = v8Runtime.createV8ValueUndefined();
            }
        } else {
            // A value that is already a V8Value is returned as the same reference, without
            // creating a new one.
            if (object instanceof V8Value) {
                v8Value = (V8Value) object;
            } else if (object instanceof Integer) {
                v8Value = v8Runtime.createV8ValueInteger((Integer) object);
            } else if (object instanceof Boolean) {
                v8Value = v8Runtime.createV8ValueBoolean((Boolean) object);
            } else if (object instanceof String) {
                v8Value = v8Runtime.createV8ValueString((String) object);
            } else if (object instanceof Double) {
                v8Value = v8Runtime.createV8ValueDouble((Double) object);
            } else if (object instanceof Float) {
                // A Float widens to double, so 0.1f arrives in V8 as 0.10000000149011612, not 0.1.
                v8Value = v8Runtime.createV8ValueDouble((Float) object);
            } else if (object instanceof Long) {
                v8Value = v8Runtime.createV8ValueLong((Long) object);
            } else if (object instanceof Short) {
                // Short and Byte unbox and widen to int, so both become V8 integers with the same
                // numeric value.
                v8Value = v8Runtime.createV8ValueInteger((Short) object);
            } else if (object instanceof ZonedDateTime) {
                v8Value = v8Runtime.createV8ValueZonedDateTime((ZonedDateTime) object);
            } else if (object instanceof Byte) {
                v8Value = v8Runtime.createV8ValueInteger((Byte) object);
            } else if (object instanceof Character) {
                // A Character becomes a V8 string of length one.
                v8Value = v8Runtime.createV8ValueString(object.toString());
            } else if (object instanceof BigInteger) {
                v8Value = v8Runtime.createV8ValueBigInteger((BigInteger) object);
            } else if (object instanceof Optional<?>) {
                Optional<?> optionalValue = (Optional<?>) object;
                if (optionalValue.isPresent()) {
                    // A present Optional is unwrapped and converted again at the same depth, so
                    // Optional.of(7) becomes a V8 integer 7. An Optional nested inside another is
                    // unwrapped one level per call.
                    v8Value = toV8Value(v8Runtime, optionalValue.get(), depth);
                } else {
                    v8Value = v8Runtime.createV8ValueNull();
                }
            } else if (object instanceof OptionalInt) {
                OptionalInt optionalIntValue = (OptionalInt) object;
                if (optionalIntValue.isPresent()) {
                    // The int is boxed to Integer on this call, so the recursive call matches the
                    // Integer branch.
                    v8Value = toV8Value(v8Runtime, optionalIntValue.getAsInt(), depth);
                } else {
                    v8Value = v8Runtime.createV8ValueNull();
                }
            } else if (object instanceof OptionalDouble) {
                OptionalDouble optionalDoubleValue = (OptionalDouble) object;
                if (optionalDoubleValue.isPresent()) {
                    v8Value = toV8Value(v8Runtime, optionalDoubleValue.getAsDouble(), depth);
                } else {
                    v8Value = v8Runtime.createV8ValueNull();
                }
            } else if (object instanceof OptionalLong) {
                OptionalLong optionalLongValue = (OptionalLong) object;
                if (optionalLongValue.isPresent()) {
                    // The long is boxed to Long, so the recursive call reaches createV8ValueLong.
                    v8Value = toV8Value(v8Runtime, optionalLongValue.getAsLong(), depth);
                } else {
                    v8Value = v8Runtime.createV8ValueNull();
                }
            } else {
                // Any other Java type, such as a List or Map, becomes V8 undefined instead of
                // raising an error.
                v8Value = v8Runtime.createV8ValueUndefined();
            }
        }
        return (T) v8Value;
    }
}
