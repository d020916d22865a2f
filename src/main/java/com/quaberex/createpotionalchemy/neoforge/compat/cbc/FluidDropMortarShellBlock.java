/*
 * Block for the fluid drop-mortar shell, which builds the projectile when the shell is fired. The
 * two suppliers resolve the block-entity and entity types on demand. getDropMortarProjectile
 * creates the entity and copies the fuze and tracer from the item stack. It then decodes the
 * stack's FLUID_CONTENT component into an EndFluidStack payload. getProjectile routes the generic
 * big-cannon path through that same method.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import rbasamoyai.createbigcannons.index.CBCDataComponents;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell.DropMortarShellBlock;
import rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell.DropMortarShellProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;

/**
 * Fluid-filled drop-mortar shell. Extends CBC's
 * {@link DropMortarShellBlock} directly and hands the shell's fluid to the
 * projectile as an {@link EndFluidStack} payload.
 */
public class FluidDropMortarShellBlock extends DropMortarShellBlock {

    /**
     * Held as suppliers so the registry entries are looked up when needed, not when the block is
     * constructed.
     */
    private final Supplier<BlockEntityType<? extends FuzedBlockEntity>> blockEntityType;
    private final Supplier<EntityType<? extends FluidDropMortarShellProjectile>> entityType;

    public FluidDropMortarShellBlock(BlockBehaviour.Properties properties,
            Supplier<BlockEntityType<? extends FuzedBlockEntity>> blockEntityType,
            Supplier<EntityType<? extends FluidDropMortarShellProjectile>> entityType) {
        super(properties);
        this.blockEntityType = blockEntityType;
        this.entityType = entityType;
    }

    public BlockEntityType<? extends FuzedBlockEntity> getBlockEntityType() {
        return this.blockEntityType.get();
    }

    public EntityType<? extends DropMortarShellProjectile> getAssociatedEntityType() {
        return this.entityType.get();
    }

    @Override
    public DropMortarShellProjectile getDropMortarProjectile(Level level, ItemStack stack) {
        // The cast relies on the supplied entity type creating a FluidDropMortarShellProjectile.
        FluidDropMortarShellProjectile projectile = (FluidDropMortarShellProjectile) this.getAssociatedEntityType().create(level);
        projectile.setFuze(getFuzeFromItemStack(stack));
        projectile.setTracer(getTracerFromItemStack(stack));
        // Capture the fluid fill from the stack at handoff.
        projectile.setPayload(readPayload(level, stack));
        return projectile;
    }

    /** Builds the same projectile as the drop-mortar path. */
    public AbstractBigCannonProjectile getProjectile(Level level, ItemStack stack) {
        return this.getDropMortarProjectile(level, stack);
    }

    /** Read the filled barrel's fluid without disturbing the stack. */
    private static EndFluidStack readPayload(Level level, ItemStack stack) {
        // A stack without the component falls back to CustomData.EMPTY, whose empty tag yields an
        // EMPTY payload; copyTag works on a copy, so the stack is not changed.
        CompoundTag data = stack.getOrDefault(CBCDataComponents.FLUID_CONTENT, CustomData.EMPTY).copyTag();
        if (data.isEmpty())
            return EndFluidStack.EMPTY;
        // A throwaway tank, used only to decode the fluid NBT written by CBC.
        FluidTank tank = new FluidTank(1000);
        tank.readFromNBT(level.registryAccess(), data);
        FluidStack fluid = tank.getFluid();
        // Keeps the fluid, its amount and its component patch, so potion data on the fluid reaches
        // the projectile.
        return fluid.isEmpty()
                ? EndFluidStack.EMPTY
                : new EndFluidStack(fluid.getFluid(), fluid.getAmount(), fluid.getComponentsPatch());
    }
}
