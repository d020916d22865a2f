package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Short-lived records of a fluid payload and color at a block position,
 * kept per level. Lookups return the nearest unexpired record within
 * {@link #REACH} blocks (Manhattan distance); records expire after
 * {@link #TTL_TICKS} ticks.
 */
public final class GhostCarriers {
    private GhostCarriers() {}

    private static final int TTL_TICKS = 300;
    private static final int REACH = 8;

    private record Ghost(long expiry, @Nullable CompoundTag payload, int color) {}

    /**
     * Weak keys let an unloaded level and its records be garbage-collected without explicit
     * cleanup.
     */
    private static final Map<BlockGetter, Map<BlockPos, Ghost>> BY_LEVEL = new WeakHashMap<>();

    /** Records a copy of the payload and the color at the given position. */
    public static void record(Level level, BlockPos pos,
                              @Nullable CompoundTag payload, int color) {
        synchronized (BY_LEVEL) {
            // A later record at the same position replaces the earlier one. The position is made
            // immutable because mutable positions would corrupt the map keys.
            BY_LEVEL.computeIfAbsent(level, l -> new HashMap<>())
                    .put(pos.immutable(),
                            new Ghost(level.getGameTime() + TTL_TICKS,
                                    payload == null ? null : payload.copy(), color));
        }
    }

    /** Payload of the nearest fresh record; null if there is none or it had no payload. */
    @Nullable
    public static CompoundTag payloadNear(Level level, BlockPos pos) {
        Ghost g = nearest(level, pos, level.getGameTime());
        return g == null ? null : g.payload;
    }

    /** Color of the nearest fresh record, or -1 if there is none. */
    public static int colorNear(BlockGetter level, BlockPos pos, long now) {
        Ghost g = nearest(level, pos, now);
        return g == null ? -1 : g.color;
    }

    @Nullable
    private static Ghost nearest(BlockGetter level, BlockPos pos, long now) {
        synchronized (BY_LEVEL) {
            Map<BlockPos, Ghost> m = BY_LEVEL.get(level);
            if (m == null || m.isEmpty()) return null;
            // Expired records are pruned only here, during a lookup.
            m.values().removeIf(g -> g.expiry < now);
            Ghost best = null;
            int bestD = Integer.MAX_VALUE;
            for (var e : m.entrySet()) {
                int d = e.getKey().distManhattan(pos);
                // On equal distance the first record in hash-map order wins, so ties have no fixed
                // order.
                if (d <= REACH && d < bestD) {
                    bestD = d;
                    best = e.getValue();
                }
            }
            return best;
        }
    }
}
