// Stand-in for Minecraft's TagKey: a named tag of a registry, its members kept in a map. The launcher adds those
// that the tag files of the data on the class path list; the stand-ins add the vanilla members they have.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    /**
     * Members kept here; Minecraft's TagKey has no add or contains, holders carry tags.
     */
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new HashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** Adds entries to the tag. */
    @SafeVarargs
    public final TagKey<T> add(T... members) {
        Set<Object> set = MEMBERS.computeIfAbsent(this, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
        Collections.addAll(set, members);
        return this;
    }

    public boolean contains(T value) {
        Set<Object> set = MEMBERS.get(this);
        return set != null && value != null && set.contains(value);
    }
}
