package com.quaberex.createpotionalchemy.neoforge;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

/**
 * Tracks live Create contraption entities per dimension (server side) and the chunks their
 * bodies cover.
 */
public final class ContraptionPresence {

    /**
     * Keyed by dimension. Concurrent sets let the join and leave events and the tick read and
     * write without extra locking.
     */
    private static final Map<ResourceKey<Level>, Set<AbstractContraptionEntity>> LIVE = new ConcurrentHashMap<>();

    // Last computed coverage (volatile snapshot, swapped whole on each tick): dim -> packed chunk-long keys
    // of the chunks covered by live contraption bodies, inflated by 16 blocks.
    private static volatile Map<ResourceKey<Level>, Set<Long>> coverage = Map.of();

    private ContraptionPresence() {
    }

    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (event.getEntity() instanceof AbstractContraptionEntity ce) {
            // Only server-side contraption entities are tracked. A per-dimension set is created on
            // first join.
            LIVE.computeIfAbsent(event.getLevel().dimension(), k -> ConcurrentHashMap.newKeySet()).add(ce);
        }
    }

    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide) return;
        if (event.getEntity() instanceof AbstractContraptionEntity ce) {
            Set<AbstractContraptionEntity> set = LIVE.get(event.getLevel().dimension());
            if (set != null) {
                set.remove(ce);
                // The two-argument remove drops the entry only if it still maps to this set. A set
                // that a concurrent join has just replaced is left alone.
                if (set.isEmpty()) LIVE.remove(event.getLevel().dimension(), set);
            }
        }
    }

    /** Recomputes the {@link #coverage} snapshot from live contraption bodies. */
    public static void tick(MinecraftServer server) {
        // Nothing is live, so publish an empty snapshot. The check skips writing the volatile
        // field when it is already empty.
        if (LIVE.isEmpty()) {
            if (!coverage.isEmpty()) coverage = Map.of();
            return;
        }
        // The new snapshot is built apart and published in one volatile write, so near() never
        // sees a half-built map.
        Map<ResourceKey<Level>, Set<Long>> next = new ConcurrentHashMap<>();
        LIVE.forEach((dim, entities) -> {
            Set<Long> chunks = new HashSet<>();
            for (AbstractContraptionEntity ce : entities) {
                if (!ce.isAlive()) continue; // removed on leave; skip dead ones until then
                // The 16-block inflation extends coverage about one chunk past the body. For
                // example, minX = -3.5 becomes -19.5, floor gives -20, and -20 >> 4 = -2.
                AABB box = ce.getBoundingBox().inflate(16.0);
                // The arithmetic shift floors negative coordinates toward the smaller chunk: -1 >>
                // 4 = -1.
                int minCx = (int) Math.floor(box.minX) >> 4;
                int maxCx = (int) Math.floor(box.maxX) >> 4;
                int minCz = (int) Math.floor(box.minZ) >> 4;
                int maxCz = (int) Math.floor(box.maxZ) >> 4;
                for (int cx = minCx; cx <= maxCx; cx++) {
                    for (int cz = minCz; cz <= maxCz; cz++) chunks.add(ChunkPos.asLong(cx, cz));
                }
            }
            // Dimensions with no alive contraptions are left out, so near() returns false there.
            if (!chunks.isEmpty()) next.put(dim, chunks);
        });
        coverage = next;
    }

    /**
     * Is {@code pos} within {@code level}'s last-computed live-contraption chunk coverage?
     */
    public static boolean near(Level level, BlockPos pos) {
        Set<Long> chunks = coverage.get(level.dimension());
        // This reads the last tick's snapshot, so entities that joined since then are not counted
        // until the next tick.
        return chunks != null && chunks.contains(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
    }

    /** Drops all tracked entities and the coverage snapshot. */
    public static void clear() {
        LIVE.clear();
        coverage = Map.of();
    }
}
