package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.content.fluids.PipeConnection;
import com.simibubi.create.content.fluids.pipes.valve.FluidValveBlock;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.Optional;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** Reads its back neighbor's held Mixed Potion fluid and sprays it shot by shot. */
public class NozzleBlockEntity extends BlockEntity {
    /** Amount used to resolve a fluid into a sprayable brew. */
    private static final int PER_SHOT_MB = 250;
    /** Fraction of the gap to the sampled flow that the smoothed rate closes each tick. */
    private static final float FLOW_SMOOTHING = 0.15f;

    private final SprayState spray = new SprayState();
    /** Smoothed mB/tick of incoming flow; the spray speed and the firing floor key off it. */
    private float flowRate;

    static final int BUFFER_CAPACITY_MB = 1000;
    /** Internal buffer for pipe-fed fluid; accepts only fluids that resolve into a sprayable brew. */
    private final FluidTank buffer =
            new FluidTank(BUFFER_CAPACITY_MB, stack -> CreatePotionFluidAccess.resolve(stack, PER_SHOT_MB).isPresent());
    /** The pipe-facing capability, filling the buffer through a blending handler. */
    private final IFluidHandler intake = new MeteredIntake(new BlendingFluidHandler(buffer, true));

    /** Largest amount offered to the intake in the game tick {@code offerGameTime}. */
    private long offerGameTime = Long.MIN_VALUE;
    private int offeredMbThisTick;

    /** The loaded brew as a 1 mB representative, synced to the client through the update tag. */
    private FluidStack loaded = FluidStack.EMPTY;
    /** Server-side blockChanged gate: the brew last sent on the update tag. */
    private FluidStack lastSyncedKind = FluidStack.EMPTY;

    /** The spray speed as last told by the server, drawn by the spray preview. */
    private float syncedVelocityScale = 1f;
    /** Same gate as {@link #lastSyncedKind}, for the spray speed. */
    private float lastSentScale = 1f;

