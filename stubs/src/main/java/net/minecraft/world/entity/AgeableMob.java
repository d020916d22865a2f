// Stand-in for Minecraft's AgeableMob: a mob with an age (negative while a baby) that counts toward 0 each tick.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /** Babies grow up and parents' breeding cooldown runs down, one tick at a time. */
    public void tick() {
        super.tick();
        if (age < 0) age++;
        else if (age > 0) age--;
    }

    public boolean isBaby() {
        return age < 0;
    }
}
