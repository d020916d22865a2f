// Stand-in for Create's BasinBlockEntity: a basin's input and output slots and tanks, and the heat of what stands under it.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock.HeatLevel;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.CombinedTankWrapper;
import com.simibubi.create.foundation.item.SmartInventory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BasinBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** Blocks that heat a basin or boiler passively (Create's passive boiler heaters tag). */
    private static final Set<String> PASSIVE_HEATERS = Set.of("minecraft:fire", "minecraft:soul_fire",
            "minecraft:lava", "minecraft:magma_block", "minecraft:campfire", "minecraft:soul_campfire");

    public SmartFluidTankBehaviour inputTank;
    protected SmartFluidTankBehaviour outputTank;
    protected BasinInventory inputInventory;
    protected BasinInventory outputInventory;
    protected List<ItemStack> spoutputBuffer = new ArrayList<>();
    protected List<FluidStack> spoutputFluidBuffer = new ArrayList<>();
    /**
     * Never read in this stub; Create's tick uses it to make machines above recheck recipes.
     */
    protected boolean contentsChanged;
    private IFluidHandler fluidCapability;

    public BasinBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        inputInventory = new BasinInventory(9, this);
        outputInventory = new BasinInventory(9, this);
        outputInventory.forbidInsertion();
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        inputTank = new SmartFluidTankBehaviour(SmartFluidTankBehaviour.INPUT, this, 2, 1000, true)
                .whenFluidUpdates(() -> contentsChanged = true);
        outputTank = new SmartFluidTankBehaviour(SmartFluidTankBehaviour.OUTPUT, this, 2, 1000, true)
                .whenFluidUpdates(() -> contentsChanged = true).forbidInsertion();
        behaviours.add(inputTank);
        behaviours.add(outputTank);
    }

    /** Registers the basin's fluid handler: its input and output tanks as one. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Only the fluid handler is registered here; Create also registers an item handler over
        // the input and output slots.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.BASIN.get(), (be, context) -> {
            if (be.fluidCapability == null)
                be.fluidCapability = new CombinedTankWrapper(be.inputTank.getCapability(), be.outputTank.getCapability());
            return be.fluidCapability;
        });
    }

    public SmartInventory getInputInventory() {
        return inputInventory;
    }

    public void notifyChangeOfContents() {
        contentsChanged = true;
    }

    /** Puts the results into the output slots and tanks; with simulate only checks that all of them fit. */
    public boolean acceptOutputs(List<ItemStack> outputItems, List<FluidStack> outputFluids, boolean simulate) {
        outputInventory.allowInsertion();
        outputTank.allowInsertion();
        boolean accepted = acceptItems(outputItems, simulate) && acceptFluids(outputFluids, simulate);
        outputInventory.forbidInsertion();
        outputTank.forbidInsertion();
        return accepted;
    }

    private boolean acceptItems(List<ItemStack> items, boolean simulate) {
        for (ItemStack stack : items) {
            ItemStack remainder = stack.copy();
            for (int slot = 0; slot < outputInventory.getSlots() && !remainder.isEmpty(); slot++)
                remainder = outputInventory.insertItem(slot, remainder, simulate);
            if (!remainder.isEmpty())
                return false;
        }
        return true;
    }

    private boolean acceptFluids(List<FluidStack> fluids, boolean simulate) {
        IFluidHandler handler = outputTank.getCapability();
        for (FluidStack fluid : fluids) {
            IFluidHandler.FluidAction action = simulate ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
            if (handler.fill(fluid.copy(), action) != fluid.getAmount())
                return false;
        }
        return true;
    }

    public static HeatLevel getHeatLevelOf(BlockState state) {
        if (state.hasProperty(BlazeBurnerBlock.HEAT_LEVEL))
            return state.getValue(BlazeBurnerBlock.HEAT_LEVEL);
        // A fixed set of block ids stands in for Create's block tag here, so blocks that data
        // packs add to that tag do not count as heaters.
        boolean passive = PASSIVE_HEATERS.contains(BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        boolean unlit = state.hasProperty(BlockStateProperties.LIT) && !state.getValue(BlockStateProperties.LIT);
        return passive && !unlit ? HeatLevel.SMOULDERING : HeatLevel.NONE;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return containedFluidTooltip(tooltip, isPlayerSneaking,
                new CombinedTankWrapper(inputTank.getCapability(), outputTank.getCapability()));
    }
}
