package com.quaberex.createpotionalchemy.neoforge.mixin;

import com.quaberex.createpotionalchemy.neoforge.BlockContactEffects;
import com.quaberex.createpotionalchemy.neoforge.CustomInstantEffectCarrier;
import com.quaberex.createpotionalchemy.neoforge.TriggerRuntime;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds custom mixed-potion behaviour to {@link AreaEffectCloud}: custom instant effects applied
 * to entities in range, block-contact effects, and a dormant trigger armed on entities touching
 * the cloud.
 */
@Mixin(AreaEffectCloud.class)
public abstract class AreaEffectCloudMixin implements CustomInstantEffectCarrier {

    @Shadow
    private int waitTime;

    @Shadow
    public abstract LivingEntity getOwner();

    @Shadow
    private int reapplicationDelay;

    /** Instant effects carried by this cloud.  Empty = no custom instants. */
    @Unique
    private List<MixedPotionInstantEffects.InstantEntry> createPotionAlchemy$instantEffects = List.of();

    /**
     * Maps each entity to the tick at which it may be hit again. It is created lazily and never
     * saved, so a reload clears it.
     */
    @Unique
    private Map<Entity, Integer> createPotionAlchemy$instantVictims;

    @Unique
    private Map<Entity, Integer> createPotionAlchemy$victims() {
        if (createPotionAlchemy$instantVictims == null) {
            createPotionAlchemy$instantVictims = new HashMap<>();
        }
        return createPotionAlchemy$instantVictims;
    }

    // ---------- block contact (terrain side) ----------

    /** Block effects applied by this cloud.  Empty = no block effect. */
    @Unique
    private List<MixedPotionComposition.Entry> createPotionAlchemy$blockEntries = List.of();

    /** Dormant trigger payload, armed on entities touching the cloud. */
    @Unique
    private CompoundTag createPotionAlchemy$dormantSeal;
    @Unique
    private int createPotionAlchemy$dormantVolumeMb;

    /**
     * Stores a copy of the payload, so later changes by the caller do not reach the cloud. Volume
     * is clamped to at least 1, so a volume of 0 becomes 1.
     */
    @Override
    public void createPotionAlchemy$setDormantSeal(final CompoundTag payload, final int volumeMb) {
        createPotionAlchemy$dormantSeal = payload == null ? null : payload.copy();
        createPotionAlchemy$dormantVolumeMb = Math.max(1, volumeMb);
    }

    /** Every 10 ticks after the wait time, arms the dormant trigger on living entities in the cloud. */
    @Inject(method = "tick", at = @At("RETURN"))
    private void createPotionAlchemy$armDormantTargets(final CallbackInfo ci) {
        if (createPotionAlchemy$dormantSeal == null) {
            return;
        }
        final AreaEffectCloud self = (AreaEffectCloud) (Object) this;
        // Arms only on the server, only after the wait time, and only on every tenth tick.
        if (!(self.level() instanceof ServerLevel) || self.tickCount < waitTime || self.tickCount % 10 != 0) {
            return;
        }
        // A radius below 0.5 is raised to 0.5, so a shrinking cloud still reaches entities it
        // touches. The box also grows by 0.5 vertically.
        final double radius = Math.max(0.5, self.getRadius());
        for (final LivingEntity target : self.level().getEntitiesOfClass(
                LivingEntity.class, self.getBoundingBox().inflate(radius - self.getRadius(), 0.5,
                        radius - self.getRadius()))) {
            if (target.isAlive()) {
                TriggerRuntime.armFromField(target, createPotionAlchemy$dormantSeal,
                        createPotionAlchemy$dormantVolumeMb);
            }
        }
    }

    @Override
    public void createPotionAlchemy$setInstantEffects(final List<MixedPotionInstantEffects.InstantEntry> effects) {
        this.createPotionAlchemy$instantEffects = effects == null ? List.of() : List.copyOf(effects);
    }

    @Override
    public List<MixedPotionInstantEffects.InstantEntry> createPotionAlchemy$getInstantEffects() {
        return this.createPotionAlchemy$instantEffects;
    }

    @Override
    public void createPotionAlchemy$setBlockEntries(final List<MixedPotionComposition.Entry> entries) {
        this.createPotionAlchemy$blockEntries = entries == null ? List.of() : List.copyOf(entries);
    }

