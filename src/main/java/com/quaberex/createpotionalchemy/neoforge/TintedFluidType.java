/*
 * Defines a fluid type for potion fluids whose density and client rendering depend on each stack's
 * or block's data. getDensity reads the bottle type, gas type and mixture composition from the
 * stack's custom data, then shiftedDensity adds a volume-weighted sum of per-effect deltas. Those
 * deltas come from a cached map that gives every registered mob effect a distinct value near a
 * curated tier. The tiers are derived from three config values, and the map is rebuilt whenever
 * those values change. The client extension picks a tint from stack data, from a nearby carrier
 * block entity or from the fixed tint, and uses the same carrier lookup for fog color.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Tinted potion fluid type. The client extension resolves the tint from the nearby carrier first
 * and falls back to the source tint otherwise.
 */
public final class TintedFluidType extends FluidType {
    /**
     * Default Create potion textures, used by the two-argument constructor.
     */
    private static final ResourceLocation POTION_STILL =
            ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_still");
    private static final ResourceLocation POTION_FLOWING =
            ResourceLocation.fromNamespaceAndPath("create", "fluid/potion_flow");
    private static final ResourceLocation WATER_OVERLAY =
            ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_overlay");
    private static final int MIN_WATER_ALPHA = 70;
    // Catalyst tints, blended 50/50 into the potion color.
    private static final int LUMINOUS_CATALYST_TINT = 0xF2E9A0;
    private static final int TEMPORAL_CATALYST_TINT = 0xD9564C;

    /**
     * Stored as opaque ARGB because the constructor forces the alpha byte to 0xFF, so 0x123456 is
     * stored as 0xFF123456.
     */
    private final int tint;
    private final ResourceLocation stillTexture;
    private final ResourceLocation flowingTexture;

    /**
     * Bounds applied by shiftedDensity after rounding, so even extreme mixtures stay in this
     * range.
     */
    private static final int MIN_DENSITY = -2000000;
    private static final int MAX_DENSITY = 2000000;
    /**
     * Delta for null ids and for any id the curated table does not list.
     */
    private static final int DEFAULT_DELTA = -300;

    public TintedFluidType(Properties properties, int color) {
        this(properties, color, POTION_STILL, POTION_FLOWING);
    }

    /** Constructor with custom still and flowing textures. */
    public TintedFluidType(Properties properties, int tint, ResourceLocation still, ResourceLocation flowing) {
        super(properties);
        this.tint = 0xFF000000 | (tint & 0xFFFFFF);
        this.stillTexture = still;
        this.flowingTexture = flowing;
    }

    /**
     * Per-stack density: the registered value (or the gas base for gas bottles) shifted by the
     * mixture's weighted effect deltas.
     */
    @Override
    public int getDensity(FluidStack stack) {
        // The no-argument overload from FluidType, i.e. the density given in the registration
        // properties.
        int base = getDensity(); // registered density
        if (stack == null || stack.isEmpty()) return base;
        CompoundTag tag = NeoForgeFluidStackAdapter.customData(stack);
        // Gas bottles replace the base with a density chosen by gas type.
        if (MixedPotionData.readBottleType(tag) == BottleType.GAS) {
            base = gasBase(MixedPotionData.readGasType(tag));
        }
        Optional<MixedPotionComposition> comp = MixedPotionData.readComposition(tag);
        // With no composition the result is the base alone, which for a gas bottle is already the
        // gas base rather than the registered density.
        if (comp.isEmpty()) return base;
        return shiftedDensity(base, comp.get());
    }

    private static int gasBase(GasType gas) {
        // A missing gas type and any type not listed below both use -1000.
        if (gas == null) return -1000;
        return switch (gas) {
            case EXPANDING -> -1600;
            case DENSE -> 300;
            case LINGERING -> -300;
            default -> -1000;
        };
    }

    /**
     * Weighted delta shift: each entry contributes its level-adjusted delta times its volume
     * fraction, clamped to the density range.
     */
    public static int shiftedDensity(int base, MixedPotionComposition comp) {
        int total = comp.totalVolumeMb();
        // Guards the division below, so an empty or zero-volume composition returns the base
        // unchanged.
        if (total <= 0) return base;
        double weighted = 0;
        for (MixedPotionComposition.Entry e : comp.entries()) {
            double fraction = e.amountMb() / (double) total;
            // Each amplifier step adds half the delta: amplifier 0 keeps it and amplifier 2
            // doubles it. Example: base 1000, 500 of 1000 mb at delta -300 amplifier 0 and 500 mb
            // at -1100 amplifier 1 give -150 + -825 = -975, so the result is 25.
            double levelAdjusted = densityDelta(e.effectId()) * (1.0 + 0.5 * e.amplifier());
            weighted += levelAdjusted * fraction;
        }
        // The sum stays a double until it is rounded, then the clamp is applied to the int.
        return Math.max(MIN_DENSITY, Math.min(MAX_DENSITY, (int) Math.round(base + weighted)));
    }

