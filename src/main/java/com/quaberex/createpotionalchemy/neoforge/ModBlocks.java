/*
 * Declares this mod's blocks and block entity types and queues them in two deferred registers
 * under the "create_potioneering" namespace. Each block's properties are built inside a supplier,
 * so nothing is constructed when the class loads. Each block entity type's supplier calls get() on
 * the block holders it accepts, so it depends on the block registry being filled before block
 * entity types are built. The static fields must come after the two registers they use, or class
 * initialisation would see null registers. register() then attaches both registers to the mod
 * event bus and hands the courier code a lazy handle to the post's block entity type.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.courier.CourierPostBlock;
import com.quaberex.createpotionalchemy.courier.CourierPostBlockEntity;
import com.quaberex.createpotionalchemy.courier.CourierRegistry;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * NeoForge block + block-entity registration. Call {@link #register(IEventBus)} with the mod event bus.
 */
public final class ModBlocks {
    /**
     * Private so the class is never instantiated; everything is reached through static fields and
     * methods.
     */
    private ModBlocks() {}

    /**
     * Queues entries for the block registry under ids of the form create_potioneering:name. It
     * must be declared before every field below that registers through it.
     */
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, "create_potioneering");
    /**
     * Block entity types live in a separate registry, so a name such as "gel_block" can be used
     * both here and in BLOCKS without clashing.
     */
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "create_potioneering");

    /**
     * noLootTable means breaking it yields no drops. noOcclusion keeps neighbouring faces rendered
     * behind it.
     */
    public static final DeferredHolder<Block, GelBlock> GEL_BLOCK = BLOCKS.register("gel_block",
            () -> new GelBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GRASS)
                    .strength(0.2F)
                    .sound(SoundType.SLIME_BLOCK)
                    .noOcclusion()
                    .noLootTable()));

    /**
     * The light function ignores the state and always returns 15, so every variant glows at full
     * brightness.
     */
    public static final DeferredHolder<Block, ColoredFroglightBlock> COLORED_FROGLIGHT = BLOCKS.register("colored_froglight",
            () -> new ColoredFroglightBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.SAND)
                    .strength(0.3F)
                    .lightLevel(state -> 15)
                    .sound(SoundType.FROGLIGHT)
                    .noLootTable()));

    /**
     * Passing null to build means no data-fixer type is attached to this block entity type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ColoredFroglightBlockEntity>> COLORED_FROGLIGHT_ENTITY =
            BLOCK_ENTITIES.register("colored_froglight",
                    () -> BlockEntityType.Builder.of(ColoredFroglightBlockEntity::new, COLORED_FROGLIGHT.get()).build(null));

    /**
     * The only valid block is whatever CompatFluidsNeoForge.mixedPotionBlock() returns when this
     * supplier runs, not when the class loads.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PotionSourceBlockEntity>> POTION_SOURCE_ENTITY =
            BLOCK_ENTITIES.register("potion_source",
                    () -> BlockEntityType.Builder.of(PotionSourceBlockEntity::new, CompatFluidsNeoForge.mixedPotionBlock()).build(null));

    /**
     * ofFullCopy copies every property of the vanilla cake, including strength and sound. Only the
     * loot table is removed.
     */
    public static final DeferredHolder<Block, ChocolateGelCakeBlock> CHOCOLATE_GEL_CAKE = BLOCKS.register("chocolate_gel_cake",
            () -> new ChocolateGelCakeBlock(
                    BlockBehaviour.Properties.ofFullCopy(Blocks.CAKE).noLootTable()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChocolateGelCakeBlockEntity>> CHOCOLATE_GEL_CAKE_ENTITY =
            BLOCK_ENTITIES.register("chocolate_gel_cake",
                    () -> BlockEntityType.Builder.of(ChocolateGelCakeBlockEntity::new, CHOCOLATE_GEL_CAKE.get()).build(null));

    /**
     * There is no collision box, it can be replaced by placing another block into its space, and a
     * piston destroys it rather than moving it.
     */
    public static final DeferredHolder<Block, OilSlickBlock> OIL_SLICK = BLOCKS.register("oil_slick",
            () -> new OilSlickBlock(
                    BlockBehaviour.Properties.of()
                            .noCollission()
                            .noOcclusion()
                            .instabreak()
                            .replaceable()
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .sound(SoundType.HONEY_BLOCK)));

    /**
     * Ties OilSlickBlockEntity to the oil slick block only.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OilSlickBlockEntity>> OIL_SLICK_ENTITY =
            BLOCK_ENTITIES.register("oil_slick",
                    () -> BlockEntityType.Builder.of(OilSlickBlockEntity::new, OIL_SLICK.get()).build(null));

    /**
     * It breaks instantly and drops nothing. The landmine entity type it uses is registered
     * further down, after TRIPMINE.
     */
    public static final DeferredHolder<Block, LandmineBlock> LANDMINE = BLOCKS.register("landmine",
            () -> new LandmineBlock(
                    BlockBehaviour.Properties.of()
                            .noOcclusion()
                            .instabreak()
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .sound(SoundType.GRAVEL)));

    /**
     * The light level follows the LIT state: 13 when true, 0 when false. This block has no
     * noLootTable call, so requiresCorrectToolForDrops limits its drops to mining with the correct
     * tool.
     */
    public static final DeferredHolder<Block, GlassBlowerBlock> GLASS_BLOWER = BLOCKS.register("glass_blower",
            () -> new GlassBlowerBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE)
                            .strength(3.5F)
                            .requiresCorrectToolForDrops()
                            .lightLevel(state -> state.getValue(GlassBlowerBlock.LIT) ? 13 : 0)
                            .sound(SoundType.STONE)));

    /**
     * Built from GLASS_BLOWER.get(), so it can only resolve once the block registry has been
     * populated.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GlassBlowerBlockEntity>> GLASS_BLOWER_ENTITY =
            BLOCK_ENTITIES.register("glass_blower",
                    () -> BlockEntityType.Builder.of(GlassBlowerBlockEntity::new, GLASS_BLOWER.get()).build(null));

    /**
     * dynamicShape makes the game ask the block for its shape each time instead of caching one per
     * state.
     */
    public static final DeferredHolder<Block, PlacedFlaskBlock> PLACED_FLASK = BLOCKS.register("placed_flask",
            () -> new PlacedFlaskBlock(
                    BlockBehaviour.Properties.of()
                            .noOcclusion()
                            .dynamicShape()
                            .instabreak()
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .sound(SoundType.GLASS)));

    /**
     * Ties PlacedFlaskBlockEntity to the placed flask block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlacedFlaskBlockEntity>> PLACED_FLASK_ENTITY =
            BLOCK_ENTITIES.register("placed_flask",
                    () -> BlockEntityType.Builder.of(PlacedFlaskBlockEntity::new, PLACED_FLASK.get()).build(null));

    /**
     * There is no noLootTable call, so the block keeps its default loot table lookup, unlike the
     * placed flask and bottles.
     */
    public static final DeferredHolder<Block, VialRackBlock> VIAL_RACK = BLOCKS.register("vial_rack",
            () -> new VialRackBlock(
                    BlockBehaviour.Properties.of()
                            .noOcclusion()
                            .strength(0.8F)
                            .sound(SoundType.WOOD)));

    /**
     * Ties VialRackBlockEntity to the vial rack block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VialRackBlockEntity>> VIAL_RACK_ENTITY =
            BLOCK_ENTITIES.register("vial_rack",
                    () -> BlockEntityType.Builder.of(VialRackBlockEntity::new, VIAL_RACK.get()).build(null));

    /**
     * Uses the same property set as PLACED_FLASK: no occlusion, a dynamic shape, instant breaking,
     * no drops and destruction by pistons.
     */
    public static final DeferredHolder<Block, PlacedBottlesBlock> PLACED_BOTTLES = BLOCKS.register("placed_bottles",
            () -> new PlacedBottlesBlock(
                    BlockBehaviour.Properties.of()
                            .noOcclusion()
                            .dynamicShape()
                            .instabreak()
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .sound(SoundType.GLASS)));

    /**
     * Ties PlacedBottlesBlockEntity to the placed bottles block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlacedBottlesBlockEntity>> PLACED_BOTTLES_ENTITY =
            BLOCK_ENTITIES.register("placed_bottles",
                    () -> BlockEntityType.Builder.of(PlacedBottlesBlockEntity::new, PLACED_BOTTLES.get()).build(null));

    /**
     * Has no block entity type of its own. LANDMINE_ENTITY lists it as a valid block.
     */
    public static final DeferredHolder<Block, TripmineBlock> TRIPMINE = BLOCKS.register("tripmine",
            () -> new TripmineBlock(
                    BlockBehaviour.Properties.of()
                            .noOcclusion()
                            .instabreak()
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .sound(SoundType.WOOL)));

    /**
     * One type serves two blocks. Both LANDMINE and TRIPMINE accept a LandmineBlockEntity, and the
     * type is built only after both holders have resolved.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LandmineBlockEntity>> LANDMINE_ENTITY =
            BLOCK_ENTITIES.register("landmine",
                    () -> BlockEntityType.Builder.of(
                            LandmineBlockEntity::new, LANDMINE.get(), TRIPMINE.get()).build(null));

    /**
     * A plain block with no block entity. Its map colour is snow and it drops nothing.
     */
    public static final DeferredHolder<Block, CloudBlock> CLOUD = BLOCKS.register("cloud",
            () -> new CloudBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.SNOW)
                            .noOcclusion()
                            .instabreak()
                            .noLootTable()
                            .pushReaction(PushReaction.DESTROY)
                            .sound(SoundType.WOOL)));

    /**
     * Holds one nozzle block per SprayType constant. It is filled during class initialisation,
     * when BLOCKS already exists.
     */
    public static final Map<SprayType, DeferredHolder<Block, NozzleBlock>> NOZZLES = registerNozzles();

    /**
     * Registers a nozzle block for each SprayType and returns the holders keyed by type.
     */
    private static Map<SprayType, DeferredHolder<Block, NozzleBlock>> registerNozzles() {
        // An EnumMap iterates in enum declaration order, which is the order NOZZLE_ENTITY later
        // lists the valid blocks.
        Map<SprayType, DeferredHolder<Block, NozzleBlock>> nozzleBlocks = new EnumMap<>(SprayType.class);
        // One registration per constant. With zero constants the map stays empty and no nozzle
        // blocks exist.
        for (SprayType type : SprayType.values()) {
            // Each loop pass binds its own type, so every supplier builds a NozzleBlock for its
            // own spray type. The registry name comes from nozzleName, so a constant ABC_DEF would
            // be registered as nozzle_abc_def.
            nozzleBlocks.put(type, BLOCKS.register(nozzleName(type),
                    () -> new NozzleBlock(
                            BlockBehaviour.Properties.of()
                                    .noOcclusion()
                                    .strength(0.3F)
                                    .sound(SoundType.COPPER),
                            type)));
        }
        // The map returned is mutable, and NOZZLES exposes it as it is.
        return nozzleBlocks;
    }

    /**
     * Ties GelBlockEntity to GEL_BLOCK. Where this field sits among the others does not matter,
     * because only the register objects must exist earlier.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GelBlockEntity>> GEL_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("gel_block",
                    () -> BlockEntityType.Builder.of(GelBlockEntity::new, GEL_BLOCK.get()).build(null));

    /**
     * Locale.ROOT keeps the lowercasing independent of the system locale, so registry paths come
     * out the same on every machine.
     */
    public static String nozzleName(SprayType type) {
        return "nozzle_" + type.name().toLowerCase(Locale.ROOT);
    }

    /**
     * A single type covers every nozzle block. The stream resolves each holder at build time, and
     * an empty NOZZLES would yield a type with no valid blocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NozzleBlockEntity>> NOZZLE_ENTITY =
            BLOCK_ENTITIES.register("nozzle",
                    () -> BlockEntityType.Builder.of(NozzleBlockEntity::new,
                            NOZZLES.values().stream().map(DeferredHolder::get).toArray(Block[]::new)).build(null));

    /**
     * Drops nothing when broken. Its block entity is registered right after it.
     */
    public static final DeferredHolder<Block, PotionBacktankBlock> POTION_BACKTANK = BLOCKS.register("potion_backtank",
            () -> new PotionBacktankBlock(
                    BlockBehaviour.Properties.of()
                            .strength(1.0F)
                            .noOcclusion()
                            .noLootTable()
                            .sound(SoundType.COPPER)));

    /**
     * Ties PotionBacktankBlockEntity to the backtank block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PotionBacktankBlockEntity>> POTION_BACKTANK_ENTITY =
            BLOCK_ENTITIES.register("potion_backtank",
                    () -> BlockEntityType.Builder.of(PotionBacktankBlockEntity::new, POTION_BACKTANK.get()).build(null));

    /**
     * Strength 2.0 with one argument sets hardness and blast resistance to the same value.
     */
    public static final DeferredHolder<Block, CentrifugeBlock> CENTRIFUGE = BLOCKS.register("centrifuge",
            () -> new CentrifugeBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F)
                            .noOcclusion()
                            .sound(SoundType.COPPER)));

    /**
     * Ties CentrifugeBlockEntity to the centrifuge block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CentrifugeBlockEntity>> CENTRIFUGE_ENTITY =
            BLOCK_ENTITIES.register("centrifuge",
                    () -> BlockEntityType.Builder.of(CentrifugeBlockEntity::new, CENTRIFUGE.get()).build(null));

    /**
     * The light level is 6 when LIT is true and 0 otherwise.
     */
    public static final DeferredHolder<Block, CatalystChamberBlock> CATALYST_CHAMBER = BLOCKS.register("catalyst_chamber",
            () -> new CatalystChamberBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F)
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(CatalystChamberBlock.LIT) ? 6 : 0)
                            .sound(SoundType.COPPER)));

    /**
     * Ties CatalystChamberBlockEntity, created through its constructor, to the plain catalyst
     * chamber.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CatalystChamberBlockEntity>> CATALYST_CHAMBER_ENTITY =
            BLOCK_ENTITIES.register("catalyst_chamber",
                    () -> BlockEntityType.Builder.of(CatalystChamberBlockEntity::new, CATALYST_CHAMBER.get()).build(null));

    /**
     * The light function reads CatalystChamberBlock.LIT, so this block's states must carry that
     * property. It glows at 2 even when unlit and at 9 when lit.
     */
    public static final DeferredHolder<Block, AstralCatalystChamberBlock> ASTRAL_CATALYST_CHAMBER = BLOCKS.register("astral_catalyst_chamber",
            () -> new AstralCatalystChamberBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F)
                            .noOcclusion()
                            .lightLevel(state -> state.getValue(CatalystChamberBlock.LIT) ? 9 : 2)
                            .sound(SoundType.COPPER)));

    /**
     * A separate type with its own id but the same entity class. Its factory is
     * CatalystChamberBlockEntity::astral instead of the constructor, so astral chambers get
     * entities built by that method.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CatalystChamberBlockEntity>> ASTRAL_CATALYST_CHAMBER_ENTITY =
            BLOCK_ENTITIES.register("astral_catalyst_chamber",
                    () -> BlockEntityType.Builder.of(CatalystChamberBlockEntity::astral, ASTRAL_CATALYST_CHAMBER.get()).build(null));

    /**
     * Strength 2.0, no occlusion and copper sounds, and no loot table override.
     */
    public static final DeferredHolder<Block, InfusionManifoldBlock> INFUSION_MANIFOLD = BLOCKS.register("infusion_manifold",
            () -> new InfusionManifoldBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F)
                            .noOcclusion()
                            .sound(SoundType.COPPER)));

    /**
     * Ties InfusionManifoldBlockEntity to the manifold block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InfusionManifoldBlockEntity>> INFUSION_MANIFOLD_ENTITY =
            BLOCK_ENTITIES.register("infusion_manifold",
                    () -> BlockEntityType.Builder.of(InfusionManifoldBlockEntity::new, INFUSION_MANIFOLD.get()).build(null));

    /**
     * requiresCorrectToolForDrops together with the default loot table means it drops only when
     * mined with the correct tool.
     */
    public static final DeferredHolder<Block, MixingCauldronBlock> MIXING_CAULDRON = BLOCKS.register("mixing_cauldron",
            () -> new MixingCauldronBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F)
                            .requiresCorrectToolForDrops()
                            .noOcclusion()
                            .sound(SoundType.METAL)));

    /**
     * Ties MixingCauldronBlockEntity to the mixing cauldron.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MixingCauldronBlockEntity>> MIXING_CAULDRON_ENTITY =
            BLOCK_ENTITIES.register("mixing_cauldron",
                    () -> BlockEntityType.Builder.of(MixingCauldronBlockEntity::new, MIXING_CAULDRON.get()).build(null));

    /**
     * Unlike most blocks here it has no noOcclusion call, so it hides the faces of its neighbours
     * like a full solid block.
     */
    public static final DeferredHolder<Block, PotioneerLecternBlock> POTIONEER_LECTERN = BLOCKS.register("potioneer_lectern",
            () -> new PotioneerLecternBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.5F)
                            .sound(SoundType.WOOD)));

    /**
     * Ties PotioneerLecternBlockEntity to the lectern.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PotioneerLecternBlockEntity>> POTIONEER_LECTERN_ENTITY =
            BLOCK_ENTITIES.register("potioneer_lectern",
                    () -> BlockEntityType.Builder.of(PotioneerLecternBlockEntity::new, POTIONEER_LECTERN.get()).build(null));

    /**
     * Drops nothing. Its block entity type is declared further down, after the distillation
     * tank's.
     */
    public static final DeferredHolder<Block, RetortPipeBlock> RETORT_PIPE = BLOCKS.register("retort_pipe",
            () -> new RetortPipeBlock(
                    BlockBehaviour.Properties.of()
                            .strength(0.3F)
                            .noOcclusion()
                            .noLootTable()
                            .sound(SoundType.COPPER)));

    /**
     * A plain vanilla Block with no custom class and no block entity. Only its properties set it
     * apart.
     */
    public static final DeferredHolder<Block, Block> GEL_TALLOW_BLOCK = BLOCKS.register("block_of_gel_tallow",
            () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.CLAY)
                            .strength(0.6F)
                            .sound(SoundType.HONEY_BLOCK)));

    /**
     * Built the same way as GEL_TALLOW_BLOCK, with a black map colour.
     */
    public static final DeferredHolder<Block, Block> SLUDGE_BLOCK = BLOCKS.register("block_of_sludge",
            () -> new Block(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_BLACK)
                            .strength(0.6F)
                            .sound(SoundType.HONEY_BLOCK)));

    /**
     * Strength 2.0, no occlusion and copper sounds. Its block entity is registered next.
     */
    public static final DeferredHolder<Block, DistillationTankBlock> DISTILLATION_TANK = BLOCKS.register("distillation_tank",
            () -> new DistillationTankBlock(
                    BlockBehaviour.Properties.of()
                            .strength(2.0F)
                            .noOcclusion()
                            .sound(SoundType.COPPER)));

    /**
     * Ties DistillationTankBlockEntity to the distillation tank.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DistillationTankBlockEntity>> DISTILLATION_TANK_ENTITY =
            BLOCK_ENTITIES.register("distillation_tank",
                    () -> BlockEntityType.Builder.of(DistillationTankBlockEntity::new,
                            DISTILLATION_TANK.get()).build(null));

    /**
     * Ties RetortPipeBlockEntity to the retort pipe block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RetortPipeBlockEntity>> RETORT_PIPE_ENTITY =
            BLOCK_ENTITIES.register("retort_pipe",
                    () -> BlockEntityType.Builder.of(RetortPipeBlockEntity::new,
                            RETORT_PIPE.get()).build(null));

    /**
     * The two-argument strength sets destroy time 2.0 and blast resistance 4.0 separately, where
     * the single-argument calls above use one value for both.
     */
    public static final DeferredHolder<Block, CourierPostBlock> COURIER_POST = BLOCKS.register("courier_post",
            () -> new CourierPostBlock(
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.WOOD)
                            .strength(2.0F, 4.0F)
                            .sound(SoundType.WOOD)));

    /**
     * The field that register() hands to the courier code.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CourierPostBlockEntity>> COURIER_POST_ENTITY =
            BLOCK_ENTITIES.register("courier_post",
                    () -> BlockEntityType.Builder.of(CourierPostBlockEntity::new,
                            COURIER_POST.get()).build(null));

    /**
     * Call this once with the mod event bus before the registry events fire. Until then every
     * holder in this class is unbound.
     */
    public static void register(IEventBus eventBus) {
        // This only attaches listeners. Calling get() on any field before the matching registry
        // event has run throws instead of returning a value.
        BLOCKS.register(eventBus);
        BLOCK_ENTITIES.register(eventBus);
        // The courier code gets the post's block entity type through a supplier, resolved lazily.
        CourierRegistry.bindPostBlockEntity(COURIER_POST_ENTITY::get);
    }
}
