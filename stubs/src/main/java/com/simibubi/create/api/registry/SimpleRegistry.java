// Stand-in for Create's SimpleRegistry: maps keys (blocks, block entity types, ...) to registered values.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

public class SimpleRegistry<K, V> {
    private final Map<K, V> registrations = new HashMap<>();

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K object, V value) {
        if (registrations.containsKey(object))
            throw new IllegalArgumentException("Object already registered: " + object);
        registrations.put(object, value);
    }
}
