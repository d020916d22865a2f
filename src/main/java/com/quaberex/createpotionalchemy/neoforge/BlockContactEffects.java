package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SculkShriekerBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Block-contact world effects: what a potion effect does to the blocks it touches, keyed by the
 * effect's registry id. Applied at single contact cells, over discs of columns, and as a small
 * aura around entities that carry such effects.
 */
public final class BlockContactEffects {

    /**
     * A block-contact behaviour, run on one contact cell with the effect's amplifier.
     */
    @FunctionalInterface
    public interface BlockContactEffect {
        void contact(ServerLevel level, BlockPos cell, int amplifier, RandomSource rng);
    }

    /** Effect id (as a string) -> behaviour. */
    private static final Map<String, BlockContactEffect> REGISTRY = new HashMap<>();

    /** Blocks thermite can melt through over time; filled by the datapack tag. */
    public static final TagKey<Block> THERMITE_MELTABLE =
            TagKey.create(Registries.BLOCK,
                    ResourceLocation.fromNamespaceAndPath(
                            "create_potioneering", "thermite_meltable"));

    /** Per-position progressive-melt state: accumulated stage and last-touched game time. */
    private static final class MeltState {
        private int stage;
        private long touched;
    }

    /** Live melt progress keyed by {@link BlockPos#asLong()}. Transient: a reload forgets it. */
    private static final Map<Long, MeltState> MELTING = new HashMap<>();

    /** Melt stage a block must reach before it gives way. */
    private static final int MELT_STEPS = 10;

    /** Ticks without contact after which a block's melt progress is forgotten. */
    private static final long MELT_FORGET = 200L;

    /** Blocks above and below a column's level scanned for a contact surface. */
    private static final int SURFACE_SCAN = 3;

    /** Radius of the disc an entity's aura touches. */
    private static final int AURA_RADIUS = 2;

    /** Per-cell chance of an entity aura acting. */
    private static final float AURA_CHANCE = 0.12F;

    /** Ticks before a non-griefing world change reverts. */
    private static final int REVERT_TICKS = 1200;

    /** Effects whose auras are handled elsewhere and skipped by {@link #applyEntityAura}. */
    private static final Set<String> BESPOKE_AURAS;

    static {
        register(ModEffects.COMBUSTION, BlockContactEffects::combustion);  // fire
        register(ModEffects.CHILLY, BlockContactEffects::chilly);          // snow / frosted ice
        register(ModEffects.SPROUT, BlockContactEffects::sprout);          // growth aura (bone meal)
        register(ModEffects.ERODE, BlockContactEffects::erode);            // leaf clear / weather
        register(ModEffects.WARMTH, BlockContactEffects::warmth);          // melt snow & ice
        register(ModEffects.PHOSPHOR, BlockContactEffects::phosphor);      // temporary glow source
        register(ModEffects.WEAKEN_SOIL, BlockContactEffects::weakenSoil); // breaks soft blocks
        register(ModEffects.GREEN_THUMB, BlockContactEffects::greenThumbContact); // bone meal on contact
        register(ModEffects.ACID, BlockContactEffects::acid);                     // corrodes blocks
        register(ModEffects.ALKAHEST, BlockContactEffects::alkahest);             // uncrafts blocks (config-gated)
        register(ModEffects.BLOOMLIGHT, BlockContactEffects::bloomlight);         // glow lichen / sea pickles
        register(ModEffects.VERDANCE, BlockContactEffects::growth);               // bone meal
        register(ModEffects.PERMAFROST, BlockContactEffects::frost);              // snow, ice, puts out fire
        register(ModEffects.THERMITE, BlockContactEffects::thermite);             // fire and melting
        register(ModEffects.FAEWILD, BlockContactEffects::faewild);               // temporary flora and moss
        register(ModEffects.SCULK_CREEP, BlockContactEffects::sculkCreep);        // sculk veins and growths
        register(ModEffects.CALCINATION, BlockContactEffects::calcination);       // burns plants, bakes sand and clay
        register(ModEffects.CARBONIZATION, BlockContactEffects::carbonization);   // chars logs and plants
        // Vanilla mob effects with a world half: poison wilts plants, wither also rots the turf,
        // fire resistance puts out fire.
        register("minecraft:poison", BlockContactEffects::wiltPlants);
        register("minecraft:wither", BlockContactEffects::decay);
        register("minecraft:fire_resistance", BlockContactEffects::extinguish);
        // Sprout, Chilly, Erode, Warmth, Green Thumb and Verdance are skipped in applyEntityAura
        // but still run through apply and the disc methods.
        BESPOKE_AURAS = Set.of(ModEffects.CHILLY.getId().toString(), ModEffects.SPROUT.getId().toString(),
                ModEffects.ERODE.getId().toString(), ModEffects.WARMTH.getId().toString(),
                ModEffects.GREEN_THUMB.getId().toString(), ModEffects.VERDANCE.getId().toString());
    }

    private BlockContactEffects() {}

    private static void register(DeferredHolder<?, ?> effect, BlockContactEffect behavior) {
        // The key is the registry id string, e.g. "namespace:path", matching the Entry.effectId
        // values and the vanilla ids registered below.
        REGISTRY.put(effect.getId().toString(), behavior);
    }

