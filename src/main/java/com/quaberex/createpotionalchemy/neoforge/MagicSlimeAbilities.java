/*
 * Static event handlers give shiny magic slimes their abilities, choosing the behavior from the
 * variant read through MagicSlimeAccess. The death handler runs only on a server level and sends a
 * slime to exactly one of the sculk, nether or charged routines. The experience handler multiplies
 * the drops of glyphic slimes, and the tick handler nudges the target of a cosmic slime. Any
 * entity that does not implement MagicSlimeAccess reads as NONE, so it falls through every branch.
 * The only state kept between calls is the per-player sculk death counter in the player's
 * persistent data.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.warden.WardenSpawnTracker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Abilities of shiny magic slimes, keyed by their {@link ShinyVariant}:
 * <ul>
 *   <li>SCULK — death shrieks, warns the nearest player and summons a Warden after
 *       repeated deaths near that player.</li>
 *   <li>NETHER — death bursts into portal and soul-fire particles (visual only).</li>
 *   <li>CHARGED — death spreads the slime's imbued effects to everything in range.</li>
 *   <li>GLYPHIC — triples the experience dropped on death.</li>
 *   <li>COSMIC — pulls its current target toward itself.</li>
 * </ul>
 */
public final class MagicSlimeAbilities {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private MagicSlimeAbilities() {}

    private static final int GLYPHIC_XP_MULTIPLIER = 3;
    private static final double SCULK_WARN_RADIUS = 16.0;
    /**
     * The third counted sculk death near the same player summons a Warden: stored 0 becomes 1,
     * then 2, and the next death reaches 3, which resets the counter and spawns.
     */
    private static final int SCULK_WARDEN_DEATHS = 3;
    /**
     * Key of the per-player counter in the player's persistent NBT. It goes up by one per counted
     * death and returns to 0 only when a Warden is summoned.
     */
    private static final String SCULK_DEATHS_KEY = "create_potioneering_sculk_deaths";

    // Reach of a charged slime's death burst
    private static final double CHARGED_RADIUS = 30.0;

    /**
     * An instanceof test on null is false, so a null entity also yields NONE rather than throwing.
     */
    private static ShinyVariant shinyOf(Object entity) {
        return entity instanceof MagicSlimeAccess acc ? acc.shiny() : ShinyVariant.NONE;
    }

