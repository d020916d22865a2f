// Stand-in for Create's SawBlockEntity: a kinetic saw that cuts the block in front of it.
package com.simibubi.create.content.kinetics.saw;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SawBlockEntity extends KineticBlockEntity {
    public SawBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected BlockPos getBreakingPos() {
        BlockState state = getBlockState();
        Direction facing = state.hasProperty(BlockStateProperties.FACING)
                ? state.getValue(BlockStateProperties.FACING) : Direction.UP;
        return worldPosition.relative(facing);
    }

    /**
     * Empty here; Create's saw breaks the block and fells a tree it cuts.
     */
    public void onBlockBroken(BlockState stateToBreak) {}
}