    private static void register(String effectId, BlockContactEffect behavior) {
        REGISTRY.put(effectId, behavior);
    }

    /** True if any entry of a mix has a block-contact effect. */
    public static boolean hasBlockEffect(List<MixedPotionComposition.Entry> entries) {
        for (MixedPotionComposition.Entry entry : entries) {
            if (REGISTRY.containsKey(entry.effectId())) return true;
        }
        return false;
    }

    /**
     * Mirrors an entity's active effects that have a block-contact effect (other than the bespoke
     * auras) into a small disc around it.
     */
    public static void applyEntityAura(ServerLevel level, LivingEntity entity) {
        List<MixedPotionComposition.Entry> aura = null;
        for (MobEffectInstance inst : entity.getActiveEffects()) {
            // An unregistered effect turns into the string "null", which has no entry in REGISTRY,
            // so it is skipped.
            String id = String.valueOf(BuiltInRegistries.MOB_EFFECT
                    .getKey(inst.getEffect().value()));
            if (!REGISTRY.containsKey(id)) continue;
            // Effects in BESPOKE_AURAS have their auras driven elsewhere; mirroring them here as
            // well would apply them twice.
            if (BESPOKE_AURAS.contains(id)) continue;
            if (aura == null) aura = new ArrayList<>();
            // Only the id and the amplifier matter to apply; the other fields are set to zero.
            aura.add(new MixedPotionComposition.Entry(id, inst.getAmplifier(), 0L, 0));
        }
        if (aura != null) {
            applyDisc(level, entity.blockPosition(), AURA_RADIUS, aura, level.getRandom(), AURA_CHANCE);
        }
    }

    /**
     * Applies each block-contact effect in {@code entries} to {@code cell}, once per effect, with
     * probability {@code chance}.
     */
    public static void apply(ServerLevel level, BlockPos cell,
                             List<MixedPotionComposition.Entry> entries, RandomSource rng, float chance) {
        for (MixedPotionComposition.Entry entry : entries) {
            BlockContactEffect behavior = REGISTRY.get(entry.effectId());
            // The roll happens only for entries that have a behaviour, one independent roll per
            // entry.
            if (behavior != null && rng.nextFloat() < chance) {
                behavior.contact(level, cell, entry.amplifier(), rng);
            }
        }
    }

    /**
     * Like {@link #apply} but at the nearest surface cell in the column. Falls back to the raw
     * contact cell when no surface is found.
     */
    public static void applyNearSurface(ServerLevel level, BlockPos cell,
                                        List<MixedPotionComposition.Entry> entries, RandomSource rng,
                                        float chance) {
        BlockPos surface = surfaceCell(level, cell);
        apply(level, surface != null ? surface : cell, entries, rng, chance);
    }

