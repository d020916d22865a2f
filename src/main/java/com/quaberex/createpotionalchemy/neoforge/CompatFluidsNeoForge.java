/*
 * Registers, through NeoForge deferred registers in the "create_potioneering" namespace, a family
 * of custom fluids, each made of a fluid type, a source fluid, a flowing fluid, a liquid block and
 * a bucket item. The static initializer runs every fluid through one of the registerDynamic
 * overloads or registerLitDynamic, which queue the five entries and return their holders. register
 * must attach the four registers to the mod event bus before any accessor runs, because every
 * accessor and identity check calls get() on a holder that resolves only after registration. The
 * is* checks count a fluid as a match when it is either the source or the flowing form of that
 * fluid.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.fluid.FluidReferences;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class CompatFluidsNeoForge {
    /**
     * The density and viscosity settings are handed straight to FluidType.Properties; 1000/1000 is
     * the pair that every fluid without its own physics falls back to.
     */
    private static final int WATER_DENSITY = 1000;
    private static final int WATER_VISCOSITY = 1000;
    /**
     * Has the same value as WATER_VISCOSITY and is used only by the two catalysts, so those flow
     * like water.
     */
    private static final int THIN_VISCOSITY = 1000;
    // Liquid Gel: denser (2000) and more viscous (6000) than water (1000/1000).
    private static final int GEL_DENSITY = 2000;
    private static final int GEL_VISCOSITY = 6000;
    // Flat fallback tint.
    private static final int FALLBACK_TINT = 0x385DC6;

    /**
     * Each registered fluid adds two entries here: its plain id for the source and "flowing_" plus
     * the id for the flowing form.
     */
    private static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(BuiltInRegistries.FLUID, "create_potioneering");
    /**
     * Fluid types are keyed by the same plain id as the source fluid, so each id appears once in
     * this register and twice in FLUIDS.
     */
    private static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "create_potioneering");
    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(BuiltInRegistries.BLOCK, "create_potioneering");
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(BuiltInRegistries.ITEM, "create_potioneering");

    /**
     * These static finals are assigned exactly once, in the static block below, from the record
     * that a register call returns.
     */
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> MIXED_POTION_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> MIXED_POTION_FLOWING;
    private static final DeferredHolder<Block, LiquidBlock> MIXED_POTION_BLOCK;
    private static final DeferredHolder<Item, BucketItem> MIXED_POTION_BUCKET;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> LIQUID_GEL_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> LIQUID_GEL_FLOWING;
    private static final DeferredHolder<Block, LiquidBlock> LIQUID_GEL_BLOCK;
    private static final DeferredHolder<Item, BucketItem> LIQUID_GEL_BUCKET;

    // Staged-chain fluids. precursor/distillate/vapor reuse Create's potion textures.
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> PRECURSOR_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> PRECURSOR_FLOWING;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> DISTILLATE_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> DISTILLATE_FLOWING;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> VAPOR_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> VAPOR_FLOWING;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> GEL_TALLOW_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> GEL_TALLOW_FLOWING;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> SLUDGE_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> SLUDGE_FLOWING;
    // Light-emitting catalysts, rendered with the vanilla water textures and told apart by tint.
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> LUMINOUS_CATALYST_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> LUMINOUS_CATALYST_FLOWING;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Source> TEMPORAL_CATALYST_SOURCE;
    private static final DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> TEMPORAL_CATALYST_FLOWING;

    private static final int SLUDGE_TINT = 0x141210; // near-black slurry
    private static final int LUMINOUS_TINT = 0xF2E9A0; // pale luminous tint
    /**
     * Minecraft light levels run from 0 to 15, so the luminous catalyst glows at full brightness
     * and the temporal one at about half.
     */
    private static final int LUMINOUS_LIGHT = 15;
    private static final int TEMPORAL_TINT = 0xD9564C; // warm red catalyst tint
    private static final int TEMPORAL_LIGHT = 8;

    static {
        // This is one of only two calls that pass payloadCarrier true, so mixed_potion gets a
        // PotionLiquidBlock and a MixedPotionBucketItem instead of the plain classes.
        RegisteredFluid mixedPotion = registerDynamic("mixed_potion", FALLBACK_TINT,
                ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still"),
                ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_flow"),
                WATER_DENSITY, WATER_VISCOSITY, true);
        MIXED_POTION_SOURCE = mixedPotion.source();
        MIXED_POTION_FLOWING = mixedPotion.flowing();
        MIXED_POTION_BLOCK = mixedPotion.block();
        MIXED_POTION_BUCKET = mixedPotion.bucket();
        // The six-argument overload forwards payloadCarrier false, so liquid gel gets gel physics
        // (2000/6000) with a plain LiquidBlock and BucketItem.
        RegisteredFluid liquidGel = registerDynamic("liquid_gel", 0xD8D8D8, // light grey
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "fluid/liquid_gel_still"),
                ResourceLocation.fromNamespaceAndPath("create_potioneering", "fluid/liquid_gel_flow"),
                GEL_DENSITY, GEL_VISCOSITY);
        LIQUID_GEL_SOURCE = liquidGel.source();
        LIQUID_GEL_FLOWING = liquidGel.flowing();
        LIQUID_GEL_BLOCK = liquidGel.block();
        LIQUID_GEL_BUCKET = liquidGel.bucket();

        // These locations point at the same Create textures used for mixed_potion above; they are
        // kept in locals so the staged-chain fluids can share them.
        ResourceLocation potionStill = ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");
        ResourceLocation potionFlow = ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_flow");
        ResourceLocation gelStill = ResourceLocation.fromNamespaceAndPath("create_potioneering", "fluid/liquid_gel_still");
        ResourceLocation gelFlow = ResourceLocation.fromNamespaceAndPath("create_potioneering", "fluid/liquid_gel_flow");

        // The false flag here is payloadCarrier, not lighterThanAir, because seven arguments
        // select the full overload; precursor therefore gets water physics and plain block and
        // bucket classes.
        RegisteredFluid precursor = registerDynamic("precursor_fluid", FALLBACK_TINT, potionStill, potionFlow, WATER_DENSITY, WATER_VISCOSITY, false);
        PRECURSOR_SOURCE = precursor.source(); PRECURSOR_FLOWING = precursor.flowing();
        RegisteredFluid distillate = registerDynamic("distillate", FALLBACK_TINT, potionStill, potionFlow, WATER_DENSITY, WATER_VISCOSITY, false);
        DISTILLATE_SOURCE = distillate.source(); DISTILLATE_FLOWING = distillate.flowing();
        // vapor: gaseous → negative density → floats
        RegisteredFluid vapor = registerDynamic("vapor", FALLBACK_TINT, potionStill, potionFlow, true);
        // Vapor was registered through the five-argument overload with lighterThanAir true, so it
        // ends up with density -500, water viscosity and plain block and bucket classes.
        VAPOR_SOURCE = vapor.source(); VAPOR_FLOWING = vapor.flowing();
        // gel_tallow: dark tallow tint over the gel textures
        RegisteredFluid gelTallow = registerDynamic("gel_tallow", 0x2E2C29, gelStill, gelFlow, false);
        // With five arguments the false flag is lighterThanAir, so gel_tallow shares the gel
        // textures but takes water density and viscosity (1000/1000), not the gel values.
        GEL_TALLOW_SOURCE = gelTallow.source(); GEL_TALLOW_FLOWING = gelTallow.flowing();
        // sludge: near-black tint over the gel textures
        RegisteredFluid sludge = registerDynamic("sludge", SLUDGE_TINT, gelStill, gelFlow, GEL_DENSITY, GEL_VISCOSITY);
        // Unlike gel_tallow, sludge passes GEL_DENSITY and GEL_VISCOSITY explicitly, so it flows
        // as thickly as liquid gel. Only the source and flowing holders are kept, but its block
        // and bucket are still registered.
        SLUDGE_SOURCE = sludge.source(); SLUDGE_FLOWING = sludge.flowing();

        // Reuse minecraft:block/water_still|water_flow; luminous vs temporal are distinguished by colour, not texture.
        ResourceLocation waterStill = ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_still");
        ResourceLocation waterFlow = ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_flow");
        // registerLitDynamic has no payloadCarrier option, so both catalysts always get a plain
        // LiquidBlock and BucketItem, lit at their own level.
        RegisteredFluid luminous = registerLitDynamic("luminous_catalyst", LUMINOUS_TINT, waterStill, waterFlow, WATER_DENSITY, THIN_VISCOSITY, LUMINOUS_LIGHT);
        LUMINOUS_CATALYST_SOURCE = luminous.source(); LUMINOUS_CATALYST_FLOWING = luminous.flowing();
        RegisteredFluid temporal = registerLitDynamic("temporal_catalyst", TEMPORAL_TINT, waterStill, waterFlow, WATER_DENSITY, THIN_VISCOSITY, TEMPORAL_LIGHT);
        TEMPORAL_CATALYST_SOURCE = temporal.source(); TEMPORAL_CATALYST_FLOWING = temporal.flowing();
    }

    private CompatFluidsNeoForge() {
    }

    /**
     * Without this call the entries queued in the static block are never attached, their holders
     * stay unbound, and every accessor and is* check below fails when it calls get().
     */
    public static void register(IEventBus eventBus) {
        FLUID_TYPES.register(eventBus);
        FLUIDS.register(eventBus);
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }

    /**
     * The return type is widened to FlowingFluid, so callers do not depend on the
     * NeoForgeCompatFluid subtype.
     */
    public static FlowingFluid mixedPotionSource() {
        return MIXED_POTION_SOURCE.get();
    }

    public static LiquidBlock mixedPotionBlock() {
        return MIXED_POTION_BLOCK.get();
    }

    public static BucketItem mixedPotionBucket() {
        return MIXED_POTION_BUCKET.get();
    }

    public static FlowingFluid liquidGelSource() {
        return LIQUID_GEL_SOURCE.get();
    }

    /**
     * The check compares identity against both registered instances, so a fluid state from either
     * the still or the flowing form matches; any other fluid, including null, gives false.
     */
    public static boolean isMixedPotionFluid(Fluid fluid) {
        return fluid == MIXED_POTION_SOURCE.get() || fluid == MIXED_POTION_FLOWING.get();
    }

    public static boolean isLiquidGelFluid(Fluid fluid) {
        return fluid == LIQUID_GEL_SOURCE.get() || fluid == LIQUID_GEL_FLOWING.get();
    }

    /**
     * The staged-chain fluids expose only their source through accessors; their flowing forms can
     * be reached only through the matching is* checks.
     */
    public static FlowingFluid precursorSource() { return PRECURSOR_SOURCE.get(); }

    public static FlowingFluid distillateSource() { return DISTILLATE_SOURCE.get(); }

    public static FlowingFluid vaporSource() { return VAPOR_SOURCE.get(); }

    public static FlowingFluid gelTallowSource() { return GEL_TALLOW_SOURCE.get(); }

    public static FlowingFluid sludgeSource() { return SLUDGE_SOURCE.get(); }

    public static boolean isPrecursorFluid(Fluid fluid) {
        return fluid == PRECURSOR_SOURCE.get() || fluid == PRECURSOR_FLOWING.get();
    }

    public static boolean isDistillateFluid(Fluid fluid) {
        return fluid == DISTILLATE_SOURCE.get() || fluid == DISTILLATE_FLOWING.get();
    }

    public static boolean isVaporFluid(Fluid fluid) {
        return fluid == VAPOR_SOURCE.get() || fluid == VAPOR_FLOWING.get();
    }

    public static boolean isGelTallowFluid(Fluid fluid) {
        return fluid == GEL_TALLOW_SOURCE.get() || fluid == GEL_TALLOW_FLOWING.get();
    }

    public static boolean isSludgeFluid(Fluid fluid) {
        return fluid == SLUDGE_SOURCE.get() || fluid == SLUDGE_FLOWING.get();
    }

    public static FlowingFluid luminousCatalystSource() { return LUMINOUS_CATALYST_SOURCE.get(); }

    public static FlowingFluid temporalCatalystSource() { return TEMPORAL_CATALYST_SOURCE.get(); }

    public static boolean isLuminousCatalystFluid(Fluid fluid) {
        return fluid == LUMINOUS_CATALYST_SOURCE.get() || fluid == LUMINOUS_CATALYST_FLOWING.get();
    }

    public static boolean isTemporalCatalystFluid(Fluid fluid) {
        return fluid == TEMPORAL_CATALYST_SOURCE.get() || fluid == TEMPORAL_CATALYST_FLOWING.get();
    }

    private static RegisteredFluid registerDynamic(String fluidId, int fallbackTint,
                                                   ResourceLocation stillTexture,
                                                   ResourceLocation flowingTexture) {
        // Plain water density/viscosity.
        return registerDynamic(fluidId, fallbackTint, stillTexture, flowingTexture, false);
    }

    /** @param lighterThanAir uses a negative density so the fluid rises. */
    private static RegisteredFluid registerDynamic(String fluidId, int fallbackTint,
                                                   ResourceLocation stillTexture,
                                                   ResourceLocation flowingTexture,
                                                   boolean lighterThanAir) {
        // The density is chosen here: lighterThanAir true gives -500 and false gives 1000, with
        // water viscosity either way. For example, the vapor call resolves to (-500, 1000) and
        // then to payloadCarrier false through the next overload.
        return registerDynamic(fluidId, fallbackTint, stillTexture, flowingTexture, lighterThanAir ? -500 : WATER_DENSITY, WATER_VISCOSITY);
    }

    private static RegisteredFluid registerDynamic(String fluidId, int fallbackTint,
                                                   ResourceLocation stillTexture,
                                                   ResourceLocation flowingTexture,
                                                   int density, int viscosity) {
        // Every path into the full overload except the mixed_potion and precursor/distillate calls
        // arrives here, so the payload flag is false for them.
        return registerDynamic(fluidId, fallbackTint, stillTexture, flowingTexture, density, viscosity, false);
    }

    /** Registers the fluid type, source, flowing fluid, block and bucket with explicit density/viscosity and
     *  still/flow textures. Payload carriers get a potion block and a stateful bucket; the rest get plain ones. */
    private static RegisteredFluid registerDynamic(String fluidId, int fallbackTint,
                                                   ResourceLocation stillTexture,
                                                   ResourceLocation flowingTexture,
                                                   int density, int viscosity,
                                                   boolean payloadCarrier) {
        // One FluidReferences instance is shared by the source and the flowing fluid of this id,
        // so each can find its sibling, its block and its bucket; it is filled in by bind below.
        FluidReferences fluidReferences = new FluidReferences();

        // The description id is derived from the block's id; for example "sludge" gives
        // "block.create_potioneering.sludge_block", which matches the translation key of the block
        // registered below as "sludge_block".
        DeferredHolder<FluidType, TintedFluidType> fluidType = FLUID_TYPES.register(
                fluidId,
                () -> new TintedFluidType(
                        FluidType.Properties.create()
                                .descriptionId("block.create_potioneering." + fluidId + "_block")
                                .density(density)
                                .canSwim(true)
                                .canDrown(false)
                                .canExtinguish(false)
                                .canHydrate(false)
                                .viscosity(viscosity),
                        fallbackTint,
                        stillTexture,
                        flowingTexture
                )
        );

        // Both fluids get the fluidType holder itself, not its value, so the type can be resolved
        // later, once the fluid-type registry has been populated.
        DeferredHolder<Fluid, NeoForgeCompatFluid.Source> source = FLUIDS.register(
                fluidId,
                () -> new NeoForgeCompatFluid.Source(fluidReferences, fluidType)
        );
        // For example, fluidId "distillate" registers its flowing form as "flowing_distillate".
        DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> flowing = FLUIDS.register(
                "flowing_" + fluidId,
                () -> new NeoForgeCompatFluid.Flowing(fluidReferences, fluidType)
        );
        // Payload carriers get a PotionLiquidBlock.
        DeferredHolder<Block, LiquidBlock> fluidBlock = BLOCKS.register(
                fluidId + "_block",
                () -> payloadCarrier
                        ? new PotionLiquidBlock(source.get(), blockProperties())
                        : new LiquidBlock(source.get(), blockProperties())
        );
        // payloadCarrier is captured by the supplier and read only when the item is built during
        // registration.
        DeferredHolder<Item, BucketItem> bucket = ITEMS.register(
                fluidId + "_bucket",
                () -> {
                    // Emptying or crafting with the bucket leaves an empty vanilla bucket, and
                    // filled buckets do not stack.
                    Item.Properties props = new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1);
                    // Payload carriers get a MixedPotionBucketItem.
                    return payloadCarrier
                            ? new MixedPotionBucketItem(source.get(), props)
                            : new BucketItem(source.get(), props);
                }
        );

        // Binding happens right away, in the static initializer, while the suppliers above run
        // only later during registration, so the references are already set when the fluids are
        // constructed. The method references defer each get() until a lookup actually happens.
        fluidReferences.bind(source::get, flowing::get, fluidBlock::get, bucket::get);
        // The four holders are bundled so that the static block can take only the ones it keeps in
        // fields.
        return new RegisteredFluid(source, flowing, fluidBlock, bucket);
    }

    /** {@link #registerDynamic} variant for self-luminous fluids: both the fluid type and the block
     *  carry the given light level. */
    private static RegisteredFluid registerLitDynamic(String fluidId, int fallbackTint,
                                                      ResourceLocation stillTexture, ResourceLocation flowingTexture,
                                                      int density, int viscosity, int lightLevel) {
        // This repeats the steps of the full registerDynamic overload, adding a light level on
        // both the fluid type and the block and using no payload-carrier branch.
        FluidReferences fluidReferences = new FluidReferences();

        DeferredHolder<FluidType, TintedFluidType> fluidType = FLUID_TYPES.register(
                fluidId,
                () -> new TintedFluidType(
                        FluidType.Properties.create()
                                .descriptionId("block.create_potioneering." + fluidId + "_block")
                                .density(density)
                                .canSwim(true)
                                .canDrown(false)
                                .canExtinguish(false)
                                .canHydrate(false)
                                .viscosity(viscosity)
                                // Light emitted by the fluid.
                                .lightLevel(lightLevel),
                        fallbackTint,
                        stillTexture,
                        flowingTexture
                )
        );

        DeferredHolder<Fluid, NeoForgeCompatFluid.Source> source = FLUIDS.register(
                fluidId,
                () -> new NeoForgeCompatFluid.Source(fluidReferences, fluidType)
        );
        DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> flowing = FLUIDS.register(
                "flowing_" + fluidId,
                () -> new NeoForgeCompatFluid.Flowing(fluidReferences, fluidType)
        );
        // The block emits the same light level as the fluid.
        DeferredHolder<Block, LiquidBlock> fluidBlock = BLOCKS.register(
                fluidId + "_block",
                () -> new LiquidBlock(source.get(), litBlockProperties(lightLevel))
        );
        // The bucket settings match the non-payload branch of registerDynamic: empty bucket
        // remainder and a stack size of 1.
        DeferredHolder<Item, BucketItem> bucket = ITEMS.register(
                fluidId + "_bucket",
                () -> new BucketItem(source.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1))
        );

        // The binding order matches registerDynamic, so FluidReferences is filled before any lit
        // fluid is constructed.
        fluidReferences.bind(source::get, flowing::get, fluidBlock::get, bucket::get);
        return new RegisteredFluid(source, flowing, fluidBlock, bucket);
    }

    /**
     * Groups the four holders produced for one fluid id; the static block keeps all four for
     * mixed_potion and liquid_gel, and only source and flowing for the others.
     */
    private record RegisteredFluid(
            DeferredHolder<Fluid, NeoForgeCompatFluid.Source> source,
            DeferredHolder<Fluid, NeoForgeCompatFluid.Flowing> flowing,
            DeferredHolder<Block, LiquidBlock> block,
            DeferredHolder<Item, BucketItem> bucket
    ) {
    }

    /** Fluid block properties that also emit the given light level. */
    private static BlockBehaviour.Properties litBlockProperties(int lightLevel) {
        // The light function ignores the block state, so every fluid level of, for example, the
        // luminous block emits 15.
        return blockProperties().lightLevel(state -> lightLevel);
    }

    private static BlockBehaviour.Properties blockProperties() {
        // A fresh Properties object is built on each call, so the lightLevel that
        // litBlockProperties adds never leaks into unlit blocks. The settings make the block
        // replaceable when placing, leave it without collision, destroy it when pushed by a piston
        // and make it drop no loot.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WATER)
                .replaceable()
                .noCollission()
                .strength(100.0f)
                .pushReaction(PushReaction.DESTROY)
                .noLootTable()
                .liquid();
    }
}
