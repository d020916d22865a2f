// Stand-in for Create's AllItems: the Create items the mod names, registered under create:.
package com.simibubi.create;

import com.simibubi.create.content.equipment.goggles.GogglesItem;
import com.tterrag.registrate.util.entry.ItemEntry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class AllItems {
    public static final ItemEntry<GogglesItem> GOGGLES = register("goggles", new GogglesItem(new Item.Properties()));
    /**
     * A plain Item here, unlike Create's own wrench item class.
     */
    public static final ItemEntry<Item> WRENCH = register("wrench", new Item(new Item.Properties()));
    public static final ItemEntry<Item> BAR_OF_CHOCOLATE = register("bar_of_chocolate", new Item(new Item.Properties()));
    public static final ItemEntry<Item> DOUGH = register("dough", new Item(new Item.Properties()));

    static {
        // the bucket of Create's chocolate (its fluid is not stood in: the mod names only the bucket)
        register("chocolate_bucket", new Item(new Item.Properties()));
    }

    private AllItems() {}

    private static <T extends Item> ItemEntry<T> register(String name, T item) {
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", name), item);
        return new ItemEntry<>(item);
    }
}
