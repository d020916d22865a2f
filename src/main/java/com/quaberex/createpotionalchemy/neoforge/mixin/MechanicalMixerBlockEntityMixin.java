/*
 * After Create collects the mixer's matching recipes, DynamicBasinRecipe.INSTANCE is moved to the
 * front, but only when the mixer has a basin that NeoForgeBasinHooks.canResolve accepts.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.DynamicBasinRecipe;
import com.quaberex.createpotionalchemy.neoforge.NeoForgeBasinHooks;
import com.simibubi.create.content.kinetics.mixer.MechanicalMixerBlockEntity;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.crafting.Recipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Puts the dynamic basin recipe first among the mixer's matching recipes when
 * the basin's contents can be resolved by it.
 */
@Mixin(MechanicalMixerBlockEntity.class)
public abstract class MechanicalMixerBlockEntityMixin {
    @Inject(method = "getMatchingRecipes", at = @At("RETURN"), cancellable = true, remap = false)
    private void createPotionAlchemy$getMatchingRecipes(CallbackInfoReturnable<List<Recipe<?>>> cir) {
        // The basin is read through BasinOperatingBlockEntityAccessor. With no basin, or contents
        // the hook cannot resolve, Create's list is returned unchanged.
        Optional<BasinBlockEntity> basin = ((BasinOperatingBlockEntityAccessor) this).createPotionAlchemy$getBasin();
        if (basin.isEmpty() || !NeoForgeBasinHooks.canResolve(basin.get())) return;
        // The recipes are copied into a new ArrayList, so the list Create returned is not
        // modified.
        List<Recipe<?>> recipes = new ArrayList<>(cir.getReturnValue());
        // Removing before inserting at index 0 avoids a duplicate. For example, [A, DYN, B]
        // becomes [DYN, A, B], and [A] becomes [DYN, A].
        recipes.remove(DynamicBasinRecipe.INSTANCE);
        recipes.add(0, DynamicBasinRecipe.INSTANCE);
        cir.setReturnValue(recipes);
    }
}
