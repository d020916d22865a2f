package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.world.item.ItemStack;

/**
 * Filter-slot matching: a magic slime bucket used as a filter matches carried baby slimes of
 * the same kind, compared by shiny variant and imbue formula rather than exact component data.
 */
public final class SlimeItemFilter {
    private SlimeItemFilter() {}

    public static boolean matches(ItemStack filter, ItemStack tested) {
        // Only a magic slime bucket works as this kind of filter; any other filter item never
        // matches here.
        if (!(filter.getItem() instanceof MagicSlimeBucketItem bucket)) return false;
        if (!tested.is(ModItems.CARRIED_BABY_SLIME.get())) return false;
        CarriedSlimeData baby = tested.get(ModDataComponents.CARRIED_SLIME.get());
        // Magma and plain slimes never match each other.
        if (baby == null || bucket.isMagma() != baby.magma()) return false;
        CarriedSlimeData store = filter.get(ModDataComponents.CARRIED_SLIME.get());
        if (store == null) return true; // a bucket filter without captured data matches any baby of its kind
        // Babies with different component data still match if shiny variant and imbue formula
        // agree.
        return store.shiny() == baby.shiny()
                && SlimeImbue.imbueFormula(store.imbue()).equals(SlimeImbue.imbueFormula(baby.imbue()));
    }
}
