// Stand-in for Minecraft's RegistryAccess: the server's view of the registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};

    default <T> Registry<T> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key) {
        return lookupOrThrow(key);
    }
}
