package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A wooden rack of vial holes. Vials go into the first free hole and come out from the last
 * filled one; {@link VialRackBlockEntity} keeps them and the model draws them at
 * {@link #SLOT_X} by {@link #SLOT_Z}.
 */
public class VialRackBlock extends Block implements EntityBlock {
    public static final MapCodec<VialRackBlock> CODEC = simpleCodec(VialRackBlock::new);
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;

    /**
     * Hole centres across the rack, in 1/16 block, in the north-facing frame.
     */
    public static final float[] SLOT_X = {3.5f, 6.5f, 9.5f, 12.5f};
    /**
     * Hole centres front to back, in 1/16 block. Slots run row-major: slot / SLOT_X.length is the
     * row.
     */
    public static final float[] SLOT_Z = {6.0f, 10.0f};
    /**
     * Eight holes, four across by two deep. Example: slot 5 is row 5/4 = 1 and column 5%4 = 1, at
     * x 6.5 and z 10.
     */
    public static final int SLOTS = SLOT_X.length * SLOT_Z.length;

    /**
     * Outline 14/16 wide and 7/16 tall, the same for every facing.
     */
    private static final VoxelShape SHAPE = Block.box(1, 0, 1, 15, 7, 15);

    public VialRackBlock(Properties properties) {
        super(properties);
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
        // Faces back toward the player placing it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the matching rotation of the facing.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VialRackBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack held, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty hand goes on to useWithoutItem, which takes a vial out.
        if (held.isEmpty() || !(level.getBlockEntity(pos) instanceof VialRackBlockEntity rack)) {
            // Also passes when the block entity is missing.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // firstFree is negative when every hole is full.
        int slot = rack.firstFree();
        // Only vials fit the holes, and a full rack takes none; either way the item gets its own
        // use and nothing is taken out.
        if (!PlacedBottlesBlockEntity.isVial(held) || slot < 0) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only reports success. The server stores the vial and plays the sound for
        // everyone nearby.
        if (!level.isClientSide) {
            // One vial per click, copied before the held stack shrinks.
            rack.put(slot, held.copyWithCount(1));
            // Creative-mode players keep their vial.
            if (!player.getAbilities().instabuild) held.shrink(1);
            level.playSound(null, pos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 0.5f, 1.6f);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof VialRackBlockEntity rack)) return InteractionResult.PASS;
        // lastFilled is negative for an empty rack, which then passes like a plain block.
        int slot = rack.lastFilled();
        if (slot < 0) return InteractionResult.PASS;
        // The client only reports success. The server removes the vial and hands it over.
        if (!level.isClientSide) {
            ItemStack vial = rack.take(slot);
            // Anything that does not fit in the inventory is dropped at the player.
            if (!player.getInventory().add(vial)) player.drop(vial, false);
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.4f, 1.7f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The rack itself drops from its loot table; the vials it holds spill beside it.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof VialRackBlockEntity rack) {
            // Guarded by the block check, so a state change that keeps the rack, such as a new
            // facing, drops nothing.
            Containers.dropContents(level, pos, rack.vials());
        }
        // super removes the block entity, so the vials must be dropped before this call.
        super.onRemove(state, level, pos, newState, moved);
    }
}
