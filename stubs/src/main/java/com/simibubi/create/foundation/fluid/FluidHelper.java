// Stand-in for Create's FluidHelper: small fluid utilities and moving fluid between a held item and a block entity's tank.
package com.simibubi.create.foundation.fluid;

import com.simibubi.create.content.fluids.transfer.GenericItemEmptying;
import com.simibubi.create.content.fluids.transfer.GenericItemFilling;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.createmod.catnip.data.Pair;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class FluidHelper {
    private FluidHelper() {}

    public static FluidStack copyStackWithAmount(FluidStack fs, int amount) {
        if (amount <= 0 || fs.isEmpty())
            return FluidStack.EMPTY;
        return fs.copyWithAmount(amount);
    }

    /** Whether the fluid has a block form it can be placed in the world as. */
    public static boolean hasBlockState(Fluid fluid) {
        BlockState blockState = fluid.defaultFluidState().createLegacyBlock();
        return blockState != null && blockState != Blocks.AIR.defaultBlockState();
    }

    public static boolean tryEmptyItemIntoBE(Level worldIn, Player player, InteractionHand handIn, ItemStack heldItem,
                                             SmartBlockEntity be) {
        if (!GenericItemEmptying.canItemBeEmptied(worldIn, heldItem))
            return false;
        Pair<FluidStack, ItemStack> emptyingResult = GenericItemEmptying.emptyItem(worldIn, heldItem, true);
        IFluidHandler tank = Capabilities.FluidHandler.BLOCK.getCapability(worldIn, be.getBlockPos(), null);
        FluidStack fluidStack = emptyingResult.getFirst();
        if (tank == null || fluidStack.getAmount() != tank.fill(fluidStack, IFluidHandler.FluidAction.SIMULATE))
            return false;
        if (worldIn.isClientSide())
            return true;
        ItemStack copyOfHeld = heldItem.copy();
        emptyingResult = GenericItemEmptying.emptyItem(worldIn, copyOfHeld, false);
        tank.fill(fluidStack, IFluidHandler.FluidAction.EXECUTE);
        if (!player.isCreative()) {
            if (copyOfHeld.isEmpty()) {
                player.setItemInHand(handIn, emptyingResult.getSecond());
            } else {
                player.setItemInHand(handIn, copyOfHeld);
                player.getInventory().add(emptyingResult.getSecond());
            }
        }
        return true;
    }

    public static boolean tryFillItemFromBE(Level world, Player player, InteractionHand handIn, ItemStack heldItem,
                                            SmartBlockEntity be) {
        if (!GenericItemFilling.canItemBeFilled(world, heldItem))
            return false;
        IFluidHandler tank = Capabilities.FluidHandler.BLOCK.getCapability(world, be.getBlockPos(), null);
        if (tank == null)
            return false;
        for (int i = 0; i < tank.getTanks(); i++) {
            FluidStack fluid = tank.getFluidInTank(i);
            if (fluid.isEmpty())
                continue;
            int requiredAmountForItem = GenericItemFilling.getRequiredAmountForItem(world, heldItem, fluid.copy());
            if (requiredAmountForItem == -1 || requiredAmountForItem > fluid.getAmount())
                continue;
            if (world.isClientSide())
                return true;
            if (player.isCreative())
                heldItem = heldItem.copy();
            ItemStack out = GenericItemFilling.fillItem(world, requiredAmountForItem, heldItem, fluid.copy());
            FluidStack copy = fluid.copyWithAmount(requiredAmountForItem);
            tank.drain(copy, IFluidHandler.FluidAction.EXECUTE);
            if (!player.isCreative())
                player.getInventory().add(out);
            be.notifyUpdate();
            return true;
        }
        return false;
    }
}
