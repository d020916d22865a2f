package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;
import com.simibubi.create.content.fluids.pipes.AxisPipeBlock;
import com.simibubi.create.content.fluids.pipes.FluidPipeBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

import org.jetbrains.annotations.Nullable;

/**
 * Block form of a poured potion: a {@link LiquidBlock} whose fluid is one of our mixed
 * fluids (so vanilla flow mechanics drive it), with a {@link PotionSourceBlockEntity} on each
 * source block carrying the structured payload.
 *
 * <p>{@link #pickupBlock} copies that payload onto the bucket when a placed potion block is
 * scooped up, and {@link #onPlace} schedules a density check for every newly placed block.
 */
public class PotionLiquidBlock extends LiquidBlock implements EntityBlock {

    public PotionLiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    /** Delay in ticks before a source block re-checks its density. */
    private static final int BUOYANCY_DELAY_TICKS = 8;

    /** Set while this block moves or removes itself via setBlock. */
    private static final ThreadLocal<Boolean> OWN_MOVE = ThreadLocal.withInitial(() -> false);

    /** Horizontal radius searched for an open pipe end. */
    private static final int PIPE_PULL_RADIUS = 5;

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only sources carry the payload; flowing blocks have no block entity.
        return state.getFluidState().isSource() ? new PotionSourceBlockEntity(pos, state) : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A newly placed mixed-potion block re-settles buoyancy.
        if (!level.isClientSide) {
            level.scheduleTick(pos, this, BUOYANCY_DELAY_TICKS);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!level.isClientSide && !newState.is(this)) {
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (!level.isClientSide()) {
            level.scheduleTick(pos, this, BUOYANCY_DELAY_TICKS);
        }
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        super.entityInside(state, level, pos, entity);
        // Items dropped into the pool may react with it.
        if (level instanceof ServerLevel serverLevel && entity instanceof ItemEntity item) {
            PoolCatalysis.onItemInPool(serverLevel, pos, item);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        super.tick(state, level, pos, random);
        // With buoyancy disabled a source does nothing more here, and flowing cells keep ticking
        // on the fluid's delay.
        if (CreatePotionAlchemyConfig.placedPotionBuoyancy()
                && level.getBlockEntity(pos) instanceof PotionSourceBlockEntity potion) {
            densityCheck(level, pos, potion);
        } else if (!state.getFluidState().isSource() && !state.getFluidState().isEmpty()) {
            // Flowing blocks keep ticking at the fluid's own delay.
            level.scheduleTick(pos, state.getFluidState().getType(), state.getFluidState().getType().getTickDelay(level));
        }
    }

    /**
     * Settle this source block by density: blend with differing neighbours, move or swap
     * vertically, slide sideways toward a spot where it can sink or rise, step toward an open
     * pipe, and otherwise touch its surroundings with its effects.
     */
    private void densityCheck(Level level, BlockPos pos, PotionSourceBlockEntity potion) {
        // Only source blocks settle.
        if (!level.getFluidState(pos).isSource()) {
            return;
        }
        if (tryMix(level, pos, potion)) {
            return;
        }
        if (stepVertical(level, pos, potion)) {
            return;
        }
        int density = potion.density();
        BlockPos restBelow = pos.below();
        // A heavy block resting on an equal or denser liquid cannot sink, so only a sideways slide
        // toward a drop is tried; a potion block above means it is part of a column and skips this
        // branch.
        if (density > 0 && isSwappableSource(level, restBelow)
                && liquidDensity(level, restBelow) >= density && !samePotion(level, restBelow, potion)
                && !(level.getBlockState(pos.above()).getBlock() instanceof PotionLiquidBlock)) {
            // Resting on denser liquid: the only motion left is sideways, to a spot that can sink.
            BlockPos slide = lateralDescent(level, pos, density);
            if (slide != null) {
                moveTo(level, pos, potion, slide);
            } else {
                touchEnvironment(level, pos, potion);
            }
            return;
        }
        // Mirror of the case above for a light block: blocked by an equal or lighter liquid above,
        // and skipped when a potion block sits below.
        if (density < 0 && isSwappableSource(level, pos.above()) && liquidDensity(level, pos.above()) <= density
                && !samePotion(level, pos.above(), potion)
                && !(level.getBlockState(restBelow).getBlock() instanceof PotionLiquidBlock)) {
            // Blocked above by lighter liquid: the only rising is sideways.
            BlockPos rise = lateralDescent(level, pos, density);
            if (rise != null) {
                moveTo(level, pos, potion, rise);
            } else {
                touchEnvironment(level, pos, potion);
            }
            return;
        }
        List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        // The side order is shuffled from the level's random so repeated checks do not always
        // drift the same way.
        Collections.shuffle(sides, new Random(level.getRandom().nextLong()));
        // Move or swap sideways to a cell from which vertical movement is possible.
        for (Direction side : sides) {
            BlockPos dest = pos.relative(side);
            boolean destOpen = enterable(level, dest);
            boolean destSwappable = isSwappableSource(level, dest) && !samePotion(level, dest, potion);
            if ((destOpen || destSwappable) && verticalPossibleFrom(level, dest, density)) {
                if (destOpen) {
                    moveTo(level, pos, potion, dest);
                } else {
                    swap(level, pos, potion, dest);
                    // Both cells are rescheduled because each now holds a different payload that
                    // must settle on its own.
                    level.scheduleTick(pos, this, BUOYANCY_DELAY_TICKS);
                    level.scheduleTick(dest, this, BUOYANCY_DELAY_TICKS);
                }
                return;
            }
        }
        // Still blocked: step toward a vertical opening within two blocks, else toward a pipe.
        BlockPos step = stepTowardVertical(level, pos, density);
        if (step == null) {
            step = stepTowardPipe(level, pos);
        }
        if (step != null) {
            moveTo(level, pos, potion, step);
        } else {
            touchEnvironment(level, pos, potion);
        }
    }

    /** When motion is blocked, an active payload applies its effects around the block at most every 100 ticks. */
    private static void touchEnvironment(Level level, BlockPos pos, PotionSourceBlockEntity potion) {
        if (level instanceof ServerLevel serverLevel) {
            // Empty and dormant payloads never touch their surroundings.
            boolean effectivePayload = !potion.getPayload().isEmpty() && !TriggerBlockData.isDormant(potion.getPayload());
            // The 100-tick cooldown is kept on the block entity, so effects apply at most once per
            // 100 game ticks per source.
            if (effectivePayload && level.getGameTime() >= potion.nextTouchTime) {
                potion.nextTouchTime = level.getGameTime() + 100L;
                MixedPotionData.readComposition(potion.getPayload()).ifPresent(comp ->
                        BlockContactEffects.applyDisc(serverLevel, pos, 1, comp.entries(), serverLevel.getRandom(), 0.15f));
            }
        }
    }

    /**
     * Gather the connected region (up to 96 blocks) of active source blocks sharing this block's
     * bottle and gas type. If any of them is blendably different, blend all their payloads into
     * one and give that result to every block that took part.
     */
    private boolean tryMix(Level level, BlockPos pos, PotionSourceBlockEntity potion) {
        CompoundTag tag = potion.getPayload();
        if (tag.isEmpty() || TriggerBlockData.isDormant(tag)) {
            return false;
        }
        BottleType bottle = MixedPotionData.readBottleType(tag);
        GasType gas = MixedPotionData.readGasType(tag);

        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        LinkedHashMap<BlockPos, PotionSourceBlockEntity> members = new LinkedHashMap<>();
        members.put(pos.immutable(), potion);
        frontier.add(pos);
        boolean differs = false;
        // The 96 cap is checked only between polls, so one expansion can add up to six more
        // members; the blend may cover slightly over 96 blocks.
        while (!frontier.isEmpty() && members.size() < 96) {
            BlockPos current = frontier.poll();
            for (Direction side : Direction.values()) {
                BlockPos next = current.relative(side);
                if (!members.containsKey(next)
                        && level.getBlockEntity(next) instanceof PotionSourceBlockEntity other
                        && level.getFluidState(next).isSource()) {
                    CompoundTag otherTag = other.getPayload();
                    if (!otherTag.isEmpty() && !TriggerBlockData.isDormant(otherTag)
                            && bottle == MixedPotionData.readBottleType(otherTag)
                            && gas == MixedPotionData.readGasType(otherTag)) {
                        members.put(next.immutable(), other);
                        frontier.add(next);
                        // Every member is compared against this block's payload, not against its
                        // neighbour; a chain A-A-B still blends because B differs from the
                        // starting block.
                        if (!differs && blendablyDifferent(potion, other)) {
                            differs = true;
                        }
                    }
                }
            }
        }
        // A lone block, or a region where every member matches the starting block closely, leaves
        // payloads untouched and lets the block go on to vertical settling.
        if (!differs || members.size() < 2) {
            return false;
        }

        // Fold every member into a single blend, one bucket's worth each.
        List<PotionSourceBlockEntity> blended = new ArrayList<>();
        Iterator<PotionSourceBlockEntity> cells = members.values().iterator();
        PotionSourceBlockEntity first = cells.next();
        // Each source counts as one bucket, 1000 millibuckets, so the running blend is
        // re-decomposed at 1000 times the number of folded members; after three members it is
        // 3000.
        Optional<TriggerBlending.Part> folded = TriggerBlending.decompose(first.getPayload(), 1000);
        if (folded.isEmpty()) {
            return false;
        }
        blended.add(first);
        // Tracks only the members actually folded in; skipped cells add nothing, so the blend's
        // weights match the payloads that went into it.
        int totalMillibuckets = 1000;
        CompoundTag accumulated = null;
        while (cells.hasNext()) {
            PotionSourceBlockEntity cell = cells.next();
            Optional<TriggerBlending.Part> cellPart = TriggerBlending.decompose(cell.getPayload(), 1000);
            if (cellPart.isEmpty()) {
                continue;
            }
            Optional<CompoundTag> attempt = TriggerBlending.blend(folded.get(), cellPart.get(), bottle, gas);
            if (attempt.isEmpty()) {
                // Payloads that cannot be blended are left out.
                continue;
            }
            totalMillibuckets += 1000;
            accumulated = attempt.get();
            blended.add(cell);
            // The accumulated tag is decomposed at its full volume so the next member is weighted
            // one bucket against all the previous buckets, not one to one.
            folded = TriggerBlending.decompose(accumulated, totalMillibuckets);
            if (folded.isEmpty()) {
                break;
            }
        }
        // If every other member was skipped, nothing was blended and the first block's payload
        // stays as it was.
        if (accumulated == null || blended.size() < 2) {
            return false;
        }
        accumulated = AlchemyFluids.resolveWithinMix(accumulated);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP,
                    pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                    6, 0.3, 0.35, 0.3, 0.03);
        }
        // Only members that took part receive the blend; skipped members keep their own payload
        // and are not rescheduled.
        for (PotionSourceBlockEntity cell : blended) {
            cell.setPayload(accumulated);
            level.scheduleTick(cell.getBlockPos(), this, BUOYANCY_DELAY_TICKS);
        }
        return true;
    }

    /** Whether two blocks should blend: their blend signatures differ, or their densities differ by 2 or more. */
    private static boolean blendablyDifferent(PotionSourceBlockEntity a, PotionSourceBlockEntity b) {
        boolean sigDiffers = !TriggerBlending.signature(a.getPayload())
                .equals(TriggerBlending.signature(b.getPayload()));
        if (sigDiffers) {
            return true;
        }
        return Math.abs(a.density() - b.density()) >= 2;
    }

    /** Effect ids of a payload joined with '+', without the minecraft namespace; "none" if there are none. */
    private static String effectsOf(CompoundTag payload) {
        if (payload.isEmpty()) {
            return "none";
        }
        return MixedPotionData.readComposition(payload).map(comp -> {
            StringBuilder ids = new StringBuilder();
            for (MixedPotionComposition.Entry entry : comp.entries()) {
                if (ids.length() > 0) {
                    ids.append('+');
                }
                // Only the minecraft namespace is stripped; effects from other namespaces keep
                // their full id.
                ids.append(entry.effectId().replace("minecraft:", ""));
            }
            return ids.length() == 0 ? "none" : ids.toString();
        }).orElse("none");
    }

    /** One-line description of the six neighbours of {@code pos}. */
    private static String neighborSummary(Level level, BlockPos pos) {
        StringBuilder out = new StringBuilder();
        for (Direction dir : Direction.values()) {
            BlockPos side = pos.relative(dir);
            out.append(dir.getName(), 0, 1).append('=');
            FluidState fs = level.getFluidState(side);
            if (level.getBlockEntity(side) instanceof PotionSourceBlockEntity other) {
                out.append("potion(").append(other.density()).append(',').append(effectsOf(other.getPayload()))
                        .append(')');
            } else if (!fs.isEmpty()) {
                out.append(fs.isSource() ? "src:" : "flow" + fs.getAmount() + ":")
                        .append(BuiltInRegistries.FLUID.getKey(fs.getType()).getPath());
            } else {
                out.append(level.getBlockState(side).getBlock().getName().getString());
            }
            out.append(' ');
        }
        return out.toString();
    }

    /**
     * Whether the mixed-potion column at {@code pos} is heated: a magma block beside any of its
     * blocks (up to 8 deep) or directly beneath its bottom.
     */
    public static boolean agitated(Level level, BlockPos pos) {
        BlockPos cursor = pos;
        // At most eight cells of the column are examined; a deeper column reports no heat unless a
        // magma block was found within them.
        for (int i = 0; i < 8; i++) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (level.getBlockState(cursor.relative(side)).is(Blocks.MAGMA_BLOCK)) {
                    return true;
                }
            }
            BlockPos below = cursor.below();
            FluidState fs = level.getFluidState(below);
            // The walk follows the column down through mixed-potion fluid; at its bottom only the
            // block directly beneath is checked for magma.
            if (fs.isEmpty() || !CompatFluidsNeoForge.isMixedPotionFluid(fs.getType())) {
                return level.getBlockState(below).is(Blocks.MAGMA_BLOCK);
            }
            cursor = below;
        }
        return false;
    }

    /** Move this source block, with its payload, to {@code target}. */
    private void moveTo(Level level, BlockPos pos, PotionSourceBlockEntity potion, BlockPos target) {
        // The payload is copied before the source is replaced with air, because removing the block
        // also drops its block entity.
        CompoundTag tag = potion.getPayload().copy();
        BlockState state = level.getBlockState(pos);
        // The flag stays set across both setBlock calls and is cleared in finally, so an exception
        // in either call cannot leave it stuck on this thread.
        OWN_MOVE.set(true);
        try {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(target, state, 3);
        } finally {
            OWN_MOVE.set(false);
        }
        // The new block entity at the target starts without a payload; it is only present when the
        // moved state is still a source, so the copy is written there after placement.
        if (level.getBlockEntity(target) instanceof PotionSourceBlockEntity moved) {
            moved.setPayload(tag);
        }
        // The moved block must re-check from its new cell; the scheduled tick at the old position
        // finds air.
        level.scheduleTick(target, this, BUOYANCY_DELAY_TICKS);
    }

    @Nullable
    private static BlockPos lateralDescent(Level level, BlockPos pos, int density) {
        List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        Collections.shuffle(sides, new Random(level.getRandom().nextLong()));
        for (Direction side : sides) {
            BlockPos dest = pos.relative(side);
            // A first pass looks for a neighbour cell with an open drop (or rise) directly from
            // it; density zero is treated like a light block and checks above.
            if (enterable(level, dest) && (density > 0
                    ? !level.isOutsideBuildHeight(dest.below()) && enterable(level, dest.below())
                    : !level.isOutsideBuildHeight(dest.above()) && enterable(level, dest.above()))) {
                return dest;
            }
        }
        // Second pass: if no adjacent drop exists, return the first step toward one of the five
        // cells one further out, so the block walks toward the opening over later ticks.
        for (Direction dirA : sides) {
            BlockPos one = pos.relative(dirA);
            if (!enterable(level, one)) {
                continue;
            }
            for (BlockPos target : distantTargets(one, dirA)) {
                BlockPos beyond = density > 0 ? target.below() : target.above();
                if (enterable(level, target)
                        && !level.isOutsideBuildHeight(beyond)
                        && enterable(level, beyond)) {
                    return one;
                }
            }
        }
        return null;
    }

    @Nullable
    private static BlockPos stepTowardVertical(Level level, BlockPos pos, int density) {
        List<Direction> sides = new ArrayList<>(Direction.Plane.HORIZONTAL.stream().toList());
        Collections.shuffle(sides, new Random(level.getRandom().nextLong()));
        for (Direction dirA : sides) {
            BlockPos one = pos.relative(dirA);
            if (!enterable(level, one)) {
                continue;
            }
            for (BlockPos target : distantTargets(one, dirA)) {
                if (enterable(level, target) && verticalPossibleFrom(level, target, density)) {
                    return one;
                }
            }
        }
        return null;
    }

    /**
     * For a step in dirA the targets are the cell two ahead and the four cells to either side of
     * the first and second steps, a two-block reach.
     */
    private static BlockPos[] distantTargets(BlockPos one, Direction dirA) {
        Direction left = dirA.getCounterClockWise();
        Direction right = left.getOpposite();
        BlockPos two = one.relative(dirA);
        return new BlockPos[] {
                two,
                one.relative(left),
                one.relative(right),
                two.relative(left),
                two.relative(right)
        };
    }

    /**
     * One horizontal step into an enterable cell that brings this block closer (Manhattan
     * distance) to the nearest cell faced by an open pipe end on the same Y level.
     */
    @Nullable
    private static BlockPos stepTowardPipe(Level level, BlockPos pos) {
        // Already beside an open pipe end: stay.
        if (facedByOpenPipe(level, pos)) {
            return null;
        }
        BlockPos target = nearestPipeCell(level, pos);
        if (target == null) {
            return null;
        }
        // Only a step that strictly lowers the Manhattan distance is taken, so the block never
        // moves sideways without getting closer.
        int best = pos.distManhattan(target);
        BlockPos step = null;
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos one = pos.relative(side);
            if (!enterable(level, one)) {
                continue;
            }
            int dist = one.distManhattan(target);
            if (dist < best) {
                best = dist;
                step = one;
            }
        }
        return step;
    }

    /** Nearest cell faced by an open pipe end on our Y level within the pull radius, or null if none. */
    @Nullable
    private static BlockPos nearestPipeCell(Level level, BlockPos pos) {
        BlockPos nearest = null;
        int bestDist = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -PIPE_PULL_RADIUS; dx <= PIPE_PULL_RADIUS; dx++) {
            for (int dz = -PIPE_PULL_RADIUS; dz <= PIPE_PULL_RADIUS; dz++) {
                // The block's own cell is skipped; the case of already being faced by a pipe is
                // handled by the caller.
                if (dx == 0 && dz == 0) {
                    continue;
                }
                cursor.set(pos.getX() + dx, pos.getY(), pos.getZ() + dz);
                if (facedByOpenPipe(level, cursor)) {
                    int dist = pos.distManhattan(cursor);
                    if (dist < bestDist) {
                        bestDist = dist;
                        nearest = cursor.immutable();
                    }
                }
            }
        }
        return nearest;
    }

    /** Whether a neighbouring Create pipe has an open end facing this cell. */
    private static boolean facedByOpenPipe(Level level, BlockPos cell) {
        for (Direction dir : Direction.values()) {
            BlockState side = level.getBlockState(cell.relative(dir));
            // A multipart pipe counts only when its connection property points back at this cell;
            // an axis pipe counts when its axis runs through the cell.
            if (side.getBlock() instanceof PipeBlock && side.getBlock() instanceof FluidPipeBlock
                    && side.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(dir.getOpposite()))) {
                return true;
            }
            if (side.getBlock() instanceof AxisPipeBlock
                    && side.getValue(BlockStateProperties.AXIS) == dir.getAxis()) {
                return true;
            }
        }
        return false;
    }

    /** Whether a block can be moved into: air, or a non-source mixed-potion flow. */
    private static boolean enterable(Level level, BlockPos pos) {
        if (level.getBlockState(pos).isAir()) {
            return true;
        }
        FluidState fs = level.getFluidState(pos);
        // Flowing potion liquid counts as empty space so a source can displace its own spread;
        // sources and other fluids never do.
        return !fs.isEmpty() && !fs.isSource() && CompatFluidsNeoForge.isMixedPotionFluid(fs.getType());
    }

    /** Whether a block one step away would itself be free to move vertically. */
    private static boolean verticalPossibleFrom(Level level, BlockPos from, int density) {
        BlockPos below = from.below();
        BlockPos above = from.above();
        if (density > 0 && !level.isOutsideBuildHeight(below) && enterable(level, below)) {
            return true;
        }
        if (density < 0 && !level.isOutsideBuildHeight(above) && enterable(level, above)) {
            return true;
        }
        // Swaps are allowed regardless of density sign: a lighter source below or a heavier one
        // above lets this block trade places.
        if (isSwappableSource(level, below) && liquidDensity(level, below) < density) {
            return true;
        }
        return isSwappableSource(level, above) && liquidDensity(level, above) > density;
    }

    /**
     * One vertical settling step: a heavy block falls into open space below, a light one rises
     * into open space above (or vanishes past the build limit), and otherwise swaps with a
     * lighter source below or a heavier source above.
     */
    private boolean stepVertical(Level level, BlockPos pos, PotionSourceBlockEntity potion) {
        int density = potion.density();
        BlockPos below = pos.below();
        BlockPos above = pos.above();
        // Falling checks the build limit first so the block never tries to move below the world.
        if (density > 0 && !level.isOutsideBuildHeight(below) && enterable(level, below)) {
            // When an open pipe faces the hole beside a denser layer, the block waits and
            // reschedules so that layer settles first.
            if (facedByOpenPipe(level, below) && denserStratumBeside(level, below, density)) {
                // An open pipe faces the hole and a denser liquid sits beside it: wait.
                level.scheduleTick(pos, this, BUOYANCY_DELAY_TICKS);
                return true;
            }
            moveTo(level, pos, potion, below);
            return true;
        }
        // Only light blocks vanish at the top; a heavy block at the bottom limit just stays.
        if (density < 0 && level.isOutsideBuildHeight(above)) {
            // Rising past the build limit: the block is removed.
            OWN_MOVE.set(true);
            try {
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            } finally {
                OWN_MOVE.set(false);
            }
            return true;
        }
        if (density < 0 && enterable(level, above)) {
            moveTo(level, pos, potion, above);
            return true;
        }
        if (isSwappableSource(level, below) && liquidDensity(level, below) < density) {
            swap(level, pos, potion, below);
            level.scheduleTick(pos, this, BUOYANCY_DELAY_TICKS);
            level.scheduleTick(below, this, BUOYANCY_DELAY_TICKS);
            return true;
        }
        if (isSwappableSource(level, above) && liquidDensity(level, above) > density) {
            swap(level, pos, potion, above);
            level.scheduleTick(pos, this, BUOYANCY_DELAY_TICKS);
            level.scheduleTick(above, this, BUOYANCY_DELAY_TICKS);
            return true;
        }
        return false;
    }

    /** True when a potion source at least 2 denser sits level with {@code hole}. */
    private static boolean denserStratumBeside(Level level, BlockPos hole, int density) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos next = hole.relative(side);
            if (isSwappableSource(level, next)
                    && level.getBlockEntity(next) instanceof PotionSourceBlockEntity other
                    && other.density() >= density + 2) {
                return true;
            }
        }
        return false;
    }

    private static boolean samePotion(Level level, BlockPos pos, PotionSourceBlockEntity potion) {
        if (level.getBlockEntity(pos) instanceof PotionSourceBlockEntity other) {
            // Sameness here is only equal density; two different payloads of equal density are
            // treated as the same and not swapped.
            return other.density() == potion.density();
        }
        return false;
    }

    private static boolean isSwappableSource(Level level, BlockPos pos) {
        FluidState state = level.getFluidState(pos);
        // Only full sources inside a liquid block can be swapped; waterlogged blocks have a source
        // fluid but are not liquid blocks.
        return !state.isEmpty() && state.isSource() && level.getBlockState(pos).getBlock() instanceof LiquidBlock;
    }

    /** Density of the liquid at {@code pos}: a potion block's own value, else the fluid's. */
    private static int liquidDensity(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof PotionSourceBlockEntity other) {
            return other.density();
        }
        return level.getFluidState(pos).getFluidType().getDensity();
    }

    private static void swap(Level level, BlockPos pos, PotionSourceBlockEntity potion, BlockPos other) {
        CompoundTag tag = potion.getPayload().copy();
        // Two potion sources trade payloads in place, keeping both blocks and their block entities
        // where they are.
        if (level.getBlockEntity(other) instanceof PotionSourceBlockEntity otherPotion) {
            CompoundTag otherTag = otherPotion.getPayload().copy();
            potion.setPayload(otherTag);
            otherPotion.setPayload(tag);
            return;
        }
        // Against a plain liquid the block states themselves are exchanged; the payload copy is
        // taken first because replacing this cell drops its block entity.
        BlockState state = level.getBlockState(pos);
        BlockState otherState = level.getBlockState(other);
        OWN_MOVE.set(true);
        try {
            level.setBlock(pos, otherState, 3);
            level.setBlock(other, state, 3);
        } finally {
            OWN_MOVE.set(false);
        }
        if (level.getBlockEntity(other) instanceof PotionSourceBlockEntity moved) {
            moved.setPayload(tag);
        }
    }

    /**
     * Find the carrier for the mixed-potion liquid cell at {@code origin}: breadth-first
     * out through connected mixed-potion liquid to the first {@link PotionSourceBlockEntity},
     * visiting at most 64 cells.
     */
    public static @Nullable PotionSourceBlockEntity findCarrier(BlockGetter getter, BlockPos origin) {
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        Set<BlockPos> visited = new HashSet<>();
        frontier.add(origin);
        visited.add(origin);
        // Neighbours are queued only if their fluid is a mixed-potion fluid, so the search never
        // leaves the connected liquid.
        int budget = 64; // runaway guard for large fluid spreads
        // The budget counts polled cells, so at most 64 positions are examined even in a wide
        // spread; past that no carrier is returned.
        while (!frontier.isEmpty() && budget-- > 0) {
            BlockPos pos = frontier.poll();
            if (getter.getBlockEntity(pos) instanceof PotionSourceBlockEntity carrier) {
                return carrier;
            }
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                if (visited.add(next)
                        && CompatFluidsNeoForge.isMixedPotionFluid(getter.getFluidState(next).getType())) {
                    frontier.add(next);
                }
            }
        }
        return null;
    }

    @Override
    public ItemStack pickupBlock(@Nullable Player player, LevelAccessor level, BlockPos pos, BlockState state) {
        // Copy first: super.pickupBlock removes the source block, and its carrier with it.
        CompoundTag tag = level.getBlockEntity(pos) instanceof PotionSourceBlockEntity potion
                ? potion.getPayload().copy() : new CompoundTag();
        ItemStack bucket = super.pickupBlock(player, level, pos, state);
        // An empty bucket or a block without payload gets no custom data and keeps its default
        // name.
        if (!bucket.isEmpty() && !tag.isEmpty()) {
            bucket.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            MixedPotionData.readComposition(tag).ifPresent(comp ->
                    bucket.set(DataComponents.CUSTOM_NAME, Component
                            .literal(bucketName(tag, comp)).withStyle(
                                    (UnaryOperator<Style>) s -> s.withItalic(false))));
        }
        return bucket;
    }

    /** Display name for a bucket holding this payload. */
    private static String bucketName(CompoundTag tag, MixedPotionComposition comp) {
        BottleType bottle = MixedPotionData.readBottleType(tag);
        GasType gas = MixedPotionData.readGasType(tag);
        String name = comp.displayName(bottle, gas);
        // Dormant payloads get the dormant form of the display name before the bucket suffix.
        if (TriggerBlockData.isDormant(tag)) {
            name = TriggerBlockData.dormantName(name);
        }
        return name + " Bucket";
    }
}
