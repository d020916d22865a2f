/*
 * Item for the fluid machine-gun round, which builds its projectile the same way as the flak
 * round. It sets the tracer flag instead of a fuze, and decodes the stored fluid with
 * FluidFlakRoundItem.readPayload at the machine-gun capacity.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import rbasamoyai.createbigcannons.index.CBCDataComponents;
import rbasamoyai.createbigcannons.munitions.autocannon.AbstractAutocannonProjectile;
import rbasamoyai.createbigcannons.munitions.autocannon.bullet.MachineGunRoundItem;

/**
 * Fluid-filled machine-gun round. Mirrors {@link FluidFlakRoundItem} —
 * the fluid payload lives in the round stack, and the tracer flag is copied
 * onto the projectile.
 */
public class FluidMachineGunRoundItem extends MachineGunRoundItem {

    private final Supplier<EntityType<? extends FluidMachineGunProjectile>> entityType;

    public FluidMachineGunRoundItem(Item.Properties properties,
            Supplier<EntityType<? extends FluidMachineGunProjectile>> entityType) {
        // Adds an empty FLUID_CONTENT default so each stack of this round can hold fluid.
        super(properties.component(CBCDataComponents.FLUID_CONTENT, CustomData.EMPTY));
        this.entityType = entityType;
    }

    public EntityType<?> getEntityType(ItemStack stack) {
        return this.entityType.get();
    }

    public AbstractAutocannonProjectile getAutocannonProjectile(ItemStack stack, Level level) {
        // The cast relies on the supplied entity type creating a FluidMachineGunProjectile.
        FluidMachineGunProjectile projectile = (FluidMachineGunProjectile) this.entityType.get().create(level);
        projectile.setTracer(isTracer(stack));
        // Decodes the stored fluid with a tank sized to FluidMachineGunProjectile.CAPACITY_MB, 25
        // mB.
        projectile.setPayload(FluidFlakRoundItem.readPayload(level, stack, FluidMachineGunProjectile.CAPACITY_MB));
        return projectile;
    }
}
