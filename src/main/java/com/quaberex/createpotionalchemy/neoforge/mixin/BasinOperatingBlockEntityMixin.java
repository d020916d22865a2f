/*
 * Both hooks use the singleton recipe instances as markers. When a mechanical press lists matching
 * recipes and its basin passes any of four NeoForgeBasinHooks checks, DynamicGelMeltRecipe is
 * moved to the front. When a recipe is applied, the hook checks currentRecipe by identity and runs
 * the matching hooks in place of Create's application. Other operators, and all other recipes,
 * follow Create's normal path.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.DynamicBasinRecipe;
import com.quaberex.createpotionalchemy.neoforge.DynamicGelMeltRecipe;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeBasinHooks;
import com.simibubi.create.content.kinetics.press.MechanicalPressBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.basin.BasinOperatingBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.crafting.Recipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Offers the dynamic gel recipe first to mechanical presses over a basin that can process gel,
 * and runs the dynamic recipes in place of Create's basin recipe application.
 */
@Mixin(BasinOperatingBlockEntity.class)
public abstract class BasinOperatingBlockEntityMixin {
    @Shadow(remap = false) protected Recipe<?> currentRecipe;
    @Shadow(remap = false) protected abstract Optional<BasinBlockEntity> getBasin();

    @Inject(method = "getMatchingRecipes", at = @At("RETURN"), cancellable = true, remap = false)
    private void createPotionAlchemy$offerGelMelt(final CallbackInfoReturnable<List<Recipe<?>>> cir) {
        // Only presses get the gel recipe; other subclasses of this base class keep the list
        // unchanged.
        if (!((Object) this instanceof MechanicalPressBlockEntity)) {
            return;
        }
        final Optional<BasinBlockEntity> basin = getBasin();
        if (!basin.isEmpty() && (NeoForgeBasinHooks.canCompactLiquidGel(basin.get())
                || NeoForgeBasinHooks.canCondenseGel(basin.get())
                || NeoForgeBasinHooks.canMeltGel(basin.get())
                || NeoForgeBasinHooks.canCrushBaby(basin.get()))) {
            // The changes are made on a copy and then set as the new return value, so the list
            // Create returned is never edited.
            final List<Recipe<?>> recipes = new ArrayList<>(cir.getReturnValue());
            // Removing before inserting at index 0 keeps exactly one entry, at the front. For
            // example, [A, Gel, B] becomes [Gel, A, B].
            recipes.remove(DynamicGelMeltRecipe.INSTANCE);
            recipes.add(0, DynamicGelMeltRecipe.INSTANCE);
            cir.setReturnValue(recipes);
        }
    }

    @Inject(method = "applyBasinRecipe", at = @At("HEAD"), cancellable = true, remap = false)
    private void createPotionAlchemy$applyBasinRecipe(final CallbackInfo ci) {
        final Optional<BasinBlockEntity> basin = getBasin();
        // Without a basin, Create's own applyBasinRecipe runs as normal.
        if (basin.isEmpty()) {
            return;
        }
        // The identity test works only because the marker is a single shared instance.
        if (currentRecipe == DynamicGelMeltRecipe.INSTANCE) {
            // Try compact, condense, melt, then crush; the first step that applies wins.
            if (!NeoForgeBasinHooks.applyLiquidGelCompact(basin.get())
                    && !NeoForgeBasinHooks.applyGelCondense(basin.get())
                    && !NeoForgeBasinHooks.applyGelMelt(basin.get())) {
                NeoForgeBasinHooks.applyBabyCrush(basin.get());
            }
            // Cancelled whether or not any step applied, so Create never tries to apply the marker
            // recipe itself.
            ci.cancel();
            return;
        }
        if (currentRecipe == DynamicBasinRecipe.INSTANCE) {
            // Reached only when the gel marker was not chosen. The dynamic basin recipe is handed
            // entirely to NeoForgeBasinHooks.apply.
            NeoForgeBasinHooks.apply(basin.get());
            ci.cancel();
        }
    }
}
