/*
 * Holds a placed cake's gel data and a separate veil tint, saves both to NBT, and syncs them to
 * clients so rendering can read the colors. Data is written by setData at runtime and by
 * loadAdditional on load. setData picks the veil tint once on the server, marks the entity dirty
 * and pushes a block update, which reaches clients through getUpdateTag and getUpdatePacket.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ChocolateGelCakeBlockEntity extends BlockEntity {
    private GelData data;
    /**
     * 0 means no tint has been chosen yet; a chosen tint always has alpha 0xFF, so it is never 0.
     */
    private int veilTint;

    public ChocolateGelCakeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.CHOCOLATE_GEL_CAKE_ENTITY.get(), pos, state);
    }

    public GelData data() { return data; }

    /**
     * Returns opaque white when no data is set.
     */
    public int colorArgb() { return data == null ? 0xFFFFFFFF : data.colorArgb(); }

    public int overlayTint() {
        if (data == null) return 0xFFFFFFFF;
        // Veil data uses the random tint once one exists; until then, and for data without a veil,
        // the gel color is used.
        return data.hasVeil() && veilTint != 0 ? veilTint : data.colorArgb();
    }

    public void setData(GelData data) {
        this.data = data;
        // The tint is rolled only on the server and only while none exists, so later setData calls
        // keep the first tint; clients get it through the synced tag.
        if (data != null && data.hasVeil() && veilTint == 0 && level != null && !level.isClientSide) {
            // A random hue at saturation 0.7 and value 0.85; the RGB result is masked to 24 bits
            // and given full alpha.
            int rgb = Mth.hsvToRgb(level.getRandom().nextFloat(), 0.7f, 0.85f);
            veilTint = 0xFF000000 | rgb & 0xFFFFFF;
        }
        setChanged();
        // Flag 3 both notifies neighbours and sends the change to clients, which triggers
        // getUpdatePacket.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // If encoding fails, an empty compound is written instead of throwing.
        if (data != null) tag.put("GelData", GelData.CODEC.encodeStart(NbtOps.INSTANCE, data).result().orElse(new CompoundTag()));
        if (veilTint != 0) tag.putInt("VeilTint", veilTint);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing tag and a failed parse both leave data null.
        data = tag.contains("GelData") ? GelData.CODEC.parse(NbtOps.INSTANCE, tag.get("GelData")).result().orElse(null) : null;
        // getInt gives 0 when the key is absent, which is the same as "no tint".
        veilTint = tag.getInt("VeilTint");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        // Reuses the save format, so the client's loadAdditional reads the same keys.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
