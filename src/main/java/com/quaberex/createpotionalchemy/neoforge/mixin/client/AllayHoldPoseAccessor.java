package com.quaberex.createpotionalchemy.neoforge.mixin.client;

import net.minecraft.world.entity.animal.allay.Allay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes setters for {@link Allay}'s private "holding item" animation fields, so the holding pose can
 * be driven from outside the class.
 */
@Mixin(Allay.class)
public interface AllayHoldPoseAccessor {
    /**
     * Both tick fields are exposed so a caller can set the current and previous values together,
     * which keeps interpolation between them from jumping.
     */
    @Accessor("holdingItemAnimationTicks")
    void createPotionAlchemy$setHoldingItemAnimationTicks(float ticks);

    @Accessor("holdingItemAnimationTicks0")
    void createPotionAlchemy$setHoldingItemAnimationTicks0(float ticks);
}
