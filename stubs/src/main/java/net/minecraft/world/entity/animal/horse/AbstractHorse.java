// Stand-in for Minecraft's AbstractHorse: a rideable animal.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    private boolean tamed;
    private java.util.UUID ownerUUID;

    /**
     * Nothing here sets tamed or ownerUUID, so no horse is tamed or owned, unlike Minecraft's.
     */
    public boolean isTamed() {
        return tamed;
    }

    public java.util.UUID getOwnerUUID() {
        return ownerUUID;
    }
}
