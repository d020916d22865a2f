// Stand-in for Create Big Cannons' AutocannonRoundItem: an autocannon round item that makes its projectile.
package rbasamoyai.createbigcannons.munitions.autocannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.index.CBCDataComponents;

public abstract class AutocannonRoundItem extends Item {
    public AutocannonRoundItem(Properties properties) {
        super(properties);
    }

    public abstract AbstractAutocannonProjectile getAutocannonProjectile(ItemStack stack, Level level);

    public abstract EntityType<?> getEntityType(ItemStack stack);

    public static boolean isTracer(ItemStack stack) {
        return stack.getOrDefault(CBCDataComponents.TRACER, false);
    }
}
