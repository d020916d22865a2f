package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the paint colour of a placed {@link ColoredFroglightBlock}.
 */
public class ColoredFroglightBlockEntity extends BlockEntity {
    /**
     * Opaque white until a colour is set, matching an unpainted item.
     */
    private int color = 0xFFFFFFFF;

    public ColoredFroglightBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.COLORED_FROGLIGHT_ENTITY.get(), pos, state);
    }

    public int colorArgb() { return color; }

    public void setColor(int argb) {
        this.color = argb;
        // setChanged marks the chunk for saving before clients are told.
        setChanged();
        // Flag 3 sends the change to clients, which then retint the block.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key must match the one loadAdditional reads.
        tag.putInt("Color", color);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key keeps the white default rather than reading 0, which would be transparent
        // black.
        color = tag.contains("Color") ? tag.getInt("Color") : 0xFFFFFFFF;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // The initial chunk sync carries the colour as well, not only later updates.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag, so it includes the colour.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
