/*
 * Item for the fluid flak round, which builds the projectile when the round is fired. The
 * constructor adds an empty FLUID_CONTENT default to the item properties, so each stack carries
 * the component. getAutocannonProjectile creates the entity, copies the fuze and sets the payload
 * decoded by readPayload. readPayload takes the capacity as a parameter so the machine-gun round
 * can use it too.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import rbasamoyai.createbigcannons.index.CBCDataComponents;
import rbasamoyai.createbigcannons.munitions.autocannon.AbstractAutocannonProjectile;
import rbasamoyai.createbigcannons.munitions.autocannon.flak.FlakAutocannonRoundItem;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;

/**
 * Fluid-filled autocannon flak round. Adds a fluid path to the flak round: an
 * empty fluid component registered on the item, payload read from the stack
 * when the projectile is built.
 */
public class FluidFlakRoundItem extends FlakAutocannonRoundItem {

    private final Supplier<EntityType<? extends FluidFlakProjectile>> entityType;

    public FluidFlakRoundItem(Item.Properties properties,
            Supplier<EntityType<? extends FluidFlakProjectile>> entityType) {
        // Registering the component as a default lets fluid be written into any stack of this
        // item.
        super(properties.component(CBCDataComponents.FLUID_CONTENT, CustomData.EMPTY));
        this.entityType = entityType;
    }

    public EntityType<?> getEntityType(ItemStack stack) {
        return this.entityType.get();
    }

    public AbstractAutocannonProjectile getAutocannonProjectile(ItemStack stack, Level level) {
        FluidFlakProjectile projectile = (FluidFlakProjectile) this.entityType.get().create(level);
        // The fuze is the first stack in the FUZE container, or an empty stack when there is no
        // fuze.
        projectile.setFuze(stack.getOrDefault(CBCDataComponents.FUZE, ItemContainerContents.EMPTY).copyOne());
        projectile.setPayload(readPayload(level, stack, FluidFlakProjectile.CAPACITY_MB));
        return projectile;
    }

    /** Shared with the machine-gun round. */
    static EndFluidStack readPayload(Level level, ItemStack stack, int capacityMb) {
        // A missing or empty component ends in an EMPTY payload; copyTag leaves the stack's own
        // data alone.
        CompoundTag data = stack.getOrDefault(CBCDataComponents.FLUID_CONTENT, CustomData.EMPTY).copyTag();
        if (data.isEmpty())
            return EndFluidStack.EMPTY;
        // Tank size comes from the caller: 100 mB for flak and 25 mB for the machine-gun round.
        FluidTank tank = new FluidTank(capacityMb);
        tank.readFromNBT(level.registryAccess(), data);
        FluidStack fluid = tank.getFluid();
        // An empty tank also yields EMPTY; otherwise the fluid, its amount and its component patch
        // are carried over.
        return fluid.isEmpty()
                ? EndFluidStack.EMPTY
                : new EndFluidStack(fluid.getFluid(), fluid.getAmount(), fluid.getComponentsPatch());
    }
}
