// Stand-in for Minecraft's WardenSpawnTracker: a player's warning level towards a warden (0-4), raised by shriekers.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import java.util.Map;
import java.util.OptionalInt;
import java.util.WeakHashMap;

public class WardenSpawnTracker {
    private static final int MAX_WARNING_LEVEL = 4;
    private static final Map<ServerPlayer, WardenSpawnTracker> TRACKERS = new WeakHashMap<>();

    private int warningLevel;

    /** Raises the warning level of the player's tracker; the new level, or empty when already at the maximum. */
    public static OptionalInt tryWarn(ServerLevel level, BlockPos pos, ServerPlayer player) {
        WardenSpawnTracker tracker = TRACKERS.computeIfAbsent(player, p -> new WardenSpawnTracker());
        // Level and pos are ignored, unlike Minecraft's cooldown and nearby-player warning.
        if (tracker.warningLevel >= MAX_WARNING_LEVEL) return OptionalInt.empty();
        tracker.warningLevel++;
        return OptionalInt.of(tracker.warningLevel);
    }
}
