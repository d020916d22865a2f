/*
 * Generates a public invoker for the operating block entity's getBasin, so code outside the class
 * can get the Optional basin it works on.
 */
package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.basin.BasinOperatingBlockEntity;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes Create's basin lookup of a basin operating block entity. */
@Mixin(BasinOperatingBlockEntity.class)
public interface BasinOperatingBlockEntityAccessor {
    @Invoker(value = "getBasin", remap = false)
    Optional<BasinBlockEntity> createPotionAlchemy$getBasin();
}
