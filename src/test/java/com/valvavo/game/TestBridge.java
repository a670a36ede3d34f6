/*
 * Builds a PlatformBridge as a dynamic proxy, so tests need no hand-written implementation of the
 * interface. read and save go to the given map, with read giving an empty string for a missing
 * key. device answers desktop, and every other call is appended to calls with its arguments.
 */
package com.valvavo.game;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/** A PlatformBridge for tests: read/save over a map, every other call recorded in calls. */
final class TestBridge {
    private TestBridge() {
    }

    static PlatformBridge create(Map<String, String> store, List<Object[]> calls) {
        return (PlatformBridge) Proxy.newProxyInstance(PlatformBridge.class.getClassLoader(),
            new Class<?>[] {PlatformBridge.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "read":
                        return store.getOrDefault((String) args[0], "");
                    case "save":
                        store.put((String) args[0], (String) args[1]);
                        return null;
                    case "device":
                        return "desktop";
                    default:
                        calls.add(new Object[] {method.getName(), args});
                        // A boolean method gets false because a null cannot be unboxed to a
                        // primitive return type. Every other method gets null.
                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }
            });
    }
}