    /**
     * Effects, sounds and spawning need a ServerLevel, so client copies are skipped. Glyphic,
     * cosmic and the other variants do nothing on death.
     */
    public static void onDeath(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof Slime slime)) return;
        if (!(slime.level() instanceof ServerLevel level)) return;
        ShinyVariant shiny = shinyOf(slime);
        if (shiny == ShinyVariant.SCULK) sculkDeath(slime, level);
        else if (shiny == ShinyVariant.NETHER) netherDeath(slime, level);
        else if (shiny == ShinyVariant.CHARGED) chargedDeath(slime, level);
    }

    // --- SCULK ---

    private static void sculkDeath(Slime slime, ServerLevel level) {
        BlockPos pos = slime.blockPosition();
        level.playSound(null, pos, SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.HOSTILE, 2.0f, 1.0f);
        // Looks for the nearest player within SCULK_WARN_RADIUS. With nobody in range, the shriek
        // sound is all that happens.
        Player nearest = level.getNearestPlayer(slime.getX(), slime.getY(), slime.getZ(), SCULK_WARN_RADIUS, false);
        // A non-server player cannot carry the counter, so the death is not counted.
        if (!(nearest instanceof ServerPlayer player)) return;
        // Harmless warning
        WardenSpawnTracker.tryWarn(level, pos, player);
        // Warden summon gated by accumulated sculk deaths
        int deaths = player.getPersistentData().getInt(SCULK_DEATHS_KEY) + 1;
        // Worked case: stored 2, this death makes 3, which is at least 3, so the Warden branch
        // runs.
        if (deaths >= SCULK_WARDEN_DEATHS) {
            // The counter is reset before the spawn, so a spawn that returns null still uses up
            // the three deaths.
            player.getPersistentData().putInt(SCULK_DEATHS_KEY, 0);
            Warden warden = EntityType.WARDEN.spawn(level, pos, MobSpawnType.TRIGGERED);
            if (warden != null) level.playSound(null, pos, SoundEvents.WARDEN_EMERGE, SoundSource.HOSTILE, 5.0f, 1.0f);
        } else {
            // Below the threshold, only the incremented count is written back.
            player.getPersistentData().putInt(SCULK_DEATHS_KEY, deaths);
        }
    }

    // --- NETHER (visual only) ---

    private static void netherDeath(Slime slime, ServerLevel level) {
        // Particles are centred at mid-height of the bounding box, and the spread scales with the
        // slime's width, so bigger slimes burst wider.
        double x = slime.getX(), y = slime.getY() + slime.getBbHeight() * 0.5, z = slime.getZ();
        double spread = slime.getBbWidth();
        // The particle count grows with size: size 1 gives 40 portal and 14 soul-fire particles,
        // and size 4 gives 70 and 26.
        level.sendParticles(ParticleTypes.PORTAL, x, y, z, 30 + 10 * slime.getSize(), spread * 0.6, spread * 0.6, spread * 0.6, 0.6);
        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 10 + 4 * slime.getSize(), spread * 0.4, spread * 0.4, spread * 0.4, 0.05);
        // Violet cloud, visual only (0xFFB43CFF)
        level.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, 0xFFB43CFF),
                x, y, z, 20, spread * 0.5, spread * 0.5, spread * 0.5, 0.1);
        level.playSound(null, slime.blockPosition(), SoundEvents.PORTAL_TRIGGER, SoundSource.HOSTILE, 0.8f, 1.4f);
    }

    // --- CHARGED ---

    private static void chargedDeath(Slime slime, ServerLevel level) {
        // Reads the slime's imbued effects. A slime with no imbue returns early, so it spreads
        // nothing and plays no visual.
        List<MobEffectInstance> effects = SlimeImbue.effectInstances(slime);
        if (effects.isEmpty()) return;
        // Copy every imbued effect onto each potion-affected entity in range
        AABB box = slime.getBoundingBox().inflate(CHARGED_RADIUS);
        // inflate grows the box by 30 on every axis, so the area is a cube and reaches farther at
        // its corners than a sphere would. The isAffectedByPotions filter skips entities that
        // cannot take effects.
        for (LivingEntity le : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAffectedByPotions)) {
            // The dying slime is still in the level at this point, so it has to be excluded by
            // hand.
            if (le == slime) continue;
            // Each target gets a fresh copy, because a MobEffectInstance changes as its duration
            // ticks and cannot be shared between entities.
            for (MobEffectInstance fx : effects) le.addEffect(new MobEffectInstance(fx));
        }
        chargedVisual(level, slime);
    }

    // Explosion, smoke column and slime-colored rings out to the full radius
    private static void chargedVisual(ServerLevel level, Slime slime) {
        double x = slime.getX(), y = slime.getY(), z = slime.getZ();
        // A slime without magic state falls back to opaque white particles.
        int color = slime instanceof MagicSlimeAccess a ? a.colorArgb() : 0xFFFFFFFF;
        var dust = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, x, y + 0.5, z, 1, 0, 0, 0, 0);
        // Smoke column above the burst
        for (int i = 0; i < 30; i++) {
            // 30 puffs stacked 0.15 apart make a column from y+0.5 up to about y+4.85.
            level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y + 0.5 + i * 0.15, z,
                    2, 0.2, 0.1, 0.2, 0.02);
        }
        // Rings sit at radii 2, 5, 8 and so on up to 29, which makes 10 rings. The next step, 32,
        // would exceed CHARGED_RADIUS.
        for (double d = 2.0; d <= CHARGED_RADIUS; d += 3.0) {
            // The number of points is three per block of radius, with a floor of 12: radius 2
            // gives 12, 5 gives 15 and 29 gives 87. Points therefore sit about 2.1 blocks apart on
            // the larger rings.
            int points = (int) Math.max(12, d * 3);
            for (int i = 0; i < points; i++) {
                // Spaces the points evenly around the full circle.
                double ang = Math.PI * 2 * i / points;
                double px = x + Math.cos(ang) * d, pz = z + Math.sin(ang) * d;
                level.sendParticles(dust, px, y + 0.4, pz, 1, 0, 0, 0, 0);
            }
        }
        level.playSound(null, slime.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.HOSTILE, 2.0f, 0.7f);
    }

    // --- GLYPHIC (kill XP ×3) ---

    public static void onExperienceDrop(LivingExperienceDropEvent e) {
        // The XP is scaled as an integer: a drop of 7 becomes 21.
        if (shinyOf(e.getEntity()) == ShinyVariant.GLYPHIC) {
            e.setDroppedExperience(e.getDroppedExperience() * GLYPHIC_XP_MULTIPLIER);
        }
    }

    // --- COSMIC (tug toward the slime while hunting, within 20 blocks) ---

    private static final double COSMIC_RANGE = 20.0;
    /**
     * Adds a velocity of 0.05 blocks per tick toward the slime on each tick the conditions hold.
     */
    private static final double COSMIC_PULL = 0.05;

    public static void onTick(EntityTickEvent.Post e) {
        // Runs after each entity tick. The pull is applied on the server only.
        if (!(e.getEntity() instanceof Slime slime) || slime.level().isClientSide) return;
        if (shinyOf(slime) != ShinyVariant.COSMIC) return;
        LivingEntity target = slime.getTarget();
        if (target == null || !target.isAlive()) return;
        // Compares squared distances against 20 × 20 = 400 to avoid a square root.
        if (slime.distanceToSqr(target) > COSMIC_RANGE * COSMIC_RANGE) return;
        Vec3 delta = slime.position().subtract(target.position());
        // When the two positions almost coincide (within 0.01 blocks), the direction is undefined
        // and no pull is applied.
        if (delta.lengthSqr() < 1.0E-4) return;
        // The unit direction toward the slime is scaled to length 0.05. After damping, a target
        // straight below the slime gains only 0.01 upward.
        Vec3 pull = delta.normalize().scale(COSMIC_PULL);
        // Damp Y so the tug can't launch targets skyward
        target.setDeltaMovement(target.getDeltaMovement().add(pull.x, pull.y * 0.2, pull.z));
        // Flags the entity so the server sends its new velocity to clients. Player motion is
        // driven by the client, so without this a player target would not feel the pull.
        target.hurtMarked = true;
    }
}
