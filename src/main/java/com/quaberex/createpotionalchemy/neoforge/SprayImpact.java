package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.ImpactEffect;
import com.quaberex.createpotionalchemy.potion.MixedPotionBottleData;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;
import com.quaberex.createpotionalchemy.potion.MixedPotionInstantEffects;
import com.quaberex.createpotionalchemy.potion.PotionIntake;
import com.quaberex.createpotionalchemy.potion.SprayStage;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * What one spray bullet does where it lands, dispatched per {@link ImpactEffect}:
 * <ul>
 *   <li>{@code APPLY_TO_HIT} — effects to entities within the stage radius.</li>
 *   <li>{@code SPLASH}       — effects to everything nearby.</li>
 *   <li>{@code LINGERING}    — effects nearby plus an {@code AreaEffectCloud}.</li>
 *   <li>{@code GAS}          — {@link LingeringGasManager#seed}.</li>
 *   <li>{@code SLAB}         — {@link OilSlickBlock} films plus coating of nearby players' gear.</li>
 * </ul>
 * Every effect also leaves its block-contact residue where it lands.
 */
public final class SprayImpact {
    private SprayImpact() {}

    /**
     * Shorthand for a regular gas type and the default slick chance of 0.2.
     */
    public static void apply(ServerLevel level, Vec3 at, ItemStack bottle, int color,
            SprayStage stage) {
        apply(level, at, bottle, color, stage, GasType.REGULAR);
    }

    /** Applies the bottle's effects straight to one living target. */
    public static void applyDirect(net.minecraft.world.entity.LivingEntity target, ItemStack bottle) {
        List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(bottle);
        if (!entries.isEmpty() && target.isAffectedByPotions()) {
            MixedPotionSprayEffects.applyImpact(target, entries);
        }
    }

    /** Uses a slick chance of 0.2 for {@code SLAB} stages. */
    public static void apply(ServerLevel level, Vec3 at, ItemStack bottle, int color,
            SprayStage stage, GasType gasType) {
        apply(level, at, bottle, color, stage, gasType, SLICK_CHANCE);
    }

    /**
     * Entity effects run before blocks are touched. The residue disc and the splat particles
     * follow for every effect, including ones the switch ignores.
     */
    public static void apply(ServerLevel level, Vec3 at, ItemStack bottle, int color,
            SprayStage stage, GasType gasType, float slickChance) {
        switch (stage.effect()) {
            case APPLY_TO_HIT -> applyToEntities(level, at, bottle, stage.radius());
            case SLAB -> {
                // Every effect except APPLY_TO_HIT reaches at least one block, so a stage radius
                // of 0 still catches entities right at the contact point.
                applyToEntities(level, at, bottle, Math.max(1, stage.radius()));
                // Passing a null mix means the bottle itself labels the films. Only this path uses
                // the caller's slick chance; the other paths fill every cell.
                placeSlabDisc(level, BlockPos.containing(at), bottle, stage.radius(), null, 0, slickChance);
                coatNearbyGear(level, at, bottle, stage.radius());
            }
            case SPLASH -> applyToEntities(level, at, bottle, Math.max(1, stage.radius()));
            case LINGERING -> {
                applyToEntities(level, at, bottle, Math.max(1, stage.radius()));
                lingering(level, at, bottle, stage.radius(), stage.durationTicks());
            }
            case GAS -> gas(level, at, bottle, stage.radius(), stage.durationTicks(), gasType);
            default -> {
            }
        }
        // The residue left on the blocks around the contact point.
        residueDisc(level, at, bottle, Math.max(1, residueRadius(stage)));
        ColorParticleOption splat = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color);
        level.sendParticles(splat, at.x, at.y, at.z, 8, 0.2, 0.2, 0.2, 0);
    }

    /** Upper bound on the number of sparks in a full shell. */
    private static final int MAX_SHELL_SPARKS = 40;
    /** Sparks per block of radius in a full shell. */
    private static final double SPARKS_PER_BLOCK = 5.0;
    /** Bursts at least this big get the full shell instead of a puff. */
    private static final double SHELL_MIN_RADIUS = 2.0;

    /** A coloured burst: a small puff below {@link #SHELL_MIN_RADIUS}, otherwise a spherical shell with a bang. */
    public static void fireworkBurst(ServerLevel level, Vec3 at, int color, double radius) {
        RandomSource rng = level.getRandom();
        ColorParticleOption spark = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color);
        // Gives at least half a block of reach, so a zero or negative radius still produces a
        // visible puff.
        double reach = Math.max(0.5, radius);
        if (reach < SHELL_MIN_RADIUS) {
            level.sendParticles(spark, at.x, at.y, at.z, 14, reach * 0.5, reach * 0.5, reach * 0.5, 0.08);
            flashCore(level, at, spark);
            return;
        }
        flashCore(level, at, spark);
        // The spark count is capped at 40. For example, a radius of 3 gives round(15) = 15 sparks,
        // and a radius of 10 would give 50, which is capped to 40.
        int sparks = (int) Math.min((long) MAX_SHELL_SPARKS, Math.round(reach * SPARKS_PER_BLOCK));
        for (int i = 0; i < sparks; i++) {
            // Random direction on the unit sphere; a zero count makes the offsets a velocity.
            double x = rng.nextGaussian();
            double y = rng.nextGaussian();
            double z = rng.nextGaussian();
            double len = Math.sqrt(x * x + y * y + z * z);
            // Skips a near-zero vector, since normalising it would divide by almost nothing.
            if (len < 0.0001) continue;
            // Speed grows with reach, between 0.06 and 0.11 times the reach.
            double speed = reach * (0.06 + rng.nextDouble() * 0.05);
            level.sendParticles(spark, at.x, at.y, at.z, 0, x / len, y / len, z / len, speed);
        }
        double spread = reach * 0.35;
        level.sendParticles(spark, at.x, at.y, at.z, 30, spread, spread, spread, 0.12);
        level.playSound(null, BlockPos.containing(at), SoundEvents.FIREWORK_ROCKET_LARGE_BLAST,
                SoundSource.AMBIENT, 1.4f, 1.0f);
    }

    /** A tight cluster of sparks at the contact point. */
    private static void flashCore(ServerLevel level, Vec3 at, ColorParticleOption spark) {
        level.sendParticles(spark, at.x, at.y, at.z, 26, 0.07, 0.07, 0.07, 0.015);
    }

    /** Radius of the residue disc: for gas the stage radius is treated as a volume. */
    private static double residueRadius(SprayStage stage) {
        // Solves r = cbrt(3V / 4π) with V = radius. For example, a gas radius of 10 gives cbrt(7.5
        // / π) ≈ 1.34, so the caller's floor of 1 only matters for small values.
        return stage.effect() == ImpactEffect.GAS
                ? Math.cbrt(stage.radius() * 0.75 / Math.PI)
                : stage.radius();
    }

    /** The block and area side of an impact only, without applying effects to entities at the point. */
    public static void applyEnvironment(ServerLevel level, Vec3 at, ItemStack bottle,
            SprayStage stage) {
        switch (stage.effect()) {
            // Only the residue is applied here. Unlike apply(), SLAB, LINGERING and GAS leave no
            // residue disc on this path.
            case APPLY_TO_HIT, SPLASH -> residueDisc(level, at, bottle, Math.max(1, stage.radius()));
            case SLAB -> placeSlabDisc(level, BlockPos.containing(at), bottle, stage.radius());
            case LINGERING -> lingering(level, at, bottle, stage.radius(), stage.durationTicks());
            case GAS -> gas(level, at, bottle, stage.radius(), stage.durationTicks(), GasType.REGULAR);
            default -> {}
        }
    }

    /**
     * Atomizer held effects: a cube of {@code radius} around a point ahead of the nozzle.
     * Particles are sent every call; entity and block effects are gated by
     * {@link SprayState#lastEffectTick} to once every 10 ticks.
     */
    public static void atomizerArea(ServerLevel world, Vec3 from, Vec3 forward, BlockPos fromBlock,
            MixedPotionComposition mix, int color, SprayStage stage, SprayState state) {
        if (stage.effect() == ImpactEffect.GAS) {
            // Anchor on the muzzle when it's in free air, else step one block forward.
            BlockPos anchor = fromBlock;
            // A muzzle block with any collision shape counts as blocked, even a partial block.
            if (!world.getBlockState(anchor).getCollisionShape(world, anchor).isEmpty()) {
                anchor = BlockPos.containing(from.add(forward));
            }
            LingeringGasManager.feed(world, anchor, mix, color,
                    LingeringGasManager.budgetForRadius(stage.radius()), forward);
            return;
        }
        double r = stage.radius();
        // Pushes the cube forward so its near face sits about half a block in front of the muzzle.
        // For example, r = 2 puts the centre 1.5 blocks ahead.
        Vec3 center = from.add(forward.scale(r - 0.5));
        RandomSource rng = world.random;

        ColorParticleOption dust = ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, color);
        for (int i = 0; i < Math.max(1, stage.count()); i++) {
            world.sendParticles(dust,
                    center.x + (rng.nextDouble() - 0.5) * r * 2,
                    center.y + (rng.nextDouble() - 0.5) * r * 2,
                    center.z + (rng.nextDouble() - 0.5) * r * 2,
                    1, 0, -0.01, 0, 0.01);
        }

        long now = world.getGameTime();
        // The initial Long.MIN_VALUE is safe here: adding 10 cannot overflow, so the first call
        // always passes. Particles above are still sent on gated ticks.
        if (now < state.lastEffectTick + 10L) return;
        // The tick is claimed before the empty-mix check, so an empty mix still starts the 10-tick
        // wait.
        state.lastEffectTick = now;

        List<MixedPotionComposition.Entry> entries = mix.effectsForBottle(250);
        if (entries.isEmpty()) return;
        // Falls back to 70 ticks when the stage gives no duration.
        int duration = stage.durationTicks() > 0 ? stage.durationTicks() : 70;
        AABB box = AABB.ofSize(center, r * 2, r * 2, r * 2);
        for (LivingEntity living : world.getEntitiesOfClass(LivingEntity.class, box,
                LivingEntity::isAffectedByPotions)) {
            MixedPotionSprayEffects.applyHeldArea(living, entries, duration);
        }
        if (stage.effect() == ImpactEffect.SLAB) {
            placeSlabDisc(world, BlockPos.containing(center), null, r, mix, color);
        } else if (BlockContactEffects.hasBlockEffect(entries)) {
            BlockContactEffects.applyDisc(world, BlockPos.containing(center),
                    Math.max(1, (int) Math.ceil(r)), entries, world.getRandom(), 0.4f);
        }
    }

    /** Slots whose items can be coated: armour and both hands. */
    private static final EquipmentSlot[] COAT_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND};

    /** Chance that a cell of a slab disc gets a slick film. */
    private static final float SLICK_CHANCE = 0.2f;

    private static void coatNearbyGear(ServerLevel level, Vec3 at, ItemStack bottle, double radius) {
        List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(bottle);
        if (entries.isEmpty()) return;
        PotionContents pc = bottle.get(DataComponents.POTION_CONTENTS);
        // Without potion contents the coating uses the fixed colour 0x6fb3ff.
        int color = pc != null ? pc.getColor() : 0x6fb3ff;
        CustomData inserted = bottle.get(DataComponents.CUSTOM_DATA);
        // Each coating call gets the same copy of the bottle's custom data, or null when the
        // bottle has none.
        CompoundTag seal = inserted == null ? null : inserted.copyTag();
        double r = Math.max(1.0, radius);
        double r2 = r * r;
        AABB box = new AABB(at.x - r, at.y - r, at.z - r, at.x + r, at.y + r, at.z + r);
        for (Player player : level.getEntitiesOfClass(Player.class, box)) {
            // The box query is a cube, so this trims the result to a sphere of radius r.
            if (player.position().distanceToSqr(at) > r2) continue;
            for (EquipmentSlot slot : COAT_SLOTS) {
                ItemStack piece = player.getItemBySlot(slot);
                if (OilCoating.canCoat(piece)) {
                    OilCoating.CoatKind kind = OilCoating.kindOf(piece);
                    int uses;
                    if (kind == OilCoating.CoatKind.ARMOR) {
                        // Armour charges depend on the bottle's effects.
                        uses = OilCoating.armorUsesFor(entries);
                    } else {
                        uses = OilCoating.defaultChargesFor(kind);
                    }
                    OilCoating.coat(piece, entries, color, uses, seal);
                    // Arrows also get their potion contents replaced, so their displayed colour
                    // matches the coating.
                    if (kind == OilCoating.CoatKind.ARROW) {
                        piece.set(DataComponents.POTION_CONTENTS,
                                OilCoating.arrowContents(entries, color));
                    }
                }
            }
        }
    }

    private static void applyToEntities(ServerLevel level, Vec3 at, ItemStack bottle, double radius) {
        List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(bottle);
        if (entries.isEmpty()) return;
        // A sphere at full strength, no falloff.
        double r2 = radius * radius;
        AABB box = new AABB(at.x - radius, at.y - radius, at.z - radius,
                at.x + radius, at.y + radius, at.z + radius);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box)) {
            if (!living.isAffectedByPotions()) continue;
            // Uses a strict "less than", so an entity exactly on the boundary is not affected.
            // With a radius of 0 nothing is ever hit.
            if (living.position().distanceToSqr(at) < r2) {
                MixedPotionSprayEffects.applyImpact(living, entries);
            }
        }
    }

    /** Applies the bottle's block-contact effects on a disc around the contact point. */
    private static void residueDisc(ServerLevel level, Vec3 at, ItemStack bottle, double radius) {
        List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(bottle);
        if (entries.isEmpty()
                || !BlockContactEffects.hasBlockEffect(entries)) return;
        // Rounds up to whole blocks with at least 1. For example, 1.34 becomes 2.
        int r = Math.max(1, (int) Math.ceil(radius));
        BlockContactEffects.applyDisc(
                level, BlockPos.containing(at), r, entries, level.getRandom(), 1.0f);
    }

    private static void lingering(ServerLevel level, Vec3 at, ItemStack bottle,
            double radius, int durationTicks) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, at.x, at.y, at.z);
        cloud.setRadius((float) Math.max(0.5, radius));
        // Each use and each tick shrinks the cloud.
        cloud.setRadiusOnUse(-0.5f);
        cloud.setWaitTime(10);
        if (durationTicks > 0) cloud.setDuration(durationTicks);
        // Must come after setDuration so the cloud shrinks to zero over its full duration. When
        // the duration is not set, the cloud's own default is used.
        cloud.setRadiusPerTick(-cloud.getRadius() / (float) cloud.getDuration());
        PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
        if (contents != null) cloud.setPotionContents(contents);
        // The extra instant effects and block entries are attached only when the cloud type
        // supports it.
        if (cloud instanceof CustomInstantEffectCarrier carrier) {
            carrier.createPotionAlchemy$setInstantEffects(MixedPotionInstantEffects.read(bottle));
            carrier.createPotionAlchemy$setBlockEntries(MixedPotionBottleData.read(bottle));
        }
        level.addFreshEntity(cloud);
    }

    private static void gas(ServerLevel level, Vec3 at, ItemStack bottle,
            double radius, int durationTicks, GasType gasType) {
        List<MixedPotionComposition.Entry> entries = MixedPotionBottleData.read(bottle);
        Optional<MixedPotionComposition> brewed = entries.isEmpty() ? Optional.empty()
                : MixedPotionComposition.of(entries, 250);
        // Falls back to the vanilla potion contents when there are no mixed entries or when they
        // fail to brew at 250.
        if (brewed.isEmpty()) {
            PotionContents contents = bottle.get(DataComponents.POTION_CONTENTS);
            if (contents != null) brewed = PotionIntake.fromPotionContents(contents, 250);
        }
        brewed.ifPresent(comp -> {
            // Falls back to 100 ticks when the stage gives no duration.
            int life = durationTicks > 0 ? durationTicks : 100;
            // An anchor inside a solid block is moved to the first free neighbour.
            BlockPos anchor = BlockPos.containing(at);
            if (!level.getBlockState(anchor).getCollisionShape(level, anchor).isEmpty()) {
                // Neighbours are tried in Direction.values() order. If all six are solid, the gas
                // stays in the solid block.
                for (Direction side : Direction.values()) {
                    BlockPos open = anchor.relative(side);
                    if (level.getBlockState(open).getCollisionShape(level, open).isEmpty()) {
                        anchor = open;
                        break;
                    }
                }
            }
            LingeringGasManager.seed(level, anchor, comp,
                    0xff000000 | (comp.color() & 0xffffff),
                    LingeringGasManager.budgetForRadius(radius), life, gasType);
        });
    }

    /** A disc of oil-slick films in the open layer at the contact point, with every cell filled. */
    private static void placeSlabDisc(ServerLevel level, BlockPos center, ItemStack oil, double coatRadius) {
        placeSlabDisc(level, center, oil, coatRadius, null, 0);
    }

    /** Like the shorthand above; {@code mix} stands in for the bottle when {@code oil} is null. */
    private static void placeSlabDisc(ServerLevel level, BlockPos center, ItemStack oil, double coatRadius,
                                      com.quaberex.createpotionalchemy.potion.MixedPotionComposition mix, int color) {
        placeSlabDisc(level, center, oil, coatRadius, mix, color, 1.0f);
    }

    private static void placeSlabDisc(ServerLevel level, BlockPos center, ItemStack oil, double coatRadius,
                                      com.quaberex.createpotionalchemy.potion.MixedPotionComposition mix, int color, float slickChance) {
        // Without a bottle stack, a bottle built from the composition is used instead.
        ItemStack label = oil != null ? oil
                : (mix != null ? SprayType.bottle(mix) : null);
        // Nothing is placed when there is neither a bottle nor a mix.
        if (label == null) return;
        // Uses floor, so a radius of 1.9 gives a disc of radius 1. Films go in the given layer, the
        // open cells the contact point lies in, each over its own floor.
        int r = (int) Math.floor(coatRadius);
        if (r <= 0) {
            // Below one block of radius: a single film.
            OilSlickBlock.film(level, center, label);
            return;
        }
        RandomSource rng = level.getRandom();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                if (dx * dx + dz * dz > r * r) continue; // round, not a square
                // A chance of 1.0 or more skips the random draw, so every cell is filled.
                if (slickChance >= 1.0f || rng.nextFloat() < slickChance) {
                    OilSlickBlock.film(
                            level, center.offset(dx, 0, dz), label);
                }
            }
        }
    }
}
