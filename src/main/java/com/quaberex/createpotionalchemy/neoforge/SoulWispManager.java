package com.quaberex.createpotionalchemy.neoforge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Server-side homing soul wisps. Each wisp flies straight toward its target at
 * a fixed speed, and on reaching it deals magic damage and sets it on fire.
 * A wisp is dropped when its level is gone, its target is missing or dead, or
 * its life runs out.
 */
public final class SoulWispManager {
    private SoulWispManager() {}

    private static final class Wisp {
        final ResourceKey<Level> dim;
        final UUID ownerId, targetId;
        Vec3 pos;
        final float damage;
        int life;
        Wisp(ResourceKey<Level> dim, UUID ownerId, UUID targetId, Vec3 pos, float damage) {
            this.dim = dim; this.ownerId = ownerId; this.targetId = targetId;
            // Every wisp starts with the full lifetime; tick() counts it down before moving.
            this.pos = pos; this.damage = damage; this.life = MAX_LIFE;
        }
    }

    /** Flight speed per tick, lifetime in ticks, and burn time on hit. */
    private static final double SPEED = 0.5;
    private static final int MAX_LIFE = 60;
    private static final int BURN_SECONDS = 5;

    /**
     * Live wisps, touched only from tick() and clear(); spawn() adds to PENDING instead.
     */
    private static final List<Wisp> WISPS = new ArrayList<>();
    /** New wisps wait here until the next tick, so spawning never modifies the
     *  list while it is being iterated. */
    private static final List<Wisp> PENDING = new ArrayList<>();

    public static void spawn(ServerLevel level, LivingEntity owner, LivingEntity target,
                      Vec3 from, float damage) {
        PENDING.add(new Wisp(level.dimension(), owner.getUUID(), target.getUUID(), from, damage));
    }

    public static void tick(MinecraftServer server) {
        // Pending wisps join before iteration, so a wisp spawned this tick moves on the next one.
        if (!PENDING.isEmpty()) { WISPS.addAll(PENDING); PENDING.clear(); }
        if (WISPS.isEmpty()) return;
        Iterator<Wisp> it = WISPS.iterator();
        while (it.hasNext()) {
            Wisp w = it.next();
            ServerLevel level = server.getLevel(w.dim);
            Entity target = level == null ? null : level.getEntity(w.targetId);
            // Life is decremented first, so a wisp moves at most MAX_LIFE - 1 times: 59 steps of
            // 0.5, about 29.5 blocks.
            if (level == null || --w.life <= 0
                    || !(target instanceof LivingEntity living) || !living.isAlive()) {
                it.remove();
                continue;
            }
            // Aim at the middle of the bounding box rather than the feet.
            Vec3 goal = living.position().add(0, living.getBbHeight() * 0.5, 0);
            Vec3 step = goal.subtract(w.pos);
            double dist = step.length();
            // Hit once within one step plus half the target's width; this keeps the wisp from
            // overshooting and dividing by a zero distance below.
            if (dist <= SPEED + living.getBbWidth() * 0.5) {
                living.hurt(level.damageSources().magic(), w.damage);
                living.igniteForSeconds(BURN_SECONDS);
                level.sendParticles(ParticleTypes.SOUL, goal.x, goal.y, goal.z, 12, 0.2, 0.2, 0.2, 0.02);
                it.remove();
                continue;
            }
            // Moves exactly SPEED along the line to the goal; dist is above SPEED here, so the
            // step never passes it.
            w.pos = w.pos.add(step.scale(SPEED / dist));
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, w.pos.x, w.pos.y, w.pos.z,
                    2, 0.03, 0.03, 0.03, 0);
        }
    }

    /** Drops all live and pending wisps. */
    public static void clear() {
        WISPS.clear();
        PENDING.clear();
    }
}
