// Stand-in for Create Big Cannons' MachineGunProjectile: an inert machine gun bullet.
package rbasamoyai.createbigcannons.munitions.autocannon.bullet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.munitions.autocannon.AbstractAutocannonProjectile;

public class MachineGunProjectile extends AbstractAutocannonProjectile {
    public MachineGunProjectile(EntityType<? extends MachineGunProjectile> type, Level level) {
        super(type, level);
    }
}
