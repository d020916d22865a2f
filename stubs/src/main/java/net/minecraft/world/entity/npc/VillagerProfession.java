// Stand-in for Minecraft's VillagerProfession: a villager job, known by its name.
package net.minecraft.world.entity.npc;

public record VillagerProfession(String name) {
    public static final VillagerProfession CLERIC = new VillagerProfession("cleric");
    public static final VillagerProfession FLETCHER = new VillagerProfession("fletcher");

    public String toString() {
        return name;
    }
}
