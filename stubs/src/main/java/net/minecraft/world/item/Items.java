// Stand-in for Minecraft's Items: the vanilla items the mod names, registered under minecraft:.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;

public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item BONE = register("bone", new Item.Properties());
    /**
     * Bone meal, egg, snowball, name tag, milk bucket, wind charge and writable book are plain
     * items in this stub, so using them does nothing, unlike Minecraft.
     */
    public static final Item BONE_MEAL = register("bone_meal", new Item.Properties());
    public static final Item BUCKET = register("bucket", new BucketItem(Fluids.EMPTY, new Item.Properties().stacksTo(16)));
    public static final Item COAL = register("coal", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new BlockItem(Blocks.COBBLESTONE, new Item.Properties()));
    /**
     * Cookie, pumpkin pie, sweet berries, rotten flesh and honey bottle get no food component
     * here, so they cannot be eaten; in Minecraft all five are food.
     */
    public static final Item COOKIE = register("cookie", new Item.Properties());
    public static final Item COPPER_INGOT = register("copper_ingot", new Item.Properties());
    /**
     * The mob heads, froglights, tinted glass and lily pad are plain items in this stub and place
     * no block, unlike Minecraft's block items.
     */
    public static final Item CREEPER_HEAD = register("creeper_head", new Item.Properties());
    public static final Item DIRT = register("dirt", new BlockItem(Blocks.DIRT, new Item.Properties()));
    /**
     * Minecraft leaves a glass bottle behind when dragon's breath is crafted; no remainder is set
     * here, nor for honey bottle or milk bucket.
     */
    public static final Item DRAGON_BREATH = register("dragon_breath", new Item.Properties());
    public static final Item EGG = register("egg", new Item.Properties().stacksTo(16));
    public static final Item EMERALD = register("emerald", new Item.Properties());
    public static final Item FEATHER = register("feather", new Item.Properties());
    public static final Item FLINT = register("flint", new Item.Properties());
    public static final Item GLASS = register("glass", new BlockItem(Blocks.GLASS, new Item.Properties()));
    public static final Item GLASS_BOTTLE = register("glass_bottle", new BottleItem(new Item.Properties()));
    public static final Item GUNPOWDER = register("gunpowder", new Item.Properties());
    public static final Item HONEY_BOTTLE = register("honey_bottle", new Item.Properties().stacksTo(16));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new ArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().stacksTo(1).component(DataComponents.MAX_DAMAGE, 240)));
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item IRON_NUGGET = register("iron_nugget", new Item.Properties());
    public static final Item IRON_SHOVEL = register("iron_shovel", new ShovelItem(new Item.Properties().stacksTo(1).component(DataComponents.MAX_DAMAGE, 250)));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(new Item.Properties().stacksTo(1).component(DataComponents.MAX_DAMAGE, 250)));
    public static final Item LAVA_BUCKET = register("lava_bucket", new BucketItem(Fluids.LAVA, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item LILY_PAD = register("lily_pad", new Item.Properties());
    public static final Item LINGERING_POTION = register("lingering_potion", new LingeringPotionItem(new Item.Properties().stacksTo(1)));
    public static final Item MAGMA_BLOCK = register("magma_block", new BlockItem(Blocks.MAGMA_BLOCK, new Item.Properties()));
    public static final Item MAGMA_CREAM = register("magma_cream", new Item.Properties());
    public static final Item MILK_BUCKET = register("milk_bucket", new Item.Properties().stacksTo(1));
    public static final Item NAME_TAG = register("name_tag", new Item.Properties());
    public static final Item NETHERRACK = register("netherrack", new BlockItem(Blocks.NETHERRACK, new Item.Properties()));
    public static final Item OCHRE_FROGLIGHT = register("ochre_froglight", new Item.Properties());
    public static final Item PEARLESCENT_FROGLIGHT = register("pearlescent_froglight", new Item.Properties());
    public static final Item PIGLIN_HEAD = register("piglin_head", new Item.Properties());
    public static final Item POTION = register("potion", new PotionItem(new Item.Properties().stacksTo(1)));
    public static final Item PRISMARINE_SHARD = register("prismarine_shard", new Item.Properties());
    public static final Item PUMPKIN_PIE = register("pumpkin_pie", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());
    public static final Item SAND = register("sand", new BlockItem(Blocks.SAND, new Item.Properties()));
    public static final Item SHIELD = register("shield", new ShieldItem(new Item.Properties().stacksTo(1).component(DataComponents.MAX_DAMAGE, 336)));
    public static final Item SKELETON_SKULL = register("skeleton_skull", new Item.Properties());
    public static final Item SLIME_BALL = register("slime_ball", new Item.Properties());
    public static final Item SNOWBALL = register("snowball", new Item.Properties().stacksTo(16));
    public static final Item SPLASH_POTION = register("splash_potion", new SplashPotionItem(new Item.Properties().stacksTo(1)));
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item STRING = register("string", new Item.Properties());
    public static final Item SUGAR = register("sugar", new Item.Properties());
    public static final Item SWEET_BERRIES = register("sweet_berries", new Item.Properties());
    public static final Item TINTED_GLASS = register("tinted_glass", new Item.Properties());
    public static final Item TIPPED_ARROW = register("tipped_arrow", new TippedArrowItem(new Item.Properties()));
    public static final Item TOTEM_OF_UNDYING = register("totem_of_undying", new Item.Properties().stacksTo(1));
    public static final Item VERDANT_FROGLIGHT = register("verdant_froglight", new Item.Properties());
    public static final Item WATER_BUCKET = register("water_bucket", new BucketItem(Fluids.WATER, new Item.Properties().craftRemainder(BUCKET).stacksTo(1)));
    public static final Item WHEAT = register("wheat", new Item.Properties());
    public static final Item WIND_CHARGE = register("wind_charge", new Item.Properties());
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull", new Item.Properties());
    public static final Item WRITABLE_BOOK = register("writable_book", new Item.Properties().stacksTo(1));
    public static final Item ZOMBIE_HEAD = register("zombie_head", new Item.Properties());

    private Items() {}

    private static Item register(String name, Item.Properties properties) {
        return register(name, new Item(properties));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }
}
