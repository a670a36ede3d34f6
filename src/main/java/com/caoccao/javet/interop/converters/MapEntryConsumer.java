/*
 * Adapts a two-argument V8 key/value callback into a call on one of two JavetObjectConverter
 * helpers. It passes along the converter, target map and depth captured at construction. Kind 0
 * selects b and any other kind selects d.
 */
package com.caoccao.javet.interop.converters;

import com.caoccao.javet.interfaces.IJavetBiConsumer;
import com.caoccao.javet.values.V8Value;
import java.util.Map;

public final class MapEntryConsumer
implements
        IJavetBiConsumer {

    public final int kind;
    public final Map map;
    public final int depth;
    public final JavetObjectConverter converter;

    public MapEntryConsumer(JavetObjectConverter converter, Map map, int depth, int kind) {
        this.kind = kind;
        this.converter = converter;
        this.map = map;
        this.depth = depth;
    }

    @Override
    public final void accept(V8Value v8ValueKey, V8Value v8ValueValue) {
        switch (kind) {
            case 0: JavetObjectConverter.b(converter, map, depth, v8ValueKey, v8ValueValue); return;
            default: JavetObjectConverter.d(converter, map, depth, v8ValueKey, v8ValueValue);
        }
    }
}
