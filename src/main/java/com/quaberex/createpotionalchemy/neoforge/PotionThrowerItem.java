package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.BottleType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionProcessor;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The Potion Thrower: a held jet fed from the backtank. Mixed potions come out
 * as a plume in the mix colour that doses living things inside a cone and,
 * now and then, deposits one bottle on what the jet hits. Utility fluids come
 * out as a washing stream, and lava as a flame jet that ignites what it
 * catches.
 */
public class PotionThrowerItem extends PotionGunItem {

    /**
     * One pulse every {@link #COOLDOWN_TICKS}; {@link #THIRST} scales each
     * pulse's drain. {@link #DEPOSIT_INTERVAL} gates the environmental deposit
     * and {@link #SOUND_INTERVAL} the jet sound.
     */
    private static final int COOLDOWN_TICKS = 2;
    private static final float THIRST = 1.2F;
    private static final int DEPOSIT_INTERVAL = 20;
    private static final int SOUND_INTERVAL = 4;

    /**
     * A jet's geometry: {@code reach} in blocks, {@code spreadH}/{@code spreadV}
     * the cone's half-angle tangents, {@code refresh} handed to the held-area
     * dose, {@code rise} the particles' vertical drift, and {@code puffs} the
     * particle count per pulse.
     */
    private record Jet(double reach, double spreadH, double spreadV,
                       int refresh, double rise, int puffs) {}

    /** The jet geometry for each bottle type. */
    private static Jet jetFor(BottleType potion) {
        return switch (potion) {
            case SPLASH -> new Jet(11, tan(26), tan(7), 24, 0, 6);
            case LINGERING -> new Jet(13, tan(13), tan(13), 90, 0.015, 5);
            case GAS -> new Jet(17, tan(9), tan(9), 40, 0.05, 4);
            case OIL -> new Jet(11, tan(14), tan(12), 30, -0.04, 5);
            default -> new Jet(14, tan(11), tan(11), 30, 0, 4);
        };
    }

    /** Tangent of an angle in degrees — the jets' widths are written in degrees. */
    private static double tan(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }

    public PotionThrowerItem(Item.Properties properties) {
        super(properties);
    }

    @Override public int cooldownTicks() { return COOLDOWN_TICKS; }
    @Override protected String profileName() { return "potion_thrower"; }
    @Override protected float roundScale() { return 1.0F; }
    @Override public float recoilStrength() { return 0.0F; }

