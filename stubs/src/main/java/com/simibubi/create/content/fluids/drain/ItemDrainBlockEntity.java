// Stand-in for Create's ItemDrainBlockEntity: an item drain with one fluid tank that the items lying on it are emptied into.
package com.simibubi.create.content.fluids.drain;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.fluid.SmartFluidTank;
import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;

import java.util.List;

public class ItemDrainBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    SmartFluidTankBehaviour internalTank;

    public ItemDrainBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        internalTank = SmartFluidTankBehaviour.single(this, 1500).allowExtraction().forbidInsertion();
        behaviours.add(internalTank);
    }

    /** Registers the drain's fluid handler: its tank, open for draining. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.ITEM_DRAIN.get(),
                (be, context) -> be.internalTank.getCapability());
    }

    @Override
    public void tick() {
        super.tick();
        if (level != null && !level.isClientSide)
            continueProcessing();
    }

    /** Empties one item lying on the drain into its tank when all of its fluid fits; what is left of it stays there. */
    private void continueProcessing() {
        // Create's drain takes a landed item into its own inventory and empties it over several
        // ticks of processing; this stub empties it at once, straight from item entities in the
        // block above, at most one per tick, and drops the emptied result as a separate item
        // entity.
        SmartFluidTank tank = internalTank.getPrimaryHandler();
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, new AABB(worldPosition.above()))) {
            ItemStack stack = entity.getItem();
            if (!GenericItemEmptying.canItemBeEmptied(level, stack))
                continue;
            FluidStack fluid = GenericItemEmptying.emptyItem(level, stack, true).getFirst();
            if (fluid.isEmpty() || tank.fill(fluid, FluidAction.SIMULATE) != fluid.getAmount())
                continue;
            Pair<FluidStack, ItemStack> emptied = GenericItemEmptying.emptyItem(level, stack, false);
            tank.fill(emptied.getFirst(), FluidAction.EXECUTE);
            entity.setItem(stack);
            if (stack.isEmpty())
                entity.discard();
            level.addFreshEntity(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), emptied.getSecond()));
            return;
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return containedFluidTooltip(tooltip, isPlayerSneaking, internalTank.getCapability());
    }
}
