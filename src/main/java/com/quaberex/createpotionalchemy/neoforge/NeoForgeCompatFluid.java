package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.fluid.CompatFluid;
import com.quaberex.createpotionalchemy.fluid.FluidReferences;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * NeoForge base for {@link CompatFluid}: supplies the {@link FluidType} and answers
 * buoyancy from the {@link PotionLiquidBlock} carrier at a position.
 */
public abstract class NeoForgeCompatFluid extends CompatFluid {

    private final Supplier<? extends FluidType> fluidType;

    protected NeoForgeCompatFluid(FluidReferences references, Supplier<? extends FluidType> fluidType) {
        super(references);
        this.fluidType = fluidType;
    }

    @Override
    public FluidType getFluidType() {
        return fluidType.get();
    }

    /**
     * Buoyant only when this fluid's block is a {@link PotionLiquidBlock} and the carrier
     * found for the position has negative density.
     */
    @Override
    protected boolean buoyantAt(BlockGetter level, BlockPos pos) {
        // Only fluids whose block is a PotionLiquidBlock carry a per-position carrier; every other
        // fluid is never buoyant.
        if (!(references().block() instanceof PotionLiquidBlock)) {
            return false;
        }
        PotionSourceBlockEntity carrier = PotionLiquidBlock.findCarrier(level, pos);
        // A missing carrier counts as not buoyant; zero density is not buoyant either.
        return carrier != null && carrier.density() < 0;
    }

    /** The still state of the material: always a source, always amount 8. */
    public static final class Source extends NeoForgeCompatFluid {

        public Source(FluidReferences references, Supplier<? extends FluidType> fluidType) {
            super(references, fluidType);
        }

        /**
         * Always a source regardless of state, so the source variant needs no LEVEL property.
         */
        public boolean isSource(FluidState state) {
            return true;
        }

        public int getAmount(FluidState state) {
            // 8 is the full height used for source states.
            return 8;
        }
    }

    /** The flowing state: carries LEVEL, defaulting to 7. */
    public static final class Flowing extends NeoForgeCompatFluid {

        public Flowing(FluidReferences references, Supplier<? extends FluidType> fluidType) {
            super(references, fluidType);
            // LEVEL must already be in the state definition before any() can take a value for it,
            // which createFluidStateDefinition below ensures.
            registerDefaultState(getStateDefinition().any().setValue(LEVEL, 7));
        }

        @Override
        protected void createFluidStateDefinition(StateDefinition.Builder<Fluid, FluidState> builder) {
            // The superclass properties are kept; LEVEL is added on top of them.
            super.createFluidStateDefinition(builder);
            builder.add(LEVEL);
        }

        public boolean isSource(FluidState state) {
            return false;
        }

        public int getAmount(FluidState state) {
            // The flowing height is the stored LEVEL, 7 unless the state was set otherwise.
            return state.getValue(LEVEL);
        }
    }
}