    public NozzleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.NOZZLE_ENTITY.get(), pos, state);
    }

    /** Highest pressure on the source's pipe connection facing the nozzle, or -1 when there is none. */
    private float pipePressureBehind(ServerLevel serverLevel, BlockPos sourcePos, Direction facing) {
        FluidTransportBehaviour transport = BlockEntityBehaviour.get(serverLevel, sourcePos, FluidTransportBehaviour.TYPE);
        if (transport == null) return -1f;
        PipeConnection connection = transport.getConnection(facing);
        if (connection == null || !connection.hasPressure()) return -1f;
        Couple<Float> pressure = connection.getPressure();
        return Math.max(pressure.getFirst(), pressure.getSecond());
    }

    public FluidStack loadedFluid() {
        return loaded;
    }

    /** Only the back face (or a sideless query) exposes the intake; every other side gets null. */
    public IFluidHandler intake(Direction side) {
        Direction back = getBlockState().getValue(NozzleBlock.FACING).getOpposite();
        return side == null || side == back ? intake : null;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, NozzleBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel) || !(state.getBlock() instanceof NozzleBlock)) {
            return;
        }

        Direction facing = state.getValue(NozzleBlock.FACING);
        BlockPos sourcePos = pos.relative(facing.getOpposite());
        BlockState source = serverLevel.getBlockState(sourcePos);
        // A closed fluid valve behind the nozzle cuts the flow, so shut the spray off.
        if (source.getBlock() instanceof FluidValveBlock && !source.getValue(FluidValveBlock.ENABLED)) {
            be.flowRate = 0f;
            return;
        }
        IFluidHandler handler = serverLevel.getCapability(Capabilities.FluidHandler.BLOCK, sourcePos, facing);
        // Without a fluid handler behind, the nozzle is fed by a pipe pushing into its own buffer;
        // otherwise it peeks at the source with a simulated drain.
        boolean pipeFed = handler == null;
        // A simulated drain only peeks; fluid leaves the source once a shot reports its drained
        // amount.
        FluidStack available = pipeFed ? be.buffer.getFluid() : handler.drain(PER_SHOT_MB, IFluidHandler.FluidAction.SIMULATE);
        Optional<MixedPotionProcessor.Resolved> resolved = available.isEmpty()
                ? Optional.empty()
                : CreatePotionFluidAccess.resolve(available, PER_SHOT_MB);
        // Sync the loaded brew to the client whenever it changes.
        FluidStack kind = resolved.isEmpty() ? FluidStack.EMPTY : available.copyWithAmount(1);
        if (!FluidStack.isSameFluidSameComponents(kind, be.lastSyncedKind)) {
            be.loaded = kind;
            be.lastSyncedKind = kind;
            serverLevel.getChunkSource().blockChanged(pos);
            be.setChanged();
        }
        // The loaded brew is synced before this return, so an unusable fluid still clears the
        // client's view.
        if (resolved.isEmpty()) return;
        // A redstone signal halts firing but leaves the smoothed rate frozen at its current value.
        if (level.hasNeighborSignal(pos)) return;

        SprayType profile = ((NozzleBlock) state.getBlock()).sprayType();
        float sample;
        if (pipeFed) {
            // Prefer the pipe's pressure; without one, use what was offered to the intake this or the last tick.
            float pressure = be.pipePressureBehind(serverLevel, sourcePos, facing);
            sample = pressure >= 0f
                    ? pressure / 2f
                    : (serverLevel.getGameTime() - be.offerGameTime <= 1
                            ? be.offeredMbThisTick : 0);
        } else {
            sample = available.getAmount();
        }
        // Clamp the sample before smoothing so a single spike can't drag the rate past the profile's maximum.
        sample = Math.min(sample, profile.maxFlowMbPerTick());
        // Exponential smoothing: with a rate of 0 and a sample of 100, the rate becomes 15, then
        // 27.75 on the next tick.
        be.flowRate += (sample - be.flowRate) * FLOW_SMOOTHING;
        // Under the floor nothing fires.
        if (be.flowRate < profile.minFlowMbPerTick()) return;

        be.spray.velocityScale = profile.velocityScaleFor(be.flowRate);
        // Only resync the speed once it has moved noticeably from the last value sent.
        if (Math.abs(be.spray.velocityScale - be.lastSentScale) >= 0.05f) {
            be.lastSentScale = be.spray.velocityScale;
            serverLevel.getChunkSource().blockChanged(pos);
        }

        MixedPotionComposition mixedPotion = resolved.get().composition();
        BottleType bottleType = resolved.get().bottleType();
        // A pipe-fed nozzle waits until its buffer holds enough for the first stage.
        if (pipeFed && be.buffer.getFluidAmount() < SprayProfiles.stage(profile, bottleType, 0).drainMb()) return;

        // Forces full alpha on the brew's RGB colour.
        int fullColor = 0xff000000 | (mixedPotion.color() & 0xffffff);
        Vec3 direction = new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
        // 0.55 puts the origin just past the nozzle face, inside the neighbouring cell.
        Vec3 origin = Vec3.atCenterOf(pos).add(direction.scale(0.55));
        // Don't fire when the muzzle cell is blocked.
        if (!serverLevel.getBlockState(BlockPos.containing(origin)).canBeReplaced()) return;
        // fire returns the amount actually used, and only that much is drained afterwards.
        int drained =
                MixedPotionOpenPipeEffectHandler.fire(
                        serverLevel, pos, origin, direction, mixedPotion, fullColor, bottleType, be.spray, profile);
        if (drained > 0) {
            if (pipeFed) {
                be.buffer.drain(drained, IFluidHandler.FluidAction.EXECUTE);
                be.setChanged();
            } else {
                handler.drain(drained, IFluidHandler.FluidAction.EXECUTE);
            }
        }
    }

    /** The update tag: the loaded brew plus the spray speed the preview draws. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.put("Loaded", loaded.saveOptional(registries));
        tag.putFloat("VelScale", spray.velocityScale);
        return tag;
    }

    /** On the client, the speed last synced from the server; on the server, the live spray speed. */
    public float previewVelocityScale() {
        return level != null && level.isClientSide ? syncedVelocityScale : spray.velocityScale;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The buffer persists so a reload doesn't lose fluid that hasn't been sprayed yet.
        tag.put("Buffer", buffer.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loaded = FluidStack.parseOptional(registries, tag.getCompound("Loaded"));
        buffer.readFromNBT(registries, tag.getCompound("Buffer"));
        // The spray speed is read only when present, keeping the default of 1 otherwise.
        if (tag.contains("VelScale")) syncedVelocityScale = tag.getFloat("VelScale");
    }

    /** Fill delegate that records the largest amount offered per game tick; draining is refused. */
    private final class MeteredIntake implements IFluidHandler {
        private final IFluidHandler delegate;

        private MeteredIntake(IFluidHandler delegate) {
            this.delegate = delegate;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Every offer, simulated ones included, counts toward the per-tick maximum.
            if (resource != null && !resource.isEmpty() && level != null) {
                long now = level.getGameTime();
                // A new game tick resets the counter, so only the largest single offer within one
                // tick is kept.
                if (now != offerGameTime) {
                    offerGameTime = now;
                    offeredMbThisTick = 0;
                }
                offeredMbThisTick = Math.max(offeredMbThisTick, resource.getAmount());
            }
            int filled = delegate.fill(resource, action);
            // The buffer changed; mark the block entity dirty.
            if (action.execute() && filled > 0) setChanged();
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Draining is refused, so pipes can only push fluid into the buffer.
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public int getTanks() {
            return delegate.getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            return delegate.getFluidInTank(tank);
        }

        @Override
        public int getTankCapacity(int tank) {
            return delegate.getTankCapacity(tank);
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            return delegate.isFluidValid(tank, stack);
        }
    }

}
