/*
 * Predicate over IClassProxyPlugin values that holds a fixed Class and asks JavetProxyConverter
 * whether the plugin applies. Kind 0 uses g and any other kind uses j.
 */
package com.caoccao.javet.interop.converters;

import com.caoccao.javet.interop.binding.IClassProxyPlugin;
import java.util.function.Predicate;

public final class d_2
implements
        Predicate {

    public final int a;
    public final Class b;

    public d_2(Class clazz, int kind) {
        this.a = kind;
        this.b = clazz;
    }

    @Override
    public final boolean test(Object target) {
        switch (this.a) {
            case 0: return JavetProxyConverter.g(b, (IClassProxyPlugin) target);
            default: return JavetProxyConverter.j(b, (IClassProxyPlugin) target);
        }
    }
}
