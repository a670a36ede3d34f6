/*
 * Predicate over IClassProxyPlugin values that holds a fixed Class and asks JavetProxyConverter
 * whether the plugin applies. Kind 0 uses g and any other kind uses j.
 */
package com.caoccao.javet.interop.converters;

import com.caoccao.javet.interop.binding.IClassProxyPlugin;
import java.util.function.Predicate;

public final class ProxyPluginPredicate
implements
        Predicate {

    public final int kind;
    public final Class type;

    public ProxyPluginPredicate(Class clazz, int kind) {
        this.kind = kind;
        this.type = clazz;
    }

    @Override
    public final boolean test(Object target) {
        switch (this.kind) {
            case 0: return JavetProxyConverter.g(type, (IClassProxyPlugin) target);
            default: return JavetProxyConverter.j(type, (IClassProxyPlugin) target);
        }
    }
}
