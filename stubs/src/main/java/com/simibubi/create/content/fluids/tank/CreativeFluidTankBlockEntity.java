// Stand-in for Create's CreativeFluidTankBlockEntity: a fluid tank whose set fluid never runs out and never fills up.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.foundation.fluid.SmartFluidTank;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

import java.util.function.Consumer;

public class CreativeFluidTankBlockEntity extends FluidTankBlockEntity {
    public CreativeFluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    protected SmartFluidTank createInventory() {
        return new CreativeSmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged);
    }

    public static class CreativeSmartFluidTank extends SmartFluidTank {
        public CreativeSmartFluidTank(int capacity, Consumer<FluidStack> updateCallback) {
            super(capacity, updateCallback);
        }

        @Override
        public int getFluidAmount() {
            return getFluid().isEmpty() ? 0 : getTankCapacity(0);
        }

        /** Sets the endless fluid, filling the tank to capacity with it. */
        public void setContainedFluid(FluidStack fluidStack) {
            fluid = fluidStack.copyWithAmount(capacity);
            onContentsChanged();
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            return resource.getAmount();
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return super.drain(resource, FluidAction.SIMULATE);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return super.drain(maxDrain, FluidAction.SIMULATE);
        }
    }
}
