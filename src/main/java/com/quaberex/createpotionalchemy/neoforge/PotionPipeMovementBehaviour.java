package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorage;
import com.simibubi.create.api.contraption.storage.fluid.MountedFluidStorageWrapper;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * A fluid pipe on a moving contraption whose open end faces out of the contraption.
 * While the contraption moves, potion fluid from the mounted tanks the pipe connects
 * to is sprayed out of that open end.
 *
 * <p>The behaviour can be toggled off with a fluid pipe item, like other contraption actors.
 */
public class PotionPipeMovementBehaviour implements MovementBehaviour {

    /** Cap on how many positions one walk through the pipe network visits. */
    private static final int MAX_NETWORK = 96;

    @Override
    public boolean isActive(MovementContext context) {
        return !context.disabled;
    }

    @Override
    public ItemStack canBeDisabledVia(MovementContext context) {
        return new ItemStack((ItemLike) AllBlocks.FLUID_PIPE.get());
    }

    @Override
    public void tick(MovementContext context) {
        // Runs on the server only, so tank draining and spawned effects happen once per tick
        // rather than also on clients.
        if (!(context.world instanceof ServerLevel level) || context.disabled)
            return;
        BlockState state = context.state;
        if (!(state.getBlock() instanceof FluidPipeBlock))
            return;

        // A pipe with every open face backed by another contraption block has nowhere to spray, so
        // nothing fires.
        Direction openEnd = findOpenEnd(context, state);
        if (openEnd == null)
            return;

        // The open end is in contraption space; rotate it into world space and
        // place the muzzle half a block out from the pipe.
        Vec3 aim = context.rotation.apply(Vec3.atLowerCornerOf(openEnd.getNormal())).normalize();
        Vec3 muzzle = context.position.add(aim.scale(0.5));
        // The pipe's own position is the only seed, so the walk begins from this pipe.
        spray(context, level, Set.of(context.localPos), muzzle, aim, null);
    }

    /**
     * Fires from the pipe network reachable from {@code seeds}: every mounted tank
     * holding a resolvable potion fluid contributes to one combined mix, and each
     * contributing tank is drained by the amount the shot used. {@code sprayOverride},
     * when not null, forces the spray type instead of the potion's own.
     */
    static void spray(MovementContext context, ServerLevel level, Collection<BlockPos> seeds, Vec3 muzzle, Vec3 aim,
            SprayType sprayOverride) {
        List<MountedFluidStorage> tanks = reachableTanks(context, seeds);
        List<MixedPotionComposition> compositions = new ArrayList<>();
        List<BottleType> bottleTypes = new ArrayList<>();
        List<MountedFluidStorage> contributing = new ArrayList<>();
        for (MountedFluidStorage tank : tanks) {
            FluidStack fluid = firstFluid(tank);
            if (fluid.isEmpty())
                continue;
            // Each tank is resolved against a fixed 250 mB sample, so every tank is judged on the
            // same amount whatever it actually holds.
            Optional<MixedPotionProcessor.Resolved> resolved = CreatePotionFluidAccess.resolve(fluid, 250);
            if (resolved.isPresent()) {
                compositions.add(resolved.get().composition());
                bottleTypes.add(resolved.get().bottleType());
                contributing.add(tank);
            }
        }
        // No tank holds a resolvable potion, so nothing is fired and nothing is drained.
        if (compositions.isEmpty())
            return;
        // With one tank this is the only bottle type; with several it is the starting value of the
        // fold below.
        BottleType bottleType = bottleTypes.get(0);
        MixedPotionComposition mix;
        if (compositions.size() == 1) {
            mix = compositions.get(0);
        } else {
            // Several tanks: combine their compositions into one mix and fold the
            // bottle types together.
            Optional<MixedPotionComposition> combined = MixedPotionComposition.combine(compositions);
            // An uncombinable mix fires nothing; no tank is drained.
            if (combined.isEmpty())
                return;
            mix = combined.get();
            for (int i = 1; i < bottleTypes.size(); i++) {
                bottleType = BottleType.combine(bottleType, bottleTypes.get(i));
            }
        }
        // Forces full alpha and keeps only the low 24 colour bits, e.g. 0x12ABCDEF becomes
        // 0xFFABCDEF.
        int color = 0xFF000000 | (mix.color() & 0xFFFFFF);
        // Don't fire when the muzzle is buried in a block that can't be replaced.
        if (!level.getBlockState(BlockPos.containing(muzzle)).canBeReplaced())
            return;

        BlockPos origin = BlockPos.containing(context.position);
        // The spray state lives across ticks on the context, so it is reused when present and
        // created only on the first shot.
        SprayState state = context.temporaryData instanceof SprayState ss ? ss : new SprayState();
        context.temporaryData = state;
        int drained = sprayOverride != null
                ? MixedPotionOpenPipeEffectHandler.fire(level, origin, muzzle, aim, mix, color, bottleType, state,
                        sprayOverride)
                : MixedPotionOpenPipeEffectHandler.fire(level, origin, muzzle, aim, mix, color, bottleType, state);
        // Every contributing tank loses the full drained amount, not a share of it; three tanks
        // and 50 mB drained costs 150 mB in total.
        if (drained > 0) {
            for (MountedFluidStorage tank : contributing) {
                tank.drain(drained, IFluidHandler.FluidAction.EXECUTE);
            }
        }
    }

