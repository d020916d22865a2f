// Stand-in for Minecraft's Fluids: the empty fluid, water and lava, registered under minecraft:.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        protected boolean isEmpty() {
            return true;
        }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Vanilla(false, "water"));
    public static final FlowingFluid WATER = register("water", new Vanilla(true, "water"));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Vanilla(false, "lava"));
    public static final FlowingFluid LAVA = register("lava", new Vanilla(true, "lava"));

    private Fluids() {}

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    /** Water or lava in its source or flowing form. */
    private static final class Vanilla extends FlowingFluid {
        private final boolean source;
        private final String kind;

        Vanilla(boolean source, String kind) {
            this.source = source;
            this.kind = kind;
            if (!source) registerDefaultState(stateDefinition.any().setValue(LEVEL, 7));
        }

        protected void createFluidStateDefinition(net.minecraft.world.level.block.state.StateDefinition.Builder<Fluid, FluidState> builder) {
            super.createFluidStateDefinition(builder);
            if (!source) builder.add(LEVEL);
        }

        public net.neoforged.neoforge.fluids.FluidType getFluidType() {
            return kind.equals("water") ? net.neoforged.neoforge.common.NeoForgeMod.WATER_TYPE : net.neoforged.neoforge.common.NeoForgeMod.LAVA_TYPE;
        }

        protected net.minecraft.world.level.block.state.BlockState createLegacyBlock(FluidState state) {
            net.minecraft.world.level.block.Block block = kind.equals("water") ? net.minecraft.world.level.block.Blocks.WATER : net.minecraft.world.level.block.Blocks.LAVA;
            return block.defaultBlockState().setValue(net.minecraft.world.level.block.LiquidBlock.LEVEL, getLegacyLevel(state));
        }

        public Fluid getFlowing() {
            return kind.equals("water") ? FLOWING_WATER : FLOWING_LAVA;
        }

        public Fluid getSource() {
            return kind.equals("water") ? WATER : LAVA;
        }

        public boolean isSame(Fluid other) {
            return other == getFlowing() || other == getSource();
        }

        public boolean isSource(FluidState state) {
            return source;
        }

        public int getAmount(FluidState state) {
            return source ? 8 : state.getValue(LEVEL);
        }

        protected boolean canConvertToSource(net.minecraft.world.level.Level level) {
            return kind.equals("water");
        }

        /**
         * Does nothing here; Minecraft's water drops the replaced block's items and lava plays a
         * fizz effect.
         */
        protected void beforeDestroyingBlock(net.minecraft.world.level.LevelAccessor level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {}

        protected int getSlopeFindDistance(net.minecraft.world.level.LevelReader level) {
            // Minecraft's lava uses 2 here outside ultra-warm dimensions.
            return 4;
        }

        protected int getDropOff(net.minecraft.world.level.LevelReader level) {
            // Minecraft's lava drops off by 2 outside ultra-warm dimensions.
            return 1;
        }

        public int getTickDelay(net.minecraft.world.level.LevelReader level) {
            // Minecraft's lava ticks every 10 in ultra-warm dimensions, not 30.
            return kind.equals("water") ? 5 : 30;
        }

        protected float getExplosionResistance() {
            return 100.0F;
        }

        protected boolean canBeReplacedWith(FluidState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, Fluid fluid, net.minecraft.core.Direction direction) {
            // Always false here; Minecraft lets water replace high enough lava and lets other
            // fluids flow down into water.
            return false;
        }
    }
}
