// Stand-in for Minecraft's Animal: a breedable creature with its love timer.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;
    private java.util.UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    protected int getExperienceReward() {
        return 1 + random.nextInt(3);
    }

    public boolean canFallInLove() {
        return inLove <= 0;
    }

    /** Love mode for 600 ticks, credited to the player (or nobody). */
    public void setInLove(net.minecraft.world.entity.player.Player player) {
        // Minecraft also broadcasts the love-heart entity event; this stub does not.
        inLove = 600;
        loveCause = player == null ? null : player.getUUID();
    }

    public void tick() {
        super.tick();
        if (getAge() != 0) inLove = 0;
        if (inLove > 0) inLove--;
    }
}
