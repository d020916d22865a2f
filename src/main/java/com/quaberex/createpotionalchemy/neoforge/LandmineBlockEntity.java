/*
 * Stores a landmine square's potion charge, the block it is disguised as and an optional plant,
 * and keeps clients in step with them. Any change through the tank fires recolour, which refreshes
 * the cached colour, flips the block's FILLED property to match whether fluid is present and
 * pushes a block update from the server. The disguise and plant setters go through sync for the
 * same push. The server ships tank, disguise and plant in the update tag, and the client reads
 * them back and marks the square for re-rendering.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class LandmineBlockEntity extends BlockEntity {

    /** Tank capacity in mB. */
    public static final int CAPACITY = 250;

    /** A pale blue used when the tank holds nothing. */
    private static final int DEFAULT_COLOR = 0x8FA0FF;

    /**
     * Only utility ammo or mixed potion fluid is accepted; the change hook keeps colour and FILLED
     * current for every fill or drain made through the handler.
     */
    private final FluidTank tank = new FluidTank(CAPACITY,
            stack -> UtilityAmmo.isAmmo(stack) || CompatFluidsNeoForge.isMixedPotionFluid(stack.getFluid())) {
        protected void onContentsChanged() { recolour(); }
    };
    /** The block this square is dressed as. */
    private BlockState disguise = Blocks.DIRT.defaultBlockState();
    /** What grows out of it, or AIR. */
    private BlockState plant = Blocks.AIR.defaultBlockState();
    /**
     * Cached colour written to saves; getColor recomputes from the tank instead of reading this.
     */
    private int color = DEFAULT_COLOR;

    public LandmineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.LANDMINE_ENTITY.get(), pos, state);
    }

    /** The ground this square is dressed as. */
    public BlockState disguise() {
        return disguise;
    }

    /** What grows out of the square, or AIR. */
    public BlockState plant() {
        return plant;
    }

    public void setDisguise(BlockState ground) {
        disguise = ground;
        sync();
    }

    public void setPlant(BlockState growth) {
        plant = growth;
        sync();
    }

    /** The dressing changed, so persist it and tell the clients to redraw the square. */
    private void sync() {
        setChanged();
        // Only the server broadcasts; passing the current state as both old and new resends the
        // square to clients without changing the block.
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    /** Where this square sits. */
    public BlockPos getBlockPosition() {
        return worldPosition;
    }

    public FluidTank fluidHandler() {
        return tank;
    }

    public FluidStack fluid() {
        return tank.getFluid();
    }

    /** A square carrying a fluid is armed. */
    public boolean armed() {
        return !tank.getFluid().isEmpty();
    }

    public void setFluid(FluidStack fluid) {
        // Oversized stacks are clipped on a copy, e.g. a 400 mB stack is stored as 250 mB;
        // recolour is called directly so colour and FILLED follow this replacement.
        tank.setFluid(fluid.copyWithAmount(Math.min(fluid.getAmount(), CAPACITY)));
        recolour();
    }

    private void recolour() {
        color = PotionBacktankItem.potionColor(tank.getFluid(), DEFAULT_COLOR);
        setChanged();
        if (level != null && !level.isClientSide) {
            // Keep the FILLED blockstate in step with the tank.
            BlockState state = getBlockState();
            // Blocks without FILLED are skipped, and setBlock runs only on a mismatch, so topping
            // up an already armed mine leaves the state alone.
            if (state.hasProperty(LandmineBlock.FILLED) && state.getValue(LandmineBlock.FILLED) != armed())
                level.setBlock(worldPosition, state.setValue(LandmineBlock.FILLED, armed()), Block.UPDATE_ALL);
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Opaque colour from the held brew's pigment. */
    public int getColor() {
        // ORing in a full alpha byte makes the colour opaque, e.g. the default 0x8FA0FF becomes
        // 0xFF8FA0FF; recomputing from the tank gives the client the right pigment, since the
        // update tag carries the tank but not Color.
        return 0xFF000000 | PotionBacktankItem.potionColor(tank.getFluid(), DEFAULT_COLOR);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Color", color);
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.put("Disguise", net.minecraft.nbt.NbtUtils.writeBlockState(disguise));
        tag.put("Plant", net.minecraft.nbt.NbtUtils.writeBlockState(plant));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Color falls back to the default when absent, while an absent Tank or dressing key leaves
        // the current value untouched.
        color = tag.contains("Color") ? tag.getInt("Color") : DEFAULT_COLOR;
        if (tag.contains("Tank")) this.tank.readFromNBT(registries, tag.getCompound("Tank"));
        readDressing(tag);
        redraw();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // getUpdatePacket wraps this same tag, so tank, disguise and plant are all clients
        // receive.
        CompoundTag tag = new CompoundTag();
        tag.put("Tank", tank.writeToNBT(registries, new CompoundTag()));
        tag.put("Disguise", net.minecraft.nbt.NbtUtils.writeBlockState(disguise));
        tag.put("Plant", net.minecraft.nbt.NbtUtils.writeBlockState(plant));
        return tag;
    }

    /** Read the dressing off either the saved tag or the update tag. */
    private void readDressing(CompoundTag tag) {
        // Block states are resolved against the built-in block registry, not the supplied
        // provider.
        HolderGetter<Block> blocks = BuiltInRegistries.BLOCK.asLookup();
        if (tag.contains("Disguise"))
            disguise = net.minecraft.nbt.NbtUtils.readBlockState(blocks, tag.getCompound("Disguise"));
        if (tag.contains("Plant"))
            plant = net.minecraft.nbt.NbtUtils.readBlockState(blocks, tag.getCompound("Plant"));
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        // Unlike loadAdditional, this neither touches colour nor calls redraw.
        if (tag.contains("Tank")) this.tank.readFromNBT(registries, tag.getCompound("Tank"));
        readDressing(tag);
    }

    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider registries) {
        super.onDataPacket(net, pkt, registries);
        // Once the parent has handled the packet, the client re-renders so a new disguise or plant
        // shows at once.
        redraw();
    }

    /** Re-draw the square on the client after new data arrives. */
    private void redraw() {
        if (level != null && level.isClientSide)
            level.setBlocksDirty(worldPosition, getBlockState(), getBlockState());
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
