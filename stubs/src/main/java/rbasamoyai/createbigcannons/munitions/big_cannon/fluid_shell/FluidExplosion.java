// Stand-in for Create Big Cannons' FluidExplosion: the burst of a fluid shell.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

public class FluidExplosion extends Explosion {
    /**
     * This stub ignores the fluid argument; Create Big Cannons' FluidExplosion uses it.
     */
    public FluidExplosion(Level level, Entity source, double x, double y, double z, float radius, EndFluidStack fluid) {
        super(level, source, x, y, z, radius, false, BlockInteraction.KEEP);
    }
}
