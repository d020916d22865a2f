package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.level.Level;

/**
 * A 25 mB potion vial, as a flask fills it. It is drunk like a potion, and drinking one hands
 * back an empty {@link ModItems#VIAL} of the same variant and glass instead of a glass bottle.
 */
public class PotionVialItem extends PotionItem {

    public PotionVialItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity drinker) {
        // Built from the filled vial before it is shrunk, so its variant and glass are read while
        // the stack still holds a vial.
        ItemStack empty = emptyVial(stack);
        // The potion's own drinking runs on a single vial, so its effects (and the mixed-potion
        // extras hooked into it) apply as usual; the glass bottle it hands back is not used.
        super.finishUsingItem(stack.copyWithCount(1), level, drinker);
        Player player = drinker instanceof Player p ? p : null;
        // Players with infinite materials keep the full vial and get no empty one back.
        if (player != null && player.hasInfiniteMaterials()) {
            return stack;
        }
        stack.shrink(1);
        // When the last vial is drunk, the empty one takes its place in the hand.
        if (stack.isEmpty()) {
            return empty;
        }
        // While vials remain, a player gets the empty one in the inventory, or dropped at its feet
        // when the inventory is full. A drinker that is not a player gets none.
        if (player != null && !player.getInventory().add(empty)) {
            player.drop(empty, false);
        }
        return stack;
    }

    /** The empty vial left after drinking, keeping the filled vial's variant and glass. */
    private static ItemStack emptyVial(ItemStack vial) {
        ItemStack empty = BottleVariants.mark(new ItemStack(ModItems.VIAL.get()), BottleVariants.of(vial));
        StainedGlass.carry(vial, empty);
        return empty;
    }
}
