package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Temporary healing fields: each fed cell lingers 10 seconds, and while it
 * lasts gives regeneration to the living standing in it. Server-side and
 * transient; cells expire unless fed again.
 */
public final class FaewildFields {

    /**
     * 200 ticks; since tick() runs once a second, a cell can outlive its expiry by up to 20 ticks.
     */
    private static final int LIFETIME_TICKS = 10 * 20;
    /**
     * Per dimension: once full, new cells are dropped, though already known cells can still be
     * refreshed.
     */
    private static final int MAX_CELLS = 512;
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> FIELDS = new HashMap<>();

    private FaewildFields() {
    }

    /** Adds or refreshes {@code cell} as part of a field in a server level. */
    public static void feed(ServerLevel level, BlockPos cell) {
        Map<BlockPos, Long> cells = FIELDS.computeIfAbsent(level.dimension(), k -> new HashMap<>());
        BlockPos key = cell.immutable();
        if (cells.size() >= MAX_CELLS && !cells.containsKey(key))
            return;
        // Feeding again replaces the expiry, pushing it 200 ticks past the current game time
        // rather than adding to the remaining time.
        cells.put(key, level.getGameTime() + LIFETIME_TICKS);
    }

    /** Server tick: age the fields out, heal the living standing in them. */
    public static void tick(MinecraftServer server) {
        // Runs only once every 20 server ticks.
        if (server.getTickCount() % 20 != 0 || FIELDS.isEmpty())
            return;
        for (ServerLevel level : server.getAllLevels()) {
            Map<BlockPos, Long> cells = FIELDS.get(level.dimension());
            if (cells == null || cells.isEmpty())
                continue;
            long now = level.getGameTime();
            cells.values().removeIf(expiry -> expiry <= now);
            if (cells.isEmpty())
                continue;

            // Combines all cells into one box so a single entity query covers the whole field; the
            // box is never null here because cells is non-empty.
            AABB bounds = null;
            for (BlockPos cell : cells.keySet()) {
                AABB box = new AABB(cell);
                bounds = bounds == null ? box : bounds.minmax(box);
                if (level.random.nextFloat() < 0.04f)
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, cell.getX() + 0.5, cell.getY() + 0.1,
                            cell.getZ() + 0.5, 1, 0.3, 0.2, 0.3, 0.0);
            }
            // Inflated by one block so entities standing on top of a cell's edge are still found;
            // the key check below then filters them precisely.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, bounds.inflate(1.0),
                    LivingEntity::isAffectedByPotions)) {
                BlockPos feet = entity.blockPosition();
                // Counts an entity standing in a cell or directly on top of it.
                if (!cells.containsKey(feet) && !cells.containsKey(feet.below()))
                    continue;
                // 80 ticks of regeneration outlasts the 20-tick interval, so effects stay
                // continuous while the entity remains in the field.
                // Topped up only when nearly spent, so the duration can count down through the
                // points at which regeneration heals.
                MobEffectInstance current = entity.getEffect(MobEffects.REGENERATION);
                if (current == null || current.getDuration() <= 20)
                    entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 80, 0, false, false, true));
                if (level.random.nextFloat() < 0.3f)
                    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, entity.getX(), entity.getY() + 0.4,
                            entity.getZ(), 2, 0.3, 0.3, 0.3, 0.0);
            }
        }
    }
}
