// Stand-in for Create Big Cannons' CBCMunitionPropertiesHandlers: the built-in kinds of munition properties.
package rbasamoyai.createbigcannons.index;

import net.minecraft.world.entity.EntityType;
import rbasamoyai.createbigcannons.munitions.config.PropertiesTypeHandler;

public final class CBCMunitionPropertiesHandlers {
    public static final PropertiesTypeHandler<EntityType<?>, Object> FLUID_SHELL = new PropertiesTypeHandler<>() {};
    public static final PropertiesTypeHandler<EntityType<?>, Object> DROP_MORTAR_SHELL = new PropertiesTypeHandler<>() {};
    public static final PropertiesTypeHandler<EntityType<?>, Object> FLAK_AUTOCANNON = new PropertiesTypeHandler<>() {};
    public static final PropertiesTypeHandler<EntityType<?>, Object> INERT_AUTOCANNON_PROJECTILE = new PropertiesTypeHandler<>() {};

    private CBCMunitionPropertiesHandlers() {}
}
