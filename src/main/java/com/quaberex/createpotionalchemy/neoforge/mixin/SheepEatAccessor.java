/*
 * Exposes the sheep's private eatAnimationTick counter through a generated getter and setter, so
 * other code can read or restart the eating animation timer.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import net.minecraft.world.entity.animal.Sheep;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Sheep.class)
public interface SheepEatAccessor {
    @Accessor("eatAnimationTick")
    int createPotionAlchemy$eatAnimationTick();

    @Accessor("eatAnimationTick")
    void createPotionAlchemy$setEatAnimationTick(int ticks);
}
