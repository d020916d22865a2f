// Stand-in for Create Big Cannons' PropertiesTypeHandler: the kind of munition properties a projectile type uses.
package rbasamoyai.createbigcannons.munitions.config;

public interface PropertiesTypeHandler<K, T> {
}
