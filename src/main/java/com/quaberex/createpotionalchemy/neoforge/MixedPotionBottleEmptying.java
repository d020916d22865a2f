package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import java.util.Optional;

import net.createmod.catnip.data.Pair;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Converts filled Mixed Potion Bottles and gels back to mixed-potion fluid.
 *
 * <p>Two sources: filled bottles ({@link #empty}; sealed trigger bottles give back
 * their stored payload) and gel items ({@link #gelFluid}: 1 gel = 75mb, always
 * with a {@code BottleType.REGULAR} payload).
 */
public final class MixedPotionBottleEmptying {
    private MixedPotionBottleEmptying() {
    }

    /** One gel melts to this much fluid. */
    public static final int GEL_MELT_MB = 75;

    /** Melt a gel to fluid, keeping its composition. */
    public static Optional<FluidStack> gelFluid(ItemStack stack) {
        // Only the two gel items melt; any other item gives empty so the caller can try other
        // handlers.
        if (stack.getItem() != ModItems.GEL.get() && stack.getItem() != ModItems.MAGMA_GEL.get()) {
            return Optional.empty();
        }
        GelData gel = stack.get(ModDataComponents.GEL_DATA.get());
        // A gel without data or entries yields no fluid.
        if (gel == null || gel.entries().isEmpty()) {
            return Optional.empty();
        }
        // The composition is built at a 100 basis first and then rescaled, so each melted gel is
        // exactly 75 mb whatever the stored proportions were.
        Optional<MixedPotionComposition> sized = MixedPotionComposition.of(gel.fluidEntries(), 100);
        if (sized.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(NeoForgeFluidStackAdapter.liquidGelStack(
                GEL_MELT_MB, MixedPotionData.wrap(MixedPotionData.createPayload(
                        BottleType.REGULAR,
                        sized.get().scaleToAmount(GEL_MELT_MB)))));
    }

    /** Returns fluid stack + glass bottle item pair. Simulate mode leaves the stack untouched. */
    public static Optional<Pair<FluidStack, ItemStack>> empty(ItemStack itemStack, boolean simulate) {
        // Items without mixed-bottle data are left for other emptying handlers.
        if (!MixedPotionBottleData.has(itemStack)) {
            return Optional.empty();
        }

        // Sealed trigger bottle: recover the original fluid, not a reconstructed one
        Optional<CompoundTag> sealed = TriggerBottles.sealedPayload(itemStack);
        // A sealed payload takes priority over the bottle's own entries, and its volume comes from
        // the stored size rather than the fixed 250 mb.
        if (sealed.isPresent()) {
            FluidStack recovered = NeoForgeFluidStackAdapter.mixedPotionStack(
                    TriggerBottles.sealedVolumeMb(itemStack), MixedPotionData.wrap(sealed.get()));
            // With simulate set, the same fluid and bottle are reported but the stack is left as
            // it is, so callers can test capacity first.
            if (!simulate) {
                itemStack.shrink(1);
            }
            return Optional.of(Pair.of(recovered, new ItemStack(Items.GLASS_BOTTLE)));
        }

        // A bottle holds 250 mb
        Optional<MixedPotionComposition> composition = MixedPotionComposition.of(
                MixedPotionBottleData.read(itemStack), 250,
                MixedPotionBottleData.readWaterMb(itemStack), MixedPotionBottleData.readSources(itemStack));
        // Bottle data that cannot form a composition gives no fluid, and the item is not consumed.
        if (composition.isEmpty()) {
            return Optional.empty();
        }

        // Empty as the bottle type that matches the item
        BottleType emptied = ModItems.bottleType(itemStack);
        FluidStack fluidStack = NeoForgeFluidStackAdapter.mixedPotionStack(
                250,
                MixedPotionData.wrap(MixedPotionData.createPayload(emptied, composition.get(),
                        MixedPotionBottleData.readGasType(itemStack))));

        if (!simulate) {
            itemStack.shrink(1);
        }
        return Optional.of(Pair.of(fluidStack, new ItemStack(Items.GLASS_BOTTLE)));
    }
}
