// Stand-in for Create Diesel Generators' ChemicalSprayerProjectileEntity: a puff of sprayed fluid in flight; it is spent on what it hits.
package com.jesz.createdieselgenerators.content.tools;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

public class ChemicalSprayerProjectileEntity extends Projectile {
    public FluidStack stack = FluidStack.EMPTY;

    public ChemicalSprayerProjectileEntity(EntityType<? extends ChemicalSprayerProjectileEntity> type, Level level) {
        super(type, level);
    }

    /** Flies along its motion and hits what its path meets. */
    @Override
    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS)
            onHit(hit);
        if (isRemoved())
            return;
        Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        discard();
    }
}
