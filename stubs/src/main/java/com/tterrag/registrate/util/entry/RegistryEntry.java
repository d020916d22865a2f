// Stand-in for Registrate's RegistryEntry: holds one registered object and hands it out.
package com.tterrag.registrate.util.entry;

import java.util.function.Supplier;

public class RegistryEntry<T> implements Supplier<T> {
    private final T value;

    public RegistryEntry(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
