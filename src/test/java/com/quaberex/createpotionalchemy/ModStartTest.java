/*
 * Checks what loading the mod leaves behind on one shared host: registry entries, their English
 * names, brewing mixes, data-driven recipes and the config. HOST is taken once, and each test
 * reads global registries or that host's server, so every test depends on the mod having finished
 * starting before it runs. The config test changes a shared value and puts it back in a finally
 * block, so tests that run after it still see the default.
 */
package com.quaberex.createpotionalchemy;

import com.quaberex.createpotionalchemy.neoforge.ChocolateGelBarRecipe;
import com.quaberex.createpotionalchemy.neoforge.ChocolateGelCakeRecipe;
import com.quaberex.createpotionalchemy.neoforge.CreatePotionAlchemyConfig;
import com.quaberex.createpotionalchemy.neoforge.GelBlockRecipe;
import com.quaberex.createpotionalchemy.neoforge.ModPotions;
import com.quaberex.createpotionalchemy.potion.MixedPotionTuning;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

/** What the start registers when the launcher loads the mod. */
class ModStartTest {
    private static final StandInServer HOST = StandInServer.get();

    @Test
    void effectsAndPotionsAreRegistered() {
        assertTrue(HOST.mods.containsKey(CreatePotionAlchemy.MOD_ID));
        assertNotNull(BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, "grow")));
        // Counts potion ids in the mod's namespace. More than ten shows the potions were
        // registered without fixing the exact number.
        assertTrue(BuiltInRegistries.POTION.keySet().stream().filter(id -> id.getNamespace().equals(CreatePotionAlchemy.MOD_ID)).count() > 10);
        assertTrue(ModPotions.STURDY.isBound());
    }

    @Test
    void everyEntryTheModRegistersHasAnEnglishName() {
        List<String> keys = new ArrayList<>();
        ours(BuiltInRegistries.MOB_EFFECT).forEach(e -> keys.add(e.getDescriptionId()));
        ours(BuiltInRegistries.ITEM).forEach(i -> keys.add(i.getDescriptionId()));
        ours(BuiltInRegistries.BLOCK).forEach(b -> keys.add(b.getDescriptionId()));
        ours(BuiltInRegistries.ENTITY_TYPE).forEach(t -> keys.add(t.getDescriptionId()));
        ours(NeoForgeRegistries.FLUID_TYPES).forEach(t -> keys.add(t.getDescriptionId()));
        // A potion has no single description id, so each one adds a key per bottle item, taken
        // from a stack that holds that potion, plus the tipped-arrow key built from the given
        // prefix.
        BuiltInRegistries.POTION.holders().filter(h -> h.key().location().getNamespace().equals(CreatePotionAlchemy.MOD_ID)).forEach(potion -> {
            for (Item bottle : List.of(Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION)) {
                keys.add(bottle.getDescriptionId(PotionContents.createItemStack(bottle, potion)));
            }
            keys.add(Potion.getName(Optional.of(potion), "item.minecraft.tipped_arrow.effect."));
        });
        // None of the registries walked above holds creative tabs, so the tab's key is added by
        // hand.
        keys.add("itemGroup.create_potioneering.potions");
        // The floor proves the walk found entries; with an empty list the next assertion would
        // pass without checking anything.
        assertTrue(keys.size() > 1000, "walked " + keys.size());
        // Comparing with an empty list makes a failure print every key the language lacks.
        assertEquals(List.of(), keys.stream().filter(k -> !Language.getInstance().has(k)).toList());
    }

    /**
     * Keeps the values whose id is in the mod's namespace, in key-set order, and maps each id back
     * to its value with registry::get.
     */
    private static <T> List<T> ours(Registry<T> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(CreatePotionAlchemy.MOD_ID)).map(registry::get).toList();
    }

    @Test
    void brewingRecipesAreRegistered() {
        ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        // An iron nugget brewed into an awkward potion must give STURDY. This shows the mod's
        // mixes were added to the host's brewing table.
        ItemStack brewed = HOST.potionBrewing.mix(new ItemStack(Items.IRON_NUGGET), awkward);
        assertTrue(brewed.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS).is(ModPotions.STURDY));
        // A mix with no matching recipe comes back as an empty stack, not null.
        assertTrue(HOST.potionBrewing.mix(new ItemStack(Items.STICK), awkward).isEmpty(), "no mix for an unknown ingredient");
    }

    @Test
    void recipesOfTheModsTypesLoadFromItsDataUnlessTheirModIsMissing() {
        var recipes = HOST.server.getRecipeManager();
        assertInstanceOf(ChocolateGelBarRecipe.class, recipes.byKey(id("chocolate_gel_bar")).orElseThrow().value());
        assertInstanceOf(ChocolateGelCakeRecipe.class, recipes.byKey(id("chocolate_gel_cake")).orElseThrow().value());
        assertInstanceOf(GelBlockRecipe.class, recipes.byKey(id("gel_block_packing")).orElseThrow().value());
        // This recipe's data depends on a mod the host did not load, so the recipe manager holds
        // no entry for it and does not fail the load.
        assertTrue(recipes.byKey(id("mixed_potion_sandwich_spouting")).isEmpty(), "Some Assembly Required is not loaded");
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(CreatePotionAlchemy.MOD_ID, path);
    }

    @Test
    void configIsLoadedWithDefaultsThenReadsASetValue() {
        assertEquals(2.0D, MixedPotionTuning.maxConcentrationMultiplier());
        // The raw spec value is reached through the mod's first registered config and looked up by
        // its dotted path.
        ModConfigSpec.DoubleValue value = (ModConfigSpec.DoubleValue) HOST.mods.get(CreatePotionAlchemy.MOD_ID).getConfigs().get(0)
                .spec().getValues().get("concentration.maxConcentrationMultiplier");
        // Reading 3.0 back through MixedPotionTuning shows that the getter reads the live config
        // value and does not cache it.
        value.set(3.0D);
        try {
            assertEquals(3.0D, MixedPotionTuning.maxConcentrationMultiplier());
            // 100.0 lies outside the spec's range, so set throws instead of storing it.
            assertThrows(IllegalArgumentException.class, () -> value.set(100.0D), "outside the defined range");
        } finally {
            // Puts the default back even if an assertion failed, because later tests in the same
            // JVM share this config.
            value.set(2.0D);
        }
        assertFalse(CreatePotionAlchemyConfig.vanillaOnlyUnstableRecipes());
    }
}