    /** The first open face of the pipe with no contraption block in front of it. */
    private static Direction findOpenEnd(MovementContext context, BlockState state) {
        // Faces are tried in Direction.values() order, so with several open faces the earliest one
        // in that order wins.
        for (Direction direction : Direction.values()) {
            if (FluidPipeBlock.isOpenAt(state, direction)
                    && !context.contraption.getBlocks().containsKey(context.localPos.relative(direction)))
                return direction;
        }
        return null;
    }

    /**
     * Walks outward through the contraption's connected pipes from the seed positions,
     * collecting each mounted fluid tank found at a visited position or next to an
     * open pipe face.
     */
    private static List<MountedFluidStorage> reachableTanks(MovementContext context, Collection<BlockPos> seeds) {
        MountedFluidStorageWrapper wrapper = context.contraption.getStorage().getFluids();
        var blocks = context.contraption.getBlocks();
        List<MountedFluidStorage> tanks = new ArrayList<>();
        Set<BlockPos> seenTanks = new HashSet<>();
        Set<BlockPos> visited = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>(seeds);
        int guard = 0;
        // The guard counts polls, including ones skipped as already visited, so a large network
        // can stop before every pipe is reached and far tanks are then left out.
        while (!frontier.isEmpty() && guard++ < MAX_NETWORK) {
            BlockPos pos = frontier.poll();
            if (!visited.add(pos))
                continue;

            // The walk stops at a mounted tank; it does not continue through it.
            MountedFluidStorage tankHere = wrapper.storages.get(pos);
            if (tankHere != null) {
                // A tank reachable by several paths is listed only once, so it is drained only
                // once per shot.
                if (seenTanks.add(pos)) {
                    tanks.add(tankHere);
                }
                continue;
            }

            StructureTemplate.StructureBlockInfo info = blocks.get(pos);
            // Seeds that are neither a tank nor a pipe end the walk there without error.
            if (info == null || !(info.state().getBlock() instanceof FluidPipeBlock))
                continue;
            BlockState pipeState = info.state();
            for (Direction direction : Direction.values()) {
                if (!FluidPipeBlock.isOpenAt(pipeState, direction))
                    continue;
                BlockPos neighborPos = pos.relative(direction);
                MountedFluidStorage tank = wrapper.storages.get(neighborPos);
                if (tank != null) {
                    if (seenTanks.add(neighborPos)) {
                        tanks.add(tank);
                    }
                    continue;
                }
                StructureTemplate.StructureBlockInfo neighbor = blocks.get(neighborPos);
                // A neighbouring pipe joins the walk only if its facing side is open too, so both
                // faces must connect.
                if (neighbor != null && neighbor.state().getBlock() instanceof FluidPipeBlock
                        && FluidPipeBlock.isOpenAt(neighbor.state(), direction.getOpposite())
                        && !visited.contains(neighborPos)) {
                    frontier.add(neighborPos);
                }
            }
        }
        return tanks;
    }

    /**
     * Only the first non-empty internal tank counts; fluid in later tanks of the same handler is
     * ignored.
     */
    private static FluidStack firstFluid(IFluidHandler handler) {
        for (int i = 0; i < handler.getTanks(); i++) {
            FluidStack fluid = handler.getFluidInTank(i);
            if (!fluid.isEmpty())
                return fluid;
        }
        return FluidStack.EMPTY;
    }
}
