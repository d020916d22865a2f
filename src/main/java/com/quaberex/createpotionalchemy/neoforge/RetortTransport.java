package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.CatalystKind;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Transports a Retort stream between the retort basin's fluid tank and the
 * condenser's internal tank, retyping the fluid for the next stage while
 * carrying its {@link MixedPotionComposition} payload along.
 */
public final class RetortTransport {

    private RetortTransport() {
    }

    /**
     * Returns a fluid stack of {@code outMb} mB that preserves the bottle
     * payload of {@code held}, or {@link FluidStack#EMPTY} when {@code held} is
     * null or empty or {@code outMb <= 0}. A fluid that is not one of the
     * potion fluids is copied with the new amount.
     *
     * <p>The component payload carried by {@code held} passes through the
     * transport unchanged: the composition is not scaled to {@code outMb}.
     */
    public static FluidStack transformDrip(FluidStack held, int outMb) {
        if (held == null || held.isEmpty() || outMb <= 0) {
            return FluidStack.EMPTY;
        }
        // Every field is read before the fluid type is known, so each branch below rebuilds its
        // payload from the same five values.
        CompoundTag tag = NeoForgeFluidStackAdapter.customData(held);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(tag);
        BottleType bottleType = MixedPotionData.readBottleType(tag);
        GasType gasType = MixedPotionData.readGasType(tag);
        boolean impure = MixedPotionData.readImpure(tag);
        CatalystKind catalyst = MixedPotionData.readCatalystKind(tag);

        // Branch order is the routing rule: precursor and vapor are retyped, mixed potion and
        // distillate keep their type, and any other fluid falls through to a plain copy.
        if (CompatFluidsNeoForge.isPrecursorFluid(held.getFluid())) {
            // Precursor &rarr; Distillate, channelling the payload forward.
            return NeoForgeFluidStackAdapter.distillateStack(outMb,
                    scaledPayload(bottleType, gasType, impure, catalyst, composition, outMb));
        }
        if (CompatFluidsNeoForge.isVaporFluid(held.getFluid())) {
            // Catalyst-bearing vapors route directly to Distillate.
            if (catalyst != CatalystKind.NONE) {
                return NeoForgeFluidStackAdapter.distillateStack(outMb,
                        scaledPayload(bottleType, gasType, impure, catalyst, composition, outMb));
            }
            // Vapor &rarr; Mixed Potion, channelling the payload forward.
            return NeoForgeFluidStackAdapter.mixedPotionStack(outMb,
                    scaledPayload(bottleType, gasType, impure, catalyst, composition, outMb));
        }
        if (CompatFluidsNeoForge.isMixedPotionFluid(held.getFluid())) {
            return NeoForgeFluidStackAdapter.mixedPotionStack(outMb,
                    scaledPayload(bottleType, gasType, impure, catalyst, composition, outMb));
        }
        if (CompatFluidsNeoForge.isDistillateFluid(held.getFluid())) {
            return NeoForgeFluidStackAdapter.distillateStack(outMb,
                    scaledPayload(bottleType, gasType, impure, catalyst, composition, outMb));
        }
        // Only here are the held fluid and its data kept as they are, with just the amount changed
        // to outMb.
        return held.copyWithAmount(outMb);
    }

    /**
     * Despite the name, outMb is never used, so a 1000 mB composition sent as 250 mB still carries
     * the full composition.
     */
    private static CompoundTag scaledPayload(BottleType bottleType, GasType gasType,
                                             boolean impure, CatalystKind catalyst,
                                             Optional<MixedPotionComposition> composition,
                                             int outMb) {
        // With no composition in the source tag this gives null, and the new stack is built from
        // that null payload.
        return composition.map(comp -> MixedPotionData.wrap(
                MixedPotionData.createPayload(bottleType, comp, gasType, impure, catalyst))).orElse(null);
    }
}
