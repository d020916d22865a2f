// Stand-in for Minecraft's Allay: a flying helper mob, with the ticks of its item-holding pose (this and the last frame's).
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    private float holdingItemAnimationTicks;
    private float holdingItemAnimationTicks0;

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    private boolean dancing;

    /** Allays dance while a jukebox near them plays; the jukebox sets it. */
    public boolean isDancing() {
        return dancing;
    }

    public void setDancing(boolean dancing) {
        this.dancing = dancing;
    }
}
