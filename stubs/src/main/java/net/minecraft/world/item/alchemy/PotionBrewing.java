// Stand-in for Minecraft's PotionBrewing: the potion mixes (base + ingredient -> result) and the lookup of a brew.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import java.util.ArrayList;
import java.util.List;

public class PotionBrewing {
    private final List<Mix> mixes;

    private PotionBrewing(List<Mix> mixes) {
        this.mixes = List.copyOf(mixes);
    }

    public record Mix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {}

    /** The brewed potion for an ingredient over a potion item, or EMPTY when no mix matches. */
    public ItemStack mix(ItemStack ingredient, ItemStack potion) {
        PotionContents contents = potion.get(DataComponents.POTION_CONTENTS);
        if (contents == null || contents.potion().isEmpty()) return ItemStack.EMPTY;
        for (Mix mix : mixes) {
            if (ingredient.is(mix.ingredient()) && contents.is(mix.from())) {
                ItemStack out = potion.copyWithCount(1);
                out.set(DataComponents.POTION_CONTENTS, new PotionContents(mix.to()));
                return out;
            }
        }
        // This stub gives EMPTY when no mix matches, while Minecraft hands the potion stack back
        // unchanged and also has container mixes.
        return ItemStack.EMPTY;
    }

    public static class Builder {
        private final List<Mix> mixes = new ArrayList<>();

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            mixes.add(new Mix(from, ingredient, to));
        }

        public PotionBrewing build() {
            return new PotionBrewing(mixes);
        }
    }
}
