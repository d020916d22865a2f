// Stand-in for Create's FluidTankBlockEntity: one block of a fluid tank multiblock; the controller holds the fluid of the whole tank.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import java.util.List;

public class FluidTankBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, IMultiBlockEntityContainer.Fluid {
    /** mB one tank block holds (Create's default fluidTankCapacity of 8 buckets). */
    private static final int CAPACITY_MULTIPLIER = 8000;
    private static final int MAX_HEIGHT = 32;
    private static final int MAX_WIDTH = 3;

    protected FluidTank tankInventory;
    protected BlockPos controller;
    protected BlockPos lastKnownPos;
    protected boolean updateConnectivity;
    protected int width = 1;
    protected int height = 1;

    public FluidTankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        tankInventory = createInventory();
        updateConnectivity = false;
    }

    /** Registers the tank's fluid handler: any block of a tank gives the controller's tank. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.FLUID_TANK.get(),
                (be, context) -> be.handlerForCapability());
    }

    protected SmartFluidTank createInventory() {
        return new SmartFluidTank(getCapacityMultiplier(), this::onFluidStackChanged);
    }

    public static int getCapacityMultiplier() {
        return CAPACITY_MULTIPLIER;
    }

    protected void onFluidStackChanged(FluidStack newFluidStack) {
        setChanged();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    @Override
    public void tick() {
        super.tick();
        // Only the first position is recorded here; Create's tank, on finding itself at a new
        // position, drops its controller and reconnects, and it also ticks its boiler and client
        // sync.
        if (lastKnownPos == null)
            lastKnownPos = getBlockPos();
        if (updateConnectivity)
            updateConnectivity();
    }

    protected void updateConnectivity() {
        updateConnectivity = false;
        if (level == null || level.isClientSide())
            return;
        if (!isController())
            return;
        ConnectivityHandler.formMulti(this);
    }

    public FluidTank getTankInventory() {
        return tankInventory;
    }

    /** How full the tank is, from 0 to 1. */
    public float getFillState() {
        FluidTankBlockEntity controllerBE = isController() ? this : getControllerBE();
        if (controllerBE == null || controllerBE.tankInventory.getCapacity() == 0)
            return 0;
        return (float) controllerBE.tankInventory.getFluidAmount() / controllerBE.tankInventory.getCapacity();
    }

    public int getTotalTankSize() {
        return width * width * height;
    }

    /** The fluid handler the block exposes: the controller's tank, whichever block of the tank is asked. */
    protected IFluidHandler handlerForCapability() {
        // A controller here always hands out its own tank, unlike Create's, which gives the
        // boiler's handler instead while the tank runs as a steam boiler.
        if (isController())
            return tankInventory;
        FluidTankBlockEntity controllerBE = getControllerBE();
        return controllerBE != null ? controllerBE.handlerForCapability() : tankInventory;
    }

    public void applyFluidTankSize(int blocks) {
        tankInventory.setCapacity(blocks * getCapacityMultiplier());
        int overflow = tankInventory.getFluidAmount() - tankInventory.getCapacity();
        if (overflow > 0)
            tankInventory.drain(overflow, IFluidHandler.FluidAction.EXECUTE);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        FluidTankBlockEntity controllerBE = getControllerBE();
        if (controllerBE == null)
            return false;
        return containedFluidTooltip(tooltip, isPlayerSneaking, controllerBE.handlerForCapability());
    }

    @Override
    public BlockPos getController() {
        return isController() ? worldPosition : controller;
    }

    @SuppressWarnings("unchecked")
    @Override
    public FluidTankBlockEntity getControllerBE() {
        if (isController() || level == null)
            return this;
        BlockEntity be = level.getBlockEntity(controller);
        return be instanceof FluidTankBlockEntity tank ? tank : null;
    }

    @Override
    public boolean isController() {
        return controller == null || worldPosition.equals(controller);
    }

    @Override
    public void setController(BlockPos controller) {
        if (level != null && level.isClientSide())
            return;
        if (controller.equals(this.controller))
            return;
        this.controller = controller;
        setChanged();
    }

    @Override
    public void removeController(boolean keepContents) {
        if (level != null && level.isClientSide())
            return;
        updateConnectivity = true;
        if (!keepContents)
            applyFluidTankSize(1);
        controller = null;
        width = 1;
        height = 1;
        setChanged();
    }

    @Override
    public BlockPos getLastKnownPos() {
        return lastKnownPos;
    }

    @Override
    public void preventConnectivityUpdate() {
        updateConnectivity = false;
    }

    @Override
    public void notifyMultiUpdated() {
        BlockState state = getBlockState();
        if (state.getBlock() instanceof FluidTankBlock && level != null) {
            state = state.setValue(FluidTankBlock.BOTTOM, getController().getY() == getBlockPos().getY());
            FluidTankBlockEntity controllerBE = getControllerBE();
            int top = getController().getY() + (controllerBE == null ? 1 : controllerBE.height) - 1;
            state = state.setValue(FluidTankBlock.TOP, top == getBlockPos().getY());
            level.setBlock(getBlockPos(), state, 6);
        }
        setChanged();
    }

    @Override
    public Direction.Axis getMainConnectionAxis() {
        return Direction.Axis.Y;
    }

    @Override
    public int getMaxLength(Direction.Axis longAxis, int width) {
        return longAxis == Direction.Axis.Y ? MAX_HEIGHT : MAX_WIDTH;
    }

    @Override
    public int getMaxWidth() {
        return MAX_WIDTH;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean hasTank() {
        return true;
    }

    @Override
    public int getTankSize(int tank) {
        return getCapacityMultiplier();
    }

    @Override
    public void setTankSize(int tank, int blocks) {
        applyFluidTankSize(blocks);
    }

    @Override
    public IFluidTank getTank(int tank) {
        return tankInventory;
    }

    @Override
    public FluidStack getFluid(int tank) {
        return tankInventory.getFluid().copy();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        // Only the controller link and, on the controller, the contents, width and height are
        // saved; Create's tank also saves its last known position, window and boiler data and a
        // pending connectivity update, which a reload here drops.
        if (!isController())
            tag.putLong("Controller", controller.asLong());
        if (isController()) {
            tag.put("TankContent", tankInventory.writeToNBT(registries, new CompoundTag()));
            tag.putInt("Size", width);
            tag.putInt("Height", height);
        }
        super.write(tag, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        controller = tag.contains("Controller") ? BlockPos.of(tag.getLong("Controller")) : null;
        if (isController()) {
            width = tag.getInt("Size");
            height = tag.getInt("Height");
            tankInventory.setCapacity(getTotalTankSize() * getCapacityMultiplier());
            tankInventory.readFromNBT(registries, tag.getCompound("TankContent"));
        }
    }
}
