/*
 * Registers one creative tab under the create_potioneering namespace. Its contents are rebuilt by
 * populate each time the game asks the tab for its display items. populate lists equipment and
 * blocks first, then one recoloured flask, vial and bottle for each BottleVariants entry, then the
 * nozzles. After that come registry potions, with duplicates by effect set and potions not shown
 * to players removed, each listed as five items. specialPotion builds the gas and oil forms,
 * attaching mixed-potion data sized to one 250 mB bottle, and effectSignature supplies the key
 * used to drop duplicates. Nothing appears until register has attached TABS to the mod event bus.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionIntake;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    /** Bottle capacity in mB. */
    private static final int BOTTLE_MB = 250;

    private static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "create_potioneering");

    private ModCreativeTabs() {
    }

    /**
     * The builder supplier runs when the deferred register fires. The displayItems lambda ignores
     * its parameters and rebuilds the whole list through populate on every call.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> POTIONS = TABS.register("potions",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.create_potioneering.potions"))
                    .icon(() -> new ItemStack(ModItems.GAS_POTION.get()))
                    .displayItems((params, output) -> populate(output))
                    .build());

    /**
     * Must be called with the mod event bus during construction; without it POTIONS never resolves
     * and the tab does not exist.
     */
    public static void register(IEventBus eventBus) {
        TABS.register(eventBus);
    }

    /** Potion with its resolved sort group: 0 = other namespaces, 1 and up = this mod's potions. */
    private record SortedPotion(Holder<Potion> potion, int group, String category,
            String name) {
    }

    /**
     * Items appear in the tab in the order they are accepted here, so moving a line moves that
     * entry in the tab.
     */
    private static void populate(CreativeModeTab.Output output) {
        output.accept(new ItemStack(ModItems.POTION_GUN.get()));
        output.accept(PotionGunItem.withFittedNozzle(ModItems.POTION_SNIPER.get()));
        output.accept(PotionGunItem.withFittedNozzle(ModItems.POTION_SHOTGUN.get()));
        output.accept(PotionGunItem.withFittedNozzle(ModItems.POTION_ROCKET.get()));
        output.accept(PotionGunItem.withFittedNozzle(ModItems.POTION_SPRAYER.get()));
        output.accept(PotionGunItem.withFittedNozzle(ModItems.POTION_HOSE.get()));
        output.accept(PotionGunItem.withFittedNozzle(ModItems.POTION_THROWER.get()));
        output.accept(new ItemStack(ModItems.POTION_BACKTANK.get()));
        output.accept(new ItemStack(ModItems.LANDMINE_POTION.get()));
        output.accept(new ItemStack(ModItems.TRIPMINE_POTION.get()));
        output.accept(new ItemStack(ModItems.CENTRIFUGE.get()));
        output.accept(new ItemStack(ModItems.DISTILLATION_TANK.get()));
        output.accept(new ItemStack(ModItems.CATALYST_CHAMBER.get()));
        output.accept(new ItemStack(ModItems.ASTRAL_CATALYST_CHAMBER.get()));
        output.accept(new ItemStack(ModItems.GLASS_BLOWER.get()));
        output.accept(new ItemStack(ModItems.VIAL_RACK.get()));
        output.accept(new ItemStack(ModItems.MIXING_FLASK.get()));
        // Recolored flasks.
        for (String variant : BottleVariants.ALL) {
            output.accept(BottleVariants.flask(variant));
        }
        output.accept(new ItemStack(ModItems.VIAL.get()));
        // Recolored vials.
        for (String variant : BottleVariants.ALL) {
            output.accept(BottleVariants.vial(variant));
        }
        // Recolored bottles.
        for (String variant : BottleVariants.ALL) {
            output.accept(BottleVariants.bottle(variant));
        }
        output.accept(new ItemStack(ModItems.RETORT_PIPE.get()));
        output.accept(new ItemStack(ModItems.GEL_TALLOW_BLOCK.get()));
        output.accept(new ItemStack(ModItems.SLUDGE_BLOCK.get()));
        output.accept(new ItemStack(ModItems.COURIER_POST.get()));
        output.accept(new ItemStack(ModItems.POTION_DISCOVERY_BOOK.get()));
        output.accept(new ItemStack(ModItems.MAGIC_SLIME_BUCKET.get()));
        output.accept(new ItemStack(ModItems.MAGIC_MAGMA_SLIME_BUCKET.get()));
        output.accept(new ItemStack(ModItems.CONDENSED_GEL.get()));
        output.accept(new ItemStack(ModItems.CHOCOLATE_GEL_BAR.get()));
        output.accept(new ItemStack(ModItems.CHOCOLATE_GEL_CAKE.get()));
        // Potion nozzles.
        ModBlocks.NOZZLES.values().forEach(nozzle -> output.accept(new ItemStack(nozzle.get())));

        // All potions: other namespaces first, then this mod's potions in codex
        // order, unlisted ones after; sorted by group, category and name.
        List<SortedPotion> potions = new ArrayList<>();
        // Holds the signatures already placed. The first registry holder with a given effect-id
        // set wins, so swiftness and its long and strong forms all give the same signature and
        // only one of them is listed.
        Set<String> seen = new HashSet<>();
        BuiltInRegistries.POTION.holders().forEach(holder -> {
            String signature = effectSignature(holder);
            if (signature.isEmpty() || !seen.add(signature)) {
                return; // each distinct set of effects shows once; potions without effects are skipped
            }
            // Only potions shown to players.
            if (!ImplementedPotionEffects.shownToPlayers(holder)) {
                return;
            }
            // Holders with no registry key are dropped, because the id's namespace and path drive
            // the sort.
            ResourceLocation id = holder.unwrapKey().map(key -> key.location()).orElse(null);
            if (id == null) {
                return;
            }
            // Foreign potions all get group 0 and an empty category, so among themselves they sort
            // by path alone.
            if (!id.getNamespace().equals("create_potioneering")) {
                potions.add(new SortedPotion(holder, 0, "", id.getPath()));
            } else {
                // A codex entry places the potion in group 1 plus its tier. A potion with no entry
                // goes to group 1 with category "zz", which puts it after tier-0 entries whose
                // category sorts before "zz".
                CodexOrder.Entry entry = CodexOrder.get(id.getPath());
                potions.add(entry != null
                        ? new SortedPotion(holder, 1 + entry.tier(), entry.category(), entry.displayName())
                        : new SortedPotion(holder, 1, "zz", id.getPath()));
            }
        });
        // The sort uses ascending group, then natural (case-sensitive) String order of category,
        // then of name. For example, (0, "", "swiftness") comes before any (1, ...) entry.
        potions.sort(Comparator.comparingInt(SortedPotion::group)
                .thenComparing(SortedPotion::category)
                .thenComparing(SortedPotion::name));
        for (SortedPotion sorted : potions) {
            var holder = sorted.potion();
            // Five stacks are emitted per kept potion, in the order normal, splash, lingering,
            // gas, oil.
            output.accept(PotionContents.createItemStack(Items.POTION, holder));
            output.accept(PotionContents.createItemStack(Items.SPLASH_POTION, holder));
            output.accept(PotionContents.createItemStack(Items.LINGERING_POTION, holder));
            // Gas and oil bottles also carry mixed-potion data so mixes and instant effects work.
            output.accept(specialPotion(BottleType.GAS, holder));
            output.accept(specialPotion(BottleType.OIL, holder));
        }
    }

    /** A full gas or oil bottle of the given potion. */
    private static ItemStack specialPotion(BottleType type, Holder<Potion> holder) {
        // The same PotionContents instance is stored on the stack and also fed to PotionIntake, so
        // the visible potion and the mixed data come from one source.
        PotionContents contents = new PotionContents(holder);
        ItemStack stack = new ItemStack(type == BottleType.OIL ? ModItems.OIL_POTION.get() : ModItems.GAS_POTION.get());
        stack.set(DataComponents.POTION_CONTENTS, contents);
        // A literal prefix goes before the vanilla potion's hover name, for example "Gas "
        // followed by "Potion of Swiftness". Only the vanilla part is translated.
        stack.set(DataComponents.ITEM_NAME,
                Component.literal(type == BottleType.OIL ? "Oil " : "Gas ").append(
                        PotionContents.createItemStack(Items.POTION, holder).getHoverName()));
        // If PotionIntake yields nothing, the stack keeps only its contents and name and carries
        // no mixed-potion data.
        PotionIntake.fromPotionContents(contents, BOTTLE_MB).ifPresent(composition -> {
            List<MixedPotionComposition.Entry> entries =
                    composition.effectsForBottle(BOTTLE_MB);
            MixedPotionBottleData.write(stack, entries, composition.waterForBottle(BOTTLE_MB));
            // The instant effects are derived from the same per-bottle entries just written, so
            // the two components stay consistent.
            MixedPotionInstantEffects.write(stack,
                    MixedPotionInstantEffects
                            .fromBottleEntries(entries));
        });
        return stack;
    }

    /** Sorted effect ids joined by commas; empty for potions without effects. */
    private static String effectSignature(Holder<Potion> holder) {
        // Only effect registry keys go into the signature; duration and amplifier are ignored.
        // String.valueOf turns an unregistered effect's null key into "null".
        List<String> ids = new ArrayList<>();
        for (MobEffectInstance instance : holder.value().getEffects()) {
            ids.add(String.valueOf(BuiltInRegistries.MOB_EFFECT
                    .getKey(instance.getEffect().value())));
        }
        // Sorting makes the result independent of effect order. For example, speed plus jump boost
        // gives "minecraft:jump_boost,minecraft:speed". A potion with no effects gives an empty
        // string, which populate skips.
        Collections.sort(ids);
        return String.join(",", ids);
    }
}
