package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.CatalystKind;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.api.connectivity.ConnectivityHandler;
import com.simibubi.create.foundation.blockEntity.IMultiBlockEntityContainer;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.IFluidTank;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.Nullable;

/**
 * The distillation tank: a horizontal multiblock vessel, joined through Create's
 * {@link ConnectivityHandler} like a fluid tank or a vault, and the still of the retort chain.
 *
 * <p>The controller (the vessel's lowest corner) holds the one tank. Heated from below, it boils
 * Potion Precursor into Vapor and sends it up through the retort pipes above it into whatever
 * takes it; a Potent or Extended precursor spends several mB per mB of vapor (the configured
 * ratios). Unheated, it is a condenser: Vapor it holds drips out of its floor, retyped by
 * {@link RetortTransport#transformDrip}, into a vessel below or out of an open pipe end.
 */
public class DistillationTankBlockEntity extends SmartBlockEntity implements IMultiBlockEntityContainer.Fluid {

    /** mB the vessel holds per block, as a Create fluid tank does. */
    public static final int CAPACITY_PER_BLOCK = 8000;
    private static final int MAX_WIDTH = 3;
    /** A vessel is at most this many times as long as it is wide. */
    private static final int LENGTH_PER_WIDTH = 3;

    /** The still works every fifth tick. */
    private static final int INTERVAL = 5;
    /** Most vapor one pass sends up. */
    private static final int VAPOR_MB_PER_STEP = 25;
    /** Most condensate one pass drips out. */
    private static final int DRIP_MB_PER_STEP = 25;

    private final FluidTank tankInventory;
    private final IFluidHandler exposed;

    /**
     * Null while this block is its own controller, as every tank is until connectivity joins it
     * to others.
     */
    @Nullable
    private BlockPos controller;
    @Nullable
    private BlockPos lastKnownPos;
    private boolean updateConnectivity;
    /** Length along the tank's axis, in blocks (Create's "height" of a horizontal container). */
    private int length = 1;
    /** Width and height across the axis, in blocks. */
    private int width = 1;

