// Stand-in for Create's SpoutBlockEntity: a spout with one fluid tank that fills the items lying below it, one at a time.
package com.simibubi.create.content.fluids.spout;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.fluids.transfer.GenericItemFilling;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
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

public class SpoutBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    SmartFluidTankBehaviour tank;

    public SpoutBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        tank = SmartFluidTankBehaviour.single(this, 1000);
        behaviours.add(tank);
    }

    /** Registers the spout's fluid handler: its tank. */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.SPOUT.get(),
                (be, context) -> be.tank.getCapability());
    }

    /** Fills one item lying in the space below the spout with the fluid it takes, when the tank holds enough. */
    @Override
    public void tick() {
        super.tick();
        // Here a loose item entity in the block below is filled at once; Create's spout instead
        // fills items resting on a belt or depot beneath it, over a short pour, and leaves dropped
        // items alone.
        if (level == null || level.isClientSide)
            return;
        FluidStack fluid = tank.getPrimaryHandler().getFluid();
        if (fluid.isEmpty())
            return;
        for (ItemEntity entity : level.getEntitiesOfClass(ItemEntity.class, new AABB(worldPosition.below()))) {
            ItemStack stack = entity.getItem();
            if (!GenericItemFilling.canItemBeFilled(level, stack))
                continue;
            int required = GenericItemFilling.getRequiredAmountForItem(level, stack, fluid.copy());
            if (required == -1 || required > fluid.getAmount())
                continue;
            ItemStack filled = GenericItemFilling.fillItem(level, required, stack, fluid.copy());
            tank.getPrimaryHandler().drain(required, FluidAction.EXECUTE);
            entity.setItem(stack);
            if (stack.isEmpty())
                entity.discard();
            level.addFreshEntity(new ItemEntity(level, entity.getX(), entity.getY(), entity.getZ(), filled));
            return;
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return containedFluidTooltip(tooltip, isPlayerSneaking, tank.getCapability());
    }
}
