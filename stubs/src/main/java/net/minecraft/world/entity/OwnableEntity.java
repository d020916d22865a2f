// Stand-in for Minecraft's OwnableEntity: an entity that remembers its owner.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    default LivingEntity getOwner() {
        UUID id = getOwnerUUID();
        if (id == null || !(this instanceof Entity self) || self.level() == null) return null;
        return self.level().getPlayerByUUID(id);
    }
}
