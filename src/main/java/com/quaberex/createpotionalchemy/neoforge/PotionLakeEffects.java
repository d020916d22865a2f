package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Effects of standing in mixed-potion sources and lakes. Agitated fluid drags
 * the soaked entity down and resets its fall distance; every
 * {@link #DOSE_INTERVAL_TICKS} ticks a soaked entity either arms a dormant
 * trigger payload or receives a standing dose of the payload's potion mix.
 */
public final class PotionLakeEffects {

    /** Ticks between each standing-dose application. */
    private static final int DOSE_INTERVAL_TICKS = 20;
    /** How long each standing dose's effects last, in ticks. */
    private static final int DOSE_DURATION_TICKS = 80;
    /** The size of one standing dose, in mB. */
    private static final int DOSE_VOLUME_MB = 250;

    private PotionLakeEffects() {}

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (entity.level().isClientSide) return;

        boolean soaked = entity.getFluidTypeHeight(CompatFluidsNeoForge.mixedPotionSource().getFluidType()) > 0.0D;

        // Agitated fluid pulls the entity downward, capped at a sinking speed.
        if (soaked && PotionLiquidBlock.agitated(entity.level(), entity.blockPosition())) {
            Vec3 v = entity.getDeltaMovement();
            // Each tick adds 0.03 of downward speed, clamped at -0.3, so a still entity reaches
            // full sinking speed in ten ticks.
            entity.setDeltaMovement(v.x, Math.max(-0.3D, v.y - 0.03D), v.z);
            // Resetting the fall distance keeps the forced sinking from counting as a fall.
            entity.resetFallDistance();
        }

        // Only soaked entities get dosed; dry ones stop here after the sinking check.
        if (!soaked) return;
        // The tick count gates the dose, so a soaked entity gets one dose per 20 ticks, once a
        // second.
        if (entity.tickCount % DOSE_INTERVAL_TICKS != 0) return;

        CompoundTag payload = payloadNear(entity.level(), entity.blockPosition());
        if (payload == null) return;
        // A dormant trigger is armed instead of dosed, and that tick applies no potion effect.
        if (TriggerBlockData.isDormant(payload)) {
            TriggerRuntime.armFromField(entity, payload, DOSE_VOLUME_MB);
            return;
        }

        Optional<MixedPotionComposition> composition = MixedPotionData.readComposition(payload);
        // Each dose is scaled to 250 mB and its effects last 80 ticks, so with a 20-tick interval
        // the doses overlap and stay active while the entity remains soaked.
        composition.ifPresent(comp -> MixedPotionSprayEffects.applyHeldArea(
                entity, comp.scaleToAmount(DOSE_VOLUME_MB).entries(), DOSE_DURATION_TICKS));
    }

    /**
     * Resolves the payload at the soaked block: the carrier's when present and
     * non-empty, else the ghost carriers' payload near the position.
     */
    @Nullable
    private static CompoundTag payloadNear(Level level, BlockPos pos) {
        PotionSourceBlockEntity carrier = PotionLiquidBlock.findCarrier(level, pos);
        // An empty carrier payload falls through to the ghost carriers instead of returning
        // nothing.
        if (carrier != null && !carrier.getPayload().isEmpty()) return carrier.getPayload();
        return GhostCarriers.payloadNear(level, pos);
    }
}
