package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Live flow state of a retort pipe: the flowing fluid, its travel faces through this pipe and
 * its distance from the source. A flow mark goes stale after {@link #FADE_TICKS}; the window
 * drives the drain animation.
 */
public class RetortPipeBlockEntity extends SmartBlockEntity {

    /** Game ticks until a flow mark counts as stale (drain animation runs over this span). */
    public static final int FADE_TICKS = 40;
    /** Ticks of the fade that ramp linearly 1→0; before that the flow holds at full alpha. */
    private static final int FADE_RAMP = 12;
    /** Minimum interval between same-flow notifyUpdates (keeps the client fill coasting
     *  smoothly without spamming packets every tick). */
    private static final int RESYNC_TICKS = 20;

    private FluidStack flowing = FluidStack.EMPTY;
    /**
     * Long.MIN_VALUE makes now - lastFlow overflow to a negative number, so the first mark counts
     * as idle through the null check on flowing, not by elapsed time.
     */
    private long lastFlow = Long.MIN_VALUE;
    // Flow direction through THIS cell: `entry` is the face shared with the cell the flow came
    // from, `exit` the face shared with the cell it's headed to. `dist` = segments back to the
    // source. Null directions when marked without a route.
    private Direction flowEntry;
    private Direction flowExit;
    private int flowDist;

    public RetortPipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.RETORT_PIPE_ENTITY.get(), pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No behaviours.
    }

    /** Mark (or refresh) this pipe with flowing content. A changed fluid, route or distance,
     *  or an elapsed resync interval, triggers a sync. */
    public void markFlow(FluidStack fluid) {
        markFlow(fluid, null, null, 0);
    }

    /** As above, plus the travel direction (entry/exit faces in network terms) and segment
     *  distance from the source, so the renderer can orient the stream on the lane and
     *  let the tail fade with distance. */
    public void markFlow(FluidStack fluid, Direction entry, Direction exit, int dist) {
        if (level == null || level.isClientSide || fluid == null || fluid.isEmpty())
            return;
        long now = level.getGameTime();
        // Directions are enums, so reference comparison is exact; a change of amount alone is
        // never structural, since only one unit is stored.
        boolean structural = !FluidStack.isSameFluidSameComponents(flowing, fluid)
                || entry != flowEntry || exit != flowExit || dist != flowDist;
        boolean resync = now - lastFlow >= RESYNC_TICKS;
        // Idle means never marked or past the fade window; only that edge pokes comparators, so
        // steady flow does not update neighbours every tick.
        boolean wasIdle = flowing.isEmpty() || now - lastFlow > FADE_TICKS;
        // Only the fluid type and components matter, so the amount is pinned to 1.
        flowing = fluid.copyWithAmount(1);
        flowEntry = entry;
        flowExit = exit;
        flowDist = dist;
        lastFlow = now;
        if (structural || resync)
            notifyUpdate();
        // Idle → flowing edge: let comparators re-read this block.
        if (wasIdle)
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        // One scheduled block tick just after the fade window so the stale edge is seen too;
        // skipped while one is already pending.
        if (!level.getBlockTicks().hasScheduledTick(worldPosition, getBlockState().getBlock()))
            level.scheduleTick(worldPosition, getBlockState().getBlock(), FADE_TICKS + 1);
    }

    /** True while the flow mark hasn't faded. */
    public boolean isFlowActive() {
        return !getFlowing().isEmpty();
    }

    /** Current flow content, or EMPTY when it has faded past the window. */
    public FluidStack getFlowing() {
        // The flow is still active at exactly FADE_TICKS ticks after the mark and stale from
        // FADE_TICKS + 1.
        if (level == null || flowing.isEmpty() || level.getGameTime() - lastFlow > FADE_TICKS)
            return FluidStack.EMPTY;
        return flowing;
    }

    /** Alpha multiplier for rendering: 1.0 right after a mark, ramping to 0 at the end of the
     *  fade window. */
    public float getFlowStrength() {
        if (level == null || flowing.isEmpty())
            return 0;
        long since = level.getGameTime() - lastFlow;
        if (since > FADE_TICKS)
            return 0;
        long holdUntil = FADE_TICKS - FADE_RAMP;
        // With 40 and 12, alpha holds at 1 up to tick 28, then falls (40 - since) / 12: about 0.5
        // at tick 34 and 0 at tick 40.
        return since <= holdUntil ? 1 : (FADE_TICKS - since) / (float) FADE_RAMP;
    }

    /** Travel direction through this cell: shared face with the source (null = unrouted mark). */
    public Direction getFlowEntry() {
        return flowEntry;
    }

    /** Travel direction through this cell: shared face with the destination (null = unrouted mark). */
    public Direction getFlowExit() {
        return flowExit;
    }

    /** Segments back to the source — drives distance-based tail fading. */
    public int getFlowDist() {
        return flowDist;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // Nothing is written while empty, so read restores EMPTY and a Long.MIN_VALUE lastFlow.
        if (!flowing.isEmpty()) {
            tag.put("Flowing", flowing.save(registries));
            tag.putLong("LastFlow", lastFlow);
            if (flowEntry != null)
                tag.putInt("FlowEntry", flowEntry.get3DDataValue());
            if (flowExit != null)
                tag.putInt("FlowExit", flowExit.get3DDataValue());
            tag.putInt("FlowDist", flowDist);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        flowing = tag.contains("Flowing")
                ? FluidStack.parseOptional(registries, tag.getCompound("Flowing"))
                : FluidStack.EMPTY;
        lastFlow = tag.contains("LastFlow") ? tag.getLong("LastFlow") : Long.MIN_VALUE;
        // Directions are only written alongside a flow.
        flowEntry = tag.contains("FlowEntry") ? Direction.from3DDataValue(tag.getInt("FlowEntry")) : null;
        flowExit = tag.contains("FlowExit") ? Direction.from3DDataValue(tag.getInt("FlowExit")) : null;
        // A missing key reads as 0, so an empty or unrouted tag restores distance 0.
        flowDist = tag.getInt("FlowDist");
    }
}
