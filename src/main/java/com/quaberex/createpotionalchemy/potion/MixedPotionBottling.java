package com.quaberex.createpotionalchemy.potion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Turns a share of a mixed potion composition into a potion bottle stack: timed
 * effects as potion contents, instant effects, water share, gas type and source lots
 * stored alongside.
 */
public final class MixedPotionBottling {
    /** Resolves items for the special bottle types; defaults to a plain potion. */
    private static Function<BottleType, Item> specialItems = type -> Items.POTION;

    private MixedPotionBottling() {
    }

    public static void bindSpecialItems(Function<BottleType, Item> resolver) {
        if (resolver != null)
            specialItems = resolver;
    }

    public static Optional<ItemStack> bottle(BottleType bottleType, MixedPotionComposition composition, int bottleMb) {
        return bottle(bottleType, composition, bottleMb, GasType.REGULAR);
    }

    public static Optional<ItemStack> bottle(BottleType bottleType, MixedPotionComposition composition, int bottleMb,
            GasType gasType) {
        return bottleAs(null, bottleType, composition, bottleMb, gasType);
    }

    /**
     * Same bottling onto a specific container item; a null container uses the item
     * for the bottle type.
     */
    public static Optional<ItemStack> bottleAs(Item container, BottleType bottleType, MixedPotionComposition composition,
            int bottleMb, GasType gasType) {
        // A null composition or non-positive size yields no stack.
        if (composition == null || bottleMb <= 0)
            return Optional.empty();
        List<MixedPotionComposition.Entry> bottledEntries = new ArrayList<>(composition.effectsForBottle(bottleMb));
        // Sorted by share so the strongest ingredients come first in the potion contents.
        bottledEntries.sort(Comparator.comparingInt(MixedPotionComposition.Entry::amountMb).reversed());
        List<MixedPotionInstantEffects.InstantEntry> instantEffects =
                MixedPotionInstantEffects.fromBottleEntries(bottledEntries);
        List<MobEffectInstance> effects = new ArrayList<>();
        for (MixedPotionComposition.Entry entry : bottledEntries) {
            if (PotionEffects.isInstant(entry.effectId()))
                continue;
            Optional<Holder<MobEffect>> holder = PotionEffects.holder(entry.effectId());
            if (holder.isEmpty())
                continue;
            // Clamps long durations to the int the effect instance accepts.
            int duration = (int) Math.min(Integer.MAX_VALUE, entry.durationTicks());
            effects.add(new MobEffectInstance(holder.get(), duration, entry.amplifier()));
        }
        // A bottle whose effects are all unresolved ids produces nothing rather than an empty
        // potion.
        if (effects.isEmpty() && instantEffects.isEmpty())
            return Optional.empty();

        PotionContents contents = new PotionContents(Optional.empty(), Optional.of(composition.color()), effects);
        ItemStack stack = new ItemStack(container != null ? container : itemForBottleType(bottleType));
        stack.set(DataComponents.POTION_CONTENTS, contents);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(composition.displayName(bottleType, gasType)));
        // The bottle carries only its share: effects AND the water that diluted them.
        MixedPotionBottleData.write(stack, bottledEntries, composition.waterForBottle(bottleMb));
        // Source lots scaled to this bottle's amount.
        MixedPotionBottleData.writeSources(stack, composition.scaleToAmount(bottleMb).sources());
        MixedPotionInstantEffects.write(stack, instantEffects);
        // Only gas bottles store a gas type; other shapes never write the key.
        if (bottleType == BottleType.GAS)
            MixedPotionBottleData.writeGasType(stack, gasType);
        return Optional.of(stack);
    }

    private static Item itemForBottleType(BottleType bottleType) {
        return switch (bottleType) {
            case SPLASH -> Items.SPLASH_POTION;
            case LINGERING -> Items.LINGERING_POTION;
            case REGULAR -> Items.POTION;
            // Special shapes go through the bound resolver, which stays a plain potion until
            // bindSpecialItems supplies one.
            case GAS, OIL, STICKY, REMOTE -> specialItems.apply(bottleType);
        };
    }
}
