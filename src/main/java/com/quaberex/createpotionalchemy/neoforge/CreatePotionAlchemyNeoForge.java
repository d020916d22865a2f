/*
 * Wires the mod into NeoForge: the constructor registers content on the mod bus, binds loader-side
 * implementations into the shared courier and potion code, and attaches game-bus listeners,
 * several of them this class's own handlers. Those handlers cover sneak-placing bottles and
 * flasks, laying the codex on a lectern, polymorph use locks, damage hooks and area block
 * breaking. Area breaking shares one static flag, aoeBreaking, which onBlockBreak sets while it
 * breaks the extra blocks so that the nested break events it causes are ignored. Client-only
 * listeners sit in a nested class that is registered only on the client dist.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.CreatePotionAlchemy;
import com.quaberex.createpotionalchemy.courier.CourierBindings;
import com.quaberex.createpotionalchemy.courier.CourierConstants;
import com.quaberex.createpotionalchemy.neoforge.compat.CreateBigCannonsCompat;
import com.quaberex.createpotionalchemy.neoforge.compat.CreateDieselGeneratorsCompat;
import com.quaberex.createpotionalchemy.neoforge.compat.SandwichCompat;
import com.quaberex.createpotionalchemy.neoforge.compat.cbc.CBCMunitions;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloak;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableCloakClient;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableManifoldForces;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableScaleClient;
import com.quaberex.createpotionalchemy.neoforge.compat.sable.SableVehicleScale;
import com.quaberex.createpotionalchemy.neoforge.courier.AllayCourierRenderer;
import com.quaberex.createpotionalchemy.neoforge.courier.AllayRosterServiceImpl;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierChunkLoader;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierClientNeoForge;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierFluidBroker;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierNetwork;
import com.quaberex.createpotionalchemy.neoforge.courier.CourierTickNeoForge;
import com.quaberex.createpotionalchemy.neoforge.client.ContraptionGoggleOverlay;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.PotionReaction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The mod's entry point. NeoForge constructs it once with the mod event bus and the mod's
 * container; the constructor registers every part of the mod on the bus it belongs to.
 */
@Mod(CreatePotionAlchemy.MOD_ID)
public final class CreatePotionAlchemyNeoForge {
    /** The most blocks one vein-miner break takes with it, the broken block included. */
    private static final int VEIN_LIMIT = 64;

    /**
     * True only while the mod itself breaks the extra blocks of an area-breaking effect, so the
     * block-break trigger does not fire again for each of them.
     */
    private static boolean aoeBreaking;