    /**
     * The entry's delta from the per-id map built from BuiltInRegistries (see buildUniqueDeltas).
     * Ids missing from the map fall back to the curated table.
     */
    private static int densityDelta(String effectId) {
        if (effectId == null) return DEFAULT_DELTA;
        // Registered ids get their unique delta next to their tier, while an id absent from the
        // registry snapshot falls through to the raw curated tier, which may equal another id's
        // value.
        Integer mapped = uniqueDeltaMap().get(effectId);
        return mapped != null ? mapped : curatedDelta(effectId);
    }

    /** Calibration signature over every config value liftDelta and sinkDelta read, so any change rebuilds. */
    private static long calibrationStamp() {
        // Each term is multiplied by a different power of 31, so the three values are not
        // interchangeable in the stamp.
        return Double.hashCode(CreatePotionAlchemyConfig.levititeLiftKg()) * 31L
                + Double.hashCode(CreatePotionAlchemyConfig.tankCasingKg()) * 31L * 31L
                + Double.hashCode(CreatePotionAlchemyConfig.pnpKgPerBucket());
    }

    /**
     * Cached id-to-delta map and the calibration stamp it was built for; both are volatile so the
     * unlocked fast path in uniqueDeltaMap sees published values.
     */
    private static volatile Map<String, Integer> uniqueDeltas;
    private static volatile long uniqueDeltasStamp;

    private static Map<String, Integer> uniqueDeltaMap() {
        long stamp = calibrationStamp();
        Map<String, Integer> cached = uniqueDeltas;
        // Double-checked: the check is repeated inside the lock, so only one thread rebuilds when
        // the map is missing or the config has changed.
        if (cached == null || uniqueDeltasStamp != stamp) {
            synchronized (TintedFluidType.class) {
                cached = uniqueDeltas;
                if (cached == null || uniqueDeltasStamp != stamp) {
                    cached = buildUniqueDeltas();
                    uniqueDeltas = cached;
                    uniqueDeltasStamp = stamp;
                }
            }
        }
        return cached;
    }

    /**
     * Assigns each registered effect id, in sorted order, the first free delta at offsets
     * 0, -1, +1, -2, +2, … from its curated tier. Tier -300: [-300, -301, -299, -302, -298,
     * -303, …]; tier -1100: [-1100, -1101, -1099, …]; tier +2500: [2500, 2499, 2501, …].
     */
    private static Map<String, Integer> buildUniqueDeltas() {
        List<String> ids = new ArrayList<>();
        for (ResourceLocation id : BuiltInRegistries.MOB_EFFECT.keySet()) ids.add(id.toString());
        // Sorting fixes the order in which ids claim deltas, so the same registry and config yield
        // the same assignment regardless of registry iteration order.
        Collections.sort(ids);
        Map<String, Integer> out = new HashMap<>();
        Set<Integer> taken = new HashSet<>();
        for (String id : ids) {
            int tier = curatedDelta(id);
            // try offsets 0, -1, +1, -2, +2, ... until the delta is free
            int candidate = tier;
            // taken.add returns false while the candidate is already used. Offset 1 gives tier-1,
            // offset 2 gives tier+1 and offset 3 gives tier-2, because magnitude is (offset+1)/2
            // and odd offsets step below the tier.
            for (int offset = 1; !taken.add(candidate); offset++) {
                int magnitude = (offset + 1) / 2;
                candidate = (offset % 2 == 1) ? tier - magnitude : tier + magnitude;
            }
            out.put(id, candidate);
        }
        return out;
    }