    @Override
    public void fire(ServerLevel server, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the matching item fires, and nothing happens while the stack is still reloading, so
        // no fluid is drawn and no cooldown restarts.
        if (!(stack.getItem() instanceof PotionThrowerItem) || reloading(server, stack)) {
            return;
        }
        // Refill from the backtank before reading the contents, so this pulse sees the topped-up
        // amount.
        reloadFromBacktank(player, stack);

        FluidStack contents = PotionBacktankItem.fluidOf(stack);
        UtilityAmmo utility = UtilityAmmo.of(contents);
        // Utility fluids skip potion resolution entirely; only non-utility contents are resolved,
        // at a 250 mB bottle's worth.
        Optional<MixedPotionProcessor.Resolved> resolved = utility != null ? Optional.empty()
                : CreatePotionFluidAccess.resolve(contents, 250);
        // Neither a utility fluid nor a resolvable potion: play the fail click and leave contents
        // and cooldown untouched.
        if (utility == null && resolved.isEmpty()) {
            server.playSound(null, player.blockPosition(), SoundEvents.DISPENSER_FAIL,
                    SoundSource.PLAYERS, 0.6F, 1.2F);
            return;
        }
        // mix is null for utility fluids, so every later use of it must sit behind a utility ==
        // null check.
        MixedPotionComposition mix = utility != null ? null : resolved.get().composition();
        BottleType potion = utility != null ? BottleType.REGULAR : resolved.get().bottleType();
        SprayStage stage = SprayProfiles.handheldStage(profileName(), potion, 0);
        // Lava drains twice as fast as everything else.
        float thirst = utility == UtilityAmmo.LAVA ? THIRST * 2.0F : THIRST;
        // Drain is the stage's rate times thirst, rounded, at least 1 mB, and never more than is
        // left. With drainMb 10: 12 mB normally, 24 mB for lava.
        int perShot = Math.min(contents.getAmount(),
                Math.max(1, Math.round(stage.drainMb() * thirst)));
        // Lava keeps its bottle type's jet here but actually fires along FLAME_JET; other utility
        // fluids use WASH_JET.
        Jet jet = utility == null || utility == UtilityAmmo.LAVA
                ? jetFor(potion) : WASH_JET;

        Vec3 eye = sightedEye(player);
        Vec3 look = player.getLookAngle();
        Vec3 emit = muzzle(player, hand, eye, look);
        int tint = utility != null
                ? utility.tint()
                : 0xFF000000 | (mix.color() & 0xFFFFFF);

        if (utility == UtilityAmmo.LAVA) {
            // Lava shoots flame instead of a plume and ignites what the cone catches.
            Vec3 right = sideways(look);
            Vec3 up = right.cross(look).normalize();
            double reach = clearReach(server, player, emit, look, FLAME_JET.reach());
            flameJet(server, emit, look, reach);
            burnCone(server, player, emit, look, right, up, reach);
        } else {
            Vec3 right = sideways(look);
            Vec3 up = right.cross(look).normalize();
            double reach = clearReach(server, player, emit, look, jet.reach());
            // A reach shortened by a block means the jet struck something; this gates the deposit.
            boolean landed = reach < jet.reach();

            if (utility != null) {
                spray(server, jet, emit, look, right, up, reach, utility.tint());
                wash(server, utility, emit, look, reach);
            } else {
                // Mixed potions: a plume in the mix colour, plus a deposit on what it hits.
                plume(server, jet, emit, look, right, up, reach, tint);
                deposit(server, jet, mix, potion, stage, emit, look, reach, landed);
            }
            doseCone(server, player, jet, mix, utility, potion, tint, emit, look, right, up, reach);
        }

        // Creative players fire without draining the tank.
        if (!player.getAbilities().instabuild) {
            contents.shrink(perShot);
            PotionBacktankItem.setFluid(stack, contents);
        }
        beginCooldown(server, stack);

        // Counting in pulses, not ticks: with a 2-tick cooldown and interval 4, the sound plays
        // every 8 ticks.
        if ((server.getGameTime() / COOLDOWN_TICKS) % SOUND_INTERVAL == 0) {
            if (utility == UtilityAmmo.LAVA) {
                server.playSound(null, player.blockPosition(), SoundEvents.FIRECHARGE_USE,
                        SoundSource.PLAYERS, 0.35F, 1.1F);
            } else {
                server.playSound(null, player.blockPosition(), SoundEvents.FIRE_EXTINGUISH,
                        SoundSource.PLAYERS, 0.25F,
                        potion == BottleType.OIL ? 1.2F : 1.6F);
            }
        }
    }

    // -------------------------------------------------------------------
    // The lava jet: flame particles along the aim, and ignition of anything
    // inside the cone.
    // -------------------------------------------------------------------

    /** Lava's jet: short reach and a narrow cone. */
    private static final Jet FLAME_JET = new Jet(9, tan(9), tan(9), 0, 0, 0);
    /**
     * Flame particles spawned per pulse.
     */
    private static final int FLAME_TONGUES = 18;
    /** How fast the flame widens with distance from the muzzle. */
    private static final double FLAME_SPREAD = 0.16;

    /** Seconds of ignition per cone hit. */
    private static final float BURN_SECONDS = 4.0F;
    /**
     * Spark cadence in pulses; the clock is divided by COOLDOWN_TICKS, so 6 pulses is 12 ticks.
     */
    private static final int LIGHT_INTERVAL = 6;

    /**
     * Sets every entity inside the flame cone alight (the shooter excluded),
     * and now and then throws a lava spark at the end of the jet.
     */
    private static void burnCone(ServerLevel server, Player player,
                                 Vec3 emit, Vec3 look, Vec3 right, Vec3 up, double reach) {
        // The search box is padded by the cone's widest radius plus a block, so inCone rather than
        // the box decides who is hit.
        double radius = FLAME_JET.spreadH() * reach + 1.0;
        AABB sweep = new AABB(emit, emit.add(look.scale(reach))).inflate(radius);
        // Passing the player to getEntities leaves the shooter out of the scan.
        for (Entity target : server.getEntities(player, sweep)) {
            if (inCone(target, FLAME_JET, emit, look, right, up, reach)) {
                target.igniteForSeconds(BURN_SECONDS);
            }
        }
        // A spark at the tip of the jet every LIGHT_INTERVAL pulses.
        if ((server.getGameTime() / COOLDOWN_TICKS) % LIGHT_INTERVAL == 0) {
            UtilityAmmo.LAVA.spark(server,
                    emit.add(look.scale(Math.max(0.5, reach - 0.3))), player);
        }
    }

