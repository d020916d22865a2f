// Stand-in for Minecraft's ExperienceOrb: an orb carrying an amount of experience.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        // Minecraft also randomises the orb's yaw and motion here.
        setPos(x, y, z);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
