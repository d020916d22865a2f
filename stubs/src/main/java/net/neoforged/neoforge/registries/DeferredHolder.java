// Stand-in for NeoForge's DeferredHolder: a holder that resolves once its registry's registration event has been posted.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.Optional;
import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private final ResourceKey<? extends Registry<R>> registryKey;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceKey<R> key) {
        this.registryKey = registryKey;
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(registryKey, ResourceKey.create(registryKey, id));
    }

    public boolean isBound() {
        return BuiltInRegistries.byKey(registryKey).containsKey(key.location());
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if (!isBound()) throw new NullPointerException("Trying to access unbound value: " + key.location());
        return (T) BuiltInRegistries.byKey(registryKey).get(key.location());
    }

    public R value() {
        return get();
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public boolean equals(Object o) {
        return o instanceof Holder<?> h && (o instanceof DeferredHolder<?, ?> d ? d.key.equals(key) : isBound() && h.value() == value());
    }

    public int hashCode() {
        return key.hashCode();
    }

    public String toString() {
        return "DeferredHolder{" + key.location() + "}";
    }
}
