// Stand-in for Create Big Cannons' MunitionPropertiesHandler: which properties handler each projectile entity type uses.
package rbasamoyai.createbigcannons.munitions.config;

import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each projectile entity type to one properties handler; registering a type twice throws, and
 * a type with no handler gives null.
 */
public final class MunitionPropertiesHandler {
    private static final Map<EntityType<?>, PropertiesTypeHandler<EntityType<?>, ?>> PROJECTILES = new HashMap<>();

    private MunitionPropertiesHandler() {}

    public static void registerProjectileHandler(EntityType<?> type, PropertiesTypeHandler<EntityType<?>, ?> handler) {
        if (PROJECTILES.containsKey(type))
            throw new IllegalStateException("Projectile type " + type + " already has a properties handler");
        PROJECTILES.put(type, handler);
    }

    public static PropertiesTypeHandler<EntityType<?>, ?> getProjectileHandler(EntityType<?> type) {
        return PROJECTILES.get(type);
    }
}
