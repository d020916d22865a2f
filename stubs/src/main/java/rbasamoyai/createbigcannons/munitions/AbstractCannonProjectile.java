// Stand-in for Create Big Cannons' AbstractCannonProjectile: a projectile fired from a cannon, with a tracer flag and impacts.
package rbasamoyai.createbigcannons.munitions;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class AbstractCannonProjectile extends Projectile {
    private boolean tracer;

    protected AbstractCannonProjectile(EntityType<? extends AbstractCannonProjectile> type, Level level) {
        super(type, level);
    }

    public void setTracer(boolean tracer) {
        this.tracer = tracer;
    }

    /** Handles hitting something; returns whether the projectile is spent. */
    protected boolean onImpact(HitResult result, ImpactResult impactResult, ProjectileContext projectileContext) {
        return impactResult.shouldRemove();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Tracer", tracer);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tracer = tag.getBoolean("Tracer");
    }

    public record ImpactResult(KinematicOutcome kinematics, boolean shouldRemove) {
        public enum KinematicOutcome {
        }
    }
}
