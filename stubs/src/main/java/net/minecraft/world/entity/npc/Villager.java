// Stand-in for Minecraft's Villager: a villager that can make a child with a partner.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    /** A new villager child of this one and the partner. */
    public Villager getBreedOffspring(net.minecraft.server.level.ServerLevel level, AgeableMob partner) {
        return new Villager(EntityType.VILLAGER, level);
    }
}
