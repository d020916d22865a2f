package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity for the Potioneer's lectern; it holds no state of its own.
 */
public class PotioneerLecternBlockEntity extends BlockEntity {

    public PotioneerLecternBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry, so it must be registered before any lectern is placed.
        super(ModBlocks.POTIONEER_LECTERN_ENTITY.get(), pos, state);
    }
}
