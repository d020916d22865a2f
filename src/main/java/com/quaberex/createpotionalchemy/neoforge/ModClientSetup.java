/*
 * Client-only registration hooks that the mod event bus calls once each at startup, loaded only on
 * the client distribution. Model handlers first register extra models so they get baked, then wrap
 * selected baked models in the mod's own model classes once baking is done. Item and block color
 * handlers turn data components or block entity state into a packed ARGB value for each tint
 * layer, using 0xFFFFFFFF for untinted layers and FALLBACK_TINT when a stack or block lacks its
 * data. Gel stacks take their color through gelTintStack and veilTint, where veilTint cycles the
 * hue with the animation tick count. The remaining handlers bind renderers, render layers, HUD
 * overlays, particle providers, shaders and the charged item property to the mod's registry
 * entries.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.client.BuriedMineRenderer;
import com.quaberex.createpotionalchemy.neoforge.client.CloakHudOverlay;
import com.quaberex.createpotionalchemy.neoforge.client.MagicSlimeShinyLayer;
import com.quaberex.createpotionalchemy.neoforge.client.SlimeImbueEyesLayer;
import com.quaberex.createpotionalchemy.neoforge.client.SniperScopeOverlay;
import com.quaberex.createpotionalchemy.neoforge.client.TriggerHudOverlay;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Client-side registration, isolated so client-only classes are never
 * touched on the dedicated server.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD,
        modid = "create_potioneering")
public final class ModClientSetup {

    /**
     * Every member is a static handler or helper, so the class is never instantiated and the bus
     * calls the static methods directly.
     */
    private ModClientSetup() {}

    // Water-potion blue, used when a stack or block carries no color.
    private static final int FALLBACK_TINT = 0xFF385DC6;

    /**
     * Gel tint: the cycling veil color when veiled, otherwise the gel's
     * stored color.
     */
    private static int gelTint(GelData data) {
        // Both branches give a packed ARGB int; the stored color is returned as it is, while the
        // veil branch always carries alpha 255 from veilTint.
        return data.hasVeil() ? veilTint() : data.colorArgb();
    }

    /** Gel tint for a stack — veil items use their per-stack frozen phase. */
    private static int gelTintStack(net.minecraft.world.item.ItemStack stack, GelData data) {
        // Only veiled gels read VEIL_TINT; an unveiled gel ignores any frozen value and uses its
        // stored color.
        if (data.hasVeil()) {
            // A stack holding a frozen phase shows one fixed color, while a veiled stack without
            // one falls back to the live cycling tint and changes as the ticks advance.
            Integer frozen = stack.get(ModDataComponents.VEIL_TINT.get());
            return frozen != null ? frozen : veilTint();
        }
        return data.colorArgb();
    }

    private static int veilTint() {
        // The hue goes once round the color wheel every 70 ticks: at tick 35 the remainder is 35
        // and h is 0.5, and at tick 70 it wraps back to 0; saturation and value stay fixed, so
        // only the hue moves.
        float h = (net.createmod.catnip.animation.AnimationTickHolder.getTicks()
                % 70L) / 70.0f;
        // The shift binds tighter than the OR, so 255 fills the top byte as alpha, and the mask
        // keeps only the 24 RGB bits from hsvToRgb.
        return 255 << 24 | (net.minecraft.util.Mth.hsvToRgb(h, 0.85f, 0.90f) & 0xFFFFFF);
    }

    /**
     * Models registered here are baked even though no block state or item definition points at
     * them, so renderers can fetch them by id later.
     */
    @SubscribeEvent
    public static void registerExtraModels(net.neoforged.neoforge.client.event.ModelEvent.RegisterAdditional event) {
        // Extra potion gun parts baked for PotionGunRenderer.
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.SNIPER_BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.SHOTGUN_BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.ROCKET_BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.THROWER_BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.SPRAYER_BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.HOSE_BODY);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotionGunRenderer.COG);
        // Placed bottle and flask model variants.
        com.quaberex.createpotionalchemy.neoforge.client.PlacedBottlesModel.allModels()
                .forEach(event::register);
        com.quaberex.createpotionalchemy.neoforge.client.PlacedFlaskModel.allModels()
                .forEach(event::register);
        event.register(com.quaberex.createpotionalchemy.neoforge.client.PotioneerLecternRenderer.BOOK);
        // Per-paint bottle variant models.
        com.quaberex.createpotionalchemy.neoforge.client
                .VariantBottleModel.allModels().forEach(event::register);
    }

    @SubscribeEvent
    public static void swapPlacedBottlesModel(net.neoforged.neoforge.client.event
            .ModelEvent.ModifyBakingResult event) {
        // Each replaceAll pass visits every baked model and wraps only the one whose namespace and
        // path match, leaving the rest as they are; the variant string is not checked, so every
        // variant of that model id gets wrapped.
        event.getModels().replaceAll((id, baked) ->
                id.id().getNamespace().equals("create_potioneering")
                        && id.id().getPath().equals("placed_bottles")
                        ? new com.quaberex.createpotionalchemy.neoforge.client
                                .PlacedBottlesModel(baked) : baked);
        event.getModels().replaceAll((id, baked) ->
                id.id().getNamespace().equals("create_potioneering")
                        && id.id().getPath().equals("placed_flask")
                        ? new com.quaberex.createpotionalchemy.neoforge.client
                                .PlacedFlaskModel(baked) : baked);
        event.getModels().replaceAll((id, baked) ->
                id.id().getNamespace().equals("create_potioneering")
                        && id.id().getPath().equals("vial_rack")
                        ? new com.quaberex.createpotionalchemy.neoforge.client
                                .VialRackModel(baked) : baked);
        // Per-paint sprites for the bottle/vial items.
        dressBottles(event);
    }

    /** Swap in the paint-tiling model wrapper per bottle item. */
    private static void dressBottles(net.neoforged.neoforge.client.event
            .ModelEvent.ModifyBakingResult event) {
        // Maps each bottle-like item id to the suffix VariantBottleModel receives; Map.of throws
        // on a duplicate key, so each id may appear only once.
        java.util.Map<net.minecraft.resources.ResourceLocation, String> items = java.util.Map.of(
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("potion"), "_potion",
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("splash_potion"),
                "_splash_potion",
                net.minecraft.resources.ResourceLocation.withDefaultNamespace("lingering_potion"),
                "_lingering_potion",
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "gas_potion"), "_gas_potion",
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "oil_potion"), "_oil_potion",
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "potion_bottle_variant"), "_bottle",
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "potion_vial"), "_vial",
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "vial"), "_vial_empty");
        event.getModels().replaceAll((id, baked) -> {
            // The lookup uses the bare id, so any model not listed gets a null suffix and is kept
            // unchanged.
            String suffix = items.get(id.id());
            // Only the inventory variant, the item model, is wrapped; models under other variants
            // of the same id stay as baked.
            return "inventory".equals(id.variant()) && suffix != null
                    ? new com.quaberex.createpotionalchemy.neoforge.client.VariantBottleModel(
                            baked, suffix)
                    : baked;
        });
    }

    @SubscribeEvent
    public static void registerShaders(
            net.neoforged.neoforge.client.event.RegisterShadersEvent event) {
        // Shader setup lives entirely in KaleidoscopeShaders; this handler only forwards the
        // event.
        com.quaberex.createpotionalchemy.neoforge.client.KaleidoscopeShaders.register(event);
    }

    /**
     * Each handler returns an ARGB multiplier for one tint layer of the item model; 0xFFFFFFFF
     * leaves a layer's texture as drawn, so every branch returning it marks an untinted layer.
     */
    @SubscribeEvent
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {
        // Sticky/Remote: potion color from POTION_CONTENTS.
        event.register((stack, tintIndex) -> {
            // Layer 0 carries the potion color and any higher layer stays untinted.
            if (tintIndex > 0) return 0xFFFFFFFF;
            PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
            // The mask drops whatever alpha getColor gives and forces the result opaque, so a
            // color of 0x385DC6 becomes 0xFF385DC6; a stack without contents gets the fallback.
            return pc != null ? (0xFF000000 | (pc.getColor() & 0xFFFFFF)) : FALLBACK_TINT;
        }, ModItems.STICKY_POTION.get(), ModItems.REMOTE_POTION.get());

        // Gasses + Oils: paint on layer 1, potion color from POTION_CONTENTS on layer 0.
        event.register((stack, tintIndex) -> {
            // Layer 1 is tested before the higher-layer rule so paint wins, and layer 0 falls
            // through to the potion color; the vial handler below repeats the same steps.
            if (tintIndex == 1) return StainedGlass.paintTint(stack);
            if (tintIndex > 1) return 0xFFFFFFFF;
            PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
            return pc != null ? (0xFF000000 | (pc.getColor() & 0xFFFFFF)) : FALLBACK_TINT;
        }, ModItems.GAS_POTION.get(), ModItems.OIL_POTION.get());

        // Potion Vial: the potion core wears the vial's paint-tinted glass.
        event.register((stack, tintIndex) -> {
            if (tintIndex == 1) return StainedGlass.paintTint(stack);
            if (tintIndex > 1) return 0xFFFFFFFF;
            PotionContents pc = stack.get(DataComponents.POTION_CONTENTS);
            return pc != null ? (0xFF000000 | (pc.getColor() & 0xFFFFFF)) : FALLBACK_TINT;
        }, ModItems.POTION_VIAL.get());

        // Empty Vial and bottle variant: a single tintindex-0 glass layer,
        // painted from STAINED_GLASS.
        event.register((stack, tintIndex) ->
                        tintIndex == 0 ? StainedGlass.paintTint(stack) : 0xFFFFFFFF,
                ModItems.VIAL.get(), ModItems.POTION_BOTTLE_VARIANT.get());
        // Vanilla potions: paint on layer 1, potion color on layer 0
        // (empty contents when the stack has none).
        event.register((stack, tintIndex) -> {
                    if (tintIndex == 1) return StainedGlass.paintTint(stack);
                    if (tintIndex > 1) return 0xFFFFFFFF;
                    // No fallback tint here: a stack without contents takes its color from
                    // PotionContents.EMPTY, still forced to full alpha.
                    return 0xFF000000 | (stack.getOrDefault(DataComponents.POTION_CONTENTS,
                                    net.minecraft.world.item.alchemy.PotionContents.EMPTY)
                            .getColor() & 0xFFFFFF);
                }, net.minecraft.world.item.Items.POTION, net.minecraft.world.item.Items.SPLASH_POTION,
                net.minecraft.world.item.Items.LINGERING_POTION);

        // Landmine and tripmine potions: the loaded fluid's potion color.
        event.register((stack, tintIndex) -> tintIndex > 0 ? 0xFFFFFFFF
                        : 0xFF000000 | PotionBacktankItem.potionColor(
                                PotionBacktankItem.fluidOf(stack), FALLBACK_TINT),
                ModItems.LANDMINE_POTION.get(), ModItems.TRIPMINE_POTION.get());

        // Mixed-potion buckets read their color from CUSTOM_DATA.
        event.register((stack, tintIndex) -> {
            // Only layer 1 takes the mixture color here; layer 0 and every other layer stay white.
            if (tintIndex != 1) return 0xFFFFFFFF;
            CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
            if (cd == null) return FALLBACK_TINT;
            net.minecraft.nbt.CompoundTag inner =
                    com.quaberex.createpotionalchemy.potion.MixedPotionData.unwrap(cd.copyTag());
            // Only an int-typed "color" entry counts, so a value stored under another tag type is
            // treated as missing. For example, an int 0x00FF00 becomes 0xFF00FF00 after the alpha
            // OR, while a missing key gives the fallback, whose alpha is already set.
            int c = inner.contains("color", net.minecraft.nbt.Tag.TAG_INT)
                    ? inner.getInt("color") : FALLBACK_TINT;
            return 0xFF000000 | (c & 0xFFFFFF);
        }, CompatFluidsNeoForge.mixedPotionBucket());

        // Gels: tint from the GEL_DATA component.
        event.register((stack, tintIndex) -> {
            // Layer 0 gets the gel color; a stack without GEL_DATA is drawn untinted rather than
            // with the fallback tint.
            if (tintIndex > 0) return 0xFFFFFFFF;
            GelData gd = stack.get(ModDataComponents.GEL_DATA.get());
            return gd != null ? gelTintStack(stack, gd) : 0xFFFFFFFF;
        }, ModItems.GEL.get(), ModItems.MAGMA_GEL.get(), ModItems.GEL_BLOCK.get(),
           ModItems.CONDENSED_GEL.get());

        // Chocolate gel bar and cake: only tintindex 1 takes the color;
        // missing GEL_DATA stays untinted.
        event.register((stack, tintIndex) -> {
            // Same steps as the gel handler but on layer 1, so the base layer keeps its texture
            // colors.
            if (tintIndex != 1) return 0xFFFFFFFF;
            GelData gd = stack.get(ModDataComponents.GEL_DATA.get());
            return gd != null ? gelTintStack(stack, gd) : 0xFFFFFFFF;
        }, ModItems.CHOCOLATE_GEL_BAR.get(), ModItems.CHOCOLATE_GEL_CAKE.get());

        // Carried baby slime: the stored slime's color on the model.
        event.register((stack, tintIndex) -> {
            if (tintIndex > 0) return 0xFFFFFFFF;
            CarriedSlimeData csd = stack.get(ModDataComponents.CARRIED_SLIME.get());
            // A stored color of 0 counts as unset, the same as missing data, and yields the
            // default color; a set color is returned with whatever alpha it holds.
            return (csd == null || csd.color() == 0)
                    ? 0xFF77C043 : csd.color();
        }, ModItems.CARRIED_BABY_SLIME.get());

        // Magic Slime buckets: the stored slime's color on layer 0.
        event.register((stack, tintIndex) -> {
            if (tintIndex != 0) return 0xFFFFFFFF;
            CarriedSlimeData csd = stack.get(ModDataComponents.CARRIED_SLIME.get());
            // Same zero-means-unset rule as the carried slime, but only layer 0 is tinted and the
            // stored color is forced opaque by the mask.
            return (csd == null || csd.color() == 0) ? 0xFF77C043
                    : (0xFF000000 | (csd.color() & 0xFFFFFF));
        }, ModItems.MAGIC_SLIME_BUCKET.get(), ModItems.MAGIC_MAGMA_SLIME_BUCKET.get());

        // Paintable froglights: one paint channel.
        event.register((stack, tintIndex) -> {
            if (tintIndex > 0) return 0xFFFFFFFF;
            Integer c = stack.get(ModDataComponents.FROGLIGHT_COLOR.get());
            // The stored component value is returned as it is; without it the froglight stays
            // white.
            return c != null ? c : 0xFFFFFFFF;
        }, ModItems.COLORED_FROGLIGHT.get());

        // Potion Gun + Backtank: tinted potion stripe on layer 1.
        event.register((stack, tintIndex) -> tintIndex == 1
                ? 0xFF000000 | PotionBacktankItem.potionColor(
                        PotionBacktankItem.fluidOf(stack), 0x385DC6)
                : 0xFFFFFFFF,
                ModItems.POTION_GUN.get(), ModItems.POTION_BACKTANK.get());
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // bind runs at once on the setup event's thread, before the queued work below.
        com.quaberex.createpotionalchemy.neoforge.client.PatentClientData.bind();
        // enqueueWork defers the item property registration to the main thread, after parallel mod
        // setup, rather than running it during parallel loading.
        event.enqueueWork(() -> {
            net.minecraft.resources.ResourceLocation CHARGED =
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "create_potioneering", "charged");
            for (net.minecraft.world.item.Item mine : new net.minecraft.world.item.Item[]{
                    ModItems.LANDMINE_POTION.get(), ModItems.TRIPMINE_POTION.get()}) {
                // Both mines share the one "charged" property id, and the predicate yields 1.0 or
                // 0.0, which item model overrides can test to pick a charged look.
                net.minecraft.client.renderer.item.ItemProperties.register(mine, CHARGED,
                        (stack, level, entity, seed) ->
                                LandminePotionItem.charged(stack) ? 1.0f : 0.0f);
            }
        });
    }

    @SubscribeEvent
    public static void addPlayerLayers(EntityRenderersEvent.AddLayers event) {
        // Attach the Backtank layer to every player skin and the armor stand.
        for (net.minecraft.client.resources.PlayerSkin.Model skin : event.getSkins()) {
            // getSkins lists each player model type, each with its own renderer; the instanceof
            // test skips any renderer that is not a LivingEntityRenderer, which attach takes.
            net.minecraft.client.renderer.entity.EntityRenderer<?> r = event.getSkin(skin);
            if (r instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> lr)
                com.quaberex.createpotionalchemy.neoforge.client.PotionBacktankLayer.attach(lr);
        }
        // The armor stand gets the same backtank layer; a missing or non-living renderer fails the
        // instanceof test and is skipped.
        if (event.getRenderer(net.minecraft.world.entity.EntityType.ARMOR_STAND)
                instanceof net.minecraft.client.renderer.entity.LivingEntityRenderer<?, ?> stand)
            com.quaberex.createpotionalchemy.neoforge.client.PotionBacktankLayer.attach(stand);
        // Both slime layers receive the whole event and look up their own renderers.
        SlimeImbueEyesLayer.attach(event);
        MagicSlimeShinyLayer.attach(event);
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAbove draws the overlay after the named vanilla layer, so it paints on top of
        // the status effect icons.
        event.registerAbove(VanillaGuiLayers.EFFECTS,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "trigger_hud"), new TriggerHudOverlay());
        // Above the effect icons so the badge is never covered.
        event.registerAbove(VanillaGuiLayers.EFFECTS,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "cloak_hud"), new CloakHudOverlay());
        // The Sniper's scope: above the crosshair it paints over.
        event.registerAbove(VanillaGuiLayers.CROSSHAIR,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "create_potioneering", "sniper_scope"), new SniperScopeOverlay());
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // registerSpriteSet hands each provider the sprite set loaded for its particle type, and
        // the provider builds particles from it.
        event.registerSpriteSet(ModParticles.POTION_JET.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .PotionJetParticle.Provider::new);
        event.registerSpriteSet(ModParticles.POTION_SPLASH.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .PotionSplashParticle.Provider::new);
        event.registerSpriteSet(ModParticles.GAS_SMOKE.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .GasSmokeParticle.Provider::new);
        // The tinted cloud reuses the gas smoke particle through its smaller provider.
        event.registerSpriteSet(ModParticles.TINTED_CLOUD.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .GasSmokeParticle.SmallProvider::new);
        event.registerSpriteSet(ModParticles.TINTED_EXPLOSION.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .TintedExplosionParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlocks.LANDMINE_ENTITY.get(),
                BuriedMineRenderer::new);
        // CBC is a soft dependency: its client class only loads when the mod
        // is present.
        if (net.neoforged.fml.ModList.get().isLoaded("createbigcannons"))
            com.quaberex.createpotionalchemy.neoforge.compat.cbc
                    .CBCMunitionsClient.registerRenderers(event);
        event.registerEntityRenderer(ModEntities.MIXED_POTION_PROJECTILE.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .MixedPotionProjectileRenderer::new);
        event.registerEntityRenderer(ModEntities.POTION_STREAM.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .PotionStreamRenderer::new);
        // Decoy and phantom clone share one renderer.
        event.registerEntityRenderer(ModEntities.DECOY.get(),
                com.quaberex.createpotionalchemy.neoforge.client.DecoyRenderer::new);
        event.registerEntityRenderer(ModEntities.PHANTOM_CLONE.get(),
                com.quaberex.createpotionalchemy.neoforge.client.DecoyRenderer::new);
        event.registerEntityRenderer(ModEntities.POTION_CUBE.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .PotionCubeRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.CENTRIFUGE_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client.CentrifugeRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.DISTILLATION_TANK_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .DistillationTankRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.MIXING_CAULDRON_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .MixingCauldronRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.POTIONEER_LECTERN_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .PotioneerLecternRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.CATALYST_CHAMBER_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .CatalystChamberRenderer::new);
        // Both catalyst chamber block entity types share one renderer class.
        event.registerBlockEntityRenderer(ModBlocks.ASTRAL_CATALYST_CHAMBER_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .CatalystChamberRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.RETORT_PIPE_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.client
                        .RetortPipeRenderer::new);
        event.registerBlockEntityRenderer(ModBlocks.COURIER_POST_ENTITY.get(),
                com.quaberex.createpotionalchemy.neoforge.courier
                        .CourierPostRenderer::new);
        // Magic Slimes use the vanilla slime renderers.
        event.registerEntityRenderer(ModEntities.MAGIC_SLIME.get(),
                net.minecraft.client.renderer.entity.SlimeRenderer::new);
        event.registerEntityRenderer(ModEntities.MAGIC_MAGMA_SLIME.get(),
                net.minecraft.client.renderer.entity.MagmaCubeRenderer::new);
    }

    /**
     * Block color handlers can be called without a level or position; each handler checks for that
     * and returns a fixed color when there is no world context.
     */
    @SubscribeEvent
    public static void registerBlockColors(RegisterColorHandlersEvent.Block event) {
        // The Gel Block's tint reads its paintable colour from the block entity.
        event.register((state, level, pos, tintIndex) -> {
            // The gel block tints every layer with its block entity's color, whatever the tint
            // index or block state.
            if (level == null || pos == null) return 0xFFFFFFFF;
            if (level.getBlockEntity(pos) instanceof GelBlockEntity gel)
                return gel.colorArgb();
            return 0xFFFFFFFF;
        }, ModBlocks.GEL_BLOCK.get());
        // Frosting takes the paint, the sponge doesn't.
        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex != 1 || level == null || pos == null) return 0xFFFFFFFF;
            // The frosting needs both the cake block entity and its data; without data it stays
            // white.
            if (level.getBlockEntity(pos)
                    instanceof ChocolateGelCakeBlockEntity cake && cake.data() != null)
                return cake.overlayTint();
            return 0xFFFFFFFF;
        }, ModBlocks.CHOCOLATE_GEL_CAKE.get());
        // The paintable froglight colour channel.
        event.register((state, level, pos, tintIndex) -> {
            if (level == null || pos == null) return 0xFFFFFFFF;
            if (level.getBlockEntity(pos) instanceof ColoredFroglightBlockEntity lamp)
                return lamp.colorArgb();
            return 0xFFFFFFFF;
        }, ModBlocks.COLORED_FROGLIGHT.get());
        // Placed backtanks: tinted potion-fluid stripe layer.
        event.register((state, level, pos, tintIndex) -> {
            if (tintIndex != 1) return 0xFFFFFFFF;
            // Only the stripe layer is tinted; with no world, no backtank block entity or an empty
            // tank, the stripe shows the fallback tint rather than white.
            if (level != null && pos != null
                    && level.getBlockEntity(pos)
                            instanceof PotionBacktankBlockEntity bt
                    && !bt.fluid().isEmpty())
                return 0xFF000000 | PotionBacktankItem.potionColor(
                        bt.fluid(), 0x385DC6);
            return FALLBACK_TINT;
        }, ModBlocks.POTION_BACKTANK.get());
        // The oil slick: its block entity's color.
        event.register((state, level, pos, tintIndex) -> {
            // Unlike the other block handlers, any layer other than 0 gets the fallback tint
            // instead of white, and the block entity's color is returned without forcing alpha.
            if (tintIndex != 0 || level == null || pos == null) return FALLBACK_TINT;
            if (level.getBlockEntity(pos) instanceof OilSlickBlockEntity slick)
                return slick.getColor();
            return FALLBACK_TINT;
        }, ModBlocks.OIL_SLICK.get());
        // Landmines and tripmines: their block entity's color.
        event.register((state, level, pos, tintIndex) -> {
            // Same steps as the oil slick handler; a position whose block entity is not a
            // LandmineBlockEntity also gets the fallback tint.
            if (tintIndex != 0 || level == null || pos == null) return FALLBACK_TINT;
            if (level.getBlockEntity(pos) instanceof LandmineBlockEntity mine)
                return mine.getColor();
            return FALLBACK_TINT;
        }, ModBlocks.LANDMINE.get(), ModBlocks.TRIPMINE.get());
    }
}
