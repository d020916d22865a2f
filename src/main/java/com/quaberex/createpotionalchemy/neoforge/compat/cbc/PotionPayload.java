package com.quaberex.createpotionalchemy.neoforge.compat.cbc;

import com.quaberex.createpotionalchemy.neoforge.CreatePotionFluidAccess;
import com.quaberex.createpotionalchemy.neoforge.SprayImpact;
import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottling;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;

import org.joml.Vector3f;

import rbasamoyai.createbigcannons.munitions.big_cannon.fluid_shell.EndFluidStack;

/**
 * Bridges CBC fluid payloads to the Create mixed-potion model and turns them into impact sprays.
 */
public final class PotionPayload {

    /**
     * Impact radius (blocks) per bottle type, plus the gas budget and the smoke radius used for gas.
     */
    public record Footprint(double regular, double splash, double lingering, double oil, int gasBudget, double gasSmokeRadius) {}

    public static final Footprint CLUSTER_BOMBLET = new Footprint(4, 6, 5, 2, 450, 7.5);

    public static final Footprint MORTAR = new Footprint(4, 6, 5, 2, 450, 7.5);

    public static final Footprint FLAK = new Footprint(3, 5, 4, 2, 450, 7.5);

    /** Machine-gun rounds use a much smaller footprint. */
    public static final Footprint MACHINE_GUN = new Footprint(0.5, 1.5, 1.5, 0.5, 40, 2.5);
    private static final int CLOUD_TICKS = 300;

    private PotionPayload() {}

    /** CBC payload → neutral fluid stack for the Create potion API. */
    public static FluidStack toFluidStack(EndFluidStack payload) {
        // Null and empty payloads both map to FluidStack.EMPTY, so callers never need a null
        // check.
        if (payload == null || payload.isEmpty()) return FluidStack.EMPTY;
        return new FluidStack(payload.fluid().builtInRegistryHolder(), payload.amount(),
                payload.components().asPatch());
    }

    /** Re-interpret a CBC payload as a Create mixed potion, or empty if it isn't one. */
    public static Optional<MixedPotionProcessor.Resolved> resolve(EndFluidStack payload) {
        // 250 mb is the same cap that burst and bottleShare clamp to.
        return CreatePotionFluidAccess.resolve(toFluidStack(payload), 250);
    }

    /**
     * Build the impact spray stage for a bottle type, sized from the footprint.
     */
    public static SprayStage stageFor(BottleType type, Footprint f) {
        return switch (type) {
            // For splash, lingering, oil and regular the third argument is a radius in blocks; for
            // GAS it is the integer gas budget instead.
            case SPLASH -> new SprayStage(1, ImpactEffect.SPLASH, f.splash(), CLOUD_TICKS, 0, 0, 0.0);
            case LINGERING -> new SprayStage(1, ImpactEffect.LINGERING, f.lingering(), CLOUD_TICKS, 0, 0, 0.0);
            case GAS -> new SprayStage(1, ImpactEffect.GAS, f.gasBudget(), CLOUD_TICKS, 0, 0, 0.0);
            // OIL lands as a slab.
            case OIL -> new SprayStage(1, ImpactEffect.SLAB, f.oil(), CLOUD_TICKS, 0, 0, 0.0);
            default -> new SprayStage(1, ImpactEffect.APPLY_TO_HIT, f.regular(), CLOUD_TICKS, 0, 0, 0.0);
        };
    }

    /** Per-model radius (blocks) of the burst smoke cloud. */
    public static double smokeRadius(BottleType type, Footprint f) {
        return switch (type) {
            case SPLASH -> f.splash();
            case LINGERING -> f.lingering();
            case GAS -> f.gasSmokeRadius();
            case OIL -> f.oil();
            default -> f.regular();
        };
    }

    /**
     * Detonate a potion payload at {@code pos}: bottle the mixed potion, apply its spray stage and
     * spawn its smoke cloud. {@code volumeMb} sets the bottled amount, clamped to 1..250 mb; the
     * footprint alone decides the area.
     */
    public static void burst(ServerLevel server, Vec3 pos, MixedPotionProcessor.Resolved resolved,
                             double volumeMb, Footprint footprint) {
        var mix = resolved.composition();
        // The bottled amount is clamped to 1..250 mb and truncated, so 0.4 gives 1 and 900 gives
        // 250; area comes only from the footprint.
        int bottleful = (int) Math.max(1, Math.min(volumeMb, 250.0));
        MixedPotionBottling.bottle(BottleType.REGULAR, mix, bottleful).ifPresent(stack -> {
            // The alpha is forced opaque over the mix's RGB, so 0x123456 becomes 0xFF123456
            // whatever the top byte held.
            int color = 0xFF000000 | (mix.color() & 0xFFFFFF);
            SprayImpact.apply(server, pos, stack, color, stageFor(resolved.bottleType(), footprint));
            smoke(server, pos, color, smokeRadius(resolved.bottleType(), footprint));
        });
    }

    /** Burst smoke: a cloud sized + tinted to the potion so it reads as the contents. */
    public static void smoke(ServerLevel server, Vec3 pos, int color, double radius) {
        var dust = new DustParticleOptions(new Vector3f((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f), 2.5f);
        // Puff count grows with the square of the radius, at least 8: radius 6 gives 216 puffs,
        // radius 0.5 gives 8.
        int puffs = Math.max(8, (int) (radius * radius * 6));
        server.sendParticles(dust, pos.x, pos.y + radius * 0.25, pos.z, puffs, radius * 0.45, radius * 0.3, radius * 0.45, 0.02);
        server.sendParticles(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color),
                pos.x, pos.y + radius * 0.2, pos.z, puffs / 2, radius * 0.4, radius * 0.25, radius * 0.4, 0.0);
        // Volume rises with radius and is capped at 2: radius 4 gives 1.2, and any radius from
        // 9.33 up gives 2.
        server.playSound(null, BlockPos.containing(pos), SoundEvents.SPLASH_POTION_BREAK, SoundSource.BLOCKS,
                Math.min(2f, 0.6f + (float) radius * 0.15f), 0.8f);
    }

    /** A share of the potion bottled into a regular potion item. */
    public static Optional<ItemStack> bottleShare(MixedPotionComposition mix, double volumeMb) {
        // Same clamp as burst: 1..250 mb, truncated to whole millibuckets.
        int b = (int) Math.max(1, Math.min(volumeMb, 250.0));
        return MixedPotionBottling.bottle(BottleType.REGULAR, mix, b);
    }
}
