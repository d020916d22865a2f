// Stand-in for Create's MechanicalMixerBlockEntity: the mixer that works the basin below it.
package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.content.processing.basin.BasinOperatingBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import java.util.List;

public class MechanicalMixerBlockEntity extends BasinOperatingBlockEntity {
    public MechanicalMixerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The mixer's recipes: the basin recipes (brewing in the mixer is not stood in). */
    @Override
    protected List<Recipe<?>> getMatchingRecipes() {
        return super.getMatchingRecipes();
    }
}
