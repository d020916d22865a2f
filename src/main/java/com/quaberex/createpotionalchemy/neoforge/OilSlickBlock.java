package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin film of potion oil on the ground. The first living thing to walk through it takes the
 * oil's effects and uses that piece of film up; fire, lava or a burning entity sets the
 * connected trail off through {@link VolatileDetonation}.
 */
public class OilSlickBlock extends Block implements EntityBlock {
    public static final MapCodec<OilSlickBlock> CODEC = simpleCodec(OilSlickBlock::new);
    /**
     * In sixteenths: full width, one pixel tall.
     */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 1, 16);

    public OilSlickBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OilSlickBlockEntity(pos, state);
    }

    /**
     * Lays a film of the given oil bottle at {@code pos}. Only an empty or replaceable cell over a
     * sturdy floor takes a film; an existing film is recoated with the new oil.
     */
    public static void film(ServerLevel level, BlockPos pos, ItemStack oilBottle) {
        // A null or empty bottle lays nothing and leaves any existing film as it was.
        if (oilBottle == null || oilBottle.isEmpty()) return;
        BlockState here = level.getBlockState(pos);
        if (!here.is(ModBlocks.OIL_SLICK.get())) {
            // Liquids keep their cell: a film does not float on water or lava.
            if (!here.canBeReplaced() || !level.getFluidState(pos).isEmpty()) return;
            // This is the same floor rule as canSurvive, so a newly laid film is not removed at
            // once by updateShape.
            if (!level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP)) return;
            // setBlock runs onPlace, which can set off the new, still oil-less film if it sits
            // beside fire. That is why the entity lookup below is a type check and not a cast.
            level.setBlock(pos, ModBlocks.OIL_SLICK.get().defaultBlockState(), Block.UPDATE_ALL);
        }
        if (level.getBlockEntity(pos) instanceof OilSlickBlockEntity slick) {
            slick.setOil(oilBottle);
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Only a sturdy top face below counts; a film never rests on another film or on a partial
        // block.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighbour,
                                     LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // A film that loses its floor is gone.
        return state.canSurvive(level, pos) ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {
        super.onPlace(state, level, pos, oldState, moved);
        // A film laid next to fire or lava goes up at once.
        if (level instanceof ServerLevel server) checkIgnition(server, pos);
    }

    /**
     * Fire or lava arriving beside the film reaches it as a neighbour update.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour,
                                   BlockPos fromPos, boolean moved) {
        super.neighborChanged(state, level, pos, neighbour, fromPos, moved);
        if (level instanceof ServerLevel server) checkIgnition(server, pos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        if (!(level instanceof ServerLevel server)) return;
        // A burning entity lights the film instead of picking it up.
        if (checkIgnition(server, pos)) return;
        // Items, projectiles and dead entities pass through and leave the film in place.
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) return;
        if (!(server.getBlockEntity(pos) instanceof OilSlickBlockEntity slick)) return;
        List<MixedPotionComposition.Entry> entries = slick.getEntries();
        // An empty film has nothing to give and stays down.
        if (entries.isEmpty()) return;
        MixedPotionSprayEffects.applyImpact(living, entries);
        // The piece of film is used up by whoever took its effects.
        server.removeBlock(pos, false);
    }

    /**
     * Sets the film off when it is lit: a highly flammable film bursts on its own, any other
     * takes its whole connected trail with it. Returns whether it went off.
     */
    private static boolean checkIgnition(ServerLevel level, BlockPos pos) {
        // The state check covers a position that no longer holds a film, for example one already
        // consumed by an earlier step of the same chain.
        if (!level.getBlockState(pos).is(ModBlocks.OIL_SLICK.get()) || !VolatileDetonation.oilIgnited(level, pos)) {
            return false;
        }
        // Only a highly flammable film bursts alone. A film whose entity is missing counts as
        // ordinary and sets off the whole trail.
        if (level.getBlockEntity(pos) instanceof OilSlickBlockEntity slick && slick.isHighlyFlammable()) {
            slick.ignite(level);
        } else {
            // immutable() turns a mutable caller position into a fixed one, so the trail scan is
            // not affected if the caller later moves that position.
            VolatileDetonation.detonateOilTrail(level, pos.immutable());
        }
        return true;
    }
}