    /** Curated anchor deltas per effect id; unlisted ids get DEFAULT_DELTA. */
    private static int curatedDelta(String id) {
        // Exact string match on the full namespaced id. Lift and sink tiers go through liftDelta
        // and sinkDelta and so follow the config, while windfall, the movement effects and
        // gravity_flux use fixed numbers.
        return switch (id) {
            // Lift tiers
            case "create_potioneering:reorient" -> liftDelta(10.0);
            case "create_potioneering:inversion" -> liftDelta(8.0);
            case "create_potioneering:antigravity" -> liftDelta(6.0);
            case "minecraft:levitation" -> liftDelta(4.0);
            case "create_potioneering:weightless" -> liftDelta(2.0);
            case "create_potioneering:moon_gravity" -> liftDelta(1.0);
            case "minecraft:slow_falling" -> liftDelta(0.5);
            case "create_potioneering:buoyancy" -> liftDelta(0.25);
            case "create_potioneering:windfall" -> -1000;
            // Movement effects share -1100
            case "minecraft:speed", "minecraft:jump_boost", "minecraft:dolphins_grace",
                 "create_potioneering:momentum",
                 "create_potioneering:swim_dash",
                 "create_potioneering:breeze_step", "create_potioneering:breeze_blessing",
                 "create_potioneering:breeze_bound" -> -1100;
            // Sink tiers
            case "create_potioneering:titanic" -> sinkDelta(10.0);
            case "create_potioneering:petrify" -> sinkDelta(8.0);
            case "create_potioneering:heavy" -> sinkDelta(6.0);
            case "create_potioneering:iron_body" -> sinkDelta(4.0);
            case "create_potioneering:quicksand" -> sinkDelta(2.0);
            case "minecraft:slowness" -> sinkDelta(1.0);
            case "create_potioneering:sturdy" -> sinkDelta(0.5);
            case "create_potioneering:gravity_flux" -> 2500;
            default -> DEFAULT_DELTA;
        };
    }

    /**
     * Lift delta for a multiple of the levitite lift:
     * delta = −1000·(mult·liftKg + casingKg) / (8·pnp) − 1000.
     */
    private static int liftDelta(double levititeXAmount) {
        // Example with levititeLiftKg 100, tankCasingKg 0 and pnpKgPerBucket 100: mult 4 gives
        // liftKg 400, density -1000·400/800 = -500 and delta -1500.
        double liftKg = levititeXAmount * CreatePotionAlchemyConfig.levititeLiftKg()
                + CreatePotionAlchemyConfig.tankCasingKg();
        double density = (-1000.0 * liftKg) / (8.0 * CreatePotionAlchemyConfig.pnpKgPerBucket());
        return (int) Math.round(density - 1000.0);
    }

    /**
     * Sink counterpart of liftDelta, with the tank casing subtracted:
     * delta = 1000·(mult·liftKg − casingKg)/(8·pnp) − 1000.
     */
    private static int sinkDelta(double ironXAmount) {
        // With the same example values, mult 4 gives net 400, density 500 and delta -500; the
        // casing weight is subtracted here, whereas liftDelta adds it.
        double net = ironXAmount * CreatePotionAlchemyConfig.levititeLiftKg()
                - CreatePotionAlchemyConfig.tankCasingKg();
        double density = (1000.0 * net) / (8.0 * CreatePotionAlchemyConfig.pnpKgPerBucket());
        return (int) Math.round(density - 1000.0);
    }

