/*
 * A mixin accessor that lets other code read the private tankInventory FluidTank of Create's fluid
 * tank block entity by casting the entity to this interface.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.simibubi.create.content.fluids.tank.FluidTankBlockEntity;

import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the tank's raw {@code tankInventory} field.
 */
@Mixin(FluidTankBlockEntity.class)
public interface FluidTankInventoryAccessor {
    @Accessor("tankInventory")
    FluidTank createPotionAlchemy$rawTankInventory();
}
