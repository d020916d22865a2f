// Stand-in for Minecraft's RegistryAccess: the server's view of the registries.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {};

    default <T> Registry<T> registryOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key) {
        return lookupOrThrow(key);
    }

    /** The registries once loading is done. */
    interface Frozen extends RegistryAccess {}
}