    /** The flame particles: tongues widening away from the nozzle, large flames
     *  near it and small ones further out, smoke at the far end, and a lava
     *  drip at the nozzle. */
    private static void flameJet(ServerLevel server, Vec3 emit, Vec3 look, double reach) {
        RandomSource rng = server.getRandom();
        for (int i = 0; i < FLAME_TONGUES; i++) {
            // Depth runs from 0.3 out towards the reach; the 0.3 floor keeps a range even when
            // reach is nearly zero.
            double t = 0.3 + rng.nextDouble() * Math.max(0.3, reach - 0.3);
            double fan = FLAME_SPREAD * t;
            Vec3 at = emit.add(look.scale(t))
                    .add((rng.nextDouble() - 0.5) * fan,
                            (rng.nextDouble() - 0.5) * fan + t * 0.02,
                            (rng.nextDouble() - 0.5) * fan);
            Vec3 nudge = look.scale(0.5 + rng.nextDouble() * 0.3);
            boolean core = t < reach * 0.55;
            // Count 0 makes sendParticles treat the offsets as a velocity, so each flame flies
            // along nudge.
            server.sendParticles(core ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                    at.x, at.y, at.z, 0, nudge.x, nudge.y, nudge.z, 1.0);
            // Smoke rolling off the far end of the flame.
            if (t > reach * 0.6 && rng.nextFloat() < 0.5F) {
                server.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 0,
                        nudge.x * 0.4, nudge.y * 0.4 + 0.03, nudge.z * 0.4, 1.0);
            }
        }
        Vec3 nozzle = emit.add(look.scale(0.25));
        server.sendParticles(ParticleTypes.LAVA, nozzle.x, nozzle.y, nozzle.z, 1,
                0.03, 0.03, 0.03, 0.0);
    }

    /** A horizontal unit vector perpendicular to the aim; +X when aiming
     *  straight up or down. */
    private static Vec3 sideways(Vec3 look) {
        Vec3 s = look.cross(new Vec3(0, 1, 0));
        // Aiming straight up or down makes the cross product vanish; fall back to +X so the basis
        // stays defined.
        return s.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : s.normalize();
    }

    /** The jet's reach, shortened to the first block in the way. */
    private static double clearReach(ServerLevel server, Player player,
                                     Vec3 emit, Vec3 look, double reach) {
        BlockHitResult block = server.clip(new ClipContext(emit, emit.add(look.scale(reach)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.of(player)));
        // Only block colliders count; fluids and entities do not shorten the jet.
        return block.getType() == HitResult.Type.BLOCK ? emit.distanceTo(block.getLocation()) : reach;
    }

    /**
     * The mixed-potion plume: the first half of the puffs as tinted gas smoke,
     * the rest as tinted cloud, scattered over the cone and drifting forward.
     */
    private static void plume(ServerLevel server, Jet jet,
                              Vec3 emit, Vec3 look, Vec3 right, Vec3 up, double reach, int tint) {
        RandomSource rng = server.getRandom();
        ColorParticleOption belt = ColorParticleOption.create(ModParticles.GAS_SMOKE.get(), tint);
        ColorParticleOption cloud = ColorParticleOption.create(ModParticles.TINTED_CLOUD.get(), tint);
        // At least one gas-smoke puff even when a jet has a single puff.
        int belts = Math.max(1, jet.puffs() / 2);
        for (int i = 0; i < jet.puffs(); i++) {
            double t = 0.4 + rng.nextDouble() * Math.max(0.2, reach - 0.4);
            Vec3 at = emit.add(look.scale(t))
                    .add(right.scale((rng.nextDouble() - 0.5) * 2.0 * jet.spreadH() * t))
                    .add(up.scale((rng.nextDouble() - 0.5) * 2.0 * jet.spreadV() * t));
            Vec3 drift = look.scale(0.16 + rng.nextDouble() * 0.12)
                    .add(0, jet.rise(), 0)
                    .add((rng.nextDouble() - 0.5) * 0.04, (rng.nextDouble() - 0.5) * 0.04,
                            (rng.nextDouble() - 0.5) * 0.04);
            server.sendParticles(i < belts ? belt : cloud,
                    at.x, at.y, at.z, 0, drift.x, drift.y, drift.z, 1.0);
        }
    }

    /** The jet used for utility fluids. */
    private static final Jet WASH_JET = new Jet(12, tan(16), tan(13), 20, -0.02, 22);
    /** Distance between samples along the wash path — under one block. */
    private static final double WASH_STEP = 0.75;

    /**
     * The utility-fluid stream: two thirds of the puffs as thrown droplets,
     * the rest as a slow haze further along the jet.
     */
    private static void spray(ServerLevel server, Jet jet,
                              Vec3 emit, Vec3 look, Vec3 right, Vec3 up, double reach, int tint) {
        RandomSource rng = server.getRandom();
        ColorParticleOption drop = ColorParticleOption.create(ModParticles.POTION_SPLASH.get(), tint);
        ColorParticleOption haze = ColorParticleOption.create(ModParticles.TINTED_CLOUD.get(), tint);
        for (int i = 0; i < jet.puffs(); i++) {
            // Integer division: of WASH_JET's 22 puffs, the first 14 are droplets.
            boolean primary = i < jet.puffs() * 2 / 3;
            // Droplets are thrown forward; the haze hangs further out and barely moves.
            double t = primary ? 0.3 + rng.nextDouble() * Math.max(0.2, reach * 0.75)
                    : reach * (0.35 + rng.nextDouble() * 0.65);
            double hFan = jet.spreadH() * t;
            double vFan = jet.spreadV() * t;
            Vec3 at = emit.add(look.scale(t))
                    .add(right.scale((rng.nextDouble() - 0.5) * 2.0 * hFan))
                    .add(up.scale((rng.nextDouble() - 0.5) * 2.0 * vFan));
            if (primary) {
                Vec3 vel = look.scale(0.45 + rng.nextDouble() * 0.25)
                        .add(0, jet.rise() - rng.nextDouble() * 0.06, 0);
                server.sendParticles(drop, at.x, at.y, at.z, 0, vel.x, vel.y, vel.z, 1.0);
            } else {
                Vec3 vel = look.scale(0.06 + rng.nextDouble() * 0.06);
                server.sendParticles(haze, at.x, at.y, at.z, 0, vel.x, vel.y - 0.01, vel.z, 1.0);
            }
        }
    }

    /**
     * Washes every block along the jet, sampled every {@link #WASH_STEP}, plus
     * its six neighbours — each block once — via {@link UtilityAmmo#washCell}.
     */
    private static void wash(ServerLevel server, UtilityAmmo utility, Vec3 emit, Vec3 look, double reach) {
        Set<Long> touched = new HashSet<>();
        // Steps under one block apart, so no block on the line is skipped; the set makes
        // overlapping neighbour shells wash only once.
        for (double t = 0.5; t <= reach; t += WASH_STEP) {
            BlockPos core = BlockPos.containing(emit.add(look.scale(t)));
            // asLong packs the position into one key for the touched set.
            if (touched.add(core.asLong())) utility.washCell(server, core);
            for (Direction d : Direction.values()) {
                BlockPos shell = core.relative(d);
                if (touched.add(shell.asLong())) utility.washCell(server, shell);
            }
        }
    }

    /**
     * Applies the jet to every living thing inside the cone other than the
     * shooter: utility fluids wet it; mixed potions apply their effects as a
     * held-area dose to those affected by potions, and oil also coats gear.
     */
    private static void doseCone(ServerLevel server, Player player, Jet jet,
                                 MixedPotionComposition mix, UtilityAmmo utility,
                                 BottleType potion, int tint,
                                 Vec3 emit, Vec3 look, Vec3 right, Vec3 up, double reach) {
        // Utility fluids carry no effects; a mix with none has nothing to apply and the scan is
        // skipped.
        List<MixedPotionComposition.Entry> damage = utility != null ? List.of() : mix.effectsForBottle(250);
        if (utility == null && damage.isEmpty()) return;
        // Pad by the wider of the two spreads so the box holds the whole elliptical cone.
        double radius = Math.max(jet.spreadH(), jet.spreadV()) * reach + 1.0;
        AABB sweep = new AABB(emit, emit.add(look.scale(reach))).inflate(radius);
        for (LivingEntity hit : server.getEntitiesOfClass(LivingEntity.class, sweep)) {
            // The shooter is never doused by their own jet.
            if (hit == player) continue;
            if (!inCone(hit, jet, emit, look, right, up, reach)) continue;
            if (utility != null) {
                utility.wet(hit);
                continue;
            }
            if (!hit.isAffectedByPotions()) continue;
            MixedPotionSprayEffects.applyHeldArea(hit, damage, jet.refresh(), player, player);
            if (potion == BottleType.OIL) coatGear(hit, damage, tint);
        }
    }

    /** The cone test shared by the dose and burn scans: between the nozzle and
     *  the reach plane, off the centre line by less than the jet's radius at
     *  that depth plus the target's slack. */
    private static boolean inCone(Entity target, Jet jet, Vec3 emit, Vec3 look,
                                  Vec3 right, Vec3 up, double reach) {
        Vec3 rel = target.getBoundingBox().getCenter().subtract(emit);
        double depth = rel.dot(look);
        // Only targets between the nozzle plane and the reach count; anything behind the muzzle is
        // out.
        if (depth < 0 || depth > reach) return false;
        Vec3 offAxis = rel.subtract(look.scale(depth));
        // Elliptical cross-section, padded by half the target's width (at least 0.45).
        double slack = Math.max(0.45, target.getBbWidth() * 0.5);
        double halfH = jet.spreadH() * depth + slack;
        double halfV = jet.spreadV() * depth + slack;
        double h = offAxis.dot(right) / halfH;
        double v = offAxis.dot(up) / halfV;
        // Inside the ellipse when h² + v² ≤ 1. At depth 10 with spreadH tan 11° (about 0.19) and
        // slack 0.45, the half-width is about 2.4 blocks.
        return h * h + v * v <= 1.0;
    }

    /** Equipment the oil jet coats: helmet, chest plate, leggings, boots, plus
     *  the two held slots. */
    private static final EquipmentSlot[] COAT_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};

    /** Oil coats every coatable item a soaked player wears or holds. */
    private static void coatGear(LivingEntity hit, List<MixedPotionComposition.Entry> effects, int tint) {
        // Only players have their gear coated; other living things get the dose alone.
        if (!(hit instanceof Player body)) return;
        for (EquipmentSlot slot : COAT_SLOTS) {
            ItemStack piece = body.getItemBySlot(slot);
            if (!OilCoating.canCoat(piece)) continue;
            OilCoating.CoatKind kind = OilCoating.kindOf(piece);
            // Armor takes its uses from the effects, other kinds a default
            // charge count; arrows also get matching potion contents.
            int uses = kind == OilCoating.CoatKind.ARMOR
                    ? OilCoating.armorUsesFor(effects)
                    : OilCoating.defaultChargesFor(kind);
            OilCoating.coat(piece, effects, tint, uses);
            if (kind == OilCoating.CoatKind.ARROW) {
                piece.set(DataComponents.POTION_CONTENTS,
                        OilCoating.arrowContents(effects, tint));
            }
        }
    }

    /**
     * Every {@link #DEPOSIT_INTERVAL} ticks, when the jet hit a block (or
     * always, for gas), applies one bottle of the mix to the environment at
     * the end of the jet via {@link SprayImpact}.
     */
    private static void deposit(ServerLevel server, Jet jet, MixedPotionComposition mix,
                                BottleType potion, SprayStage stage,
                                Vec3 emit, Vec3 look, double reach, boolean landed) {
        // Counted in pulses so the cadence holds whatever the tick parity: at most one bottle per
        // 20 ticks, and only if the jet struck a block; gas always deposits.
        if (!((server.getGameTime() / COOLDOWN_TICKS) % (DEPOSIT_INTERVAL / COOLDOWN_TICKS) == 0
                && (landed || potion == BottleType.GAS))) {
            return;
        }
        ItemStack shot = SprayType.bottle(mix);
        // No bottle can be built for this mix, so nothing is deposited.
        if (shot == null) return;
        // Land just short of the hit point, at least 0.5 blocks from the muzzle.
        Vec3 landing = emit.add(look.scale(Math.max(0.5, reach - 0.3)));
        SprayImpact.applyEnvironment(server, landing, shot, stage);
    }

}
