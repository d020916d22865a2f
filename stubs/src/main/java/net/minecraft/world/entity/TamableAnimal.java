// Stand-in for Minecraft's TamableAnimal: an animal that keeps its tamed state and owner.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import java.util.UUID;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /**
     * Never set in this stub, so untamed with no owner, unlike Minecraft.
     */
    private UUID ownerUUID;
    private boolean tame;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    public boolean isTame() {
        return tame;
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }
}
