package com.quaberex.createpotionalchemy.potion;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * Defines how an effect's power scales with its amplifier.
 */
public final class EffectPower {
    private EffectPower() {
    }

    /** Vanilla level implied by amplifier: amplifier 0 is I, 1 is II, ... */
    public static int level(int amplifier) {
        // Negative amplifiers clamp to level 1, so level(-1) is 1 while level(null instance) is 0.
        return Math.max(0, amplifier) + 1;
    }

    public static int level(MobEffectInstance effect) {
        return effect == null ? 0 : level(effect.getAmplifier());
    }

    /**
     * Proportional growth: linear(n, 0) == n and linear(n, 1) == 2n.
     */
    public static double linear(double base, int amplifier) {
        // Example: base 3.0 at amplifier 2 gives 3.0 * 3 = 9.0.
        return base * level(amplifier);
    }

    public static int linear(int base, int amplifier) {
        // No overflow check: a large base times a large level wraps around in int arithmetic.
        return base * level(amplifier);
    }

    /**
     * Additive growth: base plus perLevel for each amplifier step above 0.
     */
    public static double additive(double base, double perLevel, int amplifier) {
        // Example: base 4, perLevel 2, amplifier 3 gives 4 + 2 * 3 = 10; negative amplifiers add
        // nothing.
        return base + perLevel * Math.max(0, amplifier);
    }

    public static int additive(int base, int perLevel, int amplifier) {
        return base + perLevel * Math.max(0, amplifier);
    }

    /**
     * Amplifier of the given effect on a living entity, or -1 when absent or when
     * the entity is null.
     */
    public static int amplifier(LivingEntity living, Holder<MobEffect> effect) {
        MobEffectInstance instance = living == null ? null : living.getEffect(effect);
        // -1 sits below every real amplifier, so callers can compare with >= 0 to test for
        // presence.
        return instance == null ? -1 : instance.getAmplifier();
    }
}
