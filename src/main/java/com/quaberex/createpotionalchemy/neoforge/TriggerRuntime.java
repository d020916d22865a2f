package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionData;
import com.quaberex.createpotionalchemy.potion.MixedPotionTooltip;
import com.quaberex.createpotionalchemy.potion.PotionTrigger;
import com.quaberex.createpotionalchemy.potion.TriggerBlending;
import com.quaberex.createpotionalchemy.potion.TriggerBlockData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Armed potion triggers on living entities:
 * <ul>
 *   <li>Polled triggers ({@code DELAY}, {@code SPRINTING}, {@code NEAR_PLAYER} …) are checked
 *       every tick from {@link #onEntityTick(EntityTickEvent.Post)}, firing on a rising edge or,
 *       in while-mode, pulsing their effects while the condition holds.
 *   <li>Event triggers ({@code WOUND}, {@code KILL}, {@code KNOCKBACK}, {@code JUMP},
 *       {@code LANDING}, {@code HEAL}, {@code AFFLICTION}, {@code FEAST}, {@code WAKE},
 *       {@code CATCH}, {@code TOTEM} …) are fired by NeoForge events.
 * </ul>
 * Armed triggers are cached per entity and persisted in the entity's persistent data.
 */
public final class TriggerRuntime {

    /** Stack custom data key carrying the wrapped payload. */
    public static final String STACK_KEY = "create_potioneering_trigger";
    /** Stack custom data key carrying the bottle's volume in mB. */
    public static final String STACK_MB_KEY = "create_potioneering_trigger_mb";

    private static final String ENTITY_KEY = "create_potioneering_armed";
    private static final int WHILE_PULSE_TICKS = 40; // field applications re-happen every 2s
    private static final int WHILE_PULSE_DURATION = 60; // and last 3s
    private static final int SAVE_INTERVAL_TICKS = 100;

    /** Reentrancy guard: effects applied by an action must not re-enter {@link #fireEvent}. */
    private static boolean applying;

    private static final Map<UUID, List<Armed>> ARMED = new HashMap<>();

    private TriggerRuntime() {
    }

    /** Drinking a trigger consumable arms its trigger on the drinker. */
    public static void armFromDrink(ItemStack stack, LivingEntity drinker) {
        if (drinker.level().isClientSide()) return;
        CompoundTag data = stackData(stack);
        if (!data.contains(STACK_KEY, Tag.TAG_COMPOUND)) return;
        int mb = Math.max(1, data.getInt(STACK_MB_KEY));
        arm(drinker, data.getCompound(STACK_KEY), mb);
    }

    /** A splash trigger potion arms its trigger on every entity within a short reach. */
    public static void armSplash(ThrownPotion potion) {
        if (!(potion.level() instanceof ServerLevel sl)) return;
        CompoundTag data = stackData(potion.getItem());
        if (!data.contains(STACK_KEY, Tag.TAG_COMPOUND)) return;
        CompoundTag payload = data.getCompound(STACK_KEY);
        int mb = Math.max(1, data.getInt(STACK_MB_KEY));
        for (LivingEntity target : sl.getEntitiesOfClass(LivingEntity.class,
                potion.getBoundingBox().inflate(4.0, 2.0, 4.0), LivingEntity::isAlive)) {
            if (potion.distanceToSqr(target) <= 16.0) {
                arm(target, payload, mb);
            }
        }
        ColorParticleOption particle = ColorParticleOption.create(net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                0xFF000000 | (payload.getInt("color") & 0xFFFFFF));
        sl.sendParticles(particle, potion.getX(), potion.getY(), potion.getZ(), 24, 1.2, 0.5, 1.2, 0.0);
        sl.playSound(null, potion.getX(), potion.getY(), potion.getZ(), SoundEvents.SPLASH_POTION_BREAK,
                SoundSource.NEUTRAL, 1.0f, 1.0f);
    }

    /**
     * A thrown lingering trigger potion lands as an area effect cloud tinted with the payload
     * color; the payload and volume are handed to the cloud as a dormant seal.
     */
    public static void spawnArmingCloud(ThrownPotion potion) {
        if (!(potion.level() instanceof ServerLevel sl)) return;
        CompoundTag data = stackData(potion.getItem());
        if (!data.contains(STACK_KEY, Tag.TAG_COMPOUND)) return;
        CompoundTag payload = data.getCompound(STACK_KEY);
        int mb = Math.max(1, data.getInt(STACK_MB_KEY));
        AreaEffectCloud cloud = new AreaEffectCloud(sl, potion.getX(), potion.getY(), potion.getZ());
        if (potion.getOwner() instanceof LivingEntity owner) cloud.setOwner(owner);
        cloud.setRadius(3.0f);
        cloud.setWaitTime(10);
        cloud.setRadiusPerTick(-cloud.getRadius() / (float) cloud.getDuration());
        cloud.setPotionContents(new PotionContents(Optional.empty(),
                Optional.of(payload.getInt("color") & 0xFFFFFF), List.of()));
        if (cloud instanceof CustomInstantEffectCarrier carrier) {
            carrier.createPotionAlchemy$setDormantSeal(payload, mb);
        }
        sl.addFreshEntity(cloud);
    }

    /**
     * Arms the trigger(s) carried by a wrapped payload on this entity, with
     * {@code volumeMb} as the armed volume.
     */
    public static void arm(LivingEntity entity, CompoundTag wrappedPayload, int volumeMb) {
        arm(entity, wrappedPayload, volumeMb, 0, 0);
    }

    /**
     * Field application: arms the payload's trigger(s) with a short lifetime that is reset on
     * every call, so once the field stops re-arming they lapse and the effects they applied
     * are removed.
     */
    public static void armFromField(LivingEntity entity, CompoundTag wrappedPayload, int volumeMb) {
        final int fieldTtl = FIELD_TTL_TICKS;
        arm(entity, wrappedPayload, volumeMb, 0, fieldTtl);
        List<Armed> armedList = peek(entity);
        if (armedList != null) {
            for (Armed a : armedList) {
                if (!a.done && a.fieldTtl > 0) a.fieldTtl = fieldTtl;
            }
        }
        FieldApplied fa = FIELD_APPLIED.get(entity.getUUID());
        if (fa != null) fa.ttl = fieldTtl;
    }

    private static void arm(LivingEntity entity, CompoundTag wrappedPayload, int volumeMb,
            int gateId, int fieldTtl) {
        CompoundTag raw = MixedPotionData.unwrap(wrappedPayload);
        Optional<TriggerBlockData.Seal> seal = TriggerBlockData.readSeal(raw);
        if (seal.isPresent()) {
            Optional<CompoundTag> inner = TriggerBlockData.readInner(raw);
            if (inner.isEmpty()) return;
            addArmed(entity, seal.get().trigger(), seal.get().count(),
                    seal.get().whileMode(), seal.get().bankSeconds(), inner.get(), volumeMb,
                    raw.getInt("color"), gateId, fieldTtl);
            return;
        }
        List<TriggerBlockData.MixBlock> blocks = TriggerBlockData.readBlocks(raw);
        if (blocks.isEmpty()) return;
        // The total is floored at 1 so a missing total_mb cannot divide by zero.
        int total = Math.max(1, raw.getInt("total_mb"));
        for (TriggerBlockData.MixBlock block : blocks) {
            // The armed volume is split by each block's share of the mix. Example: 250 mB armed, a
            // 100 mB block in a 400 mB mix gets round(250 × 0.25) = 63 mB; every block gets at
            // least 1 mB.
            int blockMb = Math.max(1, (int) Math.round(
                    volumeMb * ((double) block.volumeMb() / (double) total)));
            addArmed(entity, block.trigger(), block.count(), block.whileMode(),
                    block.bankSeconds(), block.inner(), blockMb,
                    block.inner().getInt("color"), gateId, fieldTtl);
        }
    }

    private static void addArmed(LivingEntity entity, PotionTrigger trigger, int count,
            boolean whileMode, int bankSeconds, CompoundTag inner, int volumeMb, int color,
            int gateId, int fieldTtl) {
        // Field re-arms refresh instead of stacking: the live block is found by trigger +
        // identical payload and has its lifetime reset.
        if (fieldTtl > 0) {
            List<Armed> armedList = peek(entity);
            if (armedList != null) {
                String sig = TriggerBlending.signature(inner);
                // A field re-arm is matched by trigger, count, while-mode and the payload
                // signature; only blocks that are field blocks themselves (fieldTtl > 0) are
                // refreshed, so a drunk copy of the same blend is never absorbed.
                for (Armed a : armedList) {
                    if (a.fieldTtl > 0 && a.trigger == trigger && a.count == count
                            && a.whileMode == whileMode
                            && TriggerBlending.signature(a.inner).equals(sig)) {
                        a.fieldTtl = fieldTtl;
                        return;
                    }
                }
            }
        }
        Armed armed = new Armed();
        armed.id = newId(entity);
        armed.gateId = gateId;
        armed.trigger = trigger;
        armed.count = count;
        armed.whileMode = whileMode;
        // Bank seconds become ticks at 20 per second; a 30 s bank is 600 ticks.
        armed.bankTicks = bankSeconds * 20;
        // The payload is copied so later edits to the caller's tag do not reach the stored block.
        armed.inner = inner.copy();
        armed.volumeMb = volumeMb;
        armed.fieldTtl = fieldTtl;
        list(entity).add(armed);
        save(entity);
        feedback(entity, color, false);
    }

    /** Block ids are compared against nonzero gate ids, so 0 is never handed out. */
    private static int newId(LivingEntity entity) {
        // A random id may collide with an existing block on the same entity; only zero is
        // excluded, because zero means ungated in gateId.
        int id = entity.getRandom().nextInt();
        return id == 0 ? 1 : id;
    }

    // ----- tick: poll edge triggers & drive while-fields -----

    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity entity) || entity.level().isClientSide()) return;
        tickFieldApplied(entity);

        List<Armed> armedList = peek(entity);
        if (armedList == null || armedList.isEmpty()) return;

        long gameTime = entity.level().getGameTime();
        int expiration = CreatePotionAlchemyConfig.triggerExpirationTicks();
        // Gates first: a gated block is suspended unless its gate chain is open, so every
        // gate must know its own status this tick before suspension is computed.
        for (Armed a : armedList) {
            if (a.whileMode && !a.done) a.gateOpen = conditionActive(entity, a);
        }
        for (Armed a : armedList) a.suspendedNow = computeSuspended(a, armedList, 0);
        // Snapshot iteration: firing may arm nested blocks, which must not mutate the list
        // being walked.
        boolean changed = false;
        // The list is copied before walking because fire() and releasePulse() can arm nested
        // blocks into the same cached list, which would otherwise throw a concurrent modification
        // error mid-loop.
        for (Armed armed : new java.util.ArrayList<>(armedList)) {
            // Field-applied blocks count down their lifetime first, so a lapsed field block ends
            // even while suspended or done; armFromField resets it to 60 each time the field
            // re-applies.
            if (armed.fieldTtl > 0 && --armed.fieldTtl <= 0) {
                armed.done = true;
                changed = true;
                continue;
            }
            if (armed.done || armed.suspendedNow) continue;
            armed.activeTicks++;
            if (expiration > 0 && armed.activeTicks > expiration) {
                // The unused blend fizzles instead of firing: light smoke, no effect.
                fizzle(entity);
                armed.done = true;
                changed = true;
                continue;
            }
            if (armed.whileMode) {
                changed |= tickWhile(entity, armed, armedList);
            } else {
                changed |= tickOnEdges(entity, armed);
            }
        }
        // Done field blocks with a positive lifetime stay in the list until it reaches zero, so a
        // re-arm by the field can still match and refresh them in addArmed instead of stacking a
        // new one.
        if (armedList.removeIf(a -> a.done && a.fieldTtl <= 0)) changed = true;
        // Persist when something changed, and also on a slow cadence while any bank ticks;
        // otherwise only refresh the HUD.
        if (changed || (gameTime % SAVE_INTERVAL_TICKS == 0L && hasTickingBank(armedList))) {
            save(entity);
        } else {
            syncHud(entity, armedList);
        }
    }

    /**
     * A gated block is suspended while its gate (the while-seal that nested it, followed up
     * the chain of gates) is closed. Suspended blocks do not count active ticks.
     */
    private static boolean computeSuspended(Armed armed, List<Armed> armedList, int depth) {
        // Depth is capped at 8 so a cycle of gate ids, which read() could restore from stored
        // data, ends instead of recursing without bound.
        if (armed.gateId == 0 || depth > 8) return false;
        for (Armed g : armedList) {
            if (g.id == armed.gateId) {
                // Once the gate is done it is about to be removed, so its dependents run free from
                // then on.
                if (g.done) return false; // a finished gate no longer suspends
                return !g.gateOpen || computeSuspended(g, armedList, depth + 1);
            }
        }
        // A gate id with no matching block leaves the block running rather than stuck forever, for
        // example after the gate was removed as done.
        return false; // dangling gate: fail open
    }

    /** Re-apply the field each pulse while it stands; the bank runs only while it does. */
    private static boolean tickWhile(LivingEntity entity, Armed armed, List<Armed> armedList) {
        // A while-seal wrapping a seal ends once no live block gated by it remains.
        if (armed.nestedArmed && TriggerBlockData.readSeal(armed.inner).isPresent()) {
            boolean gateAlive = false;
            for (Armed other : armedList) {
                if (other.gateId == armed.id && !other.done) {
                    gateAlive = true;
                    break;
                }
            }
            if (!gateAlive) {
                armed.done = true;
                return true;
            }
        }
        boolean active = armed.gateOpen;
        if (!active) {
            // Let the applied effects lapse; pulse immediately when the condition returns.
            armed.pulseCooldown = 0;
            return false;
        }
        if (armed.bankTicks <= 0) {
            armed.done = true;
            return true;
        }
        // Post-decrement: a cooldown of 0 pulses on this tick, then it is set to 40, so pulses
        // fall every 41 active ticks; each pulse lasts 60 ticks, so the effects overlap and do not
        // blink.
        if (armed.pulseCooldown-- <= 0) {
            armed.pulseCooldown = WHILE_PULSE_TICKS;
            releasePulse(entity, armed);
        }
        // Bank drains only on ticks where the gate is open, so a closed condition pauses it.
        armed.bankTicks--;
        return false;
    }

    /** Rising-edge check for one polled trigger; true when it fired. */
    private static boolean tickOnEdges(LivingEntity entity, Armed armed) {
        if (!pollable(armed.trigger)) return false;
        boolean active = conditionActive(entity, armed);
        // Firing needs a false-to-true change; a condition already true when armed fires on the
        // first tick, because prevCondition starts false.
        boolean rising = active && !armed.prevCondition;
        armed.prevCondition = active;
        if (rising) {
            fire(entity, armed);
            return true;
        }
        return false;
    }

    // ----- event-driven triggers: feed fireEvent(), gated by trigger -----

    /** Fires every armed edge block matching {@code trigger} on {@code entity}. */
    public static void fireEvent(LivingEntity entity, PotionTrigger trigger) {
        // The applying flag blocks re-entry while an action's own effects are being applied, so an
        // effect added by a release cannot set off AFFLICTION or HEAL triggers on the same entity.
        if (entity.level().isClientSide() || applying) return;
        List<Armed> armedList = peek(entity);
        if (armedList == null || armedList.isEmpty()) return;
        boolean changed = false;
        // Snapshot iteration: fire() may nest-arm new seals, which must not disturb the loop.
        for (Armed armed : new java.util.ArrayList<>(armedList)) {
            if (!armed.done && !armed.suspendedNow && !armed.whileMode && armed.trigger == trigger) {
                fire(entity, armed);
                changed = true;
            }
        }
        if (changed) {
            armedList.removeIf(a -> a.done && a.fieldTtl <= 0);
            save(entity);
        }
    }

    private static void fire(LivingEntity entity, Armed armed) {
        boolean innerWholeSeal = TriggerBlockData.readSeal(armed.inner).isPresent();
        boolean innerMix = !innerWholeSeal && !TriggerBlockData.readBlocks(armed.inner).isEmpty();
        // Blocks nested by a field block get the field lifetime of 60 too, so they lapse along
        // with their field.
        int nestedFieldTtl = armed.fieldTtl > 0 ? FIELD_TTL_TICKS : 0;
        if (innerWholeSeal) {
            // An inner seal is armed in turn instead of releasing effects.
            arm(entity, armed.inner, armed.volumeMb, 0, nestedFieldTtl);
        } else if (innerMix) {
            // An inner mix arms its trigger blocks and also releases its effects.
            arm(entity, armed.inner, armed.volumeMb, 0, nestedFieldTtl);
            // An inner mix both arms its trigger blocks and releases the mix's own effects at full
            // strength.
            release(entity, armed, 1.0);
        } else {
            release(entity, armed, 1.0);
        }
        armed.done = true;
        feedback(entity, armed.inner.getInt("color"), true);
    }

    /** One-shot release of the inner composition's effects for the armed volume. */
    private static void release(LivingEntity entity, Armed armed, double factor) {
        java.util.Optional<MixedPotionComposition> comp = MixedPotionData.readComposition(armed.inner);
        if (comp.isEmpty()) return;
        List<MixedPotionComposition.Entry> entries = comp.get().effectsForBottle(armed.volumeMb);
        // Only field blocks record their effects, so those effects can be removed when the field
        // lapses.
        if (armed.fieldTtl > 0) rememberFieldApplied(entity, entries);
        applying = true;
        try {
            MixedPotionSprayEffects.applyScaled(entity, entries, factor, null, entity);
        } finally {
            applying = false;
        }
    }

    /** A field pulse: refresh timed effects, and arm a nested inner trigger once. */
    private static void releasePulse(LivingEntity entity, Armed armed) {
        boolean innerWholeSeal = TriggerBlockData.readSeal(armed.inner).isPresent();
        boolean innerMix = !innerWholeSeal && !TriggerBlockData.readBlocks(armed.inner).isEmpty();
        if (innerWholeSeal || innerMix) {
            // Armed on the first pulse, gated by this block so it only runs while this
            // field stands.
            if (!armed.nestedArmed) {
                armed.nestedArmed = true;
                // The nested payload is gated by this block's id, so it runs only while this
                // field's condition holds.
                arm(entity, armed.inner, armed.volumeMb, armed.id,
                        armed.fieldTtl > 0 ? FIELD_TTL_TICKS : 0);
            }
            // A whole inner seal applies no effects of its own.
            if (innerWholeSeal) return;
        }
        java.util.Optional<MixedPotionComposition> comp = MixedPotionData.readComposition(armed.inner);
        if (comp.isEmpty()) return;
        List<MixedPotionComposition.Entry> entries = comp.get().scaleToAmount(armed.volumeMb).entries();
        if (armed.fieldTtl > 0) rememberFieldApplied(entity, entries);
        applying = true;
        try {
            MixedPotionSprayEffects.refreshTimed(entity, entries, WHILE_PULSE_DURATION);
        } finally {
            applying = false;
        }
    }

    /** Effects a source field grants remember their lifetime, and are removed when it ends. */
    private static void rememberFieldApplied(LivingEntity entity,
            List<MixedPotionComposition.Entry> entries) {
        FieldApplied fa = FIELD_APPLIED.computeIfAbsent(entity.getUUID(), id -> new FieldApplied());
        // The lifetime is renewed on every application, so effects are removed 60 ticks after the
        // last one.
        fa.ttl = FIELD_TTL_TICKS; // renewed at every re-arm while the field stands
        for (MixedPotionComposition.Entry entry : entries) {
            // Instant effects are skipped because there is nothing left on the entity to remove.
            if (!com.quaberex.createpotionalchemy.potion.PotionEffects.isInstant(entry.effectId())) {
                fa.effectIds.add(entry.effectId());
            }
        }
    }

    private static void tickFieldApplied(LivingEntity entity) {
        FieldApplied fa = FIELD_APPLIED.get(entity.getUUID());
        if (fa == null) return;
        // Effects are removed only when the lifetime reaches zero; each tick counts it down once.
        if (--fa.ttl > 0) return;
        FIELD_APPLIED.remove(entity.getUUID());
        for (String id : fa.effectIds) {
            com.quaberex.createpotionalchemy.potion.PotionEffects.holder(id).ifPresent(entity::removeEffect);
        }
    }

    private static final int FIELD_TTL_TICKS = 60;
    private static final Map<UUID, FieldApplied> FIELD_APPLIED = new HashMap<>();

    private static final class FieldApplied {
        final java.util.Set<String> effectIds = new java.util.HashSet<>();
        int ttl;
    }

    private static boolean pollable(PotionTrigger trigger) {
        return switch (trigger) {
            case DELAY, LOW_HP, SURROUNDED, BLOCKING, SPRINTING, SUBMERGED, GLIDING, RIDING, STILL, SNEAKING,
                    IMPACT, LEVITATING, SUNLIGHT, DARKNESS, IGNITE, FROSTBITE, RAIN, THUNDERSTORM, SUFFOCATING,
                    MOON_PHASE, IN_NETHER, IN_END, STARVING, CURSED, BLESSED, CAST, NEAR_PLAYER, UNSEEN,
                    OMINOUS, ABOARD -> true;
            default -> false;
        };
    }

    private static boolean conditionActive(LivingEntity entity, Armed armed) {
        Level level = entity.level();
        BlockPos pos = entity.blockPosition();
        // The count is floored at 1 so a zero count still means one unit for every threshold
        // below.
        int n = Math.max(1, armed.count);
        return switch (armed.trigger) {
            // One second per count; a count of 3 fires after 60 active ticks.
            case DELAY -> armed.activeTicks >= n * 20L;
            // The health threshold is 15% plus 5% per count, capped at 50%. Example: count 3 fires
            // at or below 25% of max health.
            case LOW_HP -> entity.getHealth() <= entity.getMaxHealth() * Math.min(0.5f, 0.15f + 0.05f * n);
            case SURROUNDED -> level.getEntitiesOfClass(Monster.class,
                    entity.getBoundingBox().inflate(8.0), Monster::isAlive).size() >= n;
            case BLOCKING -> entity.isBlocking();
            case SPRINTING -> entity.isSprinting();
            case SUBMERGED -> entity.isUnderWater();
            case GLIDING -> entity.isFallFlying();
            case RIDING -> entity.isPassenger();
            // trackStillness updates the counter as a side effect, so it must run every tick the
            // trigger polls to count consecutive still ticks.
            case STILL -> trackStillness(entity, armed) >= n * 20;
            case SNEAKING -> entity.isCrouching();
            case IMPACT -> entity.horizontalCollision;
            case LEVITATING -> entity.hasEffect(net.minecraft.world.effect.MobEffects.LEVITATION);
            case SUNLIGHT -> level.isDay() && level.canSeeSky(pos);
            case DARKNESS -> level.getRawBrightness(pos, 0) <= 4;
            case IGNITE -> entity.isOnFire();
            case FROSTBITE -> entity.getTicksFrozen() > 0;
            case RAIN -> level.isRainingAt(pos);
            case THUNDERSTORM -> level.isThundering();
            case SUFFOCATING -> entity.isInWall() || entity.getAirSupply() <= 0;
            // Count 1 to 8 picks moon phase 0 to 7; higher counts wrap around modulo 8.
            case MOON_PHASE -> level.isNight() && level.getMoonPhase() == (n - 1) % 8;
            case IN_NETHER -> level.dimension() == Level.NETHER;
            case IN_END -> level.dimension() == Level.END;
            // Two food points per count; a count of 2 fires at food level 4 or below.
            case STARVING -> entity instanceof Player p && p.getFoodData().getFoodLevel() <= n * 2;
            case CURSED -> hasEffectKind(entity, false);
            case BLESSED -> hasEffectKind(entity, true);
            case CAST -> entity instanceof Player p && p.fishing != null;
            case NEAR_PLAYER -> !level.getEntitiesOfClass(Player.class,
                    entity.getBoundingBox().inflate(4.0 * n), p -> p != entity && p.isAlive()).isEmpty();
            case UNSEEN -> !level.getEntitiesOfClass(LivingEntity.class,
                    entity.getBoundingBox().inflate(8.0),
                    e -> e != entity && e.isAlive() && e.isInvisible()).isEmpty();
            case OMINOUS -> entity.hasEffect(net.minecraft.world.effect.MobEffects.BAD_OMEN)
                    || (level instanceof ServerLevel server && server.getRaidAt(pos) != null);
            // Riding a Create contraption or an Aeronautics / Simulated vessel.
            case ABOARD -> entity.getVehicle() != null && (
                    entity.getVehicle() instanceof com.simibubi.create.content.contraptions.AbstractContraptionEntity
                            || aeronauticsVessel(entity.getVehicle()));
            default -> false; // event-driven triggers never poll
        };
    }

    /** A Create Aeronautics / Simulated vessel, matched by package name rather than
     *  linked against either mod's API. */
    private static boolean aeronauticsVessel(net.minecraft.world.entity.Entity vehicle) {
        String cls = vehicle.getClass().getName();
        // The class name prefixes are matched so neither vessel mod is needed at runtime.
        return cls.startsWith("dev.eriksonn.aeronautics") || cls.startsWith("dev.simulated_team.simulated");
    }

    private static boolean hasEffectKind(LivingEntity entity, boolean beneficial) {
        for (MobEffectInstance effect : entity.getActiveEffects()) {
            if (effect.getEffect().value().isBeneficial() == beneficial) return true;
        }
        return false;
    }

    private static int trackStillness(LivingEntity entity, Armed armed) {
        // Still means on the ground with squared speed below 1.0E-5; any movement resets the
        // counter to 0.
        boolean still = entity.getDeltaMovement().lengthSqr() < 1.0E-5 && entity.onGround();
        armed.stillTicks = still ? armed.stillTicks + 1 : 0;
        return armed.stillTicks;
    }

    // ----- event-driven hooks (NeoForge listeners) -----

    public static void onDamage(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        fireEvent(victim, PotionTrigger.WOUND);
        Entity direct = event.getSource().getDirectEntity();
        if (direct instanceof Projectile) {
            fireEvent(victim, PotionTrigger.PROJECTILE_DAMAGE);
        }
        if (event.getSource().is(DamageTypeTags.IS_EXPLOSION)) {
            fireEvent(victim, PotionTrigger.EXPLOSION);
        }
        if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != victim) {
            if (direct == attacker) {
                fireEvent(attacker, PotionTrigger.STRIKE);
            } else if (direct instanceof Projectile) {
                fireEvent(attacker, PotionTrigger.PROJECTILE_HIT);
            }
        }
    }

    public static void onDeath(LivingDeathEvent event) {
        if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != event.getEntity()) {
            fireEvent(attacker, PotionTrigger.KILL);
        }
    }

    public static void onKnockback(LivingKnockBackEvent event) {
        fireEvent(event.getEntity(), PotionTrigger.KNOCKBACK);
    }

    public static void onJump(net.neoforged.neoforge.event.entity.living.LivingEvent.LivingJumpEvent event) {
        fireEvent(event.getEntity(), PotionTrigger.JUMP);
    }

    public static void onFall(net.neoforged.neoforge.event.entity.living.LivingFallEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // The required fall distance shrinks as the trigger's count grows, down to one block.
        List<Armed> list = peek(event.getEntity());
        if (list == null) return;
        for (Armed armed : new java.util.ArrayList<>(list)) {
            if (armed.done || armed.suspendedNow || armed.whileMode
                    || armed.trigger != PotionTrigger.LANDING) continue;
            // Required fall distance is 3 blocks, 0.5 less for each count above 1, never below 1.
            // Example: count 3 needs 2 blocks.
            float need = Math.max(1.0f, 3.0f - 0.5f * (armed.count - 1));
            if (event.getDistance() >= need) fire(event.getEntity(), armed);
        }
        list.removeIf(a -> a.done && a.fieldTtl <= 0);
        // The save runs even when nothing fired, so a fall also writes the list and refreshes the
        // HUD.
        save(event.getEntity());
    }

    public static void onHeal(net.neoforged.neoforge.event.entity.living.LivingHealEvent event) {
        // Heals done by a trigger's own release do not fire HEAL, and zero heals are ignored.
        if (!applying && event.getAmount() > 0) {
            fireEvent(event.getEntity(), PotionTrigger.HEAL);
        }
    }

    public static void onEffectAdded(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Added event) {
        if (!applying) {
            fireEvent(event.getEntity(), PotionTrigger.AFFLICTION);
        }
    }

    public static void onEffectExpired(net.neoforged.neoforge.event.entity.living.MobEffectEvent.Expired event) {
        fireEvent(event.getEntity(), PotionTrigger.EXPIRE);
    }

    public static void onBlockBreak(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent event) {
        // Breaks caused by area breaking do not fire BLOCK_BREAK here.
        if (event.getPlayer() != null && !CreatePotionAlchemyNeoForge.isAoeBreaking()) {
            fireEvent(event.getPlayer(), PotionTrigger.BLOCK_BREAK);
        }
    }

    public static void onUseItemFinish(
            net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent.Finish event) {
        // Food-component items only.
        if (event.getItem().has(net.minecraft.core.component.DataComponents.FOOD)) {
            fireEvent(event.getEntity(), PotionTrigger.FEAST);
        }
    }

    public static void onPickup(net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Post event) {
        fireEvent(event.getPlayer(), PotionTrigger.PICKUP);
    }

    public static void onWake(net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent event) {
        fireEvent(event.getEntity(), PotionTrigger.WAKE);
    }

    public static void onFished(net.neoforged.neoforge.event.entity.player.ItemFishedEvent event) {
        fireEvent(event.getEntity(), PotionTrigger.CATCH);
    }

    public static void onTotem(net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent event) {
        fireEvent(event.getEntity(), PotionTrigger.TOTEM);
    }

    public static void onChangeTarget(
            net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent event) {
        if (event.getNewAboutToBeSetTarget() instanceof LivingEntity target) {
            fireEvent(target, PotionTrigger.TARGETED);
        }
    }

    /** Re-persist armed blocks when an entity leaves the level mid-bank. */
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entity) || event.getLevel().isClientSide()) return;
        FIELD_APPLIED.remove(entity.getUUID());
        // The cache entry is dropped and the list written to persistent data, so a reloaded entity
        // rebuilds from NBT through peek().
        List<Armed> list = ARMED.remove(entity.getUUID());
        if (list != null && !list.isEmpty()) {
            write(entity, list);
        }
    }

    private static boolean hasTickingBank(List<Armed> armedList) {
        for (Armed a : armedList) {
            if (a.whileMode && !a.done) return true;
        }
        return false;
    }

    /** Full reset on respawn: armed blocks and field effects do not carry over. */
    public static void onRespawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FIELD_APPLIED.remove(player.getUUID());
        ARMED.remove(player.getUUID());
        player.getPersistentData().remove(ENTITY_KEY);
        syncHud(player, java.util.List.of());
    }

    /** Wipe every armed block on this entity. */
    public static void clearArmed(LivingEntity entity) {
        FIELD_APPLIED.remove(entity.getUUID());
        boolean had = ARMED.remove(entity.getUUID()) != null;
        if (entity.getPersistentData().contains(ENTITY_KEY, Tag.TAG_LIST)) {
            entity.getPersistentData().remove(ENTITY_KEY);
            had = true;
        }
        if (had) syncHud(entity, java.util.List.of());
    }

    // ----- persistence -----

    private static List<Armed> list(LivingEntity entity) {
        return ARMED.computeIfAbsent(entity.getUUID(), id -> read(entity));
    }

    /** The cached list without creating one, or null when no cache exists AND no NBT data exists. */
    private static List<Armed> peek(LivingEntity entity) {
        List<Armed> cached = ARMED.get(entity.getUUID());
        if (cached != null) return cached;
        // Without a cache or stored list, no empty list is created, so entities with nothing armed
        // cost a single map lookup per tick.
        if (!entity.getPersistentData().contains(ENTITY_KEY, Tag.TAG_LIST)) return null;
        return list(entity);
    }

    private static void save(LivingEntity entity) {
        List<Armed> list = ARMED.get(entity.getUUID());
        if (list == null) return;
        // Done blocks still inside a field lifetime are kept here and skipped by write().
        list.removeIf(a -> a.done && a.fieldTtl <= 0);
        if (list.isEmpty()) {
            ARMED.remove(entity.getUUID());
            entity.getPersistentData().remove(ENTITY_KEY);
            syncHud(entity, List.of());
            return;
        }
        write(entity, list);
        syncHud(entity, list);
    }

    /** Mirrors the live armed blocks to a server player's HUD; other entities are skipped. */
    private static void syncHud(LivingEntity entity, List<Armed> list) {
        if (!(entity instanceof ServerPlayer player)) return;
        List<TriggerHudSync.Entry> entries = new java.util.ArrayList<>(list.size());
        for (Armed armed : list) {
            if (armed.done) continue;
            List<net.minecraft.network.chat.Component> info = new java.util.ArrayList<>();
            info.add(net.minecraft.network.chat.Component.literal(
                    armed.trigger.displayName(armed.whileMode)));
            info.addAll(MixedPotionTooltip.lines(armed.inner, armed.volumeMb, false));
            entries.add(new TriggerHudSync.Entry(armed.trigger.catalystItem(),
                    armed.trigger.label(), info, armed.whileMode, armed.gateOpen,
                    armed.suspendedNow, remainingTimerTicks(armed)));
        }
        TriggerHudSync.sync(player, entries);
    }

    /** Only the DELAY trigger has a known time left (-1 = hide). */
    private static int remainingTimerTicks(Armed armed) {
        if (armed.trigger != PotionTrigger.DELAY) return -1;
        int total = Math.max(1, armed.count) * 20;
        int remaining = total - armed.activeTicks;
        return remaining > 0 ? remaining : -1;
    }

    private static void write(LivingEntity entity, List<Armed> list) {
        ListTag tag = new ListTag();
        for (Armed armed : list) {
            // Field blocks are not persisted, as their field must keep re-arming them after a
            // reload anyway.
            if (armed.done || armed.fieldTtl > 0) continue; // field blocks die with their field
            CompoundTag entry = new CompoundTag();
            entry.putString("id", armed.trigger.id());
            entry.putInt("block_id", armed.id);
            if (armed.gateId != 0) entry.putInt("gate", armed.gateId);
            entry.putInt("count", armed.count);
            if (armed.whileMode) {
                entry.putBoolean("while", true);
                entry.putInt("bank", armed.bankTicks);
            }
            entry.put("inner", armed.inner);
            entry.putInt("volume", armed.volumeMb);
            entry.putInt("active", armed.activeTicks);
            tag.add(entry);
        }
        entity.getPersistentData().put(ENTITY_KEY, tag);
    }

    private static List<Armed> read(LivingEntity entity) {
        List<Armed> list = new java.util.ArrayList<>();
        ListTag tag = entity.getPersistentData().getList(ENTITY_KEY, Tag.TAG_COMPOUND);
        for (int i = 0; i < tag.size(); i++) {
            CompoundTag entry = tag.getCompound(i);
            java.util.Optional<PotionTrigger> trigger = PotionTrigger.byId(entry.getString("id"));
            if (trigger.isEmpty()) continue;
            Armed armed = new Armed();
            armed.trigger = trigger.get();
            armed.id = entry.getInt("block_id");
            armed.gateId = entry.getInt("gate");
            // Count and volume are floored at 1 on load, matching what arm() guarantees for new
            // blocks.
            armed.count = Math.max(1, entry.getInt("count"));
            armed.whileMode = entry.getBoolean("while");
            armed.bankTicks = entry.getInt("bank");
            armed.inner = entry.getCompound("inner");
            armed.volumeMb = Math.max(1, entry.getInt("volume"));
            armed.activeTicks = entry.getInt("active");
            list.add(armed);
        }
        return list;
    }

    // ----- feedback -----

    private static void feedback(LivingEntity entity, int color, boolean fired) {
        if (!(entity.level() instanceof ServerLevel sl)) return;
        ColorParticleOption particle = ColorParticleOption.create(net.minecraft.core.particles.ParticleTypes.ENTITY_EFFECT,
                0xFF000000 | (color & 0xFFFFFF));
        sl.sendParticles(particle, entity.getX(), entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(),
                fired ? 14 : 6, 0.3, 0.4, 0.3, 0.0);
        if (fired) {
            sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.PLAYERS, 0.7f, 1.4f);
        }
    }

    /**
     * Fizzle feedback: when an armed blend expires unused, it dissipates as a little smoke
     * puff with a quiet extinguish sound — no effect.
     */
    private static void fizzle(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel sl)) return;
        sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SMOKE, entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.6, entity.getZ(), 10, 0.25, 0.35, 0.25, 0.01);
        sl.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.FIRE_EXTINGUISH,
                SoundSource.PLAYERS, 0.4f, 1.6f);
    }

    // ----- helpers -----

    private static CompoundTag stackData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // The tag is copied, so reading it never alters the stack's data.
        return data == null ? new CompoundTag() : data.copyTag();
    }

    private static final class Armed {
        int id; // nonzero identity; gated blocks reference it through gateId
        int gateId; // 0 = free; else the id of the while-seal that nested this block
        PotionTrigger trigger;
        int count;
        boolean whileMode;
        int bankTicks;
        CompoundTag inner;
        int volumeMb;
        int activeTicks;
        boolean done; // fired, expired or used up
        int fieldTtl; // > 0: lifetime of a block applied by a field (see armFromField)
        boolean prevCondition; // last evaluated condition (rising-edge detection)
        boolean nestedArmed; // a while-seal has armed its inner payload
        int stillTicks;
        int pulseCooldown;
        boolean gateOpen; // this tick's evaluated open-state (while-seals)
        boolean suspendedNow; // recomputed every tick from the gate chain
    }
}
