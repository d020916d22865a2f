package com.quaberex.createpotionalchemy.neoforge.mixin.sable;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig;
import com.quaberex.createpotionalchemy.neoforge.PotionSourceBlockEntity;

import de.devin.pipesnphysics.compat.SablePhysicsCompat;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Makes a Sable sub-level carry the weight of the potion held by a potion source block entity, applied
 * each physics tick through {@link SablePhysicsCompat#applyFluidWeight}.
 */
@Mixin(value = PotionSourceBlockEntity.class)
public abstract class PotionSourceSableActorMixin implements BlockEntitySubLevelActor {

    /**
     * Called by Sable every physics tick, with dt as the tick's time step.
     */
    @Override
    public void sable$physicsTick(ServerSubLevel subLevel, RigidBodyHandle handle, double dt) {
        // The double cast is needed because at runtime this mixin is merged into
        // PotionSourceBlockEntity.
        PotionSourceBlockEntity self = (PotionSourceBlockEntity) (Object) this;

        // Weight only while the source holds a payload.
        if (self.getPayload().isEmpty()) return;

        // Mass scales with density relative to 1000, times the configured kilograms per bucket.
        double massKg = self.density() / 1000.0 * CreatePotionAlchemyConfig.pnpKgPerBucket();
        // Example: density 1200 with 1000 kg per bucket gives 1200 kg; the fixed 1.0 argument is
        // passed unchanged.
        SablePhysicsCompat.applyFluidWeight(subLevel, self.getBlockPos(), massKg, 1.0, dt);
    }
}
