// Stand-in for Minecraft's AbstractHurtingProjectile: a fireball-like shot that keeps accelerating along its motion, with no gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
        super(type, level);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity owner, Vec3 movement, Level level) {
        this(type, level);
        moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), owner.getXRot());
        setOwner(owner);
        assignDirectionalMovement(movement, accelerationPower);
    }

    private void assignDirectionalMovement(Vec3 movement, double power) {
        setDeltaMovement(movement.normalize().scale(power));
        hasImpulse = true;
    }

    protected float getInertia() {
        return 0.95F;
    }

    public void tick() {
        super.tick();
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved()) return;
        Vec3 v = getDeltaMovement();
        double x = getX() + v.x, y = getY() + v.y, z = getZ() + v.z;
        Vec3 push = v.lengthSqr() > 0.0 ? v.normalize().scale(accelerationPower) : Vec3.ZERO;
        // Motion here is always scaled by getInertia(), while Minecraft's
        // AbstractHurtingProjectile switches to a lower liquid inertia when the shot is in water.
        setDeltaMovement(v.add(push).scale(getInertia()));
        setPos(x, y, z);
    }
}
