package com.quaberex.createpotionalchemy.courier;

import com.quaberex.createpotionalchemy.courier.route.CourierRouteManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * A courier post: a route point an Allay flies between. Using it opens the post's menu; breaking
 * it spills its two slots and takes the point off its route, as unassigning it from the menu
 * would.
 */
public class CourierPostBlock extends Block implements EntityBlock {
    /**
     * Block codec built from the properties constructor, as vanilla blocks define theirs.
     */
    public static final MapCodec<CourierPostBlock> CODEC = simpleCodec(CourierPostBlock::new);
    /**
     * The face the post's job side and fluid exchange are measured from.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    public CourierPostBlock(Properties properties) {
        super(properties);
        // Facing defaults to north; placement always sets it from the player's look.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The post faces back toward the player: one looking north places it facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes a rotation worked out from the current facing, so FACING stays one of
        // the four horizontal sides.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CourierPostBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu is opened by the server; the client only reports success so the hand swings.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof CourierPostBlockEntity post) {
            // Opened only on the server, and only when the block entity at this position is a
            // courier post.
            CourierBindings.open(player, post);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Only a real replacement counts; a FACING change of this same block keeps the post.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && server.getBlockEntity(pos) instanceof CourierPostBlockEntity post) {
            // Both slots spill while the block entity still exists, before the route is touched.
            Containers.dropContents(level, pos, post);
            leaveRoute(server, pos, post);
        }
        // Super runs last because it removes the block entity, which the drops and route cleanup
        // above still read.
        super.onRemove(state, level, pos, newState, moved);
    }

    /**
     * Takes the point off its route the way {@link CourierServerActions#unassign} does: the Allay
     * is released when its route is left empty, otherwise its route is rebuilt. Cargo stranded
     * by an emptied route and deliveries buffered for this post drop where it stood.
     */
    private static void leaveRoute(ServerLevel level, BlockPos pos, CourierPostBlockEntity post) {
        MinecraftServer server = level.getServer();
        CourierRouteManager routes = CourierRouteManager.get(server);
        GlobalPos here = GlobalPos.of(level.dimension(), pos);
        // Only an assigned post holds a route point. Buffered deliveries are dropped whether or
        // not it was assigned.
        if (post.hasAssignment()) {
            CourierRouteManager.PostRemoval removal = routes.removePostAt(here);
            AllayRosterService service = CourierBindings.service();
            if (removal.routeEmptied() && removal.allayId() != null) {
                // Route gone: release the Allay.
                if (service != null) {
                    service.release(server, removal.ownerId(), removal.allayId());
                }
                ItemStack stranded = removal.strandedCargo();
                if (stranded != null && !stranded.isEmpty()) {
                    // A copy is dropped, so the stack held by the removal result is not the one
                    // placed in the world.
                    Block.popResource(level, pos, stranded.copy());
                }
            } else if (removal.removedAnything()) {
                // The Allay stays on its other points; rebuild its route.
                CourierServerActions.recomputeRoute(server, removal.allayId());
            }
            // The assignment is cleared whichever branch ran, so the post no longer names a route.
            post.clearAssignment();
        }
        // The buffer is taken out of the manager here; empty stacks in it are skipped.
        for (ItemStack buffered : routes.removeBuffer(here)) {
            if (!buffered.isEmpty()) Block.popResource(level, pos, buffered);
        }
    }
}
