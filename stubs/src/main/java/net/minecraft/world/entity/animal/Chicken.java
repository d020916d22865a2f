// Stand-in for Minecraft's Chicken: an animal with its wing-flap animation values.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public float flap;
    public float flapSpeed;
    public float oFlapSpeed;
    public float oFlap;
    public float flapping = 1.0F;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
    }
}
