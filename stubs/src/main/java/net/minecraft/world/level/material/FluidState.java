// Stand-in for Minecraft's FluidState: a fluid with its property values.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;
import java.util.Map;

public class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Fluid getType() {
        return owner;
    }

    public boolean is(Fluid fluid) {
        return owner == fluid;
    }

    public boolean is(net.minecraft.tags.TagKey<Fluid> tag) {
        return tag.contains(owner);
    }

    public boolean isEmpty() {
        return owner.isEmpty();
    }

    public boolean isSource() {
        return owner.isSource(this);
    }

    public int getAmount() {
        return owner.getAmount(this);
    }

    public void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        owner.tick(level, pos, this);
    }

    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        return owner.getFluidType();
    }

    public BlockState createLegacyBlock() {
        return owner.createLegacyBlock(this);
    }
}
