// Stand-in for NeoForge's BlockCapability: a named block capability and the block entity providers registered for it.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import java.util.HashMap;
import java.util.Map;

public final class BlockCapability<T, C> {
    private final ResourceLocation name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<? super BlockEntity, C, T>> blockEntityProviders = new HashMap<>();

    private BlockCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new BlockCapability<>(name);
    }

    public ResourceLocation name() {
        return name;
    }

    @SuppressWarnings("unchecked")
    void addProvider(BlockEntityType<?> type, ICapabilityProvider<?, C, T> provider) {
        // A later provider for the same type replaces the earlier one here; NeoForge keeps both
        // and asks them in order.
        blockEntityProviders.put(type, (ICapabilityProvider<? super BlockEntity, C, T>) provider);
    }

    /** Asks the provider registered for the type of the block entity at the position; null when none. */
    public T getCapability(Level level, BlockPos pos, C context) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return null;
        ICapabilityProvider<? super BlockEntity, C, T> provider = blockEntityProviders.get(be.getType());
        return provider == null ? null : provider.getCapability(be, context);
    }

    public String toString() {
        return "BlockCapability[" + name + "]";
    }
}
