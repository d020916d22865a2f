// Stand-in for Minecraft's DefaultAttributes: the base attributes of each living entity type (vanilla ones here, modded ones from NeoForge's event).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import java.util.HashMap;
import java.util.Map;

public class DefaultAttributes {
    /** NeoForge's part: what the mods put through EntityAttributeCreationEvent (the launcher posts the event with this map). */
    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> FORGE_ATTRIBUTES = new HashMap<>();
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        SUPPLIERS.put(EntityType.PLAYER, LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1).add(Attributes.ATTACK_SPEED).add(Attributes.BLOCK_INTERACTION_RANGE)
                .add(Attributes.ENTITY_INTERACTION_RANGE).add(Attributes.BLOCK_BREAK_SPEED).add(Attributes.SUBMERGED_MINING_SPEED)
                .add(Attributes.MINING_EFFICIENCY).add(Attributes.SWEEPING_DAMAGE_RATIO).build());
        SUPPLIERS.put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        // health, movement speed (and attack damage for monsters), as the vanilla createAttributes methods give them
        mob(EntityType.ALLAY, 20.0, 0.1);
        mob(EntityType.ARMADILLO, 12.0, 0.14);
        mob(EntityType.AXOLOTL, 14.0, 1.0);
        monster(EntityType.BLAZE, 20.0, 0.23, 6.0);
        monster(EntityType.CAVE_SPIDER, 12.0, 0.3, 2.0);
        mob(EntityType.CHICKEN, 4.0, 0.25);
        mob(EntityType.COD, 3.0, 0.7);
        mob(EntityType.COW, 10.0, 0.2);
        monster(EntityType.CREEPER, 20.0, 0.25, 2.0);
        mob(EntityType.DOLPHIN, 10.0, 1.2);
        monster(EntityType.DROWNED, 20.0, 0.23, 3.0);
        mob(EntityType.ENDER_DRAGON, 200.0, 0.7);
        monster(EntityType.ENDERMAN, 40.0, 0.3, 7.0);
        monster(EntityType.EVOKER, 24.0, 0.5, 2.0);
        mob(EntityType.FOX, 10.0, 0.3);
        mob(EntityType.FROG, 10.0, 1.0);
        mob(EntityType.GHAST, 10.0, 0.7);
        mob(EntityType.GLOW_SQUID, 10.0, 0.7);
        mob(EntityType.GOAT, 10.0, 0.2);
        monster(EntityType.GUARDIAN, 30.0, 0.5, 6.0);
        monster(EntityType.HOGLIN, 40.0, 0.3, 6.0);
        monster(EntityType.HUSK, 20.0, 0.23, 3.0);
        monster(EntityType.MAGMA_CUBE, 16.0, 0.2, 2.0);
        mob(EntityType.PIG, 10.0, 0.25);
        monster(EntityType.PIGLIN, 16.0, 0.35, 5.0);
        monster(EntityType.PIGLIN_BRUTE, 50.0, 0.35, 7.0);
        monster(EntityType.PILLAGER, 24.0, 0.35, 5.0);
        mob(EntityType.PUFFERFISH, 3.0, 0.7);
        mob(EntityType.RABBIT, 3.0, 0.3);
        mob(EntityType.SALMON, 3.0, 0.7);
        mob(EntityType.SHEEP, 8.0, 0.23);
        monster(EntityType.SHULKER, 30.0, 0.7, 2.0);
        monster(EntityType.SKELETON, 20.0, 0.25, 2.0);
        monster(EntityType.SLIME, 20.0, 0.7, 2.0);
        monster(EntityType.SPIDER, 16.0, 0.3, 2.0);
        mob(EntityType.SQUID, 10.0, 0.7);
        monster(EntityType.STRAY, 20.0, 0.25, 2.0);
        mob(EntityType.STRIDER, 20.0, 0.175);
        mob(EntityType.TADPOLE, 6.0, 1.0);
        mob(EntityType.TROPICAL_FISH, 3.0, 0.7);
        mob(EntityType.VILLAGER, 20.0, 0.5);
        monster(EntityType.VINDICATOR, 24.0, 0.35, 5.0);
        monster(EntityType.WARDEN, 500.0, 0.3, 30.0);
        monster(EntityType.WITCH, 26.0, 0.25, 2.0);
        monster(EntityType.WITHER, 300.0, 0.6, 2.0);
        monster(EntityType.WITHER_SKELETON, 20.0, 0.25, 2.0);
        mob(EntityType.WOLF, 8.0, 0.3);
        monster(EntityType.ZOMBIE, 20.0, 0.23, 3.0);
        monster(EntityType.ZOMBIFIED_PIGLIN, 20.0, 0.23, 5.0);
    }

    private static void mob(EntityType<?> type, double health, double speed) {
        SUPPLIERS.put(type, Mob.createMobAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed).build());
    }

    /**
     * Only health, speed and attack damage are set; other values some types have in Minecraft,
     * such as the zombie's armor of 2 and follow range of 35, are left at the monster defaults
     * here.
     */
    private static void monster(EntityType<?> type, double health, double speed, double attack) {
        SUPPLIERS.put(type, Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, health).add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.ATTACK_DAMAGE, attack).build());
    }

    /**
     * Types in neither map give null, including vanilla types left out above such as BAT, which
     * Minecraft's own table lists.
     */
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        return supplier != null ? supplier : FORGE_ATTRIBUTES.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return SUPPLIERS.containsKey(type) || FORGE_ATTRIBUTES.containsKey(type);
    }
}