    /**
     * Applies a (radius-capped) disc of contact over {@code center}: every horizontal column
     * applies the mix at its {@linkplain #surfaceCell floor}, its {@linkplain #ceilingCell
     * ceiling}, and at the column's own level when that is open and against a wall. Mixes with no
     * block-contact entry are a no-op.
     */
    public static void applyDisc(ServerLevel level, BlockPos center, int radius,
                                 List<MixedPotionComposition.Entry> entries,
                                 RandomSource rng, float chance) {
        if (!hasBlockEffect(entries)) return;
        // The disc radius is capped at MAX_DISC_RADIUS, which keeps it to at most 17x17 column
        // checks per call.
        int r = Math.min(radius, MAX_DISC_RADIUS);
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Columns outside the circle are skipped; r=2 keeps 13 of the 25 square columns.
                if (dx * dx + dz * dz > r * r) continue;
                applyColumn(level, center.offset(dx, 0, dz), entries, rng, chance);
            }
        }
    }

    /** Cap on the radius {@link #applyDisc} covers. */
    private static final int MAX_DISC_RADIUS = 8;

    /**
     * Like {@link #applyDisc} without the radius cap, but keeps only about {@code columnBudget}
     * random columns of the disc and raises the per-column chance to make up for the skipped ones.
     */
    public static void applyDiscSampled(ServerLevel level, BlockPos center, int radius,
                                        List<MixedPotionComposition.Entry> entries,
                                        RandomSource rng, float chance, int columnBudget) {
        if (!hasBlockEffect(entries)) return;
        double disc = Math.PI * radius * radius;
        // Keeps about columnBudget of the roughly pi*r*r disc columns; e.g. radius 10 gives about
        // 314 columns, and a budget of 50 keeps each with probability about 0.16.
        double keepFraction = Math.min(1.0, columnBudget / Math.max(1.0, disc));
        // Dividing the chance by the kept fraction holds the expected number of hits per disc
        // steady: 0.05 / 0.16 is about 0.31 per kept column. The result is clamped to 1, so very
        // small budgets lose hits.
        float perColumnChance = keepFraction >= 1.0 ? chance
                : (float) Math.min(1.0, chance / keepFraction);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx * dx + dz * dz > radius * radius) continue;
                if (keepFraction < 1.0 && rng.nextDouble() >= keepFraction) continue;
                applyColumn(level, center.offset(dx, 0, dz), entries, rng, perColumnChance);
            }
        }
    }

    /** The contact surfaces of one column: its floor, its ceiling, and the column's own level when
     * it is open and against a wall. */
    private static void applyColumn(ServerLevel level, BlockPos column,
                                    List<MixedPotionComposition.Entry> entries,
                                    RandomSource rng, float chance) {
        BlockPos floor = surfaceCell(level, column);
        if (floor != null) apply(level, floor, entries, rng, chance);
        BlockPos ceiling = ceilingCell(level, column);
        // When the floor and the ceiling scans land on the same cell, it is applied only once.
        if (ceiling != null && !ceiling.equals(floor)) apply(level, ceiling, entries, rng, chance);
        // The wall cell is applied at `column` itself, not at a scanned level.
        if (!column.equals(floor) && !column.equals(ceiling)
                && isOpen(level, column) && touchesWall(level, column)) {
            apply(level, column, entries, rng, chance);
        }
    }

    /** Scanning down from above the column: the first open cell standing on a non-air block. */
    private static BlockPos surfaceCell(ServerLevel level, BlockPos column) {
        BlockPos.MutableBlockPos pos = column.mutable().move(0, SURFACE_SCAN, 0);
        // Seven cells are checked, from SURFACE_SCAN above down to SURFACE_SCAN below the column
        // level; the highest match wins.
        for (int i = 0; i <= 2 * SURFACE_SCAN; i++, pos.move(Direction.DOWN)) {
            if (isOpen(level, pos) && !level.getBlockState(pos.below()).isAir()) {
                return pos.immutable();
            }
        }
        return null;
    }

    /** Scanning up from below the column: the first open cell under a non-air block. */
    private static BlockPos ceilingCell(ServerLevel level, BlockPos column) {
        BlockPos.MutableBlockPos pos = column.mutable().move(0, -SURFACE_SCAN, 0);
        // This mirrors surfaceCell: the scan runs upward from SURFACE_SCAN below, so the lowest
        // open cell under a block wins.
        for (int i = 0; i <= 2 * SURFACE_SCAN; i++, pos.move(Direction.UP)) {
            if (isOpen(level, pos) && !level.getBlockState(pos.above()).isAir()) {
                return pos.immutable();
            }
        }
        return null;
    }

    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        BlockState here = level.getBlockState(pos);
        // Leaves and fluid sources count as open, so contact lands inside canopies and on the top
        // of still water.
        return here.isAir() || here.canBeReplaced() || here.is(BlockTags.LEAVES)
                || level.getFluidState(pos).isSource();
    }

    private static boolean touchesWall(ServerLevel level, BlockPos pos) {
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            if (!level.getBlockState(pos.relative(dir)).isAir()) return true;
        }
        return false;
    }

    /** Removes a block for good when griefing is on, otherwise only temporarily. Fluids are left alone. */
    static void breakDestructive(ServerLevel level, BlockPos pos) {
        // Cells holding any fluid, including waterlogged blocks, are never touched by either the
        // permanent or the temporary path.
        if (!level.getFluidState(pos).isEmpty()) return;
        if (CreatePotionAlchemyConfig.potionGriefing()) {
            level.destroyBlock(pos, false);
        } else {
            // Without griefing the block becomes air for REVERT_TICKS, after which
            // TempBlockManager restores it.
            TempBlockManager.place(level, pos, Blocks.AIR.defaultBlockState(), REVERT_TICKS);
        }
    }

    /** Replaces a block for good when griefing is on, otherwise only temporarily. Fluids are left alone. */
    static void transformDestructive(ServerLevel level, BlockPos pos, BlockState to) {
        if (!level.getFluidState(pos).isEmpty()) return;
        if (CreatePotionAlchemyConfig.potionGriefing()) {
            level.setBlockAndUpdate(pos, to);
        } else {
            TempBlockManager.place(level, pos, to, REVERT_TICKS);
        }
    }

    /** Combustion: lights fire on the sturdy surfaces of the 3x3 columns around the cell. */
    private static void combustion(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos surfacePos = surfaceCell(level, cell.offset(dx, 0, dz));
                if (surfacePos == null) continue;
                BlockState here = level.getBlockState(surfacePos);
                BlockPos below = surfacePos.below();
                // Existing fire is skipped so it is not replaced, and a placed fire cannot be
                // restored as a temporary block.
                if ((here.isAir() || here.canBeReplaced()) && !(here.getBlock() instanceof BaseFireBlock)
                        && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                    BlockState fire = BaseFireBlock.getState(level, surfacePos);
                    if (CreatePotionAlchemyConfig.potionGriefing()) {
                        // Flag 3 notifies neighbours and sends the change to clients.
                        level.setBlock(surfacePos, fire, 3);
                    } else {
                        TempBlockManager.place(level, surfacePos.immutable(), fire, REVERT_TICKS);
                    }
                }
            }
        }
    }

    /** Chilly: freezes still water to frosted ice, or lays snow on a sturdy floor. */
    private static void chilly(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        if (level.getFluidState(cell).isSource() && level.getFluidState(cell).getType() == Fluids.WATER
                && level.getBlockState(cell).is(Blocks.WATER)) {
            // Frosted ice melts back on its own, so this change needs no TempBlockManager revert.
            level.setBlockAndUpdate(cell, Blocks.FROSTED_ICE.defaultBlockState());
            return;
        }
        BlockPos below = cell.below();
        if (level.getFluidState(below).isSource() && level.getFluidState(below).getType() == Fluids.WATER
                && level.getBlockState(below).is(Blocks.WATER)) {
            level.setBlockAndUpdate(below, Blocks.FROSTED_ICE.defaultBlockState());
            return;
        }
        BlockState snow = Blocks.SNOW.defaultBlockState();
        if (level.getBlockState(cell).isAir() && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && snow.canSurvive(level, cell)) {
            level.setBlockAndUpdate(cell, snow);
        }
    }

    /** Sprout: occasionally bone-meals the floor, greens dirt under open sky, or grows grass. */
    private static void sprout(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        // Sprout does nothing in 88 percent of contacts, on top of the caller's own chance roll.
        if (rng.nextFloat() >= 0.12f) return;
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (ground.getBlock() instanceof BonemealableBlock bm
                && bm.isValidBonemealTarget(level, below, ground)) {
            if (bm.isBonemealSuccess(level, rng, below, ground)) {
                bm.performBonemeal(level, rng, below, ground);
            }
            return;
        }
        if (ground.is(Blocks.DIRT) && level.canSeeSky(cell)) {
            level.setBlockAndUpdate(below, Blocks.GRASS_BLOCK.defaultBlockState());
            return;
        }
        if (ground.is(Blocks.GRASS_BLOCK) && level.getBlockState(cell).isAir() && rng.nextFloat() < 0.4f) {
            level.setBlockAndUpdate(cell, Blocks.SHORT_GRASS.defaultBlockState());
        }
    }

    /** Erode: clears leaves, otherwise weathers the floor or one neighbouring block. */
    private static void erode(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        if (level.getBlockState(cell).is(BlockTags.LEAVES)) {
            breakDestructive(level, cell);
            return;
        }
        BlockPos below = cell.below();
        BlockState weathered = CustomEffectTicks.weather(level.getBlockState(below));
        if (weathered != null) {
            transformDestructive(level, below, weathered);
            return;
        }
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST, Direction.UP}) {
            BlockPos side = cell.relative(dir);
            BlockState wall = CustomEffectTicks.weather(level.getBlockState(side));
            if (wall != null && rng.nextFloat() < 0.5f) {
                transformDestructive(level, side, wall);
                return;
            }
        }
    }

    /** Warmth: melts snow or ice below the cell, or else one neighbour. */
    private static void warmth(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockPos below = cell.below();
        if (isMeltable(level.getBlockState(below))) {
            breakDestructive(level, below);
            return;
        }
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST, Direction.UP}) {
            BlockPos side = cell.relative(dir);
            if (isMeltable(level.getBlockState(side))) {
                breakDestructive(level, side);
                return;
            }
        }
    }

    private static boolean isMeltable(BlockState state) {
        return state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK) || state.is(Blocks.POWDER_SNOW)
                || state.is(Blocks.ICE) || state.is(Blocks.FROSTED_ICE) || state.is(Blocks.PACKED_ICE);
    }

    /** Phosphor: a temporary light block in open air. */
    private static void phosphor(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        if (level.getBlockState(cell).isAir()) {
            // Light blocks always revert after 300 ticks, whatever the griefing setting.
            TempBlockManager.place(level, cell, Blocks.LIGHT.defaultBlockState(), 300);
        }
    }

    /**
     * Thermite: may light fire in an open cell, and with griefing on advances the melt of a
     * meltable block below.
     */
    private static void thermite(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        if (level.getBlockState(cell).isAir() && rng.nextFloat() < 0.4f
                && BaseFireBlock.canBePlacedAt(level, cell, Direction.UP)) {
            // Flag 11 is 3 plus 8, which forces the client to re-render immediately. This fire
            // ignores the griefing setting.
            level.setBlock(cell, BaseFireBlock.getState(level, cell), 11);
        }
        if (rng.nextFloat() < 0.25f && CreatePotionAlchemyConfig.potionGriefing()) {
            BlockPos below = cell.below();
            BlockState ground = level.getBlockState(below);
            // Blocks with a negative destroy speed are unbreakable and never melt, even when the
            // tag lists them.
            if (ground.is(THERMITE_MELTABLE) && ground.getDestroySpeed(level, below) >= 0.0f) {
                meltStep(level, below, amp, rng);
            }
        }
    }

    /** Adds one melt step (more with a higher amplifier); the block is removed at {@link #MELT_STEPS}. */
    private static void meltStep(ServerLevel level, BlockPos pos, int amp, RandomSource rng) {
        long key = pos.asLong();
        long now = level.getGameTime();
        MeltState melt = MELTING.get(key);
        // Progress older than MELT_FORGET ticks starts over from zero rather than resuming, so
        // contact has to keep coming to finish a melt.
        if (melt == null || now - melt.touched > MELT_FORGET) {
            melt = new MeltState();
        }
        melt.touched = now;
        // Amplifier 0 adds one step, so a block needs ten touches; amplifier 4 adds five, so it
        // needs two. Negative amplifiers count as 0.
        melt.stage += 1 + Math.max(0, amp);
        MELTING.put(key, melt);
        level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                2, 0.3, 0.1, 0.3, 0.0);
        if (melt.stage < MELT_STEPS) {
            // Maps stage 0..9 onto the 0..9 crack overlay; e.g. stage 5 of 10 shows crack 4.
            level.destroyBlockProgress(meltBreakerId(key), pos, melt.stage * 9 / MELT_STEPS);
            level.playSound(null, pos, SoundEvents.LAVA_POP, SoundSource.BLOCKS, 0.3f, 0.6f + rng.nextFloat() * 0.4f);
            // MELTING is only pruned here, when some melt advances; stale entries stay until the
            // next thermite melt.
            pruneMelts(level, now);
            return;
        }
        // The entry and its overlay are cleared before the block is removed, so no crack is left
        // over a gap.
        MELTING.remove(key);
        level.destroyBlockProgress(meltBreakerId(key), pos, -1);
        level.removeBlock(pos, false);
        level.sendParticles(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                6, 0.3, 0.3, 0.3, 0.0);
        level.playSound(null, pos, SoundEvents.LAVA_EXTINGUISH, SoundSource.BLOCKS, 0.5f, 0.8f + rng.nextFloat() * 0.3f);
        pruneMelts(level, now);
    }

    /** Drops stale melts and clears their crack overlay. */
    private static void pruneMelts(ServerLevel level, long now) {
        MELTING.entrySet().removeIf(entry -> {
            if (now - entry.getValue().touched <= MELT_FORGET) return false;
            level.destroyBlockProgress(meltBreakerId(entry.getKey()), BlockPos.of(entry.getKey()), -1);
            return true;
        });
    }

    /** A negative breaker id per position, so melt cracks don't collide with entity ids. */
    private static int meltBreakerId(long key) {
        // The low 32 bits of the packed position, made strictly negative by adding one before
        // negating, so the result is never zero or a positive entity id. Different positions can
        // share the same low bits and then share one crack overlay.
        return -(Math.abs((int) key) + 1);
    }

    /**
     * Faewild blocks revert after 200 ticks, sooner than REVERT_TICKS.
     */
    private static final int FAEWILD_GROWTH_TICKS = 200;

    /**
     * Faewild: feeds {@link FaewildFields}, then sometimes turns dirt or grass below into moss,
     * or else may grow a random flower, grass, fern or moss carpet in open air. Everything it
     * places is temporary.
     */
    private static void faewild(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        FaewildFields.feed(level, cell);
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if ((ground.is(Blocks.DIRT) || ground.is(Blocks.GRASS_BLOCK)) && rng.nextFloat() < 0.12f) {
            TempBlockManager.place(level, below, Blocks.MOSS_BLOCK.defaultBlockState(), FAEWILD_GROWTH_TICKS);
            return;
        }
        BlockState here = level.getBlockState(cell);
        if (here.isAir() && rng.nextFloat() < 0.3f) {
            BlockState[] flora = {Blocks.ALLIUM.defaultBlockState(), Blocks.CORNFLOWER.defaultBlockState(),
                    Blocks.OXEYE_DAISY.defaultBlockState(), Blocks.SHORT_GRASS.defaultBlockState(),
                    Blocks.FERN.defaultBlockState(), Blocks.MOSS_CARPET.defaultBlockState()};
            BlockState pickState = flora[rng.nextInt(flora.length)];
            // A moss carpet is dropped, not swapped for another pick, when the floor is not a full
            // solid block.
            if (pickState.is(Blocks.MOSS_CARPET) && !ground.isSolidRender(level, below)) return;
            if (pickState.canSurvive(level, cell)) {
                TempBlockManager.place(level, cell, pickState, FAEWILD_GROWTH_TICKS);
            }
        }
    }

    /**
     * Sculk creep: a touched sculk vein matures the surface it grows on into sculk. Air over sculk
     * rarely grows a shrieker or a sensor; air over any other sturdy floor gets a fresh vein.
     */
    private static void sculkCreep(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockState here = level.getBlockState(cell);
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (here.is(Blocks.SCULK_VEIN)) {
            // The cell holding the vein sits on the floor below it, which is the block that turns
            // to sculk.
            matureVein(level, below, cell);   // the vein grows across the surface it touches
            return;
        }
        if (ground.is(Blocks.SCULK_VEIN)) {
            // The vein lies one block down, so its floor is two below the cell.
            matureVein(level, below.below(), below);
            return;
        }
        if (here.isAir() && ground.is(Blocks.SCULK)) {
            // Shriekers are one in 100000. The sensor roll uses a fresh number, so it lands at
            // about 1 percent.
            if (rng.nextFloat() < 0.00001f) {
                BlockState shrieker = Blocks.SCULK_SHRIEKER.defaultBlockState()
                        .setValue(SculkShriekerBlock.CAN_SUMMON, true);
                if (shrieker.canSurvive(level, cell)) level.setBlockAndUpdate(cell, shrieker);
            } else if (rng.nextFloat() < 0.01f) {
                BlockState sensor = Blocks.SCULK_SENSOR.defaultBlockState();
                if (sensor.canSurvive(level, cell)) level.setBlockAndUpdate(cell, sensor);
            }
            return;
        }
        // Sculk floors were handled above; this branch only seeds veins on other sturdy ground.
        if (here.isAir() && !ground.isAir() && !ground.is(Blocks.SCULK)
                && ground.isFaceSturdy(level, below, Direction.UP)) {
            BlockState vein = Blocks.SCULK_VEIN.defaultBlockState()
                    .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true);
            if (vein.canSurvive(level, cell)) level.setBlockAndUpdate(cell, vein);
        }
    }

    /**
     * Converts a convertible, sturdy floor under a vein into sculk and removes the vein.
     */
    private static void matureVein(ServerLevel level, BlockPos floor, BlockPos veinCell) {
        BlockState floorState = level.getBlockState(floor);
        if (floorState.is(SCULK_CREEP_CONVERTIBLE)
                && !floorState.is(Blocks.SCULK) && floorState.isFaceSturdy(level, floor, Direction.UP)) {
            transformDestructive(level, floor, Blocks.SCULK.defaultBlockState());
            // The vein is removed only when the floor really converts, even if that conversion is
            // temporary.
            level.removeBlock(veinCell, false);   // no drops
        }
    }

    /** Blocks a maturing sculk vein may convert to sculk; extendable by datapack. */
    public static final TagKey<Block>
            SCULK_CREEP_CONVERTIBLE = TagKey.create(
            Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("create_potioneering", "sculk_creep_convertible"));

    /** Leaves, saplings, flowers, crops, grasses, ferns, vines and moss; never a liquid block. */
    private static boolean isPlantMatter(BlockState state) {
        if (state.getBlock() instanceof LiquidBlock) return false;
        return state.is(BlockTags.LEAVES) || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.FLOWERS)
                || state.is(BlockTags.CROPS) || state.is(BlockTags.REPLACEABLE_BY_TREES)
                || state.is(Blocks.SHORT_GRASS) || state.is(Blocks.TALL_GRASS) || state.is(Blocks.FERN)
                || state.is(Blocks.LARGE_FERN) || state.is(Blocks.VINE)
                || state.is(Blocks.MOSS_CARPET) || state.is(Blocks.MOSS_BLOCK);
    }

    /**
     * Calcination: burns a plant cell to bone meal, otherwise turns sand below into glass and clay
     * into terracotta. Plant removal is not griefing-gated; the floor changes are.
     */
    private static void calcination(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockState here = level.getBlockState(cell);
        if (isPlantMatter(here)) {
            // Plant removal here is permanent and ignores the griefing setting, unlike the floor
            // changes below.
            level.removeBlock(cell, false);
            Block.popResource(level, cell, new ItemStack(Items.BONE_MEAL));
            level.sendParticles(ParticleTypes.SMALL_FLAME,
                    cell.getX() + 0.5, cell.getY() + 0.5, cell.getZ() + 0.5, 4, 0.2, 0.2, 0.2, 0.01);
            return;
        }
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (ground.is(Blocks.SAND) || ground.is(Blocks.RED_SAND)) {
            transformDestructive(level, below, Blocks.GLASS.defaultBlockState());
        } else if (ground.is(Blocks.CLAY)) {
            transformDestructive(level, below, Blocks.TERRACOTTA.defaultBlockState());
        }
    }

    /**
     * Carbonization: chars one log or plant block at or below the cell — logs drop one or two
     * coal (without griefing they are only removed for a while, with no coal), plants sometimes
     * drop bone meal — with a puff of smoke.
     */
    private static void carbonization(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockPos below = cell.below();
        // The cell itself wins over the block below, so at most one block is charred per contact.
        BlockPos target = level.getBlockState(cell).is(BlockTags.LOGS)
                || isPlantMatter(level.getBlockState(cell)) ? cell
                : ((level.getBlockState(below).is(BlockTags.LOGS)
                || isPlantMatter(level.getBlockState(below))) ? below : null);
        if (target == null) return;
        BlockState matter = level.getBlockState(target);
        if (matter.is(BlockTags.LOGS) && !CreatePotionAlchemyConfig.potionGriefing()) {
            breakDestructive(level, target);
            return;
        }
        level.removeBlock(target, false);
        ItemStack charred;
        if (matter.is(BlockTags.LOGS)) {
            charred = new ItemStack(Items.COAL, 1 + rng.nextInt(2));
        } else {
            charred = new ItemStack(Items.BONE_MEAL);
        }
        // Logs always drop their coal; plants drop bone meal 40 percent of the time.
        if (matter.is(BlockTags.LOGS) || rng.nextFloat() < 0.4f) {
            Block.popResource(level, target, charred);
        }
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 5, 0.25, 0.25, 0.25, 0.01);
    }

    /**
     * Weaken soil: sometimes breaks a soft block — the cell, the one under it, or a neighbour.
     */
    private static void weakenSoil(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockPos target = isSoft(level.getBlockState(cell)) ? cell
                : (isSoft(level.getBlockState(cell.below())) ? cell.below() : null);
        if (target == null) {
            // fall back to the first soft neighbour
            for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH,
                    Direction.EAST, Direction.WEST, Direction.UP}) {
                BlockPos side = cell.relative(dir);
                if (isSoft(level.getBlockState(side))) {
                    target = side;
                    break;
                }
            }
        }
        // The 20 percent roll comes after the target is picked, so a hit neighbour is always the
        // first soft one in N, S, E, W, Up order.
        if (target != null && rng.nextFloat() < 0.2f) breakDestructive(level, target);
    }

    /** Poison, world half: breaks leaves, crops, flowers, grass, ferns and vines. */
    private static void wiltPlants(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockState here = level.getBlockState(cell);
        if (here.is(BlockTags.LEAVES) || here.is(BlockTags.CROPS) || here.is(BlockTags.FLOWERS)
                || here.is(Blocks.SHORT_GRASS) || here.is(Blocks.TALL_GRASS)
                || here.is(Blocks.FERN) || here.is(Blocks.VINE)) {
            breakDestructive(level, cell);
        }
    }

    /**
     * Wither, world half: wilts plants like poison and rots grass, mycelium, podzol or moss
     * below into dirt.
     */
    private static void decay(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        wiltPlants(level, cell, amp, rng);
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (ground.is(Blocks.GRASS_BLOCK) || ground.is(Blocks.MYCELIUM)
                || ground.is(Blocks.PODZOL) || ground.is(Blocks.MOSS_BLOCK)) {
            // The turf rots through transformDestructive, so without griefing it reverts after
            // REVERT_TICKS.
            transformDestructive(level, below, Blocks.DIRT.defaultBlockState());
        }
    }

    /** Fire Resistance, world half: puts out fire in the cell. */
    private static void extinguish(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        // Fire counts as open, so a floor scan lands on the cell above it: the cell below is
        // checked too, as chilly does for water.
        for (BlockPos pos : new BlockPos[]{cell, cell.below()}) {
            if (level.getBlockState(pos).getBlock() instanceof BaseFireBlock) {
                level.removeBlock(pos, false);
            }
        }
    }

    /** True for blocks acid cannot eat: unbreakable blocks, obsidian, reinforced deepslate and
     * netherite blocks or ancient debris. */
    private static boolean isAcidProof(ServerLevel level, BlockPos pos, BlockState state) {
        return state.getDestroySpeed(level, pos) < 0.0f
                || state.is(Blocks.OBSIDIAN) || state.is(Blocks.CRYING_OBSIDIAN)
                || state.is(Blocks.REINFORCED_DEEPSLATE)
                || state.is(Blocks.NETHERITE_BLOCK) || state.is(Blocks.ANCIENT_DEBRIS);
    }

    /**
     * Acid, world half: eats the floor under the cell, or else sometimes one neighbour, except
     * for {@link #isAcidProof} blocks.
     */
    private static void acid(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (!ground.isAir() && !isAcidProof(level, below, ground)) {
            breakDestructive(level, below);
            return;
        }
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST,
                Direction.WEST, Direction.UP}) {
            BlockPos side = cell.relative(dir);
            BlockState wall = level.getBlockState(side);
            // Each neighbour gets its own 40 percent roll in turn, so the later directions are hit
            // less often; the first hit ends the search.
            if (!wall.isAir() && !isAcidProof(level, side, wall) && rng.nextFloat() < 0.4f) {
                breakDestructive(level, side);
                return;
            }
        }
    }

    /**
     * Alkahest, world half: uncrafts the block below, or else sometimes a neighbour, through
     * {@link PhilosophersBaneEffect}. Only with griefing on.
     */
    private static void alkahest(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        // Alkahest does nothing at all without griefing; there is no temporary fallback.
        if (!CreatePotionAlchemyConfig.potionGriefing()) return;
        // at most one block per contact
        if (PhilosophersBaneEffect.uncraftBlock(level, cell.below(), rng)) return;
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.EAST,
                Direction.WEST, Direction.UP}) {
            // The roll is checked first, so uncraftBlock is only tried on neighbours that pass it.
            if (rng.nextFloat() < 0.4f && PhilosophersBaneEffect.uncraftBlock(level, cell.relative(dir), rng)) return;
        }
    }

    /** Green Thumb, world half: bone-meals the block under the cell. */
    private static void greenThumbContact(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (ground.getBlock() instanceof BonemealableBlock bm
                && bm.isValidBonemealTarget(level, below, ground)) {
            bm.performBonemeal(level, rng, below, ground);
        }
    }

    /** Verdance, world half: bone-meals the block under the cell. */
    private static void growth(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        BlockPos below = cell.below();
        BlockState ground = level.getBlockState(below);
        if (ground.getBlock() instanceof BonemealableBlock bm
                && bm.isValidBonemealTarget(level, below, ground)) {
            bm.performBonemeal(level, rng, below, ground);
        }
    }

    /**
     * Bloomlight: a waterlogged sea pickle in water, otherwise glow lichen in an air cell on a
     * sturdy floor, or on the first sturdy neighbouring face.
     */
    private static void bloomlight(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        // Both a source and flowing water qualify here; the sea pickle is placed only when
        // canSurvive allows it.
        if (level.getFluidState(cell).getType() == Fluids.WATER) {
            BlockState pickle = Blocks.SEA_PICKLE.defaultBlockState()
                    .setValue(BlockStateProperties.WATERLOGGED, true);
            if (pickle.canSurvive(level, cell)) level.setBlockAndUpdate(cell, pickle);
            return;
        }
        BlockPos below = cell.below();
        if (!level.getBlockState(cell).isAir()) return;
        if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
            BlockState lichen = Blocks.GLOW_LICHEN.defaultBlockState()
                    .setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true);
            if (lichen.canSurvive(level, cell)) level.setBlockAndUpdate(cell, lichen);
            return;
        }
        // otherwise the first sturdy side or ceiling face takes the lichen
        for (Direction dir : new Direction[]{Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST, Direction.UP}) {
            BlockPos side = cell.relative(dir);
            // The lichen clings to the face of the neighbour that points back at the cell.
            if (level.getBlockState(side).isFaceSturdy(level, side, dir.getOpposite())) {
                BlockState lichen = Blocks.GLOW_LICHEN.defaultBlockState()
                        .setValue(MultifaceBlock.getFaceProperty(dir), true);
                if (lichen.canSurvive(level, cell)) level.setBlockAndUpdate(cell, lichen);
                return;
            }
        }
    }

    /**
     * Permafrost, world half: puts out fire, freezes water, and piles up snow — a full snow
     * layer becomes a snow block (rarely powder snow), and a partial one either spreads to a
     * nearby open spot or gains a layer.
     */
    private static void frost(ServerLevel level, BlockPos cell, int amp, RandomSource rng) {
        if (level.getBlockState(cell).getBlock() instanceof BaseFireBlock) {
            level.removeBlock(cell, false);
            return;
        }
        FluidState fluid = level.getFluidState(cell);
        if ((fluid.getType() == Fluids.WATER
                || fluid.getType() == Fluids.FLOWING_WATER) && level.getBlockState(cell).is(Blocks.WATER)) {
            // water under something freezes to ice, open water to frosted ice
            boolean submerged = !level.getBlockState(cell.above()).isAir();
            level.setBlockAndUpdate(cell, (submerged ? Blocks.ICE
                    : Blocks.FROSTED_ICE).defaultBlockState());
        } else {
            BlockPos below2 = cell.below();
            if (level.getFluidState(below2).getType() == Fluids.WATER
                    && level.getBlockState(below2).is(Blocks.WATER)
                    && rng.nextFloat() < 0.6f) {
                level.setBlockAndUpdate(below2, Blocks.ICE.defaultBlockState());
                return;
            }
            BlockState here = level.getBlockState(cell);
            if (here.is(Blocks.SNOW)) {
                int layers = here.getValue(SnowLayerBlock.LAYERS);
                // LAYERS tops out at 8, so only a full layer converts; layers + 1 below this stays
                // within range.
                if (layers >= 8) {
                    level.setBlockAndUpdate(cell, rng.nextFloat() < 0.08f
                            ? Blocks.POWDER_SNOW.defaultBlockState()
                            : Blocks.SNOW_BLOCK.defaultBlockState());
                } else if (rng.nextFloat() < 0.35f) {
                    // spread to a nearby open spot, or stack here when there is none
                    BlockPos open = openSnowSpot(level, cell, 3);
                    if (open != null) level.setBlockAndUpdate(open, Blocks.SNOW.defaultBlockState());
                    else level.setBlockAndUpdate(cell, here.setValue(SnowLayerBlock.LAYERS, layers + 1));
                } else {
                    level.setBlockAndUpdate(cell, here.setValue(SnowLayerBlock.LAYERS, layers + 1));
                }
            } else if (canPlaceSnow(level, cell)) {
                level.setBlockAndUpdate(cell, Blocks.SNOW.defaultBlockState());
            }
        }
    }

    /** An air cell on a sturdy floor where snow can survive. */
    private static boolean canPlaceSnow(ServerLevel level, BlockPos cell) {
        BlockState here = level.getBlockState(cell);
        BlockPos below = cell.below();
        return here.isAir()
                && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)
                && Blocks.SNOW.defaultBlockState().canSurvive(level, cell);
    }

    /** The nearest cell where {@link #canPlaceSnow} holds, searched ring by ring around
     * {@code center}, each column from one above down to one below. */
    private static BlockPos openSnowSpot(ServerLevel level, BlockPos center, int radius) {
        for (int r = 1; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Only the ring at Chebyshev distance r is visited, so closer rings are always
                    // tried first.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    BlockPos col = center.offset(dx, 1, dz);
                    for (int dy = 0; dy <= 2; dy++) {
                        // dy runs from 0 to 2 starting one above, so each column checks heights
                        // +1, 0 and -1, top first.
                        BlockPos c = col.below(dy);
                        if (canPlaceSnow(level, c)) return c;
                    }
                }
            }
        }
        return null;
    }

    /** Soft terrain weaken-soil may break: foliage, moss, mud, roots, wool, cobwebs, soils, sand,
     * gravel, clay and snow; never a liquid block. */
    private static boolean isSoft(BlockState state) {
        if (state.getBlock() instanceof LiquidBlock) return false;
        return state.is(BlockTags.LEAVES) || state.is(BlockTags.REPLACEABLE_BY_TREES) || state.is(Blocks.MOSS_BLOCK)
                || state.is(Blocks.MOSS_CARPET) || state.is(Blocks.MUD) || state.is(Blocks.MANGROVE_ROOTS)
                || state.is(Blocks.VINE) || state.is(Blocks.COBWEB) || state.is(BlockTags.WOOL)
                || state.is(Blocks.HANGING_ROOTS) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)
                || state.is(Blocks.ROOTED_DIRT) || state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.PODZOL)
                || state.is(Blocks.DIRT_PATH) || state.is(Blocks.FARMLAND) || state.is(Blocks.SAND)
                || state.is(Blocks.RED_SAND) || state.is(Blocks.GRAVEL) || state.is(Blocks.CLAY)
                || state.is(Blocks.SNOW) || state.is(Blocks.SNOW_BLOCK);
    }
}
