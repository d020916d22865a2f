package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds the gel data of a placed {@link GelBlock}, which gives the block its tint and its drop.
 */
public class GelBlockEntity extends BlockEntity {
    /**
     * Null for a block placed from a stack without gel data.
     */
    private GelData data;

    public GelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.GEL_BLOCK_ENTITY.get(), pos, state);
    }

    public GelData data() { return data; }

    /**
     * White is the neutral tint used when no gel data is set.
     */
    public int colorArgb() { return data == null ? 0xFFFFFFFF : data.colorArgb(); }

    public void setData(GelData data) {
        this.data = data;
        setChanged();
        // Flag 3 notifies neighbours and sends the change to clients, which then read
        // getUpdateTag and retint the block.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An encoding error still writes the key, with an empty compound in place of the data.
        if (data != null) tag.put("GelData", GelData.CODEC.encodeStart(NbtOps.INSTANCE, data).result().orElse(new CompoundTag()));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key and data that fails to parse both leave the block with no gel data, so it
        // shows white.
        data = tag.contains("GelData") ? GelData.CODEC.parse(NbtOps.INSTANCE, tag.get("GelData")).result().orElse(null) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses the save format so clients get the gel data for the tint.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // This packet carries getUpdateTag, so the gel data set by setData reaches clients with
        // the block update.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
