/*
 * Registers the mixed-potion sandwich spouting recipe serializer, adding the entry only when the
 * someassemblyrequired mod is loaded, because the recipe class extends that mod's recipe type.
 */
package com.quaberex.createpotionalchemy.neoforge.compat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SandwichCompat {

    private static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(BuiltInRegistries.RECIPE_SERIALIZER, "create_potioneering");

    private SandwichCompat() {}

    public static void register(IEventBus modEventBus) {
        if (ModList.get().isLoaded("someassemblyrequired")) {
            RECIPE_SERIALIZERS.register(
                    "mixed_potion_sandwich_spouting",
                    () -> MixedPotionSandwichSpoutingRecipe.SERIALIZER
            );
        }
        // Attached to the bus in both cases; with the other mod absent the register simply holds
        // no entries.
        RECIPE_SERIALIZERS.register(modEventBus);
    }
}
