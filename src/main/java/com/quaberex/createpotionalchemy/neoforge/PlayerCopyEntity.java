package com.quaberex.createpotionalchemy.neoforge;

import java.util.Optional;
import java.util.UUID;

/** Exposes the UUID of the player an entity copies, if any. */
public interface PlayerCopyEntity {
    /**
     * Empty when the entity copies no player.
     */
    Optional<UUID> ownerId();
}
