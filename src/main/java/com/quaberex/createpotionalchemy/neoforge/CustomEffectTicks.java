/*
 * Per-tick behaviour for the mod's custom potion effects on living entities. tick() returns early
 * for spectators, and when no effect is active it tears down leftover state. Otherwise it calls
 * one handler per held effect in a fixed order; where an effect leaves state behind, its absence
 * calls the matching cleanup. State that must last across ticks is kept in each entity's
 * persistent-data CompoundTag under prefixed string keys, or in transient attribute modifiers with
 * fixed ids. Several public methods (anchorRecallNow, blinkNow, doppelgangerNow, breakBlockform,
 * hemorrhage, poundArmed, charmedRetaliate) are entry points for other code and read or write
 * those same keys. Most handlers throttle themselves with tickCount modulo checks or with
 * cooldowns stored as absolute game times.
 */
package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.neoforge.mixin.LivingEntityParticlesAccessor;
import com.quaberex.createpotionalchemy.potion.EffectPower;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Static-only holder; the private constructor below prevents instances.
 */
public final class CustomEffectTicks {

    private CustomEffectTicks() {}

    // Momentum ramp counter, written while grounded, cleared when standing
    // still. Same for the rift dash's "armed" flag below.
    private static final String MOMENTUM_RAMP = "create_potioneering_momentum";
    /**
     * Set true while sprinting on the ground and false right after a rift step fires, so each jump
     * can teleport at most once until the player lands again.
     */
    private static final String RIFT_READY = "create_potioneering_rift_ready";

