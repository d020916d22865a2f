// Stand-in for Minecraft's TippedArrowItem: an arrow carrying a potion, named after it.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.alchemy.PotionContents;

public class TippedArrowItem extends ArrowItem {
    public TippedArrowItem(Properties properties) {
        super(properties);
    }

    /** The name key names the potion: the item's key, ".effect." and the potion's name ("empty" without one). */
    @Override
    public String getDescriptionId(ItemStack stack) {
        return net.minecraft.world.item.alchemy.Potion.getName(
                stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).potion(), getDescriptionId() + ".effect.");
    }
}
