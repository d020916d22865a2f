// Stand-in for Minecraft's PatchedDataComponentMap: a prototype component map with a patch of set and removed values on top.
package net.minecraft.core.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class PatchedDataComponentMap implements DataComponentMap {
    private final DataComponentMap prototype;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public PatchedDataComponentMap(DataComponentMap prototype) {
        this.prototype = prototype;
    }

    public static PatchedDataComponentMap fromPatch(DataComponentMap prototype, DataComponentPatch patch) {
        PatchedDataComponentMap map = new PatchedDataComponentMap(prototype);
        // Copies the patch as given, while Minecraft drops a set value equal to the prototype's
        // and a removal the prototype lacks, so asPatch can differ.
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet())
            map.patch.put(entry.getKey(), entry.getValue());
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> value = patch.get(type);
        if (value != null)
            return (T) value.orElse(null);
        return prototype.get(type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataComponentPatch asPatch() {
        DataComponentPatch.Builder builder = DataComponentPatch.builder();
        for (Map.Entry<DataComponentType<?>, Optional<?>> entry : patch.entrySet()) {
            if (entry.getValue().isPresent())
                builder.set((DataComponentType) entry.getKey(), entry.getValue().get());
            else
                builder.remove(entry.getKey());
        }
        return builder.build();
    }
}