    public DistillationTankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.DISTILLATION_TANK_ENTITY.get(), pos, state);
        // The override reports every fill and drain, so saving, syncing and comparators follow the
        // contents.
        tankInventory = new FluidTank(CAPACITY_PER_BLOCK) {
            @Override
            protected void onContentsChanged() {
                onFluidChanged();
            }
        };
        // Incoming fluids blend with the contents where a blend is defined, as in every other
        // potion vessel of the mod.
        exposed = new BlendingFluidHandler(tankInventory);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No behaviours: the tank and the connectivity are kept here.
    }

    // --- connectivity ------------------------------------------------------------------

    /** Asks for the multiblock to be re-formed on the next tick. */
    public void queueConnectivityUpdate() {
        updateConnectivity = true;
    }

    private void updateConnectivity() {
        updateConnectivity = false;
        // Only a server-side controller forms the vessel; other blocks just clear the flag.
        if (level == null || level.isClientSide || !isController()) {
            return;
        }
        ConnectivityHandler.formMulti(this);
    }

    @Override
    public BlockPos getController() {
        return isController() ? worldPosition : controller;
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public DistillationTankBlockEntity getControllerBE() {
        if (isController()) {
            return this;
        }
        // A controller that is not loaded or not a tank (mid-split) reads as none.
        if (level == null) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(controller);
        return be instanceof DistillationTankBlockEntity tank ? tank : null;
    }

    @Override
    public boolean isController() {
        // A controller equal to this block's own position counts the same as none.
        return controller == null || worldPosition.equals(controller);
    }

    @Override
    public void setController(BlockPos pos) {
        // Setting the same controller again is skipped, so no save or sync is sent.
        if (level == null || level.isClientSide || pos.equals(controller)) {
            return;
        }
        controller = pos;
        setChanged();
        sendData();
    }

    @Override
    public void removeController(boolean keepContents) {
        if (level == null || level.isClientSide) {
            return;
        }
        // The block forms or rejoins a vessel on its next tick.
        updateConnectivity = true;
        if (!keepContents) {
            // Without keepContents the tank shrinks to one block, and whatever does not fit is
            // lost.
            applyFluidTankSize(1);
        }
        controller = null;
        length = 1;
        width = 1;
        setChanged();
        sendData();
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
        setChanged();
        sendData();
    }

    @Override
    public Direction.Axis getMainConnectionAxis() {
        return DistillationTankBlock.getTankAxis(getBlockState());
    }

    @Override
    public int getMaxLength(Direction.Axis longAxis, int width) {
        // Along the vertical the vessel is as tall as it is wide.
        if (longAxis == Direction.Axis.Y) {
            return getMaxWidth();
        }
        // Example: a vessel 2 wide may be up to 6 long.
        return width * LENGTH_PER_WIDTH;
    }

    @Override
    public int getMaxWidth() {
        return MAX_WIDTH;
    }

    @Override
    public int getHeight() {
        return length;
    }

    @Override
    public void setHeight(int height) {
        this.length = height;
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
        return CAPACITY_PER_BLOCK;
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
        // The copy keeps callers from changing the tank's stack.
        return tankInventory.getFluid().copy();
    }

    private void applyFluidTankSize(int blocks) {
        tankInventory.setCapacity(blocks * CAPACITY_PER_BLOCK);
        // Capacity is blocks times 8000 mB; shrinking a 3-block vessel of 20000 mB to one block
        // drains 12000 mB.
        int overflow = tankInventory.getFluidAmount() - tankInventory.getCapacity();
        // Fluid past the smaller capacity is lost, as when a Create tank is split.
        if (overflow > 0) {
            tankInventory.drain(overflow, IFluidHandler.FluidAction.EXECUTE);
        }
    }

    // --- contents ----------------------------------------------------------------------

    /** The vessel's fluid handler, shared by every block of the vessel through the controller. */
    public IFluidHandler fluidHandler() {
        DistillationTankBlockEntity tank = getControllerBE();
        // When the controller is not loaded, this block's own handler answers instead.
        return tank != null ? tank.exposed : exposed;
    }

    /** The vessel's contents, read from the controller. */
    public FluidStack getFluid() {
        DistillationTankBlockEntity tank = getControllerBE();
        // This is the controller's live stack, not a copy.
        return tank != null ? tank.tankInventory.getFluid() : FluidStack.EMPTY;
    }

    /** Fill as a fraction of the vessel's capacity, 0 to 1. */
    public float getFillFraction() {
        DistillationTankBlockEntity tank = getControllerBE();
        if (tank == null || tank.tankInventory.getCapacity() <= 0) {
            return 0f;
        }
        return tank.tankInventory.getFluidAmount() / (float) tank.tankInventory.getCapacity();
    }

    /** Comparator output: 1 for any fluid at all, up to 15 when full. */
    public int comparatorLevel() {
        float fraction = getFillFraction();
        // A fluid present adds 1, so even a trace reads 1; half full gives floor(0.5 * 14 + 1) =
        // 8, and full gives 15.
        return Mth.floor(Mth.clamp(fraction * 14 + (fraction > 0 ? 1 : 0), 0, 15));
    }

    /**
     * The vessel's size in blocks on each world axis, measured from the controller: the length
     * lies on the tank's axis, the width on the other two.
     */
    public Vec3i getVesselExtent() {
        DistillationTankBlockEntity tank = getControllerBE();
        if (tank == null) {
            return new Vec3i(1, 1, 1);
        }
        // Any axis other than X puts the length on Z. Height always equals width.
        return tank.getMainConnectionAxis() == Direction.Axis.X
                ? new Vec3i(tank.length, tank.width, tank.width)
                : new Vec3i(tank.width, tank.width, tank.length);
    }

    /** Whether anything under the vessel's floor gives heat. */
    public boolean isVesselHeated(ServerLevel level) {
        // A single heated cell under any part of the floor is enough.
        for (BlockPos cell : layer(0)) {
            BlockPos below = cell.below();
            if (BoilerHeater.findHeat(level, below, level.getBlockState(below)) > 0f) {
                return true;
            }
        }
        return false;
    }

    /** The cells of one horizontal layer of the vessel, 0 being its floor. */
    private List<BlockPos> layer(int y) {
        Vec3i extent = getVesselExtent();
        BlockPos base = getController();
        List<BlockPos> cells = new ArrayList<>();
        for (int x = 0; x < extent.getX(); x++) {
            for (int z = 0; z < extent.getZ(); z++) {
                cells.add(base.offset(x, y, z));
            }
        }
        return cells;
    }

    private void onFluidChanged() {
        if (level == null || level.isClientSide) {
            return;
        }
        setChanged();
        sendData();
        Vec3i extent = getVesselExtent();
        for (int y = 0; y < extent.getY(); y++) {
            for (BlockPos cell : layer(y)) {
                // Comparators beside any block of the vessel see the change, not only those at the
                // controller.
                level.updateNeighbourForOutputSignal(cell, getBlockState().getBlock());
            }
        }
    }

    // --- the still ---------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Set on the first tick and saved, for Create's connectivity to compare against.
        if (lastKnownPos == null) {
            lastKnownPos = worldPosition;
        }
        if (updateConnectivity) {
            updateConnectivity();
        }
        // Only the server-side controller runs the still. Game time is shared, so every vessel
        // works on the same tick.
        if (!(level instanceof ServerLevel server) || !isController()
                || server.getGameTime() % INTERVAL != 0) {
            return;
        }
        FluidStack stored = tankInventory.getFluid();
        if (stored.isEmpty()) {
            return;
        }
        boolean heated = isVesselHeated(server);
        // A heated vessel of Vapor, or an unheated one of precursor, does nothing and keeps its
        // contents.
        if (heated && CompatFluidsNeoForge.isPrecursorFluid(stored.getFluid())) {
            boilStep(server, stored);
        } else if (!heated && CompatFluidsNeoForge.isVaporFluid(stored.getFluid())) {
            dripStep(server, stored);
        }
    }

    /**
     * Boils one pass of precursor into vapor. A sink reached through retort pipes alone takes it
     * first; one reached through ordinary fluid pipes only when there is none, and then the vapor
     * is impure. With no sink the still waits with its contents.
     */
    private void boilStep(ServerLevel server, FluidStack stored) {
        CompoundTag data = NeoForgeFluidStackAdapter.customData(stored);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(data);
        if (composition.isEmpty()) {
            return;
        }
        CatalystKind catalyst = MixedPotionData.readCatalystKind(data);
        int ratio = vaporRatio(catalyst);
        // Example: 1000 mB of Potent precursor at ratio 16 gives 62 mB of vapor in all; the last
        // 8 mB, under one ratio, boil off as nothing.
        int vapor = Math.min(VAPOR_MB_PER_STEP, stored.getAmount() / ratio);
        if (vapor <= 0) {
            // setFluid does not report a change on its own.
            tankInventory.setFluid(FluidStack.EMPTY);
            onFluidChanged();
            return;
        }
        IFluidHandler sink = null;
        boolean impureRoute = false;
        // The top layer sits extent height minus one above the controller, which is the vessel's
        // lowest corner.
        for (BlockPos top : layer(getVesselExtent().getY() - 1)) {
            sink = RetortNetwork.pureVaporSinkAbove(server, top);
            if (sink != null) {
                break;
            }
        }
        // Plain fluid pipes are searched only after every top cell has failed to reach a
        // retort-only sink.
        if (sink == null) {
            for (BlockPos top : layer(getVesselExtent().getY() - 1)) {
                sink = RetortNetwork.vaporSinkAbove(server, top);
                if (sink != null) {
                    impureRoute = true;
                    break;
                }
            }
        }
        if (sink == null) {
            return;
        }
        // Once impure, a precursor's vapor stays impure even on a retort-only route.
        boolean impure = impureRoute || MixedPotionData.readImpure(data);
        // The offer is simulated first and then refilled at the accepted amount, so the
        // composition is scaled to what was actually taken.
        int taken = sink.fill(vaporOf(data, composition.get(), vapor, impure, catalyst),
                IFluidHandler.FluidAction.SIMULATE);
        if (taken <= 0) {
            return;
        }
        FluidStack sent = vaporOf(data, composition.get(), taken, impure, catalyst);
        sink.fill(sent, IFluidHandler.FluidAction.EXECUTE);
        // The route just traced is the one painted.
        RetortNetwork.markFlow(server, sent);
        // Precursor spent is the vapor taken times the ratio, capped at what is stored; 25 mB
        // taken at ratio 16 drains 400 mB.
        tankInventory.drain(Math.min(stored.getAmount(), taken * ratio), IFluidHandler.FluidAction.EXECUTE);
    }

    /** mB of precursor spent per mB of vapor: the configured ratio for a catalyst, 1 without. */
    private static int vaporRatio(CatalystKind catalyst) {
        return switch (catalyst) {
            // The floor of 1 keeps a configured 0 or negative ratio from dividing by zero or
            // running backwards.
            case POTENT -> Math.max(1, CreatePotionAlchemyConfig.potentVaporRatio());
            case EXTENDED -> Math.max(1, CreatePotionAlchemyConfig.extendedVaporRatio());
            case NONE -> 1;
        };
    }

    /** Vapor of the given amount, carrying the precursor's payload scaled to it. */
    private static FluidStack vaporOf(CompoundTag data, MixedPotionComposition composition, int amountMb,
                                      boolean impure, CatalystKind catalyst) {
        // The payload's composition is scaled to the vapor amount, not to the precursor spent.
        MixedPotionComposition scaled = composition.scaleToAmount(amountMb);
        return NeoForgeFluidStackAdapter.vaporStack(amountMb,
                MixedPotionData.wrap(MixedPotionData.createPayload(
                        MixedPotionData.readBottleType(data), scaled, MixedPotionData.readGasType(data),
                        impure, catalyst)));
    }

    /**
     * Drips one pass of condensed vapor out of the floor: into a vessel below when the pipes
     * reach one, otherwise out of the first open end, where it is lost as falling drops. A
     * sealed floor keeps the vapor.
     */
    private void dripStep(ServerLevel server, FluidStack stored) {
        // A pass drips at most 25 mB, or whatever is left when less is stored.
        int drip = Math.min(DRIP_MB_PER_STEP, stored.getAmount());
        IFluidHandler sink = null;
        for (BlockPos floor : layer(0)) {
            sink = RetortNetwork.dripSinkBelow(server, floor);
            if (sink != null) {
                break;
            }
        }
        if (sink != null) {
            // As when boiling, the drip is offered first and then built again at the accepted
            // amount, so its payload matches what was taken.
            int taken = sink.fill(RetortTransport.transformDrip(stored, drip), IFluidHandler.FluidAction.SIMULATE);
            if (taken <= 0) {
                return;
            }
            FluidStack sent = RetortTransport.transformDrip(stored, taken);
            sink.fill(sent, IFluidHandler.FluidAction.EXECUTE);
            RetortNetwork.markFlow(server, sent);
            tankInventory.drain(taken, IFluidHandler.FluidAction.EXECUTE);
            return;
        }
        BlockPos open = null;
        for (BlockPos floor : layer(0)) {
            open = RetortNetwork.dripOpenEndBelow(server, floor);
            if (open != null) {
                break;
            }
        }
        if (open == null) {
            return;
        }
        int color = MixedPotionData.readComposition(NeoForgeFluidStackAdapter.customData(stored))
                .map(MixedPotionComposition::color)
                .orElse(0x385DC6);
        // The top byte is forced to full alpha, so a color stored without alpha still shows.
        server.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFF000000 | (color & 0xFFFFFF)),
                open.getX() + 0.5, open.getY() + 0.8, open.getZ() + 0.5, 3, 0.1, 0.1, 0.1, 0.0);
        // With no sink, the whole step's drip is drained and lost to the open end.
        tankInventory.drain(drip, IFluidHandler.FluidAction.EXECUTE);
    }

    // --- saving and syncing ------------------------------------------------------------

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        if (updateConnectivity) {
            // Saved so that a vessel still waiting to form re-forms after loading.
            tag.putBoolean("Uninitialized", true);
        }
        if (lastKnownPos != null) {
            tag.put("LastKnownPos", NbtUtils.writeBlockPos(lastKnownPos));
        }
        if (!isController()) {
            // Only non-controllers save a controller; on reading, an absent tag leaves null, which
            // makes the block its own controller.
            tag.put("Controller", NbtUtils.writeBlockPos(controller));
        }
        tag.putInt("Length", length);
        tag.putInt("Width", width);
        // Only the controller's tank is the vessel's; the others stay empty.
        if (isController()) {
            tag.put("TankContent", tankInventory.writeToNBT(registries, new CompoundTag()));
            tag.putInt("Capacity", tankInventory.getCapacity());
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        updateConnectivity = tag.contains("Uninitialized");
        lastKnownPos = NbtUtils.readBlockPos(tag, "LastKnownPos").orElse(null);
        controller = NbtUtils.readBlockPos(tag, "Controller").orElse(null);
        // A missing tag reads as 0; the floor of 1 keeps the size at least one block.
        length = Math.max(1, tag.getInt("Length"));
        width = Math.max(1, tag.getInt("Width"));
        if (isController()) {
            // Without a saved capacity the tank holds a single block's worth.
            tankInventory.setCapacity(tag.contains("Capacity") ? tag.getInt("Capacity") : CAPACITY_PER_BLOCK);
            tankInventory.readFromNBT(registries, tag.getCompound("TankContent"));
        }
    }
}
