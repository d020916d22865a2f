// Stand-in for Create Big Cannons' mod class: runs the explosions its munitions make.
package rbasamoyai.createbigcannons;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public final class CreateBigCannons {
    private CreateBigCannons() {}

    public static void handleCustomExplosion(Level level, Explosion explosion) {
        if (level.isClientSide())
            return;
        explosion.explode();
        explosion.finalizeExplosion(true);
    }
}
