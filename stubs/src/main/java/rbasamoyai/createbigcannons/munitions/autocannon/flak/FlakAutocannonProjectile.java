// Stand-in for Create Big Cannons' FlakAutocannonProjectile: an autocannon round with a fuze that bursts in the air.
package rbasamoyai.createbigcannons.munitions.autocannon.flak;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.autocannon.AbstractAutocannonProjectile;

public class FlakAutocannonProjectile extends AbstractAutocannonProjectile {
    private ItemStack fuze = ItemStack.EMPTY;

    public FlakAutocannonProjectile(EntityType<? extends FlakAutocannonProjectile> type, Level level) {
        super(type, level);
    }

    public void setFuze(ItemStack fuze) {
        this.fuze = fuze == null ? ItemStack.EMPTY : fuze;
    }

    protected void detonate(Position position) {
        CreateBigCannons.handleCustomExplosion(level(), new Explosion(level(), this, position.x(), position.y(),
                position.z(), 1, false, Explosion.BlockInteraction.KEEP));
    }
}
