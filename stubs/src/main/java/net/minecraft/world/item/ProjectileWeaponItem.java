// Stand-in for Minecraft's ProjectileWeaponItem: a bow or crossbow (the mod only tells it apart from other items).
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