    @Override
    public List<MixedPotionComposition.Entry> createPotionAlchemy$getBlockEntries() {
        return this.createPotionAlchemy$blockEntries;
    }

    /**
     * Every 5 ticks after the wait time, applies the cloud's block effects to a sampled disc of
     * blocks around its position.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void createPotionAlchemy$applyBlockContact(final CallbackInfo ci) {
        // The null check guards against a field that was never initialised, for example on a
        // constructor path that skipped the initialiser.
        if (createPotionAlchemy$blockEntries == null || createPotionAlchemy$blockEntries.isEmpty()) {
            return;
        }
        final AreaEffectCloud self = (AreaEffectCloud) (Object) this;
        if (!(self.level() instanceof final ServerLevel level)) {
            return;
        }
        if (self.tickCount < waitTime || self.tickCount % 5 != 0) {
            return;
        }
        // Truncation means a radius of 2.9 samples a disc of radius 2, and the result is never
        // below 1.
        final int radius = Math.max(1, (int) self.getRadius());
        BlockContactEffects.applyDiscSampled(level, self.blockPosition(), radius,
                createPotionAlchemy$blockEntries, level.getRandom(), 0.3f, 200);
    }

    /**
     * Applies the custom instant effects to living entities inside the cloud's radius every
     * 5 ticks, honouring the cloud's reapplication delay.
     *
     * <p>Injected at {@code RETURN} so the vanilla tick runs first.</p>
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void createPotionAlchemy$applyCustomLingeringInstantEffects(final CallbackInfo ci) {
        if (createPotionAlchemy$instantEffects == null || createPotionAlchemy$instantEffects.isEmpty()) {
            return;
        }
        final AreaEffectCloud self = (AreaEffectCloud) (Object) this;
        if (self.level().isClientSide) {
            return;
        }
        if (self.tickCount < waitTime || self.tickCount % 5 != 0) {
            return;
        }

        // Prune victims whose reapplication delay has expired.
        final Map<Entity, Integer> victims = createPotionAlchemy$victims();
        // Keeps victims whose stored tick is still ahead. An entry stored at tick 100 with delay
        // 20 expires once tickCount reaches 120.
        victims.entrySet().removeIf(e -> self.tickCount >= e.getValue());

        final float radius = self.getRadius();
        // Squared to avoid a square root per entity. Only horizontal distance is tested, matching
        // the flat shape of the cloud.
        final double radiusSqr = radius * radius;

        for (final LivingEntity living : self.level().getEntitiesOfClass(LivingEntity.class, self.getBoundingBox())) {
            if (victims.containsKey(living) || !living.isAffectedByPotions()) {
                continue;
            }
            // Use entity centre for radius check.
            final double dx = living.getX() - self.getX();
            final double dz = living.getZ() - self.getZ();
            if (dx * dx + dz * dz > radiusSqr) {
                continue;
            }
            // The entity is recorded before its effects run, so it is skipped until the delay ends
            // even if applying an effect throws.
            victims.put(living, self.tickCount + reapplicationDelay);
            for (final MixedPotionInstantEffects.InstantEntry entry : createPotionAlchemy$instantEffects) {
                MixedPotionInstantEffects.apply(entry, self, getOwner(), living, 0.5);
            }
        }
    }

    /** Saves the custom instant effects to the entity NBT. */
    @Inject(method = "addAdditionalSaveData", at = @At("RETURN"))
    private void createPotionAlchemy$saveCustomInstantEffects(final CompoundTag tag, final CallbackInfo ci) {
        // Writes nothing when the list is empty, so saves without custom instants stay unchanged.
        if (createPotionAlchemy$instantEffects != null && !createPotionAlchemy$instantEffects.isEmpty()) {
            MixedPotionInstantEffects.put(tag, createPotionAlchemy$instantEffects);
        }
    }

    /** Restores custom instant effects from NBT on entity load. */
    @Inject(method = "readAdditionalSaveData", at = @At("RETURN"))
    private void createPotionAlchemy$readCustomInstantEffects(final CompoundTag tag, final CallbackInfo ci) {
        // Goes through the setter, so a null result becomes an empty list and the loaded list is
        // copied.
        createPotionAlchemy$setInstantEffects(MixedPotionInstantEffects.read(tag));
    }
}
