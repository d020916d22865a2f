/*
 * A static mixin accessor that returns LivingEntity's DATA_EFFECT_PARTICLES key. Other code can
 * use it to read or write the effect-particle list in an entity's synched data.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the synced effect-particle list data accessor.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityParticlesAccessor {
    @Accessor("DATA_EFFECT_PARTICLES")
    static EntityDataAccessor<List<ParticleOptions>> createPotionAlchemy$effectParticles() {
        // Mixin replaces this body with the field read. The throw is reached only if the accessor
        // was not applied.
        throw new AssertionError();
    }
}
