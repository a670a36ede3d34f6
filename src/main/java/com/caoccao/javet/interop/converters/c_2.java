/*
 * Adapts a two-argument V8 key/value callback into a call on one of two JavetObjectConverter
 * helpers. It passes along the converter, target map and depth captured at construction. Kind 0
 * selects b and any other kind selects d.
 */
package com.caoccao.javet.interop.converters;

import com.caoccao.javet.interfaces.IJavetBiConsumer;
import com.caoccao.javet.values.V8Value;
import java.util.Map;

public final class c_2
implements
        IJavetBiConsumer {

    public final int a;
    public final Map c;
    public final int d;
    public final JavetObjectConverter b;

    public c_2(JavetObjectConverter converter, Map map, int depth, int kind) {
        this.a = kind;
        this.b = converter;
        this.c = map;
        this.d = depth;
    }

    @Override
    public final void accept(V8Value v8ValueKey, V8Value v8ValueValue) {
        switch (a) {
            case 0: JavetObjectConverter.b(b, c, d, v8ValueKey, v8ValueValue); return;
            default: JavetObjectConverter.d(b, c, d, v8ValueKey, v8ValueValue);
        }
    }
}
