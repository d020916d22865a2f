/*
 * A mixin accessor that returns a Mob's private goalSelector, letting other code inspect or change
 * its goals.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes a mob's goal selector.
 */
@Mixin(Mob.class)
public interface MobGoalsAccessor {
    @Accessor("goalSelector")
    GoalSelector createPotionAlchemy$goalSelector();
}