    /**
     * Registers the client-side rendering hooks, and the anonymous extension reads this instance's
     * tint and textures.
     */
    public void initializeClient(java.util.function.Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public int getTintColor() {
                return tint;
            }

            @Override
            public int getTintColor(net.neoforged.neoforge.fluids.FluidStack stack) {
                // The stack's custom-data "color" int takes precedence over the fixed tint, and a
                // missing stack, missing custom data or a color not stored as an int falls back to
                // tint.
                if (stack == null || stack.isEmpty()) return tint;
                net.minecraft.world.item.component.CustomData cd =
                        stack.get(net.minecraft.core.component.DataComponents.CUSTOM_DATA);
                if (cd == null) return tint;
                // unwrap works on a copy of the tag, so nothing here alters the stack.
                CompoundTag custom = MixedPotionData.unwrap(cd.copyTag());
                if (!custom.contains("color", net.minecraft.nbt.Tag.TAG_INT)) return tint;
                int color = custom.getInt("color");
                // Impure potions skip catalyst blending. Example: 0xFF8040 becomes channels 76, 38
                // and 19 because each product is truncated, giving 0xFF4C2613.
                if (custom.getBoolean("impure")) {
                    // 30% brightness to darken
                    int r = (int) (((color >> 16) & 0xFF) * 0.3f);
                    int g = (int) (((color >> 8) & 0xFF) * 0.3f);
                    int b = (int) ((color & 0xFF) * 0.3f);
                    return 0xFF000000 | (r << 16) | (g << 8) | b;
                }
                // Catalysts blend the color 50/50 with their tint.
                switch (MixedPotionData.readCatalystKind(custom)) {
                    case POTENT -> color = blendHalf(color, LUMINOUS_CATALYST_TINT);
                    case EXTENDED -> color = blendHalf(color, TEMPORAL_CATALYST_TINT);
                }
                return 0xFF000000 | (color & 0xFFFFFF);
            }

            @Override
            public int getTintColor(net.minecraft.world.level.material.FluidState state,
                                     net.minecraft.world.level.BlockAndTintGetter getter,
                                     net.minecraft.core.BlockPos pos) {
                // Only mixed-potion fluids look up carriers, and other fluids of this type keep
                // the fixed tint.
                if (CompatFluidsNeoForge.isMixedPotionFluid(state.getType())) {
                    PotionSourceBlockEntity be = PotionLiquidBlock.findCarrier(getter, pos);
                    // The carrier's color(tint) result is used with its alpha replaced by 0xFF.
                    if (be != null) return 0xFF000000 | (be.color(tint) & 0xFFFFFF);
                    // Splash wall / bubble / drop: tint by the nearest carrier so they match the tank.
                    net.minecraft.world.level.Level render = getter instanceof net.minecraft.world.level.Level l
                            ? l : net.minecraft.client.Minecraft.getInstance().level;
                    if (render != null) {
                        int c = GhostCarriers.colorNear(render, pos, render.getGameTime());
                        // colorNear signals that no carrier is near with a negative value.
                        if (c >= 0) return 0xFF000000 | (c & 0xFFFFFF);
                    }
                }
                return 0xFF000000 | (tint & 0xFFFFFF);
            }

            @Override
            public net.minecraft.resources.ResourceLocation getStillTexture() {
                return stillTexture;
            }

            @Override
            public net.minecraft.resources.ResourceLocation getFlowingTexture() {
                return flowingTexture;
            }

            @Override
            public net.minecraft.resources.ResourceLocation getOverlayTexture() {
                return flowingTexture;
            }

            @Override
            public net.minecraft.resources.ResourceLocation getRenderOverlayTexture(net.minecraft.client.Minecraft mc) {
                return ResourceLocation.withDefaultNamespace("textures/misc/underwater.png");
            }

            @Override
            public org.joml.Vector3f modifyFogColor(net.minecraft.client.Camera camera, float partialTick,
                    net.minecraft.client.multiplayer.ClientLevel level, int renderDistance, float darkenWorldAmount,
                    org.joml.Vector3f fluidFogColor) {
                // Resolve the tank tint instead of tinting toward vanilla deep blue.
                int tintColor = tint;
                // Looks up a carrier at the camera's block so the fog matches its tank, and
                // otherwise the fixed tint is kept.
                PotionSourceBlockEntity be = PotionLiquidBlock.findCarrier(level, camera.getBlockPosition());
                if (be != null) {
                    tintColor = be.color(tint);
                }
                float r = ((tintColor >> 16) & 0xFF) / 255.0f;
                float g = ((tintColor >> 8) & 0xFF) / 255.0f;
                float b = (tintColor & 0xFF) / 255.0f;
                // Channels are scaled to 60%, so tint 0xFF8040 gives a fog color of about (0.6,
                // 0.30, 0.15).
                float intensity = 0.6f;
                return new org.joml.Vector3f(r * intensity, g * intensity, b * intensity);
            }

            @Override
            public void modifyFogRender(net.minecraft.client.Camera camera,
                    net.minecraft.client.renderer.FogRenderer.FogMode mode, float renderDistance, float partialTick,
                    float nearDistance, float farDistance, com.mojang.blaze3d.shaders.FogShape fogShape) {
                // Fog distances and shape are fixed, ignoring the passed-in near and far
                // distances, render distance and mode.
                com.mojang.blaze3d.systems.RenderSystem.setShaderFogStart(0.5f);
                com.mojang.blaze3d.systems.RenderSystem.setShaderFogEnd(24.0f);
                com.mojang.blaze3d.systems.RenderSystem.setShaderFogShape(
                        com.mojang.blaze3d.shaders.FogShape.CYLINDER);
            }
        });
    }

    /** 50/50 channel blend of two 0xRRGGBB colors. */
    private static int blendHalf(int colorA, int colorB) {
        // Integer division floors each channel average. Example: 0xFF0000 with the luminous tint
        // 0xF2E9A0 gives 248, 116 and 80, i.e. 0xF87450, and the result carries no alpha.
        int r = (((colorA >> 16) & 0xFF) + ((colorB >> 16) & 0xFF)) / 2;
        int g = (((colorA >> 8) & 0xFF) + ((colorB >> 8) & 0xFF)) / 2;
        int b = ((colorA & 0xFF) + (colorB & 0xFF)) / 2;
        return (r << 16) | (g << 8) | b;
    }
}
