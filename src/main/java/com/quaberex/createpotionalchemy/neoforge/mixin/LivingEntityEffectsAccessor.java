/*
 * A mixin accessor that reads LivingEntity's private activeEffects map. The map is typed with
 * wildcards, so callers must cast keys and values themselves.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import java.util.Map;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the entity's raw {@code activeEffects} map.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityEffectsAccessor {
    @Accessor("activeEffects")
    Map<?, ?> createPotionAlchemy$activeEffects();
}
