package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * State for a {@link PotionSourceBlock}: the mixed-potion payload of this block, plus the colour
 * the client draws it with.
 */
public class PotionSourceBlockEntity extends BlockEntity {

    private CompoundTag payload = new CompoundTag();

    /** Lazily computed density of the payload; {@link Integer#MIN_VALUE} means not yet computed. */
    private int cachedDensity = Integer.MIN_VALUE;

    /** Earliest game time at which this source is touched again. */
    public long nextTouchTime;

    /** Client-side colour taken from the update tag; negative when none has arrived. */
    private int clientColor = -1;

    public PotionSourceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.POTION_SOURCE_ENTITY.get(), pos, state);
    }

    /** The density of a mixed-potion fluid stack carrying this block's payload. */
    public int density() {
        // The sentinel means a density of exactly Integer.MIN_VALUE is never cached and would be
        // recomputed on each call.
        if (cachedDensity == Integer.MIN_VALUE) {
            // The density is taken for a 1000 mB stack built from a copy of the payload, so
            // building the stack cannot change the stored tag.
            FluidStack stack = NeoForgeFluidStackAdapter.mixedPotionStack(1000, payload.copy());
            cachedDensity = stack.getFluid().getFluidType().getDensity(stack);
        }
        return cachedDensity;
    }

    public CompoundTag getPayload() {
        return payload;
    }

    public void setPayload(CompoundTag payload) {
        // Null becomes an empty tag; any other tag is copied so later changes by the caller do not
        // reach this block.
        this.payload = payload == null ? new CompoundTag() : payload.copy();
        // Cleared before anything reads density again, so it is recomputed from the new payload.
        cachedDensity = Integer.MIN_VALUE;
        setChanged();
        // Only the server pushes the update; the packet carries the colour from getUpdateTag.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** The colour from the payload, else the client-side cached colour, else {@code fallback}. */
    public int color(int fallback) {
        CompoundTag potion = MixedPotionData.unwrap(payload);
        // A colour in the payload wins; on the client the payload is normally empty, so the
        // received colour is used.
        if (potion.contains("color", net.minecraft.nbt.Tag.TAG_INT)) return potion.getInt("color");
        return clientColor >= 0 ? clientColor : fallback;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key reads as an empty tag, matching saveAdditional, which skips an empty
        // payload.
        payload = tag.getCompound("Payload");
        if (tag.contains("Color", net.minecraft.nbt.Tag.TAG_INT)) {
            int arrived = tag.getInt("Color");
            // The re-render runs only when the colour actually changed, so repeated identical
            // updates cause no extra redraws.
            if (level != null && level.isClientSide && arrived != clientColor) {
                clientColor = arrived;
                // Re-render with the newly arrived colour.
                level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
            } else clientColor = arrived;
        }
        cachedDensity = Integer.MIN_VALUE; // a reloaded/updated payload recomputes lazily
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only a non-empty payload is persisted; an absent key loads as an empty tag.
        if (!payload.isEmpty()) tag.put("Payload", payload.copy());
    }

    @Override
    public void setRemoved() {
        if (level != null) {
            // The client records the drawn colour with no payload, and the server records the
            // payload with no colour, so each side keeps only what it holds.
            if (level.isClientSide) {
                // Remember the vacated position with the colour it was drawn in.
                GhostCarriers.record(level, getBlockPos(), null, color(-1));
            } else if (!payload.isEmpty()) {
                GhostCarriers.record(level, getBlockPos(), payload, -1);
            }
        }
        super.setRemoved();
    }

    /** The client only receives the colour, not the payload. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // With no colour in the payload or from the client, 0x385DC6 is sent.
        tag.putInt("Color", color(0x385DC6));
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
