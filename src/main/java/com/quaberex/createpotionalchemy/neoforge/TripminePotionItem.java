package com.quaberex.createpotionalchemy.neoforge;

import net.minecraft.world.item.Item;

/**
 * Variant of {@link LandminePotionItem} that plants the tripmine block and
 * uses its own hint and armed translation keys.
 */
public class TripminePotionItem extends LandminePotionItem {

    public TripminePotionItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * Returns the tripmine block, cast to LandmineBlock so the parent's placement logic can use
     * it.
     */
    @Override
    protected LandmineBlock planted() {
        return (LandmineBlock) ModBlocks.TRIPMINE.get();
    }

    @Override
    protected String hint() {
        return "item.create_potioneering.tripmine_potion.hint";
    }

    @Override
    protected String armed() {
        return "item.create_potioneering.tripmine_potion.armed";
    }
}
