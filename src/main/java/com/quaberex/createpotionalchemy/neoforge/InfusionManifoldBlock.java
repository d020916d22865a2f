/*
 * Keeps the block's ENABLED state in step with the redstone power at its position and links the
 * block to its block entity through Create's IBE interface. Placement takes the power already
 * present. Later, server-side neighbour changes rewrite the state only when the signal flips.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The vehicle infusion manifold. A redstone signal enables it; while {@link #ENABLED} its
 * {@link InfusionManifoldBlockEntity} works the potion in its tank into the crew and the vehicle.
 */
public class InfusionManifoldBlock extends Block implements IBE<InfusionManifoldBlockEntity> {
    public static final BooleanProperty ENABLED = BlockStateProperties.ENABLED;

    public InfusionManifoldBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Unpowered by default; placement replaces this with the signal actually present.
        registerDefaultState(defaultBlockState().setValue(ENABLED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ENABLED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Power is read at the clicked position before the block exists, so a manifold placed
        // beside a lit lever starts enabled without waiting for a neighbour update.
        return defaultBlockState().setValue(ENABLED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour,
                                   BlockPos fromPos, boolean moved) {
        // Only the server tracks power; clients learn the new state from the block update it
        // sends.
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        // Written only on a change, so a steady signal sends no block updates.
        if (powered != state.getValue(ENABLED)) {
            // UPDATE_CLIENTS alone syncs the new state to clients without notifying neighbours.
            level.setBlock(pos, state.setValue(ENABLED, powered), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Class<InfusionManifoldBlockEntity> getBlockEntityClass() {
        return InfusionManifoldBlockEntity.class;
    }

    /**
     * The type is fetched from the registry holder on each call, so it is only valid once
     * registration has run.
     */
    @Override
    public BlockEntityType<? extends InfusionManifoldBlockEntity> getBlockEntityType() {
        return ModBlocks.INFUSION_MANIFOLD_ENTITY.get();
    }
}
