/*
 * A catalyst chamber block whose block entity is the astral variant. It reports the astral chamber
 * entity type and builds entities through CatalystChamberBlockEntity's astral factory, inheriting
 * all other behaviour.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class AstralCatalystChamberBlock extends CatalystChamberBlock {

    public AstralCatalystChamberBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntityType<? extends CatalystChamberBlockEntity> getBlockEntityType() {
        return ModBlocks.ASTRAL_CATALYST_CHAMBER_ENTITY.get();
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Uses the astral factory so the created entity matches the type returned by
        // getBlockEntityType.
        return CatalystChamberBlockEntity.astral(pos, state);
    }
}
