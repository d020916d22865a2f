package com.quaberex.createpotionalchemy.courier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Common-side seam to the Allay roster. The Courier Post binds assigned
 * Allays through this interface instead of touching the roster directly.
 */
public interface AllayRosterService {

    /**
     * Returns the roster entries to show the given player in the post's list.
     */
    List<CourierAllayOption> listRoster(ServerPlayer player);

    Optional<LockResult> assignAndLock(ServerPlayer player, UUID postId, UUID allayId);

    void release(MinecraftServer server, UUID postId, UUID allayId);

    /**
     * The extra constructor copies any collection into a new ArrayList, so callers may pass sets
     * or views.
     */
    record LockResult(String species, List<String> aspects) {
        public LockResult(String species, Collection<String> aspects) {
            this(species, new ArrayList<>(aspects));
        }
    }
}
