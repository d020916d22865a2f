package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Spout hooks for Mixed Potion fluid: fills empty glass bottles, or coats uncoated oil-coatable
 * items when the brew is an oil.
 *
 * <p>Impure brews are never bottled or coated, and the fluid is only drained once a fill actually
 * happens.
 */
public final class NeoForgeSpoutHooks {

    /** Amount drawn for one bottle or one coating. */
    public static final int BOTTLE_AMOUNT_MB = 250;

    private NeoForgeSpoutHooks() {
    }

    /**
     * Returns the amount to draw for one fill, or empty when this hook should not claim the item,
     * so other spout handlers can take it.
     */
    public static OptionalInt getRequiredAmountForItem(Level level, ItemStack stack, FluidStack availableFluid) {
        if (!isMixedPotion(availableFluid)) return OptionalInt.empty();
        // Claim only items this hook can actually fill: empty bottles, or coatable items under an oil brew.
        if (stack.is(Items.GLASS_BOTTLE) || isCoatableUnder(stack, availableFluid)) {
            return OptionalInt.of(BOTTLE_AMOUNT_MB);
        }
        return OptionalInt.empty();
    }

    /**
     * An uncoated coatable item can be coated by the brew. Only an OIL brew coats.
     */
    private static boolean isCoatableUnder(ItemStack stack, FluidStack fluid) {
        return OilCoating.canCoat(stack) && !OilCoating.isCoated(stack)
                && MixedPotionData.readBottleType(NeoForgeFluidStackAdapter.customData(fluid)) == BottleType.OIL;
    }

    public static Optional<ItemStack> fillItem(Level level, int requiredAmount, ItemStack stack, FluidStack availableFluid) {
        // A zero or negative request, or fluid short of the request, fills nothing and drains
        // nothing.
        if (requiredAmount <= 0 || availableFluid.getAmount() < requiredAmount) return Optional.empty();
        if (!isMixedPotion(availableFluid)) return Optional.empty();
        CompoundTag data = NeoForgeFluidStackAdapter.customData(availableFluid);
        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(data);
        if (composition.isEmpty()) return Optional.empty();
        // Impure brews are not filled; the fluid is only drained once a fill succeeds.
        if (MixedPotionData.readImpure(data)) return Optional.empty();
        BottleType bottleType = MixedPotionData.readBottleType(data);
        if (stack.is(Items.GLASS_BOTTLE)) {
            // The gas type is passed only for bottles; coating goes through the overload without
            // it.
            Optional<ItemStack> bottle = MixedPotionBottling.bottle(
                    bottleType, composition.get(), requiredAmount, MixedPotionData.readGasType(data));
            if (bottle.isEmpty()) return Optional.empty();
            TriggerBottles.sealBottle(bottle.get(), data, requiredAmount);
            // Fluid and input are consumed only after a bottle was produced, so any early return
            // leaves both untouched.
            availableFluid.shrink(requiredAmount);
            stack.shrink(1);
            return bottle;
        }
        if (isCoatableUnder(stack, availableFluid)) return coatItem(requiredAmount, stack, availableFluid, composition.get());
        return Optional.empty();
    }

    /** Coats a copy of the item with the brew's effects (oil brews only). */
    private static Optional<ItemStack> coatItem(
            int requiredAmount, ItemStack stack, FluidStack availableFluid, MixedPotionComposition composition) {
        Optional<ItemStack> oil = MixedPotionBottling.bottle(BottleType.OIL, composition, requiredAmount);
        if (oil.isEmpty()) return Optional.empty();
        // A brew whose oil form carries no effects is refused rather than applying an empty
        // coating.
        List<MixedPotionComposition.Entry> effects = MixedPotionBottleData.read(oil.get());
        if (effects.isEmpty()) return Optional.empty();
        PotionContents pc = oil.get().get(DataComponents.POTION_CONTENTS);
        // Prefers the oil item's own potion colour and falls back to the composition colour when
        // the component is absent.
        int color = pc != null ? pc.getColor() : composition.color();
        ItemStack coated = stack.copy();
        OilCoating.CoatKind kind = OilCoating.kindOf(coated);
        // Armor derives its uses from the effects; every other kind takes a fixed charge count for
        // that kind.
        int uses = kind == OilCoating.CoatKind.ARMOR ? OilCoating.armorUsesFor(effects) : OilCoating.defaultChargesFor(kind);
        CompoundTag fluidTag = NeoForgeFluidStackAdapter.customData(availableFluid);
        OilCoating.coat(coated, effects, color, uses, fluidTag);
        if (kind == OilCoating.CoatKind.ARROW) {
            // Arrows also get potion contents so the effects travel with the arrow item itself.
            coated.set(DataComponents.POTION_CONTENTS, OilCoating.arrowContents(effects, color));
        }
        availableFluid.shrink(requiredAmount);
        stack.setCount(0); // the whole input stack is replaced by the coated copy
        return Optional.of(coated);
    }

    private static boolean isMixedPotion(FluidStack fluid) {
        // Both the fluid type and its custom data must mark it as Mixed Potion; either alone is
        // not enough.
        return fluid != null && !fluid.isEmpty()
                && CompatFluidsNeoForge.isMixedPotionFluid(fluid.getFluid())
                && MixedPotionData.isMixedPotion(NeoForgeFluidStackAdapter.customData(fluid));
    }
}
