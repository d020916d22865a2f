// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under minecraft: (with the vanilla tags they are in).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Several blocks here are plain Block objects or simpler types where Minecraft gives them their
 * own class, so they lack that class's behaviour, and the tags filled below hold only blocks
 * listed in this file.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().replaceable().noLootTable()) {
        /** As Minecraft's AirBlock: no outline, so rays and clicks pass through it. */
        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
            return net.minecraft.world.phys.shapes.Shapes.empty();
        }
    });
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block GRANITE = register("granite", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block DIORITE = register("diorite", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block ANDESITE = register("andesite", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(BlockBehaviour.Properties.of().strength(3.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(BlockBehaviour.Properties.of().strength(3.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(BlockBehaviour.Properties.of().strength(3.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block CALCITE = register("calcite", new Block(BlockBehaviour.Properties.of().strength(0.75f).requiresCorrectToolForDrops()));
    public static final Block TERRACOTTA = register("terracotta", new Block(BlockBehaviour.Properties.of().strength(1.25f, 4.2f).requiresCorrectToolForDrops()));
    public static final Block SANDSTONE = register("sandstone", new Block(BlockBehaviour.Properties.of().strength(0.8f).requiresCorrectToolForDrops()));
    public static final Block CUT_SANDSTONE = register("cut_sandstone", new Block(BlockBehaviour.Properties.of().strength(0.8f).requiresCorrectToolForDrops()));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(BlockBehaviour.Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block RED_SANDSTONE = register("red_sandstone", new Block(BlockBehaviour.Properties.of().strength(0.8f).requiresCorrectToolForDrops()));
    public static final Block NETHERRACK = register("netherrack", new Block(BlockBehaviour.Properties.of().strength(0.4f).requiresCorrectToolForDrops()));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(BlockBehaviour.Properties.of().strength(2.0f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block BLACKSTONE = register("blackstone", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of().strength(3.0f, 9.0f).requiresCorrectToolForDrops()));
    public static final Block END_STONE_BRICKS = register("end_stone_bricks", new Block(BlockBehaviour.Properties.of().strength(3.0f, 9.0f).requiresCorrectToolForDrops()));
    public static final Block PURPUR_BLOCK = register("purpur_block", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6.0f).requiresCorrectToolForDrops()));
    public static final Block IRON_ORE = register("iron_ore", new Block(BlockBehaviour.Properties.of().strength(3.0f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block GOLD_ORE = register("gold_ore", new Block(BlockBehaviour.Properties.of().strength(3.0f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block DIAMOND_ORE = register("diamond_ore", new Block(BlockBehaviour.Properties.of().strength(3.0f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block EMERALD_ORE = register("emerald_ore", new Block(BlockBehaviour.Properties.of().strength(3.0f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.of().strength(4.5f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_DIAMOND_ORE = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.of().strength(4.5f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block DEEPSLATE_EMERALD_ORE = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.of().strength(4.5f, 3.0f).requiresCorrectToolForDrops()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0f, 1200.0f).requiresCorrectToolForDrops()));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(BlockBehaviour.Properties.of().strength(50.0f, 1200.0f).requiresCorrectToolForDrops().lightLevel(state -> 10)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(BlockBehaviour.Properties.of().strength(30.0f, 1200.0f).requiresCorrectToolForDrops()));
    public static final Block NETHERITE_BLOCK = register("netherite_block", new Block(BlockBehaviour.Properties.of().strength(50.0f, 1200.0f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of().strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final Block REINFORCED_DEEPSLATE = register("reinforced_deepslate", new Block(BlockBehaviour.Properties.of().strength(55.0f, 1200.0f).requiresCorrectToolForDrops()));
    public static final PoweredBlock REDSTONE_BLOCK = register("redstone_block", new PoweredBlock(BlockBehaviour.Properties.of().strength(5.0f, 6.0f).requiresCorrectToolForDrops().sound(SoundType.METAL)));
    public static final NoteBlock NOTE_BLOCK = register("note_block", new NoteBlock(BlockBehaviour.Properties.of().strength(0.8f).sound(SoundType.WOOD)));
    /**
     * Magma is a plain Block here, so it does not hurt entities standing on it. Unlike Minecraft,
     * neither magma nor the deepslate, basalt, bone block and purpur pillar below need the correct
     * tool for drops.
     */
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of().strength(0.5f).lightLevel(state -> 3)));
    public static final RotatedPillarBlock DEEPSLATE = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(3.0f, 6.0f)));
    public static final RotatedPillarBlock OAK_LOG = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final RotatedPillarBlock SPRUCE_LOG = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final RotatedPillarBlock CRIMSON_STEM = register("crimson_stem", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD)));
    public static final RotatedPillarBlock BASALT = register("basalt", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.25f, 4.2f)));
    public static final RotatedPillarBlock BONE_BLOCK = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(2.0f)));
    public static final RotatedPillarBlock PURPUR_PILLAR = register("purpur_pillar", new RotatedPillarBlock(BlockBehaviour.Properties.of().strength(1.5f, 6.0f)));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    public static final Block CRIMSON_PLANKS = register("crimson_planks", new Block(BlockBehaviour.Properties.of().strength(2.0f, 3.0f).sound(SoundType.WOOD)));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final Block ROOTED_DIRT = register("rooted_dirt", new Block(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    /**
     * A plain Block here, so it stays put over air, while in Minecraft sand, red sand and gravel
     * are falling blocks and the suspicious variants are brushable blocks with a block entity.
     */
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block RED_SAND = register("red_sand", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final Block CLAY = register("clay", new Block(BlockBehaviour.Properties.of().strength(0.6f)));
    public static final Block MUD = register("mud", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(BlockBehaviour.Properties.of().strength(1.0f, 3.0f)));
    public static final Block SOUL_SAND = register("soul_sand", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block SOUL_SOIL = register("soul_soil", new Block(BlockBehaviour.Properties.of().strength(0.5f)));
    public static final Block SUSPICIOUS_SAND = register("suspicious_sand", new Block(BlockBehaviour.Properties.of().strength(0.25f)));
    public static final Block SUSPICIOUS_GRAVEL = register("suspicious_gravel", new Block(BlockBehaviour.Properties.of().strength(0.25f)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of().strength(0.1f)));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of().strength(0.1f)));
    public static final Block MANGROVE_ROOTS = register("mangrove_roots", new Block(BlockBehaviour.Properties.of().strength(0.7f).noOcclusion()));
    public static final Block SCULK = register("sculk", new Block(BlockBehaviour.Properties.of().strength(0.2f)));
    public static final Block SCULK_SENSOR = register("sculk_sensor", new Block(BlockBehaviour.Properties.of().strength(1.5f).lightLevel(state -> 1)));
    public static final Block BROWN_MUSHROOM_BLOCK = register("brown_mushroom_block", new Block(BlockBehaviour.Properties.of().strength(0.2f)));
    public static final Block RED_MUSHROOM_BLOCK = register("red_mushroom_block", new Block(BlockBehaviour.Properties.of().strength(0.2f)));
    public static final Block MUSHROOM_STEM = register("mushroom_stem", new Block(BlockBehaviour.Properties.of().strength(0.2f)));
    /**
     * Minecraft's snow block and snow layer need the correct tool for drops, but neither does
     * here.
     */
    public static final Block SNOW_BLOCK = register("snow_block", new Block(BlockBehaviour.Properties.of().strength(0.2f)));
    /**
     * No friction is set for the ice blocks here, while Minecraft gives ice and packed ice 0.98
     * and blue ice 0.989. Its ice also melts and turns to water when broken, which a plain Block
     * does not do.
     */
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of().strength(0.5f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.GLASS)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(BlockBehaviour.Properties.of().strength(2.8f).sound(SoundType.GLASS)));
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(BlockBehaviour.Properties.of().strength(0.5f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of().strength(0.3f).noOcclusion().sound(SoundType.GLASS)));
    public static final Block POWDER_SNOW = register("powder_snow", new Block(BlockBehaviour.Properties.of().strength(0.25f).noCollission()));
    /**
     * A plain Block here, so entities inside it are not slowed as they are in Minecraft's cobweb.
     */
    public static final Block COBWEB = register("cobweb", new Block(BlockBehaviour.Properties.of().strength(4.0f).noCollission().requiresCorrectToolForDrops()));
    public static final Block HANGING_ROOTS = register("hanging_roots", new Block(BlockBehaviour.Properties.of().strength(0.0f).noCollission().replaceable()));
    public static final Block VINE = register("vine", new Block(BlockBehaviour.Properties.of().strength(0.2f).noCollission().replaceable()));
    public static final Block CAULDRON = register("cauldron", new Block(BlockBehaviour.Properties.of().strength(2.0f).noOcclusion().requiresCorrectToolForDrops()));
    /**
     * Minecraft's brewing stand needs the correct tool for drops and has a block entity, but this
     * plain Block has neither.
     */
    public static final Block BREWING_STAND = register("brewing_stand", new Block(BlockBehaviour.Properties.of().strength(0.5f).noOcclusion().lightLevel(state -> 1)));
    public static final SnowyDirtBlock GRASS_BLOCK = register("grass_block", new SnowyDirtBlock(BlockBehaviour.Properties.of().strength(0.6f).sound(SoundType.GRAVEL)));
    public static final SnowyDirtBlock PODZOL = register("podzol", new SnowyDirtBlock(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final SnowyDirtBlock MYCELIUM = register("mycelium", new SnowyDirtBlock(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.GRAVEL)));
    public static final NyliumBlock CRIMSON_NYLIUM = register("crimson_nylium", new NyliumBlock(BlockBehaviour.Properties.of().strength(0.4f).requiresCorrectToolForDrops()));
    public static final NyliumBlock WARPED_NYLIUM = register("warped_nylium", new NyliumBlock(BlockBehaviour.Properties.of().strength(0.4f).requiresCorrectToolForDrops()));
    public static final DirtPathBlock DIRT_PATH = register("dirt_path", new DirtPathBlock(BlockBehaviour.Properties.of().strength(0.65f)));
    public static final FarmBlock FARMLAND = register("farmland", new FarmBlock(BlockBehaviour.Properties.of().strength(0.6f)));
    public static final BushBlock DANDELION = register("dandelion", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock POPPY = register("poppy", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock BLUE_ORCHID = register("blue_orchid", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock ALLIUM = register("allium", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock AZURE_BLUET = register("azure_bluet", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock RED_TULIP = register("red_tulip", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock ORANGE_TULIP = register("orange_tulip", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock WHITE_TULIP = register("white_tulip", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock PINK_TULIP = register("pink_tulip", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock OXEYE_DAISY = register("oxeye_daisy", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock CORNFLOWER = register("cornflower", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock LILY_OF_THE_VALLEY = register("lily_of_the_valley", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock WITHER_ROSE = register("wither_rose", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    /**
     * These saplings, along with the mushrooms and fungi below, are BushBlocks here rather than
     * Minecraft's own sapling, mushroom and fungus classes, which grow them into trees and huge
     * forms.
     */
    public static final BushBlock OAK_SAPLING = register("oak_sapling", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock SPRUCE_SAPLING = register("spruce_sapling", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock BIRCH_SAPLING = register("birch_sapling", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock JUNGLE_SAPLING = register("jungle_sapling", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock ACACIA_SAPLING = register("acacia_sapling", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock DARK_OAK_SAPLING = register("dark_oak_sapling", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock BROWN_MUSHROOM = register("brown_mushroom", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock RED_MUSHROOM = register("red_mushroom", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock CRIMSON_FUNGUS = register("crimson_fungus", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock WARPED_FUNGUS = register("warped_fungus", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final BushBlock SHORT_GRASS = register("short_grass", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    public static final BushBlock FERN = register("fern", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    /**
     * This is one block tall here, while Minecraft's tall grass and large fern are two-block
     * plants with an upper and a lower half.
     */
    public static final BushBlock TALL_GRASS = register("tall_grass", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    public static final BushBlock LARGE_FERN = register("large_fern", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    public static final BushBlock DEAD_BUSH = register("dead_bush", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    public static final BushBlock CRIMSON_ROOTS = register("crimson_roots", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    public static final BushBlock WARPED_ROOTS = register("warped_roots", new BushBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable()));
    /**
     * Light is 6 for every state here, while Minecraft gives 3 plus 3 per pickle (6 to 15) and 0
     * when the pickle is not waterlogged.
     */
    public static final SeaPickleBlock SEA_PICKLE = register("sea_pickle", new SeaPickleBlock(BlockBehaviour.Properties.of().noOcclusion().lightLevel(state -> 6)));
    public static final MultifaceBlock GLOW_LICHEN = register("glow_lichen", new MultifaceBlock(BlockBehaviour.Properties.of().strength(0.2f).noCollission().replaceable().lightLevel(state -> 7)));
    public static final MultifaceBlock SCULK_VEIN = register("sculk_vein", new MultifaceBlock(BlockBehaviour.Properties.of().strength(0.2f).noCollission().replaceable()));
    public static final SnowLayerBlock SNOW = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.of().strength(0.1f).replaceable()));
    public static final SculkShriekerBlock SCULK_SHRIEKER = register("sculk_shrieker", new SculkShriekerBlock(BlockBehaviour.Properties.of().strength(3.0f, 3.0f)));
    public static final TripWireHookBlock TRIPWIRE_HOOK = register("tripwire_hook", new TripWireHookBlock(BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final TripWireBlock TRIPWIRE = register("tripwire", new TripWireBlock(TRIPWIRE_HOOK, BlockBehaviour.Properties.of().instabreak().noCollission()));
    public static final LightBlock LIGHT = register("light", new LightBlock(BlockBehaviour.Properties.of().strength(-1.0f, 3600000.8f).noCollission().replaceable().noLootTable().lightLevel(state -> state.getValue(LightBlock.LEVEL))));
    public static final LiquidBlock WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().strength(100.0f).noLootTable().liquid()));
    public static final LiquidBlock LAVA = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.of().strength(100.0f).noLootTable().liquid().lightLevel(state -> 15)));
    public static final FireBlock FIRE = register("fire", new FireBlock(BlockBehaviour.Properties.of().instabreak().noCollission().replaceable().noLootTable().lightLevel(state -> 15)));
    public static final CakeBlock CAKE = register("cake", new CakeBlock(BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL)));
    public static final LecternBlock LECTERN = register("lectern", new LecternBlock(BlockBehaviour.Properties.of().strength(2.5f).sound(SoundType.WOOD)));

    static {
        BlockTags.FLOWERS.add(DANDELION, POPPY, BLUE_ORCHID, ALLIUM, AZURE_BLUET, RED_TULIP, ORANGE_TULIP, WHITE_TULIP, PINK_TULIP, OXEYE_DAISY, CORNFLOWER, LILY_OF_THE_VALLEY, WITHER_ROSE);
        BlockTags.SAPLINGS.add(OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING);
        BlockTags.LOGS.add(OAK_LOG, SPRUCE_LOG, CRIMSON_STEM);
        BlockTags.CLIMBABLE.add(VINE);
        // Water is left out here, although Minecraft's tag also holds it.
        BlockTags.REPLACEABLE_BY_TREES.add(SHORT_GRASS, FERN, TALL_GRASS, LARGE_FERN, DEAD_BUSH, VINE, GLOW_LICHEN, HANGING_ROOTS, CRIMSON_ROOTS, WARPED_ROOTS);
        BlockTags.SCULK_REPLACEABLE.add(STONE, GRANITE, DIORITE, ANDESITE, CALCITE, DEEPSLATE, DIRT, COARSE_DIRT, ROOTED_DIRT, GRASS_BLOCK, PODZOL, MYCELIUM,
                SAND, RED_SAND, GRAVEL, CLAY, MUD, SOUL_SAND, SOUL_SOIL, NETHERRACK, CRIMSON_NYLIUM, WARPED_NYLIUM, END_STONE, SANDSTONE, RED_SANDSTONE, TERRACOTTA, MOSS_BLOCK, BASALT, BLACKSTONE);
        // REDSTONE_BLOCK is left out here, although Minecraft's pickaxe tag holds it.
        BlockTags.MINEABLE_WITH_PICKAXE.add(STONE, GRANITE, DIORITE, ANDESITE, COBBLESTONE, MOSSY_COBBLESTONE, STONE_BRICKS, MOSSY_STONE_BRICKS, CRACKED_STONE_BRICKS,
                DEEPSLATE, COBBLED_DEEPSLATE, DEEPSLATE_BRICKS, CRACKED_DEEPSLATE_BRICKS, CALCITE, TERRACOTTA, SANDSTONE, CUT_SANDSTONE, SMOOTH_SANDSTONE, RED_SANDSTONE,
                NETHERRACK, NETHER_BRICKS, BLACKSTONE, BASALT, END_STONE, END_STONE_BRICKS, PURPUR_BLOCK, PURPUR_PILLAR, BONE_BLOCK, MAGMA_BLOCK, OBSIDIAN, CRYING_OBSIDIAN,
                ANCIENT_DEBRIS, NETHERITE_BLOCK, IRON_BLOCK, IRON_ORE, GOLD_ORE, DIAMOND_ORE, EMERALD_ORE, DEEPSLATE_GOLD_ORE, DEEPSLATE_DIAMOND_ORE, DEEPSLATE_EMERALD_ORE,
                ICE, PACKED_ICE, BLUE_ICE, CRIMSON_NYLIUM, WARPED_NYLIUM, CAULDRON, BREWING_STAND);
    }

    private Blocks() {}

    private static <T extends Block> T register(String name, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
    }
}
