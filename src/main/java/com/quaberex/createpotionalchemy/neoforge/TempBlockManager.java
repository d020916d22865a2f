/*
 * Swaps blocks in temporarily and puts the original state back once a game-time expiry passes.
 * place records the block it replaces together with an expiry of the current game time plus the
 * lifetime, keyed by dimension and packed position. tick walks the shared static map and restores
 * and forgets due entries, so restores happen only as often as tick is called. clear forgets every
 * entry without restoring anything.
 */
package com.quaberex.createpotionalchemy.neoforge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class TempBlockManager {

    private record Entry(ResourceKey<Level> dimension, BlockPos pos,
                         BlockState original, long expiry) {}

    private static final Map<String, Entry> ENTRIES = new HashMap<>();

    private TempBlockManager() {}

    private static String key(ResourceKey<Level> dim, BlockPos pos) {
        // Combines the dimension id with BlockPos.asLong, so the same position in two dimensions
        // gets separate entries.
        return dim.location() + "@" + pos.asLong();
    }

    public static void place(ServerLevel level, BlockPos pos, BlockState state, int lifetimeTicks) {
        String k = key(level.dimension(), pos);
        Entry existing = ENTRIES.get(k);
        // For a repeated placement at one spot, the first recorded original is kept, so the
        // restore brings back the pre-placement block rather than an earlier temporary one; the
        // expiry is replaced.
        BlockState original = existing != null ? existing.original() : level.getBlockState(pos);
        level.setBlockAndUpdate(pos, state);
        // immutable() guards against a mutable BlockPos passed in by the caller changing after it
        // is stored.
        ENTRIES.put(k, new Entry(level.dimension(), pos.immutable(), original,
                level.getGameTime() + lifetimeTicks));
    }

    public static void tick(MinecraftServer server) {
        if (ENTRIES.isEmpty()) return;
        Iterator<Entry> it = ENTRIES.values().iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            ServerLevel level = server.getLevel(e.dimension());
            // If the dimension is not currently loaded, the entry is dropped without restoring its
            // block.
            if (level == null) { it.remove(); continue; }
            // Expiry is compared against that entry's own level clock.
            if (level.getGameTime() >= e.expiry()) {
                level.setBlockAndUpdate(e.pos(), e.original());
                it.remove();
            }
        }
    }

    public static void clear() {
        // Forgets pending restores; blocks still placed stay as they are.
        ENTRIES.clear();
    }
}
