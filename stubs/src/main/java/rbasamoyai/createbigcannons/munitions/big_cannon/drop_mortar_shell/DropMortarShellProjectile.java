// Stand-in for Create Big Cannons' DropMortarShellProjectile: a mortar shell that explodes where it lands.
package rbasamoyai.createbigcannons.munitions.big_cannon.drop_mortar_shell;

import net.minecraft.core.Position;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

public class DropMortarShellProjectile extends FuzedBigCannonProjectile {
    public DropMortarShellProjectile(EntityType<? extends DropMortarShellProjectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void detonate(Position position) {
        CreateBigCannons.handleCustomExplosion(level(), new Explosion(level(), this, position.x(), position.y(),
                position.z(), 2, false, Explosion.BlockInteraction.KEEP));
    }
}