    public CreatePotionAlchemyNeoForge(IEventBus modBus, ModContainer container) {
        // The config is registered with the mod's container; every other registration in the
        // constructor takes the mod bus instead.
        CreatePotionAlchemyConfig.register(container);

        // In this file, get() is called on the ModBlocks, ModItems and other registry handles only
        // inside listeners that run after registration, never here in the constructor; ModEffects
        // handles are passed along unresolved.
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModEntities.register(modBus);
        ModEffects.register(modBus);
        ModPotions.register(modBus);
        ModMenus.register(modBus);
        ModCreativeTabs.register(modBus);
        ModDataComponents.register(modBus);
        ModParticles.register(modBus);
        CompatFluidsNeoForge.register(modBus);
        GelBlockRecipe.register(modBus);
        ChocolateGelBarRecipe.register(modBus);
        ChocolateGelCakeRecipe.register(modBus);
        OilCoating.register(modBus);
        PotionDiscovery.register(modBus);
        PotionPatentNotebook.register(modBus);
        RecruitedAllays.register(modBus);
        SandwichCompat.register(modBus);
        // The cannon compat classes are called only behind an isLoaded check on that mod, here, in
        // registerCapabilities and in commonSetup.
        if (ModList.get().isLoaded("createbigcannons")) {
            CBCMunitions.register(modBus);
        }

        // CourierPostBlock.leaveRoute reads the bound service through CourierBindings.service()
        // and checks it for null, so breaking a post still works where no service is bound.
        CourierBindings.bindService(new AllayRosterServiceImpl());
        CourierBindings.bindFluidBroker(CourierFluidBroker::exchange);
        // Passed as a method reference, so the config value is not read here in the constructor.
        CourierConstants.bindMaxHopDistance(CreatePotionAlchemyConfig::courierMaxHopDistance);
        // The namer maps a composition to the matching reaction's unstableName; with no match,
        // match's Optional stays empty and so does the result.
        MixedPotionComposition.bindReactionNamer(composition ->
                PotionReactionRegistry.match(composition).map(PotionReaction::unstableName));
        // Each registration ties an effect handle to the CustomEffectTicks or Reorient method run
        // for it.
        PotionAbilities.register(ModEffects.ANCHOR_RECALL, 0, CustomEffectTicks::anchorRecallNow);
        PotionAbilities.register(ModEffects.BLINK, 0, CustomEffectTicks::blinkNow);
        PotionAbilities.register(ModEffects.DOPPELGANGER, 0, CustomEffectTicks::doppelgangerNow);
        PotionAbilities.register(ModEffects.CLOUD_WALKER, 0, CustomEffectTicks::cloudWalkerToggle);
        PotionAbilities.register(ModEffects.REORIENT, 0, Reorient::reorientNow);

        // Setup-time events such as payload and capability registration and common setup go on the
        // mod bus; game events go on NeoForge.EVENT_BUS below.
        modBus.addListener(CreatePotionAlchemyNeoForge::registerPayloads);
        modBus.addListener(ModEntities::registerAttributes);
        modBus.addListener(CourierChunkLoader::register);
        modBus.addListener(CreatePotionAlchemyNeoForge::registerCapabilities);
        modBus.addListener(CreatePotionAlchemyNeoForge::commonSetup);

        // For method references the bus takes the event type from the method's parameter; the
        // lambdas below name their event class, since a lambda's type cannot be read that way.
        IEventBus game = NeoForge.EVENT_BUS;
        game.addListener(ModBrewing::register);
        game.addListener(CreatePotionAlchemyNeoForge::registerCommands);
        game.addListener(CreatePotionAlchemyNeoForge::onBlockBreak);
        game.addListener(CourierTickNeoForge::onServerTickPost);
        game.addListener(CreatePotionAlchemyNeoForge::onServerTick);
        // All five classes cleared here are also ticked by onServerTick; clearing them as the
        // server stops keeps their static state from reaching the next world opened in the same
        // game session.
        game.addListener(ServerStoppingEvent.class, event -> {
            TempBlockManager.clear();
            SoulWispManager.clear();
            ContraptionPresence.clear();
            LingeringGasManager.clear();
            GasMotes.clear();
        });
        game.addListener(CreatePotionAlchemyNeoForge::onEntityTick);
        game.addListener(PoolCatalysis::onLevelTick);
        game.addListener(PotionDiscoverySync::onDatapackSync);
        game.addListener(ModTrades::onVillagerTrades);
        game.addListener(ModTrades::onWandererTrades);
        registerEntityEvents(game);
        // AddReloadListenerEvent fires each time the server loads its data packs, so fresh
        // instances of these four loaders are made on every load and reload.
        game.addListener(AddReloadListenerEvent.class, event -> {
            event.addListener(new PotionReactionRegistry());
            event.addListener(new WitchAlchemy.Loader());
            event.addListener(new SprayProfiles());
            event.addListener(new PlacedBottleTypes());
        });

        // Client classes are reached only through the nested Client class, and only on the client
        // dist, so a dedicated server never runs code that touches renderers or screens.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            Client.register(modBus);
        }
    }

    /**
     * True only while onBlockBreak breaks its extra blocks; the finally there puts it back to
     * false even when a break throws.
     */
    public static boolean isAoeBreaking() {
        return aoeBreaking;
    }

    /**
     * Payload types are registered during this mod-bus event, before any connection can send them;
     * each class registers its own.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        PotionPatentNetwork.register(event);
        CourierNetwork.register(event);
        BreezeStep.registerPayload(event);
        CloakContraptionSync.registerPayload(event);
        CloakSableSync.registerPayload(event);
        DisguiseSync.registerPayload(event);
        PotionAbilities.registerPayload(event);
        PotionDiscoverySync.registerPayload(event);
        PotionGunFire.registerPayload(event);
        Reorient.registerPayload(event);
        ScaleSableSync.registerPayload(event);
        SlimeImbue.registerPayload(event);
        TriggerHudSync.registerPayload(event);
        SculkWatch.registerPayload(event);
    }

    /**
     * Each block entity lambda ignores the side, so it gives the same fluid handler from every
     * face; the nozzle instead passes the block entity and side on to NozzleBlockEntity::intake,
     * and the centrifuge exposes its external handler. The astral chamber needs its own line
     * because it has its own block entity type.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.CATALYST_CHAMBER_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.ASTRAL_CATALYST_CHAMBER_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.CENTRIFUGE_ENTITY.get(),
                (be, side) -> be.getExternalFluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.INFUSION_MANIFOLD_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.MIXING_CAULDRON_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.NOZZLE_ENTITY.get(),
                NozzleBlockEntity::intake);
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.PLACED_FLASK_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.POTION_BACKTANK_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.LANDMINE_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlocks.DISTILLATION_TANK_ENTITY.get(),
                (be, side) -> be.fluidHandler());
        // Item handlers are built per queried stack, each wrapping that stack; glass bottles and
        // vials get the filling handler for their kind.
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> new MixedPotionBucketHandler(stack),
                CompatFluidsNeoForge.mixedPotionBucket());
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> EmptyVesselFillingHandler.bottle(stack),
                Items.GLASS_BOTTLE);
        event.registerItem(Capabilities.FluidHandler.ITEM, (stack, context) -> EmptyVesselFillingHandler.vial(stack),
                ModItems.VIAL.get());
        if (ModList.get().isLoaded("createbigcannons")) {
            CBCMunitions.registerCapabilities(event);
            CreateBigCannonsCompat.registerItemCapability(event);
        }
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // Common setup runs after registration, so the nozzle and fluid pipe handles resolve here;
        // each nozzle variant in ModBlocks.NOZZLES gets its own behaviour instance for when it
        // moves on a Create contraption.
        for (var nozzle : ModBlocks.NOZZLES.values()) {
            MovementBehaviour.REGISTRY.register(nozzle.get(), new NozzleMovementBehaviour());
        }
        MovementBehaviour.REGISTRY.register(AllBlocks.FLUID_PIPE.get(), new PotionPipeMovementBehaviour());
        CloakContraption.init();
        if (ModList.get().isLoaded("createbigcannons")) {
            CBCMunitions.registerPropertyHandlers();
            CreateBigCannonsCompat.register();
        }
        if (ModList.get().isLoaded("createdieselgenerators")) {
            CreateDieselGeneratorsCompat.register();
        }
        // The sable hooks start only when that mod is present; their client halves start in the
        // Client class's setup listener.
        if (ModList.get().isLoaded("sable")) {
            SableCloak.init();
            SableVehicleScale.init();
            SableManifoldForces.init();
        }
    }

    /**
     * Called on each RegisterCommandsEvent, which fires whenever the server builds its command
     * tree.
     */
    private static void registerCommands(RegisterCommandsEvent event) {
        PotionDiscoveryCommands.register(event);
        MagicSlimeCommands.register(event);
        TriggerCommands.register(event);
        FlyCommand.register(event);
        SableScaleCommands.register(event);
        MixedPotionGiveCommands.register(event);
    }

    /**
     * The Post phase runs after the worlds have ticked; AllayRecruitment takes the event itself,
     * the rest take the server.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        AllayRecruitment.onServerTick(event);
        TempBlockManager.tick(event.getServer());
        SoulWispManager.tick(event.getServer());
        FaewildFields.tick(event.getServer());
        ContraptionPresence.tick(event.getServer());
        SlimeHusbandry.populationGovernor(event.getServer());
        LingeringGasManager.tick(event.getServer());
        GasMotes.tick(event.getServer());
    }

    /** Entity, living and player events: effects, triggers, slimes, oils, polymorphs and allays. */
    private static void registerEntityEvents(IEventBus game) {
        // Entity tick listeners fire for every entity, so each one picks out the entities it acts
        // on.
        game.addListener(TriggerRuntime::onEntityTick);
        game.addListener(CarriedBabySlime::onSlimeTick);
        game.addListener(CarriedBabySlime::onItemTick);
        game.addListener(MagicSlimeAbilities::onTick);
        game.addListener(PotionLakeEffects::onEntityTick);
        game.addListener(SlimeHusbandry::onSlimeTick);
        game.addListener(SlimeImbue::onSlimeTick);
        game.addListener(WitchAlchemy::onWitchTick);

        // Several of these listen to RightClickBlock; once one cancels the event, later listeners
        // added without receiving cancelled events are skipped, so registration order matters:
        // when onPlaceBottle places a bottle and cancels, onLayCodex and onPolymorphUseBlock do
        // not run for that click.
        game.addListener(AllayRecruitment::onRightClickBlock);
        game.addListener(AllayRecruitment::onUseInstrument);
        game.addListener(CarriedSlimeBeltInteraction::onRightClick);
        game.addListener(CreativeFluidBucket::onRightClickBlock);
        game.addListener(GelSlimeInteraction::onEntityInteract);
        game.addListener(MagicSlimeBucketItem::onEntityInteract);
        game.addListener(SlimeHusbandry::onInteract);
        game.addListener(SlimeImbue::onInteract);
        game.addListener(CreatePotionAlchemyNeoForge::onPlaceBottle);
        game.addListener(CreatePotionAlchemyNeoForge::onLayCodex);
        game.addListener(CreatePotionAlchemyNeoForge::onPolymorphUseItem);
        game.addListener(CreatePotionAlchemyNeoForge::onPolymorphUseBlock);

        game.addListener(DisguiseSync::onStartTracking);
        game.addListener(Reorient::onStartTracking);
        game.addListener(SlimeImbue::onStartTracking);
        game.addListener(DisguiseSync::onEntityLeave);
        game.addListener(Reorient::onEntityLeave);
        game.addListener(SlimeImbue::onEntityLeave);
        game.addListener(TriggerRuntime::onEntityLeave);
        game.addListener(ContraptionPresence::onJoin);
        game.addListener(ContraptionPresence::onLeave);
        game.addListener(SlimeHusbandry::onSlimeJoin);
        game.addListener(SlimeImbue::onEntityJoin);
        game.addListener(SlimeImbue::onNaturalSpawn);
        game.addListener(TriggerRuntime::onRespawn);

        game.addListener(TriggerRuntime::onDamage);
        game.addListener(TriggerRuntime::onDeath);
        game.addListener(TriggerRuntime::onKnockback);
        game.addListener(TriggerRuntime::onJump);
        game.addListener(TriggerRuntime::onFall);
        game.addListener(TriggerRuntime::onHeal);
        game.addListener(TriggerRuntime::onEffectAdded);
        game.addListener(TriggerRuntime::onEffectExpired);
        game.addListener(TriggerRuntime::onBlockBreak);
        game.addListener(TriggerRuntime::onUseItemFinish);
        game.addListener(TriggerRuntime::onPickup);
        game.addListener(TriggerRuntime::onWake);
        game.addListener(TriggerRuntime::onFished);
        game.addListener(TriggerRuntime::onTotem);
        game.addListener(TriggerRuntime::onChangeTarget);
        game.addListener(MagicSlimeAbilities::onDeath);
        game.addListener(MagicSlimeAbilities::onExperienceDrop);
        game.addListener(SlimeImbue::onSlimeHurt);
        game.addListener(SlimeImbue::onEffectApplicable);
        game.addListener(SlimeImbue::onSlimeAttack);
        game.addListener(SlimeImbue::onSlimeDrops);
        game.addListener(LivingDeathEvent.class, event -> CustomEffectTicks.onDeath(event.getEntity()));
        // A mob about to target an entity hidden by a custom effect has the change cancelled and
        // keeps its old target; a null new target, dropping the target, is always let through.
        game.addListener(LivingChangeTargetEvent.class, event -> {
            if (event.getNewAboutToBeSetTarget() != null && CustomEffectTicks.hiddenFromMobs(event.getNewAboutToBeSetTarget())) {
                event.setCanceled(true);
            }
        });
        game.addListener(CreatePotionAlchemyNeoForge::onIncomingDamage);
        // Only a block that actually happened and a living attacker count; getUseItem is the item
        // being held up at that moment, which is where the oil is read and used.
        game.addListener(LivingShieldBlockEvent.class, event -> {
            if (event.getBlocked() && event.getDamageSource().getEntity() instanceof LivingEntity attacker) {
                OilCoating.applyBlockAndConsume(event.getEntity().getUseItem(), attacker, event.getEntity());
            }
        });
        game.addListener(ItemTooltipEvent.class, event -> OilCoating.appendTooltip(event.getItemStack(), event.getToolTip()));
        // Post fires after the pickup, and getOriginalStack is the stack as it was before it went
        // into the inventory.
        game.addListener(ItemEntityPickupEvent.Post.class, event -> {
            if (event.getPlayer() instanceof ServerPlayer player) {
                PotionDiscovery.onObtained(player, event.getOriginalStack());
            }
        });
        // AlchemyFluids sees every added effect on both sides; discovery and the alkahest hook run
        // only on the server.
        game.addListener(MobEffectEvent.Added.class, event -> {
            LivingEntity entity = event.getEntity();
            MobEffect effect = event.getEffectInstance().getEffect().value();
            AlchemyFluids.onEffectApplied(entity, effect);
            if (entity.level() instanceof ServerLevel level) {
                PotionDiscovery.onEffectGained(level, entity, effect);
                if (event.getEffectInstance().is(ModEffects.ALKAHEST)) {
                    PhilosophersBaneEffect.onApplied(entity, level);
                }
            }
        });
    }

    /** A hit: the attacker's oiled weapon, the target's oiled armour, blockform and charmed mobs. */
    private static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Damage without a living source, such as a fall, skips the weapon, attacker blockform and
        // charmed steps but still reaches the target's blockform call and its armour.
        LivingEntity target = event.getEntity();
        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            OilCoating.applyHitAndConsume(attacker.getMainHandItem(), target, attacker);
            CustomEffectTicks.breakBlockform(attacker);
            CustomEffectTicks.charmedRetaliate(target, attacker);
        }
        CustomEffectTicks.breakBlockform(target);
        // Every armour slot is passed, empty ones included.
        for (ItemStack armor : target.getArmorSlots()) {
            OilCoating.applyArmorActivation(armor, target);
        }
    }

    /**
     * Sneak-using a placeable bottle sets it down: on the shelf it was used on, or on a new shelf against that face.
     * A mixing flask is set down against that face as a placed flask.
     */
    private static void onPlaceBottle(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // The flask branch returns whether or not it placed, so a sneak-use with a flask never
        // falls through to bottle placement; when it cannot place, the event is left uncancelled
        // and the normal use goes on. The client never cancels here.
        if (!event.getLevel().isClientSide() && player.isShiftKeyDown() && event.getItemStack().is(ModItems.MIXING_FLASK.get())) {
            if (placeFlask(event.getLevel(), event.getPos().relative(event.getFace()), event.getItemStack(), player)) {
                event.setCanceled(true);
            }
            return;
        }
        if (event.getLevel().isClientSide() || !player.isShiftKeyDown() || !PlacedBottleTypes.placeable(event.getItemStack())) {
            return;
        }
        // Using an existing bottle shelf adds to it in its own cell; any other block puts the
        // shelf in the cell against the clicked face, for example clicking the top of stone at y
        // 64 targets y 65.
        BlockPos pos = event.getLevel().getBlockState(event.getPos()).getBlock() instanceof PlacedBottlesBlock
                ? event.getPos()
                : event.getPos().relative(event.getFace());
        if (PlacedBottlesBlock.place(event.getLevel(), pos, event.getItemStack(), player, event.getHand())) {
            event.setCanceled(true);
        }
    }

    /** Sets the flask down in an empty cell with a floor or a retort pipe beside it, as bottles stand. */
    private static boolean placeFlask(Level level, BlockPos pos, ItemStack held, Player player) {
        // The cell must be air, and the flask needs a floor below or a retort pipe beside it; &&
        // binds tighter than ||, so the second part fails only when both the floor and the pipe
        // tests fail.
        if (!level.getBlockState(pos).isAir()
                || !PlacedBottlesBlock.standsOn(level, pos.below()) && !PlacedBottlesBlock.besideRetortPipe(level, pos)) {
            return false;
        }
        level.setBlock(pos, ModBlocks.PLACED_FLASK.get().defaultBlockState(), Block.UPDATE_ALL);
        if (!(level.getBlockEntity(pos) instanceof PlacedFlaskBlockEntity placed)) {
            return false;
        }
        placed.setFlask(held);
        // Creative (instabuild) players keep the flask; everyone else loses one from the held
        // stack.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        return true;
    }

    /**
     * Using the codex on an empty vanilla lectern lays it there, making the Potioneer's lectern with
     * the same facing; sneak-using that lectern with an empty hand takes the codex back.
     */
    private static void onLayCodex(PlayerInteractEvent.RightClickBlock event) {
        BlockState state = event.getLevel().getBlockState(event.getPos());
        // Anything but an empty vanilla lectern used with the codex returns untouched, leaving the
        // event to other listeners.
        if (!state.is(Blocks.LECTERN) || state.getValue(LecternBlock.HAS_BOOK)
                || !event.getItemStack().is(ModItems.POTION_DISCOVERY_BOOK.get())) {
            return;
        }
        // Cancelled on both sides so neither the vanilla lectern use nor the item's own use runs;
        // the block swap happens only on the server.
        event.setCanceled(true);
        if (event.getLevel().isClientSide()) {
            return;
        }
        event.getLevel().setBlockAndUpdate(event.getPos(), ModBlocks.POTIONEER_LECTERN.get().defaultBlockState()
                .setValue(LecternBlock.FACING, state.getValue(LecternBlock.FACING)));
        if (!event.getEntity().getAbilities().instabuild) {
            event.getItemStack().shrink(1);
        }
        // A null player makes the sound reach everyone nearby, the user included.
        event.getLevel().playSound(null, event.getPos(), SoundEvents.BOOK_PUT, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** While polymorphed, only the species' own items work; any other use fires the species' locked-use action. */
    private static void onPolymorphUseItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        // RightClickItem fires on both sides, so the locked-use action runs on the client as well
        // as the server.
        if (CustomEffectTicks.polymorphed(player) && !PolymorphAbilities.allowsItem(player, event.getItemStack())) {
            event.setCanceled(true);
            PolymorphAbilities.onLockedUse(player);
        }
    }

    private static void onPolymorphUseBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // useOnBlock both acts and answers whether it took the click; only a true answer cancels
        // the block use.
        if (CustomEffectTicks.polymorphed(player)
                && PolymorphAbilities.useOnBlock(player, event.getLevel(), event.getPos(), event.getFace())) {
            event.setCanceled(true);
        }
    }

    private static void onEntityTick(EntityTickEvent.Post event) {
        // Its payloads, attribute changes and entity swaps are the server's.
        if (event.getEntity() instanceof LivingEntity living && !living.level().isClientSide()) {
            CustomEffectTicks.tick(living);
        }
        // Item entities and players are handled on both sides.
        if (event.getEntity() instanceof ItemEntity item) {
            FluidCatalysis.onItemTick(item);
        }
        if (event.getEntity() instanceof Player player) {
            OilCoating.tickArmorToggle(player);
        }
    }

    /**
     * Vein Miner breaks the connected blocks of the same kind as the one the player broke, Tunnel
     * Bore the 3x3 face around it. The extra blocks are broken as the player would break them,
     * with {@link #aoeBreaking} set meanwhile.
     */
    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        // destroyBlock below fires BreakEvent again for each extra block, and the flag sends those
        // straight back out of here; breaks without a ServerPlayer are ignored.
        if (aoeBreaking || !(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        List<BlockPos> extra = new ArrayList<>();
        if (player.hasEffect(ModEffects.VEIN_MINER)) {
            // The vein matches by Block, not BlockState, so for example logs on any axis join one
            // vein.
            extra.addAll(vein(player, event.getPos(), event.getState().getBlock()));
        }
        // Both effects can be active at once; the lists are joined, so a cell can appear twice,
        // and the air check in the loop skips its second visit because the first already broke it.
        if (player.hasEffect(ModEffects.TUNNEL_BORE)) {
            extra.addAll(tunnelFace(player, event.getPos()));
        }
        if (extra.isEmpty()) {
            return;
        }
        // The finally resets the flag even if a break throws; left set, it would make every later
        // break skip this handler.
        aoeBreaking = true;
        try {
            for (BlockPos pos : extra) {
                // Cells already emptied earlier in this loop are skipped; destroyBlock takes the
                // player's game-mode break path, so tool wear and drops happen as for a normal
                // break.
                if (!player.level().getBlockState(pos).isAir()) {
                    player.gameMode.destroyBlock(pos);
                }
            }
        } finally {
            aoeBreaking = false;
        }
    }

    /** The blocks of the same kind touching the broken one, directly or through each other. */
    private static List<BlockPos> vein(ServerPlayer player, BlockPos origin, Block block) {
        List<BlockPos> found = new ArrayList<>();
        // Breadth-first flood fill over the six face neighbours; origin is marked seen first so it
        // is never added, which keeps found at no more than VEIN_LIMIT - 1 = 63 and the whole
        // break at 64.
        Set<BlockPos> seen = new HashSet<>(List.of(origin));
        ArrayDeque<BlockPos> open = new ArrayDeque<>(List.of(origin));
        while (!open.isEmpty() && found.size() < VEIN_LIMIT - 1) {
            BlockPos pos = open.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                // seen.add runs before the block test, so a cell of another kind is marked too and
                // never tested again; the limit is checked again here because one poll can add up
                // to six cells.
                if (seen.add(next) && player.level().getBlockState(next).is(block) && found.size() < VEIN_LIMIT - 1) {
                    found.add(next);
                    open.add(next);
                }
            }
        }
        return found;
    }

    /** The eight blocks around the broken one in the plane facing the player's look. */
    private static List<BlockPos> tunnelFace(ServerPlayer player, BlockPos origin) {
        // Looking more than 45 degrees up or down bores a horizontal face (Y axis); otherwise the
        // facing's horizontal axis is used, so yaw 0 faces south, gives Z, and the face spans X
        // and Y.
        Direction.Axis axis = Math.abs(player.getXRot()) > 45.0F
                ? Direction.Axis.Y
                : Direction.fromYRot(player.getYRot()).getAxis();
        List<BlockPos> face = new ArrayList<>();
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                if (a == 0 && b == 0) {
                    continue;
                }
                BlockPos pos = switch (axis) {
                    case X -> origin.offset(0, a, b);
                    case Y -> origin.offset(a, 0, b);
                    case Z -> origin.offset(a, b, 0);
                };
                BlockState state = player.level().getBlockState(pos);
                // Unbreakable blocks such as bedrock have a negative destroy speed; they and air
                // are left out.
                if (!state.isAir() && state.getDestroySpeed(player.level(), pos) >= 0) {
                    face.add(pos);
                }
            }
        }
        return face;
    }

    /** The client-only parts; loaded only on the client. */
    private static final class Client {
        /**
         * Screens register on the mod bus; the ponder plugin and the sable client hooks wait for
         * client setup, while the courier renderer, its client tick and the goggle overlay go on
         * the game bus.
         */
        private static void register(IEventBus modBus) {
            modBus.addListener(RegisterMenuScreensEvent.class, CourierClientNeoForge::registerScreens);
            modBus.addListener(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent.class, event -> {
                PonderIndex.addPlugin(new CreatePotionAlchemyPonderPlugin());
                if (ModList.get().isLoaded("sable")) {
                    SableCloakClient.init();
                    SableScaleClient.init();
                }
            });
            NeoForge.EVENT_BUS.addListener(AllayCourierRenderer::onRenderLevel);
            // onClientTick takes no event, so the lambda adapts it and names ClientTickEvent.Post
            // for the bus.
            NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> AllayCourierRenderer.onClientTick());
            NeoForge.EVENT_BUS.addListener(ContraptionGoggleOverlay::onRenderGui);
        }
    }
}
