// Stand-in for Create Big Cannons' FluidShellProjectile: a big cannon shell that bursts into its fluid.
package rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell;

import net.minecraft.core.Position;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBigCannonProjectile;

/**
 * Carries a fluid stack that is never null, since a null set becomes EMPTY, saves and loads it
 * under FluidContent, and on detonation hands a radius-2 FluidExplosion of that fluid to
 * CreateBigCannons.
 */
public class FluidShellProjectile extends FuzedBigCannonProjectile {
    private EndFluidStack fluidStack = EndFluidStack.EMPTY;

    public FluidShellProjectile(EntityType<? extends FluidShellProjectile> type, Level level) {
        super(type, level);
    }

    public void setFluidStack(EndFluidStack stack) {
        this.fluidStack = stack == null ? EndFluidStack.EMPTY : stack;
    }

    @Override
    protected void detonate(Position position) {
        CreateBigCannons.handleCustomExplosion(level(),
                new FluidExplosion(level(), this, position.x(), position.y(), position.z(), 2, fluidStack));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("FluidContent", fluidStack.writeTag(new CompoundTag(), level().registryAccess()));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        fluidStack = EndFluidStack.readTag(tag.getCompound("FluidContent"), level().registryAccess());
    }
}
