// Stand-in for Minecraft's Fluid: a fluid kind with its state definition and default state.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    protected final StateDefinition<Fluid, FluidState> stateDefinition;
    private FluidState defaultFluidState;

    protected Fluid() {
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        createFluidStateDefinition(builder);
        stateDefinition = builder.create(FluidState::new);
        registerDefaultState(stateDefinition.any());
    }

    protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {}

    protected final void registerDefaultState(FluidState state) {
        defaultFluidState = state;
    }

    public final FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public StateDefinition<Fluid, FluidState> getStateDefinition() {
        return stateDefinition;
    }

    /** NeoForge's extension: the shared properties of this fluid; the empty type unless a fluid says otherwise. */
    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        return net.neoforged.neoforge.common.NeoForgeMod.EMPTY_TYPE;
    }

    public Item getBucket() {
        return Items.AIR;
    }

    public boolean isSame(Fluid other) {
        return other == this;
    }

    public boolean isSource(FluidState state) {
        return false;
    }

    public int getAmount(FluidState state) {
        return 0;
    }

    /** The fluid's holder in the built-in fluid registry (it must be registered). */
    public net.minecraft.core.Holder.Reference<Fluid> builtInRegistryHolder() {
        var registry = net.minecraft.core.registries.BuiltInRegistries.FLUID;
        return registry.getHolder(registry.getKey(this)).orElseThrow(() -> new IllegalStateException("Unregistered fluid " + this));
    }

    public int getTickDelay(net.minecraft.world.level.LevelReader level) {
        return 0;
    }

    /** A scheduled tick of the fluid (flowing fluids spread nowhere here). */
    protected void tick(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidState state) {}

    protected boolean isEmpty() {
        return false;
    }

    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }
}
