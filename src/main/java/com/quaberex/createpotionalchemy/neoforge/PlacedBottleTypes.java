/*
 * Maps items to the shape name used to display them when placed as bottles, loaded from JSON data
 * files in the potion_display directory. The map is built in full and then swapped in on each
 * reload; shapeOf and placeable read whichever map is current. Built-in defaults apply before the
 * first reload and whenever a reload yields no entries.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public final class PlacedBottleTypes extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();
    private static final String DIRECTORY = "potion_display";

    /**
     * Replaced as a whole rather than mutated, and volatile, so a reader sees either the old
     * complete map or the new one.
     */
    private static volatile Map<Item, String> shapes = defaults();

    public PlacedBottleTypes() {
        super(GSON, DIRECTORY);
    }

    /**
     * Returns null for a null stack, an empty stack, or an item with no listed shape; placeable is
     * just that null check.
     */
    public static String shapeOf(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : shapes.get(stack.getItem());
    }

    public static boolean placeable(ItemStack stack) {
        return shapeOf(stack) != null;
    }

    /**
     * Entries naming items from mods that are not loaded are discarded by put, so the defaults
     * only hold registered items.
     */
    private static Map<Item, String> defaults() {
        Map<Item, String> map = new HashMap<>();
        put(map, "minecraft:potion", "drinkable");
        put(map, "minecraft:splash_potion", "splash");
        put(map, "minecraft:lingering_potion", "lingering");
        put(map, "minecraft:experience_bottle", "experience");
        put(map, "minecraft:honey_bottle", "honey");
        put(map, "minecraft:ominous_bottle", "ominous");
        put(map, "minecraft:glass_bottle", "glass");
        put(map, "create_potioneering:potion_bottle_variant", "glass");
        put(map, "create:builders_tea", "drinkable");
        put(map, "create:milk_bottle", "milk");
        put(map, "farmersdelight:milk_bottle", "milk");
        put(map, "supplementaries:lumisene_bottle", "lumisene");
        put(map, "create_potioneering:potion_vial", "vial");
        put(map, "create_potioneering:vial", "vial_empty");
        put(map, "create_potioneering:gas_potion", "gas");
        put(map, "create_potioneering:oil_potion", "oil");
        return map;
    }

    // Unknown or unregistered item ids are skipped
    private static void put(Map<Item, String> map, String id, String shape) {
        // tryParse yields null for a malformed id, which is then skipped like an unregistered one.
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key != null && BuiltInRegistries.ITEM.containsKey(key)) {
            map.put(BuiltInRegistries.ITEM.get(key), shape);
        }
    }

    /**
     * Merges the "bottles" object of every file into one map; a later file listing the same item
     * overwrites the earlier shape, following the iteration order of files. Files without
     * "bottles" are ignored. When a file is malformed, the error is logged and the rest of that
     * file is skipped, but entries it already added stay in the map.
     */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files,
                         ResourceManager manager,
                         ProfilerFiller profiler) {
        Map<Item, String> loaded = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            try {
                JsonObject json = file.getValue().getAsJsonObject();
                if (!json.has("bottles")) {
                    continue;
                }
                for (Map.Entry<String, JsonElement> entry
                        : json.getAsJsonObject("bottles").entrySet()) {
                    put(loaded, entry.getKey(), entry.getValue().getAsString());
                }
            } catch (RuntimeException e) {
                LOGGER.error("Skipping malformed placed bottle list {}", file.getKey(), e);
            }
        }
        // A reload that yields no entries, through absent, malformed or unregistered data, falls
        // back to the defaults rather than leaving nothing placeable.
        shapes = loaded.isEmpty() ? defaults() : loaded;
    }
}
