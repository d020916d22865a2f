package com.quaberex.createpotionalchemy.neoforge;

import com.quaberex.createpotionalchemy.potion.GasType;
import com.quaberex.createpotionalchemy.potion.MixedPotionComposition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lingering gas as clouds of block cells. A cloud floods outward from its anchor through open
 * cells, a few cells per tick, until it fills its budget; every second it doses the living
 * entities standing in its cells, and it thins out over its last second before it is gone.
 * A fed cloud (vents, atomizers) stays alive while it is fed and leans toward the feed direction.
 *
 * <p>The gas type shapes the cloud: expanding gas gets twice the cells and floods twice as fast,
 * lingering gas lasts twice as long, and dense gas never rises and fills downward first.
 * State lives only in memory; {@link #tick} runs once per server tick.
 */
public final class LingeringGasManager {
    private LingeringGasManager() {}

    /** Largest budget a single cloud may have, whatever the caller asks for. */
    private static final int MAX_BUDGET = 4096;
    /** Cells flooded per tick, at least this many and otherwise a twentieth of the budget. */
    private static final int MIN_FLOOD_PER_TICK = 4;
    /** A fed cloud outlives its last feed by this many ticks. */
    private static final int FEED_LIFE = 40;
    /** Ticks between doses; each dose tops timed effects up by {@link #DOSE_SHARE}. */
    private static final int DOSE_INTERVAL = 20;
    /** Share of a timed effect's full duration granted per dose: twenty doses give it all. */
    private static final double DOSE_SHARE = 0.05;
    /** The last ticks of a cloud's life, over which its cells thin out. */
    private static final int FADE_TICKS = 20;
    /** Ticks between smoke puffs of a visible cloud. */
    private static final int PUFF_INTERVAL = 4;
    /**
     * This is the most smoke puffs per interval. A cloud reaches it at 110 cells: 1 + 110 / 10 =
     * 12.
     */
    private static final int MAX_PUFFS = 12;
    /** Volume of mixed potion a dose is measured from, one bottle. */
    private static final int DOSE_VOLUME_MB = 250;

    /**
     * One cloud. life counts down and the cloud ends at zero. age counts up and times the doses
     * and puffs. A fed cloud is found again by its anchor and gas type.
     */
    private static final class Cloud {
        final BlockPos anchor;
        MixedPotionComposition composition;
        List<MixedPotionComposition.Entry> dose;
        int color;
        final GasType gasType;
        int budget;
        int life;
        boolean fed;
        boolean quiet;
        Vec3 lean;
        int age;
        /** Cells in flood order, so fading removes the outermost first. */
        final List<BlockPos> order = new ArrayList<>();
        /**
         * These are the same positions as in order, kept as a set for fast lookups.
         */
        final Set<BlockPos> cells = new HashSet<>();
        /** Open cells waiting to be flooded, cheapest first. */
        final PriorityQueue<BlockPos> frontier;
        /**
         * This set holds every position ever offered. Because offer skips positions already in it,
         * a cell enters the frontier once unless recheck clears it.
         */
        final Set<BlockPos> queued = new HashSet<>();
        /** Positions whose block changed since the last tick. */
        final Set<BlockPos> woken = new HashSet<>();

        Cloud(BlockPos anchor, MixedPotionComposition composition, int color, GasType gasType,
                int budget, int life, Vec3 lean, boolean fed, boolean quiet) {
            this.anchor = anchor.immutable();
            this.gasType = gasType == null ? GasType.REGULAR : gasType;
            this.lean = lean;
            this.fed = fed;
            this.quiet = quiet;
            this.budget = budget;
            this.life = life;
            setBody(composition, color);
            // Cost is worked out when a cell is queued. Cells already queued keep their heap
            // places when feed changes the lean.
            this.frontier = new PriorityQueue<>(Comparator.comparingDouble(this::cost));
            offer(this.anchor);
        }

        void setBody(MixedPotionComposition composition, int color) {
            this.composition = composition;
            // The dose is worked out once per body, as the effects of one bottle, rather than at
            // every dose.
            this.dose = composition.effectsForBottle(DOSE_VOLUME_MB);
            this.color = color;
        }

        /**
         * Flood cost of a cell: its distance from the anchor, less a bonus for lying along the
         * lean; dense gas also pays for height, so it pools before it spreads.
         */
        double cost(BlockPos pos) {
            double dx = pos.getX() - anchor.getX();
            double dy = pos.getY() - anchor.getY();
            double dz = pos.getZ() - anchor.getZ();
            double cost = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // With a unit lean, a cell 4 blocks along the lean costs 4 - 0.75 * 4 = 1. A cell 4
            // blocks against it costs 7.
            cost -= 0.75 * (dx * lean.x + dy * lean.y + dz * lean.z);
            // With no lean, a dense cell 2 above the anchor costs 2 + 4 = 6, and a cell 2 below
            // costs 2 - 4 = -2. Lower cells therefore flood first.
            if (gasType == GasType.DENSE) cost += 2.0 * dy;
            return cost;
        }

        void offer(BlockPos pos) {
            if (queued.add(pos)) frontier.add(pos);
        }

        void addCell(BlockPos pos) {
            if (cells.add(pos)) order.add(pos);
        }

        void removeCell(BlockPos pos) {
            // order.remove scans the list, so this step takes time linear in the cloud's size.
            if (cells.remove(pos)) order.remove(pos);
        }
    }

    private static final Map<ResourceKey<Level>, List<Cloud>> CLOUDS = new HashMap<>();

    /**
     * A gas stage's radius is its volume in cells, so the budget is that volume, rounded and at
     * least one cell.
     */
    public static int budgetForRadius(double radius) {
        // A radius of 2.4 gives 2 cells, 0.3 gives 1, and 9000 is capped at 4096.
        return (int) Math.max(1L, Math.min(MAX_BUDGET, Math.round(radius)));
    }

    /** Seeds a regular gas cloud; see {@link #seed(ServerLevel, BlockPos, MixedPotionComposition, int, int, int, GasType)}. */
    public static void seed(ServerLevel level, BlockPos pos, MixedPotionComposition composition,
            int argb, int budget, int ticks) {
        seed(level, pos, composition, argb, budget, ticks, GasType.REGULAR);
    }

    /**
     * Starts a cloud of up to {@code budget} cells at {@code pos}, living {@code ticks} ticks.
     * A closed anchor (a slab, farmland) moves to the open cell above or beside it; nothing is
     * seeded when the composition is missing or no such cell is open.
     */
    public static void seed(ServerLevel level, BlockPos pos, MixedPotionComposition composition,
            int argb, int budget, int ticks, GasType gasType) {
        BlockPos anchor = openAnchor(level, pos);
        if (composition == null || anchor == null) return;
        GasType gas = gasType == null ? GasType.REGULAR : gasType;
        // A budget of zero or less counts as one cell. Expanding gas is doubled before the cap, so
        // a budget of 3000 gives 4096 cells.
        int cells = Math.min(MAX_BUDGET, Math.max(1, budget) * (gas == GasType.EXPANDING ? 2 : 1));
        // Ticks of zero or less count as 1, which ends the cloud on its first tick unless
        // lingering gas doubles it.
        int life = Math.max(1, ticks) * (gas == GasType.LINGERING ? 2 : 1);
        CLOUDS.computeIfAbsent(level.dimension(), k -> new ArrayList<>())
                .add(new Cloud(anchor, composition, argb, gas, cells, life, Vec3.ZERO, false, false));
    }

    /** Feeds regular, visible gas; see the full form. */
    public static void feed(ServerLevel level, BlockPos pos, MixedPotionComposition composition,
            int argb, int budget, Vec3 dir) {
        feed(level, pos, composition, argb, budget, dir, GasType.REGULAR, false);
    }

    /**
     * Keeps a fed cloud at {@code pos} going: the cloud fed from the same cell takes the new
     * composition, colour and size and lives on for {@link #FEED_LIFE} more ticks, or a new one
     * starts there. The cloud leans along {@code dir}. A {@code quiet} cloud puffs no smoke of
     * its own, for feeders that draw their own plume. A closed cell is moved from as for
     * {@link #seed}.
     */
    public static void feed(ServerLevel level, BlockPos pos, MixedPotionComposition composition,
            int argb, int budget, Vec3 dir, GasType gasType, boolean quiet) {
        BlockPos anchor = openAnchor(level, pos);
        if (composition == null || anchor == null) return;
        GasType gas = gasType == null ? GasType.REGULAR : gasType;
        int cells = Math.min(MAX_BUDGET, Math.max(1, budget) * (gas == GasType.EXPANDING ? 2 : 1));
        // A direction shorter than 0.001 blocks counts as no direction.
        Vec3 lean = dir == null || dir.lengthSqr() < 1.0E-6 ? Vec3.ZERO : dir.normalize();
        List<Cloud> clouds = CLOUDS.computeIfAbsent(level.dimension(), k -> new ArrayList<>());
        for (Cloud cloud : clouds) {
            // There is one fed cloud per anchor and gas type. Another gas type at the same anchor
            // starts a second cloud.
            if (cloud.fed && cloud.anchor.equals(anchor) && cloud.gasType == gas) {
                cloud.setBody(composition, argb);
                // A smaller budget keeps the cells already flooded. It only stops further
                // flooding.
                cloud.budget = cells;
                cloud.lean = lean;
                cloud.quiet = quiet;
                // This tops life back up to FEED_LIFE. A cloud fed every tick stays above
                // FADE_TICKS and never thins.
                cloud.life = Math.max(cloud.life, FEED_LIFE);
                return;
            }
        }
        clouds.add(new Cloud(anchor, composition, argb, gas, cells, FEED_LIFE, lean, true, quiet));
    }

    /** Whether any live cloud has a cell overlapping the box. */
    public static boolean touchesActiveCloud(ServerLevel level, AABB box) {
        List<Cloud> clouds = CLOUDS.get(level.dimension());
        if (clouds == null || clouds.isEmpty()) return false;
        // containing floors each corner, so a box ending exactly on a block edge also checks the
        // block beyond that edge.
        BlockPos min = BlockPos.containing(box.minX, box.minY, box.minZ);
        BlockPos max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
        for (Cloud cloud : clouds) {
            for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
                if (cloud.cells.contains(pos)) return true;
            }
        }
        return false;
    }

    /**
     * A block changed at {@code pos}: clouds around it look at the cell again on their next tick,
     * dropping it if it closed and flooding into it if it opened.
     */
    public static void wake(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel server)) return;
        List<Cloud> clouds = CLOUDS.get(server.dimension());
        if (clouds == null || clouds.isEmpty()) return;
        for (Cloud cloud : clouds) {
            // Neighbours of the cloud are woken too, so a cell that opens beside it can be
            // flooded. The position is stored as immutable because a caller may pass a mutable
            // position.
            if (cloud.cells.contains(pos) || touchesCell(cloud, pos)) cloud.woken.add(pos.immutable());
        }
    }

    /** Runs every cloud once; call once per server tick. */
    public static void tick(MinecraftServer server) {
        if (CLOUDS.isEmpty()) return;
        // Copies are walked, so a dose that seeds or feeds gas cannot disturb the iteration.
        for (ResourceKey<Level> dimension : List.copyOf(CLOUDS.keySet())) {
            List<Cloud> clouds = CLOUDS.get(dimension);
            ServerLevel level = server.getLevel(dimension);
            // A level that is gone takes its clouds with it.
            if (level == null || clouds.isEmpty()) {
                // An emptied list is dropped the same way, and seed or feed create a new one.
                CLOUDS.remove(dimension);
                continue;
            }
            List<Cloud> spent = new ArrayList<>();
            for (Cloud cloud : List.copyOf(clouds)) {
                if (!tickCloud(level, cloud)) spent.add(cloud);
            }
            clouds.removeAll(spent);
        }
    }

    /** Drops every cloud, e.g. when the server stops. */
    public static void clear() {
        CLOUDS.clear();
    }

    /** One tick of one cloud; false once it is used up. */
    private static boolean tickCloud(ServerLevel level, Cloud cloud) {
        cloud.age++;
        // life is counted down before anything else, so a cloud with life n has n - 1 active
        // ticks.
        if (--cloud.life <= 0) return false;
        recheck(level, cloud);
        if (cloud.life > FADE_TICKS) {
            flood(level, cloud);
        } else {
            // Thin out evenly over the fade, outermost cells first.
            int drop = (cloud.order.size() + cloud.life - 1) / cloud.life;
            for (int i = 0; i < drop && !cloud.order.isEmpty(); i++) {
                // Taking from the end of order removes the cell flooded last, and the list needs
                // no shifting.
                cloud.cells.remove(cloud.order.remove(cloud.order.size() - 1));
            }
        }
        // An empty cloud lives on only while it can still flood: before its fade, and with
        // frontier cells left to try.
        if (cloud.cells.isEmpty()) return cloud.life > FADE_TICKS && !cloud.frontier.isEmpty();
        // age starts at 1 on the first tick, so the first dose falls on the 20th tick rather than
        // at seeding.
        if (cloud.age % DOSE_INTERVAL == 0) dose(level, cloud);
        if (!cloud.quiet && cloud.age % PUFF_INTERVAL == 0) puff(level, cloud);
        return true;
    }

    /** Looks again at the cells whose block changed: closed cells leave, opened ones queue up. */
    private static void recheck(ServerLevel level, Cloud cloud) {
        if (cloud.woken.isEmpty()) return;
        for (BlockPos pos : cloud.woken) {
            boolean open = isOpen(level, pos);
            if (cloud.cells.contains(pos)) {
                if (!open) cloud.removeCell(pos);
            } else if (open && touchesCell(cloud, pos)) {
                // The position is taken out of queued first, because offer skips positions seen
                // before. Without this, a cell that closed and reopened would never flood again.
                cloud.queued.remove(pos);
                cloud.offer(pos);
            }
        }
        cloud.woken.clear();
    }

    /** Floods the cheapest open cells of the frontier, up to the budget. */
    private static void flood(ServerLevel level, Cloud cloud) {
        // A budget of 200 floods 10 cells per tick, and a budget of 40 floods the minimum of 4.
        // Expanding gas doubles either rate.
        int rate = Math.max(MIN_FLOOD_PER_TICK, cloud.budget / 20)
                * (cloud.gasType == GasType.EXPANDING ? 2 : 1);
        int added = 0;
        while (added < rate && cloud.cells.size() < cloud.budget && !cloud.frontier.isEmpty()) {
            BlockPos pos = cloud.frontier.poll();
            // Cells flooded or closed since they were queued are skipped and do not count toward
            // the rate. A closed cell comes back only through wake.
            if (cloud.cells.contains(pos) || !isOpen(level, pos)) continue;
            cloud.addCell(pos);
            added++;
            for (Direction dir : Direction.values()) {
                // Dense gas never climbs.
                if (dir == Direction.UP && cloud.gasType == GasType.DENSE) continue;
                BlockPos next = pos.relative(dir);
                if (!cloud.cells.contains(next)) cloud.offer(next);
            }
        }
    }

    /** Doses every living entity whose feet or eyes stand in a cell of the cloud. */
    private static void dose(ServerLevel level, Cloud cloud) {
        if (cloud.dose.isEmpty()) return;
        // This method runs only while the cloud has cells, so bounds never sees an empty cloud.
        // The box narrows the entity search, and each entity is then checked against the cells
        // themselves.
        AABB bounds = bounds(cloud);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, bounds,
                LivingEntity::isAffectedByPotions)) {
            BlockPos feet = living.blockPosition();
            BlockPos eyes = BlockPos.containing(living.getEyePosition());
            if (!cloud.cells.contains(feet) && !cloud.cells.contains(eyes)) continue;
            MixedPotionSprayEffects.soakTimed(living, cloud.dose, DOSE_SHARE);
            MixedPotionSprayEffects.applyHeldInstants(living, cloud.dose);
        }
    }

    /** A few smoke puffs in random cells, more for bigger clouds. */
    private static void puff(ServerLevel level, Cloud cloud) {
        RandomSource random = level.getRandom();
        ColorParticleOption smoke = ColorParticleOption.create(ModParticles.GAS_SMOKE.get(), cloud.color);
        int puffs = Math.min(MAX_PUFFS, 1 + cloud.order.size() / 10);
        for (int i = 0; i < puffs; i++) {
            // order is never empty here, because tickCloud returns before puffing when a cloud has
            // no cells.
            BlockPos cell = cloud.order.get(random.nextInt(cloud.order.size()));
            level.sendParticles(smoke, cell.getX() + random.nextDouble(), cell.getY() + random.nextDouble(),
                    cell.getZ() + random.nextDouble(), 1, 0.1, 0.1, 0.1, 0.0);
        }
    }

    /** The box around every cell of the cloud. */
    private static AABB bounds(Cloud cloud) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : cloud.order) {
            minX = Math.min(minX, pos.getX()); minY = Math.min(minY, pos.getY()); minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX()); maxY = Math.max(maxY, pos.getY()); maxZ = Math.max(maxZ, pos.getZ());
        }
        // One is added on the max side so the box covers the far faces of the outermost blocks.
        return new AABB(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    private static boolean touchesCell(Cloud cloud, BlockPos pos) {
        for (Direction dir : Direction.values()) {
            if (cloud.cells.contains(pos.relative(dir))) return true;
        }
        return false;
    }

    /** The cell itself when open, else the open cell above it, else the first open side; or null. */
    private static BlockPos openAnchor(ServerLevel level, BlockPos pos) {
        if (isOpen(level, pos)) return pos;
        if (isOpen(level, pos.above())) return pos.above();
        // Down is tried first in Direction order. Up was already tried above.
        for (Direction dir : Direction.values()) {
            if (isOpen(level, pos.relative(dir))) return pos.relative(dir);
        }
        return null;
    }

    /** Gas fills cells without collision and without liquid. */
    private static boolean isOpen(ServerLevel level, BlockPos pos) {
        // Unloaded cells count as closed, so a cloud does not spread into chunks that are not
        // loaded.
        if (!level.isLoaded(pos)) return false;
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getFluidState(pos).isEmpty();
    }
}
