/*
 * Declares Create Big Cannons munitions that carry fluid: two cluster shell variants and a drop
 * mortar shell as blocks with block entities and items, plus flak and machine-gun rounds as items,
 * each tied to its own projectile entity type. Every entry sits in one of four deferred registers
 * in the create_potioneering namespace, so the holders resolve only after register attaches them
 * to the mod bus and the registry events run. Blocks, block entities and entities refer to each
 * other through suppliers so nothing is looked up before it exists. registerPropertyHandlers and
 * registerCapabilities therefore must run after registration.
 */
package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.neoforge.compat.CreateBigCannonsCompat;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import rbasamoyai.createbigcannons.index.CBCMunitionPropertiesHandlers;
import rbasamoyai.createbigcannons.munitions.big_cannon.FuzedBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.AbstractFluidShellBlockEntity;
import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.FluidShellBlockItem;
import rbasamoyai.createbigcannons.munitions.config.MunitionPropertiesHandler;

/**
 * Create Big Cannons munitions: fluid shell blocks, their block entities, items and projectile
 * entities.
 */
public final class CBCMunitions {

    private static final String MOD_ID = "create_potioneering";

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MOD_ID);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);

    /**
     * All projectile types use MobCategory.MISC and an update interval of one, so position is
     * synced every tick; sizes are hitbox width and height in blocks, and tracking range is in
     * chunks, 16 for the shells and 8 for the small rounds.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ClusterFluidShellProjectile.Downburst>> DOWNBURST_ENTITY =
            ENTITIES.register("downburst_cluster_shell", () ->
                    EntityType.Builder.<ClusterFluidShellProjectile.Downburst>of(
                            ClusterFluidShellProjectile.Downburst::new, MobCategory.MISC)
                            .sized(0.8F, 0.8F)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("downburst_cluster_shell"));

    public static final DeferredHolder<EntityType<?>, EntityType<ClusterFluidShellProjectile.Carpet>> CARPET_ENTITY =
            ENTITIES.register("carpet_cluster_shell", () ->
                    EntityType.Builder.<ClusterFluidShellProjectile.Carpet>of(
                            ClusterFluidShellProjectile.Carpet::new, MobCategory.MISC)
                            .sized(0.8F, 0.8F)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("carpet_cluster_shell"));

    public static final DeferredHolder<EntityType<?>, EntityType<FluidDropMortarShellProjectile>> MORTAR_ENTITY =
            ENTITIES.register("drop_mortar_fluid_shell", () ->
                    EntityType.Builder.<FluidDropMortarShellProjectile>of(
                            FluidDropMortarShellProjectile::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .build("drop_mortar_fluid_shell"));

    public static final DeferredHolder<EntityType<?>, EntityType<FluidFlakProjectile>> FLAK_ENTITY =
            ENTITIES.register("fluid_flak", () ->
                    EntityType.Builder.<FluidFlakProjectile>of(FluidFlakProjectile::new, MobCategory.MISC)
                            .sized(0.2F, 0.2F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build("fluid_flak"));

    public static final DeferredHolder<EntityType<?>, EntityType<FluidMachineGunProjectile>> MG_ENTITY =
            ENTITIES.register("fluid_machine_gun_round", () ->
                    EntityType.Builder.<FluidMachineGunProjectile>of(FluidMachineGunProjectile::new, MobCategory.MISC)
                            .sized(0.15F, 0.15F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .build("fluid_machine_gun_round"));

    /**
     * The block receives suppliers rather than types, because its block entity type is registered
     * later and itself needs this block; the lookup waits until the block asks. The
     * class-qualified CLUSTER_SHELL_BE is required since a lambda in a static initializer may not
     * name a field declared further down by its simple name.
     */
    public static final DeferredHolder<Block, ClusterFluidShellBlock> DOWNBURST_CLUSTER_SHELL =
            BLOCKS.register("downburst_cluster_shell", () -> new ClusterFluidShellBlock(
                    shellProperties(), () -> CBCMunitions.CLUSTER_SHELL_BE.get(), () -> DOWNBURST_ENTITY.get()));

    /**
     * Same block class as the downburst shell; only the projectile entity supplier differs, and
     * both share CLUSTER_SHELL_BE.
     */
    public static final DeferredHolder<Block, ClusterFluidShellBlock> CARPET_CLUSTER_SHELL =
            BLOCKS.register("carpet_cluster_shell", () -> new ClusterFluidShellBlock(
                    shellProperties(), () -> CBCMunitions.CLUSTER_SHELL_BE.get(), () -> CARPET_ENTITY.get()));

    /**
     * Uses FluidDropMortarShellBlock and is paired with MORTAR_BE and MORTAR_ENTITY instead of the
     * cluster types.
     */
    public static final DeferredHolder<Block, FluidDropMortarShellBlock> DROP_MORTAR_FLUID_SHELL =
            BLOCKS.register("drop_mortar_fluid_shell", () -> new FluidDropMortarShellBlock(
                    shellProperties(), () -> CBCMunitions.MORTAR_BE.get(), () -> MORTAR_ENTITY.get()));

    /**
     * One block entity type covers both cluster shell blocks. Its supplier calls get() on both
     * block holders, so it works only once the blocks are registered, and the factory looks its
     * own type up through the holder at creation time because that type does not exist while this
     * initializer runs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ClusterFluidShellBlockEntity>> CLUSTER_SHELL_BE =
            BLOCK_ENTITIES.register("cluster_fluid_shell", () ->
                    BlockEntityType.Builder.<ClusterFluidShellBlockEntity>of(
                            (pos, state) -> new ClusterFluidShellBlockEntity(CBCMunitions.CLUSTER_SHELL_BE.get(), pos, state),
                            DOWNBURST_CLUSTER_SHELL.get(), CARPET_CLUSTER_SHELL.get()
                    ).build(null));

    /**
     * The mortar shell uses the plain FuzedBlockEntity rather than a fluid shell block entity, and
     * registerCapabilities gives it no block fluid handler.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FuzedBlockEntity>> MORTAR_BE =
            BLOCK_ENTITIES.register("fuzed_mortar_fluid_shell", () ->
                    BlockEntityType.Builder.<FuzedBlockEntity>of(
                            (pos, state) -> new FuzedBlockEntity(CBCMunitions.MORTAR_BE.get(), pos, state),
                            DROP_MORTAR_FLUID_SHELL.get()
                    ).build(null));

    /**
     * Shell items are built from their block holder's value and stack to 16.
     */
    public static final DeferredHolder<Item, FluidShellBlockItem> DOWNBURST_CLUSTER_SHELL_ITEM =
            ITEMS.register("downburst_cluster_shell",
                    () -> new FluidShellBlockItem(DOWNBURST_CLUSTER_SHELL.get(), new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, FluidShellBlockItem> CARPET_CLUSTER_SHELL_ITEM =
            ITEMS.register("carpet_cluster_shell",
                    () -> new FluidShellBlockItem(CARPET_CLUSTER_SHELL.get(), new Item.Properties().stacksTo(16)));

    public static final DeferredHolder<Item, FluidShellBlockItem> DROP_MORTAR_FLUID_SHELL_ITEM =
            ITEMS.register("drop_mortar_fluid_shell",
                    () -> new FluidShellBlockItem(DROP_MORTAR_FLUID_SHELL.get(), new Item.Properties().stacksTo(16)));

    /**
     * The round items take a method reference to the entity holder, so the entity type is resolved
     * only when the item calls it, not when the item is built; flak rounds stack to 16,
     * machine-gun rounds to 64.
     */
    public static final DeferredHolder<Item, FluidFlakRoundItem> FLUID_FLAK_ROUND =
            ITEMS.register("fluid_flak_round", () -> new FluidFlakRoundItem(
                    new Item.Properties().stacksTo(16), FLAK_ENTITY::get));

    public static final DeferredHolder<Item, FluidMachineGunRoundItem> FLUID_MACHINE_GUN_ROUND =
            ITEMS.register("fluid_machine_gun_round", () -> new FluidMachineGunRoundItem(
                    new Item.Properties().stacksTo(64), MG_ENTITY::get));

    private CBCMunitions() {}

    /**
     * Shared by all three shell blocks; each call builds a fresh Properties object, and
     * noOcclusion stops the shell from hiding the faces of neighbouring blocks.
     */
    private static BlockBehaviour.Properties shellProperties() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.COLOR_PURPLE)
                .strength(2.0F)
                .sound(SoundType.METAL)
                .noOcclusion();
    }

    /**
     * Must run during mod construction, before the registry events fire; until then every holder
     * in this class is unbound and calling get() on it throws.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        ENTITIES.register(modEventBus);
    }

    /**
     * Reuses Create Big Cannons' munition property handlers: fluid shell for the cluster shells,
     * drop mortar shell for the mortar, flak and inert autocannon handlers for the rounds.
     */
    public static void registerPropertyHandlers() {
        // Each get() needs the entity registry to be populated already, so this must be called
        // after the registry events have run.
        MunitionPropertiesHandler.registerProjectileHandler(DOWNBURST_ENTITY.get(), CBCMunitionPropertiesHandlers.FLUID_SHELL);
        MunitionPropertiesHandler.registerProjectileHandler(CARPET_ENTITY.get(), CBCMunitionPropertiesHandlers.FLUID_SHELL);
        MunitionPropertiesHandler.registerProjectileHandler(MORTAR_ENTITY.get(), CBCMunitionPropertiesHandlers.DROP_MORTAR_SHELL);
        MunitionPropertiesHandler.registerProjectileHandler(FLAK_ENTITY.get(), CBCMunitionPropertiesHandlers.FLAK_AUTOCANNON);
        MunitionPropertiesHandler.registerProjectileHandler(MG_ENTITY.get(), CBCMunitionPropertiesHandlers.INERT_AUTOCANNON_PROJECTILE);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Only the cluster shell block entity gets a block fluid handler; exposedHandler returns
        // null for a side other than the facing one or while a fuze is fitted, which leaves the
        // capability absent there.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, CLUSTER_SHELL_BE.get(),
                (be, side) -> be.exposedHandler(side));
        // Fluid item capabilities with each munition's capacity.
        CreateBigCannonsCompat.registerFluidItem(event, AbstractFluidShellBlockEntity::getFluidShellCapacity,
                DOWNBURST_CLUSTER_SHELL_ITEM.get(), CARPET_CLUSTER_SHELL_ITEM.get());
        // Cluster shells pass the block entity's capacity method as a supplier, so the value is
        // whatever it returns when called; the others are fixed: 1000 for the mortar shell, 100
        // for a flak round and 25 for a machine-gun round, so one mortar shell holds as much as 40
        // machine-gun rounds.
        CreateBigCannonsCompat.registerFluidItem(event, () -> 1000, DROP_MORTAR_FLUID_SHELL_ITEM.get());
        CreateBigCannonsCompat.registerFluidItem(event, () -> 100, FLUID_FLAK_ROUND.get());
        CreateBigCannonsCompat.registerFluidItem(event, () -> 25, FLUID_MACHINE_GUN_ROUND.get());
    }
}
