// Stand-in for Minecraft's DataComponents: the vanilla component types the mod names.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", com.mojang.serialization.Codec.INT);
    public static final DataComponentType<Integer> DAMAGE = register("damage", com.mojang.serialization.Codec.INT);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", net.minecraft.network.chat.ComponentSerialization.CODEC);
    public static final DataComponentType<Component> ITEM_NAME = register("item_name", net.minecraft.network.chat.ComponentSerialization.CODEC);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", PotionContents.CODEC);
    /**
     * No codec here, so codec() gives null, while Minecraft saves and syncs food and enchantments.
     */
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = register("enchantments");

    private DataComponents() {}

    /**
     * Sets no stream codec, while Minecraft also syncs these five types to clients.
     */
    private static <T> DataComponentType<T> register(String name, com.mojang.serialization.Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), DataComponentType.<T>builder().persistent(codec).build());
    }

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), DataComponentType.<T>builder().build());
    }
}
