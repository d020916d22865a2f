/*
 * Exposes the rabbit's private jumpTicks and jumpDuration counters through generated getters and
 * setters, so other code can read and drive a rabbit's hop timing.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import net.minecraft.world.entity.animal.Rabbit;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Rabbit.class)
public interface RabbitJumpAccessor {
    /**
     * Each getter and setter pair must name the same field, and Mixin generates every body when
     * the class loads.
     */
    @Accessor("jumpTicks")
    int createPotionAlchemy$jumpTicks();

    @Accessor("jumpTicks")
    void createPotionAlchemy$setJumpTicks(int ticks);

    @Accessor("jumpDuration")
    int createPotionAlchemy$jumpDuration();

    @Accessor("jumpDuration")
    void createPotionAlchemy$setJumpDuration(int ticks);
}
