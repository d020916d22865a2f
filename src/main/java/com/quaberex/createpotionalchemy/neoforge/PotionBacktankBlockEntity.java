/*
 * Stores potion fluid in a tank of CAPACITY mB and lets other code reach it through a blending
 * wrapper around that tank. The server tick compares the tank with the last synced snapshot and
 * pushes a client update only when the fluid kind changes or the fill moves to another level. The
 * tank is written under "Tank" both for saving and for the client update tag, so disk and network
 * carry the same data.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/** Holds the stored potion fluid. */
public class PotionBacktankBlockEntity extends BlockEntity {
    public static final int CAPACITY = 4000;

    /**
     * A fluid is accepted if it is utility ammo or resolves to a potion composition when probed at
     * 250 mB.
     */
    private final FluidTank tank = new FluidTank(CAPACITY,
            stack -> UtilityAmmo.isAmmo(stack) || CreatePotionFluidAccess.resolve(stack, 250).isPresent());
    /**
     * Handed out by fluidHandler, so outside fills and drains pass through this wrapper rather
     * than the raw tank.
     */
    private final BlendingFluidHandler blending = new BlendingFluidHandler(tank);

    /** The fluid last pushed to clients; resynced only when the fill level or
     *  the stored kind changes. */
    private FluidStack lastSynced = FluidStack.EMPTY;

    public PotionBacktankBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlocks.POTION_BACKTANK_ENTITY.get(), pos, blockState);
    }

    public IFluidHandler fluidHandler() {
        return blending;
    }

    public FluidStack fluid() {
        return tank.getFluid();
    }

    /**
     * Writes the tank directly, not through the blending handler, then marks the block entity
     * dirty for saving.
     */
    public void setFluid(FluidStack stack) {
        tank.setFluid(stack);
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PotionBacktankBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        FluidStack now = be.tank.getFluid();
        boolean kindChanged = !FluidStack.isSameFluidSameComponents(now, be.lastSynced);
        // Small amount changes cause no resync: 600 mB and 900 mB both fall in level 1, while 1000
        // mB is level 2.
        boolean amountChanged = bucket(now.getAmount()) != bucket(be.lastSynced.getAmount());
        if (kindChanged || amountChanged) {
            // A copy, so later changes to the tank's stack do not alter the snapshot being
            // compared against.
            be.lastSynced = now.copy();
            // Queues a block update to clients, whose data comes from getUpdatePacket and
            // getUpdateTag.
            serverLevel.getChunkSource().blockChanged(pos);
            be.setChanged();
        }
    }

    /** Eight levels over the tank's capacity. */
    private static int bucket(int amount) {
        // Integer division: 0 mB gives 0, 499 mB gives 0, 500 mB gives 1, and a full 4000 mB gives
        // 8.
        return amount * 8 / CAPACITY;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        tank.readFromNBT(registries, tag.getCompound("Tank"));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The tank is added to the base tag so clients receive the same "Tank" data that is saved.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
