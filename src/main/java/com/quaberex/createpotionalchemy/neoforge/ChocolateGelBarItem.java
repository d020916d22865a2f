/*
 * Gel bar that, once eaten, applies its gel's potion entries to the eater on the server at reduced
 * strength, using random gel data when the stack carries none.
 */
package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ChocolateGelBarItem extends GelItem {

    /**
     * Scales passed to applicationEntries for duration and amount.
     */
    private static final float DURATION_SCALE = 1f / 6f;
    private static final float AMOUNT_SCALE = 0.15f;

    public ChocolateGelBarItem(Item.Properties properties) {
        super(properties, "Chocolate ", "Bar");
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Read before super, because finishing may consume the stack.
        GelData data = stack.get(ModDataComponents.GEL_DATA.get());
        ItemStack result = super.finishUsingItem(stack, level, entity);
        if (!level.isClientSide) {
            if (data == null) {
                data = SlimeImbue.randomGelData(entity.getRandom());
            }
            // A gel with no entries applies nothing.
            if (!data.entries().isEmpty()) {
                MixedPotionSprayEffects.applyImpact(entity,
                        data.applicationEntries(DURATION_SCALE, AMOUNT_SCALE),
                        null, null);
            }
        }
        return result;
    }
}
