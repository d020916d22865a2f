// Stand-in for Create's MechanicalPressBlockEntity: the press that works the basin or item below it.
package com.simibubi.create.content.kinetics.press;

import com.simibubi.create.content.processing.basin.BasinOperatingBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class MechanicalPressBlockEntity extends BasinOperatingBlockEntity {
    public MechanicalPressBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Pressing an item lying under the press; no pressing recipes are loaded here, so nothing is pressed. */
    public boolean tryProcessInWorld(ItemEntity itemEntity, boolean simulate) {
        return false;
    }
}
