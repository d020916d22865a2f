/*
 * Keeps a mixing flask in a block entity and gets it back out by one of two routes. On the server,
 * a bare-handed use takes the flask, gives it to the player, plays a glass sound and removes the
 * block. Any other removal runs through onRemove, which takes whatever flask is still held and
 * pops it as an item. The block stays only while PlacedBottlesBlock's floor or retort-pipe check
 * passes, and turns to air as soon as it fails.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A mixing flask set down in the world. The flask and its liquid live in the
 * {@link PlacedFlaskBlockEntity}; the block hands the flask back on use and drops it when broken.
 */
public class PlacedFlaskBlock extends Block implements EntityBlock {
    public static final MapCodec<PlacedFlaskBlock> CODEC = simpleCodec(PlacedFlaskBlock::new);
    /**
     * Ten pixels wide on x and z, centred, and fifteen tall, so it stops one pixel short of the
     * block top.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 15, 13);

    public PlacedFlaskBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PlacedFlaskBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Same rule as standing bottles: a sturdy floor, or a retort pipe beside it to hang from.
        return PlacedBottlesBlock.standsOn(level, pos.below()) || PlacedBottlesBlock.besideRetortPipe(level, pos);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Checked on every neighbour change. Returning air removes the block, which runs onRemove,
        // so the flask still drops when its support goes.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // With no flask entity present, the click counts as unhandled on both sides.
        if (!(level.getBlockEntity(pos) instanceof PlacedFlaskBlockEntity placed)) return InteractionResult.PASS;
        if (!level.isClientSide) {
            ItemStack flask = placed.take();
            // With no flask to hand back, the server reports PASS and the block stays where it is.
            if (flask.isEmpty()) return InteractionResult.PASS;
            // If the inventory cannot take the flask, it is dropped at the player instead of being
            // lost.
            if (!player.getInventory().add(flask)) player.drop(flask, false);
            // A null player sends the sound to every nearby player, the user included.
            level.playSound(null, pos, SoundEvents.GLASS_HIT, SoundSource.BLOCKS, 0.4f, 1.5f);
            // The block is empty by now, so onRemove has nothing to drop.
            level.removeBlock(pos, false);
        }
        // The client reports success without knowing whether a flask was there, so the arm swings
        // either way.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos,
                                       Player player) {
        // Pick-block gives a copy of the held flask, liquid included, so the entity's own stack is
        // not handed out.
        return level.getBlockEntity(pos) instanceof PlacedFlaskBlockEntity placed
                ? placed.flask().copy() : ItemStack.EMPTY;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // The block has no loot table: whatever flask is still held drops, liquid and all.
        if (!state.is(newState.getBlock()) && !level.isClientSide
                && level.getBlockEntity(pos) instanceof PlacedFlaskBlockEntity placed) {
            // Taking the flask before it is dropped empties the entity, so the flask cannot come
            // out a second time.
            ItemStack flask = placed.take();
            if (!flask.isEmpty()) popResource(level, pos, flask);
        }
        // This must run last: for a block change it removes the block entity, and the flask is
        // read from that entity above.
        super.onRemove(state, level, pos, newState, moved);
    }
}
