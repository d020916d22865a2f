package com.quaberex.createpotionalchemy.neoforge.client;

import net.minecraft.util.Mth;

/** Drives the gun's cylinder spin and recoil. The spin is a plain integrator stepped in real time,
 *  spin turning spin + speed * dt, so nothing depends on partialTick and every context reads the
 *  same shared angle. Call {@link #kick(float)} when a shot is fired. */
public final class GunAnimation {

    /** Resting spin speed, degrees/tick. Small but never zero, so the cylinder stays alive at idle. */
    public static final float IDLE_SPIN = -2.5f;

    /**
     * Spin values are negative, so "max" below keeps the boost from spinning past -34.
     */
    private static final float SPIN_PER_SHOT = -14f;     // a single kick
    private static final float MAX_SPIN_BOOST = -34f;    // clamp so a burst doesn't wind up
    private static final float SUSTAINED_SPIN = -11f;    // held fire, on top of the idle creep
    private static final float SPIN_DECAY = 0.86f;       // per tick
    private static final float RECOIL_DECAY = 0.72f;     // per tick
    private static final float RECOIL_TRAVEL = 0.11f;

    private static float spinAngle;
    private static float spinBoost;   // decays back to 0 (the idle) between shots
    private static float recoil;      // decays to 0
    private static long lastNanos;

    private GunAnimation() {}

    /** A round left the barrel: put the cylinder on a burst and push the hand back.
     *  The kick lands on {@code recoil} rather than adding to it, so it never exceeds {@code strength}. */
    public static void kick(float strength) {
        // Max on negative values caps the boost at MAX_SPIN_BOOST. Two kicks give -28, and a third
        // gives -34 rather than -42.
        spinBoost = Math.max(MAX_SPIN_BOOST, spinBoost + SPIN_PER_SHOT);
        if (strength > 0) recoil = Math.max(recoil, strength);
    }

    /** Held fire: raises the recoil by a quarter of {@code strength}, capped at {@code strength}. */
    public static void hold(float strength) {
        if (strength > 0) recoil = Math.min(strength, recoil + strength * 0.25f);
    }

    /** Advances the spin by real elapsed time and decays the kick, returning the cylinder angle.
     *  Call once per frame. */
    public static float advance(boolean sustained) {
        long now = System.nanoTime();
        // The first call steps by zero, and stalls are capped at a quarter second so a long pause
        // does not jump the animation.
        float dt = lastNanos == 0 ? 0 : Mth.clamp((now - lastNanos) / 1_000_000_000f, 0f, 0.25f);
        lastNanos = now;

        // Decay by elapsed real time -- pow, not a lerp factor, so the result does not depend on how
        // long a frame happened to take.
        float ticks = dt * 20f;
        spinBoost *= (float) Math.pow(SPIN_DECAY, ticks);
        recoil *= (float) Math.pow(RECOIL_DECAY, ticks);
        // Small tails are snapped to zero so the decay ends instead of creeping on forever.
        if (Math.abs(spinBoost) < 0.05f) spinBoost = 0;
        if (recoil < 0.002f) recoil = 0;

        float speed = IDLE_SPIN + spinBoost + (sustained ? SUSTAINED_SPIN : 0f);
        // The remainder keeps the angle within (-360, 360) and stops float precision from drifting
        // as the angle grows.
        spinAngle = (spinAngle + speed * ticks) % 360f;
        return spinAngle;
    }

    /** How far the hand is currently pushed back. */
    public static float recoilOffset() {
        return recoil * RECOIL_TRAVEL;
    }
}
