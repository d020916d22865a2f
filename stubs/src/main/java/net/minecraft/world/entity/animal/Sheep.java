// Stand-in for Minecraft's Sheep: a plain animal with the tick of its grass-eating animation.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private int eatAnimationTick;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }
}
