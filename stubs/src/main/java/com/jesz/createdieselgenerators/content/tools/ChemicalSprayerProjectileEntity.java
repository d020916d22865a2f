// Stand-in for Create Diesel Generators' ChemicalSprayerProjectileEntity: a puff of sprayed fluid in flight.
package com.jesz.createdieselgenerators.content.tools;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

public class ChemicalSprayerProjectileEntity extends Projectile {
    public FluidStack stack = FluidStack.EMPTY;

    public ChemicalSprayerProjectileEntity(EntityType<? extends ChemicalSprayerProjectileEntity> type, Level level) {
        super(type, level);
    }
}
