/*
 * Keeps one placed flask stack and exposes its liquid through a single-tank fluid handler that
 * reads from and writes to that stack. Every change goes through sync, which marks the entity
 * dirty and, on the server, sends a block update. Clients get the same NBT through the update tag
 * or packet, and loadAdditional then refreshes the client model. The fill fraction is the stack's
 * fluid amount divided by the flask's capacity.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.PlacedBottlesModel;
import com.quaberex.createpotionalchemy.neoforge.client.PlacedFlaskModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

/**
 * Holds the flask item stack placed in the world. The liquid itself lives as fluid components on
 * the stack, so this entity only stores the stack and keeps the client model in step with it.
 */
public class PlacedFlaskBlockEntity extends BlockEntity {

    /**
     * Empty means nothing is placed; the accessors and handler methods check this before reading
     * fluid data.
     */
    private ItemStack flask = ItemStack.EMPTY;

    public PlacedFlaskBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.PLACED_FLASK_ENTITY.get(), pos, state);
    }

    public ItemStack flask() {
        return flask;
    }

    public void setFlask(ItemStack stack) {
        // Only one flask is stored, whatever count the caller's stack has, and the copy keeps
        // later changes to the caller's stack out of the block.
        flask = stack.copyWithCount(1);
        sync();
    }

    /** Removes and returns the stored flask, leaving the placed block empty. */
    public ItemStack take() {
        // The stored instance itself is handed back, with no copy, since the block no longer
        // refers to it.
        ItemStack taken = flask;
        flask = ItemStack.EMPTY;
        sync();
        return taken;
    }

    public FluidStack contents() {
        return flask.isEmpty() ? FluidStack.EMPTY : PotionBacktankItem.fluidOf(flask);
    }

    public float fill() {
        FluidStack fluid = contents();
        int cap = MixingFlaskItem.capacityOf(flask);
        // For example, 250 mB in a 1000 mB flask gives 0.25; an amount above capacity clamps to 1,
        // and a zero or negative capacity gives 0 instead of dividing by it.
        return fluid.isEmpty() || cap <= 0 ? 0F : Math.min(1F, fluid.getAmount() / (float) cap);
    }

    /**
     * A fluid-handler view over the flask's liquid. The liquid lives as fluid components on the
     * stored flask item, so this is always read fresh from, and written straight back to, the stack.
     *
     * <p>Fills go through {@link BlendingFluidHandler}, so an incoming fluid is combined with what
     * the flask already holds.
     */
    public IFluidHandler fluidHandler() {
        return new IFluidHandler() {
            @Override public int getTanks() { return 1; }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return contents();
            }

            @Override
            public int getTankCapacity(int tank) {
                return flask.isEmpty() ? 0 : MixingFlaskItem.capacityOf(flask);
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return CompatFluidsNeoForge.isMixedPotionFluid(stack.getFluid());
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                // Nothing is accepted without a flask or for any fluid other than a mixed potion
                // fluid.
                if (flask.isEmpty() || resource.isEmpty() || !isFluidValid(0, resource)) return 0;
                // A scratch tank carries the flask's current contents into the blend, so two
                // fluids added in separate operations still combine.
                FluidTank scratch = new FluidTank(getTankCapacity(0));
                FluidStack existing = contents();
                if (!existing.isEmpty()) scratch.setFluid(existing.copy());
                // The scratch tank has the flask's capacity, so the blend cannot exceed it; under
                // SIMULATE the scratch result is thrown away because only execute writes back.
                int accepted = new BlendingFluidHandler(scratch).fill(resource, action);
                if (accepted > 0 && action.execute()) {
                    MixingFlaskItem.setContents(flask, scratch.getFluid());
                    sync();
                }
                return accepted;
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                FluidStack existing = contents();
                // Draining by stack needs the same fluid and components as the contents, and then
                // it defers to the amount-based drain.
                if (existing.isEmpty() || resource.isEmpty()
                        || !FluidStack.isSameFluidSameComponents(existing, resource)) return FluidStack.EMPTY;
                return drain(resource.getAmount(), action);
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                FluidStack existing = contents();
                if (existing.isEmpty() || maxDrain <= 0) return FluidStack.EMPTY;
                // For example, asking for 300 with 200 held drains 200 and writes back a stack of
                // amount 0.
                int amount = Math.min(maxDrain, existing.getAmount());
                FluidStack drained = existing.copyWithAmount(amount);
                if (action.execute()) {
                    MixingFlaskItem.setContents(flask, existing.copyWithAmount(existing.getAmount() - amount));
                    sync();
                }
                return drained;
            }
        };
    }

    private void sync() {
        setChanged();
        // Only the server pushes updates; on the client this just marks the entity changed.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    private void remesh() {
        // Only clients refresh the model data and ask the bottles model to remesh this position.
        if (level != null && level.isClientSide) {
            requestModelDataUpdate();
            PlacedBottlesModel.remesh(worldPosition);
        }
    }

    @Override
    public ModelData getModelData() {
        // The renderer gets a copy, so it never holds the stack that fills and drains change.
        return ModelData.builder().with(PlacedFlaskModel.FLASK, flask.copy()).build();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty flask writes no key, which loading reads back as empty.
        if (!flask.isEmpty()) tag.put("Flask", flask.save(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A stack that fails to parse falls back to empty and does not throw.
        flask = tag.contains("Flask")
                ? ItemStack.parse(registries, tag.getCompound("Flask")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        // This runs on both sides, but remesh only acts on the client.
        remesh();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // The update tag uses the save format, so clients load it through the same path as disk
        // data.
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the update tag, so clients that receive it reload the flask and
        // remesh.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
