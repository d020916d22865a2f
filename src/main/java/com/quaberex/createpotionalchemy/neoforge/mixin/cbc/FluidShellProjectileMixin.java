/*
 * Stops fluid shells that hold mixed potion from producing the Create Big Cannons fluid explosion
 * when they detonate. It does this by redirecting the handleCustomExplosion call inside detonate
 * through a check on the shell's shadowed fluid stack.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin.cbc;

import com.quaberex.createpotionalchemy.neoforge.CompatFluidsNeoForge;

import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import rbasamoyai.createbigcannons.CreateBigCannons;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidExplosion;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellProjectile;

@Mixin(FluidShellProjectile.class)
public abstract class FluidShellProjectileMixin {
    /**
     * The projectile's own fluid stack. It may be null or empty, and the redirect treats either
     * case as not a potion.
     */
    @Shadow(remap = false)
    private EndFluidStack fluidStack;

    @Redirect(
            method = "detonate",
            at = @At(
                    value = "INVOKE",
                    target = "Lrbasamoyai/createbigcannons/CreateBigCannons;handleCustomExplosion(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/level/Explosion;)V"
            ),
            remap = false
    )
    private void createPotionAlchemy$noBlastForPotions(Level level, Explosion explosion) {
        // Only the mixed-potion source fluid returns early; no explosion handling runs for it at
        // all.
        if (fluidStack != null && !fluidStack.isEmpty()
                && fluidStack.fluid().isSame(CompatFluidsNeoForge.mixedPotionSource())) {
            // Mixed potion shells skip the fluid explosion entirely.
            return;
        }
        // Any other fluid, or no fluid, reaches the original call, with the explosion cast to
        // FluidExplosion.
        CreateBigCannons.handleCustomExplosion(level, (FluidExplosion) explosion);
    }
}
