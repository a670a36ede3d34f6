/*
 * Gathers many small predicate bodies into one Predicate class. Its behaviour is chosen by a kind
 * number fixed at construction. test casts its argument to the type that the chosen case expects,
 * so each instance must only receive values of that type, or a ClassCastException follows.
 */
package com.caoccao.javet.interop.converters;

import com.caoccao.javet.interop.binding.IClassProxyPlugin;
import com.caoccao.javet.utils.JavetTypeUtils;
import com.caoccao.javet.utils.StringUtils;
import com.caoccao.javet.values.reference.IV8ValueFunction;
import java.io.Serializable;
import java.util.Objects;
import java.util.function.Predicate;

public final class PredicateDispatcher
implements
        Predicate {

    /**
     * Selects the case in test and never changes after construction.
     */
    public final int kind;

    public PredicateDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object target) {
        switch (kind) {
            // Kinds 0 to 7 hand an IClassProxyPlugin to a different static check on
            // JavetConverterConfig.
            case 0: return JavetConverterConfig.g((IClassProxyPlugin) target);
            case 1: return JavetConverterConfig.a((IClassProxyPlugin) target);
            case 2: return JavetConverterConfig.f((IClassProxyPlugin) target);
            case 3: return JavetConverterConfig.e((IClassProxyPlugin) target);
            case 4: return JavetConverterConfig.c((IClassProxyPlugin) target);
            case 5: return JavetConverterConfig.b((IClassProxyPlugin) target);
            case 6: return JavetConverterConfig.h((IClassProxyPlugin) target);
            case 7: return JavetConverterConfig.d((IClassProxyPlugin) target);
            // Kinds 8 to 13 accept only strings that StringUtils.isNotBlank accepts. Several kinds
            // share the same body.
            case 8: return StringUtils.isNotBlank((String) target);
            case 9: return StringUtils.isNotBlank((String) target);
            case 10: return StringUtils.isNotBlank((String) target);
            case 11: return StringUtils.isNotBlank((String) target);
            case 12: return StringUtils.isNotBlank((String) target);
            case 13: return StringUtils.isNotBlank((String) target);
            // Kinds 14 to 17 accept any non-null value. The cast only checks the type, and a null
            // passes the cast but fails the test.
            case 14: return Objects.nonNull((String) target);
            case 15: return Objects.nonNull((String) target);
            case 16: return Objects.nonNull((Serializable) target);
            case 17: return Objects.nonNull((String) target);
            // Kinds 18 to 20 pass the raw object to JavetTypeUtils without a cast.
            case 18: return JavetTypeUtils.a(target);
            case 19: return JavetTypeUtils.b(target);
            case 20: return JavetTypeUtils.e(target);
            case 21: return IV8ValueFunction.ScopeInfos.y((IV8ValueFunction.ScopeInfo) target);
            // Any unlisted kind, including negative ones, tests whether the ScopeInfo is closed.
            default: return ((IV8ValueFunction.ScopeInfo) target).isClosed();
        }
    }
}