    /**
     * The presence of ANCHOR_X is what every cleanup path tests to decide that an anchor is
     * stored; X, Y, Z and DIM are always written together by anchorRecall.
     */
    private static final String ANCHOR_X = "create_potioneering_anchor_x";
    private static final String ANCHOR_Y = "create_potioneering_anchor_y";
    private static final String ANCHOR_Z = "create_potioneering_anchor_z";
    private static final String ANCHOR_TIMER = "create_potioneering_anchor_t";
    /**
     * Dimension id string; a mismatch with the current dimension makes anchorRecall overwrite the
     * anchor and makes anchorRecallNow refuse to teleport.
     */
    private static final String ANCHOR_DIM = "create_potioneering_anchor_dim";
    private static final String DOPPEL_TIMER = "create_potioneering_doppel_t";
    /**
     * Absolute game time before which no decoy may spawn; shared by the mob path (200-tick
     * spacing) and doppelgangerNow (160-tick spacing), so one cooldown governs both.
     */
    private static final String DOPPEL_CD = "create_potioneering_doppel_cd";
    /**
     * Stored on the pet: UUID of the item entity it is currently carrying.
     */
    private static final String FETCH_CARRY = "create_potioneering_fetch_carry";
    /**
     * Stored on the item: UUID of the pet that has claimed it, so other pets skip it while that
     * claimer lives.
     */
    private static final String FETCH_CLAIM = "create_potioneering_fetch_claim";
    /**
     * Consecutive still ticks counted while a broken blockform re-arms; reset to 0 by any
     * movement, swing or water contact.
     */
    private static final String BLOCKFORM_STILL = "create_potioneering_blockform_still";
    /**
     * Stack count that multiplies bleed damage; bleed treats a missing or zero value as one stack,
     * and the key is dropped when Bleeding ends.
     */
    public static final String BLEED_STACKS = "create_potioneering_bleed_stacks";
    /**
     * Tether anchor mirrors the anchor-recall layout: X, Y, Z and DIM are written together, and
     * TETHER_TIMER counts consecutive crouch ticks.
     */
    private static final String TETHER_X = "create_potioneering_tether_x";
    private static final String TETHER_Y = "create_potioneering_tether_y";
    private static final String TETHER_Z = "create_potioneering_tether_z";
    private static final String TETHER_TIMER = "create_potioneering_tether_t";
    private static final String TETHER_DIM = "create_potioneering_tether_dim";
    /**
     * Set only while the current absorption came from shieldskin, so revertShieldskin subtracts
     * nothing from absorption granted by anything else.
     */
    private static final String SHIELD_GRANTED = "create_potioneering_shield_on";
    /**
     * Ticks spent with no absorption; reaching 100 grows a new shield.
     */
    private static final String SHIELD_METER = "create_potioneering_shield_meter";
    /**
     * Absorption amount shieldskin last granted; revertShieldskin subtracts exactly this much.
     */
    private static final String SHIELD_AMT = "create_potioneering_shield_amount";
    /**
     * Absolute game time until which this entity can't receive the potato; set on the passer so it
     * can't be handed straight back.
     */
    private static final String POTATO_CD = "create_potioneering_potato_cd";
    /**
     * Pass count carried by the current holder; each pass increments it and lengthens the next
     * fuse.
     */
    private static final String POTATO_PASSES = "create_potioneering_potato_passes";
    /**
     * Base fuse of a passed potato in ticks; with POTATO_PASS_BONUS the third pass gives 200 + 100
     * × 3 = 500 ticks.
     */
    public static final int POTATO_FUSE = 200;
    public static final int POTATO_PASS_BONUS = 100;
    /**
     * Gaze build-up on a watched mob; GAZE_TICK holds the game time of the last check that saw it.
     */
    private static final String GAZE_STACKS = "create_potioneering_gaze_stk";
    private static final String GAZE_TICK = "create_potioneering_gaze_tick";
    /**
     * Absolute game time at which blink can next fire.
     */
    private static final String BLINK_CD = "create_potioneering_blink_cd";
    private static final int BLINK_RANGE = 15;
    /**
     * Player toggle: when true, cloud walker places nothing.
     */
    private static final String CLOUD_OFF = "create_potioneering_cloud_off";
    /**
     * Light at 10 or above blinds under Cave Sense, 7 or below grants night vision; levels 8 and 9
     * change nothing, so effects don't flicker at the boundary.
     */
    private static final int BRIGHT_LIGHT = 10;
    private static final int DIM_LIGHT = 7;
    /**
     * Stored on a projectile: the speed factor it was slowed by, needed to undo the slowdown
     * exactly on release.
     */
    private static final String DILATED = "create_potioneering_dilated";
    /**
     * Stored on a fireball-type projectile: its accelerationPower before dilation, restored on
     * release.
     */
    private static final String DILATED_POWER = "create_potioneering_dilated_power";
    /**
     * Holder flag set every tick while Time Dilation runs, so the field's projectiles are released
     * once the effect is gone.
     */
    private static final String DILATING = "create_potioneering_dilating";
    private static final double BOND_REACH = 16.0;
    private static final double DEFLECT_REACH = 4.0;
    /**
     * Game time of the latest tick the holder was crouching in mid-air; poundArmed compares
     * against it.
     */
    private static final String POUND_ARMED = "create_potioneering_pound_armed";
    /**
     * Gravity flux phase: direction flag, game time of the next flip, pull strength, and the Y at
     * which the current phase began.
     */
    private static final String GFLUX_UP = "create_potioneering_gflux_up";
    private static final String GFLUX_TICK = "create_potioneering_gflux_tick";
    private static final String GFLUX_MAG = "create_potioneering_gflux_mag";
    private static final String GFLUX_START_Y = "create_potioneering_gflux_start_y";
    /**
     * Berserk stacks and the game time they were last updated; berserk only counts stacks whose
     * time is within 60 ticks.
     */
    private static final String BERSERK_STACKS = "create_potioneering_berserk_stk";
    private static final String BERSERK_TICK = "create_potioneering_berserk_tick";
    /**
     * Fixed modifier ids let the code find and remove its own modifier without touching others on
     * the same attribute.
     */
    private static final ResourceLocation BERSERK_AS =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "berserk_attack_speed");
    private static final ResourceLocation ADRENALINE_DMG =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "adrenaline_damage");
    /**
     * Frostbite stack count; 5 or more freezes the entity solid.
     */
    public static final String FROSTBITE_STACKS = "create_potioneering_frostbite_stk";
    /**
     * Set once the frozen threshold is first reached, so the freeze sound plays only on that tick.
     */
    public static final String FROSTBITE_FROZEN = "create_potioneering_frostbite_frozen";
    /**
     * Game time at which Homeward began; cleared whenever the effect is absent.
     */
    public static final String HOMEWARD_START = "create_potioneering_homeward_start";
    /**
     * UUID of the player that charmed this mob; drives charm, sameCharmer and charmedBy.
     */
    public static final String CHARM_OWNER = "create_potioneering_charm_owner";
    /**
     * Absolute game time until which Hemorrhage is cancelled on arrival.
     */
    private static final String HEMORRHAGE_CD = "create_potioneering_hemorrhage_cd";
    /**
     * 3600 ticks is three minutes at 20 ticks per second.
     */
    private static final int HEMORRHAGE_LOCKOUT_TICKS = 3600;
    /**
     * Horizontal distance moved since the last once-a-second check, built from the last recorded X
     * and Z.
     */
    private static final String RUPTURE_ACCUM = "create_potioneering_rupture_acc";
    private static final String RUPTURE_X = "create_potioneering_rupture_x";
    private static final String RUPTURE_Z = "create_potioneering_rupture_z";
    /**
     * Step-height modifier id placed on a galloping rider's mount.
     */
    private static final ResourceLocation GALLOP_STEP =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "gallop_step");

    /**
     * Clears state left behind by effects once the entity has none
     * active: attribute modifiers, stored markers and stand-in forms.
     */
    private static void povForEntity(LivingEntity e) {
        // Reset effect-backed modifiers so nothing dangles after the effect drops.
        AttributeInstance aDmg = e.getAttribute(Attributes.ATTACK_DAMAGE);
        // Checked before removal so only a modifier this code added is touched.
        if (aDmg != null && aDmg.getModifier(ADRENALINE_DMG) != null) {
            aDmg.removeModifier(ADRENALINE_DMG);
        }
        AttributeInstance aAs = e.getAttribute(Attributes.ATTACK_SPEED);
        if (aAs != null && aAs.getModifier(BERSERK_AS) != null) {
            aAs.removeModifier(BERSERK_AS);
        }
        // No-op unless SHIELD_GRANTED is set; otherwise takes back exactly the absorption
        // shieldskin granted.
        revertShieldskin(e);
        var pd = e.getPersistentData();
        // Each key test below stands for one effect's stored state; the same cleanups run per
        // effect in tick when that single effect drops while others remain.
        if (pd.contains(TETHER_X)) clearTether(pd);
        if (pd.contains(PETRIFY_YAW)) unpetrify(e);
        // Fuse counter and swell are dropped together, so a later Volatile effect starts again
        // from fuse 1 at normal scale.
        if (pd.contains(VOLATILE_FUSE)) {
            pd.remove(VOLATILE_FUSE);
            clearVolatileSwell(e);
        }
        if (pd.contains(ANCHOR_X)) clearAnchor(pd);
        // Releases projectiles this holder slowed, within 48 blocks.
        if (pd.getBoolean(DILATING)) releaseDilated(e);
        if (pd.contains("create_potioneering_reorient_up")) Reorient.clear(e);
        // wakeFromKnockout adds Sleepless, so the entity leaves this no-effects path holding one
        // active effect.
        if (pd.getBoolean(KNOCKOUT_OUT)) wakeFromKnockout(e);
        // A stand-in whose polymorph has dropped reverts to the original.
        if (pd.contains(POLY_ORIGINAL)) unpolymorph(e);
        if (pd.contains(POLY_WILD_TYPE)) pd.remove(POLY_WILD_TYPE);
        // Polymorph granted abilities die with the form.
        PolymorphAbilities.clear(e);
    }

    /**
     * Adds {@code effect} only when absent, at a different amplifier, or
     * below half of {@code duration}, so a running effect isn't restarted
     * every tick.
     */
    private static void topUp(LivingEntity e, Holder<MobEffect> effect, int duration, int amplifier,
            boolean ambient, boolean particles, boolean icon) {
        // Example with duration 40: a matching instance is refreshed only once fewer than 20 ticks
        // remain; a differing amplifier or no instance adds at once.
        MobEffectInstance cur = e.getEffect(effect);
        if (cur == null || cur.getAmplifier() != amplifier || cur.getDuration() < duration / 2) {
            e.addEffect(new MobEffectInstance(effect, duration, amplifier, ambient, particles, icon));
        }
    }

    public static void tick(LivingEntity e) {
        // Spectators are skipped.
        if (e instanceof Player sp && sp.isSpectator()) return;

        // No active effects: clean up leftover state and stop.
        if (e.getActiveEffects().isEmpty()) {
            // Runs on every tick an entity has no effects, so each cleanup below must be cheap and
            // do nothing when its state is absent.
            povForEntity(e);
            DisguiseSync.clear(e);
            return;
        }

        DisguiseSync.sync(e);

        // Disguise effects hide the effect particles unless revealed.
        if ((e.hasEffect(ModEffects.MOB_MASK) || e.hasEffect(ModEffects.BLOCKFORM)
                || e.hasEffect(ModEffects.VEIL) || e.hasEffect(ModEffects.CLOAK))
                && !e.hasEffect(ModEffects.REVEAL)) {
            // Writes an empty particle list straight into the synced entity data through the
            // accessor, hiding the swirl; it is redone every tick the condition holds.
            e.getEntityData().set(LivingEntityParticlesAccessor.createPotionAlchemy$effectParticles(), List.of());
        }

        // Polymorph{,_wild}: a mob is swapped for a stand-in; stop once swapped.
        if (polymorphed(e)) {
            if (polymorph(e)) return;
            // Players keep their form's abilities.
            if (e instanceof Player pp) PolymorphAbilities.tick(pp);
        } else {
            // Not polymorphed: tear down polymorph leftovers.
            var pd = e.getPersistentData();
            // Stand-in left over after polymorph's effect expired.
            if (pd.contains(POLY_ORIGINAL)) {
                unpolymorph(e);
                return;
            }
            if (pd.contains(POLY_WILD_TYPE)) pd.remove(POLY_WILD_TYPE);
            PolymorphAbilities.clear(e);
        }

        if (e.hasEffect(ModEffects.CLARITY)) clarity(e);
        MobEffectInstance corrosion = e.getEffect(ModEffects.CORROSION);
        // These handlers take the amplifier straight from the instance; the others query it
        // through EffectPower.
        if (corrosion != null) corrosion(e, corrosion.getAmplifier());
        MobEffectInstance acid = e.getEffect(ModEffects.ACID);
        if (acid != null) acidBurn(e, acid.getAmplifier());
        MobEffectInstance buoyancy = e.getEffect(ModEffects.BUOYANCY);
        if (buoyancy != null) buoyancy(e, buoyancy.getAmplifier());
        MobEffectInstance combustion = e.getEffect(ModEffects.COMBUSTION);
        if (combustion != null) combustion(e, combustion.getAmplifier());
        MobEffectInstance volatile_ = e.getEffect(ModEffects.VOLATILE);
        // Effect gone mid-fuse: drop the counter and the swell so the entity shrinks back to
        // normal.
        if (volatile_ != null) detonate(e, volatile_.getAmplifier());
        else if (e.getPersistentData().contains(VOLATILE_FUSE)) {
            e.getPersistentData().remove(VOLATILE_FUSE);
            clearVolatileSwell(e);
        }
        if (e.hasEffect(ModEffects.CHILLY)) chilly(e);
        if (e.hasEffect(ModEffects.SPROUT)) sprout(e);
        if (e.hasEffect(ModEffects.ERODE)) erode(e);
        if (e.hasEffect(ModEffects.WARMTH)) warmth(e);
        MobEffectInstance staticCharge = e.getEffect(ModEffects.STATIC);
        if (staticCharge != null) staticShock(e, staticCharge.getAmplifier());
        if (e.hasEffect(ModEffects.GILLS)) gills(e);
        if (!(e instanceof Player) && e.hasEffect(ModEffects.INVERSION)) {
            // Inversion lifts non-player entities.
            Vec3 m = e.getDeltaMovement();
            // Adds 0.14 upward per tick, capped at 0.4, so from rest it reaches the cap on the
            // third tick before other motion is applied.
            e.setDeltaMovement(m.x, Math.min(m.y + 0.14, 0.4), m.z);
            e.hasImpulse = true;
            // Fall distance is zeroed every tick so the height gained doesn't count toward fall
            // damage.
            e.resetFallDistance();
        }
        if (e.hasEffect(ModEffects.PHASING)) phasing(e);
        if (e.hasEffect(ModEffects.BURY)) bury(e);
        if (e.hasEffect(ModEffects.HUNTED)) hunted(e);
        if (e.hasEffect(ModEffects.GREEN_THUMB)) greenThumb(e);
        if (e.hasEffect(ModEffects.GLUTTONY)) gluttony(e);
        if (e.hasEffect(ModEffects.CAVE_SENSE)) caveVision(e);
        if (e.hasEffect(ModEffects.CLIFFGRIP)) cliffgrip(e);
        if (e.hasEffect(ModEffects.PHOTOSYNTHESIS)) photosynthesis(e);
        // Clears powder-snow freezing every tick the effect is held.
        if (e.hasEffect(ModEffects.ACCLIMATED)) e.setTicksFrozen(0);
        if (e.hasEffect(ModEffects.TIDEWALKER)) tidewalker(e);
        if (e.hasEffect(ModEffects.VERTIGO)) vertigo(e);
        if (e.hasEffect(ModEffects.SUNBURN)) sunburn(e);
        if (e.hasEffect(ModEffects.ICY_TREAD)) icyTread(e);
        if (e.hasEffect(ModEffects.SHADOWMELD)) shadowmeld(e);
        if (e.hasEffect(ModEffects.RESONANT)) resonant(e);
        if (e.hasEffect(ModEffects.OVERCLOCK)) overclock(e);
        if (e.hasEffect(ModEffects.MOMENTUM)) momentum(e);
        if (e.hasEffect(ModEffects.PETRIFY)) petrify(e);
        else if (e.getPersistentData().contains(PETRIFY_YAW)) unpetrify(e);
        // A petrified or slumbering survival player climbs into a boat they touch.
        if ((e instanceof ServerPlayer sp) && !e.isPassenger() && e.tickCount % 10 == 0 && !sp.isCreative()
                && !sp.isSpectator() && (e.hasEffect(ModEffects.PETRIFY) || e.hasEffect(ModEffects.SLUMBER))
                && e.level() instanceof ServerLevel boatLevel) {
            for (Boat b : boatLevel.getEntitiesOfClass(
                    Boat.class, e.getBoundingBox().inflate(0.4))) {
                // Stops at the first boat that accepts the player.
                if (sp.startRiding(b)) break;
            }
        }
        if (e.hasEffect(ModEffects.HOTBAR_SHUFFLE)) hotbarShuffle(e);
        if (e.hasEffect(ModEffects.RIFT_STEP)) riftStep(e);
        if (!e.hasEffect(ModEffects.REORIENT)) Reorient.clear(e);
        if (e.hasEffect(ModEffects.ANCHOR_RECALL)) anchorRecall(e);
        else if (e.getPersistentData().contains(ANCHOR_X)) clearAnchor(e.getPersistentData());
        if (e.hasEffect(ModEffects.SLIME_FORM)) slimeForm(e);
        if (e.hasEffect(ModEffects.TRADE_TONGUE)) tradeTongue(e);
        if (e.hasEffect(ModEffects.DOPPELGANGER)) doppelganger(e);
        if (e.hasEffect(ModEffects.PHANTOM_LEGION)) phantomLegion(e);
        if (e.hasEffect(ModEffects.BLOCKFORM)) blockform(e);
        else if (e.getPersistentData().contains(BLOCKFORM_BROKEN)) e.getPersistentData().remove(BLOCKFORM_BROKEN); // re-arms now the effect is gone
        if (e.hasEffect(ModEffects.ANTIGRAVITY)) antigravGas(e);
        if (e.hasEffect(ModEffects.SLUMBER)) knockoutGas(e);
        else if (e.getPersistentData().getBoolean(KNOCKOUT_OUT)) wakeFromKnockout(e); // effect ended mid-knockout
        if (e.hasEffect(ModEffects.VACUUM)) vacuum(e);
        if (e.hasEffect(ModEffects.HIGHLY_FLAMMABLE)) highlyFlammable(e);
        if (e.hasEffect(ModEffects.MAGNETIZED)) magnetized(e);
        if (e.hasEffect(ModEffects.VERDANCE)) verdance(e);
        if (e.hasEffect(ModEffects.DELVE)) delve(e);
        if (e.hasEffect(ModEffects.ECHOLOCATION)) echolocation(e);
        if (e.hasEffect(ModEffects.CONDUIT_BLESSING)) conduitBlessing(e);
        if (e.hasEffect(ModEffects.DEEP_DELVER)) deepDelver(e);
        if (e.hasEffect(ModEffects.HYDROPHOBIA)) hydrophobia(e);
        if (e.hasEffect(ModEffects.HIBERNATE)) hibernate(e);
        if (e.hasEffect(ModEffects.ADRENALINE)) adrenaline(e);
        else {
            AttributeInstance aDmg = e.getAttribute(Attributes.ATTACK_DAMAGE);
            // Adrenaline gone: its damage modifier comes off so the bonus doesn't persist.
            if (aDmg != null && aDmg.getModifier(ADRENALINE_DMG) != null) aDmg.removeModifier(ADRENALINE_DMG);
        }
        if (e.hasEffect(ModEffects.MEDUSA_GAZE)) medusaGaze(e);
        if (e.hasEffect(ModEffects.MONUMENT)) monument(e);
        if (e.hasEffect(ModEffects.QUICKSAND)) quicksand(e);
        // Enervate keeps Mining Fatigue III up for 40 ticks, refreshed through topUp.
        if (e.hasEffect(ModEffects.ENERVATE)) topUp(e, MobEffects.DIG_SLOWDOWN, 40, 2, false, false, true);
        if (e.hasEffect(ModEffects.CONTAGION)) contagion(e);
        if (e.hasEffect(ModEffects.MAGMA_WALKER)) magmaWalker(e);
        if (e.hasEffect(ModEffects.SPIDER_CLIMB)) spiderClimb(e);
        if (e.hasEffect(ModEffects.SOLAR_FLARE)) solarFlare(e);
        if (e.hasEffect(ModEffects.TIME_DILATION)) timeDilation(e);
        else if (e.getPersistentData().getBoolean(DILATING)) releaseDilated(e);
        if (e.hasEffect(ModEffects.ENDER_TETHER)) enderTether(e);
        else if (e.getPersistentData().contains(TETHER_X)) clearTether(e.getPersistentData());
        if (e.hasEffect(ModEffects.HOLLOW_STEP)) hollowStep(e);
        if (e.hasEffect(ModEffects.EVIL_OMEN)) evilOmen(e);
        if (e.hasEffect(ModEffects.SHIELDSKIN)) shieldskin(e);
        else revertShieldskin(e);
        if (e.hasEffect(ModEffects.BERSERK)) berserk(e);
        else {
            AttributeInstance aAs = e.getAttribute(Attributes.ATTACK_SPEED);
            // Berserk gone: the attack-speed modifier is removed.
            if (aAs != null && aAs.getModifier(BERSERK_AS) != null) aAs.removeModifier(BERSERK_AS);
        }
        if (e.hasEffect(ModEffects.GROUND_POUND)) groundPound(e);
        if (e.hasEffect(ModEffects.SHADOW_DANCE)) shadowDance(e);
        if (e.hasEffect(ModEffects.RISE)) rise(e);
        if (e.hasEffect(ModEffects.SOAR)) soar(e);
        if (e.hasEffect(ModEffects.REVEAL) && e.tickCount % 20 == 0) reveal(e);
        if (e.hasEffect(ModEffects.DEFLECTION)) deflection(e);
        if (e.hasEffect(ModEffects.GRAVITY_FLUX)) gravityFlux(e);
        if (e.hasEffect(ModEffects.HOTPOTATO)) hotpotato(e);
        if (e.hasEffect(ModEffects.PERMAFROST)) permafrost(e);
        if (e.hasEffect(ModEffects.THERMITE)) thermiteBurn(e);
        if (e.hasEffect(ModEffects.AMBROSIA)) ambrosia(e);
        if (e.hasEffect(ModEffects.ANTIMAGIC)) antimagic(e);
        if (e.hasEffect(ModEffects.BONDED)) bonded(e);
        if (e.hasEffect(ModEffects.CHARM)) charm(e);
        if (e.hasEffect(ModEffects.CLOUD_WALKER)) cloudWalker(e);
        if (e.hasEffect(ModEffects.DOOM)) doom(e);
        if (e.hasEffect(ModEffects.FROSTBITE)) frostbite(e);
        else if (e.getPersistentData().contains(FROSTBITE_STACKS)) {
            e.getPersistentData().remove(FROSTBITE_STACKS);
            e.getPersistentData().remove(FROSTBITE_FROZEN);
        }
        if (e.hasEffect(ModEffects.GALLOP)) gallop(e);
        // Runs for every entity with effects because the step bonus sits on the mount, which need
        // not hold Gallop itself.
        removeStaleGallopStep(e);
        if (e.hasEffect(ModEffects.HEMORRHAGE)) hemorrhage(e);
        if (e.hasEffect(ModEffects.HOMEWARD)) homeward(e);
        else if (e.getPersistentData().contains(HOMEWARD_START)) e.getPersistentData().remove(HOMEWARD_START);
        if (e.hasEffect(ModEffects.PACK_LEADER)) packLeader(e);
        if (e.hasEffect(ModEffects.RUPTURE)) rupture(e);
        if (e.hasEffect(ModEffects.SCULK_SENSE)) {
            sculkSense(e);
            // SculkWatch runs alongside sculkSense and is cleared whenever the effect is absent.
            SculkWatch.tick(e);
        } else SculkWatch.clear(e);
        if (e.hasEffect(ModEffects.TRAMPLE)) trample(e);
        if (e.hasEffect(ModEffects.TREACHERY)) treachery(e);
        if (e.hasEffect(ModEffects.TRUCE)) truce(e);
        MobEffectInstance bleeding = e.getEffect(ModEffects.BLEEDING);
        if (bleeding != null) bleed(e, bleeding.getAmplifier());
        else if (e.getPersistentData().contains(BLEED_STACKS)) e.getPersistentData().remove(BLEED_STACKS);
        if (e.hasEffect(ModEffects.ALLURE)) allure(e);
        if (e.hasEffect(ModEffects.TIPSY)) tipsy(e);
        if (e.hasEffect(ModEffects.KINSHIP)) kinshipHeal(e);
        if (e.hasEffect(ModEffects.FETCH)) fetch(e);
        if (e.hasEffect(ModEffects.WAKEFULNESS)) wakefulness(e);
        if (e.hasEffect(ModEffects.ANGLING)) topUp(e, MobEffects.LUCK, 300, 0, true, false, false);
        if (e.hasEffect(ModEffects.TREASURE_LURE)) topUp(e, MobEffects.LUCK, 300, 4, true, false, false);
        if (e.hasEffect(ModEffects.MOB_MASK)) shedAggro(e);
        // Block contact aura, every 10 ticks.
        if (e.tickCount % 10 == 0 && e.level() instanceof ServerLevel auraLevel) {
            BlockContactEffects.applyEntityAura(auraLevel, e);
        }
    }

    /** Antigravity gas: no fall distance builds up. */
    private static void antigravGas(LivingEntity e) {
        e.resetFallDistance();
    }

    /**
     * Knockout gas: slows movement and digging; in its last 180 ticks
     * the entity is knocked out — blinded, rooted and lying down.
     */
    private static void knockoutGas(LivingEntity e) {
        // Sleepless cancels the gas.
        if (e.hasEffect(ModEffects.SLEEPLESS)) {
            // Removing Slumber here means the knockout branch in tick takes over and wakes the
            // entity if it was out.
            e.removeEffect(ModEffects.SLUMBER);
            return;
        }
        // Slowness IV and Mining Fatigue III for the whole gas duration.
        topUp(e, MobEffects.MOVEMENT_SLOWDOWN, 40, 3, false, true, true);
        topUp(e, MobEffects.DIG_SLOWDOWN, 40, 2, false, true, true);
        MobEffectInstance slumber = e.getEffect(ModEffects.SLUMBER);
        // A missing instance counts as 0 ticks left, which falls into the knockout branch.
        int left = slumber != null ? slumber.getDuration() : 0;
        // The last 180 ticks (9 s) of Slumber are the knocked-out phase.
        if (left <= 180) {
            // Marks the knockout so wakeFromKnockout runs when Slumber ends.
            e.getPersistentData().putBoolean(KNOCKOUT_OUT, true);
            topUp(e, MobEffects.BLINDNESS, 40, 0, false, true, true);
            // Rooted in place while unconscious.
            topUp(e, MobEffects.MOVEMENT_SLOWDOWN, 40, 250, false, false, false);
            // Pose is reapplied each tick because other movement logic can change it.
            e.setPose(Pose.SLEEPING);
            Vec3 m = e.getDeltaMovement();
            // Horizontal motion is zeroed but vertical kept, so a knocked-out entity still falls.
            e.setDeltaMovement(0, m.y, 0);
            e.hasImpulse = true;
            if (e instanceof Player sp) sp.setSprinting(false);
        }
    }

    private static void wakeFromKnockout(LivingEntity e) {
        // Flag cleared first so tick won't call this again next tick.
        e.getPersistentData().putBoolean(KNOCKOUT_OUT, false);
        // A minute of immunity to the gas.
        e.addEffect(new MobEffectInstance(ModEffects.SLEEPLESS, 1200, 0, false, true, true));
        // These effects are removed outright, including any the entity held from other sources.
        e.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        e.removeEffect(MobEffects.DIG_SLOWDOWN);
        e.removeEffect(MobEffects.BLINDNESS);
        // Pose restored only if the knockout left it sleeping.
        if (e.getPose() == Pose.SLEEPING) e.setPose(Pose.STANDING);
    }

    /**
     * Vacuum: pulls nearby living entities toward the holder (leaving a
     * small gap so they don't wedge) and drains their air.
     */
    private static void vacuum(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        // Radius is derived from the amplifier by EffectPower.additive.
        int amp = EffectPower.amplifier(e, ModEffects.VACUUM);
        double radius = EffectPower.additive(5.0, 1.5, amp);
        Vec3 core = e.position();
        // Drained once per tick before the nearby targets.
        vacuumDrain(e); // the holder loses air too
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                e.getBoundingBox().inflate(radius),
                x -> x != e && x.isAlive())) {
            Vec3 pull = core.subtract(t.position());
            double d = pull.length();
            // The search box is a cube, so corner entities beyond the true radius are skipped
            // here.
            if (d > radius) continue;
            // Inside 0.7 blocks there is no pull, so close targets don't overshoot the core and
            // jitter back and forth.
            if (d > 0.7) {
                // Pull grows toward the core: with radius 5 and d 2.5, strength = 0.04 + 0.1 × 0.5
                // = 0.09 blocks per tick.
                double strength = 0.04 + 0.1 * (1.0 - d / radius);
                t.setDeltaMovement(t.getDeltaMovement().add(pull.normalize().scale(strength)));
                t.hasImpulse = true;
                // hurtMarked makes the server send the new velocity to the client, which a
                // player's motion needs.
                t.hurtMarked = true;
            }
            // Targets inside the 0.7-block gap are drained even though they are not pulled.
            vacuumDrain(t);
        }
    }

    private static void vacuumDrain(LivingEntity t) {
        // Creative and spectator players keep their air.
        if (t instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        // Sprinting costs 2 air per tick instead of 5.
        if (t.isSprinting()) {
            t.setAirSupply(Math.min(t.getMaxAirSupply(), t.getAirSupply() - 2));
            return;
        }
        // From 300 air, 5 per tick hits -20 after 64 ticks; then each cycle from 0 takes 4 ticks,
        // so the target takes 2 damage every 4 ticks while drained.
        int air = t.getAirSupply() - 5;
        if (air <= -20) {
            t.setAirSupply(0);
            t.hurt(t.damageSources().generic(), 2.0F);
        } else {
            t.setAirSupply(air);
        }
    }

    /** Bleeding: magic damage each second, scaled by amplifier and stack count. */
    private static void bleed(LivingEntity e, int amplifier) {
        // Damage and particles happen once every 20 ticks.
        if (e.tickCount % 20 != 0) return;
        // A missing or zero stack count still counts as one stack.
        int stacks = Math.max(1, e.getPersistentData().getInt(BLEED_STACKS));
        e.hurt(e.damageSources().magic(), (float) (EffectPower.linear(0.1, amplifier) * stacks));
        if (e.level() instanceof ServerLevel bleedLevel) {
            bleedLevel.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                    e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                    stacks, 0.2, 0.2, 0.2, 0.05);
        }
    }

    /**
     * Allure: every second, nearby grown animals fall in love and nearby
     * adult villagers breed.
     */
    private static void allure(LivingEntity e) {
        if (e.tickCount % 20 != 0) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        for (Animal animal : level.getEntitiesOfClass(Animal.class, e.getBoundingBox().inflate(8.0))) {
            // Age 0 means an adult that is not on breeding cooldown; setInLove(null) credits no
            // player.
            if (animal.getAge() == 0 && animal.canFallInLove()) animal.setInLove(null);
        }
        for (Villager villager : level.getEntitiesOfClass(Villager.class,
                e.getBoundingBox().inflate(8.0),
                v -> !v.isBaby() && v.getAge() == 0)) {
            allureVillagerBreed(level, villager);
        }
    }

    /**
     * Breeds a villager with the first free adult within 8 blocks; both
     * parents then wait 6000 ticks before breeding again.
     */
    private static void allureVillagerBreed(ServerLevel level, Villager villager) {
        // Checked again because a villager chosen as partner earlier in the same loop has age 6000
        // by now and must not breed twice.
        if (villager.getAge() != 0) return;
        Villager partner = null;
        // Takes the first eligible villager the search returns, not the nearest.
        for (Villager nearby : level.getEntitiesOfClass(Villager.class,
                villager.getBoundingBox().inflate(8.0),
                v -> v != villager && !v.isBaby() && v.getAge() == 0)) {
            partner = nearby;
            break;
        }
        if (partner == null) return;
        Villager baby = villager.getBreedOffspring(level, partner);
        if (baby == null) return;
        // Both parents wait 6000 ticks (5 minutes) before breeding again.
        villager.setAge(6000);
        partner.setAge(6000);
        // -24000 makes the offspring a baby that takes that many ticks to grow up.
        baby.setAge(-24000);
        baby.moveTo(villager.getX(), villager.getY(), villager.getZ(), 0, 0);
        level.addFreshEntityWithPassengers(baby);
        level.broadcastEntityEvent(villager, (byte) 12);
        level.broadcastEntityEvent(partner, (byte) 12);
        level.broadcastEntityEvent(baby, (byte) 12);
    }

    /**
     * Kinship: every 3 s, each owned entity within 16 blocks regains
     * half a heart.
     */
    private static void kinshipHeal(LivingEntity e) {
        // Runs every 60 ticks, healing one point (half a heart) per eligible pet.
        if (e.tickCount % 60 != 0) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        for (LivingEntity pet : level.getEntitiesOfClass(LivingEntity.class,
                e.getBoundingBox().inflate(16.0),
                x -> x instanceof OwnableEntity o && o.getOwner() == e)) {
            if (pet.getHealth() < pet.getMaxHealth()) pet.heal(1.0F);
        }
    }

    /**
     * Fetch: owned mobs within 24 blocks bring dropped items to their
     * owner. Each carries one item in its mouth; items are claimed via
     * persistent-data stamps so two pets don't chase the same drop.
     * Sitting pets don't fetch.
     */
    private static void fetch(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        for (LivingEntity pet : level.getEntitiesOfClass(LivingEntity.class,
                e.getBoundingBox().inflate(24.0),
                x -> x instanceof OwnableEntity o && o.getOwner() == e)) {
            // Only Mob subclasses have navigation, so other ownable entities are skipped.
            if (!(pet instanceof Mob mob)) continue;
            if (mob instanceof TamableAnimal tame && tame.isOrderedToSit()) continue;
            CompoundTag pd = mob.getPersistentData();

            // Carrying: keep the item pinned to the mouth every tick.
            ItemEntity carried = null;
            if (pd.hasUUID(FETCH_CARRY)) {
                carried = fetchItemByUUID(level, pd.getUUID(FETCH_CARRY));
                // Existing comment notes despawn; a dead item also resolves to null.
                if (carried == null) pd.remove(FETCH_CARRY); // despawned/etc
            }
            // A carrying pet never seeks, so it holds at most one item.
            if (carried != null) {
                fetchCarry(e, mob, carried, pd);
                continue;
            }

            // Seek: every 10 ticks, find the nearest unclaimed drop at
            // least 2.5 blocks from the owner and claim it.
            if (mob.tickCount % 10 != 0) continue;
            fetchSeek(e, level, mob, pd);
        }
    }

    private static void fetchCarry(LivingEntity e, Mob mob, ItemEntity item, CompoundTag mobData) {
        // Carry point: half a block ahead of the eyes along the look vector and 0.2 lower.
        Vec3 center = mob.getEyePosition().add(mob.getLookAngle().scale(0.5)).subtract(0, 0.2, 0);
        item.setPos(center.x, center.y, center.z);
        item.setDeltaMovement(Vec3.ZERO);
        // Pickup delay refreshed every tick so nothing picks the item up while it is carried.
        item.setPickUpDelay(5);
        item.hasImpulse = true;
        // Within 2.5 blocks of the owner the item is released; this matches the radius fetchSeek
        // ignores, so a tossed item isn't fetched again.
        if (mob.distanceTo(e) < 2.5) {
            // Near the owner: toss the item to them.
            mobData.remove(FETCH_CARRY);
            // Claim cleared so the item is free if the owner doesn't pick it up.
            item.getPersistentData().remove(FETCH_CLAIM);
            // Thrown at 0.25 blocks per tick toward a point half a block above the owner's feet.
            item.setDeltaMovement(e.position().add(0, 0.5, 0).subtract(center).normalize().scale(0.25));
            item.setPickUpDelay(0);
            mob.getNavigation().stop();
            mob.playSound(SoundEvents.ITEM_PICKUP, 0.4F, 1.4F);
        } else if (mob.tickCount % 10 == 0 || mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(e, 1.2);
        }
    }

    private static void fetchSeek(LivingEntity e, ServerLevel level, Mob mob, CompoundTag mobData) {
        ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (ItemEntity item : level.getEntitiesOfClass(
                ItemEntity.class, mob.getBoundingBox().inflate(16.0))) {
            // Items already at the owner's feet are left for the owner.
            if (item.distanceToSqr(e) < 2.5 * 2.5) continue;
            CompoundTag itemData = item.getPersistentData();
            // A claim by another pet is honoured only while that pet is loaded and alive; the
            // pet's own claim never blocks it.
            if (itemData.hasUUID(FETCH_CLAIM)) {
                var claimer = level.getEntity(itemData.getUUID(FETCH_CLAIM));
                // A claim only counts while its claimer is loaded and alive,
                // so a vanished claimer can't block an item forever.
                if (!itemData.getUUID(FETCH_CLAIM).equals(mob.getUUID())
                        && claimer != null && claimer.isAlive()) continue; // claimed
            }
            double d = item.distanceToSqr(mob);
            // Picks the item nearest to the pet by squared distance.
            if (d < bestDist) { bestDist = d; best = item; }
        }
        if (best == null) return;
        // The claim is stamped before the pet arrives, so other pets ignore the item while it
        // walks there.
        best.getPersistentData().putUUID(FETCH_CLAIM, mob.getUUID());
        // bestDist is squared: 4.0 means within 2 blocks, close enough to take the item at once.
        if (bestDist < 4.0) {
            mobData.putUUID(FETCH_CARRY, best.getUUID());
            mob.playSound(SoundEvents.ITEM_PICKUP, 0.4F, 0.9F);
        } else {
            mob.getNavigation().moveTo(best, 1.2);
        }
    }

    private static ItemEntity fetchItemByUUID(ServerLevel level, UUID uuid) {
        // Returns null for an unloaded, removed or non-item entity, which fetch treats as a
        // dropped carry.
        var e = level.getEntity(uuid);
        return (e instanceof ItemEntity item && item.isAlive()) ? item : null;
    }

    /**
     * Wakefulness: darkness and nausea are removed every second, and a
     * player's TIME_SINCE_REST stat is zeroed every 5 s.
     */
    private static void wakefulness(LivingEntity e) {
        // Both effects are stripped once a second, so they can run for up to 19 ticks between
        // passes.
        if (e.tickCount % 20 == 0) {
            e.removeEffect(MobEffects.DARKNESS);
            e.removeEffect(MobEffects.CONFUSION); // nausea's vanilla effect
        }
        if (e.tickCount % 100 == 0 && e instanceof ServerPlayer sp) {
            // Zeroing TIME_SINCE_REST every 100 ticks resets the counter vanilla uses for phantom
            // spawns.
            sp.getStats().setValue(sp, net.minecraft.stats.Stats.CUSTOM
                    .get(net.minecraft.stats.Stats.TIME_SINCE_REST), 0);
        }
    }

    /** Stable id, so repeated applications update the swell in place. */
    private static final ResourceLocation VOLATILE_SWELL_ID =
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "volatile_swell");

    /**
     * Fuse tick counter; present only while a Volatile fuse is burning.
     */
    private static final String VOLATILE_FUSE = "create_potioneering_volatile_fuse";
    /**
     * 60 ticks is the 3-second fuse.
     */
    private static final int FUSE_TICKS = 60;

    private static void clearVolatileSwell(LivingEntity e) {
        AttributeInstance a = e.getAttribute(Attributes.SCALE);
        if (a != null) a.removeModifier(VOLATILE_SWELL_ID);
    }

    /** Highly flammable: catching fire sets off an explosion and ends the effect. */
    private static void highlyFlammable(LivingEntity e) {
        // Nothing happens until the holder is on fire, and only on the server.
        if (!e.isOnFire() || !(e.level() instanceof ServerLevel level)) return;
        // Blocks are only broken with the mob-griefing gamerule on.
        boolean grief = level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING);
        int amp = EffectPower.amplifier(e, ModEffects.HIGHLY_FLAMMABLE);
        // Explosion at mid-body height; with mob griefing off it breaks no blocks.
        level.explode(e, e.getX(), e.getY(0.5), e.getZ(),
                (float) EffectPower.linear(2.0, amp),
                grief ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
        e.hurt(e.damageSources().onFire(), (float) EffectPower.linear(4.0, amp));
        // Effect removed, so the explosion happens once per application.
        e.removeEffect(ModEffects.HIGHLY_FLAMMABLE);
    }

    /** Volatile: a 3-second fuse that swells the entity, then an explosion. */
    private static void detonate(LivingEntity e, int amplifier) {
        CompoundTag pd = e.getPersistentData();
        // Counter counts from 1; the priming sound plays only on that first tick.
        int fuse = pd.getInt(VOLATILE_FUSE) + 1;
        if (fuse == 1) {
            e.level().playSound(null, e.getX(), e.getY(), e.getZ(),
                    SoundEvents.CREEPER_PRIMED, e.getSoundSource(), 1.0F, 0.5F);
        }
        if (e.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY() + e.getBbHeight() * 0.6,
                    e.getZ(), 2, 0.2, 0.2, 0.2, 0.01);
        }
        // Worked example: at fuse 30 the modifier is 0.5 × 30 / 60 = 0.25, so scale is multiplied
        // by 1.25.
        if (fuse < FUSE_TICKS) {
            pd.putInt(VOLATILE_FUSE, fuse);
            AttributeInstance a = e.getAttribute(Attributes.SCALE);
            if (a != null) {
                // ADD_MULTIPLIED_TOTAL: grows on top of the current scale,
                // up to +50% at the end of the fuse.
                a.addOrUpdateTransientModifier(new AttributeModifier(
                        VOLATILE_SWELL_ID, 0.5 * fuse / FUSE_TICKS,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            // Still burning: the explosion waits for the 60th tick.
            return;
        }
        // Fuse state and swell are cleared before exploding, so nothing lingers if the entity
        // survives.
        pd.remove(VOLATILE_FUSE);
        clearVolatileSwell(e);
        e.removeEffect(ModEffects.VOLATILE);
        // Power 4 at amplifier 0, 6 at amplifier 1, and 2 more per level.
        float power = 4.0F + amplifier * 2.0F;
        e.level().explode(e, e.getX(), e.getY(), e.getZ(), power, net.minecraft.world.level.Level.ExplosionInteraction.MOB);
        // Holder takes 1.5 × power on top of the blast, e.g. 6 damage at amplifier 0.
        e.hurt(e.damageSources().explosion(e, e), power * 1.5F);
    }

    /**
     * Magnetized: loose items and experience orbs within the radius are
     * steered hard toward the holder every other tick.
     */
    private static void magnetized(LivingEntity e) {
        // Runs on even ticks only.
        if (e.tickCount % 2 != 0) return;
        int amp = EffectPower.amplifier(e, ModEffects.MAGNETIZED);
        double radius = EffectPower.additive(8.0, 2.0, amp);
        // Aim at mid-body.
        Vec3 pullTarget = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
        for (Entity ent : e.level().getEntities(e,
                e.getBoundingBox().inflate(radius),
                x -> x instanceof ItemEntity || x instanceof ExperienceOrb)) {
            Vec3 pull = pullTarget.subtract(ent.position());
            double d = pull.length();
            // Inside 0.4 blocks the entity is left alone so it doesn't overshoot and oscillate
            // around the holder.
            if (d < 0.4 || d > radius) continue;
            // Worked example with radius 8: at d 4 strength = 0.22 + 0.12 × 0.5 = 0.28 blocks per
            // tick, rising to 0.34 near the holder.
            double strength = 0.22 + 0.12 * (1.0 - d / radius);
            // Damp the current motion so the pull dominates.
            ent.setDeltaMovement(ent.getDeltaMovement().scale(0.55).add(pull.normalize().scale(strength)));
            ent.hasImpulse = true;
        }
    }

    /** Mobs within 20 blocks that target the holder drop their target. */
    private static void shedAggro(LivingEntity e) {
        // Aggro is stripped every 5 ticks, so a mob can hold its target for up to 4 ticks.
        if (e.tickCount % 5 != 0) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        for (Mob m : level.getEntitiesOfClass(Mob.class,
                e.getBoundingBox().inflate(20.0), candidate -> candidate.getTarget() == e)) {
            m.setTarget(null);
        }
    }

    /** Whether mobs ignore this entity. A broken blockform no longer hides. */
    public static boolean hiddenFromMobs(LivingEntity entity) {
        // Broken blockform no longer hides, while Mob Mask hides whatever state it's in.
        return entity.hasEffect(ModEffects.MOB_MASK)
                || (entity.hasEffect(ModEffects.BLOCKFORM)
                        && !entity.getPersistentData().getBoolean(BLOCKFORM_BROKEN));
    }

    // ===== Overclock =====
    private static final String OC_METER = "create_potioneering_oc_meter";
    /**
     * Absolute game time at which overheating ends; 0 when never set, which reads as not
     * overheated.
     */
    private static final String OC_OVERHEAT = "create_potioneering_oc_overheat";
    /** Meter max and the per-swing charge. */
    public static final float OVERCLOCK_MAX = 100.0F;
    public static final float OVERCLOCK_PER_SWING = 4.0F;
    /** Per-tick meter drain. */
    public static final float OVERCLOCK_DRAIN = 0.62F;
    /**
     * Overheat length in ticks, 60 seconds.
     */
    public static final int OVERCLOCK_OVERHEAT_TICKS = 1200;

    /**
     * Overclock: grants Haste while every fresh swing charges a meter
     * that drains each tick. Filling it overheats the player: 60 s of
     * Mining Fatigue II and Hunger, with no charging until it ends.
     * Players only.
     */
    private static void overclock(LivingEntity e) {
        if (!(e instanceof Player player)) return;
        CompoundTag pd = player.getPersistentData();
        long now = player.level().getGameTime();
        // An unset key reads as 0, so a new player is not overheated.
        boolean overheated = now < pd.getLong(OC_OVERHEAT);

        float meter = pd.getFloat(OC_METER);
        // Only a fresh swing charges.
        boolean freshSwing = player.swinging && player.swingTime == 0;
        if (!overheated && freshSwing) meter += OVERCLOCK_PER_SWING;
        // Net gain needs a fresh swing more often than every 4 / 0.62 ≈ 6.5 ticks; slower swinging
        // lets the meter drain back toward 0.
        meter = Math.max(0, meter - OVERCLOCK_DRAIN);

        if (overheated) {
            // During overheat the meter only drains, and the two debuffs are topped up so they
            // outlast the lockout.
            pd.putFloat(OC_METER, Math.min(meter, OVERCLOCK_MAX));
            topUp(player, MobEffects.DIG_SLOWDOWN, 40, 1, false, true, true);
            topUp(player, MobEffects.HUNGER, 40, 0, false, true, true);
        } else if (meter >= OVERCLOCK_MAX) {
            pd.putFloat(OC_METER, 0);
            pd.putLong(OC_OVERHEAT, now + OVERCLOCK_OVERHEAT_TICKS);
            player.addEffect(new MobEffectInstance(
                    MobEffects.DIG_SLOWDOWN, OVERCLOCK_OVERHEAT_TICKS, 1, false, true, true));
            player.addEffect(new MobEffectInstance(
                    MobEffects.HUNGER, OVERCLOCK_OVERHEAT_TICKS, 0, false, true, true));
        } else {
            pd.putFloat(OC_METER, meter);
            // amp is clamped at 0 so a missing amplifier can't lower Haste below II.
            int amp = Math.max(0, EffectPower.amplifier(player, ModEffects.OVERCLOCK));
            // Haste II base, raised by the amplifier.
            topUp(player, MobEffects.DIG_SPEED, 40, 1 + amp, false, false, true);
        }
    }

    /**
     * Slime form: an airborne non-player entity touching a wall slides
     * down it slowly instead of falling.
     */
    private static void slimeForm(LivingEntity e) {
        // Only for an airborne non-player pressing against a wall.
        if (e instanceof Player || e.onGround() || !e.horizontalCollision) return;
        Vec3 m = e.getDeltaMovement();
        // Fall speed is capped at 0.05 blocks per tick while touching the wall.
        if (m.y < -0.05) {
            e.setDeltaMovement(m.x, -0.05, m.z);
            e.resetFallDistance();
            e.hasImpulse = true;
        }
    }

    /**
     * Momentum: moving on the ground ramps up a counter (one Speed level
     * per second, up to 6 plus the amplifier); standing still resets it.
     */
    private static void momentum(LivingEntity e) {
        if (!e.onGround()) return; // hold the ramp while airborne
        CompoundTag pd = e.getPersistentData();
        // Known movement reflects actual motion, including player input.
        net.minecraft.world.phys.Vec3 m = e.getKnownMovement();
        // 0.003 is the squared horizontal speed, about 0.055 blocks per tick; slower than that
        // counts as standing still.
        if (m.x * m.x + m.z * m.z < 0.003) { pd.putInt(MOMENTUM_RAMP, 0); return; }
        // The counter is capped at 160 ticks; the tier itself stops rising at 120.
        int ramp = Math.min(pd.getInt(MOMENTUM_RAMP) + 1, 160);
        pd.putInt(MOMENTUM_RAMP, ramp);
        // Worked example: ramp 45 gives 45/20 = 2, so Speed III at amplifier 0; ramp 120 or more
        // gives the cap of 6, Speed VII.
        int amp = Math.min(ramp / 20, 6) + Math.max(0, EffectPower.amplifier(e, ModEffects.MOMENTUM));
        // 20-tick Speed refreshed below 10 ticks left or when the tier changes.
        topUp(e, MobEffects.MOVEMENT_SPEED, 20, amp, false, false, true);
    }

    /**
     * Petrify state: the look direction held while petrified, and whether
     * petrify turned the mob's AI off (so only then is it turned back on).
     */
    private static final String PETRIFY_YAW = "create_potioneering_petrify_yaw";
    /**
     * Look direction and the NoAi marker, all stored on the petrified entity.
     */
    private static final String PETRIFY_PITCH = "create_potioneering_petrify_pitch";
    private static final String PETRIFY_NOAI = "create_potioneering_petrify_noai";

    private static void petrify(LivingEntity e) {
        // Bosses shrug off petrify: the effect is removed on its first tick.
        if (e.getType().is(Tags.EntityTypes.BOSSES)) {
            e.removeEffect(ModEffects.PETRIFY);
            return;
        }
        // Players aren't frozen here.
        if (e instanceof Player) return;
        CompoundTag pd = e.getPersistentData();
        // NoAi is set only if it was off, and marked, so unpetrify never enables AI that was
        // disabled for another reason.
        if (e instanceof Mob mob && !mob.isNoAi()) {
            mob.setNoAi(true);
            pd.putBoolean(PETRIFY_NOAI, true);
        }
        net.minecraft.world.phys.Vec3 m = e.getDeltaMovement();
        // Horizontal motion zeroed and vertical kept at -0.04 or lower, so the entity settles onto
        // the ground.
        e.setDeltaMovement(0, Math.min(0, m.y) - 0.04, 0); // settle to ground
        e.hasImpulse = true;
        // The look direction is captured once, on the first petrified tick.
        if (!pd.contains(PETRIFY_YAW)) {
            pd.putFloat(PETRIFY_YAW, e.getYRot());
            pd.putFloat(PETRIFY_PITCH, e.getXRot());
        }
        float yaw = pd.getFloat(PETRIFY_YAW);
        float pitch = pd.getFloat(PETRIFY_PITCH);
        e.setYRot(yaw);
        // Current and previous rotations are set together so the client has nothing to interpolate
        // and the pose stays fixed.
        e.yRotO = yaw;
        e.setXRot(pitch);
        e.xRotO = pitch;
        e.setYHeadRot(yaw);
        e.setYBodyRot(yaw);
        e.yHeadRotO = yaw;
        e.yBodyRotO = yaw;
    }

    private static void unpetrify(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        pd.remove(PETRIFY_YAW);
        pd.remove(PETRIFY_PITCH);
        // AI is restored only when petrify was what turned it off.
        if (pd.getBoolean(PETRIFY_NOAI)) {
            pd.remove(PETRIFY_NOAI);
            if (e instanceof Mob mob) mob.setNoAi(false);
        }
    }

    // ===== Polymorph (temp mob) =====
    private static final String POLY_ORIGINAL = "create_potioneering_poly_original";
    /** Form rolled for a player under Wild Polymorph. */
    public static final String POLY_WILD_TYPE = "create_potioneering_poly_wild_type";

    /** Forms Wild Polymorph rolls from; repeats weight the roll. */
    public static final net.minecraft.world.entity.EntityType<?>[] WILD_POLYMORPH_POOL = {
            net.minecraft.world.entity.EntityType.CHICKEN, net.minecraft.world.entity.EntityType.CHICKEN,
            net.minecraft.world.entity.EntityType.CHICKEN,
            net.minecraft.world.entity.EntityType.RABBIT, net.minecraft.world.entity.EntityType.RABBIT,
            net.minecraft.world.entity.EntityType.PIG, net.minecraft.world.entity.EntityType.PIG,
            net.minecraft.world.entity.EntityType.SHEEP, net.minecraft.world.entity.EntityType.SHEEP,
            net.minecraft.world.entity.EntityType.COW, net.minecraft.world.entity.EntityType.COW,
            net.minecraft.world.entity.EntityType.FROG, net.minecraft.world.entity.EntityType.GOAT,
            net.minecraft.world.entity.EntityType.ARMADILLO, net.minecraft.world.entity.EntityType.SLIME,
            net.minecraft.world.entity.EntityType.SPIDER, net.minecraft.world.entity.EntityType.ZOMBIE,
            net.minecraft.world.entity.EntityType.SKELETON, net.minecraft.world.entity.EntityType.ENDERMAN,
            net.minecraft.world.entity.EntityType.CREEPER, net.minecraft.world.entity.EntityType.BLAZE,
    };

    /** Whether the entity is under either polymorph effect. */
    public static boolean polymorphed(LivingEntity entity) {
        // True while either polymorph effect is active.
        return entity.hasEffect(ModEffects.POLYMORPH) || entity.hasEffect(ModEffects.WILD_POLYMORPH);
    }

    /** Drops polymorph state on death, so no stand-in reverts afterwards. */
    public static void onDeath(LivingEntity entity) {
        CompoundTag pd = entity.getPersistentData();
        if (pd.contains(POLY_ORIGINAL)) pd.remove(POLY_ORIGINAL);
        if (pd.contains(POLY_WILD_TYPE)) pd.remove(POLY_WILD_TYPE);
        PolymorphAbilities.clear(entity);
    }

    /**
     * Players keep their body (Wild Polymorph rolls them a form once);
     * a mob is saved into a stand-in mob and removed. Returns true when
     * the entity was replaced.
     */
    private static boolean polymorph(LivingEntity e) {
        // Dead entities are left as they are.
        if (!e.isAlive()) return false;
        if (e instanceof Player) {
            // A polymorphed player can't keep using an item.
            if (e.isUsingItem()) e.stopUsingItem();
            // The wild form is rolled once and kept while the key exists; for players it is only
            // stored here.
            if (e.hasEffect(ModEffects.WILD_POLYMORPH) && !e.getPersistentData().contains(POLY_WILD_TYPE)) {
                EntityType<?> rolled = WILD_POLYMORPH_POOL[e.getRandom().nextInt(WILD_POLYMORPH_POOL.length)];
                e.getPersistentData().putString(POLY_WILD_TYPE,
                        BuiltInRegistries.ENTITY_TYPE.getKey(rolled).toString());
            }
            return false;
        }
        // Only Mobs on the server are swapped.
        if (!(e instanceof Mob) || !(e.level() instanceof ServerLevel level)) return false;
        if (e.getPersistentData().contains(POLY_ORIGINAL)) return false; // already a stand-in
        // Bosses lose both polymorph effects on their first tick instead of being swapped.
        if (e.getType().is(Tags.EntityTypes.BOSSES)) {
            e.removeEffect(ModEffects.POLYMORPH);
            e.removeEffect(ModEffects.WILD_POLYMORPH);
            return false;
        }
        // Plain Polymorph always gives a sheep; Wild Polymorph rolls from the weighted pool.
        EntityType<?> type = e.hasEffect(ModEffects.WILD_POLYMORPH)
                ? WILD_POLYMORPH_POOL[level.random.nextInt(WILD_POLYMORPH_POOL.length)]
                : EntityType.SHEEP;
        // A type that doesn't create a Mob ends the attempt; the original stays and retries next
        // tick.
        if (!(type.create(level) instanceof Mob standIn)) return false;
        // Riders are ejected and the mob dismounts before saving, since save returns false for a
        // passenger and attached riders would be written into the tag.
        e.ejectPassengers();
        e.stopRiding();
        CompoundTag original = new CompoundTag();
        if (!e.save(original)) {
            standIn.discard();
            return false;
        }
        standIn.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), e.getXRot());
        standIn.setYHeadRot(e.getYHeadRot());
        standIn.setYBodyRot(e.yBodyRot);
        standIn.finalizeSpawn(level, level.getCurrentDifficultyAt(standIn.blockPosition()),
                MobSpawnType.CONVERSION, null);
        // The stand-in carries the original's effects, polymorph included.
        for (MobEffectInstance inst : e.getActiveEffects()) {
            standIn.addEffect(new MobEffectInstance(inst.getEffect(), inst.getDuration(),
                    inst.getAmplifier(), inst.isAmbient(), inst.isVisible(), inst.showIcon()));
        }
        if (e.hasCustomName()) standIn.setCustomName(e.getCustomName());
        standIn.getPersistentData().put(POLY_ORIGINAL, original);
        standIn.setPersistenceRequired();
        level.addFreshEntity(standIn);
        level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + e.getBbHeight() * 0.5,
                e.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, e.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED,
                e.getSoundSource(), 0.8F, 1.4F);
        e.discard();
        return true;
    }

    /** Restores the saved original in place of a stand-in. */
    private static void unpolymorph(LivingEntity standIn) {
        CompoundTag pd = standIn.getPersistentData();
        CompoundTag original = pd.getCompound(POLY_ORIGINAL);
        pd.remove(POLY_ORIGINAL);
        if (!standIn.isAlive()) return;
        if (!(standIn.level() instanceof ServerLevel level)) return;
        // Rebuilds the original, passengers included, from the saved tag.
        Entity restored = EntityType.loadEntityRecursive(original, level, loaded -> loaded);
        if (restored == null) return;
        restored.moveTo(standIn.getX(), standIn.getY(), standIn.getZ(), standIn.getYRot(), standIn.getXRot());
        if (restored instanceof LivingEntity living) {
            // The saved tag still holds the polymorph effect, so it is stripped here or the
            // restored mob would be swapped again next tick.
            living.removeEffect(ModEffects.POLYMORPH);
            living.removeEffect(ModEffects.WILD_POLYMORPH);
        }
        level.addFreshEntity(restored);
        level.sendParticles(ParticleTypes.POOF, standIn.getX(), standIn.getY() + standIn.getBbHeight() * 0.5,
                standIn.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        level.playSound(null, standIn.blockPosition(), SoundEvents.ZOMBIE_VILLAGER_CONVERTED,
                standIn.getSoundSource(), 0.8F, 1.0F);
        standIn.discard();
    }

    /** Effects Clarity removes. */
    private static final java.util.List<net.minecraft.core.Holder<MobEffect>> CLARITY_CLEANSES = java.util.List.of(
            MobEffects.CONFUSION, // nausea
            MobEffects.BLINDNESS,
            MobEffects.DIG_SLOWDOWN, // mining fatigue
            MobEffects.POISON,
            MobEffects.WEAKNESS,
            MobEffects.DARKNESS,
            ModEffects.HALLUCINATION,
            ModEffects.CREEPER_VISION,
            ModEffects.HOTBAR_SHUFFLE,
            ModEffects.INVENTORY_MIRAGE,
            ModEffects.BLOCK_MIRAGE,
            ModEffects.FAKE_LOW_HEALTH,
            ModEffects.COLORBLIND,
            ModEffects.HAZE,
            ModEffects.MOB_MASK,
            ModEffects.VERTIGO,
            ModEffects.INVERSION
    );

    /** Clarity: strips mind-clouding effects and keeps night vision up. */
    private static void clarity(LivingEntity e) {
        // Every listed effect is removed each tick, so none can stay on while Clarity holds.
        for (var h : CLARITY_CLEANSES) e.removeEffect(h);
        // Night vision refreshed before it nears expiry, without particles or icon.
        MobEffectInstance nv = e.getEffect(MobEffects.NIGHT_VISION);
        // A 300-tick instance refreshed below 220 stays above 200 ticks, where vanilla starts the
        // night-vision flicker.
        if (nv == null || nv.getDuration() < 220) {
            e.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300, 0, true, false, false));
        }
    }

    /** Random hotbar swaps for players, every 25 ticks. */
    private static void hotbarShuffle(LivingEntity e) {
        if (!(e instanceof Player player) || e.tickCount % 25 != 0) return;
        RandomSource rng = e.getRandom();
        // The two slots are rolled independently, so about 1 in 9 rolls picks the same slot and
        // nothing swaps.
        int slotA = rng.nextInt(9);
        int slotB = rng.nextInt(9);
        if (slotA == slotB) return;
        // The stack from slotA is held before being overwritten, then placed in slotB.
        ItemStack swapped = player.getInventory().getItem(slotA);
        player.getInventory().setItem(slotA, player.getInventory().getItem(slotB));
        player.getInventory().setItem(slotB, swapped);
    }

    /**
     * Rift step: a sprint-jump teleports the player up to 12 blocks
     * along the view, keeping momentum. Armed again on landing.
     */
    private static void riftStep(LivingEntity e) {
        // Only a sprinting player is affected; stopping the sprint neither arms nor fires.
        if (!(e instanceof Player player) || !player.isSprinting()) return;
        CompoundTag pd = e.getPersistentData();
        // Touching ground while sprinting re-arms the step.
        if (player.onGround()) {
            pd.putBoolean(RIFT_READY, true);
            return;
        }
        // Fires only while rising, which in practice means the first ticks of a sprint-jump.
        if (!pd.getBoolean(RIFT_READY) || player.getKnownMovement().y <= 0.0) return;
        Vec3 dir = player.getViewVector(1.0F).normalize();
        Vec3 dest = null;
        // Probes whole-block steps from 2 to 12 blocks along the view and stops at the first
        // blocked step, so the dash never passes through walls.
        for (int d = 2; d <= 12; d++) {
            Vec3 candidate = player.position().add(dir.scale(d));
            BlockPos feet = BlockPos.containing(candidate);
            // Both the feet block and the block above must be air.
            if (!e.level().getBlockState(feet).isAir() || !e.level().getBlockState(feet.above()).isAir()) break;
            dest = candidate;
        }
        if (dest == null) return;
        // Velocity is captured before teleporting and set again after, so momentum carries
        // through.
        Vec3 carried = player.getKnownMovement();
        player.teleportTo(dest.x, dest.y, dest.z);
        player.setDeltaMovement(carried);
        // Sends the restored velocity to the client.
        player.hurtMarked = true;
        player.setSprinting(true);
        pd.putBoolean(RIFT_READY, false);
        e.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                0.8F, 1.4F);
    }

    /** Anchor recall: remembers where the player was when it took hold in this dimension. */
    private static void anchorRecall(LivingEntity e) {
        if (!(e instanceof Player player)) return;
        CompoundTag pd = e.getPersistentData();
        String dim = player.level().dimension().location().toString();
        // Records the first position under the effect, and re-records it after a dimension change.
        if (!pd.contains(ANCHOR_X) || !dim.equals(pd.getString(ANCHOR_DIM))) {
            pd.putDouble(ANCHOR_X, player.getX());
            pd.putDouble(ANCHOR_Y, player.getY());
            pd.putDouble(ANCHOR_Z, player.getZ());
            pd.putString(ANCHOR_DIM, dim);
        }
    }

    /** Teleports the player back to the anchor (same dimension only) and ends the effect. */
    public static void anchorRecallNow(ServerPlayer player) {
        CompoundTag pd = player.getPersistentData();
        String dim = player.level().dimension().location().toString();
        // With no anchor or in another dimension nothing happens and the effect stays.
        if (!pd.contains(ANCHOR_X) || !dim.equals(pd.getString(ANCHOR_DIM))) return;
        player.teleportTo(pd.getDouble(ANCHOR_X), pd.getDouble(ANCHOR_Y), pd.getDouble(ANCHOR_Z));
        player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1.0F, 1.0F);
        player.removeEffect(ModEffects.ANCHOR_RECALL);
        // State is cleared after removeEffect.
        clearAnchor(pd);
    }

    private static void clearAnchor(CompoundTag pd) {
        pd.remove(ANCHOR_X);
        pd.remove(ANCHOR_Y);
        pd.remove(ANCHOR_Z);
        pd.remove(ANCHOR_TIMER);
        pd.remove(ANCHOR_DIM);
    }

    private static void acidBurn(LivingEntity e, int amplifier) {
        // Magic damage twice a second; armor wears down once a second.
        if (e.tickCount % 10 == 0) e.hurt(e.damageSources().magic(), 1.0F + amplifier);
        if (e.tickCount % 20 != 0) return;
        int amount = 1 + amplifier; // linear: 1, 2, 3...
        // Only the four armour slots are worn down, not the hands.
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = e.getItemBySlot(slot);
            if (stack.isEmpty() || !stack.isDamageableItem()) continue;
            int damage = stack.getDamageValue() + amount;
            // Enough wear to exceed durability sets it to max and shrinks the stack by one,
            // breaking the item.
            if (damage >= stack.getMaxDamage()) {
                stack.setDamageValue(stack.getMaxDamage());
                stack.shrink(1); // worn out: the item breaks
            } else {
                stack.setDamageValue(damage);
            }
        }
    }

    private static void corrosion(LivingEntity e, int amplifier) {
        if (e.tickCount % 20 != 0) return;
        // Corrosion hits every equipment slot, hands included, once a second.
        int amount = EffectPower.linear(4, amplifier);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = e.getItemBySlot(slot);
            if (stack.isEmpty() || !stack.isDamageableItem()) continue;
            int damage = stack.getDamageValue() + amount;
            if (damage >= stack.getMaxDamage()) {
                stack.setDamageValue(stack.getMaxDamage());
                stack.shrink(1); // worn out: the item breaks
            } else {
                stack.setDamageValue(damage);
            }
        }
    }

    private static void buoyancy(LivingEntity e, int amplifier) {
        // Players are not lifted.
        if (e instanceof Player) return;
        if (!(e.isInWater() || e.isInLava())) return;
        Vec3 m = e.getDeltaMovement();
        // Lift through the fluid, capped at 0.6 upward.
        double lift = 0.12 + 0.06 * amplifier;
        e.setDeltaMovement(m.x, Math.min(m.y + lift, 0.6), m.z);
        e.hasImpulse = true;
        e.resetFallDistance();
    }

    private static void combustion(LivingEntity e, int amplifier) {
        // 6 s of fire, +2 s per level.
        e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(), EffectPower.additive(120, 40, amplifier)));
    }

    /** Whether the entity's effect may change blocks: always for players, for mobs only with mob griefing on. */
    private static boolean canEditWorld(LivingEntity e) {
        return e instanceof Player || e.level().getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
    }

    private static void chilly(LivingEntity e) {
        // Runs every 5 ticks on the server.
        if (e.tickCount % 5 != 0 || !(e.level() instanceof ServerLevel level)) return;
        // Fire is put out even where world edits are not allowed.
        e.setRemainingFireTicks(0); // chilly puts out fire
        if (!canEditWorld(e)) return;

        // Falling fast: don't freeze the water the body is dropping into.
        boolean falling = e.getDeltaMovement().y < -0.2;
        // The block at the feet and the one ahead, or the block under each.
        BlockPos feet = e.blockPosition();
        // The feet block and the one ahead in the facing direction.
        for (BlockPos spot : new BlockPos[] {feet, feet.relative(e.getDirection())}) {
            // If the spot froze, the block under it is not tried.
            if (chillFreeze(level, spot, e, falling)) continue;
            chillFreeze(level, spot.below(), e, falling);
        }
    }

    /** Freezes one water source block; true when it froze. */
    private static boolean chillFreeze(ServerLevel level, BlockPos pos, LivingEntity e, boolean falling) {
        FluidState fluid = level.getFluidState(pos);
        // Requires a water source and the plain water block, so waterlogged blocks are never
        // frozen.
        if (!(fluid.isSource() && fluid.getType() == Fluids.WATER) || !level.getBlockState(pos).is(Blocks.WATER)) return false;
        // Never freeze around a falling body.
        if (falling && e.getBoundingBox().intersects(new AABB(pos))) return false;
        // Freezes only where air is above, or a falling body is still in the water above.
        boolean airAbove = level.getBlockState(pos.above()).isAir();
        // Or water above that the falling body is still in.
        boolean plunging = falling && level.getFluidState(pos.above()).getType() == Fluids.WATER
                && e.getBoundingBox().intersects(new AABB(pos.above()));
        if (!(airAbove || plunging)) return false;
        // Frosted ice melts back to water over time.
        level.setBlockAndUpdate(pos, Blocks.FROSTED_ICE.defaultBlockState());
        return true;
    }

    /** Sprout: every 2 s, bone-meals the block ahead and the one above it. */
    private static void sprout(LivingEntity e) {
        // Runs every 40 ticks.
        if (e.tickCount % 40 != 0) return;
        if (!canEditWorld(e)) return;
        if (e.level() instanceof ServerLevel level) {
            // Ahead means one block in the horizontal facing direction at feet level.
            BlockPos ahead = e.blockPosition().relative(e.getDirection());
            tryBonemeal(level, ahead);
            tryBonemeal(level, ahead.above());
        }
    }

    private static void tryBonemeal(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Same checks as using bone meal: valid target first, then the success roll, then growth.
        if (state.getBlock() instanceof BonemealableBlock bm
                && bm.isValidBonemealTarget(level, pos, state)) {
            // Immutable copy passed to the block methods.
            BlockPos at = pos.immutable();
            if (bm.isBonemealSuccess(level, level.random, at, state)) {
                bm.performBonemeal(level, level.random, at, state);
            }
        }
    }

    /**
     * Erode: every 30 ticks, each block in a 7×3×7 box around the
     * holder has a 20% chance to weather one step (see {@link #weather}).
     */
    private static void erode(LivingEntity e) {
        // Runs every 30 ticks when world edits are allowed.
        if (e.tickCount % 30 != 0 || !canEditWorld(e)) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        BlockPos c = e.blockPosition();
        net.minecraft.util.RandomSource rng = level.random;
        // The 7×3×7 box holds 147 blocks, so about 29 are tried per pass at 20%.
        for (BlockPos spot : BlockPos.betweenClosed(
                c.offset(-3, -1, -3), c.offset(3, 1, 3))) {
            if (rng.nextFloat() >= 0.2F) continue;
            BlockState next = weather(level.getBlockState(spot));
            if (next == null) continue;
            // The swap goes through BlockContactEffects.transformDestructive.
            BlockContactEffects.transformDestructive(level, spot.immutable(), next);
        }
    }

    /** What a block weathers into, or null if it doesn't. */
    static BlockState weather(BlockState state) {
        net.minecraft.world.level.block.Block b = state.getBlock();
        // Each call moves a block one step: grass to dirt, dirt to coarse dirt, stone to
        // cobblestone, cobblestone to gravel; leaves vanish.
        if (b == Blocks.GRASS_BLOCK || b == Blocks.MYCELIUM || b == Blocks.PODZOL
                || b == Blocks.DIRT_PATH) return Blocks.DIRT.defaultBlockState();
        if (b == Blocks.DIRT || b == Blocks.ROOTED_DIRT || b == Blocks.MOSS_BLOCK)
            return Blocks.COARSE_DIRT.defaultBlockState();
        if (b == Blocks.STONE) return Blocks.COBBLESTONE.defaultBlockState();
        if (b == Blocks.COBBLESTONE || b == Blocks.MOSSY_COBBLESTONE)
            return Blocks.GRAVEL.defaultBlockState();
        if (b == Blocks.DEEPSLATE) return Blocks.COBBLED_DEEPSLATE.defaultBlockState();
        if (b == Blocks.STONE_BRICKS || b == Blocks.MOSSY_STONE_BRICKS)
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        if (b == Blocks.DEEPSLATE_BRICKS) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        if (state.is(net.minecraft.tags.BlockTags.LEAVES)) return Blocks.AIR.defaultBlockState();
        return null;
    }

    /**
     * Warmth: keeps the holder from freezing and, every 15 ticks, melts
     * snow and ice in a 7×3×7 box: snow vanishes, ice becomes water
     * (or air in ultra-warm dimensions), packed and blue ice become ice.
     */
    private static void warmth(LivingEntity e) {
        // Freezing is cleared every tick, even on the client.
        e.setTicksFrozen(0);
        if (!(e.level() instanceof ServerLevel level)) return;
        // Block melting runs every 15 ticks when world edits are allowed.
        if (e.tickCount % 15 != 0 || !canEditWorld(e)) return;
        BlockPos c = e.blockPosition();
        for (BlockPos spot : BlockPos.betweenClosed(
                c.offset(-3, -1, -3), c.offset(3, 1, 3))) {
            Block b = level.getBlockState(spot).getBlock();
            if (b == Blocks.SNOW || b == Blocks.SNOW_BLOCK || b == Blocks.POWDER_SNOW) {
                BlockContactEffects.transformDestructive(level, spot.immutable(),
                        Blocks.AIR.defaultBlockState());
            } else if (b == Blocks.ICE || b == Blocks.FROSTED_ICE) {
                // In ultra-warm dimensions melted ice leaves air instead of water.
                BlockState liquid = level.dimensionType().ultraWarm()
                        ? Blocks.AIR.defaultBlockState()
                        : Blocks.WATER.defaultBlockState();
                BlockContactEffects.transformDestructive(level, spot.immutable(), liquid);
            } else if (b == Blocks.PACKED_ICE || b == Blocks.BLUE_ICE) {
                // One step per pass: packed and blue ice turn into ordinary ice.
                BlockContactEffects.transformDestructive(level, spot.immutable(),
                        Blocks.ICE.defaultBlockState());
            }
        }
    }

    /**
     * Static: while the holder is in water, every 10 ticks entities in
     * water source blocks within reach take lightning damage, with
     * sparks over the surrounding water surface.
     */
    private static void staticShock(LivingEntity e, int amplifier) {
        if (e.tickCount % 10 != 0) return;
        // Only fires while the holder is in water.
        if (!(e.level() instanceof ServerLevel level) || !e.isInWater()) return;
        // Reach grows with level, capped at 5 blocks.
        double reach = Math.min(5.0, EffectPower.additive(2.5, 0.75, amplifier));
        double reachSq = reach * reach;
        float damage = (float) EffectPower.additive(2.0, 1.0, amplifier);
        AABB box = e.getBoundingBox().inflate(reach);
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, box,
                t -> t != e && t.isAlive())) {
            // The search box is a cube; this keeps it to a sphere of the reach.
            if (target.distanceToSqr(e) > reachSq) continue;
            // The target's feet block must be a water source, so targets out of water or in
            // flowing water are spared.
            FluidState fluid = level.getFluidState(target.blockPosition());
            if (fluid.isSource() && fluid.getType() == Fluids.WATER) {
                target.hurt(level.damageSources().lightningBolt(), damage);
            }
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, e.getX(), e.getY() + 0.5, e.getZ(),
                8, reach * 0.4, 0.4, reach * 0.4, 0.0);
        // Sparks over a handful of random water surface cells in reach.
        net.minecraft.util.RandomSource rng = level.random;
        BlockPos center = e.blockPosition();
        // Sampling half-width: a reach of 2.5 gives r = 3, so offsets from -3 to 3 on each
        // horizontal axis.
        int r = (int) Math.ceil(reach);
        for (int i = 0; i < 10; i++) {
            BlockPos spot = center.offset(rng.nextInt(r * 2 + 1) - r,
                    rng.nextInt(3) - 1,
                    rng.nextInt(r * 2 + 1) - r);
            // Samples beyond the reach are dropped, so only about ten cells are even tried.
            if (spot.distSqr(center) > reachSq) continue;
            FluidState f = level.getFluidState(spot);
            // Only surface sources, with nothing fluid above them, get a spark.
            if (f.isSource() && f.getType() == Fluids.WATER
                    && level.getFluidState(spot.above()).isEmpty()) {
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        spot.getX() + rng.nextDouble(), spot.getY() + 0.95,
                        spot.getZ() + rng.nextDouble(), 1, 0.1, 0.05, 0.1, 0.02);
            }
        }
    }

    /**
     * When shieldskin ends, the absorption it granted comes off again
     * (never below zero).
     */
    private static void revertShieldskin(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        if (pd.getBoolean(SHIELD_GRANTED)) {
            // Falls back to 6 if the amount key is missing.
            float granted = pd.contains(SHIELD_AMT) ? pd.getFloat(SHIELD_AMT) : 6.0F;
            // Absorption never drops below zero, even if some of it was spent.
            e.setAbsorptionAmount(Math.max(0.0F, e.getAbsorptionAmount() - granted));
            // All three keys go, so the next shieldskin starts with a fresh meter.
            pd.remove(SHIELD_GRANTED);
            pd.remove(SHIELD_METER);
            pd.remove(SHIELD_AMT);
        }
    }

    /**
     * Shieldskin: once absorption is used up, a new shield of absorption
     * forms after 100 ticks; the amplifier makes it bigger.
     */
    private static void shieldskin(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        // While any absorption remains the meter stays at 0, so the 100-tick count starts only
        // once it is gone.
        if (e.getAbsorptionAmount() > 0.1F) {
            pd.putFloat(SHIELD_METER, 0.0F);
            return;
        }
        // The granted flag is cleared as soon as the shield is used up, so revertShieldskin won't
        // later subtract absorption from another source.
        pd.remove(SHIELD_GRANTED);
        float meter = pd.getFloat(SHIELD_METER) + 1.0F;
        if (meter >= 100.0F) {
            float shield = (float) EffectPower.linear(6.0, EffectPower.amplifier(e, ModEffects.SHIELDSKIN));
            // A larger absorption already present is kept as it is.
            e.setAbsorptionAmount(Math.max(e.getAbsorptionAmount(), shield));
            pd.putBoolean(SHIELD_GRANTED, true);
            pd.putFloat(SHIELD_AMT, shield);
            meter = 0.0F;
            if (e.level() instanceof ServerLevel level) {
                level.playSound(null, e.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, e.getSoundSource(),
                        0.4F, 1.7F);
            }
        }
        pd.putFloat(SHIELD_METER, meter);
    }

    private static void permafrost(LivingEntity e) {
        // Slowness II kept up for the whole effect.
        topUp(e, MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, true);
        // Freeze builds up, held at most 20 ticks past fully frozen.
        e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 20,
                e.getTicksFrozen() + 6));
        if (e.tickCount % 20 != 0) return;
        int amp = EffectPower.amplifier(e, ModEffects.PERMAFROST);
        // Freeze damage every 20 ticks.
        e.hurt(e.damageSources().freeze(), (float) EffectPower.linear(1.0, amp));
    }

    private static void thermiteBurn(LivingEntity e) {
        int amp = EffectPower.amplifier(e, ModEffects.THERMITE);
        // Fire kept burning; max keeps a longer burn.
        e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(),
                EffectPower.additive(40, 20, amp)));
        // Extra fire damage and lava particles every 10 ticks.
        if (e.tickCount % 10 != 0) return;
        e.hurt(e.damageSources().onFire(), (float) EffectPower.linear(1.5, amp));
        if (e.level() instanceof ServerLevel s) {
            s.sendParticles(ParticleTypes.LAVA, e.getX(), e.getY() + e.getBbHeight() * 0.5,
                    e.getZ(), 2, 0.2, 0.3, 0.2, 0.0);
        }
    }

    /**
     * Adrenaline: the more health is missing, the stronger the holder.
     * Every 10 ticks the missing fraction sets an attack-damage bonus of
     * up to +50% and, past a third missing, a Speed boost.
     */
    private static void adrenaline(LivingEntity e) {
        if (e.tickCount % 10 != 0) return;
        float max = e.getMaxHealth();
        // Guards the division below.
        if (max <= 0) return;
        // Missing-health fraction: 8 of 20 health gives 0.6.
        float frac = Mth.clamp(1.0F - e.getHealth() / max, 0.0F, 1.0F);
        AttributeInstance atk = e.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atk != null) {
            // The old modifier is removed on each update so the bonus follows current health.
            atk.removeModifier(ADRENALINE_DMG);
            if (frac > 0.01F) {
                // ADD_MULTIPLIED_TOTAL with 0.5 × frac: at frac 0.6 damage is multiplied by 1.3.
                atk.addTransientModifier(new AttributeModifier(ADRENALINE_DMG,
                        0.5 * frac, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // Speed level from missing health: below a third gives 0, a third to two thirds gives 1,
        // and 2 beyond that.
        int spd = Mth.clamp((int) (frac * 3.0F), 0, 2);
        if (spd > 0) {
            // The amplifier adds to the Speed level.
            spd += Math.max(0, EffectPower.amplifier(e, ModEffects.ADRENALINE));
            // 30 ticks outlasts the 10-tick update, so Speed doesn't drop between updates.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 30, spd, false, false, true));
        }
    }

    private static void clearTether(CompoundTag pd) {
        pd.remove(TETHER_X);
        pd.remove(TETHER_Y);
        pd.remove(TETHER_Z);
        pd.remove(TETHER_TIMER);
        pd.remove(TETHER_DIM);
    }

    /**
     * Magma walker: fire resistance while on the ground, and lava source
     * blocks around the feet turn into temporary magma blocks.
     */
    private static void magmaWalker(LivingEntity e) {
        // Fire resistance only while on the ground.
        if (e.onGround()) topUp(e, MobEffects.FIRE_RESISTANCE, 40, 0,
                false, false, false);
        if (!e.onGround() || !canEditWorld(e)) return;
        if (!(e.level() instanceof ServerLevel level)) return;
        BlockPos c = e.blockPosition();
        // Checks the 3×3 layer at the feet and the one below it.
        for (BlockPos spot : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 0, 1))) {
            FluidState fluid = level.getFluidState(spot);
            // Lava with anything but air above is left alone.
            if (fluid.isSource() && fluid.getType() == Fluids.LAVA
                    && level.getBlockState(spot.above()).isAir()) {
                // Magma returns to lava after 200 ticks.
                TempBlockManager.place(level, spot.immutable(), Blocks.MAGMA_BLOCK.defaultBlockState(), 200);
            }
        }
    }

    /** Spider climb: non-player entities climb walls they touch. */
    private static void spiderClimb(LivingEntity e) {
        // Players are not affected.
        if (e instanceof Player) return;
        if (!e.horizontalCollision) return;
        Vec3 m = e.getDeltaMovement();
        // Vertical speed set to 0.2 upward every tick a wall is touched.
        e.setDeltaMovement(m.x, 0.2, m.z);
        e.hasImpulse = true;
        e.resetFallDistance();
    }

    /**
     * Solar flare: temporary light blocks at the holder, and every second
     * undead in the radius are set on fire.
     */
    private static void solarFlare(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        if (e.tickCount % 5 == 0 && canEditWorld(e)) {
            // Lights the feet and head blocks, every 5 ticks.
            for (BlockPos spot : new BlockPos[] {e.blockPosition(), e.blockPosition().above()}) {
                BlockState here = level.getBlockState(spot);
                // Only air or replaceable blocks get a light block.
                if (here.isAir() || here.canBeReplaced()) {
                    // Waterlogged when placed in water, so the water stays.
                    boolean wet = here.getFluidState().is(Fluids.WATER)
                            || here.getFluidState().is(Fluids.FLOWING_WATER);
                    BlockState light = Blocks.LIGHT.defaultBlockState()
                            .setValue(net.minecraft.world.level.block.LightBlock.WATERLOGGED, wet);
                    // Each light lasts 30 ticks and is renewed while the holder stays.
                    TempBlockManager.place(level, spot.immutable(), light, 30);
                }
            }
        }
        if (e.tickCount % 20 != 0) return;
        int amp = EffectPower.amplifier(e, ModEffects.SOLAR_FLARE);
        double r = EffectPower.additive(8.0, 2.0, amp);
        int fire = EffectPower.additive(100, 40, amp);
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class,
                e.getBoundingBox().inflate(r),
                x -> x != e && x.isAlive() && x.isInvertedHealAndHarm())) {
            // Max keeps longer fire from other sources.
            t.setRemainingFireTicks(Math.max(t.getRemainingFireTicks(), fire));
        }
    }

    /**
     * Time dilation: the holder is sped up, non-player entities in the
     * field are heavily slowed, and projectiles in it crawl.
     */
    private static void timeDilation(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        int amp = EffectPower.amplifier(e, ModEffects.TIME_DILATION);
        // Holder gets Speed II and Haste II.
        topUp(e, MobEffects.MOVEMENT_SPEED, 20, 1, false, false, false);
        topUp(e, MobEffects.DIG_SPEED, 20, 1, false, false, false);
        double reach = EffectPower.additive(10.0, 2.0, amp);
        AABB box = e.getBoundingBox().inflate(reach);
        // Both slows grow with the amplifier.
        int speedSlow = EffectPower.additive(3, 1, amp); // Slowness IV base
        int digSlow = EffectPower.additive(2, 1, amp);   // Mining Fatigue III base
        // Non-players only, refreshed every 10 ticks.
        if (e.tickCount % 10 == 0) {
            for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, box,
                    x -> x != e && x.isAlive() && !(x instanceof Player))) {
                t.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                        20, speedSlow, false, false, false));
                t.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN,
                        20, digSlow, false, false, false));
            }
        }
        // Marks the holder so the shots are released once the effect ends.
        e.getPersistentData().putBoolean(DILATING, true);
        // Projectiles from the holder are left alone.
        dilateProjectilesIn(level, box, dilationFactor(amp), e);
    }

    /** Speed factor for dilated projectiles: 0.15, 0.04 less per level, floored at 0.05. */
    static double dilationFactor(int amp) {
        // Worked values: amplifier 0 gives 0.15, 1 gives 0.11, 2 gives 0.07, and 3 or more hits
        // the 0.05 floor.
        return Math.max(0.05, 0.15 - 0.04 * Math.max(0, amp));
    }

    /**
     * Slows projectiles in the field to {@code slow} of their speed,
     * once on entry, and each tick adds back the part of gravity the
     * slowdown would otherwise skip. Fireball-type projectiles also get
     * their acceleration scaled, and restored on release. Projectiles
     * that have left the field are released.
     */
    static void dilateProjectilesIn(ServerLevel level, AABB field, double slow,
            @Nullable Entity exemptOwner) {
        // Scan a wider shell so shots that just left the field are found and released.
        AABB shell = field.inflate(6.0);
        for (Projectile p : level.getEntitiesOfClass(
                Projectile.class, shell,
                other -> exemptOwner == null || other.getOwner() != exemptOwner)) {
            CompoundTag pd = p.getPersistentData();
            // Outside the field but still in the shell: marked shots are released, unmarked ones
            // ignored.
            if (!field.intersects(p.getBoundingBox())) {
                if (pd.contains(DILATED)) releaseShot(p);
                continue;
            }
            // Slowdown applied once per shot; the DILATED key marks it done.
            if (!pd.contains(DILATED)) {
                pd.putDouble(DILATED, slow);
                p.setDeltaMovement(p.getDeltaMovement().scale(slow));
                p.hurtMarked = true;
                // Fireballs keep accelerating on their own; scale that too.
                if (p instanceof net.minecraft.world.entity.projectile.AbstractHurtingProjectile hurting) {
                    // Original acceleration saved before scaling so release can restore it.
                    pd.putDouble(DILATED_POWER, hurting.accelerationPower);
                    hurting.accelerationPower *= slow;
                }
            }
            double f = pd.getDouble(DILATED);
            Vec3 m = p.getDeltaMovement();
            // Shots that have nearly stopped are not corrected.
            if (m.lengthSqr() < 1.0e-6) continue;
            // Drag correction for non-fireball projectiles.
            if (!(p instanceof net.minecraft.world.entity.projectile.AbstractHurtingProjectile)) {
                // With f = 0.15, 0.99^(−0.85) ≈ 1.0086, offsetting most of the per-tick drag so a
                // slowed shot doesn't lose speed faster than it moves.
                m = m.scale(Math.pow(0.99, f - 1.0));
            }
            // Gives back all but f² of gravity: with gravity 0.05 and f 0.15 it adds 0.0489 per
            // tick, leaving a net fall of about 0.0011.
            double owed = p.getGravity() * (1.0 - f * f);
            p.setDeltaMovement(m.add(0, owed, 0));
            p.hurtMarked = true;
        }
    }

    /** Restores one dilated projectile's speed and acceleration, and clears its marks. */
    private static void releaseShot(Projectile p) {
        CompoundTag pd = p.getPersistentData();
        double f = pd.getDouble(DILATED);
        pd.remove(DILATED);
        // Guards the division: a shot slowed by 0.15 is multiplied by about 6.67 back to its
        // speed.
        if (f > 0.0) {
            p.setDeltaMovement(p.getDeltaMovement().scale(1.0 / f));
            p.hurtMarked = true;
        }
        if (p instanceof net.minecraft.world.entity.projectile.AbstractHurtingProjectile hurting
                && pd.contains(DILATED_POWER)) {
            hurting.accelerationPower = pd.getDouble(DILATED_POWER);
            pd.remove(DILATED_POWER);
        }
    }

    /** Field ended: release every dilated shot around the holder. */
    private static void releaseDilated(LivingEntity e) {
        // Flag removed first so the release runs once.
        e.getPersistentData().remove(DILATING);
        if (!(e.level() instanceof ServerLevel level)) return;
        // Wide area, so shots that have flown on are released too; only marked shots match.
        releaseDilatedIn(level, e.getBoundingBox().inflate(48.0));
    }

    /** Restores every marked projectile in the area. */
    static void releaseDilatedIn(ServerLevel level, AABB area) {
        for (Projectile p : level.getEntitiesOfClass(
                Projectile.class, area,
                q -> q.getPersistentData().contains(DILATED))) {
            releaseShot(p);
        }
    }

    /**
     * Blink: teleports the player up to 15 blocks along the view,
     * stopping before anything it would collide with. One-second cooldown.
     */
    public static void blinkNow(ServerPlayer player) {
        net.minecraft.nbt.CompoundTag pd = player.getPersistentData();
        long now = player.level().getGameTime();
        // Cooldown still running: nothing happens.
        if (pd.getLong(BLINK_CD) > now) return;
        int range = BLINK_RANGE;
        net.minecraft.world.phys.Vec3 look = player.getViewVector(1.0F).normalize();
        net.minecraft.world.phys.Vec3 dest = null;
        // Steps of 0.5 from 1 to 15 blocks, up to 29 positions.
        for (double d = 1.0; d <= range; d += 0.5) {
            net.minecraft.world.phys.Vec3 p = player.position().add(look.scale(d));
            // The whole bounding box is moved, so collision checks cover the full body, not one
            // point.
            var box = player.getBoundingBox().move(p.subtract(player.position()));
            // Stops at the first blocked position, so blinking never passes through blocks.
            if (!player.level().noCollision(player, box)) break;
            dest = p;
        }
        // If even the 1-block spot is blocked, no teleport and no cooldown.
        if (dest == null) return;
        if (player.isPassenger()) player.stopRiding();
        player.teleportTo(dest.x, dest.y, dest.z);
        player.resetFallDistance();
        // 20-tick cooldown.
        pd.putLong(BLINK_CD, now + 20);
        player.level().playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.ENDERMAN_TELEPORT,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.7F, 1.5F);
    }

    /**
     * Ender tether: remembers where the player was when it took hold;
     * crouching for 40 ticks teleports the player back there, dragging
     * mobs within 6 blocks along, and ends the effect.
     */
    private static void enderTether(LivingEntity e) {
        if (!(e instanceof Player player) || !(e.level() instanceof ServerLevel level)) return;
        CompoundTag pd = e.getPersistentData();
        String dim = player.level().dimension().location().toString();
        // Records the first position under the effect, and re-records after a dimension change.
        if (!pd.contains(TETHER_X) || !dim.equals(pd.getString(TETHER_DIM))) {
            pd.putDouble(TETHER_X, player.getX());
            pd.putDouble(TETHER_Y, player.getY());
            pd.putDouble(TETHER_Z, player.getZ());
            pd.putString(TETHER_DIM, dim);
        }
        // Releasing crouch resets the count, so 40 consecutive crouching ticks are needed.
        if (!player.isShiftKeyDown()) {
            pd.putInt(TETHER_TIMER, 0);
            return;
        }
        int held = pd.getInt(TETHER_TIMER) + 1;
        pd.putInt(TETHER_TIMER, held);
        // 40 ticks is 2 seconds of crouching.
        if (held < 40) return;
        double tx = pd.getDouble(TETHER_X);
        double ty = pd.getDouble(TETHER_Y);
        double tz = pd.getDouble(TETHER_Z);
        // Mobs are collected before the teleport, so those near the departure point come along.
        List<Mob> dragged = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(6.0),
                LivingEntity::isAlive);
        player.teleportTo(tx, ty, tz);
        RandomSource rng = level.random;
        for (Mob mob : dragged) {
            // Mobs land within ±1.5 blocks of the anchor on X and Z, at the anchor's Y.
            mob.teleportTo(tx + (rng.nextDouble() - 0.5) * 3.0, ty, tz + (rng.nextDouble() - 0.5) * 3.0);
        }
        level.playSound(null, BlockPos.containing(tx, ty, tz), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS,
                1.0F, 0.8F);
        player.removeEffect(ModEffects.ENDER_TETHER);
        // State cleared so a new tether records a fresh spot.
        clearTether(pd);
    }

    /**
     * Hollow step: invisible, and mobs targeting the holder from further
     * than about 1.6 blocks lose track.
     */
    private static void hollowStep(LivingEntity e) {
        // Invisibility kept up for the whole effect.
        topUp(e, MobEffects.INVISIBILITY, 20, 0, false, false, false);
        if (!(e.level() instanceof ServerLevel level) || e.tickCount % 5 != 0) return;
        for (Mob mob : level.getEntitiesOfClass(Mob.class, e.getBoundingBox().inflate(24.0),
                candidate -> candidate.getTarget() == e)) {
            // 2.6 is squared, so mobs further than about 1.61 blocks lose the target.
            if (mob.distanceToSqr(e) > 2.6) mob.setTarget(null);
        }
    }

    /**
     * Evil omen: hostiles within 32 blocks target the holder unless it's
     * disguised, and hostile mobs spawn nearby in the dark.
     */
    private static void evilOmen(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        // Mob Mask or Hollow Step stop the pull but not the spawns.
        boolean disguised = e.hasEffect(ModEffects.MOB_MASK) || e.hasEffect(ModEffects.HOLLOW_STEP);
        if (!disguised && e.tickCount % 10 == 0) {
            for (Mob mob : level.getEntitiesOfClass(Mob.class, e.getBoundingBox().inflate(32.0),
                    candidate -> candidate != e && candidate instanceof Enemy && candidate.isAlive()
                            && candidate.getTarget() != e)) {
                mob.setTarget(e);
            }
        }
        // Spawn attempt every 60 ticks, except on Peaceful.
        if (e.tickCount % 60 == 0 && level.getDifficulty() != Difficulty.PEACEFUL) {
            spawnOmenMob(level, e);
        }
    }

    /** Spawns a zombie, skeleton or spider 6–12 blocks away, unless 10 hostiles are already near. */
    private static void spawnOmenMob(ServerLevel level, LivingEntity holder) {
        // At 10 or more hostiles within 20 blocks nothing spawns.
        if (level.getEntitiesOfClass(Mob.class, holder.getBoundingBox().inflate(20.0),
                candidate -> candidate instanceof Enemy).size() >= 10) return;
        RandomSource rng = level.random;
        double angle = rng.nextDouble() * Math.PI * 2.0;
        // Distance 6 to 12 blocks in a random direction.
        double dist = 6.0 + rng.nextInt(7);
        int x = Mth.floor(holder.getX() + Math.cos(angle) * dist);
        int z = Mth.floor(holder.getZ() + Math.sin(angle) * dist);
        BlockPos pos = findOmenSpawn(level, x, holder.getBlockY(), z);
        // Light above 7 at the spot cancels the spawn.
        if (pos == null || level.getMaxLocalRawBrightness(pos) > 7) return;
        EntityType<?>[] pool = {EntityType.ZOMBIE, EntityType.SKELETON, EntityType.SPIDER};
        if (pool[rng.nextInt(pool.length)].create(level) instanceof Mob mob) {
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, rng.nextFloat() * 360.0F, 0.0F);
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            level.addFreshEntity(mob);
            // Target set after the mob is added.
            mob.setTarget(holder);
        }
    }

    /** A two-block air gap over a sturdy floor, searched within 4 blocks of {@code y}. */
    private static BlockPos findOmenSpawn(ServerLevel level, int x, int y, int z) {
        // Tries the holder's own level first, then down to 4 below, then up to 4 above.
        for (int dy : new int[] {0, -1, -2, -3, -4, 1, 2, 3, 4}) {
            BlockPos feet = new BlockPos(x,
                    Mth.clamp(y + dy, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2), z);
            if (level.getBlockState(feet).isAir() && level.getBlockState(feet.above()).isAir()
                    && level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
                return feet;
            }
        }
        return null;
    }

    /** Trade Tongue: keeps Hero of the Village II up for players. */
    private static void tradeTongue(LivingEntity e) {
        if (!(e instanceof Player)) return;
        MobEffectInstance hero = e.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        // Hero of the Village II at 120 ticks, renewed below 40.
        if (hero == null || hero.getDuration() < 40) {
            e.addEffect(new MobEffectInstance(MobEffects.HERO_OF_THE_VILLAGE, 120, 1, false, false, false));
        }
    }

    /**
     * Doppelganger: a mob holder drops a decoy every 10 s, facing the
     * nearest player within 24 blocks. Players use {@link #doppelgangerNow}.
     */
    private static void doppelganger(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        CompoundTag pd = e.getPersistentData();
        long now = level.getGameTime();
        // Players never get automatic decoys.
        if (e instanceof Player) return;
        if (e instanceof Mob && pd.getLong(DOPPEL_CD) <= now) {
            Player near = level.getNearestPlayer(e, 24.0);
            float yaw = near != null
                    ? (float) (Mth.atan2(near.getZ() - e.getZ(), near.getX() - e.getX()) * 57.295776F) - 90.0F
                    : e.getYRot();
            spawnDecoy(level, e, yaw);
            // 200 ticks is 10 s.
            pd.putLong(DOPPEL_CD, now + 200);
        }
    }

    /** Player-triggered decoy, on an 8-second cooldown. */
    public static void doppelgangerNow(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) return;
        CompoundTag pd = player.getPersistentData();
        long now = level.getGameTime();
        // Cooldown shared with the mob path via DOPPEL_CD.
        if (pd.getLong(DOPPEL_CD) > now) return;
        spawnDecoy(level, player, player.getYRot());
        // 160 ticks is 8 s.
        pd.putLong(DOPPEL_CD, now + 160);
    }

    /**
     * Phantom Legion: every 2 s, conjures a clone of the holder as long
     * as fewer than {@link #LEGION_MAX_CLONES} of its clones are alive
     * within 48 blocks.
     */
    private static final String LEGION_CD = "cpa_legion_cd";
    private static final int LEGION_MAX_CLONES = 2;

    private static void phantomLegion(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        CompoundTag pd = e.getPersistentData();
        long now = level.getGameTime();
        if (pd.getLong(LEGION_CD) > now) return;
        // Cooldown set before counting, so a full legion also waits 2 s before the next check.
        pd.putLong(LEGION_CD, now + 40);
        int live = level.getEntitiesOfClass(PhantomCloneEntity.class,
                e.getBoundingBox().inflate(48.0),
                c -> c.isAlive() && c.isOwnedBy(e)).size();
        if (live >= LEGION_MAX_CLONES) return;
        PhantomCloneEntity clone = ModEntities.PHANTOM_CLONE.get().create(level);
        // A failed create leaves the cooldown set.
        if (clone == null) return;
        // Appear on a ring around the holder; fall back to the holder's
        // own spot if the ring position is blocked.
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // Ring radius 1.5 to 2.5 blocks.
        double dist = 1.5 + level.random.nextDouble();
        clone.moveTo(e.getX() + Math.cos(angle) * dist, e.getY(),
                e.getZ() + Math.sin(angle) * dist, e.getYRot(), 0);
        // Falls back to the holder's spot if the ring spot collides.
        if (!level.noCollision(clone)) {
            clone.moveTo(e.getX(), e.getY(), e.getZ(), e.getYRot(), 0);
        }
        clone.copyAppearanceFrom(e);
        level.addFreshEntity(clone);
        level.playSound(null, e.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    /** Spawns a decoy at the caster that copies its appearance. */
    private static void spawnDecoy(ServerLevel level, LivingEntity caster, float yaw) {
        DecoyEntity d = ModEntities.DECOY.get().create(level);
        if (d == null) return;
        // The yaw given to moveTo is also set on body and head so the decoy faces that way at
        // once.
        d.moveTo(caster.getX(), caster.getY(), caster.getZ(), yaw, 0);
        d.setYRot(yaw);
        d.setYBodyRot(yaw);
        d.setYHeadRot(yaw);
        d.copyAppearanceFrom(caster);
        level.addFreshEntity(d);
        level.playSound(null, caster.blockPosition(), SoundEvents.ENDERMAN_TELEPORT,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.2F);
    }

    /** Breaks an active blockform disguise; it re-arms after standing still (see {@link #blockform}). */
    public static void breakBlockform(LivingEntity entity) {
        // Without the effect this does nothing.
        if (entity.hasEffect(ModEffects.BLOCKFORM)) {
            CompoundTag pd = entity.getPersistentData();
            pd.putBoolean(BLOCKFORM_BROKEN, true);
            pd.putInt(BLOCKFORM_STILL, 0);
        }
    }

    private static final String BLOCKFORM_BROKEN = "create_potioneering_blockform_broken";
    /**
     * True while Slumber is in its knocked-out phase; read by the cleanup paths.
     */
    private static final String KNOCKOUT_OUT = "create_potioneering_knockout_out";
    /** Consecutive ticks of standing still needed to re-arm a broken blockform. */
    public static final int BLOCKFORM_REARM_TICKS = 100;

    private static void blockform(LivingEntity entity) {
        CompoundTag pd = entity.getPersistentData();
        // Water breaks the form.
        if (entity.isInWater() || entity.isUnderWater()) {
            pd.putBoolean(BLOCKFORM_BROKEN, true);
            pd.putInt(BLOCKFORM_STILL, 0);
            return;
        }
        if (pd.getBoolean(BLOCKFORM_BROKEN)) {
            // Re-arming: on the ground, not moving and not swinging.
            // Anything else resets the count.
            boolean still = entity.onGround()
                    && entity.getKnownMovement().horizontalDistanceSqr() < 1.0e-4
                    && !entity.swinging;
            // Any tick that isn't still resets the count: 100 straight still ticks (5 s) are
            // needed to re-arm.
            int still_ = still ? pd.getInt(BLOCKFORM_STILL) + 1 : 0;
            pd.putInt(BLOCKFORM_STILL, still_);
            if (still_ >= BLOCKFORM_REARM_TICKS) {
                // Re-armed; the intact branch takes over next tick.
                pd.putBoolean(BLOCKFORM_BROKEN, false);
                pd.putInt(BLOCKFORM_STILL, 0);
            }
            return;
        }
        // Intact: invisible and ignored by mobs.
        entity.addEffect(new MobEffectInstance(
                MobEffects.INVISIBILITY, 4, 0, false, false, false));
        // shedAggro runs every 5 ticks.
        shedAggro(entity);
    }

    /** Shadowmeld: in darkness, mobs targeting the holder lose it and are slowed. */
    private static void shadowmeld(LivingEntity e) {
        if (e.tickCount % 20 != 0 || !(e.level() instanceof ServerLevel level)) return;
        // Brightness 11 or less counts as dark.
        if (level.getMaxLocalRawBrightness(e.blockPosition()) > 11) return;
        // Reach from the amplifier via EffectPower.additive.
        double reach = EffectPower.additive(24.0, 4.0, EffectPower.amplifier(e, ModEffects.SHADOWMELD));
        for (Mob m : level.getEntitiesOfClass(
                Mob.class, e.getBoundingBox().inflate(reach), candidate -> candidate.getTarget() == e)) {
            m.setTarget(null);
            // Slowness II for 2 s on each mob that lost its target.
            m.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, 40, 1, false, false, false));
        }
    }

    /** Resonant: emits a note-block vibration every 5 ticks for sculk to pick up. */
    private static void resonant(LivingEntity e) {
        // Server only, every 5 ticks.
        if (e.tickCount % 5 != 0 || e.level().isClientSide()) return;
        e.level().gameEvent(e, GameEvent.NOTE_BLOCK_PLAY, e.position());
    }

    /** Tidewalker: slowed while out of water. */
    private static void tidewalker(LivingEntity e) {
        // In water: no slowness.
        if (e.isInWater()) return;
        MobEffectInstance cur = e.getEffect(MobEffects.MOVEMENT_SLOWDOWN);
        if (cur == null || cur.getDuration() < 20) {
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, false, true));
        }
    }

    /** Tipsy: non-player entities get a small random push every second. */
    private static void tipsy(LivingEntity e) {
        // Players are not pushed.
        if (e instanceof Player || e.tickCount % 20 != 0) return;
        var r = e.getRandom();
        double ang = r.nextDouble() * Math.PI * 2;
        var m = e.getDeltaMovement();
        // Push of 0.07 in a random horizontal direction.
        e.setDeltaMovement(m.x + Math.cos(ang) * 0.07, m.y, m.z + Math.sin(ang) * 0.07);
        e.hasImpulse = true;
    }

    /** Vertigo: nausea kept up, plus a random stagger for non-players. */
    private static void vertigo(LivingEntity e) {
        MobEffectInstance cur = e.getEffect(MobEffects.CONFUSION);
        // Nausea at 80 ticks, refreshed below 30.
        if (cur == null || cur.getDuration() < 30) {
            e.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 0, false, true, true));
        }
        if (e instanceof Player || e.tickCount % 15 != 0) return;
        var r = e.getRandom();
        double ang = r.nextDouble() * Math.PI * 2;
        var m = e.getDeltaMovement();
        // A stronger 0.12 stagger, every 15 ticks, for non-players.
        e.setDeltaMovement(m.x + Math.cos(ang) * 0.12, m.y, m.z + Math.sin(ang) * 0.12);
        e.hasImpulse = true;
    }

    /** Sunburn: under open sky by day and dry = on fire. */
    private static void sunburn(LivingEntity e) {
        if (e.tickCount % 20 != 0 || !(e.level() instanceof ServerLevel level)) return;
        // Needs day, open sky at the feet block, and no water, rain or bubbles.
        if (level.isDay() && level.canSeeSky(e.blockPosition()) && !e.isInWaterRainOrBubble()) {
            e.setRemainingFireTicks(Math.max(e.getRemainingFireTicks(),
                    EffectPower.additive(200, 60, EffectPower.amplifier(e, ModEffects.SUNBURN))));
        }
    }

    /** Icy tread: top water → frosted ice, snow left behind, foes slowed. Guarded. */
    private static final String ICY_PREV = "create_potioneering_icy_prev";

    private static void icyTread(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        // Slowing foes isn't a world edit, so it isn't guarded.
        if (e.tickCount % 20 == 0) {
            for (LivingEntity foe : level.getEntitiesOfClass(LivingEntity.class,
                    e.getBoundingBox().inflate(5.0),
                    x -> x != e && x.isAlive() && x instanceof Enemy)) {
                foe.addEffect(new MobEffectInstance(
                        MobEffects.MOVEMENT_SLOWDOWN, 60, 1, false, false, true));
            }
        }
        // Freezing and snow only on the ground with edit permission.
        if (!e.onGround() || !canEditWorld(e)) return;
        BlockPos c = e.blockPosition();
        // Checks the 3×3 at the feet and the layer below.
        for (BlockPos spot : BlockPos.betweenClosed(c.offset(-1, -1, -1), c.offset(1, 0, 1))) {
            FluidState fluid = level.getFluidState(spot);
            // Plain water source with air above.
            if (fluid.isSource() && fluid.getType() == Fluids.WATER && level.getBlockState(spot).is(Blocks.WATER)
                    && level.getBlockState(spot.above()).isAir()) {
                level.setBlockAndUpdate(spot.immutable(), Blocks.FROSTED_ICE.defaultBlockState());
            }
        }
        CompoundTag pd = e.getPersistentData();
        long here = c.asLong();
        // Snow is only considered when the feet block changed.
        if (pd.contains(ICY_PREV) && pd.getLong(ICY_PREV) != here) {
            BlockPos vacated = BlockPos.of(pd.getLong(ICY_PREV));
            BlockPos below = vacated.below();
            // Snow is placed only where the vacated block is air over a sturdy top face and snow
            // can survive.
            if (level.getBlockState(vacated).isAir()
                    && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                    && Blocks.SNOW.defaultBlockState().canSurvive(level, vacated)) {
                level.setBlockAndUpdate(vacated, Blocks.SNOW.defaultBlockState());
            }
        }
        // Updated every tick on the ground, so the vacated spot is always the latest one.
        pd.putLong(ICY_PREV, here);
    }

    /** Photosynthesis: healing under open sky by day. */
    private static void photosynthesis(LivingEntity e) {
        if (e.tickCount % 40 != 0 || !(e.level() instanceof ServerLevel level)) return;
        // Needs day and open sky at the feet.
        if (level.isDay() && level.canSeeSky(e.blockPosition())) {
            if (e.getHealth() < e.getMaxHealth()) {
                e.heal((float) EffectPower.linear(1.0, EffectPower.amplifier(e, ModEffects.PHOTOSYNTHESIS)));
            }
            // Players also regain a point of food.
            if (e instanceof Player p && p.getFoodData().getFoodLevel() < 20) {
                // One food point per pass, capped at 20.
                p.getFoodData().setFoodLevel(Math.min(20, p.getFoodData().getFoodLevel() + 1));
            }
        }
    }

    /** Gluttony: slow healing, and a hungry player is fed a little. */
    private static void gluttony(LivingEntity e) {
        // Every 40 ticks.
        if (e.tickCount % 40 != 0) return;
        if (e.getHealth() < e.getMaxHealth()) e.heal(1.0F);
        if (e instanceof Player p && p.getFoodData().needsFood()) {
            // One food point with 0.4 saturation modifier, only while needsFood is true.
            p.getFoodData().eat(1, 0.4F);
        }
    }

    /** Green Thumb: bone-meals a strip ahead of the holder; the amplifier widens it. */
    private static void greenThumb(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level) || !canEditWorld(e)) return;
        if (e.tickCount % 40 != 0) return;
        net.minecraft.core.Direction facing = e.getDirection();
        // Strip runs across the facing direction.
        net.minecraft.core.Direction side = facing.getClockWise();
        BlockPos front = e.blockPosition().relative(facing);
        int hw = EffectPower.additive(1, 1, EffectPower.amplifier(e, ModEffects.GREEN_THUMB));
        // Strip width is 2 × hw + 1; hw 1 gives 3 columns.
        for (int w = -hw; w <= hw; w++) {
            BlockPos col = front.relative(side, w);
            tryBonemeal(level, col);
            // Each column gets the ground-level block and the block above.
            tryBonemeal(level, col.above());
        }
    }

    /** Cave Sense: night vision in the dark, blindness in bright light. */
    private static void caveVision(LivingEntity e) {
        // Light level at the eyes.
        int light = e.level().getMaxLocalRawBrightness(
                net.minecraft.core.BlockPos.containing(e.getEyePosition()));
        // Bright light swaps night vision for blindness.
        if (light >= BRIGHT_LIGHT) {
            e.removeEffect(MobEffects.NIGHT_VISION);
            topUp(e, MobEffects.BLINDNESS, 60, 0, true, false, false);
        } else if (light <= DIM_LIGHT) {
            e.removeEffect(MobEffects.BLINDNESS);
            topUp(e, MobEffects.NIGHT_VISION, 300, 0, true, false, false);
        }
    }

    /** Cliffgrip: an airborne non-player entity slides slowly down walls it touches. */
    private static void cliffgrip(LivingEntity e) {
        // Only for an airborne non-player touching a wall.
        if (e instanceof Player || e.onGround() || !e.horizontalCollision) return;
        Vec3 m = e.getDeltaMovement();
        if (m.y < -0.05) {
            e.setDeltaMovement(m.x, -0.05, m.z);
            e.resetFallDistance();
            e.hasImpulse = true;
        }
    }

    /** Bury: teleports ten blocks down into a cleared pocket, once. */
    private static void bury(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level) || !canEditWorld(e)) return;
        // Target 10 blocks down, clamped inside build range.
        int y = Mth.clamp(e.getBlockY() - 10, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        teleportIntoPocket(e, level, new BlockPos(e.getBlockX(), y, e.getBlockZ()));
        // Removed after one use; without edit permission it returns early above and the effect
        // runs out doing nothing.
        e.removeEffect(ModEffects.BURY);
    }

    /** Rise: teleports ten blocks up into a cleared pocket, once. */
    private static void rise(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level) || !canEditWorld(e)) return;
        // Target 10 blocks up, clamped like Bury.
        int y = Mth.clamp(e.getBlockY() + 10, level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        teleportIntoPocket(e, level, new BlockPos(e.getBlockX(), y, e.getBlockZ()));
        e.removeEffect(ModEffects.RISE);
    }

    /**
     * Soar: teleports 40–99 blocks up, to a random spot in the current
     * chunk, once.
     */
    private static void soar(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level) || !canEditWorld(e)) return;
        ChunkPos chunk = e.chunkPosition();
        int x = chunk.getMinBlockX() + level.random.nextInt(16);
        int z = chunk.getMinBlockZ() + level.random.nextInt(16);
        // 40 to 99 blocks up, clamped.
        int y = Mth.clamp(e.getBlockY() + 40 + level.random.nextInt(60),
                level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        teleportIntoPocket(e, level, new BlockPos(x, y, z));
        e.removeEffect(ModEffects.SOAR);
    }

    /** Reveal: hidden effects are re-applied with particles and icon. */
    private static void reveal(LivingEntity e) {
        // A copy is iterated because effects are removed and re-added inside the loop.
        for (MobEffectInstance inst : java.util.List.copyOf(e.getActiveEffects())) {
            // Effects already showing particles and icon are left alone.
            if (inst.isVisible() && inst.showIcon()) continue;
            // Removed first so the re-add starts a fresh instance rather than merging into the
            // hidden one.
            e.removeEffect(inst.getEffect());
            e.addEffect(new MobEffectInstance(
                    inst.getEffect(), inst.getDuration(), inst.getAmplifier(),
                    inst.isAmbient(), true, true));
        }
    }

    /**
     * Delve: teleports to a random spot in the current chunk at a depth
     * between y -12 and -49, once.
     */
    private static void delve(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level) || !canEditWorld(e)) return;
        ChunkPos chunk = e.chunkPosition();
        int x = chunk.getMinBlockX() + level.random.nextInt(16);
        int z = chunk.getMinBlockZ() + level.random.nextInt(16);
        // Y between -12 and -49, clamped inside build range.
        int y = Mth.clamp(-12 - level.random.nextInt(38),
                level.getMinBuildHeight() + 1, level.getMaxBuildHeight() - 2);
        teleportIntoPocket(e, level, new BlockPos(x, y, z));
        e.removeEffect(ModEffects.DELVE);
    }

    /**
     * Clears a two-block pocket at the target (dropping what was there)
     * and teleports the entity into it, with a sound at both ends.
     */
    private static void teleportIntoPocket(LivingEntity e, ServerLevel level, BlockPos at) {
        // The target block and the one above are broken first, so the entity lands in a two-block
        // gap.
        breakAndDrop(level, at);
        breakAndDrop(level, at.above());
        // Start position kept for the departure sound.
        double fx = e.getX(), fy = e.getY(), fz = e.getZ();
        // Riding entities dismount first.
        if (e.isPassenger()) e.stopRiding();
        e.teleportTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        e.resetFallDistance();
        level.playSound(null, fx, fy, fz,
                SoundEvents.CHORUS_FRUIT_TELEPORT, e.getSoundSource(), 1.0F, 0.7F);
        level.playSound(null, at.getX() + 0.5, at.getY(), at.getZ() + 0.5,
                SoundEvents.CHORUS_FRUIT_TELEPORT, e.getSoundSource(), 1.0F, 0.7F);
    }

    private static void breakAndDrop(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Air and unbreakable blocks (negative destroy speed) stay.
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return; // unbreakable blocks stay
        // Drops come out as if mined.
        Block.dropResources(state, level, pos);
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Hunted: a survival player glows, and hostiles in range are set on
     * them every 10 ticks.
     */
    private static void hunted(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        // Only survival players; creative, adventure and spectator are skipped.
        if (!(e instanceof ServerPlayer sp)
                || sp.gameMode.getGameModeForPlayer() != GameType.SURVIVAL) return;
        MobEffectInstance glow = e.getEffect(MobEffects.GLOWING);
        // Glowing at 80 ticks, refreshed below 40.
        if (glow == null || glow.getDuration() < 40) {
            e.addEffect(new MobEffectInstance(
                    MobEffects.GLOWING, 80, 0, false, false, true));
        }
        if (e.tickCount % 10 != 0) return;
        double range = EffectPower.additive(24.0, 4.0, EffectPower.amplifier(e, ModEffects.HUNTED));
        for (Mob m : level.getEntitiesOfClass(
                Mob.class, e.getBoundingBox().inflate(range),
                candidate -> candidate != e && candidate.isAlive() && candidate instanceof Enemy)) {
            // Mobs already on the player are left.
            if (m.getTarget() != e) m.setTarget(e);
        }
    }

    /**
     * Phasing: every 5 s, up to 16 tries to teleport somewhere within
     * 30 blocks whose feet block has no collision.
     */
    private static void phasing(LivingEntity e) {
        if (e.tickCount % 100 != 0 || !(e.level() instanceof ServerLevel level)) return;
        double ox = e.getX(), oy = e.getY(), oz = e.getZ();
        for (int attempt = 0; attempt < 16; attempt++) {
            // Tries within ±30 blocks on X and Z.
            double q = ox + (level.random.nextDouble() - 0.5) * 60.0;
            // Y offset -30 to 30, clamped inside the world.
            double r = Mth.clamp(oy + level.random.nextInt(61) - 30.0,
                    level.getMinBuildHeight(), level.getMaxBuildHeight() - 1);
            double s = oz + (level.random.nextDouble() - 0.5) * 60.0;
            BlockPos dest = BlockPos.containing(q, r, s);
            // Spots whose feet block has collision are skipped.
            if (!level.getBlockState(dest).getCollisionShape(level, dest).isEmpty()) continue;
            if (e.isPassenger()) e.stopRiding();
            // randomTeleport can still refuse the spot, in which case the loop tries again.
            if (e.randomTeleport(q, r, s, true)) {
                level.playSound(null, ox, oy, oz, SoundEvents.CHORUS_FRUIT_TELEPORT, e.getSoundSource(), 1.0F, 1.0F);
                e.playSound(SoundEvents.CHORUS_FRUIT_TELEPORT, 1.0F, 1.0F);
                e.resetFallDistance();
                return;
            }
        }
    }

    /** Gills: full air underwater, but air runs out on land. */
    private static void gills(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        if (e instanceof Player p && (p.isCreative() || p.isSpectator())) return;
        // Eyes in water: air refilled to max.
        if (e.isEyeInFluid(FluidTags.WATER)) {
            e.setAirSupply(e.getMaxAirSupply());
            return;
        }
        // Out of water: 5 air per tick; at -20, 2 dry-out damage and air resets to 0, so damage
        // comes every 4 ticks.
        int air = e.getAirSupply() - 5;
        if (air <= -20) {
            e.setAirSupply(0);
            e.hurt(level.damageSources().dryOut(), 2.0F);
        } else e.setAirSupply(air);
    }

    /**
     * Wind gust: pushes living entities and items within 4 blocks away
     * from the source, strongest at the center, with wind particles.
     */
    public static void windGust(LivingEntity source) {
        if (!(source.level() instanceof ServerLevel level)) return;
        final double radius = 4.0;
        Vec3 origin = source.position();
        for (Entity t : level.getEntities(source, source.getBoundingBox().inflate(radius),
                x -> x instanceof LivingEntity || x instanceof ItemEntity)) {
            Vec3 d = t.position().subtract(origin);
            double dist = d.length();
            if (dist > radius) continue;
            // An entity at the centre (under 0.1 blocks) is pushed straight up.
            Vec3 dir = dist < 0.1 ? new Vec3(0, 1, 0) : d.normalize();
            // Push from 1.0 at the centre down to 0.3 at the edge.
            double push = 0.3 + 0.7 * (1.0 - dist / radius);
            // Vertical push is halved plus 0.35, so everything gets lifted.
            t.push(dir.x * push, dir.y * push * 0.5 + 0.35, dir.z * push);
            // Sends the push to clients.
            t.hurtMarked = true;
        }

        level.sendParticles(ParticleTypes.GUST_EMITTER_LARGE,
                origin.x, origin.y + 0.1, origin.z, 1, 0.0, 0.0, 0.0, 0.0);
        for (int i = 0; i < 12; i++) {
            double a = (i / 12.0) * Math.PI * 2;
            level.sendParticles(ParticleTypes.GUST, origin.x, origin.y + 0.15, origin.z,
                    1, Math.cos(a) * 0.8, 0.05, Math.sin(a) * 0.8, 0.3);
            level.sendParticles(ParticleTypes.CLOUD, origin.x, origin.y + 0.05, origin.z,
                    1, Math.cos(a) * 0.6, 0.0, Math.sin(a) * 0.6, 0.25);
        }
        level.playSound(null, source.blockPosition(),
                net.minecraft.sounds.SoundEvents.WIND_CHARGE_BURST.value(),
                source.getSoundSource(), 1.5F, 1.0F);
    }

    /** Deflection: incoming projectiles within reach are sent back toward their shooter. */
    private static void deflection(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        Vec3 middle = e.position().add(0.0, e.getBbHeight() * 0.5, 0.0);
        for (Projectile shot : level.getEntitiesOfClass(Projectile.class, e.getBoundingBox().inflate(DEFLECT_REACH),
                p -> p.isAlive() && p.getOwner() != e)) {
            Vec3 flight = shot.getDeltaMovement();
            // Only shots heading toward the holder.
            if (flight.lengthSqr() < 0.0001
                    || flight.normalize().dot(middle.subtract(shot.position()).normalize()) < 0.2) continue;
            Entity shooter = shot.getOwner();
            // With a living shooter the shot goes back at its eyes at the same speed; otherwise it
            // just reverses.
            Vec3 back = shooter != null && shooter.isAlive()
                    ? shooter.getEyePosition().subtract(shot.position()).normalize().scale(flight.length())
                    : flight.scale(-1.0);
            shot.setDeltaMovement(back);
            // The holder becomes owner, which also keeps this holder from deflecting it again.
            shot.setOwner(e);
            shot.hasImpulse = true;
            level.sendParticles(ParticleTypes.CRIT, shot.getX(), shot.getY(), shot.getZ(), 6, 0.1, 0.1, 0.1, 0.05);
            level.playSound(null, shot.blockPosition(), SoundEvents.SHIELD_BLOCK, e.getSoundSource(), 0.6F, 1.5F);
        }
    }

    /** Shadow dance: swinging breaks invisibility. */
    private static void shadowDance(LivingEntity e) {
        // Swinging ends Invisibility from any source.
        if (e.swinging && e.hasEffect(MobEffects.INVISIBILITY)) {
            e.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    /** Ground pound: crouching in the air arms the pound. */
    private static void groundPound(LivingEntity e) {
        if (!e.onGround() && e.isShiftKeyDown()) {
            // Game time stored every tick while crouching in mid-air.
            e.getPersistentData().putLong(POUND_ARMED, e.level().getGameTime());
        }
    }

    /** Whether the pound was armed within the last 10 ticks. */
    public static boolean poundArmed(LivingEntity faller) {
        // Armed at game time 100: a landing at 110 counts, at 111 doesn't. A never-set key reads
        // 0.
        return faller.level().getGameTime() - faller.getPersistentData().getLong(POUND_ARMED) <= 10L;
    }

    /**
     * Berserk: recent stacks (within 60 ticks) give +12% attack speed
     * each; the bonus lapses once they're stale.
     */
    private static void berserk(LivingEntity e) {
        AttributeInstance attackSpeed = e.getAttribute(Attributes.ATTACK_SPEED);
        if (attackSpeed == null) return;
        CompoundTag pd = e.getPersistentData();
        // Stacks older than 60 ticks count as 0.
        int stacks = e.level().getGameTime() - pd.getLong(BERSERK_TICK) <= 60L ? pd.getInt(BERSERK_STACKS) : 0;
        // Removed every tick and re-added, so the bonus always matches the current stacks.
        attackSpeed.removeModifier(BERSERK_AS);
        if (stacks > 0) {
            // ADD_MULTIPLIED_TOTAL at 0.12 per stack: 3 stacks multiply attack speed by 1.36.
            attackSpeed.addTransientModifier(new AttributeModifier(BERSERK_AS, 0.12 * stacks,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Gravity flux: non-players flip between rising (at most 4 blocks
     * above where the phase began) and sinking every 1–2 s, at a random
     * strength.
     */
    private static void gravityFlux(LivingEntity e) {
        if (e instanceof Player || !(e.level() instanceof ServerLevel level)) return;
        CompoundTag pd = e.getPersistentData();
        long now = level.getGameTime();
        // An unset key reads 0, so the first tick starts a phase.
        if (now >= pd.getLong(GFLUX_TICK)) {
            pd.putBoolean(GFLUX_UP, !pd.getBoolean(GFLUX_UP));
            // Strength between 0.08 and 0.20.
            pd.putDouble(GFLUX_MAG, 0.08 + level.random.nextDouble() * 0.12);
            pd.putDouble(GFLUX_START_Y, e.getY());
            // Next flip after 20 to 40 ticks.
            pd.putLong(GFLUX_TICK, now + 20L + level.random.nextInt(21));
        }
        double mag = pd.getDouble(GFLUX_MAG);
        Vec3 m = e.getDeltaMovement();
        if (pd.getBoolean(GFLUX_UP)) {
            // Rising stops 4 blocks above the phase start.
            if (e.getY() - pd.getDouble(GFLUX_START_Y) < 4.0) {
                // Speed rises by half the strength each tick, capped at the strength.
                e.setDeltaMovement(m.x, Math.min(m.y + mag * 0.5, mag), m.z);
                e.hasImpulse = true;
            }
        } else {
            // Sinking mirrors rising, capped at minus the strength, with no depth limit.
            e.setDeltaMovement(m.x, Math.max(m.y - mag * 0.5, -mag), m.z);
            e.hasImpulse = true;
        }
        // Fall distance cleared every tick.
        e.resetFallDistance();
    }

    /**
     * Hot potato: touching another entity passes it on, with a longer
     * fuse per pass; the passer can't get it back for 30 ticks. Held to
     * the end, it explodes.
     */
    private static void hotpotato(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level)) return;
        MobEffectInstance inst = e.getEffect(ModEffects.HOTPOTATO);
        // A missing instance reads as 0 ticks left.
        int remaining = inst != null ? inst.getDuration() : 0;
        if (e.tickCount % 4 == 0) {
            level.sendParticles(ParticleTypes.SMOKE, e.getX(), e.getY() + e.getBbHeight(),
                    e.getZ(), 3, 0.2, 0.2, 0.2, 0.01);
        }
        long now = level.getGameTime();
        // Wide search box; the filter's intersects check demands actual contact.
        for (LivingEntity other : level.getEntitiesOfClass(LivingEntity.class, e.getBoundingBox().inflate(0.6),
                x -> x != e && x.isAlive() && !x.hasEffect(ModEffects.HOTPOTATO)
                        && x.getPersistentData().getLong(POTATO_CD) <= now
                        && x.getBoundingBox().intersects(e.getBoundingBox().inflate(0.1)))) {
            // New holder's fuse: 200 + 100 × passes.
            int passes = e.getPersistentData().getInt(POTATO_PASSES) + 1;
            other.addEffect(new MobEffectInstance(ModEffects.HOTPOTATO,
                    POTATO_FUSE + POTATO_PASS_BONUS * passes, 0, false, true, true));
            other.getPersistentData().putInt(POTATO_PASSES, passes);
            // Passer loses the count and the effect.
            e.getPersistentData().remove(POTATO_PASSES);
            e.removeEffect(ModEffects.HOTPOTATO);
            // Passer can't take the potato back for 30 ticks.
            e.getPersistentData().putLong(POTATO_CD, now + 30L);
            level.playSound(null, e.blockPosition(), SoundEvents.FIRECHARGE_USE, e.getSoundSource(), 1.0F, 1.6F);
            // One pass per tick.
            return;
        }
        // Explodes at 2 ticks or fewer left; the effect is removed first so it doesn't explode
        // again next tick.
        if (remaining <= 2) {
            e.removeEffect(ModEffects.HOTPOTATO);
            e.getPersistentData().remove(POTATO_PASSES);
            boolean grief = level.getGameRules().getBoolean(GameRules.RULE_MOBGRIEFING);
            level.explode(e, e.getX(), e.getY(0.5), e.getZ(), 3.0F,
                    grief ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
            // Holder takes 12 generic damage on top of the blast.
            e.hurt(e.damageSources().generic(), 12.0F);
        }
    }

    /** Hibernate: standing still on the ground grants regeneration and saturation. */
    private static void hibernate(LivingEntity e) {
        if (e.tickCount % 20 != 0) return;
        // Needs near-zero horizontal movement and ground contact.
        if (e.getKnownMovement().horizontalDistanceSqr() < 0.0001 && e.onGround()) {
            int amp = EffectPower.amplifier(e, ModEffects.HIBERNATE);
            // Regeneration level from EffectPower.additive on the amplifier, lasting 3 s.
            e.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, EffectPower.additive(1, 1, amp),
                    false, false, true));
            // Saturation every 20 ticks while still.
            e.addEffect(new MobEffectInstance(MobEffects.SATURATION, 40, 0, false, false, true));
        }
    }

    /** Conduit blessing: conduit power while in water. */
    private static void conduitBlessing(LivingEntity e) {
        if (!e.isInWater()) return;
        MobEffectInstance power = e.getEffect(MobEffects.CONDUIT_POWER);
        // Conduit Power at 80 ticks, renewed below 40.
        if (power == null || power.getDuration() < 40) {
            int amp = EffectPower.additive(0, 1, EffectPower.amplifier(e, ModEffects.CONDUIT_BLESSING));
            e.addEffect(new MobEffectInstance(MobEffects.CONDUIT_POWER, 80, amp, false, false, true));
        }
    }

    /** Deep delver: mining fatigue at y 63 and above, haste growing with depth below it. */
    private static void deepDelver(LivingEntity e) {
        if (e.tickCount % 20 != 0) return;
        int y = e.getBlockY();
        // At y 63 or above: Mining Fatigue II.
        if (y >= 63) {
            e.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 40, 1, false, false, true));
        } else {
            // Below 63, each 25 blocks deeper adds a Haste level: y 62 gives Haste I, y 38 Haste
            // II, y 13 Haste III, and y -12 or lower Haste IV.
            int amp = Mth.clamp((63 - y) / 25, 0, 3);
            e.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 40, amp, false, false, true));
        }
    }

    /** Hydrophobia: water, rain and bubbles hurt. */
    private static void hydrophobia(LivingEntity e) {
        // Damage every 20 ticks in water, rain or bubbles.
        if (e.tickCount % 20 == 0 && e.isInWaterRainOrBubble()) {
            e.hurt(e.damageSources().magic(),
                    (float) EffectPower.linear(1.0, EffectPower.amplifier(e, ModEffects.HYDROPHOBIA)));
        }
    }

    /** Echolocation: hostiles in range glow. */
    private static void echolocation(LivingEntity e) {
        if (!(e.level() instanceof ServerLevel level) || e.tickCount % 30 != 0) return;
        double range = EffectPower.additive(20.0, 4.0, EffectPower.amplifier(e, ModEffects.ECHOLOCATION));
        for (Mob mob : level.getEntitiesOfClass(Mob.class, e.getBoundingBox().inflate(range),
                candidate -> candidate != e && candidate.isAlive() && candidate instanceof Enemy)) {
            // 45 ticks of glow outlasts the 30-tick scan.
            mob.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, false, false, true));
        }
    }

    /**
     * Medusa gaze: mobs held in the holder's line of sight build up gaze
     * and are petrified once it reaches 30; already petrified ones stay so.
     */
    private static void medusaGaze(LivingEntity e) {
        // Checked every 4 ticks on the server.
        if (!(e.level() instanceof ServerLevel level) || e.tickCount % 4 != 0) return;
        Vec3 eye = e.getEyePosition();
        Vec3 look = e.getViewVector(1.0F).normalize();
        double gazeRange = EffectPower.additive(14.0, 3.0, EffectPower.amplifier(e, ModEffects.MEDUSA_GAZE));
        for (Mob mob : level.getEntitiesOfClass(Mob.class, e.getBoundingBox().inflate(gazeRange),
                candidate -> candidate != e && candidate.isAlive())) {
            Vec3 toMob = mob.getBoundingBox().getCenter().subtract(eye);
            // Mobs closer than 1 block are ignored; dot ≥ 0.97 is a cone of about 14 degrees.
            if (toMob.lengthSqr() < 1.0 || look.dot(toMob.normalize()) < 0.97) continue;
            if (mob.hasEffect(ModEffects.PETRIFY)) {
                // Mobs already petrified are kept so while watched.
                topUp(mob, ModEffects.PETRIFY, 100, 0, false, true, true);
                continue;
            }
            CompoundTag pd = mob.getPersistentData();
            long now = level.getGameTime();
            // Gaze builds only while looked at without long gaps.
            int gaze = now - pd.getLong(GAZE_TICK) <= 12L ? pd.getInt(GAZE_STACKS) + 4 : 4;
            pd.putLong(GAZE_TICK, now);
            if (gaze >= 30) {
                // Gaze reset once petrified.
                pd.putInt(GAZE_STACKS, 0);
                mob.addEffect(new MobEffectInstance(ModEffects.PETRIFY, 100, 0, false, true, true));
                continue;
            }
            pd.putInt(GAZE_STACKS, gaze);
        }
    }

    /** Monument: crouching turns the holder to stone. */
    private static void monument(LivingEntity e) {
        if (!e.isShiftKeyDown()) return;
        // Petrify renewed through topUp while crouching.
        topUp(e, ModEffects.PETRIFY, 10, 0, false, false, false);
        // Horizontal motion zeroed; upward motion removed.
        e.setDeltaMovement(0.0, Math.min(0.0, e.getDeltaMovement().y), 0.0);
        e.hurtMarked = true;
    }

    /** Quicksand: in sand or gravel the holder sinks slowly and is slowed. */
    private static void quicksand(LivingEntity e) {
        if (!inQuicksand(e)) return;
        // Slow Falling and Slowness IV while sunk.
        topUp(e, MobEffects.SLOW_FALLING, 20, 0, false, false, false);
        topUp(e, MobEffects.MOVEMENT_SLOWDOWN, 20, 3, false, false, true);
        Vec3 m = e.getDeltaMovement();
        // Fall speed capped at 0.02 blocks per tick.
        if (m.y < -0.02) e.setDeltaMovement(m.x, -0.02, m.z);
    }

    public static boolean inQuicksand(LivingEntity entity) {
        Level level = entity.level();
        // Feet block, block below, and eye block all count.
        return isSandLike(level.getBlockState(entity.blockPosition()))
                || isSandLike(level.getBlockState(entity.blockPosition().below()))
                || isSandLike(level.getBlockState(BlockPos.containing(entity.getEyePosition())));
    }

    public static boolean isSandLike(BlockState state) {
        return state.is(Blocks.SAND) || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL)
                || state.is(Blocks.SUSPICIOUS_SAND) || state.is(Blocks.SUSPICIOUS_GRAVEL);
    }

    /** Contagion: magic damage every second. */
    private static void contagion(LivingEntity e) {
        if (e.tickCount % 20 == 0) {
            e.hurt(e.damageSources().magic(),
                    (float) EffectPower.linear(1.0, EffectPower.amplifier(e, ModEffects.CONTAGION)));
        }
    }

    /** Verdance: every 10 ticks, random bone-meal in a 5×4×5 box around the holder. */
    private static void verdance(LivingEntity e) {
        if (e.tickCount % 10 != 0 || !canEditWorld(e) || !(e.level() instanceof ServerLevel level)) return;
        BlockPos c = e.blockPosition();
        RandomSource rng = level.random;
        // 5×4×5 box: 100 blocks, each with a 30% bone-meal try every 10 ticks.
        for (BlockPos spot : BlockPos.betweenClosed(c.offset(-2, -1, -2), c.offset(2, 2, 2))) {
            if (rng.nextFloat() < 0.3F) tryBonemeal(level, spot);
        }
    }

    /** Ambrosia ends in water, bubbles or lava. */
    private static void ambrosia(LivingEntity e) {
        if (e.isInWaterOrBubble() || e.isInLava()) {
            // Water, bubbles or lava end it.
            e.removeEffect(ModEffects.AMBROSIA);
        }
    }

    /** Antimagic: every 2 s, each affected entity within 8 blocks loses one random effect. */
    private static void antimagic(LivingEntity e) {
        if (e.tickCount % 40 != 0 || !(e.level() instanceof ServerLevel level)) return;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                e.getBoundingBox().inflate(8.0), LivingEntity::isAffectedByPotions)) {
            List<Holder<MobEffect>> strippable = new ArrayList<>();
            for (MobEffectInstance inst : target.getActiveEffects()) {
                // Antimagic itself is never stripped.
                if (inst.getEffect().value() != ModEffects.ANTIMAGIC.get()) strippable.add(inst.getEffect());
            }
            if (strippable.isEmpty()) continue;
            // One random effect per target per pass.
            target.removeEffect(strippable.get(target.getRandom().nextInt(strippable.size())));
            level.sendParticles(ParticleTypes.ENCHANT, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 6, 0.3, 0.3, 0.3, 0.4);
        }
    }

    /** Bonded: the holder's effects are shared with its mount and nearby tamed animals. */
    private static void bonded(LivingEntity e) {
        if (e.tickCount % 20 != 0) return;
        // Snapshot so topUp on others can't alter the list being iterated.
        List<MobEffectInstance> shared = List.copyOf(e.getActiveEffects());
        // The mount gets the holder's effects.
        if (e.getVehicle() instanceof LivingEntity mount) share(mount, shared);
        if (e.level() instanceof ServerLevel level) {
            for (LivingEntity pet : level.getEntitiesOfClass(LivingEntity.class, e.getBoundingBox().inflate(BOND_REACH),
                    other -> other != e && other.isAlive() && tamedBy(other, e))) {
                share(pet, shared);
            }
        }
    }

    private static void share(LivingEntity animal, List<MobEffectInstance> from) {
        for (MobEffectInstance inst : from) {
            // Bonded is not shared, so it doesn't spread further; instant effects are skipped.
            if (inst.getEffect().value() != ModEffects.BONDED.get()
                    && !inst.getEffect().value().isInstantenous()) {
                // 100-tick ambient copy with the holder's amplifier; refreshed every 20 ticks, it
                // lasts a few seconds after leaving range.
                topUp(animal, inst.getEffect(), 100, inst.getAmplifier(), true, false, false);
            }
        }
    }

    private static boolean tamedBy(LivingEntity animal, LivingEntity owner) {
        if (animal instanceof TamableAnimal tamable) {
            // Tame animals and horses are matched by owner UUID.
            return tamable.isTame() && owner.getUUID().equals(tamable.getOwnerUUID());
        }
        if (animal instanceof AbstractHorse horse) {
            return horse.isTamed() && owner.getUUID().equals(horse.getOwnerUUID());
        }
        // Other ownables match by object identity.
        return animal instanceof OwnableEntity owned && owned.getOwner() == owner;
    }

    /**
     * Charm: a charmed mob fights for its charmer — never attacks it or
     * fellow charmed mobs, goes after what hurt or was hurt by the
     * charmer (or the nearest monster), and follows, teleporting when
     * more than 24 blocks away.
     */
    private static void charm(LivingEntity e) {
        // Every 10 ticks, for a server-side Mob with a stored charmer.
        if (e.tickCount % 10 != 0 || !(e instanceof Mob mob) || !(e.level() instanceof ServerLevel level)
                || !e.getPersistentData().hasUUID(CHARM_OWNER)) return;
        Player charmer = level.getPlayerByUUID(e.getPersistentData().getUUID(CHARM_OWNER));
        // Charmer must be online, alive and in the same level.
        if (charmer == null || !charmer.isAlive() || charmer.level() != level) return;
        // Drops a target that is the charmer or a fellow charmed mob.
        if (mob.getTarget() == charmer || sameCharmer(mob, mob.getTarget())) mob.setTarget(null);
        if (mob.getLastHurtByMob() == charmer || sameCharmer(mob, mob.getLastHurtByMob())) {
            mob.setLastHurtByMob(null);
        }
        if (mob.getTarget() == null || !mob.getTarget().isAlive()) {
            // First choice: whatever hurt the charmer, unless it's this mob; otherwise whatever
            // the charmer last hurt.
            LivingEntity foe = charmer.getLastHurtByMob() != null && charmer.getLastHurtByMob().isAlive()
                    && charmer.getLastHurtByMob() != mob ? charmer.getLastHurtByMob() : charmer.getLastHurtMob();
            if (foe == null || !foe.isAlive() || foe == mob || sameCharmer(mob, foe)) {
                // Fallback: nearest monster within 12 that isn't a fellow charmed mob.
                foe = level.getNearestEntity(Monster.class,
                        TargetingConditions.forCombat().range(12.0)
                                .selector(candidate -> !sameCharmer(mob, candidate)),
                        mob, mob.getX(), mob.getY(), mob.getZ(), mob.getBoundingBox().inflate(12.0));
            }
            if (foe != null && foe != mob && foe.isAlive() && !sameCharmer(mob, foe)) mob.setTarget(foe);
        }
        double distSqr = mob.distanceToSqr(charmer);
        // 576 = 24²: beyond 24 blocks the mob teleports within ±2 of the charmer.
        if (distSqr > 576.0) {
            mob.teleportTo(charmer.getX() + (mob.getRandom().nextDouble() - 0.5) * 4.0, charmer.getY(),
                    charmer.getZ() + (mob.getRandom().nextDouble() - 0.5) * 4.0);
        } else if (distSqr > 64.0 && mob.getTarget() == null) {
            mob.getNavigation().moveTo(charmer, 1.1);
        }
    }

    /** Whether both entities are charmed by the same player. */
    public static boolean sameCharmer(LivingEntity one, LivingEntity other) {
        // Null on either side is never the same charmer.
        if (one == null || other == null) return false;
        CompoundTag mine = one.getPersistentData();
        CompoundTag theirs = other.getPersistentData();
        // Both must carry a charmer UUID and they must match.
        return mine.hasUUID(CHARM_OWNER) && theirs.hasUUID(CHARM_OWNER)
                && mine.getUUID(CHARM_OWNER).equals(theirs.getUUID(CHARM_OWNER));
    }

    public static boolean charmedBy(LivingEntity mob, LivingEntity player) {
        CompoundTag marks = mob.getPersistentData();
        return marks.hasUUID(CHARM_OWNER) && marks.getUUID(CHARM_OWNER).equals(player.getUUID());
    }

    /** Sets every mob charmed by {@code master} within 32 blocks on its attacker. */
    public static void charmedRetaliate(LivingEntity master, LivingEntity attacker) {
        if (!(master.level() instanceof ServerLevel level)) return;
        // Self-hits and hits from its own charmed mobs are ignored.
        if (attacker == master || !attacker.isAlive() || charmedBy(attacker, master)) return;
        for (Mob pack : level.getEntitiesOfClass(Mob.class, master.getBoundingBox().inflate(32.0),
                candidate -> candidate != attacker && candidate.isAlive() && charmedBy(candidate, master))) {
            pack.setTarget(attacker);
        }
    }

    /**
     * Cloud walker: temporary cloud blocks form under the holder while
     * not crouching, rising or in water, unless toggled off.
     */
    private static void cloudWalker(LivingEntity e) {
        // Nothing while toggled off, crouching, in water, rising faster than 0.05, or client-side.
        if (e.getPersistentData().getBoolean(CLOUD_OFF) || e.isShiftKeyDown() || e.isInWater()
                || e.getDeltaMovement().y > 0.05 || !(e.level() instanceof ServerLevel level)) return;
        // The 3×3 layer 0.6 below the feet.
        BlockPos below = BlockPos.containing(e.getX(), e.getY() - 0.6, e.getZ());
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos cell = below.offset(dx, 0, dz);
                if (level.getBlockState(cell).isAir()) {
                    // Clouds only replace air and last 60 ticks.
                    TempBlockManager.place(level, cell, ModBlocks.CLOUD.get().defaultBlockState(), 60);
                }
            }
        }
    }

    public static void cloudWalkerToggle(ServerPlayer player) {
        // Flips the flag; the sound's pitch shows the new state.
        boolean off = !player.getPersistentData().getBoolean(CLOUD_OFF);
        player.getPersistentData().putBoolean(CLOUD_OFF, off);
        player.level().playSound(null, player.blockPosition(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS,
                0.5F, off ? 0.8F : 1.4F);
    }

    /** Doom: a heavy hit of magic damage on the effect's last tick. */
    private static void doom(LivingEntity e) {
        MobEffectInstance mark = e.getEffect(ModEffects.DOOM);
        // Fires only on the last tick, when 1 or fewer ticks remain.
        if (mark == null || mark.getDuration() > 1 || !(e.level() instanceof ServerLevel level)) return;
        int amp = EffectPower.amplifier(e, ModEffects.DOOM);
        e.hurt(e.damageSources().magic(), (float) EffectPower.linear(10.0, amp));
        level.sendParticles(ParticleTypes.SCULK_SOUL, e.getX(), e.getY() + e.getBbHeight() * 0.5,
                e.getZ(), 20, 0.4, 0.5, 0.4, 0.1);
        level.playSound(null, e.blockPosition(), SoundEvents.WITHER_HURT, e.getSoundSource(), 0.8F, 1.4F);
    }

    /** Frostbite: stacks slow the entity; at 5 stacks it's frozen solid. */
    private static void frostbite(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        int stacks = pd.getInt(FROSTBITE_STACKS);
        // No stacks, nothing happens.
        if (stacks <= 0) return;
        topUp(e, MobEffects.MOVEMENT_SLOWDOWN, 60, Math.min(stacks - 1, 3), false, false, true);
        if (stacks >= 5) {
            // Freeze sound plays once per frozen spell.
            if (!pd.getBoolean(FROSTBITE_FROZEN)) {
                pd.putBoolean(FROSTBITE_FROZEN, true);
                e.level().playSound(null, e.blockPosition(), SoundEvents.GLASS_PLACE, e.getSoundSource(),
                        1.0F, 0.6F);
            }
            // Freezing kept 60 ticks past fully frozen.
            e.setTicksFrozen(Math.max(e.getTicksFrozen(), e.getTicksRequiredToFreeze() + 60));
            // Slowness amplifier 250 roots the entity in place.
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 20, 250, false, false, false));
        }
    }

    /** Gallop: the ridden mount gets speed, jump boost and a higher step. */
    private static void gallop(LivingEntity e) {
        if (!(e.getVehicle() instanceof LivingEntity steed)) return;
        topUp(steed, MobEffects.MOVEMENT_SPEED, 100, 1, true, false, false);
        topUp(steed, MobEffects.JUMP, 100, 1, true, false, false);
        AttributeInstance step = steed.getAttribute(Attributes.STEP_HEIGHT);
        // Added once; the fixed id stops it stacking.
        if (step != null && step.getModifier(GALLOP_STEP) == null) {
            step.addTransientModifier(new AttributeModifier(GALLOP_STEP, 1.0, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Removes the gallop step bonus once no galloping rider is aboard. */
    private static void removeStaleGallopStep(LivingEntity e) {
        AttributeInstance step = e.getAttribute(Attributes.STEP_HEIGHT);
        if (step == null || step.getModifier(GALLOP_STEP) == null) return;
        boolean ridden = false;
        // The bonus stays only while some rider holds Gallop.
        for (Entity rider : e.getPassengers()) {
            if (rider instanceof LivingEntity living && living.hasEffect(ModEffects.GALLOP)) {
                ridden = true;
                break;
            }
        }
        if (!ridden) step.removeModifier(GALLOP_STEP);
    }

    /**
     * Hemorrhage: doubles the remaining time of the entity's harmful,
     * timed effects, then ends. After it doubled anything, it has no
     * effect for {@link #HEMORRHAGE_LOCKOUT_TICKS}.
     */
    public static void hemorrhage(LivingEntity entity) {
        CompoundTag pd = entity.getPersistentData();
        long now = entity.level().getGameTime();
        // During lockout the effect is removed with no doubling.
        if (now < pd.getLong(HEMORRHAGE_CD)) {
            entity.removeEffect(ModEffects.HEMORRHAGE);
            return;
        }
        List<MobEffectInstance> doubled = new ArrayList<>();
        for (MobEffectInstance inst : entity.getActiveEffects()) {
            MobEffect effect = inst.getEffect().value();
            // Only harmful, finite, non-instant effects, Hemorrhage excluded.
            if (effect.getCategory() == MobEffectCategory.HARMFUL
                    && effect != ModEffects.HEMORRHAGE.get() && !inst.isInfiniteDuration()
                    && !effect.isInstantenous()) {
                // Worked: 100 ticks left becomes 200.
                doubled.add(new MobEffectInstance(inst.getEffect(), inst.getDuration() * 2, inst.getAmplifier(),
                        inst.isAmbient(), inst.isVisible(), inst.showIcon()));
            }
        }
        // Collected first, then applied, so getActiveEffects isn't changed while being iterated.
        for (MobEffectInstance longer : doubled) entity.addEffect(longer);
        // Lockout starts only if something was doubled.
        if (!doubled.isEmpty()) pd.putLong(HEMORRHAGE_CD, now + HEMORRHAGE_LOCKOUT_TICKS);
        entity.removeEffect(ModEffects.HEMORRHAGE);
    }

    /**
     * Homeward: after 10 s the player is sent to their respawn point,
     * or the world spawn if there is none.
     */
    private static void homeward(LivingEntity e) {
        if (!(e instanceof ServerPlayer player) || !(e.level() instanceof ServerLevel level)) return;
        CompoundTag pd = e.getPersistentData();
        long now = level.getGameTime();
        // First tick records the start.
        if (!pd.contains(HOMEWARD_START)) {
            pd.putLong(HOMEWARD_START, now);
            return;
        }
        if (e.tickCount % 10 == 0) {
            level.sendParticles(ParticleTypes.PORTAL, player.getX(), player.getY() + 1.0, player.getZ(), 8,
                    0.4, 0.6, 0.4, 0.2);
        }
        // 200 ticks is 10 s.
        if (now - pd.getLong(HOMEWARD_START) < 200L) return;
        pd.remove(HOMEWARD_START);
        player.removeEffect(ModEffects.HOMEWARD);
        ServerLevel home = level.getServer().getLevel(player.getRespawnDimension());
        BlockPos bed = player.getRespawnPosition();
        // No respawn level or position: the overworld's shared spawn is used.
        if (home == null || bed == null) {
            home = level.getServer().overworld();
            bed = home.getSharedSpawnPos();
        }
        // Lands centred on the block, one block up.
        player.teleportTo(home, bed.getX() + 0.5, bed.getY() + 1.0, bed.getZ() + 0.5, player.getYRot(),
                player.getXRot());
        home.playSound(null, bed, SoundEvents.ENDERMAN_TELEPORT, player.getSoundSource(), 1.0F, 1.0F);
    }

    /** Pack leader: tamed pets nearby get strength, speed and resistance. */
    private static void packLeader(LivingEntity e) {
        if (e.tickCount % 40 != 0 || !(e.level() instanceof ServerLevel level)) return;
        // Tame pets of this owner within 16 blocks.
        for (TamableAnimal packmate : level.getEntitiesOfClass(TamableAnimal.class,
                e.getBoundingBox().inflate(16.0), pet -> pet.isTame() && pet.getOwner() == e)) {
            topUp(packmate, MobEffects.DAMAGE_BOOST, 100, 0, true, false, false);
            topUp(packmate, MobEffects.MOVEMENT_SPEED, 100, 0, true, false, false);
            topUp(packmate, MobEffects.DAMAGE_RESISTANCE, 100, 0, true, false, false);
        }
    }

    /** Rupture: moving more than 1.5 blocks within a second hurts. */
    private static void rupture(LivingEntity e) {
        CompoundTag pd = e.getPersistentData();
        if (pd.contains(RUPTURE_X)) {
            double dx = e.getX() - pd.getDouble(RUPTURE_X);
            double dz = e.getZ() - pd.getDouble(RUPTURE_Z);
            // Horizontal distance since last tick is added up.
            pd.putDouble(RUPTURE_ACCUM, pd.getDouble(RUPTURE_ACCUM) + Math.sqrt(dx * dx + dz * dz));
        }
        pd.putDouble(RUPTURE_X, e.getX());
        pd.putDouble(RUPTURE_Z, e.getZ());
        // Every 20 ticks the total is checked and reset.
        if (e.tickCount % 20 != 0) return;
        double moved = pd.getDouble(RUPTURE_ACCUM);
        pd.putDouble(RUPTURE_ACCUM, 0.0);
        // More than 1.5 blocks in that second hurts.
        if (moved > 1.5) {
            int amp = EffectPower.amplifier(e, ModEffects.RUPTURE);
            e.hurt(e.damageSources().magic(), (float) EffectPower.linear(1.5, amp));
            if (e.level() instanceof ServerLevel level) {
                level.sendParticles(ParticleTypes.DAMAGE_INDICATOR, e.getX(),
                        e.getY() + e.getBbHeight() * 0.5, e.getZ(), 4, 0.2, 0.3, 0.2, 0.1);
            }
        }
    }

    /**
     * Sculk sense: moving entities within 16 blocks glow, and temporary
     * sculk veins sometimes creep onto the ground nearby.
     */
    private static void sculkSense(LivingEntity e) {
        if (e.tickCount % 20 != 0 || !(e.level() instanceof ServerLevel level)) return;
        for (LivingEntity mover : level.getEntitiesOfClass(LivingEntity.class,
                e.getBoundingBox().inflate(16.0), other -> other != e && other.isAlive())) {
            // Moving entities glow for 45 ticks, past the 20-tick scan.
            if (mover.getKnownMovement().horizontalDistanceSqr() > 0.003) {
                mover.addEffect(new MobEffectInstance(MobEffects.GLOWING, 45, 0, true, false, false));
            }
        }
        // 40% chance per pass of a vein.
        if (e.getRandom().nextFloat() >= 0.4F) return;
        // Starts one block above a random spot within ±4, then tries down to one below the feet
        // level.
        BlockPos cell = e.blockPosition().offset(e.getRandom().nextInt(9) - 4, 1, e.getRandom().nextInt(9) - 4);
        for (int dy = 0; dy <= 2; dy++) {
            BlockPos at = cell.below(dy);
            BlockPos ground = at.below();
            if (level.getBlockState(at).isAir()
                    && level.getBlockState(ground).isFaceSturdy(level, ground, Direction.UP)) {
                BlockState vein = Blocks.SCULK_VEIN.defaultBlockState()
                        .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true);
                // Vein placed for 200 ticks if it can survive; the search stops at the first
                // air-over-sturdy spot either way.
                if (vein.canSurvive(level, at)) TempBlockManager.place(level, at, vein, 200);
                return;
            }
        }
    }

    /**
     * Trample: while the holder (or its mount) moves fast enough,
     * entities it runs into are hurt and knocked away.
     */
    private static void trample(LivingEntity e) {
        // The mount's speed and box are used while riding.
        LivingEntity mover = e.getVehicle() instanceof LivingEntity steed ? steed : e;
        // 0.0484 = 0.22², the minimum squared horizontal speed per tick.
        if (mover.getKnownMovement().horizontalDistanceSqr() < 0.0484
                || !(e.level() instanceof ServerLevel level)) return;
        for (LivingEntity struck : level.getEntitiesOfClass(LivingEntity.class,
                mover.getBoundingBox().inflate(0.6, 0.2, 0.6),
                other -> other != e && other != mover && !mover.hasPassenger(other) && other.isAlive())) {
            // Knockback only follows a hit that landed.
            if (struck.hurt(e.damageSources().mobAttack(e), 4.0F)) {
                struck.knockback(1.2, mover.getX() - struck.getX(), mover.getZ() - struck.getZ());
                struck.hurtMarked = true;
            }
        }
    }

    /** Treachery: a mob turns on the nearest monster within 16 blocks. */
    private static void treachery(LivingEntity e) {
        if (e.tickCount % 20 != 0 || !(e instanceof Mob mob) || !(e.level() instanceof ServerLevel level)) return;
        // A mob already fighting a live monster keeps its target.
        if (mob.getTarget() != null && mob.getTarget().isAlive() && mob.getTarget() instanceof Monster) return;
        LivingEntity foe = level.getNearestEntity(Monster.class,
                TargetingConditions.forCombat().range(16.0).ignoreLineOfSight(), mob, mob.getX(), mob.getY(),
                mob.getZ(), mob.getBoundingBox().inflate(16.0));
        if (foe != null && foe != mob) mob.setTarget(foe);
    }

    /** Truce: a mob drops its target and grudge. */
    private static void truce(LivingEntity e) {
        if (e instanceof Mob mob) {
            // Target and grudge cleared every tick while the effect lasts.
            if (mob.getTarget() != null) mob.setTarget(null);
            if (mob.getLastHurtByMob() != null) mob.setLastHurtByMob(null);
        }
    }
}
