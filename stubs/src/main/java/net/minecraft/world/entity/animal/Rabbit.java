// Stand-in for Minecraft's Rabbit: a plain animal with the ticks of its jump.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
    private int jumpTicks;
    private int jumpDuration;

    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }
}
