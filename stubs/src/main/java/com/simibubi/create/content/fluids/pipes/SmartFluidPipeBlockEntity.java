// Stand-in for Create's SmartFluidPipeBlockEntity: a pipe with a filter slot that lets through only matching fluid.
package com.simibubi.create.content.fluids.pipes;

import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.filtering.FilteringBehaviour;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

import java.util.List;

public class SmartFluidPipeBlockEntity extends SmartBlockEntity {
    private FilteringBehaviour filter;

    public SmartFluidPipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        filter = new FilteringBehaviour(this);
        behaviours.add(filter);
        behaviours.add(new SmartPipeBehaviour(this));
    }

    /** The pipe's fluid transport: it pulls only fluid that passes the filter. */
    public class SmartPipeBehaviour extends FluidTransportBehaviour {
        SmartPipeBehaviour(SmartBlockEntity be) {
            super(be);
        }

        public boolean canPullFluidFrom(FluidStack fluid, BlockState state, Direction direction) {
            // Only the filter's verdict decides here; Create's smart pipe also lets empty fluid
            // through and then applies the base transport checks.
            return filter.test(fluid);
        }
    }
}
