/*
 * Stores one item stack per rack slot and keeps the client's copy in step with the server's. put
 * and take change a slot and then call sync, which marks the entity dirty and, on the server,
 * sends a block update. The update packet and update tag carry the same item data as the save.
 * Loading that data on the client asks for fresh model data and a remesh, so the rendered bottles
 * match the slots. Empty slots hold ItemStack.EMPTY, never null.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PlacedBottlesModel;
import com.quaberex.createpotionalchemy.neoforge.client.VialRackModel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Holds the vials placed on a rack. The client feeds the vial stacks to
 * {@link VialRackModel} through {@link #getModelData()}.
 */
public class VialRackBlockEntity extends BlockEntity {
    /**
     * The size comes from VialRackBlock.SLOTS. NonNullList rejects null, so a free slot is
     * ItemStack.EMPTY.
     */
    private final NonNullList<ItemStack> vials = NonNullList.withSize(VialRackBlock.SLOTS, ItemStack.EMPTY);

    public VialRackBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.VIAL_RACK_ENTITY.get(), pos, state);
    }

    /**
     * Returns the live list, not a copy, so edits made through it skip sync.
     */
    public NonNullList<ItemStack> vials() {
        return vials;
    }

    /**
     * An out-of-range slot gives EMPTY instead of throwing.
     */
    public ItemStack vial(int slot) {
        return slot >= 0 && slot < vials.size() ? vials.get(slot) : ItemStack.EMPTY;
    }

    /**
     * Scans upward from slot 0. A result of -1 means every slot is filled.
     */
    public int firstFree() {
        for (int i = 0; i < vials.size(); i++) if (vials.get(i).isEmpty()) return i;
        return -1;
    }

    /**
     * Scans downward from the last slot. A result of -1 means the rack is empty.
     */
    public int lastFilled() {
        for (int i = vials.size() - 1; i >= 0; i--) if (!vials.get(i).isEmpty()) return i;
        return -1;
    }

    public void put(int slot, ItemStack vial) {
        // An out-of-range slot is ignored, with no sync.
        if (slot >= 0 && slot < vials.size()) {
            vials.set(slot, vial);
            sync();
        }
    }

    /**
     * Returns whatever was in the slot, possibly EMPTY, and leaves the slot empty.
     */
    public ItemStack take(int slot) {
        if (slot < 0 || slot >= vials.size()) return ItemStack.EMPTY;
        ItemStack stack = vials.get(slot);
        vials.set(slot, ItemStack.EMPTY);
        sync();
        return stack;
    }

    private void sync() {
        setChanged();
        // Only the server sends the block update; on the client just setChanged runs.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    private void remesh() {
        // Client only: requestModelDataUpdate makes getModelData run again, and PlacedBottlesModel
        // rebuilds the mesh at this position.
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            PlacedBottlesModel.remesh(worldPosition);
        }
    }

    @Override
    public ModelData getModelData() {
        // List.copyOf gives the model an unmodifiable list copy, so later slot edits do not change
        // the list it holds; the stacks themselves are shared.
        return ModelData.builder().with(VialRackModel.VIALS, List.copyOf(vials)).build();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        ContainerHelper.saveAllItems(tag, vials, provider);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        // Clearing first means slots absent from the tag end up empty rather than keeping old
        // stacks.
        vials.clear();
        ContainerHelper.loadAllItems(tag, vials, provider);
        // On the server this does nothing, because remesh checks isClientSide.
        remesh();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        // The update tag is the full saved item list, so a client receiving it gets the whole
        // rack.
        saveAdditional(tag, provider);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Sends the client's update tag through loadAdditional, which also triggers the remesh.
        loadAdditional(tag, provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // ClientboundBlockEntityDataPacket.create builds its payload from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
