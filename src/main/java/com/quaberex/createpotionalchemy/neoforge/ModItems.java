/*
 * Registers the mod's items in the "create_potioneering" namespace through a NeoForge deferred
 * register and exposes each one as a lazily resolved holder. The static field initializers queue
 * the fixed entries. register(bus) then adds one block item for each entry of ModBlocks.NOZZLES,
 * attaches the register to the mod event bus, and gives MixedPotionBottling a mapping from bottle
 * types to the special potion items. bottleType maps a stack back to its BottleType by comparing
 * it against those holders, so it can only be used after the item registry has been populated.
 * Block items look up their blocks inside suppliers, so the matching ModBlocks holders must be
 * registered by the time those suppliers run.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Every item id is created under this namespace string, and ModMenus uses the same string for
     * its menus. Any data file that refers to these items must use this namespace together with
     * the registry names below, not the Java field names.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "create_potioneering");

    /**
     * The block is fetched inside the supplier, not when this class loads, because
     * ModBlocks.GLASS_BLOWER.get() only resolves once the block registry has been filled.
     */
    public static final DeferredHolder<Item, BlockItem> GLASS_BLOWER =
            ITEMS.register("glass_blower", () -> new BlockItem(ModBlocks.GLASS_BLOWER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> VIAL_RACK =
            ITEMS.register("vial_rack", () -> new BlockItem(ModBlocks.VIAL_RACK.get(), new Item.Properties()));

    public static final DeferredHolder<Item, PotionBottleVariantItem> POTION_BOTTLE_VARIANT =
            ITEMS.register("potion_bottle_variant", () -> new PotionBottleVariantItem(new Item.Properties().stacksTo(64)));

    public static final DeferredHolder<Item, VialItem> VIAL =
            ITEMS.register("vial", () -> new VialItem(new Item.Properties().stacksTo(64)));

    /**
     * Each item's stack limit is set explicitly where it differs from the Item.Properties default.
     * Potion vials stack to 10, while the single-use and device-like items below stack to 1.
     */
    public static final DeferredHolder<Item, PotionVialItem> POTION_VIAL =
            ITEMS.register("potion_vial", () -> new PotionVialItem(new Item.Properties().stacksTo(10)));

    public static final DeferredHolder<Item, GasPotionItem> GAS_POTION =
            ITEMS.register("gas_potion", () -> new GasPotionItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, OilPotionItem> OIL_POTION =
            ITEMS.register("oil_potion", () -> new OilPotionItem(new Item.Properties().stacksTo(1)));

    /**
     * Sticky, landmine and tripmine potions stack to 16, unlike the stack-of-1 gas, oil and remote
     * potions. Inventory and transfer code therefore has to respect different limits for different
     * bottle kinds.
     */
    public static final DeferredHolder<Item, StickyPotionItem> STICKY_POTION =
            ITEMS.register("sticky_potion", () -> new StickyPotionItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, RemotePotionItem> REMOTE_POTION =
            ITEMS.register("remote_potion", () -> new RemotePotionItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, RemoteDetonatorItem> REMOTE_DETONATOR =
            ITEMS.register("remote_detonator", () -> new RemoteDetonatorItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, LandminePotionItem> LANDMINE_POTION =
            ITEMS.register("landmine_potion", () -> new LandminePotionItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, TripminePotionItem> TRIPMINE_POTION =
            ITEMS.register("tripmine_potion", () -> new TripminePotionItem(new Item.Properties().stacksTo(16)));

    /**
     * PotionBacktankItem takes the backtank block as well as properties, so this item also depends
     * on ModBlocks.POTION_BACKTANK being registered.
     */
    public static final DeferredHolder<Item, PotionBacktankItem> POTION_BACKTANK =
            ITEMS.register("potion_backtank",
                    () -> new PotionBacktankItem(ModBlocks.POTION_BACKTANK.get(), new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionGunItem> POTION_GUN =
            ITEMS.register("potion_gun", () -> new PotionGunItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionSniperItem> POTION_SNIPER =
            ITEMS.register("potion_sniper", () -> new PotionSniperItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionShotgunItem> POTION_SHOTGUN =
            ITEMS.register("potion_shotgun", () -> new PotionShotgunItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionRocketItem> POTION_ROCKET =
            ITEMS.register("potion_rocket", () -> new PotionRocketItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionSprayerItem> POTION_SPRAYER =
            ITEMS.register("potion_sprayer", () -> new PotionSprayerItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionHoseItem> POTION_HOSE =
            ITEMS.register("potion_hose", () -> new PotionHoseItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionThrowerItem> POTION_THROWER =
            ITEMS.register("potion_thrower", () -> new PotionThrowerItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, PotionDiscoveryBookItem> POTION_DISCOVERY_BOOK =
            ITEMS.register("potion_discovery_book", () -> new PotionDiscoveryBookItem(new Item.Properties().stacksTo(1)));

    public static final DeferredHolder<Item, BlockItem> CENTRIFUGE =
            ITEMS.register("centrifuge", () -> new BlockItem(ModBlocks.CENTRIFUGE.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> COURIER_POST =
            ITEMS.register("courier_post", () -> new BlockItem(ModBlocks.COURIER_POST.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> RETORT_PIPE =
            ITEMS.register("retort_pipe", () -> new BlockItem(ModBlocks.RETORT_PIPE.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> MIXING_CAULDRON =
            ITEMS.register("mixing_cauldron", () -> new BlockItem(ModBlocks.MIXING_CAULDRON.get(), new Item.Properties()));

    public static final DeferredHolder<Item, MixingFlaskItem> MIXING_FLASK =
            ITEMS.register("mixing_flask", () -> new MixingFlaskItem(new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, BlockItem> ASTRAL_CATALYST_CHAMBER =
            ITEMS.register("astral_catalyst_chamber", () -> new BlockItem(ModBlocks.ASTRAL_CATALYST_CHAMBER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> CATALYST_CHAMBER =
            ITEMS.register("catalyst_chamber", () -> new BlockItem(ModBlocks.CATALYST_CHAMBER.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> INFUSION_MANIFOLD =
            ITEMS.register("infusion_manifold", () -> new BlockItem(ModBlocks.INFUSION_MANIFOLD.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> DISTILLATION_TANK =
            ITEMS.register("distillation_tank", () -> new BlockItem(ModBlocks.DISTILLATION_TANK.get(), new Item.Properties()));

    /**
     * The registry names "block_of_gel_tallow" and "block_of_sludge" do not follow the field
     * names, and models, recipes and loot tables refer to these names.
     */
    public static final DeferredHolder<Item, BlockItem> GEL_TALLOW_BLOCK =
            ITEMS.register("block_of_gel_tallow", () -> new BlockItem(ModBlocks.GEL_TALLOW_BLOCK.get(), new Item.Properties()));

    public static final DeferredHolder<Item, BlockItem> SLUDGE_BLOCK =
            ITEMS.register("block_of_sludge", () -> new BlockItem(ModBlocks.SLUDGE_BLOCK.get(), new Item.Properties()));

    public static final DeferredHolder<Item, CarriedBabySlimeItem> CARRIED_BABY_SLIME =
            ITEMS.register("carried_baby_slime", () -> new CarriedBabySlimeItem(new Item.Properties()));

    /**
     * Both slime buckets share one class. The boolean is the only difference: false for the plain
     * bucket, true for the "bucketed_magic_magma_slime" entry.
     */
    public static final DeferredHolder<Item, MagicSlimeBucketItem> MAGIC_SLIME_BUCKET =
            ITEMS.register("bucketed_magic_slime", () -> new MagicSlimeBucketItem(false, new Item.Properties()));

    public static final DeferredHolder<Item, MagicSlimeBucketItem> MAGIC_MAGMA_SLIME_BUCKET =
            ITEMS.register("bucketed_magic_magma_slime", () -> new MagicSlimeBucketItem(true, new Item.Properties()));

    public static final DeferredHolder<Item, GelItem> GEL =
            ITEMS.register("gel", () -> new GelItem(new Item.Properties()));

    /**
     * The magma and condensed gels reuse GelItem through its three-argument constructor with two
     * extra strings, while plain GEL uses the one-argument form. The registry name "magma_gel" is
     * paired with the string "Unstable ".
     */
    public static final DeferredHolder<Item, GelItem> MAGMA_GEL =
            ITEMS.register("magma_gel", () -> new GelItem(new Item.Properties(), "Unstable ", "Gel"));

    public static final DeferredHolder<Item, GelItem> CONDENSED_GEL =
            ITEMS.register("condensed_gel", () -> new GelItem(new Item.Properties(), "Condensed ", "Gel"));

    /**
     * GEL_BLOCK, CHOCOLATE_GEL_CAKE and COLORED_FROGLIGHT use their block classes' nested Item
     * types instead of a plain BlockItem, so item behaviour for those blocks is defined alongside
     * each block.
     */
    public static final DeferredHolder<Item, GelBlock.Item> GEL_BLOCK =
            ITEMS.register("gel_block", () -> new GelBlock.Item(ModBlocks.GEL_BLOCK.get(), new Item.Properties()));

    /**
     * Each bar restores 2 hunger with a 0.2 saturation modifier. alwaysEdible lets a player eat it
     * even when their hunger bar is full, and it stacks to 16.
     */
    public static final DeferredHolder<Item, ChocolateGelBarItem> CHOCOLATE_GEL_BAR =
            ITEMS.register("chocolate_gel_bar", () -> new ChocolateGelBarItem(new Item.Properties().stacksTo(16)
                    .food(new FoodProperties.Builder().nutrition(2).saturationModifier(0.2f).alwaysEdible().build())));

    public static final DeferredHolder<Item, ChocolateGelCakeBlock.Item> CHOCOLATE_GEL_CAKE =
            ITEMS.register("chocolate_gel_cake", () -> new ChocolateGelCakeBlock.Item(ModBlocks.CHOCOLATE_GEL_CAKE.get(), new Item.Properties()));

    public static final DeferredHolder<Item, ColoredFroglightBlock.Item> COLORED_FROGLIGHT =
            ITEMS.register("colored_froglight", () -> new ColoredFroglightBlock.Item(ModBlocks.COLORED_FROGLIGHT.get(), new Item.Properties()));

    /**
     * All members are static holders and helpers, so the private constructor keeps the class from
     * being instantiated.
     */
    private ModItems() {
    }

    public static void register(IEventBus bus) {
        // The nozzle block items are created in a loop, one per ModBlocks.NOZZLES entry, with ids
        // from ModBlocks.nozzleName(kind). They are not kept as fields, so code that needs one
        // must find it by that id. They are queued here, before the register is attached to the
        // bus, while the register still accepts new entries.
        ModBlocks.NOZZLES.forEach((kind, nozzle) ->
                ITEMS.register(ModBlocks.nozzleName(kind), () -> new BlockItem(nozzle.get(), new Item.Properties())));
        ITEMS.register(bus);
        // The mapping function calls get() only when it is invoked, not when it is bound. Binding
        // it here before the items exist is fine as long as MixedPotionBottling applies it only
        // after the item registry has fired.
        MixedPotionBottling.bindSpecialItems(type -> switch (type) {
            case OIL -> OIL_POTION.get();
            case STICKY -> STICKY_POTION.get();
            case REMOTE -> REMOTE_POTION.get();
            // The default branch covers GAS and every other BottleType, such as SPLASH or REGULAR
            // if it is passed one, so any unlisted type yields the gas potion item.
            default -> GAS_POTION.get();
        });
    }

    /**
     * The bottle type an item represents — vanilla bottles for the base types, our
     * own items for the attached ones.
     */
    public static BottleType bottleType(ItemStack stack) {
        // The checks run in a fixed order: the vanilla splash and lingering bottles first, then
        // the four custom potion items. For example, an oil potion stack returns OIL, and a plain
        // vanilla potion matches none of the checks.
        if (stack.is(Items.SPLASH_POTION)) {
            return BottleType.SPLASH;
        }
        if (stack.is(Items.LINGERING_POTION)) {
            return BottleType.LINGERING;
        }
        if (stack.is(GAS_POTION.get())) {
            return BottleType.GAS;
        }
        if (stack.is(OIL_POTION.get())) {
            return BottleType.OIL;
        }
        if (stack.is(STICKY_POTION.get())) {
            return BottleType.STICKY;
        }
        if (stack.is(REMOTE_POTION.get())) {
            return BottleType.REMOTE;
        }
        // Anything that matches no check falls through to REGULAR, including plain potions, empty
        // stacks and unrelated items such as dirt.
        return BottleType.REGULAR;
    }
}
