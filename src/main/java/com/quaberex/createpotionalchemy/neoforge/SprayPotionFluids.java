/*
 * Tells whether a NeoForge fluid is a sprayable potion and reads the bottle type its stack
 * carries. The mod's mixed-potion fluid keeps the type in its custom data, while Create's potion
 * fluid keeps it in Create's own bottle-type component, which is mapped to the common enum.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.fluids.potion.PotionFluid;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Recognises sprayable potion fluids on NeoForge: this mod's mixed-potion fluid
 * ({@link CompatFluidsNeoForge#isMixedPotionFluid}) and Create's {@link PotionFluid},
 * and reads their bottle type.
 */
public final class SprayPotionFluids {
    private SprayPotionFluids() {}

    public static boolean isSprayPotion(Fluid fluid) {
        return fluid != null
                && (CompatFluidsNeoForge.isMixedPotionFluid(fluid)
                        || fluid instanceof PotionFluid);
    }

    public static BottleType bottleType(FluidStack stack) {
        // A null or empty stack carries no data to read, so it counts as a regular bottle.
        if (stack == null || stack.isEmpty()) return BottleType.REGULAR;
        Fluid fluid = stack.getFluid();
        if (CompatFluidsNeoForge.isMixedPotionFluid(fluid)) {
            return MixedPotionData.readBottleType(NeoForgeFluidStackAdapter.customData(stack));
        }
        if (fluid instanceof PotionFluid) {
            return CreatePotionFluidAccess.toCommon(
                    stack.get(AllDataComponents.POTION_FLUID_BOTTLE_TYPE));
        }
        // Any other fluid has no bottle type of its own and falls back to regular.
        return BottleType.REGULAR;
    }
}
