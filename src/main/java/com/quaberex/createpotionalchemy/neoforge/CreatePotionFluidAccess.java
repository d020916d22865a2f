/*
 * Bridges Create's potion items and fluids to the addon's mixed-potion model on NeoForge.
 * potionItemToMixedFluid turns a bottled potion's contents into a mixed-potion FluidStack. resolve
 * reads either a mixed-potion fluid's custom-data payload or a Create potion fluid's
 * POTION_CONTENTS into a MixedPotionProcessor.Resolved. toCommon maps Create's bottle kind onto
 * the addon's BottleType for both paths, and isPotionBody is just a presence test on resolve.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.PotionIntake;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.fluids.potion.PotionFluid;
import com.simibubi.create.content.fluids.potion.PotionFluidHandler;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * NeoForge-side access to Create's potion fluids and potion items, translating them into the
 * addon's mixed-potion representation.
 */
public final class CreatePotionFluidAccess {

    private CreatePotionFluidAccess() {
    }

    /** True when the fluid is one of Create's potion fluids. */
    public static boolean isCreatePotion(FluidStack stack) {
        return stack != null && !stack.isEmpty() && stack.getFluid() instanceof PotionFluid;
    }

    /**
     * The potion item's contents expressed as an equivalent mixed-potion FluidStack of the given amount.
     * Empty when the item has no potion contents or they yield no composition.
     */
    public static Optional<FluidStack> potionItemToMixedFluid(ItemStack bottle, int amount) {
        if (bottle == null) {
            return Optional.empty();
        }
        PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
        if (contents == null) {
            return Optional.empty();
        }
        // The bottle kind comes from the item itself, so a splash potion item gives SPLASH
        // whatever its contents; a bottled potion's gas type is always REGULAR here.
        BottleType type = toCommon(PotionFluidHandler.bottleTypeFromItem(bottle.getItem()));
        // If PotionIntake yields no composition, the whole result is empty and no fluid of the
        // requested amount is built.
        return PotionIntake.fromPotionContents(contents, amount)
                .map(composition -> NeoForgeFluidStackAdapter.mixedPotionStack(amount,
                        MixedPotionData.wrap(MixedPotionData.createPayload(
                                type, composition, GasType.REGULAR))));
    }

    public static boolean isPotionBody(FluidStack stack) {
        return resolve(stack).isPresent();
    }

    public static Optional<MixedPotionProcessor.Resolved> resolve(FluidStack stack) {
        // A null stack passes amount 0, and the overload below rejects that case along with the
        // null itself.
        return resolve(stack, stack == null ? 0 : stack.getAmount());
    }

    public static Optional<MixedPotionProcessor.Resolved> resolve(FluidStack stack, int amount) {
        // Zero or negative amounts resolve to nothing, so no composition is ever scaled to no
        // volume.
        if (stack == null || stack.isEmpty() || amount <= 0) {
            return Optional.empty();
        }
        // Mixed-potion fluids are checked first; if their payload holds no readable composition,
        // control falls through to the Create potion check instead of returning.
        if (CompatFluidsNeoForge.isMixedPotionFluid(stack.getFluid())) {
            CompoundTag custom = NeoForgeFluidStackAdapter.customData(stack);
            Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(custom);
            if (composition.isPresent()) {
                BottleType bottle = MixedPotionData.readBottleType(custom);
                // The stored composition goes to scaleToAmount with the requested amount, so
                // resolve(stack, 250) on a larger stack describes only the 250 units taken;
                // bottle, gas, impurity and catalyst kind are read unchanged from the same tag.
                return Optional.of(new MixedPotionProcessor.Resolved(bottle,
                        composition.get().scaleToAmount(amount), MixedPotionData.readGasType(custom),
                        MixedPotionData.readImpure(custom), MixedPotionData.readCatalystKind(custom)));
            }
        }
        if (isCreatePotion(stack)) {
            PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
            // A Create potion fluid with no effects is not a potion body and resolves to nothing.
            if (contents != null && contents.hasEffects()) {
                // A missing bottle-type component maps to REGULAR through toCommon.
                BottleType bottle = toCommon(stack.get(AllDataComponents.POTION_FLUID_BOTTLE_TYPE));
                return PotionIntake.fromPotionContents(contents, amount,
                        NeoForgeFluidStackAdapter.originPotion(stack)).map(composition ->
                        new MixedPotionProcessor.Resolved(bottle, composition, GasType.REGULAR));
            }
        }
        return Optional.empty();
    }

    /**
     * Null, and any Create bottle kind other than SPLASH and LINGERING, map to REGULAR.
     */
    public static BottleType toCommon(PotionFluid.BottleType type) {
        if (type == null) {
            return BottleType.REGULAR;
        }
        return switch (type) {
            case SPLASH -> BottleType.SPLASH;
            case LINGERING -> BottleType.LINGERING;
            default -> BottleType.REGULAR;
        };
    }
}
