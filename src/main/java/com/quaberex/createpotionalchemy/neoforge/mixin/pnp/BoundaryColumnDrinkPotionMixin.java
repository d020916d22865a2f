package com.quaberex.createpotionalchemy.neoforge.mixin.pnp;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;

import de.devin.pipesnphysics.engine.boundary.BoundaryColumn;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets Pipes 'N Physics drain potion pools. We patch the return of {@code drinkableSource}: if it
 * found nothing and the surface fluid is a source block of one of our mixed potion fluids, we report
 * a bucket of it as drinkable.
 */
@Mixin(value = BoundaryColumn.class, remap = false)
public abstract class BoundaryColumnDrinkPotionMixin {

    /**
     * Runs at every return of drinkableSource, so it only sees the final answer and can only fill
     * in a missing source, never replace one Pipes 'N Physics already found.
     */
    @Inject(method = "drinkableSource", at = @At("RETURN"), cancellable = true, remap = false)
    private static void createPotionAlchemy$potionPoolsAreDrinkable(Level level, BlockPos surface,
                                                                    boolean valueOnly, boolean removal,
                                                                    CallbackInfoReturnable<FluidStack> cir) {
        FluidStack current = cir.getReturnValue();
        // A null or empty stack both mean nothing drinkable; a non-empty result is kept unchanged.
        if (current != null && !current.isEmpty()) return;   // already drinkable
        FluidState fs = level.getFluidState(surface);
        // Only source blocks qualify, so flowing potion does not count; draining it reports a full
        // 1000 mB bucket.
        if (fs.isSource()
                && CompatFluidsNeoForge.isMixedPotionFluid(fs.getType())) {
            cir.setReturnValue(new FluidStack(fs.getType(), 1000));
        }
    }
}
